/*
 * Part of the stand-in for the ad SDK (an ad service, not rebuilt here): what its classes share.
 * Results are reported on the main looper, as the SDK does; the system property stubs.nofill (a
 * comma list) makes the providers it names fail to load.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

final class StubAds {
    static final String NETWORK_KEY = "stub";

    static boolean fills(String provider) {
        return !Arrays.asList(System.getProperty("stubs.nofill", "").split(",")).contains(provider);
    }

    static void post(Runnable report) {
        new Handler(Looper.getMainLooper()).post(report);
    }

    static CytazoMovieError noAd() {
        return new CytazoMovieError(CytazoMovieError.MovieErrorType.NO_AD);
    }
}
