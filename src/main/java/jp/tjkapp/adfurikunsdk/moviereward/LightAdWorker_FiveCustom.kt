/*
 * Adapts the Five ad SDK to the LightAdWorker lifecycle for native and rectangle slots. initWorker
 * reads app_id and slot_id from metaData and configures the SDK. preload resets the retry counter,
 * and loadAd then either creates a FiveAdNative on the main thread or retries every 3 seconds
 * until retryTimeout runs out. Two listeners are built lazily, cached in fields and cleared by
 * destroy; they turn SDK callbacks into notifyLoadSuccess, notifyLoadFail, notifyClick and
 * notifyStart calls on the worker. The shared fiveAdNative field is replaced on each load and read
 * by isPrepared and the listeners.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View

import com.five_corp.ad.FiveAd
import com.five_corp.ad.FiveAdConfig
import com.five_corp.ad.FiveAdCustomLayout
import com.five_corp.ad.FiveAdErrorCode
import com.five_corp.ad.FiveAdFormat
import com.five_corp.ad.FiveAdInterface
import com.five_corp.ad.FiveAdLoadListener
import com.five_corp.ad.FiveAdNative
import com.five_corp.ad.FiveAdState
import com.five_corp.ad.FiveAdViewEventListener
import com.five_corp.ad.e0
import com.five_corp.ad.t

import java.util.EnumSet

/**
 * adNetworkKey is passed into every AdNetworkError and every ad info object this worker reports.
 */
class LightAdWorker_FiveCustom(private val adNetworkKey: String) : LightAdWorker() {
    private var loadListener: FiveAdLoadListener? = null
    private var viewEventListener: FiveAdViewEventListener? = null
    /**
     * Set only in initWorker from metaData; loadAd will not create an ad while it is null or
     * blank.
     */
    private var slotId: String? = null

    /**
     * Replaced by a new instance on each load attempt that passes the guards in loadAd; the
     * listeners read it and hand it to FiveParts.
     */
    internal var fiveAdNative: FiveAdNative? = null

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun getAdNetworkName(): String {
        return "FiveCustom"
    }

    override fun isProvideTestMode(): Boolean {
        return true
    }

    /**
     * Both keys must pass isAdNetworkParamsValid, and any exception while reading the bundle gives
     * false rather than propagating.
     */
    override fun isCheckParams(extraParams: Bundle?): Boolean {
        return try {
            extraParams != null && isAdNetworkParamsValid(extraParams.getString("app_id")) &&
                    isAdNetworkParamsValid(extraParams.getString("slot_id"))
        } catch (e: Exception) {
            false
        }
    }

    override fun initWorker() {
        LogUtil.debug("cytazo", "$logTag: init")
        // When appContext is null nothing at all is set, including packageName.
        CytazoSdk.appContext?.let { context ->
            val appId = metaData?.getString("app_id")
            if (appId != null) {
                slotId = metaData?.getString("slot_id")

                if (!slotId.isNullOrBlank()) {
                    // SDK setup runs only while FiveAd.b() returns false; when it returns true,
                    // configuration and the mSdkVersion assignment are both skipped.
                    if (!FiveAd.b()) {
                        FiveAd.a(context, FiveAdConfig(appId).apply {
                            formats = EnumSet.of(
                                FiveAdFormat.VIDEO_REWARD,
                                FiveAdFormat.W320_H180,
                                FiveAdFormat.CUSTOM_LAYOUT
                            )
                            // Test mode is on if either the SDK-wide switch or this worker's own
                            // mIsTestMode is set.
                            b = CytazoSdk.isAdNetworkTestMode() || mIsTestMode
                        })

                        t.c()

                        mSdkVersion = 20220617.toString()
                        LogUtil.debug("cytazo", "$logTag: >>>>>> sdk_version:" + mSdkVersion)
                    }
                } else {
                    LogUtil.debug_e("cytazo", "$logTag: init is failed. slot_id is empty")
                }
            } else {
                LogUtil.debug_e("cytazo", "$logTag: init is failed. app_id is empty")
            }

            // Read whether or not app_id and slot_id were present, as long as appContext exists.
            packageName = metaData?.getString("package_name")
        }
    }

    /**
     * Clearing the cached listeners makes the getters build fresh listener objects if a load runs
     * after destroy.
     */
    override fun destroy() {
        super.destroy()
        fiveAdNative = null
        loadListener = null
        viewEventListener = null
    }

    /**
     * The viewable checker is stopped before the base pause runs, and resume restarts it only
     * after the base resume completes.
     */
    override fun pause() {
        stopViewableChecker()
        super.pause()
    }

    override fun resume() {
        super.resume()
        startViewableChecker()
    }

    override fun play() {
    }

    override fun changeAdSize(width: Int, height: Int) {
        // do nothing
    }

    /**
     * The worker exposes no view itself; a loaded ad is delivered through the info objects
     * carrying FiveParts.
     */
    override fun getAdView(): View? {
        return null
    }

    override fun isPrepared(): Boolean {
        // A null fiveAdNative makes the comparison false, so nothing counts as prepared before the
        // first load.
        val isPrepared = fiveAdNative?.d() == FiveAdState.LOADED
        LogUtil.debug("cytazo", "$logTag: try isPrepared: $isPrepared")
        return isPrepared
    }

    override fun preload() {
        // Resetting retryCount gives each preload the full retry window.
        retryCount = 0
        loadAd()
    }

    private fun loadAd() {
        CytazoSdk.let { sdk ->
            val context = sdk.currentActivity
            // Without a current activity, loadAd returns without loading, reporting a failure or
            // scheduling a retry.
            if (context != null) {
                if (FiveAd.b() && !slotId.isNullOrBlank()) {
                    // With no native yet the value is null, so loading goes ahead; an ad already
                    // LOADING or LOADED is left alone, so no second request is made.
                    if (fiveAdNative?.d().let {
                            it == FiveAdState.LOADING || it == FiveAdState.LOADED
                        }) {
                        return
                    }

                    // The catch covers only the post call; the posted block runs later on the main
                    // thread, outside this try, and the method returns as soon as the post is
                    // made.
                    try {
                        sdk.mainThreadHandler?.post {
                            CytazoSdk.appContext?.let {
                                // Each attempt stores a new FiveAdNative in the field, replacing
                                // the previous instance the listeners and isPrepared would read.
                                fiveAdNative = FiveAdNative(it, slotId)
                                fiveAdNative?.apply {
                                    // register the listeners and start loading
                                    c.c.d.d.c.set(fiveAdLoadListener)
                                    c.c.d.d.d.set(fiveAdViewEventListener)
                                    val layout: FiveAdCustomLayout = c
                                    try {
                                        layout.c.d.u(true)
                                    } catch (e: Throwable) {
                                        e0.a(e)
                                        // After being passed to e0.a, the throwable is rethrown,
                                        // so it escapes the posted block.
                                        throw e
                                    }
                                }
                            }
                        }
                        return
                    } catch (e: Exception) {
                        notifyLoadFail(AdNetworkError(adNetworkKey))
                        return
                    }
                }

                // With retryTimeout 30 the limit is 30000 ms; after 10 retries 10 * 3000 = 30000
                // reaches it, so the eleventh pass reports failure instead of retrying.
                if (retryCount * 3000L >= retryTimeout * 1000L) {
                    notifyLoadFail(AdNetworkError(adNetworkKey))
                    LogUtil.debug(
                        "cytazo",
                        logTag + ": Retry Time Out"
                    )
                } else {
                    ++retryCount
                    // Each retry waits 3000 ms on the main thread and clears mIsLoading before
                    // entering loadAd again.
                    sdk.mainThreadHandler?.postDelayed({
                        mIsLoading = false
                        loadAd()
                    }, 3000L)

                    LogUtil.debug(
                        "cytazo",
                        logTag + ": !isInitialized() Retry"
                    )
                }
            }
        }
    }

    private val fiveAdLoadListener: FiveAdLoadListener
        get() {
            // Built on first access and cached in loadListener, so the same object is registered
            // on every new FiveAdNative until destroy clears it.
            return loadListener ?: object : FiveAdLoadListener {
                private val worker = this@LightAdWorker_FiveCustom

                override fun onFiveAdLoad(fiveAdInterface: FiveAdInterface) {
                    // This local shadows the slotId field, so the id placed in the info objects
                    // comes from fiveAdInterface.b(), not from metaData.
                    val slotId = fiveAdInterface.b()
                    LogUtil.debug(
                        "cytazo",
                        "$logTag: FiveAdLoadListener.onFiveAdLoad slotId:$slotId"
                    )

                    when {
                        // isNative from the base worker decides between a native info tagged with
                        // a media type and a plain rectangle info.
                        isNative -> {
                            // creative type ordinal 1 is a movie, 2 an image
                            val mediaType = when (fiveAdInterface.c().ordinal) {
                                1 -> {
                                    AdNetworkWorkerCommon.MediaType.Movie.name
                                }
                                2 -> {
                                    AdNetworkWorkerCommon.MediaType.Image.name
                                }
                                else -> {
                                    AdNetworkWorkerCommon.MediaType.Unknown.name
                                }
                            }
                            // FiveParts wraps whichever fiveAdNative is in the field when this
                            // callback runs, which is the instance created by the latest loadAd.
                            worker.notifyLoadSuccess(
                                CytazoNativeAdInfo(
                                    null,
                                    adNetworkKey,
                                    slotId,
                                    FiveParts(worker = worker, fiveAdNative = worker.fiveAdNative)
                                ).apply {
                                    this.mediaTypeStatus = mediaType
                                })
                        }
                        else -> {
                            worker.notifyLoadSuccess(
                                CytazoRectangleAdInfo(
                                    null,
                                    adNetworkKey,
                                    slotId,
                                    FiveParts(worker = worker, fiveAdNative = worker.fiveAdNative)
                                )
                            )
                        }
                    }
                }

                override fun onFiveAdLoadError(
                    fiveAdInterface: FiveAdInterface,
                    fiveAdErrorCode: FiveAdErrorCode
                ) {
                    LogUtil.debug(
                        "cytazo",
                        "${worker.logTag}: FiveAdLoadListener.onFiveAdLoadError slotId:" +
                                "${fiveAdInterface.b()}, errorCode: ${fiveAdErrorCode.c}"
                    )

                    // A load error is reported only when the current native is not LOADED, so a
                    // late error does not fail an ad that is already available.
                    if (worker.fiveAdNative?.d() != FiveAdState.LOADED) {

                        worker.notifyLoadFail(
                            AdNetworkError(
                                worker.adNetworkKey,
                                fiveAdErrorCode.c
                            )
                        )
                    }
                }
            }.also {
                loadListener = it
            }
        }

    private val fiveAdViewEventListener: FiveAdViewEventListener
        get() {
            // Cached in viewEventListener in the same way as the load listener, and registered on
            // each new FiveAdNative.
            return viewEventListener ?: object : FiveAdViewEventListener {
                private val worker = this@LightAdWorker_FiveCustom

                override fun onFiveAdClick(fiveAdInterface: FiveAdInterface) {
                    LogUtil.debug("cytazo", "${worker.logTag}: FiveAdViewEventListener.onFiveAdClick")
                    worker.notifyClick()
                }

                override fun onFiveAdClose(fiveAdInterface: FiveAdInterface) {
                    LogUtil.debug("cytazo", "${worker.logTag}: FiveAdViewEventListener.onFiveAdClose")
                }

                // Viewability tracking begins at impression; pause and resume later stop and
                // restart this checker.
                override fun onFiveAdImpression(fiveAdInterface: FiveAdInterface) {
                    LogUtil.debug("cytazo", "${worker.logTag}: FiveAdViewEventListener.onFiveAdImpression")

                    // ビューアブルチェッカの作成
                    worker.createViewableChecker()
                }

                override fun onFiveAdPause(fiveAdInterface: FiveAdInterface) {
                    LogUtil.debug("cytazo", "${worker.logTag}: FiveAdViewEventListener.onFiveAdPause")
                }

                override fun onFiveAdRecover(fiveAdInterface: FiveAdInterface) {
                    LogUtil.debug("cytazo", "${worker.logTag}: FiveAdViewEventListener.onFiveAdRecover")
                }

                override fun onFiveAdReplay(fiveAdInterface: FiveAdInterface) {
                    LogUtil.debug("cytazo", "${worker.logTag}: FiveAdViewEventListener.onFiveAdReplay")
                    // A replay only marks the worker as replayed and raises no further start.
                    worker.setReplayed(true)
                }

                override fun onFiveAdResume(fiveAdInterface: FiveAdInterface) {
                    LogUtil.debug("cytazo", "${worker.logTag}: FiveAdViewEventListener.onFiveAdResume")
                }

                override fun onFiveAdStall(fiveAdInterface: FiveAdInterface) {
                    LogUtil.debug("cytazo", "${worker.logTag}: FiveAdViewEventListener.onFiveAdStall")
                }

                override fun onFiveAdStart(fiveAdInterface: FiveAdInterface) {
                    LogUtil.debug(
                        "cytazo",
                        "${worker.logTag}: FiveAdViewEventListener.onFiveAdStart: slotId:" + fiveAdInterface.b()
                    )

                    // Guarded by isStarted, so no start is reported while the worker already
                    // counts as started.
                    if (!worker.isStarted) {
                        worker.notifyStart()
                    }
                }

                override fun onFiveAdViewError(
                    fiveAdInterface: FiveAdInterface,
                    fiveAdErrorCode: FiveAdErrorCode
                ) {
                    LogUtil.debug(
                        "cytazo",
                        "${worker.logTag}: FiveAdViewEventListener.onFiveAdViewError slotId:" +
                                fiveAdInterface.b() + ", errorCode:" + fiveAdErrorCode.c
                    )
                    // Playback errors go through the same notifyLoadFail path as load errors,
                    // carrying the SDK's error code.
                    worker.notifyLoadFail(
                        AdNetworkError(
                            worker.adNetworkKey,
                            fiveAdErrorCode.c
                        )
                    )
                }

                override fun onFiveAdViewThrough(fiveAdInterface: FiveAdInterface) {
                    LogUtil.debug(
                        "cytazo",
                        "${worker.logTag}: FiveAdViewEventListener.onFiveAdViewThrough"
                    )
                    if (!worker.isStarted) {
                        // isViewThrough is set only when no start has been recorded yet; after a
                        // start the flag is left unchanged.
                        worker.isViewThrough = true
                    }
                }
            }.also {
                viewEventListener = it
            }
        }

    companion object {
    }
}
