/*
 * Wraps the Nend native video SDK as a NativeAdWorker. initWorker reads api_key, adspot_id and
 * click_action from adNetworkParams and builds the loader. preload asks the loader for an ad and
 * keeps it in nativeVideo, which isPrepared checks. setup wraps that video in a media view sized
 * to the requested box, and getNativeAdView hands that view out. The view's playback events become
 * start and finish notifications, and destroy releases the SDK objects and clears the stored
 * references.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import net.nend.android.NendAdNativeMediaView
import net.nend.android.NendAdNativeMediaViewListener
import net.nend.android.NendAdNativeVideo
import net.nend.android.NendAdNativeVideo.VideoClickOption
import net.nend.android.NendAdNativeVideoLoader

internal open class NativeAdWorker_Nend(override val adNetworkKey: String) : NativeAdWorker() {

    private var mSpotId: String? = null
    private var loader: NendAdNativeVideoLoader? = null
    /**
     * Set only by a successful load and cleared by destroy; setup, changeAdSize and isPrepared all
     * depend on it.
     */
    var nativeVideo: NendAdNativeVideo? = null

    private var mediaView: NendAdNativeMediaView? = null
    /**
     * Created on the first preload and reused on later ones, so repeated loads share one callback
     * object.
     */
    private var videoLoaderCallback: NendAdNativeVideoLoader.Callback? = null
    private var mediaViewListener: NendAdNativeMediaViewListener? = null
    /**
     * Views stored here are registered with the video only when setup runs, so this must be set
     * before setup to take effect.
     */
    private var clickableViews: ArrayList<View>? = null

    override fun getAdNetworkName(): String {
        return "Nend"
    }

    override fun initWorker() {
        LogUtil.debug("cytazo", "${getLogTag()}: nend init")
        // With no app context the loader is never built, so a later preload does nothing.
        val context = CytazoSdk.getAppContext() ?: return

        var apikey = adNetworkParams?.getString("api_key")
        mSpotId = adNetworkParams?.getString("adspot_id")
        if (apikey.isNullOrBlank() || mSpotId.isNullOrBlank()) {
            val msg = "${getLogTag()}: init is failed. api_key or spot_id is empty"
            LogUtil.debug("cytazo", msg)
            notifyInitFail(msg)
            return
        }
        // Only a click_action equal to LP's integer value as a string selects LP; a missing or
        // different value falls back to FullScreen.
        var clickOption = adNetworkParams?.getString("click_action")
        var videoOption = VideoClickOption.LP
        if (clickOption != videoOption.intValue().toString()) {
            videoOption = VideoClickOption.FullScreen
        }
        loader = NendAdNativeVideoLoader(
            context,
            (mSpotId ?: VideoClickOption.FullScreen.intValue().toString()).toInt(), apikey!!, videoOption)
    }

    override val isProvideTestMode: Boolean
        get() = false

    /**
     * The api_key check is delegated to isAdNetworkParamsValid, and adspot_id must parse as an Int
     * because initWorker converts it with toInt; any exception counts as invalid.
     */
    override fun isCheckParams(bundle: Bundle?): Boolean {
        return try {
            bundle != null && isAdNetworkParamsValid(bundle.getString("api_key")) &&
                bundle.getString("adspot_id")?.toIntOrNull() != null
        } catch (ignored: Exception) { false }
    }

    override val isPrepared: Boolean
        get() = nativeVideo != null

    override fun preload() {
        // An ad is already held, so no new request is made until destroy clears it.
        if (nativeVideo != null) {
            return
        }

        super.preload()

        loader?.loadAd(videoLoaderCallback ?: object : NendAdNativeVideoLoader.Callback {
            override fun onFailure(errorCode: Int) {
                LogUtil.debug("cytazo", "${getLogTag()}: NendAdNativeVideoLoader.Callback.onFailure errorCode: $errorCode")
                // A failure is not reported while an earlier ad is still held, so that ad stays
                // usable.
                if (nativeVideo == null) {
                    sendLoadFail(adNetworkKey, errorCode)
                    notifyLoadFail(AdNetworkError(adNetworkKey, errorCode))
                }
            }

            override fun onSuccess(video: NendAdNativeVideo) {
                LogUtil.debug("cytazo", "${getLogTag()}: NendAdNativeVideoLoader.Callback.onSuccess")
                // A new result without video is dropped only when an ad is already held; otherwise
                // it replaces the current one.
                if (nativeVideo != null && !video.hasVideo()) {
                    return
                }

                nativeVideo = video
                nativeVideo?.let { loadedVideo ->
                    if (CytazoMovieOptions.soundStatus == CytazoSdk.Sound.ENABLE) {
                        loadedVideo.setMutePlayingFullscreen(false)
                    } else if (CytazoMovieOptions.soundStatus == CytazoSdk.Sound.DISABLE) {
                        loadedVideo.setMutePlayingFullscreen(true)
                    }

                    notifyLoadSuccess(CytazoNativeAdInfo(this@NativeAdWorker_Nend,
                        "6009", mSpotId,
                        loadedVideo.titleText, loadedVideo.descriptionText).apply {
                        mediaTypeStatus = AdNetworkWorkerCommon.MediaType.Movie.name
                    })
                }
            }
        }.also { videoLoaderCallback = it })
    }

    fun registerClickableViews(views: ArrayList<View>) {
        clickableViews = views
    }

    /**
     * Builds a view only when a video is loaded; otherwise mediaView stays as it was and
     * getNativeAdView may return null.
     */
    override fun setup(width: Int, height: Int) {
        val context = CytazoSdk.getAppContext() ?: return

        nativeVideo?.let { video ->
            val size = if (1 == video.videoOrientation) Util.convertNativeAdSize9_16(width, height)
                else Util.convertNativeAdSize16_9(width, height)
            mediaView = NendAdNativeMediaView(context).apply {
                layoutParams = FrameLayout.LayoutParams(size[0], size[1], Gravity.CENTER)
                setMedia(video)
                clickableViews?.let {
                    video.registerInteractionViews(it)
                }
                setMediaViewListener(mediaViewListener ?: object : NendAdNativeMediaViewListener {
                    override fun onCloseFullScreen(mediaView: NendAdNativeMediaView) {
                        LogUtil.debug("cytazo", "${getLogTag()}: NendAdNativeMediaViewListener.onCloseFullScreen")
                    }

                    override fun onCompletePlay(mediaView: NendAdNativeMediaView) {
                        LogUtil.debug("cytazo", "${getLogTag()}: NendAdNativeMediaViewListener.onCompletePlay")
                        // The flag makes the finish notification fire once per worker even if
                        // playback completes several times.
                        if (!isMovieFinished) {
                            notifyMovieFinish(true)
                            isMovieFinished = true
                        }
                    }

                    override fun onError(errorCode: Int, errorMessage: String) {
                        LogUtil.debug("cytazo", "${getLogTag()}: NendAdNativeMediaViewListener.onError errorCode: $errorCode, errorMessage: $errorMessage")
                        // A playback error is reported as a load failure with no error code.
                        notifyLoadFail(AdNetworkError(adNetworkKey))
                    }

                    override fun onOpenFullScreen(mediaView: NendAdNativeMediaView) {
                        LogUtil.debug("cytazo", "${getLogTag()}: NendAdNativeMediaViewListener.onOpenFullScreen")
                    }

                    override fun onStartPlay(mediaView: NendAdNativeMediaView) {
                        LogUtil.debug("cytazo", "${getLogTag()}: NendAdNativeMediaViewListener.onStartPlay")
                        // The start notification fires only on the first start, not on each
                        // resume.
                        if (!mIsPlaying) {
                            notifyMovieStart()
                            mIsPlaying = true
                        }
                    }

                    override fun onStopPlay(mediaView: NendAdNativeMediaView) {
                        LogUtil.debug("cytazo", "${getLogTag()}: NendAdNativeMediaViewListener.onStopPlay")
                    }
                }.also { mediaViewListener = it })
            }
        }
    }

    /**
     * Recomputes the size the same way setup does; it does nothing before setup has created
     * mediaView.
     */
    override fun changeAdSize(width: Int, height: Int) {
        nativeVideo?.let {
            val size = if (1 == it.videoOrientation) Util.convertNativeAdSize9_16(width, height)
                else Util.convertNativeAdSize16_9(width, height)
            mediaView?.layoutParams = FrameLayout.LayoutParams(size[0], size[1], Gravity.CENTER)
        }
    }

    override fun getNativeAdView(): View? {
        return mediaView
    }

    override fun destroy() {
        // After this, isPrepared is false and preload does nothing until initWorker builds a new
        // loader; the cached callback and listener are kept.
        super.destroy()

        nativeVideo?.deactivate()
        loader?.releaseLoader()
        nativeVideo = null
        loader = null
        mediaView = null
        clickableViews = null
    }

    companion object
}
