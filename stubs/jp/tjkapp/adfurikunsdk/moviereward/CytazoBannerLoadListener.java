/* Stand-in for the ad SDK's banner load listener (an ad service, not rebuilt here). */
package jp.tjkapp.adfurikunsdk.moviereward;

public interface CytazoBannerLoadListener {
    void onBannerLoadFinish(CytazoBannerAdInfo bannerAdInfo, String appId);

    void onBannerLoadError(CytazoMovieError error, String appId);
}
