/*
 * Connects the IronSource demand-only SDK to the ad worker framework, serving interstitial or
 * rewarded video as isInterstitial selects. initWorker reads app_key and instance_id from the
 * params, starts the SDK and passes on consent, age and gender. preload and play then register a
 * lazily created listener and ask IronSource to load or show the ad for instanceId. The two
 * listener classes filter callbacks by that shared instanceId, so initWorker must run before
 * preload or play.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle

import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceSegment
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener

class AdNetworkWorker_IronSource(override val adNetworkKey: String) : AdNetworkWorker() {
    /**
     * Set only in initWorker, and only when app_key is present; while it is null, the SDK ready,
     * load and show calls receive null and the listeners ignore every callback.
     */
    internal var instanceId: String? = null
    private var rewardVideoListener: ISDemandOnlyRewardedVideoListener? = null
    private var interstitialListener: ISDemandOnlyInterstitialListener? = null

    override val isProvideTestMode: Boolean
        get() = false

    override val adNetworkName: String
        get() = "IronSource"

    override fun initWorker() {
        LogUtil.debug("cytazo", "${tag()}: init")
        CytazoSdk.getCurrentActivity()?.let { activity ->
            val appKey = getParams()?.getString("app_key")
            if (appKey != null) {
                instanceId = getParams()?.getString("instance_id")
                IronSource.initISDemandOnly(
                    activity.applicationContext,
                    appKey,
                    IronSource.AD_UNIT.REWARDED_VIDEO,
                    IronSource.AD_UNIT.INTERSTITIAL,
                    IronSource.AD_UNIT.BANNER
                )
                IronSource.onResume(activity)
                with(CytazoMovieOptions) {
                    hasUserConsent?.let { IronSource.setConsent(it) }
                    var segment: IronSourceSegment? = null
                    // An age of 0 or below adds no segment and no child-directed flag; for
                    // example, 10 sets the metadata to "true" and 20 sets it to "false".
                    if (commonUserAge > 0) {
                        segment = IronSourceSegment()
                        segment.setAge(commonUserAge)
                        IronSource.setMetaData(
                            /* key = */ "is_child_directed",
                            /* ...values = */ if (commonUserAge < 13) "true" else "false"
                        )
                    }
                    // Any gender other than OTHER creates the segment if the age step did not;
                    // MALE maps to "Male" and every other value maps to "female".
                    if (commonUserGender != CytazoSdk.Gender.OTHER) {
                        segment = segment ?: IronSourceSegment()
                        segment.setGender(
                            if (commonUserGender == CytazoSdk.Gender.MALE) "Male" else "female"
                        )
                    }
                    segment?.let { IronSource.setSegment(it) }
                }
            } else {
                val message = "${tag()}: init is failed. app_key is empty"
                LogUtil.debug("cytazo", message)
                reportInitError(message)
            }
        }
    }

    /**
     * A null Bundle, a missing or invalid app_key or instance_id, or any exception while reading
     * them all yield false.
     */
    override fun isCheckParams(params: Bundle?): Boolean = params != null && try {
        isAdNetworkParamsValid(params.getString("app_key")) &&
                isAdNetworkParamsValid(params.getString("instance_id"))
    } catch (e: Exception) {
        false
    }

    /**
     * Asks the SDK about the ad type this worker serves, keyed by instanceId, and logs the answer
     * before returning it.
     */
    override fun isPrepared(): Boolean =
        (if (isInterstitial)
            IronSource.isISDemandOnlyInterstitialReady(instanceId)
        else
            IronSource.isISDemandOnlyRewardedVideoAvailable(instanceId)).also {
            LogUtil.debug("cytazo", "${tag()}: try isPrepared: $it")
        }

    override fun play() {
        super.play()
        mIsPlaying = true

        if (isInterstitial) {
            if (interstitialListener == null) {
                interstitialListener = AdNetworkWorker_IronSourceInterstitialListener(this)
            }
            // The listener is registered again right before each show, so the events of this show
            // go to the listener bound to this worker.
            IronSource.setISDemandOnlyInterstitialListener(interstitialListener)
            IronSource.showISDemandOnlyInterstitial(instanceId)
        } else {
            if (rewardVideoListener == null) {
                rewardVideoListener = AdNetworkWorker_IronSourceRewardListener(this)
            }
            IronSource.setISDemandOnlyRewardedVideoListener(rewardVideoListener)
            IronSource.showISDemandOnlyRewardedVideo(instanceId)
        }
    }

    override fun preload() {
        // While a load is in progress this call does nothing, so repeated preload calls do not
        // start a second SDK load.
        if (mIsLoading) {
            LogUtil.debug("cytazo", "${tag()}: preload - already loading... skip")
        } else {
            // With no current activity the base preload is not called and nothing is loaded.
            CytazoSdk.getCurrentActivity()?.let { activity ->
                super.preload()

                if (isInterstitial) {
                    if (interstitialListener == null) {
                        interstitialListener = AdNetworkWorker_IronSourceInterstitialListener(this)
                    }
                    IronSource.setISDemandOnlyInterstitialListener(interstitialListener)
                    IronSource.loadISDemandOnlyInterstitial(activity, instanceId)
                } else {
                    if (rewardVideoListener == null) {
                        rewardVideoListener = AdNetworkWorker_IronSourceRewardListener(this)
                    }
                    IronSource.setISDemandOnlyRewardedVideoListener(rewardVideoListener)
                    IronSource.loadISDemandOnlyRewardedVideo(activity, instanceId)
                }
            }
        }
    }

    companion object
}
