/*
 * Connects the Five ad SDK to the worker base class so it can serve native and rectangle ads.
 * initWorker reads app_id and slot_id from the ad params, configures the SDK when FiveAd.b() is
 * not true, and records the SDK version. preload resets the retry count and calls loadFiveAd.
 * loadFiveAd either posts the creation of a FiveAdNative to the main thread or, while FiveAd.b()
 * is false or the slot is blank, schedules itself again every 3 seconds until the retry limit is
 * reached. Each new ad gets two cached listeners that turn load results and playback events into
 * the base class notifications, and destroy drops the ad and both listeners.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View

import com.five_corp.ad.FiveAd
import com.five_corp.ad.FiveAdConfig
import com.five_corp.ad.FiveAdFormat
import com.five_corp.ad.FiveAdInterface
import com.five_corp.ad.FiveAdLoadListener
import com.five_corp.ad.FiveAdErrorCode
import com.five_corp.ad.FiveAdNative
import com.five_corp.ad.FiveAdState
import com.five_corp.ad.FiveAdViewEventListener
import com.five_corp.ad.e0
import com.five_corp.ad.t

import java.util.EnumSet

/**
 * adNetworkKey is returned by getAdNetworkKey and passed to every ad info, sendLoadFail and
 * AdNetworkError this worker creates.
 */
open class NativeAdWorker_FiveCustom(private val adNetworkKey: String) :
    NativeAdWorker() {

    /**
     * Set only in initWorker; loadFiveAd keeps retrying instead of loading while it is null or
     * blank.
     */
    private var mSlotId: String? = null
    /**
     * Replaced by each posted load, read by isPrepared, the load error check and the FiveParts
     * built on success, and cleared in destroy.
     */
    var nativeAd: FiveAdNative? = null
        private set

    /**
     * Cache behind fiveAdLoadListener; while it is null, the next access builds a new listener and
     * stores it here.
     */
    private var loadListener : FiveAdLoadListener? = null
        get() = field

    private var viewEventListener : FiveAdViewEventListener? = null
        get() = field

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun getAdNetworkName(): String {
        return AD_NETWORK_NAME
    }

    override fun isProvideTestMode(): Boolean {
        return true
    }

    override fun initWorker() {
        LogUtil.debug("cytazo", getLogPrefix() + ": init")

        // With no app context, nothing runs: no failure is notified and the package name is not
        // set.
        CytazoSdk.appContext?.also { context ->
            val appId = getAdParams()?.getString("app_id")
            if (appId != null) {
                mSlotId = getAdParams()?.getString("slot_id")
                val slotId = mSlotId
                if (!slotId.isNullOrBlank()) {
                    // The config is built and FiveAd.a called only when FiveAd.b() is not true;
                    // t.c() and the version are recorded in both cases.
                    if (true != FiveAd.b()) {
                        val config = FiveAdConfig(appId)
                        config.formats = EnumSet.of(FiveAdFormat.VIDEO_REWARD, FiveAdFormat.W320_H180, FiveAdFormat.CUSTOM_LAYOUT)
                        // The SDK-wide test switch wins, so the worker's own mIsTestMode matters
                        // only when it is off.
                        config.b = if (CytazoSdk.isAdNetworkTestMode()) true else mIsTestMode
                        FiveAd.a(context, config)
                    }
                    t.c()
                    mSdkVersion = FIVE_SDK_VERSION.toString()
                    LogUtil.debug("cytazo", getLogPrefix() + ": >>>>>> sdk_version:" + mSdkVersion)
                } else {
                    val message = getLogPrefix() +  ": init is failed. slot_id is empty"
                    LogUtil.debug("cytazo", message)
                    notifyInitFailed(message)
                }
            } else {
                val message = getLogPrefix() +  ": init is failed. app_id is empty"
                LogUtil.debug("cytazo", message)
                notifyInitFailed(message)
            }
            // Runs after both success and failure branches, as long as a context exists.
            setPackageName(getAdParams()?.getString("package_name"))
        }
    }

    override fun isCheckParams(bundle: Bundle?): Boolean {
        // A null bundle, a missing key or an exception while reading gives false; both app_id and
        // slot_id must pass validation.
        return bundle?.run {
            try {
                true == isAdNetworkParamsValid(getString("app_id")) && true == isAdNetworkParamsValid(getString("slot_id"))
            } catch (e: Exception) {
                false
            }
        } ?: false
    }

    override fun isPrepared(): Boolean {
        var isPrepared = false
        nativeAd?.let {
            // Only the LOADED state counts; without an ad the result stays false.
            isPrepared = it.d() == FiveAdState.LOADED
        }

        LogUtil.debug("cytazo", getLogPrefix() + ": try isPrepared: $isPrepared")
        return isPrepared
    }

    override fun preload() {
        // Resetting to 0 gives each preload the full retry budget in loadFiveAd.
        setRetryCount(0)

        loadFiveAd()
    }

    override fun changeAdSize(width: Int, height: Int) {}

    override fun play() {
        /*
		 * 動画再生終了はFiveAdViewEventListener#onFiveAdViewThroughにて通達済み
		 */

    }

    private fun loadFiveAd() {
        val isInitialized = FiveAd.b()
        if (isInitialized && !mSlotId.isNullOrBlank()) {
            // A missing ad counts as NOT_LOADED so the first load proceeds, while an ad that is
            // LOADING or LOADED blocks a new one from replacing it.
            val state  = nativeAd?.d() ?: FiveAdState.NOT_LOADED
            if (state != FiveAdState.LOADING && state != FiveAdState.LOADED) {
                try {
                    // The ad is created on the main thread; if mainThreadHandler is null, nothing
                    // is posted and no retry is scheduled.
                    CytazoSdk.mainThreadHandler?.post(object : Runnable {
                        override fun run() {
                            CytazoSdk.appContext?.let {
                                // Each attempt makes a new FiveAdNative and drops the reference to
                                // the previous one.
                                nativeAd = FiveAdNative(it, mSlotId)
                                nativeAd?.apply {
                                    // Runs the base class preload for the new ad before its
                                    // listeners are attached.
                                    super@NativeAdWorker_FiveCustom.preload()
                                    // These getters build the listeners on first use and reuse the
                                    // cached ones afterwards, so repeated loads share the same
                                    // pair.
                                    this.c.c.d.d.c.set(fiveAdLoadListener)
                                    this.c.c.d.d.d.set(fiveAdViewEventListener)
                                    try {
                                        this.c.c.d.u(true)
                                    } catch (e: Throwable) {
                                        // The Throwable is handed to e0.a and then rethrown, so it
                                        // still escapes the posted Runnable.
                                        e0.a(e)
                                        throw e
                                    }
                                }
                            }
                        }
                    })
                } catch (e: Exception) {

                }
            }
        } else {
            val retryCount = getRetryCount()
            // The retry budget is in steps of 3 seconds. For example, with a 15 second limit,
            // counts 0 to 4 each schedule a retry, and at count 5 the check 15000 < 15000 fails
            // and the timeout is logged.
            if (retryCount * 3000L < getRetryLimitSec() * 1000L) {
                setRetryCount(retryCount + 1)
                CytazoSdk.mainThreadHandler?.postDelayed(object : Runnable {
                    override fun run() {
                        // mIsLoading is cleared before each delayed attempt.
                        mIsLoading = false
                        loadFiveAd()
                    }
                }, 3000)
                LogUtil.debug("cytazo", getLogPrefix() + ": !isInitialized() Retry")
            } else {
                LogUtil.debug("cytazo", getLogPrefix() + ": Retry Time Out")
            }
        }
    }

    override fun getNativeAdView(): View? {
        // No view is provided here; success results carry a FiveParts that wraps nativeAd.
        return null;
    }

    override fun destroy() {
        // Clearing both listener caches means a later load builds new listener objects.
        super.destroy()
        nativeAd = null
        loadListener = null
        viewEventListener = null
    }

    /*
		 * ネイティブ連携用
		 */
    private val fiveAdLoadListener : FiveAdLoadListener
        get() {
            // Returns the cached listener if present; otherwise builds one and stores it through
            // the also block.
            return loadListener ?: object : FiveAdLoadListener {
                override fun onFiveAdLoad(fiveAdInterface: FiveAdInterface) {
                    LogUtil.debug("cytazo", getLogPrefix() + ": FiveAdLoadListener.onFiveAdLoad slotId:" + fiveAdInterface.b())

                    // isNativeAd decides whether success is reported as a native ad info with a
                    // media type or as a rectangle ad info.
                    if (isNativeAd()) {
                        // FiveParts gets whatever nativeAd holds when the callback runs.
                        val nativeAdInfo = CytazoNativeAdInfo(this@NativeAdWorker_FiveCustom, adNetworkKey, fiveAdInterface.b(), FiveParts(this@NativeAdWorker_FiveCustom, null, nativeAd))

                        // CreativeTypeの序数: 1は動画、2は静止画
                        val type = when (fiveAdInterface.c().ordinal) {
                            1 -> AdNetworkWorkerCommon.MediaType.Movie
                            2 ->  AdNetworkWorkerCommon.MediaType.Image
                            else -> AdNetworkWorkerCommon.MediaType.Unknown
                        }
                        // The enum name is stored, so Movie, Image or Unknown is kept as text; any
                        // other ordinal maps to Unknown.
                        nativeAdInfo.mediaTypeStatus = type.name
                        notifyLoadSuccess(nativeAdInfo);
                    } else {
                        val rectangleInfo = CytazoRectangleAdInfo(this@NativeAdWorker_FiveCustom, adNetworkKey, fiveAdInterface.b(), FiveParts(this@NativeAdWorker_FiveCustom, null, nativeAd))
                        notifyLoadSuccess(rectangleInfo);
                    }
                }

                override fun onFiveAdLoadError(fiveAdInterface: FiveAdInterface, fiveAdErrorCode: FiveAdErrorCode) {
                    LogUtil.debug("cytazo", getLogPrefix() + ": FiveAdLoadListener.onFiveAdLoadError slotId:" + fiveAdInterface.b() + ", errorCode: " + fiveAdErrorCode.c)

                    // An error that arrives while the ad is already LOADED is only logged, so an
                    // earlier success is not reported as a failure.
                    if (nativeAd?.d() != FiveAdState.LOADED) {
                        sendLoadFail(adNetworkKey, fiveAdErrorCode.c)
                        notifyLoadFail(AdNetworkError(adNetworkKey, fiveAdErrorCode.c));
                    }
                }

            }.also {
                loadListener = it
            }
        }

    private val fiveAdViewEventListener : FiveAdViewEventListener
        get() {
            // Built and cached the same way as the load listener.
            return viewEventListener ?: object : FiveAdViewEventListener {
                override fun onFiveAdImpression(fiveAdInterface: FiveAdInterface) {
                    LogUtil.debug("cytazo", this@NativeAdWorker_FiveCustom.getLogPrefix() + ": FiveAdViewEventListener.onFiveAdImpression")
                    // An impression starts the viewability check instead of reporting the
                    // impression directly.
                    createViewableChecker()
                }
                override fun onFiveAdClick(fiveAdInterface: FiveAdInterface) {
                    LogUtil.debug("cytazo", this@NativeAdWorker_FiveCustom.getLogPrefix() + ": FiveAdViewEventListener.onFiveAdClick")
                    notifyClick()
                }
                override fun onFiveAdStart(fiveAdInterface: FiveAdInterface) {
                    LogUtil.debug("cytazo", this@NativeAdWorker_FiveCustom.getLogPrefix() + ": FiveAdViewEventListener.onFiveAdStart: slotId:" + fiveAdInterface.b())
                    // After onFiveAdReplay sets the flag, later starts and view-throughs are not
                    // reported again.
                    if (!isReplaying()) {
                        notifyMovieStart();
                    }
                }
                override fun onFiveAdReplay(fiveAdInterface: FiveAdInterface) {
                    LogUtil.debug("cytazo", this@NativeAdWorker_FiveCustom.getLogPrefix() + ": FiveAdViewEventListener.onFiveAdReplay")
                    // Nothing in this listener clears the flag.
                    setReplaying(true)
                }
                override fun onFiveAdViewThrough(fiveAdInterface: FiveAdInterface) {
                    LogUtil.debug("cytazo", this@NativeAdWorker_FiveCustom.getLogPrefix() + ": FiveAdViewEventListener.onFiveAdViewThrough")
                    if (!isReplaying()) {
                        notifyMovieFinish(true)
                    }
                }
                override fun onFiveAdStall(fiveAdInterface: FiveAdInterface) {
                    LogUtil.debug("cytazo", this@NativeAdWorker_FiveCustom.getLogPrefix() + ": FiveAdViewEventListener.onFiveAdStall")
                }
                override fun onFiveAdResume(fiveAdInterface: FiveAdInterface) {
                    LogUtil.debug("cytazo", this@NativeAdWorker_FiveCustom.getLogPrefix() + ": FiveAdViewEventListener.onFiveAdResume")
                }
                override fun onFiveAdPause(fiveAdInterface: FiveAdInterface) {
                    LogUtil.debug("cytazo", this@NativeAdWorker_FiveCustom.getLogPrefix() + ": FiveAdViewEventListener.onFiveAdPause")
                }
                override fun onFiveAdClose(fiveAdInterface: FiveAdInterface) {
                    LogUtil.debug("cytazo", this@NativeAdWorker_FiveCustom.getLogPrefix() + ": FiveAdViewEventListener.onFiveAdClose")
                }
                override fun onFiveAdRecover(fiveAdInterface: FiveAdInterface) {
                    LogUtil.debug("cytazo", this@NativeAdWorker_FiveCustom.getLogPrefix() + ": FiveAdViewEventListener.onFiveAdRecover")
                }
                override fun onFiveAdViewError(fiveAdInterface: FiveAdInterface, fiveAdErrorCode: FiveAdErrorCode) {
                    LogUtil.debug("cytazo", this@NativeAdWorker_FiveCustom.getLogPrefix() + ": FiveAdViewEventListener.onFiveAdViewError slotId:" + fiveAdInterface.b() + ", errorCode:" + fiveAdErrorCode.c)

                    // A view error goes only to sendLoadFail; unlike a load error, no
                    // notifyLoadFail follows.
                    sendLoadFail(adNetworkKey, fiveAdErrorCode.c)
                }
            }.also {
                viewEventListener = it
            }
        }

    companion object {
        /**
         * Turned into a string and stored as mSdkVersion during initWorker.
         */
        private val FIVE_SDK_VERSION = 20220617
        private val AD_NETWORK_NAME = "FiveCustom"
    }
}
