/*
 * Adapts the AdColony interstitial SDK to the AdNetworkWorker lifecycle. initWorker reads app_id,
 * zone_id and all_zones from the network params bundle, then configures AdColony with consent and
 * test-mode options. preload discards any held interstitial and requests a new one for zone_id
 * through one lazily built listener. That listener keeps a filled ad and reports prepare success
 * or load failure, then later reports the start and end of play. isPrepared and play act on the
 * kept interstitial, and mIsPlaying is set while it is shown.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.os.Bundle

import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAppOptions
import com.adcolony.sdk.AdColonyInterstitial
import com.adcolony.sdk.AdColonyInterstitialListener
import com.adcolony.sdk.AdColonyZone

class AdNetworkWorker_AdColony internal constructor(
    private val adNetworkKey: String
) : AdNetworkWorker() {

    companion object

    /**
     * Value of zone_id from the params. Listener callbacks for any other zone are ignored by
     * comparing against it, and preload returns early when it is blank.
     */
    private var zoneId: String? = null
    private var allZones: Array<String>? = null
    /**
     * Set only by onRequestFilled and cleared by preload and destroy. isPrepared and play read it.
     */
    private var interstitial: AdColonyInterstitial? = null

    /**
     * Built once by getAdListener and passed to every interstitial request.
     */
    private var adListener: AdColonyInterstitialListener? = null

     public override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    public override fun initWorker() {
        LogUtil.debug("cytazo", "${logPrefix()}: init")

        // With no current activity, init returns without reporting success or failure, and
        // mSdkVersion stays unset.
        val activity: Activity = CytazoSdk.currentActivity ?: return
        val appId: String = getAdNetworkParams()?.getString("app_id") ?: let {
            val message = "${logPrefix()}: init is failed. app_id is empty"
            LogUtil.debug("cytazo", message)
            notifyInitFailed(message)
            return
        }
        allZones = getAdNetworkParams()?.getStringArray("all_zones")
        zoneId = getAdNetworkParams()?.getString("zone_id")

        // Init fails only when both are missing. Either a non-empty all_zones array or a non-blank
        // zone_id is enough to reach configure.
        if (allZones.isNullOrEmpty() && (zoneId.isNullOrBlank())) {
            val message = "${logPrefix()}: init is failed. zone_id & all_zones is empty"
            LogUtil.debug("cytazo", message)
            notifyInitFailed(message)
        } else {
            val options = AdColonyAppOptions()

            // GDPR settings are added only when the consent option is non-null: true is sent as
            // "1" and false as "0". A null option leaves them untouched.
            CytazoMovieOptions.getHasUserConsent()?.let { hasUserConsent ->
                options.setPrivacyFrameworkRequired(AdColonyAppOptions.GDPR, true)
                options.setPrivacyConsentString(AdColonyAppOptions.GDPR, if (hasUserConsent) "1" else "0")
            }

            // Test mode is on if either the SDK-wide flag or this worker's flag is set.
            options.setTestModeEnabled(when {
                CytazoSdk.isAdNetworkTestMode -> true
                mIsTestMode -> true
                else -> false
            })

            AdColony.configure(activity, options, appId)
        }

        // Read after both branches, so the version is logged even when init failed on missing
        // zones.
        mSdkVersion = AdColony.getSDKVersion()
        LogUtil.debug("cytazo", "${logPrefix()}: >>>>>> sdk_version:$mSdkVersion")
    }

    /**
     * Returns the cached listener, creating it on the first call. The cast at the end cannot fail
     * because the field was just assigned if it was null.
     */
    fun getAdListener(): AdColonyInterstitialListener {
        if (adListener == null) {
            adListener = object : AdColonyInterstitialListener() {
                override fun onRequestFilled(ad: AdColonyInterstitial) {
                    // Copied to a local so the blank check smart-casts it. For example, with
                    // zone_id "z1", a fill for zone "z2" returns here without touching
                    // interstitial.
                    val zoneId = zoneId
                    // only handle results for this worker's zone
                    if (zoneId.isNullOrBlank()) {
                        return
                    }
                    if (zoneId != ad.zoneID) {
                        return
                    }

                    LogUtil.debug("cytazo", "${logPrefix()}: adListener.onRequestFilled")
                    interstitial = ad
                    notifyPrepareSuccess()
                }

                override fun onRequestNotFilled(zone: AdColonyZone?) {
                    val zoneId = zoneId
                    // only handle results for this worker's zone
                    if (zoneId.isNullOrBlank()) {
                        return
                    }
                    if (zoneId != zone?.zoneID) {
                        return
                    }

                    LogUtil.debug("cytazo", "${logPrefix()}: adListener.onRequestNotFilled")
                    // A no-fill for this zone is reported both through sendLoadFail with iCause
                    // set and through notifyLoadFail to the worker's listener.
                    sendLoadFail(adNetworkKey, iCause=true)
                    notifyLoadFail(AdNetworkError(adNetworkKey))
                }

                override fun onOpened(ad: AdColonyInterstitial?) {
                    LogUtil.debug("cytazo", "${logPrefix()}: adListener.onOpened")
                    // The play-notified flag keeps a repeated onOpened from reporting the start a
                    // second time.
                    if (!isPlayNotified()) {
                        setPlayNotified(true)
                        notifyStartPlaying()
                    }
                }

                override fun onClosed(ad: AdColonyInterstitial?) {
                    if (ad?.cancel() == true) {
                        LogUtil.debug("cytazo", "${logPrefix()}: adListener.onClosed Success")
                        notifyFinishPlaying()
                    } else {
                        LogUtil.debug("cytazo", "${logPrefix()}: adListener.onClosed Failed")
                        notifyFailedPlaying()
                    }
                    // Runs after either branch, so the close notice and finishPlaying happen
                    // whatever the outcome.
                    notifyAdClose()
                    finishPlaying()
                }

                override fun onExpiring(ad: AdColonyInterstitial?) {
                    LogUtil.debug("cytazo", "${logPrefix()}: adListener.onExpiring")
                }

                override fun onClicked(ad: AdColonyInterstitial?) {
                    LogUtil.debug("cytazo", "${logPrefix()}: adListener.onClicked")
                }
            }
        }

        return adListener as AdColonyInterstitialListener
    }

    /**
     * check ad network params
     */
    public override fun isCheckParams(adNetworkKeys: Bundle?): Boolean {
        var result = false

        try {
            // Both app_id and zone_id must pass isAdNetworkParamsValid. A null bundle or any
            // exception while reading leaves the result false.
            if (adNetworkKeys != null
                && isAdNetworkParamsValid(adNetworkKeys.getString("app_id"))
                && isAdNetworkParamsValid(adNetworkKeys.getString("zone_id"))) {
                result = true
            }
        } catch (e: Exception) {
        }

        return result
    }

    public override fun isPrepared(): Boolean {
        // On a null interstitial, isExpired yields null rather than false, so no held ad means not
        // prepared. It is also false while playing.
        val value = (interstitial?.isExpired == false) && !mIsPlaying

        LogUtil.debug("cytazo", "${logPrefix()}: try isPrepared: $value")
        return value
    }

    public override fun play() {
        super.play()

        // Set before show so that isPrepared reports false during playback.
        mIsPlaying = true

        interstitial?.show()
    }

    public override fun preload() {
        // While a request is outstanding, a second preload does nothing.
        if (mIsLoading) {
            LogUtil.debug("cytazo", "${logPrefix()}: preload - already loading... skip")
            return
        }

        // The old ad is destroyed before the new request, so isPrepared stays false until the next
        // fill arrives.
        interstitial?.destroy()
        interstitial = null

        val zoneId = zoneId
        if (zoneId.isNullOrBlank()) {
            LogUtil.debug("cytazo", "${logPrefix()}: preload - zone_id is null. can not init")
            return
        }

        // The base preload is reached only after the zone check passes, so a blank zone returns
        // before it.
        super.preload()

        AdColony.requestInterstitial(zoneId, getAdListener())
    }

    public override fun destroy() {
        super.destroy()

        // The held interstitial is released after the base cleanup, and the reference is dropped
        // so isPrepared becomes false.
        interstitial?.destroy()
        interstitial = null
    }

    public override fun getAdNetworkName(): String {
        return "AdColony"
    }

    public override fun isProvideTestMode(): Boolean {
        return false
    }
}
