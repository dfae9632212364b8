/*
 * Stand-in for the ad SDK's interstitial (an ad service, not rebuilt here). load() reports
 * onPrepareSuccess, or onPrepareFailure (NO_AD) when stubs.nofill names cytazo; play() of a
 * prepared ad reports start, finish and close, and of any other onFailedPlaying.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

public class CytazoInter {
    private CytazoInterListener mListener;
    private boolean mPrepared;

    public CytazoInter(String appId, Activity activity) {
    }

    public void setCytazoInterListener(CytazoInterListener listener) {
        mListener = listener;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void load() {
        StubAds.post(() -> {
            mPrepared = StubAds.fills("cytazo");
            if (mListener == null) {
                return;
            }
            if (mPrepared) {
                mListener.onPrepareSuccess(false);
            } else {
                mListener.onPrepareFailure(StubAds.noAd());
            }
        });
    }

    public void play() {
        final InterData data = new InterData(StubAds.NETWORK_KEY);
        StubAds.post(() -> {
            if (mListener == null) {
                return;
            }
            if (!mPrepared) {
                mListener.onFailedPlaying(data);
                return;
            }
            mListener.onStartShowing(data);
            mListener.onStartPlaying(data);
            mListener.onFinishedPlaying(data);
            mListener.onAdClose(data);
        });
    }
}
