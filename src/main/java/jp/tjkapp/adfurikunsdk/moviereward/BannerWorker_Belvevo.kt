/*
 * Wraps a Belvevo AdBanner view as a banner worker. initWorker reads frame_id from the params. If
 * it is blank, init fails. Otherwise, when an activity is current, it builds the listener and an
 * AdBanner, and puts the banner inside a FrameLayout that getNativeAdView returns. preload starts
 * the banner's load, and the listener's onReceiveAd reports success and sets the flag that
 * isPrepared needs. play then starts the viewability checker, and destroy releases the banner and
 * its container.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import net.belvevo.listener.AdBannerListener
import net.belvevo.view.AdBanner

/**
 * Worker for Belvevo banners. It stays unloaded until initWorker has both a non-blank frame_id and a
 * current activity.
 */
internal open class BannerWorker_Belvevo(override val adNetworkKey: String) : BannerWorker() {
    override val adNetworkName = "Belvevo"
    override val isProvideTestMode = false

    private var banner: AdBanner? = null
    private var bannerListener: AdBannerListener? = null
    private var frameLayout: FrameLayout? = null
    /**
     * Becomes true only in onReceiveAd; together with a non-null banner it decides isPrepared.
     */
    private var isLoaded = false
    /**
     * Stays empty until initWorker runs, then is passed both to AdBanner and to the ad info
     * objects sent on success.
     */
    private var mFrameId = ""

    override fun destroy() {
        super.destroy()

        // Destroys the SDK banner first, then detaches it from the container, so getNativeAdView
        // returns null afterwards.
        banner?.destroy()
        banner = null
        frameLayout?.removeAllViews()
        frameLayout = null
        bannerListener = null
    }

    override fun getNativeAdView(): View? {
        return frameLayout
    }

    override fun initWorker() {
        LogUtil.debug("cytazo", "${workerTag()}: init")
        // A missing Bundle or a missing key both become "", so the blank check below covers both
        // cases.
        mFrameId = params?.getString("frame_id") ?: ""
        if (mFrameId.isBlank()) {
            val message = "${workerTag()}: init is failed. frame_id is empty"
            LogUtil.debug("cytazo", message)
            notifyInitFailed(message)
        } else {
            // With no current activity nothing is built and no init failure is reported; banner
            // stays null, so preload does nothing and play reports a movie failure.
            CytazoSdk.currentActivity?.let { activity ->
                if (bannerListener == null) {
                    bannerListener = object : AdBannerListener() {
                        override fun onReceiveAd(adBanner: AdBanner?) {
                            super.onReceiveAd(adBanner)
                            LogUtil.debug("cytazo", "${workerTag()}: AdBannerListener.onReceiveAd")
                            // Rectangle or banner ad info is chosen by isRectangle(); success is
                            // notified before isLoaded is set.
                            notifyLoadSuccess(
                                if (isRectangle())
                                    CytazoRectangleAdInfo(this@BannerWorker_Belvevo, adNetworkKey, mFrameId)
                                else
                                    CytazoBannerAdInfo(this@BannerWorker_Belvevo, adNetworkKey, mFrameId)
                            )
                            isLoaded = true
                        }

                        override fun onFailure(adBanner: AdBanner?, e: Exception?) {
                            super.onFailure(adBanner, e)
                            LogUtil.debug("cytazo", "${workerTag()}: AdBannerListener.onFailure")
                            // Every failure, whatever the exception, is reported as "no fill" with
                            // code 0.
                            sendLoadFail(adNetworkKey, 0, "no fill")
                            notifyLoadFail(
                                AdNetworkError(
                                    adNetworkKey,
                                    null,
                                    "no fill"
                                )
                            )
                        }

                        override fun onBackApplication(adBanner: AdBanner?) {
                            super.onBackApplication(adBanner)
                            LogUtil.debug("cytazo", "${workerTag()}: AdBannerListener.onBackApplication")
                            // Clicks are reported when the user returns to the app, not on tap.
                            notifyClick()
                        }

                        override fun onTapAd(adBanner: AdBanner?) {
                            super.onTapAd(adBanner)
                            LogUtil.debug("cytazo", "${workerTag()}: AdBannerListener.onTapAd")
                        }
                    }
                }
                // The AdBanner view goes into a new FrameLayout that getNativeAdView hands out.
                banner = AdBanner(activity, mFrameId, bannerListener).also { view ->
                    frameLayout = FrameLayout(activity).also {
                        it.addView(view)
                    }
                }
            }
        }
    }

    override fun isCheckParams(params: Bundle?): Boolean {
        if (params == null) {
            return false
        }
        return try {
            // Any exception while reading or checking frame_id yields false.
            isAdNetworkParamsValid(params.getString("frame_id"))
        } catch (e: Exception) {
            false
        }
    }

    override fun isPrepared(): Boolean {
        return (banner != null && isLoaded).also {
            LogUtil.debug("cytazo", "${workerTag()}: try isPrepared: $it")
        }
    }

    override fun play() {
        banner?.let {
            // If isPlayed is already true, play does nothing.
            if (isPlayed.not()) {
                isPlaying = true
                createViewableChecker()
            }
        } ?: kotlin.run {
            notifyMovieFailed(CytazoMovieError(CytazoMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE))
        }
    }

    override fun preload() {
        // mIsLoading stops a second load while one is in flight; super.preload runs only when a
        // banner exists, before load().
        if (mIsLoading) {
            LogUtil.debug("cytazo", "${workerTag()}: preload - already loading... skip")
            return
        }
        banner?.let {
            super.preload()
            it.load()
        }
    }

    companion object
}
