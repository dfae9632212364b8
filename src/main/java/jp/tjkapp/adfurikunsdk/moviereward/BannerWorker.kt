/*
 * Picks the banner worker class for an ad network key and creates it by reflection. Keys starting
 * with "1", "8" or "9" all go to BannerWorker_Banner in this package. Other keys go through a
 * fixed table to an SDK name and a probe class, and get a class only if
 * AdNetworkWorkerCommon.isEnable accepts that key and class. The chosen class must have a public
 * constructor taking the key as a String. Any lookup or construction failure is logged and gives
 * null.
 */
package jp.tjkapp.adfurikunsdk.moviereward

internal abstract class BannerWorker : NativeAdWorker() {

    companion object {
        fun createWorker(adNetworkKey: String): NativeAdWorker? {
            try {
                // The prefix test runs before the table, so a key such as "6000" reaches the table
                // but "8000" never does.
                val cls = if (adNetworkKey.startsWith("1")
                    || adNetworkKey.startsWith("8")
                    || adNetworkKey.startsWith("9")
                ) {
                    val workerName = "${BannerWorker::class.java.getPackage()?.name}.BannerWorker_Banner"
                    LogUtil.debug("cytazo", "workerName[$workerName]")
                    Class.forName(workerName)
                } else {
                    // A blank name means either the key is not in the table or isEnable rejected
                    // it. Both cases return null before any reflection.
                    val workerName = getWorkerClassName(adNetworkKey)
                    if (workerName.isBlank()) {
                        LogUtil.debug_e("cytazo", "createWorker $adNetworkKey: sdk not found.")
                        return null
                    } else {
                        LogUtil.debug("cytazo", "BannerWorker_ workerName[$workerName]")
                        Class.forName(workerName)
                    }
                }
                // as? gives null instead of throwing when the loaded class is not a
                // NativeAdWorker.
                return cls.getConstructor(String::class.java).newInstance(adNetworkKey) as? NativeAdWorker
            } catch (e: Exception) {
                // Catches ClassNotFoundException from Class.forName and NoSuchMethodException or
                // construction errors from getConstructor/newInstance, so callers only ever see
                // null.
                LogUtil.debug_e("cytazo", "createWorker failed. $adNetworkKey")
            }

            return null
        }

        private fun getWorkerClassName(adNetworkKey: String): String {
            // Several keys share one SDK. For example, "6121" gives ("Mintegral", MBBannerWebView)
            // and, if enabled, "<package>.BannerWorker_Mintegral". For AdMob the probed class
            // depends on Util.isAdMobHighVersion().
            val (sdkName, testTargetClassName) = when (adNetworkKey) {
                "6000", "6011", "6012", "6013", "6014", "6015" -> "AppLovin" to "com.applovin.sdk.AppLovinSdk"
                "6001", "6030", "6031", "6032", "6033", "6034" -> "UnityAds" to "com.unity3d.ads.UnityAds"
                "6002" -> "AdColony" to "com.adcolony.sdk.AdColony"
                "6006" -> "Vungle" to "com.vungle.warren.Vungle"
                "6009", "6080", "6081", "6082", "6083", "6084" -> "Nend" to "net.nend.android.NendAdVideo"
                "6019", "6060", "6160", "6161", "6162", "6163", "6164" -> "AdMob" to (
                    if (Util.isAdMobHighVersion()) {
                        "com.google.android.gms.ads.admanager.AdManagerAdView"
                    } else {
                        "com.google.android.gms.ads.doubleclick.PublisherAdView"
                    }
                )
                "6110" -> "IronSource" to "com.ironsource.mediationsdk.IronSource"
                "6016", "6040", "6041" -> "Fan" to "com.facebook.ads.AdSettings"
                "6017", "6090", "6091", "6092", "6093", "6094" -> "Pangle" to "com.bytedance.sdk.openadsdk.TTAdSdk"
                "6120", "6121", "6122", "6123", "6124", "6125" -> "Mintegral" to "com.mbridge.msdk.mbbanner.view.MBBannerWebView"
                "6150", "6151", "6152", "6153", "6154", "6155" -> "Belvevo" to "net.belvevo.sdk.rewardedad.BelvevoRewardedAd"
                else -> "" to ""
            }
            // Unknown keys fall to ("", ""), and the blank-name check then returns "" even if
            // isEnable were to accept them.
            if (AdNetworkWorkerCommon.isEnable(adNetworkKey, testTargetClassName) && !sdkName.isBlank()) {
                return "${BannerWorker::class.java.getPackage()?.name}.BannerWorker_$sdkName"
            }
            return ""
        }
    }
}
