/*
 * Stand-in for the iMobile ad SDK (an ad service, not rebuilt here). start() of a registered spot
 * reports onAdReadyCompleted to the spot's listener on the main looper, or onFailed
 * (NOT_DELIVERY_AD) when the system property stubs.nofill (a comma list) names imobile. An inline
 * ad is a plain green 320x50 dp View; a full-screen ad is logged.
 */
package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ImobileSdkAd {
    private static final Set<String> sSpots = new HashSet<>();
    private static final Map<String, ImobileSdkAdListener> sListeners = new HashMap<>();

    public static void registerSpotInline(Activity activity, String publisherId, String mediaId, String spotId) {
        sSpots.add(spotId);
    }

    public static void registerSpotFullScreen(Activity activity, String publisherId, String mediaId, String spotId) {
        sSpots.add(spotId);
    }

    public static void setImobileSdkAdListener(String spotId, ImobileSdkAdListener listener) {
        sListeners.put(spotId, listener);
    }

    public static void start(final String spotId) {
        if (!sSpots.contains(spotId)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            ImobileSdkAdListener listener = sListeners.get(spotId);
            if (listener == null) {
                return;
            }
            if (Arrays.asList(System.getProperty("stubs.nofill", "").split(",")).contains("imobile")) {
                listener.onFailed(FailNotificationReason.NOT_DELIVERY_AD);
            } else {
                listener.onAdReadyCompleted();
            }
        });
    }

    /**
     * Ignores spotId and adjust and adds a fixed green 320x50 dp View, whereas the iMobile SDK
     * lays out the ad it fetched for the spot.
     */
    public static void showAd(Activity activity, String spotId, ViewGroup layout, boolean adjust) {
        float density = activity.getResources().getDisplayMetrics().density;
        View ad = new View(activity);
        ad.setBackgroundColor(Color.rgb(0x43, 0xa0, 0x47));
        layout.addView(ad, new ViewGroup.LayoutParams((int) (320 * density), (int) (50 * density)));
    }

    /**
     * Only logs, whereas the iMobile SDK displays the spot's full-screen ad.
     */
    public static void showAd(Activity activity, String spotId) {
        Log.i("ImobileSdkAd", "full-screen ad shown: " + spotId);
    }

    public static void activityDestory() {
        sSpots.clear();
        sListeners.clear();
    }
}
