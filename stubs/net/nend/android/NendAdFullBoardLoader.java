/*
 * Stand-in for the nend ad SDK's full-board loader (an ad service, not rebuilt here). loadAd()
 * reports onSuccess on the main looper, or onFailure when the system property stubs.nofill (a
 * comma list) names nend.
 */
package net.nend.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

public class NendAdFullBoardLoader {
    public interface Callback {
        void onSuccess(NendAdFullBoard ad);

        void onFailure(FullBoardAdError error);
    }

    public enum FullBoardAdError {
        FAILED_AD_REQUEST,
    }

    private final int mSpotId;

    /**
     * The context and apiKey are ignored, whereas nend uses them with the spotId to request an ad.
     */
    public NendAdFullBoardLoader(Context context, int spotId, String apiKey) {
        mSpotId = spotId;
    }

    public void loadAd(final Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (Arrays.asList(System.getProperty("stubs.nofill", "").split(",")).contains("nend")) {
                callback.onFailure(FullBoardAdError.FAILED_AD_REQUEST);
            } else {
                callback.onSuccess(new NendAdFullBoard(mSpotId));
            }
        });
    }
}
