/* Stand-in for the nend ad SDK's full-board ad (an ad service, not rebuilt here): showing is logged. */
package net.nend.android;

import android.app.Activity;
import android.util.Log;

public class NendAdFullBoard {
    private final int mSpotId;

    NendAdFullBoard(int spotId) {
        mSpotId = spotId;
    }

    /**
     * Only logs, whereas nend shows the ad full screen.
     */
    public void show(Activity activity) {
        Log.i("NendAdFullBoard", "full-board ad shown: spot " + mSpotId);
    }
}
