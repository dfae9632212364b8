/*
 * Implements the reward video listener by forwarding each SDK callback to the Flutter side as a
 * MethodChannel call named after that callback. Its parameters come from the controller's number
 * and app id, read at each callback, so a changed number shows in later events. Playback events
 * add the ad network key, and the prepare failure adds an error code. Each call passes a null
 * result callback, so no reply is handled.
 */
package cytazo.banner

import jp.tjkapp.adfurikunsdk.moviereward.CytazoMovieError
import jp.tjkapp.adfurikunsdk.moviereward.CytazoMovieRewardListener
import jp.tjkapp.adfurikunsdk.moviereward.MovieRewardData

/** リワード動画の各イベントを MethodChannel 経由で送信する。 */
class RewardEventForwarder(
    private val rewardAd: RewardAdController,
) : CytazoMovieRewardListener {

    override fun onAdClose(data: MovieRewardData) {
        // A missing network key is sent as an empty string rather than null.
        rewardAd.channel.invokeMethod("onAdClose", CytazoHelper.buildParams(rewardAd.number, rewardAd.appId,
            adNetworkKey = data.adnetworkKey ?: ""), null)
    }

    override fun onFailedPlaying(data: MovieRewardData) {
        rewardAd.channel.invokeMethod("onFailedPlaying", CytazoHelper.buildParams(rewardAd.number, rewardAd.appId,
            adNetworkKey = data.adnetworkKey ?: ""), null)
    }

    override fun onFinishedPlaying(data: MovieRewardData) {
        rewardAd.channel.invokeMethod("onFinishedPlaying", CytazoHelper.buildParams(rewardAd.number, rewardAd.appId,
            adNetworkKey = data.adnetworkKey ?: ""), null)
    }

    /**
     * error may be null, and the code then falls back to 0.
     */
    override fun onPrepareFailure(error: CytazoMovieError?) {
        rewardAd.channel.invokeMethod("onPrepareFailure", CytazoHelper.buildParams(rewardAd.number, rewardAd.appId,
            errorCode = error?.getErrorCode() ?: 0), null)
    }

    /**
     * The prepared flag is not forwarded; only the event name, number and app id are sent.
     */
    override fun onPrepareSuccess(prepared: Boolean) {
        rewardAd.channel.invokeMethod("onPrepareSuccess", CytazoHelper.buildParams(rewardAd.number, rewardAd.appId), null)
    }

    override fun onStartPlaying(data: MovieRewardData) {
        rewardAd.channel.invokeMethod("onStartPlaying", CytazoHelper.buildParams(rewardAd.number, rewardAd.appId,
            adNetworkKey = data.adnetworkKey ?: ""), null)
    }
}
