/*
 * Adapts the Tapjoy SDK to the AdNetworkWorker lifecycle. initWorker applies the consent flag,
 * connects in limited mode and builds a placement, preload asks that placement for content, and
 * play attaches video callbacks and shows it. The placement field is the shared state: it is
 * written by the connect callback or by initWorker, and read by preload, isPrepared and play. The
 * mIsLoading and mIsPlaying flags keep a request from starting twice and decide readiness, while
 * the placement listener turns Tapjoy request and content events into the worker's notify and
 * load-fail calls.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import com.tapjoy.TJActionRequest
import com.tapjoy.TJConnectListener
import com.tapjoy.TJError
import com.tapjoy.TJPlacement
import com.tapjoy.TJPlacementListener
import com.tapjoy.TJPlacementVideoListener
import com.tapjoy.Tapjoy

internal open class AdNetworkWorker_Tapjoy(private val adNetworkKey: String): AdNetworkWorker() {


    /**
     * Stays null until a connect succeeds, or until initWorker runs on an SDK that is already
     * connected. It is set back to null when a connect fails, so preload then keeps retrying until
     * the timeout.
     */
    private var placement: TJPlacement? = null

    override fun getAdNetworkKey() = adNetworkKey

    override fun getAdNetworkName() = "Tapjoy"

    override fun initWorker() {
        LogUtil.debug("cytazo", "${logPrefix()}: init")
        // With no current activity, initWorker does nothing and reports no failure. A missing
        // sdk_key or placement_id reaches its own elvis branch, which calls notifyInitFail.
        CytazoSdk.getCurrentActivity()?.let { activity ->
            getAdNetworkParams()?.getString("sdk_key")?.let { sdkKey ->
                getAdNetworkParams()?.getString("placement_id")?.let { placementId ->

                    // Set GDPR consent flag only if the user set a consent value.
                    val consent = CytazoMovieOptions.getHasUserConsent()
                    // A consent is applied as "1" or "0". A null value leaves the Tapjoy privacy
                    // policy untouched.
                    if (consent != null) {
                        consent.let { hasUserConsent ->
                            // set subject to GDPR applicability
                            Tapjoy.getPrivacyPolicy().setSubjectToGDPR(true)

                            // set consent flag
                            Tapjoy.getPrivacyPolicy().setUserConsent(if (hasUserConsent) "1" else "0")
                        }
                    }

                    Tapjoy.setActivity(activity)

                    // When the SDK is not yet connected, the state is saved as INITIALIZING and
                    // the placement is created later, in onConnectSuccess. When it is already
                    // connected, an existing placement is kept and a new one is made only if none
                    // exists.
                    if (!Tapjoy.isLimitedConnected()) {
                        FileUtil.saveAdnwState(getAppId(), adNetworkKey, FileUtil.AdnwState.INITIALIZING)
                        Tapjoy.limitedConnect(activity.applicationContext, sdkKey,
                            object: TJConnectListener{

                                override fun onConnectFailure() {
                                    // A failed connect and a successful one both return the saved
                                    // state to NOTHING.
                                    FileUtil.saveAdnwState(getAppId(), adNetworkKey, FileUtil.AdnwState.NOTHING)
                                    LogUtil.debug("cytazo", "${logPrefix()}: connect Failure")
                                    placement = null
                                }

                                override fun onConnectSuccess() {
                                    FileUtil.saveAdnwState(getAppId(), adNetworkKey, FileUtil.AdnwState.NOTHING)
                                    LogUtil.debug("cytazo", "${logPrefix()}: connect Success")
                                    placement = createLimitedPlacement(placementId)
                                }
                            }
                        )
                    } else {
                        if (placement == null) {
                            placement = createLimitedPlacement(placementId)
                        }
                    }
                    // Clears the retry counter right after starting the connect, before a
                    // placement may exist.
                    setRetryCount(0)

                    // Debug logging is turned on if either the global test mode or this worker's
                    // test mode is set.
                    Tapjoy.setDebugEnabled(CytazoSdk.isAdNetworkTestMode() || mIsTestMode)
                    mSdkVersion = Tapjoy.getVersion()
                    LogUtil.debug("cytazo", "${logPrefix()}: >>>>>> sdk_version:${mSdkVersion}")
                } ?: run {
                    val message = "${logPrefix()}: init is failed. placement_id is empty"
                    LogUtil.debug("cytazo", message)
                    notifyInitFail(message)
                }
            } ?: run {
                val message = "${logPrefix()}: init is failed. sdk_key is empty"
                LogUtil.debug("cytazo", message)
                notifyInitFail(message)
            }
        }
    }

    /**
     * Returns false for a null bundle, for an invalid value in either key, or for any exception
     * thrown while reading them.
     */
    override fun isCheckParams(params: Bundle?): Boolean {
        // check should params
        try {
            // mandatory params
            if (params != null
                && isAdNetworkParamsValid(params.getString("sdk_key"))
                && isAdNetworkParamsValid(params.getString("placement_id"))
            ) {
                return true
            }
        } catch (ignored: Exception) {
        }
        return false
    }

    override fun isPrepared(): Boolean {
        var prepared = false
        try {
            // The non-short-circuit `and` evaluates both sides. A null placement counts as not
            // ready, and a placement that is currently playing is also reported as not prepared.
            prepared = (placement?.isContentReady ?: false) and
                    !mIsPlaying
            LogUtil.debug("cytazo", "${logPrefix()}: try isPrepared: ${prepared}, isContentReady:${placement?.isContentReady}")
        } catch (ignored: Exception) {
        }
        return prepared
    }

    override fun play() {
        // super.play runs even when there is no placement to show.
        super.play()
        placement?.let { placementToShow ->
            placementToShow.setVideoListener(object : TJPlacementVideoListener {
                override fun onVideoStart(placement: TJPlacement) {
                    LogUtil.debug("cytazo", "${logPrefix()}: Video Start: ${placement.name}")
                    notifyPlayStart()
                }

                override fun onVideoError(placement: TJPlacement, msg: String) {
                    LogUtil.debug("cytazo", "${logPrefix()}: Video Error: Message=${msg}")
                    notifyPlayFail(0, msg)
                }

                override fun onVideoComplete(placement: TJPlacement) {
                    LogUtil.debug("cytazo", "${logPrefix()}: Video Complete: ${placement.name}")
                    notifyPlayComplete()
                }
            })

            // The flag is set before showContent so that isPrepared returns false while the ad is
            // on screen.
            mIsPlaying = true
            placementToShow.showContent()
        }
    }

    override fun preload() {
        // reset retry count
        setRetryCount(0)
        // The retry count starts from zero on each preload, so every call gets the full timeout
        // window.
        requestContentOrRetry()
    }


    // Requests content, or retries every 300 ms until the placement exists or the timeout is reached.
    private fun requestContentOrRetry() {
        if (placement != null) {
            if (!mIsLoading) {
                super.preload()
                placement?.requestContent()
                LogUtil.debug("cytazo", "${logPrefix()}: Request Content")
            } else {
                LogUtil.debug("cytazo", "${logPrefix()}: content already loading... skip")
            }
        } else {
            // Retries stop once retries × 300 ms reach the timeout. With a 10 s timeout, the check
            // passes at count 33 (9900 < 10000) and fails at count 34 (10200 ≥ 10000). That allows
            // 34 scheduled retries, about 10.2 s in all.
            if (getRetryCount() * 300L >= getTimeoutSeconds() * 1000L) {
                LogUtil.debug("cytazo", "${logPrefix()}: Retry Time Out")
            } else {
                setRetryCount(getRetryCount() + 1)
                CytazoSdk.runOnMainThread(
                    {
                        // Clearing the loading flag before re-entering means a flag that was left
                        // set does not make the retried pass skip the request.
                        mIsLoading = false
                        requestContentOrRetry()
                    },
                    300L
                )
                LogUtil.debug("cytazo", "${logPrefix()}: mPlacement is null. Retry");
            }
        }
    }

    /**
     * Returns the limited placement tagged with the mediation name and adapter version, or null if
     * Tapjoy gives none. Each request and content callback below clears mIsLoading, so a later
     * preload can request again.
     */
    internal fun createLimitedPlacement(placementId: String) : TJPlacement? {
        return Tapjoy.getLimitedPlacement(placementId, object : TJPlacementListener {
            override fun onRequestSuccess(placement: TJPlacement) {
                mIsLoading = false
                // A successful request with content available only logs and waits for
                // onContentReady to report that the ad is prepared. A successful request with no
                // content is treated as a load failure.
                if (placement.isContentAvailable) {
                    LogUtil.debug("cytazo", "${logPrefix()}: onRequestSuccess: placement request success. ad available for placement. stand-by wait for requestContent...")
                } else {
                    LogUtil.debug("cytazo", "${logPrefix()}: onRequestSuccess: placement request success. but no ad available for this placement")
                    sendLoadFail(adNetworkKey, 0, null, true)
                }
            }

            override fun onRequestFailure(placement: TJPlacement, error: TJError) {
                mIsLoading = false
                LogUtil.detail("cytazo", "${logPrefix()}: onRequestFailure: placement request failed. Message: ${error.message}")
                // Passes Tapjoy's error code and message to the failure notification.
                notifyLoadFail(adNetworkKey, error.code, error.message, true)
            }

            override fun onContentReady(placement: TJPlacement) {
                try {
                    mIsLoading = false
                    // The flag is checked again here. If it is false, both sendLoadFail and
                    // notifyLoadError are reported, and any exception thrown in this callback is
                    // swallowed.
                    if (placement.isContentReady) {
                        LogUtil.detail("cytazo", "${logPrefix()}: onContentReady: ad download success. isContentReady=true ${placement.name}")
                        notifyPrepareSuccess()
                    } else {
                        LogUtil.detail("cytazo", "${logPrefix()}: onContentReady: ad download failed. isContentReady=false ${placement.name}")
                        sendLoadFail(adNetworkKey, 0, null, true)
                        notifyLoadError(AdNetworkError(adNetworkKey))
                    }
                } catch (ex: Exception) {
                }
            }

            override fun onContentShow(placement: TJPlacement) {
                LogUtil.detail("cytazo", "${logPrefix()}: Content Show: ${placement.name}")
            }

            override fun onContentDismiss(placement: TJPlacement) {
                LogUtil.detail("cytazo", "${logPrefix()}: Content Dismiss: ${placement.name}")
                // A dismiss ends playback first and then reports that the ad closed, in that
                // order.
                notifyPlayEnd()
                notifyAdClose()
            }

            override fun onPurchaseRequest(
                    placement: TJPlacement,
                    actionToken: TJActionRequest,
                    productId: String
            ) {
                LogUtil.detail("cytazo", "${logPrefix()}: Content Purchase Request: ${placement.name}")
            }

            // A reward request is only logged here. Play completion is reported through
            // onVideoComplete, which play registers.
            override fun onRewardRequest(
                    placement: TJPlacement,
                    actionToken: TJActionRequest,
                    itemId: String,
                    quantity: Int
            ) {
                LogUtil.detail("cytazo", "${logPrefix()}: Content Reward Request: ${placement.name}")
            }

            override fun onClick(placement: TJPlacement) {
                LogUtil.detail("cytazo", "${logPrefix()}: Content onClick: ${placement.name}")
            }
        })?.run {
            mediationName = "adfully"
            adapterVersion = "1.0.0"
            return this
        }
        return null
    }

    companion object

}
