// Stand-in for the Google Play services Ads (AdMob) InterstitialAd: no ad service here, so an
// ad never loads, the listener is never called and show() does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String id) { adUnitId = id; }
    public void setAdListener(AdListener l) { listener = l; }
    public void loadAd(AdRequest request) {}
    public boolean isLoaded() { return false; }
    public void show() {}
}
