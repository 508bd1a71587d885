// Stand-in for Google Mobile Ads, whose SDK is not served here: only what this app calls.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
