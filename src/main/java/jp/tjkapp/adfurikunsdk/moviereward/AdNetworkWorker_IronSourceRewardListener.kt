/*
 * Relays IronSource demand-only rewarded video events to the AdNetworkWorker_IronSource that built
 * it, in the same way as the interstitial listener. An opened event calls notifyPlayStart, and a
 * closed event calls notifyPlayEnd, then resetPrepared and resetLoading. A load failure sends
 * notifyPrepareError then notifyPrepareFailed, and a show failure calls notifyPlayError. Load
 * success, reward and click events are only logged, so none of them reaches the worker's notify
 * methods. The worker creates one instance and registers it again before each load and show.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener

// Callbacks are only handled when they belong to the worker's own instance id.
class AdNetworkWorker_IronSourceRewardListener(private val worker: AdNetworkWorker_IronSource) :
    ISDemandOnlyRewardedVideoListener {

    override fun onRewardedVideoAdClicked(instanceId: String?) {
        // Matching needs a non-blank worker instanceId, so a null id from the SDK never matches,
        // even when the worker's id is also null.
        if (worker.instanceId.isNullOrBlank().not() && worker.instanceId == instanceId) {
            LogUtil.debug(
                "cytazo",
                "${worker.tag()}: ISDemandOnlyRewardedVideoListener.onRewardedVideoAdClicked instanceId: $instanceId"
            )
        }
    }

    override fun onRewardedVideoAdClosed(instanceId: String?) {
        if (worker.instanceId.isNullOrBlank().not() && worker.instanceId == instanceId) {
            LogUtil.debug(
                "cytazo",
                "${worker.tag()}: ISDemandOnlyRewardedVideoListener.onRewardedVideoAdClosed instanceId: $instanceId"
            )
            // The order matches the interstitial close: the end notice comes first, then the
            // prepared and loading states are cleared.
            worker.notifyPlayEnd()
            worker.resetPrepared()
            worker.resetLoading()
        }
    }

    override fun onRewardedVideoAdLoadFailed(instanceId: String?, error: IronSourceError?) {
        if (worker.instanceId.isNullOrBlank().not() && worker.instanceId == instanceId) {
            LogUtil.debug(
                "cytazo",
                "${worker.tag()}: ISDemandOnlyRewardedVideoListener.onRewardedVideoAdLoadFailed instanceId: $instanceId, " +
                        "errorCode: ${error?.errorCode}, errorMessage: ${error?.errorMessage}"
            )
            // Missing error details fall back to code 0 and an empty message in both notices; for
            // example, a null error yields notifyPrepareError(key, 0, "", true) and an
            // AdNetworkError built with 0 and "".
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

    /**
     * This callback only logs and sends no prepare notification.
     */
    override fun onRewardedVideoAdLoadSuccess(instanceId: String?) {
        if (worker.instanceId.isNullOrBlank().not() && worker.instanceId == instanceId) {
            LogUtil.debug(
                "cytazo",
                "${worker.tag()}: ISDemandOnlyRewardedVideoListener.onRewardedVideoAdLoadSuccess instanceId: $instanceId"
            )
        }
    }

    override fun onRewardedVideoAdOpened(instanceId: String?) {
        if (worker.instanceId.isNullOrBlank().not() && worker.instanceId == instanceId) {
            LogUtil.debug(
                "cytazo",
                "${worker.tag()}: ISDemandOnlyRewardedVideoListener.onRewardedVideoAdOpened instanceId: $instanceId"
            )
            worker.notifyPlayStart()
        }
    }

    override fun onRewardedVideoAdRewarded(instanceId: String?) {
        if (worker.instanceId.isNullOrBlank().not() && worker.instanceId == instanceId) {
            LogUtil.debug(
                "cytazo",
                "${worker.tag()}: ISDemandOnlyRewardedVideoListener.onRewardedVideoAdRewarded instanceId: $instanceId"
            )
        }
    }

    override fun onRewardedVideoAdShowFailed(instanceId: String?, error: IronSourceError?) {
        if (worker.instanceId.isNullOrBlank().not() && worker.instanceId == instanceId) {
            LogUtil.debug(
                "cytazo",
                "${worker.tag()}: ISDemandOnlyRewardedVideoListener.onRewardedVideoAdShowFailed instanceId: $instanceId, " +
                        "errorCode: ${error?.errorCode}, errorMessage: ${error?.errorMessage}"
            )
            // A null error is reported as code 0 with an empty message.
            worker.notifyPlayError(error?.errorCode ?: 0, error?.errorMessage ?: "")
        }
    }
}
