// Stand-in for the ads SDK's AdRequest, which is not served: an ad service is not rebuilt here.
// It holds no targeting; it only stands for one request to load an ad.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
