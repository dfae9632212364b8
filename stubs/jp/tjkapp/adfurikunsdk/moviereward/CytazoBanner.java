/*
 * Stand-in for the ad SDK's banner (an ad service, not rebuilt here). Its view is a plain blue
 * View of the given size, hidden until play(). load() reports onBannerLoadFinish, or
 * onBannerLoadError (NO_AD) when stubs.nofill names cytazo; play() of a loaded banner reports
 * start and finish, and of any other a play failure.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class CytazoBanner {
    private final String mAppId;
    private final View mBannerView;
    private CytazoBannerLoadListener mLoadListener;
    private CytazoBannerVideoListener mVideoListener;
    private boolean mLoaded;

    public CytazoBanner(Activity activity, String appId, int width, int height) {
        mAppId = appId;
        mBannerView = new View(activity);
        // A fixed blue View stands in for the banner, whereas the SDK's banner view renders the
        // loaded ad.
        mBannerView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        mBannerView.setBackgroundColor(Color.rgb(0x1e, 0x88, 0xe5));
        mBannerView.setVisibility(View.INVISIBLE);
    }

    public void setCytazoBannerLoadListener(CytazoBannerLoadListener listener) {
        mLoadListener = listener;
    }

    public void setCytazoBannerVideoListener(CytazoBannerVideoListener listener) {
        mVideoListener = listener;
    }

    public View getBannerView() {
        return mBannerView;
    }

    public void onResume() {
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
        StubAds.load("banner", mAppId, timeout, filled -> {
            mLoaded = filled;
            if (mLoadListener == null) {
                return;
            }
            if (filled) {
                mLoadListener.onBannerLoadFinish(new CytazoBannerAdInfo(StubAds.NETWORK_KEY, "Banner", "A plain banner"), mAppId);
            } else {
                mLoadListener.onBannerLoadError(StubAds.noAd(), mAppId);
            }
        });
    }

    public void play() {
        if (mLoaded) {
            mBannerView.setVisibility(View.VISIBLE);
        }
        // Start and finish are reported together at once with nothing played, whereas the SDK
        // reports finish when playback ends.
        StubAds.post(() -> {
            if (mVideoListener == null) {
                return;
            }
            if (mLoaded) {
                mVideoListener.onBannerViewPlayStart(mAppId);
                mVideoListener.onBannerViewPlayFinish(mAppId, true);
            } else {
                mVideoListener.onBannerViewPlayFail(mAppId, new CytazoMovieError(CytazoMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE));
            }
        });
    }
}
