/*
 * Stand-in for the ad SDK's rewarded video (an ad service, not rebuilt here). load() reports
 * onPrepareSuccess, or onPrepareFailure (NO_AD) when stubs.nofill names cytazo; play() of a
 * prepared ad reports start, finish and close, and of any other onFailedPlaying.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;

public class CytazoMovieReward {
    private final String mAppId;
    private CytazoMovieRewardListener mListener;
    private boolean mPrepared;

    public CytazoMovieReward(String appId, Activity activity) {
        mAppId = appId;
    }

    public void setCytazoMovieRewardListener(CytazoMovieRewardListener listener) {
        mListener = listener;
    }

    public void onDestroy() {
        mListener = null;
        mPrepared = false;
    }

    public boolean isPrepared() {
        return mPrepared;
    }

    public void load() {
        loadWithTimeout(0);
    }

    public void loadWithTimeout(int timeout) {
        StubAds.load("reward", mAppId, timeout, filled -> {
            mPrepared = filled;
            if (mListener == null) {
                return;
            }
            if (filled) {
                mListener.onPrepareSuccess(false);
            } else {
                mListener.onPrepareFailure(StubAds.noAd());
            }
        });
    }

    public void play(HashMap<String, String> customParams) {
        Log.i("CytazoSdk", "reward " + mAppId + ": play " + customParams);
        final MovieRewardData data = new MovieRewardData(StubAds.NETWORK_KEY);
        // Nothing is shown: start, finish and close fire together, whereas the SDK fires them as
        // the video plays and is closed.
        StubAds.post(() -> {
            if (mListener == null) {
                return;
            }
            if (!mPrepared) {
                mListener.onFailedPlaying(data);
                return;
            }
            mListener.onStartPlaying(data);
            mListener.onFinishedPlaying(data);
            mListener.onAdClose(data);
        });
    }
}
