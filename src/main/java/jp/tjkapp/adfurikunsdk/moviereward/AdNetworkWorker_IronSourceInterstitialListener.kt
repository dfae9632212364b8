/*
 * Relays IronSource demand-only interstitial events to the AdNetworkWorker_IronSource that built
 * it. A ready event calls notifyPrepareSuccess, an opened event calls notifyPlayStart, and a
 * closed event calls notifyPlayEnd followed by resetPrepared and resetLoading. A load failure
 * produces two failure notices, a show failure calls notifyPlayError, and a click is only logged.
 * The worker creates one instance and registers it again before each load and show.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener

// Callbacks are only handled when they belong to the worker's own instance id.
class AdNetworkWorker_IronSourceInterstitialListener(private val worker: AdNetworkWorker_IronSource) :
    ISDemandOnlyInterstitialListener {

    override fun onInterstitialAdClicked(instanceId: String?) {
        // A null or blank worker instanceId makes every callback do nothing, even when the SDK
        // also passes a null id.
        if (worker.instanceId.isNullOrBlank().not() && worker.instanceId == instanceId) {
            LogUtil.debug(
                "cytazo",
                "${worker.tag()}: ISDemandOnlyInterstitialListener.onInterstitialAdClicked instanceId: $instanceId"
            )
        }
    }

    override fun onInterstitialAdClosed(instanceId: String?) {
        if (worker.instanceId.isNullOrBlank().not() && worker.instanceId == instanceId) {
            LogUtil.debug(
                "cytazo",
                "${worker.tag()}: ISDemandOnlyInterstitialListener.onInterstitialAdClosed instanceId: $instanceId"
            )
            // The worker is told the ad ended first, and only then are its prepared and loading
            // states cleared, in that order.
            worker.notifyPlayEnd()
            worker.resetPrepared()
            worker.resetLoading()
        }
    }

    override fun onInterstitialAdLoadFailed(instanceId: String?, error: IronSourceError?) {
        if (worker.instanceId.isNullOrBlank().not() && worker.instanceId == instanceId) {
            LogUtil.debug(
                "cytazo",
                "${worker.tag()}: ISDemandOnlyInterstitialListener.onInterstitialAdLoadFailed instanceId: $instanceId, " +
                        "errorCode: ${error?.errorCode}, errorMessage: ${error?.errorMessage}"
            )
            // A null error becomes code 0 with an empty message; the same values feed
            // notifyPrepareError, with its final flag true, and then the AdNetworkError passed to
            // notifyPrepareFailed.
            worker.notifyPrepareError(
                worker.adNetworkKey,
                error?.errorCode ?: 0,
                error?.errorMessage ?: "",
                true
            )
            worker.notifyPrepareFailed(
                AdNetworkError(
                    worker.adNetworkKey,
                    error?.errorCode ?: 0,
                    error?.errorMessage ?: ""
                )
            )
        }
    }

    override fun onInterstitialAdOpened(instanceId: String?) {
        if (worker.instanceId.isNullOrBlank().not() && worker.instanceId == instanceId) {
            LogUtil.debug(
                "cytazo",
                "${worker.tag()}: ISDemandOnlyInterstitialListener.onInterstitialAdOpened instanceId: $instanceId"
            )
            worker.notifyPlayStart()
        }
    }

    override fun onInterstitialAdReady(instanceId: String?) {
        if (worker.instanceId.isNullOrBlank().not() && worker.instanceId == instanceId) {
            LogUtil.debug(
                "cytazo",
                "${worker.tag()}: ISDemandOnlyInterstitialListener.onInterstitialAdReady instanceId: $instanceId"
            )
            worker.notifyPrepareSuccess()
        }
    }

    override fun onInterstitialAdShowFailed(instanceId: String?, error: IronSourceError?) {
        if (worker.instanceId.isNullOrBlank().not() && worker.instanceId == instanceId) {
            LogUtil.debug(
                "cytazo",
                "${worker.tag()}: ISDemandOnlyInterstitialListener.onInterstitialAdShowFailed instanceId: $instanceId, " +
                        "errorCode: ${error?.errorCode}, errorMessage: ${error?.errorMessage}"
            )
            // A null error is reported as code 0 with an empty message.
            worker.notifyPlayError(error?.errorCode ?: 0, error?.errorMessage ?: "")
        }
    }
}
