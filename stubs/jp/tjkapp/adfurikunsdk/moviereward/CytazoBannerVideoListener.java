/* Stand-in for the ad SDK's banner play listener (an ad service, not rebuilt here). */
package jp.tjkapp.adfurikunsdk.moviereward;

public interface CytazoBannerVideoListener {
    void onBannerViewPlayStart(String appId);

    void onBannerViewPlayFinish(String appId, boolean isFinish);

    void onBannerViewPlayFail(String appId, CytazoMovieError error);

    void onBannerViewClicked(String appId);
}
