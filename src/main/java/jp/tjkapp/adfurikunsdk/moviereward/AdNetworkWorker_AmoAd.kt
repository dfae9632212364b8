/*
 * Adapts the AMoAd interstitial video SDK to the AdNetworkWorker lifecycle. initWorker reads sid
 * and an optional tag, gets the shared video instance for them, and attaches one listener. That
 * listener turns load results and playback events into the worker's notify calls. preload posts to
 * the main thread and starts a load only when the video is not already loaded. isPrepared, play
 * and destroy all act on that same instance, and mIsPlaying is set while it is shown.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle

import com.amoad.AMoAdInterstitialVideo
import com.amoad.AdResult

open class AdNetworkWorker_AmoAd internal constructor(
        private val adNetworkKey: String
) : AdNetworkWorker() {

    companion object

    /**
     * Value of sid from the params. When it is blank, init fails and no video instance is created.
     */
    private var sid: String? = null
    /**
     * Null until init succeeds, and null again after destroy. Every other method reaches it
     * through a safe call, so they act only when it is present.
     */
    private var video: AMoAdInterstitialVideo? = null


    /**
     * get ad network key name
     * @return
     */
    public override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    public override fun initWorker() {
        LogUtil.debug("cytazo", "${logPrefix()}: init")

        // With no app context, init returns silently, without a failure notice or a listener.
        val context = CytazoSdk.appContext ?: return

        // A literal "null" string is treated as no tag, so null is passed on instead.
        val tag = getAdNetworkParams()?.getString("tag").takeUnless { it == "null" }
        sid = getAdNetworkParams()?.getString("sid")

        if (sid.isNullOrBlank()) {
            val reason = "${logPrefix()}: init is failed. sid is empty"
            LogUtil.debug("cytazo", reason)
            notifyInitFailed(reason)
        } else {
            val interstitialVideo = AMoAdInterstitialVideo.sharedInstance(
                context,
                sid,
                tag)
            video = interstitialVideo
            if (interstitialVideo != null) {
                // The cancellable setting is the inverse of isNotCancellable.
                interstitialVideo.setCancellable(!isNotCancellable())
                interstitialVideo.setListener(object : AMoAdInterstitialVideo.Listener {
                    override fun onLoad(
                            amoadInterstitialVideo: AMoAdInterstitialVideo,
                            result: AdResult
                    ) {
                        LogUtil.debug("cytazo", "${logPrefix()}: AMoAdInterstitialVideo.Listener().onLoad : ${result.name}")
                        // Success reports prepare success. Failure and Empty report a load failure
                        // with the result name in the message. Any other result is only logged.
                        when (result) {
                            AdResult.Success -> notifyPrepareSuccess()
                            AdResult.Failure, AdResult.Empty -> {
                                sendLoadFail(getAdNetworkKey(), message = "onLoad : ${result.name}", iCause = true)
                                notifyLoadFail(AdNetworkError(getAdNetworkKey(), message = "onLoad : ${result.name}"))
                            }
                            else -> {
                            }
                        }
                    }

                    override fun onFailed(amoadInterstitialVideo: AMoAdInterstitialVideo) {
                        LogUtil.debug("cytazo", "${logPrefix()} AMoAdInterstitialVideo.Listener() onFailed")
                        // A failure is reported as a playback failure only while playing. At any
                        // other time it is only logged.
                        if (mIsPlaying) {
                            notifyFailedPlaying()
                            finishPlaying()
                        }
                    }

                    override fun onStart(amoadInterstitialVideo: AMoAdInterstitialVideo) {
                        LogUtil.debug("cytazo", "${logPrefix()} AMoAdInterstitialVideo.Listener() onStart")
                    }

                    override fun onShown(amoadInterstitialVideo: AMoAdInterstitialVideo) {
                        LogUtil.debug("cytazo", "${logPrefix()} AMoAdInterstitialVideo.Listener() onShown")
                        notifyStartPlaying()
                    }

                    override fun onClick(amoadInterstitialVideo: AMoAdInterstitialVideo) {
                        LogUtil.debug("cytazo", "${logPrefix()} AMoAdInterstitialVideo.Listener() onClick")
                    }

                    override fun onComplete(amoadInterstitialVideo: AMoAdInterstitialVideo) {
                        LogUtil.debug("cytazo", "${logPrefix()} AMoAdInterstitialVideo.Listener() onComplete")
                        // The play-notified flag makes the finish be reported once, even if
                        // onComplete fires again.
                        if (!isPlayNotified()) {
                            notifyFinishPlaying()
                            setPlayNotified(true)
                        }
                    }

                    override fun onDismissed(amoadInterstitialVideo: AMoAdInterstitialVideo) {
                        LogUtil.debug("cytazo", "${logPrefix()} AMoAdInterstitialVideo.Listener() onDismissed")
                        // Dismissal always closes and ends playing, whether or not onComplete
                        // fired.
                        notifyAdClose()
                        finishPlaying()
                    }
                })
            }

            // A fixed string is reported as the SDK version rather than being read from the SDK.
            mSdkVersion = "5.2.18"
            LogUtil.debug("cytazo", "${logPrefix()}: >>>>>> sdk_version:$mSdkVersion")
        }
    }

    /**
     * check ad network params
     */
    public override fun isCheckParams(adNetworkKeys: Bundle?): Boolean {
        var result = false

        try {
            // Only sid is required. A null bundle or any exception leaves the result false.
            if (adNetworkKeys != null && isAdNetworkParamsValid(adNetworkKeys.getString("sid"))) {
                result = true
            }
        } catch (e: Exception) {
        }

        return result
    }

    public override fun isPrepared(): Boolean {
        // Prepared means loaded and not currently playing. A null video gives false.
        val value = (video?.isLoaded == true) && !mIsPlaying

        LogUtil.debug("cytazo", "${logPrefix()}: try isPrepared: $value")
        return value
    }

    public override fun play() {
        super.play()

        // With no context, play returns after super.play without setting mIsPlaying or showing.
        val context = CytazoSdk.appContext ?: return
        mIsPlaying = true
        video?.show(context)
    }

    public override fun preload() {
        if (mIsLoading) {
            LogUtil.debug("cytazo", "${logPrefix()} : preload() already loading. skip")
            return
        }

        // With no main-thread handler, preload silently does nothing. Otherwise the load check and
        // load run on the main thread.
        val mainThreadHandler = CytazoSdk.mainThreadHandler ?: return
        mainThreadHandler.post(object : Runnable {
            override fun run() {
                val context = CytazoSdk.appContext ?: return
                video?.let {
                    if (!it.isLoaded) {
                        // The labelled super is needed because a plain super inside the anonymous
                        // Runnable would refer to Runnable's supertype. A video that is already
                        // loaded skips both this call and the load.
                        super@AdNetworkWorker_AmoAd.preload()
                        it.load(context)
                    }
                }
            }
        })
    }

    public override fun destroy() {
        super.destroy()

        // With no context, the video is neither dismissed nor cleared, and only the base destroy
        // has run.
        val context = CytazoSdk.appContext ?: return
        video?.dismiss(context)
        video = null
    }

    public override fun getAdNetworkName(): String {
        return "AmoAd"
    }

    public override fun isProvideTestMode(): Boolean {
        return false
    }
}
