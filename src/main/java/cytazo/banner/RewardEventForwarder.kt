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
        rewardAd.reporter.report("onAdClose", EventArguments.payload(rewardAd.adType, rewardAd.appId,
            adnetworkKey = data.adnetworkKey ?: ""), null)
    }

    override fun onFailedPlaying(data: MovieRewardData) {
        rewardAd.reporter.report("onFailedPlaying", EventArguments.payload(rewardAd.adType, rewardAd.appId,
            adnetworkKey = data.adnetworkKey ?: ""), null)
    }

    override fun onFinishedPlaying(data: MovieRewardData) {
        rewardAd.reporter.report("onFinishedPlaying", EventArguments.payload(rewardAd.adType, rewardAd.appId,
            adnetworkKey = data.adnetworkKey ?: ""), null)
    }

    /**
     * error may be null, and the code code then falls back to 0.
     */
    override fun onPrepareFailure(error: CytazoMovieError?) {
        rewardAd.reporter.report("onPrepareFailure", EventArguments.payload(rewardAd.adType, rewardAd.appId,
            code = error?.errorCode ?: 0), null)
    }

    /**
     * The prepared flag is not forwarded; only the event name, ad type and app id are sent.
     */
    override fun onPrepareSuccess(prepared: Boolean) {
        rewardAd.reporter.report("onPrepareSuccess", EventArguments.payload(rewardAd.adType, rewardAd.appId), null)
    }

    override fun onStartPlaying(data: MovieRewardData) {
        rewardAd.reporter.report("onStartPlaying", EventArguments.payload(rewardAd.adType, rewardAd.appId,
            adnetworkKey = data.adnetworkKey ?: ""), null)
    }
}
