// Stand-in for the Google Mobile Ads SDK's AdRequest: a request with no targeting options.
package com.google.android.gms.ads;

public class AdRequest {
    AdRequest() {}

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
