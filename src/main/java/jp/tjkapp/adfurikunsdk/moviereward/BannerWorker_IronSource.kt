/*
 * Runs one banner or rectangle ad slot through the IronSource demand-only banner API, behind the
 * BannerWorker base. initWorker reads app_key and instance_id, initializes IronSource and sends
 * consent, age and gender settings. preload then builds a fresh banner layout, attaches a listener
 * and requests a load for that instance_id. The listener reports load results and clicks back
 * through the base class, and play starts the viewability check only after a successful load. The
 * layout reference and an init counter live in the companion object, so all workers of this class
 * share one layout slot and only the one initialized last tears it down.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View

import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.ISDemandOnlyBannerLayout
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceSegment
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.ISDemandOnlyBannerListener

import java.lang.ref.WeakReference

internal open class BannerWorker_IronSource(adNetworkKey: String) : BannerWorker() {
    // 同じ instanceId を使っているので、LayoutRefも静的で使い回す
    @SuppressLint("StaticFieldLeak")
    companion object {
        /**
         * Shared by every instance, so the latest preload by any worker replaces what the others
         * get from getNativeAdView and isPrepared; held weakly, so the layout can be collected
         * once nothing else holds it.
         */
        private var layoutRef = WeakReference<ISDemandOnlyBannerLayout>(null)
        /**
         * Incremented by every initWorker call that gets past the app_key check, across all
         * instances.
         */
        private var instanceCounter: Long = 0
    }

    private val networkKey: String = adNetworkKey
    private var instanceId: String? = null
    private var loaded: Boolean = false
    /**
     * Snapshot of instanceCounter taken in initWorker. Example: worker A inits (counter 1,
     * sequenceId 1), then worker B inits (counter 2); A's destroy leaves the shared layout alone
     * and only B's destroy releases it.
     */
    private var sequenceId: Long = 0

    override fun destroy() {
        super.destroy()

        if (instanceCounter == sequenceId) {
            layoutRef.get()?.let {
                it.removeBannerListener()
                IronSource.destroyISDemandOnlyBanner(instanceId)
            }
            // Cleared even when the layout was already collected, so isPrepared returns false and
            // getNativeAdView returns null afterward.
            layoutRef = WeakReference<ISDemandOnlyBannerLayout>(null)
        }
    }

    override fun getAdNetworkKey(): String {
        return networkKey
    }

    override fun getAdNetworkName(): String {
        return "IronSource"
    }

    override fun getNativeAdView(): View? {
        return layoutRef.get()
    }

    override fun initWorker() {
        LogUtil.debug("cytazo", "${getLogPrefix()}: init")
        // Without a current activity the worker stays uninitialized and onInitFailed is not
        // called.
        val ctx = CytazoSdk.currentActivity ?: return
        // A null app_key or null options reports init failure and returns before the counter or
        // instanceId change.
        val appId = getOptions()?.getString("app_key").let {
            if (it != null) {
                it
            } else {
                val message = "${getLogPrefix()}: init is failed. app_key is empty"
                LogUtil.debug("cytazo", message)
                onInitFailed(message)
                return
            }
        }
        // インスタンスIDが同じ物を、複数インスタンスが使うと、On?????の呼び出しで混乱するので、シングルトンで扱う
        instanceCounter += 1
        sequenceId = instanceCounter
        // Not checked here; a null or blank instance_id makes every listener callback below return
        // early.
        instanceId = getOptions()?.getString("instance_id")

        IronSource.initISDemandOnly(ctx.applicationContext, appId, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.BANNER)
        IronSource.onResume(ctx)
        val options = CytazoMovieOptions
        options.hasUserConsent?.let {
            IronSource.setConsent(it)
        }
        // set user age
        // set user gender
        var segment: IronSourceSegment? = null
        // Age is sent only when positive; for example age 10 sets is_child_directed to "true" and
        // age 13 sets "false".
        if (options.commonUserAge > 0) {
            segment = IronSourceSegment()
            segment.age = options.commonUserAge
            IronSource.setMetaData("is_child_directed", if (options.commonUserAge < 13) {
                "true"
            } else {
                "false"
            })
        }
        // OTHER sends no gender; MALE maps to "Male" and any other value to "female".
        if (options.commonUserGender != CytazoSdk.Gender.OTHER) {
            if (segment == null) {
                segment = IronSourceSegment()
            }
            segment.gender = if (options.commonUserGender == CytazoSdk.Gender.MALE) {
                "Male"
            } else {
                "female"
            }
        }
        if (segment != null) {
            IronSource.setSegment(segment)
        }
    }

    override fun isPrepared(): Boolean {
        // Needs both a live shared layout and a successful load; loaded is set true only in
        // onBannerAdLoaded.
        val result = (layoutRef.get() != null && loaded)
        LogUtil.debug("cytazo", "${getLogPrefix()}: try isPrepared: $result")
        return result
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun play() {
        // Same condition as isPrepared; failing it reports a play failure instead of starting the
        // viewability check.
        if (layoutRef.get() == null || !loaded) {
            notifyMovieFailed(CytazoMovieError(CytazoMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE))
            return
        }

        if (!isPlaying()) {
            setPlaying(true)
            createViewableChecker()
        }
    }

    override fun preload() {
        // A second preload while a load is pending is ignored.
        if (mIsLoading) {
            LogUtil.debug("cytazo", "${getLogPrefix()}: preload - already loading... skip")
            return
        }

        // Returns before the loading flag is set, so a later preload can still try once an
        // activity exists.
        val act = CytazoSdk.currentActivity ?: return

        super.preload()
        mIsLoading = true

        // Any earlier banner is destroyed first, since all workers share one layout slot.
        if (layoutRef.get() != null) {
            IronSource.destroyISDemandOnlyBanner(instanceId)
        }
        layoutRef = WeakReference<ISDemandOnlyBannerLayout>(null)
        val bannerLayout = IronSource.createBannerForDemandOnly(act, if (isRectangle()) {
            ISBannerSize.RECTANGLE
        } else {
            ISBannerSize.BANNER
        })
        bannerLayout.setBannerDemandOnlyListener(object : ISDemandOnlyBannerListener {
            override fun onBannerAdLoaded(instanceId: String?) {
                // Each callback compares the reported id with this worker's instanceId and ignores
                // callbacks for other instances, or all of them when this worker's instanceId is
                // null or blank.
                val id = this@BannerWorker_IronSource.instanceId ?: return
                if (id.isBlank() || id != instanceId) {
                    return
                }
                LogUtil.debug("cytazo", "${getLogPrefix()}: ISDemandOnlyBannerListener.onBannerAdLoaded instanceId: $instanceId")
                val adInfo: CytazoNativeAdInfo = if (isRectangle()) {
                    CytazoRectangleAdInfo(
                        this@BannerWorker_IronSource,
                        getAdNetworkKey(),
                        this@BannerWorker_IronSource.instanceId)
                } else {
                    CytazoBannerAdInfo(this@BannerWorker_IronSource, getAdNetworkKey(), this@BannerWorker_IronSource.instanceId)
                }
                // loaded is set after notifyLoadSuccess, so isPrepared called from inside that
                // notification still returns false.
                notifyLoadSuccess(adInfo)
                loaded = true
            }
            override fun onBannerAdLoadFailed(instanceId: String?, error: IronSourceError?) {
                val id = this@BannerWorker_IronSource.instanceId ?: return
                if (id.isBlank() || id != instanceId) {
                    return
                }
                LogUtil.debug("cytazo", "${getLogPrefix()}: ISDemandOnlyBannerListener.onBannerAdLoadFailed instanceId: $instanceId, errorCode: ${error?.errorCode}, errorMessage: ${error?.errorMessage}")
                // A null error becomes code 0 and an empty message in both the failure report and
                // the notification.
                sendLoadFail(getAdNetworkKey(), error?.errorCode ?: 0, error?.errorMessage ?: "")
                notifyLoadFail(AdNetworkError(getAdNetworkKey(), error?.errorCode ?: 0, error?.errorMessage ?: ""))
            }
            override fun onBannerAdShown(instanceId: String?) {
                val id = this@BannerWorker_IronSource.instanceId ?: return
                if (id.isBlank() || id != instanceId) {
                    return
                }
                LogUtil.debug("cytazo", "${getLogPrefix()}: ISDemandOnlyBannerListener.onBannerAdShown instanceId: $instanceId")
            }
            override fun onBannerAdClicked(instanceId: String?) {
                val id = this@BannerWorker_IronSource.instanceId ?: return
                if (id.isBlank() || id != instanceId) {
                    return
                }
                LogUtil.debug("cytazo", "${getLogPrefix()}: ISDemandOnlyBannerListener.onBannerAdClicked instanceId: $instanceId")
                notifyClick()
            }
            override fun onBannerAdLeftApplication(instanceId: String?) {
                val id = this@BannerWorker_IronSource.instanceId ?: return
                if (id.isBlank() || id != instanceId) {
                    return
                }
                LogUtil.debug("cytazo", "${getLogPrefix()}: ISDemandOnlyBannerListener.onBannerAdLeftApplication instanceId: $instanceId")
            }
        })
        layoutRef = WeakReference(bannerLayout)
        IronSource.loadISDemandOnlyBanner(act, layoutRef.get(), instanceId)
    }

    /**
     * Both app_key and instance_id must pass isAdNetworkParamsValid; a null bundle or any
     * exception gives false.
     */
    override fun isCheckParams(params: Bundle?): Boolean {
        var ret = false
        try {
            params?.let {
                if (isAdNetworkParamsValid(it.getString("app_key")) &&
                    isAdNetworkParamsValid(it.getString("instance_id"))) {
                    ret = true
                }
            }
        } catch (e: Exception) {
            // NULL to false
        }
        return ret
    }
}
