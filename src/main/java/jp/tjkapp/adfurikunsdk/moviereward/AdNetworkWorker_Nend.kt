/*
 * Adapts one Nend video ad, either interstitial or rewarded, to the AdNetworkWorker lifecycle.
 * initWorker builds the video from the api_key and adspot_id params, preload loads it, isPrepared
 * reports whether it can be shown, and play shows it on the current activity. The inner listener
 * turns Nend callbacks into start, finish, close, failure and load events. For interstitials, the
 * video type recorded on load decides where finish comes from: onCompleted for NORMAL videos,
 * onClosed for PLAYABLE ones. Rewarded ads finish from onRewarded.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle

import net.nend.android.NendAdInterstitialVideo
import net.nend.android.NendAdRewardItem
import net.nend.android.NendAdRewardedActionListener
import net.nend.android.NendAdRewardedVideo
import net.nend.android.NendAdUserFeature
import net.nend.android.NendAdVideo
import net.nend.android.NendAdVideoActionListener
import net.nend.android.NendAdVideoPlayingStateListener
import net.nend.android.NendAdVideoType

open class AdNetworkWorker_Nend(private val adNetworkKey: String) : AdNetworkWorker() {
    override fun getAdNetworkKey() : String {
        return adNetworkKey
    }

    override fun getAdNetworkName(): String {
        return "Nend"
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    /**
     * Stays null until initWorker has a context and non-blank params, and again after destroy;
     * every method copies it to a local before use.
     */
    private var video: NendAdVideo? = null
    /**
     * Set only in onLoaded. While it is null, play attaches no playing-state listener and onClosed
     * sends no finish.
     */
    private var videoType: NendAdVideoType? = null
    /**
     * Built once, on the first play of a NORMAL video, and reused on later plays.
     */
    private var playingStateListener: NendAdVideoPlayingStateListener? = null

    override fun destroy() {
        super.destroy()

        // Releasing and clearing the video means a later preload or play has nothing to load or
        // show.
        val adVideo = video
        if (null != adVideo) {
            adVideo.releaseAd()
            video = null
        }
    }

    override fun initWorker() {
        LogUtil.debug("cytazo", "${getLogPrefix()}: init")

        val context = CytazoSdk.getAppContext()
        if (null != context) {
            val apiKey = adNetworkParams?.getString("api_key")
            val spotId = adNetworkParams?.getString("adspot_id")
            // On blank params the error is reported and video stays null, so later preload and
            // isPrepared calls find nothing.
            if (apiKey.isNullOrBlank() || spotId.isNullOrBlank()) {
                val errMsg = "${getLogPrefix()}: init is failed. api_key or spot_id is empty"
                LogUtil.debug("cytazo", errMsg)
                sendError(errMsg)
                return
            }

            val adVideo = if (isInterstitial()) {
                // toInt throws on a non-numeric adspot_id, and nothing in this method catches it;
                // isCheckParams accepts only ids that parse as Int.
                NendAdInterstitialVideo(context, spotId!!.toInt(), apiKey!!).apply {
                    setActionListener(NendAdListener())
                }
            } else {
                NendAdRewardedVideo(context, spotId!!.toInt(), apiKey!!).apply {
                    setActionListener(NendAdListener())
                }
            }.also {
                video = it
            }

            if (null != adVideo) {
                adVideo.setMediationName("cytazo")

                // ユーザ情報セット
                adVideo.setUserFeature(NendAdUserFeature.Builder().also {
                    val age = CytazoMovieOptions.getCommonUserAge()
                    // Only a positive age is passed on, so 25 is sent while 0 or a negative value
                    // leaves age unset.
                    if (0 < age) {
                        it.setAge(age)
                    }
                    // Any gender other than MALE or FEMALE leaves gender unset.
                    when (CytazoMovieOptions.getCommonUserGender()) {
                        CytazoSdk.Gender.MALE -> it.setGender(NendAdUserFeature.Gender.MALE)
                        CytazoSdk.Gender.FEMALE -> it.setGender(NendAdUserFeature.Gender.FEMALE)
                        else -> { }
                    }
                }.build())
            }
        }
    }

    /**
     * Needs a bundle, an api_key accepted by isAdNetworkParamsValid, and an adspot_id that parses
     * as Int. For example, "123" passes while "12a" or a missing id fails, and any exception
     * yields false.
     */
    override fun isCheckParams(bundle: Bundle?): Boolean {
        return try {
            null != bundle
            && isAdNetworkParamsValid(bundle.getString("api_key"))
            && bundle.getString("adspot_id")?.toIntOrNull() != null
        } catch (e: Exception) {
            false
        }
    }

    override fun isPrepared(): Boolean {
        val adVideo = video
        // An ad that is loaded but already playing is not reported ready, because play sets
        // mIsPlaying just before showAd.
        val ready = null != adVideo && adVideo.isLoaded && !mIsPlaying
        LogUtil.debug("cytazo", "${getLogPrefix()}: try isPrepared: $ready")
        return ready
    }

    override fun play() {
        super.play()
        val activity = CytazoSdk.getCurrentActivity()
        if (null != activity) {
            val adVideo = video
            if (null != adVideo) {
                val nendInterstitialVideo : NendAdInterstitialVideo?
                if (CytazoMovieOptions.getSoundStatus() == CytazoSdk.Sound.ENABLE) {
                    nendInterstitialVideo = (adVideo as? NendAdInterstitialVideo)
                    nendInterstitialVideo?.setMuteStartPlaying(false)
                } else if (CytazoMovieOptions.getSoundStatus() == CytazoSdk.Sound.DISABLE) {
                    nendInterstitialVideo = (adVideo as? NendAdInterstitialVideo)
                    nendInterstitialVideo?.setMuteStartPlaying(true)
                }

                // Only NORMAL videos get the playing-state listener, which sends finish on
                // completion for interstitials; PLAYABLE interstitials finish in onClosed instead.
                if (NendAdVideoType.NORMAL == videoType) {
                    adVideo.playingState().apply {
                        if (null == playingStateListener) {
                            playingStateListener = object : NendAdVideoPlayingStateListener {
                                override fun onStarted(nendAdVideo: NendAdVideo) {
                                    LogUtil.debug("cytazo", "${getLogPrefix()}: NendAdVideoPlayingStateListener onStarted")
                                }

                                override fun onStopped(nendAdVideo: NendAdVideo) {
                                    LogUtil.debug("cytazo", "${getLogPrefix()}: NendAdVideoPlayingStateListener onStopped")
                                }

                                override fun onCompleted(nendAdVideo: NendAdVideo) {
                                    LogUtil.debug("cytazo", "${getLogPrefix()}: NendAdVideoPlayingStateListener onCompleted")
                                    if (isInterstitial()) {
                                        sendFinish()
                                    }
                                }
                            }
                        }
                        setPlayingStateListener(playingStateListener)
                    }
                }
                // Set before showAd so that isPrepared already returns false while the ad is being
                // shown.
                mIsPlaying = true
                adVideo.showAd(activity)
            }
        }
    }

    override fun preload() {
        // A preload that arrives during a load is ignored, so loadAd is not called twice.
        if (mIsLoading) {
            LogUtil.debug("cytazo", "${getLogPrefix()} : preload() already loading. skip")
            return
        }

        val adVideo = video
        if (null != adVideo) {
            // Returns before super.preload, so base loading bookkeeping runs only when a real load
            // starts.
            if (adVideo.isLoaded) {
                return
            }
            super.preload()
            adVideo.loadAd()
        }
    }

    /**
     * A single class serves both Nend listener interfaces, so both video kinds register the same
     * instance.
     */
    private inner class NendAdListener : NendAdVideoActionListener, NendAdRewardedActionListener {
        // NendAdVideoActionListener
        override fun onShown(nendAdVideo: NendAdVideo) {
            LogUtil.debug("cytazo", "${getLogPrefix()}: NendAdVideoListener onShown")
            sendStart()
        }

        override fun onClosed(nendAdVideo: NendAdVideo) {
            LogUtil.debug("cytazo", "${getLogPrefix()}: NendAdVideoListener onClosed")
            // Finish is sent before closed and before finishPlaying, and only for PLAYABLE
            // interstitials, because NORMAL ones already finished in onCompleted.
            if (isInterstitial() && NendAdVideoType.PLAYABLE == videoType) {
                sendFinish()
            }
            sendClosed()
            finishPlaying()
        }

        override fun onFailedToPlay(nendAdVideo: NendAdVideo) {
            LogUtil.debug("cytazo", "${getLogPrefix()}: NendAdVideoListener onFailedToPlay")
            notifyFailedPlaying()
            finishPlaying()
        }

        override fun onFailedToLoad(nendAdVideo: NendAdVideo, errorCode: Int) {
            LogUtil.debug("cytazo", "${getLogPrefix()}: NendAdVideoListener onFailedToLoad")
            // The load failure is reported with Nend's errorCode and a retry flag, then sent on as
            // an error for the same key.
            sendLoadFail(getAdNetworkKey(), errorCode, isRetry = true)
            sendError(AdNetworkError(getAdNetworkKey(), errorCode))
        }

        override fun onLoaded(nendAdVideo: NendAdVideo) {
            LogUtil.debug("cytazo", "${getLogPrefix()}: NendAdVideoListener onLoaded")
            try {
                // If reading the type throws, videoType keeps its previous value, and prepare
                // success is still reported.
                videoType = nendAdVideo.type
            } catch (e: Exception) {

            }

            notifyPrepareSuccess()
        }

        override fun onAdClicked(nendAdVideo: NendAdVideo) {
            LogUtil.debug("cytazo", "${getLogPrefix()}: NendAdVideoListener onAdClicked")
        }

        override fun onInformationClicked(nendAdVideo: NendAdVideo) {
            LogUtil.debug("cytazo", "${getLogPrefix()}: NendAdVideoListener InformationClicked")
        }

        // NendAdRewardedActionListener
        override fun onRewarded(nendAdVideo: NendAdVideo, nendAdRewardItem: NendAdRewardItem) {
            LogUtil.debug("cytazo", "${getLogPrefix()}: NendAdRewardedListener onRewarded")
            // Rewarded videos report finish when the reward is granted, not when playback
            // completes.
            sendFinish()
        }
    }

    companion object
}
