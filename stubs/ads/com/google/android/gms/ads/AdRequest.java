// Stand-in for the ad service's AdRequest (com.google.android.gms.ads), which is not served here.
// It only carries the request that InterstitialAd.loadAd takes.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
