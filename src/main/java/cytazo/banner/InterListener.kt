/*
 * Forwards interstitial SDK callbacks to Dart through the owning InterAd's channel, each as a
 * method named after the callback with a buildParams map carrying the ad's current number and app
 * id; click and show-start events are not forwarded.
 */
package cytazo.banner

import jp.tjkapp.adfurikunsdk.moviereward.CytazoInterListener
import jp.tjkapp.adfurikunsdk.moviereward.CytazoMovieError
import jp.tjkapp.adfurikunsdk.moviereward.InterData

/**
 * [InterAd] が設定するインタースティシャルライフサイクルリスナー。再生コールバックを
 * [InterAd.channel] 経由で Dart に転送する。
 */
class InterListener(
    private val ad: InterAd
) : CytazoInterListener {

    override fun onAdClose(data: InterData) {
        // A null network key becomes an empty string, so ad_network_key is always present in the
        // close, fail and play maps.
        val key = data.adnetworkKey ?: ""
        ad.channel.invokeMethod("onAdClose", CytazoHelper.buildParams(ad.number, ad.appId, key), null)
    }

    override fun onClick(data: InterData) {
        // No-op.
    }

    override fun onFailedPlaying(data: InterData) {
        val key = data.adnetworkKey ?: ""
        ad.channel.invokeMethod("onFailedPlaying", CytazoHelper.buildParams(ad.number, ad.appId, key), null)
    }

    override fun onFinishedPlaying(data: InterData) {
        val key = data.adnetworkKey ?: ""
        ad.channel.invokeMethod("onFinishedPlaying", CytazoHelper.buildParams(ad.number, ad.appId, key), null)
    }

    override fun onPrepareFailure(error: CytazoMovieError?) {
        // A null error is sent as error code 0.
        val errorCode = error?.getErrorCode() ?: 0
        ad.channel.invokeMethod("onPrepareFailure", CytazoHelper.buildParams(ad.number, ad.appId, errorCode = errorCode), null)
    }

    override fun onPrepareSuccess(prepared: Boolean) {
        // The prepared flag is not sent; Dart gets only number and app_id.
        ad.channel.invokeMethod("onPrepareSuccess", CytazoHelper.buildParams(ad.number, ad.appId), null)
    }

    override fun onStartPlaying(data: InterData) {
        val key = data.adnetworkKey ?: ""
        ad.channel.invokeMethod("onStartPlaying", CytazoHelper.buildParams(ad.number, ad.appId, key), null)
    }

    override fun onStartShowing(data: InterData) {
        // No-op.
    }
}
