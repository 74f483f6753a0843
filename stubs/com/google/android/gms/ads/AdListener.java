// Stand-in for the Google Play services Ads (AdMob) AdListener.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}
}
