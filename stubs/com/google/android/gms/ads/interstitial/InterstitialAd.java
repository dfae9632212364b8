/*
 * Stand-in for Google Mobile Ads' interstitial (an ad service, not rebuilt here). load() reports
 * onAdLoaded on the main looper, or onAdFailedToLoad when the system property stubs.nofill (a
 * comma list) names admob; showing is logged, once per ad, as an ad shows only once.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import java.util.Arrays;

public class InterstitialAd {
    private final String mAdUnitId;
    private boolean mShown;

    private InterstitialAd(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public static void load(Context context, final String adUnitId, AdRequest request,
                            final InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (Arrays.asList(System.getProperty("stubs.nofill", "").split(",")).contains("admob")) {
                callback.onAdFailedToLoad(new LoadAdError());
            } else {
                callback.onAdLoaded(new InterstitialAd(adUnitId));
            }
        });
    }

    /**
     * Only logs; the real ad opens a full-screen ad over the given activity, which this stub
     * ignores.
     */
    public void show(Activity activity) {
        if (mShown) return;
        mShown = true;
        Log.i("InterstitialAd", "interstitial shown: " + mAdUnitId);
    }
}
