package cytazo.banner

import jp.tjkapp.adfurikunsdk.moviereward.CytazoMovieError
import jp.tjkapp.adfurikunsdk.moviereward.CytazoMovieRewardListener
import jp.tjkapp.adfurikunsdk.moviereward.MovieRewardData

/** リワード動画の各イベントを EventReporter 経由で送信する。 */
class RewardEventForwarder(
    private val rewardAd: RewardAdController,
) : CytazoMovieRewardListener {

    /**
     * When the SDK gives no adnetworkKey, the playback events send an empty string instead, so the
     * payload never carries null.
     */
    override fun onAdClose(data: MovieRewardData) {
        rewardAd.reporter.invokeMethod("onAdClose", CytazoHelper.buildParams(rewardAd.adType, rewardAd.appId,
            adNetworkKey = data.adnetworkKey ?: ""), null)
    }

    override fun onFailedPlaying(data: MovieRewardData) {
        rewardAd.reporter.invokeMethod("onFailedPlaying", CytazoHelper.buildParams(rewardAd.adType, rewardAd.appId,
            adNetworkKey = data.adnetworkKey ?: ""), null)
    }

    override fun onFinishedPlaying(data: MovieRewardData) {
        rewardAd.reporter.invokeMethod("onFinishedPlaying", CytazoHelper.buildParams(rewardAd.adType, rewardAd.appId,
            adNetworkKey = data.adnetworkKey ?: ""), null)
    }

    /**
     * error may be null, and the code code then falls back to 0.
     */
    override fun onPrepareFailure(error: CytazoMovieError?) {
        rewardAd.reporter.invokeMethod("onPrepareFailure", CytazoHelper.buildParams(rewardAd.adType, rewardAd.appId,
            errorCode = error?.getErrorCode() ?: 0), null)
    }

    /**
     * The prepared flag is not forwarded; only the event name, ad type and app id are sent.
     */
    override fun onPrepareSuccess(prepared: Boolean) {
        rewardAd.reporter.invokeMethod("onPrepareSuccess", CytazoHelper.buildParams(rewardAd.adType, rewardAd.appId), null)
    }

    override fun onStartPlaying(data: MovieRewardData) {
        rewardAd.reporter.invokeMethod("onStartPlaying", CytazoHelper.buildParams(rewardAd.adType, rewardAd.appId,
            adNetworkKey = data.adnetworkKey ?: ""), null)
    }
}
