/* Stand-in for the ad SDK's native-ad play listener (an ad service, not rebuilt here). */
package jp.tjkapp.adfurikunsdk.moviereward;

public interface CytazoNativeAdVideoListener {
    void onNativeAdViewPlayStart(String appId);

    void onNativeAdViewPlayFinish(String appId, boolean isVideoAd);

    void onNativeAdViewPlayFail(String appId, CytazoMovieError error);

    void onNativeAdViewClicked(String appId);
}
