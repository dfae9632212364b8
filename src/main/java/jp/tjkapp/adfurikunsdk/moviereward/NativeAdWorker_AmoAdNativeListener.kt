/*
 * Turns AMoAd native callbacks into events for a NativeAdWorker_AmoAd. Only onImageReceived can
 * report a load success: on Success it builds a CytazoNativeAdInfo marked as Movie and sets
 * isLoaded, otherwise it sends and notifies a failure. onReceived reports only non-Success
 * results, onIconReceived just logs, and onClicked forwards the click.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.view.View
import com.amoad.AMoAdNativeListener

/**
 * The worker passes itself for both parameters; adInstance goes into CytazoNativeAdInfo and
 * adWorker receives the notifications.
 */
internal class NativeAdWorker_AmoAdNativeListener(
    private val adWorker: NativeAdWorker_AmoAd,
    private val adInstance: NativeAdWorker_AmoAd
) : AMoAdNativeListener {
    override fun onReceived(sid: String, tag: String, templateView: View, result: AMoAdNativeListener.Result) {
        LogUtil.debug("cytazo", "${adWorker.logPrefix()}: AMoAdNativeListener.onReceived : ${result.name}")
        // A Success here does not mark the ad loaded; that waits for onImageReceived.
        if (AMoAdNativeListener.Result.Success != result) {
            // Failures are both sent through sendLoadFail and notified, with the result name as
            // the message.
            adWorker.sendLoadFail(adWorker.adNetworkKey, errorMessage = result.name)
            adWorker.notifyLoadFail(AdNetworkError(adWorker.adNetworkKey, errorMsg = result.name))
        }
    }

    override fun onIconReceived(sid: String, tag: String, templateView: View, result: AMoAdNativeListener.Result) {
        LogUtil.debug("cytazo", "${adWorker.logPrefix()}: AMoAdNativeListener.onIconReceived")
    }

    override fun onImageReceived(sid: String, tag: String, templateView: View, result: AMoAdNativeListener.Result) {
        LogUtil.debug("cytazo", "${adWorker.logPrefix()}: AMoAdNativeListener.onImageReceived : ${result.name}")
        // Once isLoaded is true, further image results are skipped, so success is notified at most
        // once while the flag stays set.
        if (!adWorker.isLoaded) {
            var isLoaded: Boolean
            when (result) {
                AMoAdNativeListener.Result.Success -> {
                    isLoaded = true
                    val adInfo = CytazoNativeAdInfo(adInstance, adWorker.adNetworkKey, sid)
                    adInfo.mediaTypeStatus = AdNetworkWorkerCommon.MediaType.Movie.name
                    adWorker.notifyLoadSuccess(adInfo)
                }
                else -> {
                    isLoaded = false
                    adWorker.sendLoadFail(adWorker.adNetworkKey, errorMessage = result.name)
                    adWorker.notifyLoadFail(AdNetworkError(adWorker.adNetworkKey, errorMsg = result.name))
                }
            }
            // The flag is written after the notify call, so isPrepared is still false while
            // notifyLoadSuccess runs.
            adWorker.isLoaded = isLoaded
        }
    }

    override fun onClicked(sid: String, tag: String, templateView: View) {
        LogUtil.debug("cytazo", "${adWorker.logPrefix()}: AMoAdNativeListener.onClicked")
        adWorker.notifyClick()
    }
}
