/*
 * Wraps the AMoAd native SDK as a NativeAdWorker that shows one main video view. initWorker reads
 * "sid", prepares the shared view manager and builds the video view with a listener that reports
 * movie start and finish at most once each. preload then posts to the main thread, which passes
 * that view, the tag and two listeners from companion files to renderAd and updateAd.
 * NativeAdWorker_AmoAdNativeListener sets isLoaded on an image success, and isPrepared needs both
 * that flag and the view. preload returns early until initWorker has stored a sid and a manager.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.amoad.AMoAdNativeFailureListener
import com.amoad.AMoAdNativeListener
import com.amoad.AMoAdNativeMainVideoView
import com.amoad.AMoAdNativeViewManager

class NativeAdWorker_AmoAd(override val adNetworkKey: String) : NativeAdWorker() {
    override val adNetworkName: String
        get() = "AmoAd"

    /**
     * Read from the network params' "sid" key; initWorker and preload both stop early when it is
     * null or blank.
     */
    private var sid: String? = null
    private var viewManager: AMoAdNativeViewManager? = null
    /**
     * Created in initWorker and passed to renderAd; it is also the View that getNativeAdView
     * returns.
     */
    internal var mainVideoView: AMoAdNativeMainVideoView? = null
    /**
     * Both SDK listeners are built lazily in preload and kept, so repeated preloads reuse the same
     * instances.
     */
    private var nativeListener: AMoAdNativeListener? = null
    private var failureListener: AMoAdNativeFailureListener? = null
    private var mainVideoViewListener: AMoAdNativeMainVideoView.Listener? = null
    /**
     * Set by NativeAdWorker_AmoAdNativeListener.onImageReceived; while it is true, later image
     * callbacks are ignored.
     */
    internal var isLoaded = false

    override fun initWorker() {
        LogUtil.debug("cytazo", "${logPrefix()}: AfiO init")
        val context = CytazoSdk.appContext
        // Without an app context it returns before reading params, so no init failure is reported.
        context ?: return

        sid = getAdNetworkParams()?.getString("sid")

        if (sid.isNullOrBlank()) {
            "${logPrefix()}: init is failed. sid is empty".also {
                LogUtil.debug("cytazo", it)
                notifyInitFail(it)
            }
            return
        }

        try {
            val viewManager =
                AMoAdNativeViewManager.getInstance(context)
            viewManager.prepareAd(sid, true, true)
            // Stored only after prepareAd returns, so if prepareAd throws the field stays null and
            // preload does nothing.
            this.viewManager = viewManager

            val mainVideoView = AMoAdNativeMainVideoView(context)
            // This tag string must match the one preload passes to renderAd and updateAd.
            mainVideoView.setTag("AMoAdNativeViewMainVideo")
            // Built once per worker, so calling initWorker again reuses the same listener.
            if (mainVideoViewListener == null) {
                mainVideoViewListener = object : AMoAdNativeMainVideoView.Listener {
                    override fun onStart(view: AMoAdNativeMainVideoView?) {
                        LogUtil.debug("cytazo", "${logPrefix()}: AMoAdNativeMainVideoViewListener.onStart")
                        // mIsPlaying makes repeated onStart calls produce a single
                        // notifyMovieStart.
                        if (!mIsPlaying) {
                            notifyMovieStart()
                            mIsPlaying = true
                        }
                    }

                    override fun onComplete(view: AMoAdNativeMainVideoView?) {
                        LogUtil.debug("cytazo", "${logPrefix()}: AMoAdNativeMainVideoViewListener.onComplete")
                        // isMovieFinished guards notifyMovieFinish(true), so a second onComplete
                        // sends nothing.
                        if (!isMovieFinished()) {
                            notifyMovieFinish(true)
                            setMovieFinished(true)
                        }
                    }

                    override fun onFailed(view: AMoAdNativeMainVideoView?) {
                        LogUtil.debug("cytazo", "${adNetworkKey}: AMoAdNativeMainVideoViewListener.onComplete")
                        // A playback failure is reported as a load failure that carries only the
                        // network key.
                        notifyLoadFail(AdNetworkError(adNetworkKey))
                    }
                }
            }
            mainVideoView.setListener(mainVideoViewListener)
            this.mainVideoView = mainVideoView

            mSdkVersion = "5.2.18"
            LogUtil.debug("cytazo", "${logPrefix()}: >>>>>> sdk_version:${mSdkVersion}")
        } catch (e: Exception) {
            "${logPrefix()}: init is failed. sid is invalid".also {
                // Any exception from getInstance, prepareAd or building the view ends up here as
                // an init failure.
                LogUtil.debug("cytazo", it)
                notifyInitFail(it)
            }
        }
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    /**
     * 広告が準備できているか確認
     */
    override val isPrepared: Boolean
        get() {
            // Both the view and isLoaded must hold. isLoaded is set only after an image Success,
            // so a successful onReceived alone is not enough.
            val isPrepared = mainVideoView != null && isLoaded
            LogUtil.debug("cytazo", "${logPrefix()}: try isPrepared: $isPrepared")
            return isPrepared
        }

    /**
     * Before a successful initWorker, sid or viewManager is missing and the call returns silently.
     */
    override fun preload() {
        if (sid.isNullOrBlank()) {
            return
        }

        val viewManager = viewManager
        viewManager ?: return
        // The work runs on the main thread. If mainThreadHandler is null, nothing is posted and
        // not even the base preload runs.
        CytazoSdk.mainThreadHandler?.post(object : Runnable {
            override fun run() {
                // The base-class preload runs inside the posted Runnable, after the early returns
                // above.
                super@NativeAdWorker_AmoAd.preload()

                if (failureListener == null) {
                    failureListener = NativeAdWorker_AmoAdNativeFailureListener(this@NativeAdWorker_AmoAd)
                }
                if (nativeListener == null) {
                    nativeListener =
                        NativeAdWorker_AmoAdNativeListener(this@NativeAdWorker_AmoAd, this@NativeAdWorker_AmoAd)
                }
                // Renders into mainVideoView under the sid and the shared tag; results come back
                // through the two listeners, and the last two arguments are null.
                viewManager.renderAd(
                    sid,
                    "AMoAdNativeViewMainVideo",
                    mainVideoView,
                    failureListener,
                    nativeListener,
                    null,
                    null
                )
                // updateAd is called right after renderAd with the same sid and tag.
                viewManager.updateAd(sid, "AMoAdNativeViewMainVideo")
            }
        })
    }

    override fun changeAdSize(width: Int, height: Int) {
        // Unlike setup, this resizes the view whether or not an ad has loaded.
        mainVideoView?.layoutParams = FrameLayout.LayoutParams(width, height)
    }

    /**
     * View をセットアップする
     */
    override fun setup(width: Int, height: Int) {
        // Before isLoaded becomes true this has no effect, so the size is not kept for later.
        if (isLoaded) {
            mainVideoView?.layoutParams = FrameLayout.LayoutParams(width, height)
        }
    }

    override fun getNativeAdView(): View? {
        return mainVideoView
    }

    override fun destroy() {
        super.destroy()

        viewManager = null
        // The view's children and its playback listener are detached before the reference is
        // dropped.
        mainVideoView?.removeAllViews()
        mainVideoView?.setListener(null)
        mainVideoView = null
        nativeListener = null
    }

    override fun isCheckParams(adNetworkParams: Bundle?): Boolean {
        try {
            // A null bundle, an invalid sid or any exception while reading it all give false.
            return adNetworkParams != null && isAdNetworkParamsValid(adNetworkParams.getString("sid"))
        } catch (ignored: Exception) {
        }
        return false
    }

    companion object
}
