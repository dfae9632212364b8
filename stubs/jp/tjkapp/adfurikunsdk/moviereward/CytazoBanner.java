/*
 * Stand-in for the ad SDK's banner (an ad service, not rebuilt here). Its view is a plain blue
 * View of the given size, hidden until play(). load() reports onBannerLoadFinish, or
 * onBannerLoadError (NO_AD) when stubs.nofill names cytazo.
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

    public CytazoBanner(Activity activity, String appId, int width, int height) {
        mAppId = appId;
        mBannerView = new View(activity);
        mBannerView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        mBannerView.setBackgroundColor(Color.rgb(0x1e, 0x88, 0xe5));
        mBannerView.setVisibility(View.INVISIBLE);
    }

    public void setCytazoBannerLoadListener(CytazoBannerLoadListener listener) {
        mLoadListener = listener;
    }

    public View getBannerView() {
        return mBannerView;
    }

    public void onResume() {
    }

    public void load() {
        StubAds.post(() -> {
            if (mLoadListener == null) {
                return;
            }
            if (StubAds.fills("cytazo")) {
                mLoadListener.onBannerLoadFinish(new CytazoBannerAdInfo(), mAppId);
            } else {
                mLoadListener.onBannerLoadError(StubAds.noAd(), mAppId);
            }
        });
    }

    public void play() {
        mBannerView.setVisibility(View.VISIBLE);
    }
}
