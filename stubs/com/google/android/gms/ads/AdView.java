/*
 * Stand-in for Google Mobile Ads' banner view (an ad service, not rebuilt here): a plain grey View
 * that takes its size in dp when it loads.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View {
    private AdSize mAdSize;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignores the id, unlike the real AdView, which uses it to request ads.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void loadAd(AdRequest request) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (mAdSize.mWidth * density));
        setMinimumHeight((int) (mAdSize.mHeight * density));
        setBackgroundColor(Color.rgb(0x75, 0x75, 0x75));
    }
}
