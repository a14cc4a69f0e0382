/*
 * Stand-in for Google Mobile Ads' banner view, which is not served here: an empty view that layouts
 * can inflate. It has no ads to serve, so it loads nothing and never calls its listener.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }
}
