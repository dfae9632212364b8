/*
 * Part of the stand-in for the ad SDK (an ad service, not rebuilt here): what its classes share.
 * Loads are logged and report on the main looper, as the SDK does; the system property
 * stubs.nofill (a comma list) makes the providers it names fail to load.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;

final class StubAds {
    static final String NETWORK_KEY = "stub";

    static void post(Runnable report) {
        new Handler(Looper.getMainLooper()).post(report);
    }

    /** Logs the load, then reports it filled (true) or not (false); the stand-in fills at once, within any timeout. */
    static void load(String ad, String appId, int timeout, final Filled report) {
        Log.i("CytazoSdk", ad + " " + appId + ": load" + (timeout > 0 ? " with timeout " + timeout : ""));
        final boolean filled = !Arrays.asList(System.getProperty("stubs.nofill", "").split(",")).contains("cytazo");
        post(() -> report.loaded(filled));
    }

    interface Filled {
        void loaded(boolean filled);
    }

    static CytazoMovieError noAd() {
        return new CytazoMovieError(CytazoMovieError.MovieErrorType.NO_AD);
    }
}
