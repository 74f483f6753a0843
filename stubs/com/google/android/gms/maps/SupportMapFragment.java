// Stand-in for Google Maps v2 SupportMapFragment: a support Fragment (the code only holds and removes it).
package com.google.android.gms.maps;

import android.support.v4.app.Fragment;

public class SupportMapFragment extends Fragment { }
