/*
 * Stand-in for the ad SDK's native ad (an ad service, not rebuilt here). Its view is a plain purple
 * View of the given size, hidden until play(). load() reports onNativeAdLoadFinish, or
 * onNativeAdLoadError (NO_AD) when stubs.nofill names cytazo; play() of a loaded ad reports start
 * and finish, and of any other a play failure.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class CytazoNativeAd {
    private final String mAppId;
    private final View mNativeAdView;
    private CytazoNativeAdLoadListener mLoadListener;
    private CytazoNativeAdVideoListener mVideoListener;
    private boolean mLoaded;

    public CytazoNativeAd(Activity activity, String appId, int width, int height) {
        mAppId = appId;
        mNativeAdView = new View(activity);
        // A fixed purple View stands in for the native ad, whereas the SDK's view renders the
        // loaded ad.
        mNativeAdView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        mNativeAdView.setBackgroundColor(Color.rgb(0x8e, 0x24, 0xaa));
        mNativeAdView.setVisibility(View.INVISIBLE);
    }

    public void setCytazoNativeAdLoadListener(CytazoNativeAdLoadListener listener) {
        mLoadListener = listener;
    }

    public void setCytazoNativeAdVideoListener(CytazoNativeAdVideoListener listener) {
        mVideoListener = listener;
    }

    public View getNativeAdView() {
        return mNativeAdView;
    }

    public void onDestroy() {
        mLoadListener = null;
        mVideoListener = null;
        mLoaded = false;
    }

    public void load() {
        loadWithTimeout(0);
    }

    public void loadWithTimeout(int timeout) {
        StubAds.load("native ad", mAppId, timeout, filled -> {
            mLoaded = filled;
            if (mLoadListener == null) {
                return;
            }
            if (filled) {
                mLoadListener.onNativeAdLoadFinish(new CytazoNativeAdInfo(StubAds.NETWORK_KEY, "Native ad", "A plain native ad"), mAppId);
            } else {
                mLoadListener.onNativeAdLoadError(StubAds.noAd(), mAppId);
            }
        });
    }

    public void play() {
        if (mLoaded) {
            mNativeAdView.setVisibility(View.VISIBLE);
        }
        // Start and finish are reported together at once with nothing played, whereas the SDK
        // reports finish when playback ends.
        StubAds.post(() -> {
            if (mVideoListener == null) {
                return;
            }
            if (mLoaded) {
                mVideoListener.onNativeAdViewPlayStart(mAppId);
                mVideoListener.onNativeAdViewPlayFinish(mAppId, true);
            } else {
                mVideoListener.onNativeAdViewPlayFail(mAppId, new CytazoMovieError(CytazoMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE));
            }
        });
    }
}
