// Stand-in for the ads SDK's banner view, which is not served: an ad service is not rebuilt here.
// It fetches nothing; the layout shows it as a plain band.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This is empty, unlike the SDK, which requests an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
