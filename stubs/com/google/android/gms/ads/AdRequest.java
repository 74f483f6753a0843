// Stand-in for the Google Play services Ads (AdMob) AdRequest: a plain value.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() { return new AdRequest(); }
    }
}
