/*
 * Chooses and builds the worker class for a rectangle ad slot from its ad network key.
 * createWorker sends keys beginning with 8, 1 or 9 to RectangleWorker_Banner and all other keys
 * through getWorkerName. getWorkerName maps groups of keys to a class-name suffix and to a class
 * whose presence is tested. The chosen class is loaded by reflection and constructed with the key.
 * An unknown key, a network that fails the check or a reflection error yields null.
 */
package jp.tjkapp.adfurikunsdk.moviereward

internal abstract class RectangleWorker : NativeAdWorker() {

    companion object {
        // Maps an ad network key to the worker class suffix and the SDK class that must be present
        private fun getWorkerName(adNetworkKey: String): String {
            var ret = ""
            // An unknown key gets two empty strings, which makes the result blank below.
            val dataArray = when (adNetworkKey) {
                "6009",
                "6080",
                "6081",
                "6082",
                "6083",
                "6084" ->
                    arrayOf("Nend", "net.nend.android.NendAdVideo")
                "6002" ->
                    arrayOf("AdColony", "com.adcolony.sdk.AdColony")
                "6019",
                "6060",
                "6160",
                "6161",
                "6162",
                "6163",
                "6164" ->
                    arrayOf("AdMob",
                        if (Util.isAdMobHighVersion()) "com.google.android.gms.ads.admanager.AdManagerAdView"
                        else "com.google.android.gms.ads.doubleclick.PublisherAdView")
                "6006" ->
                    arrayOf("Vungle", "com.vungle.warren.Vungle")
                "6016",
                "6040",
                "6041" ->
                    arrayOf("Fan", "com.facebook.ads.AdSettings")
                "6018" ->
                    arrayOf("FiveCustom", "com.five_corp.ad.FiveAdNative")
                "6017",
                "6090",
                "6091",
                "6092",
                "6093",
                "6094" ->
                    arrayOf("Pangle", "com.bytedance.sdk.openadsdk.TTAdSdk")
                "6110" ->
                    arrayOf("IronSource", "com.ironsource.mediationsdk.IronSource")
                "6150",
                "6151",
                "6152",
                "6153",
                "6154",
                "6155" ->
                    arrayOf("Belvevo", "net.belvevo.sdk.rewardedad.BelvevoRewardedAd")
                "6120",
                "6121",
                "6122",
                "6123",
                "6124",
                "6125" ->
                    arrayOf("Mintegral", "com.mbridge.msdk.mbbanner.view.MBBannerWebView")
                else ->
                    arrayOf("", "")
            }
            val workerName = dataArray[0]
            val testTargetClassName = dataArray[1]

            // A name is built only when AdNetworkWorkerCommon.isEnable accepts the key and test
            // class and a suffix exists; for example, "6080" gives the package name followed by
            // ".RectangleWorker_Nend".
            if (AdNetworkWorkerCommon.isEnable(adNetworkKey, testTargetClassName) && !workerName.isBlank()) {
                ret = "${RectangleWorker::class.java.`package`?.name}.RectangleWorker_$workerName"
            }
            return ret
        }

        fun createWorker(adNetworkKey: String): NativeAdWorker? {
            try {
                val workerName = when {
                    adNetworkKey.startsWith("8") ||
                    adNetworkKey.startsWith("1") ||
                    adNetworkKey.startsWith("9") -> {
                        val bannerName = "${RectangleWorker::class.java.`package`?.name}.RectangleWorker_Banner"
                        LogUtil.debug("cytazo", "Rectangle workerName[$bannerName]")
                        bannerName
                    }
                    else -> {
                        val workerClassName = getWorkerName(adNetworkKey)
                        // A blank name means the key is unknown or the check failed, so no worker
                        // is made.
                        if (workerClassName.isBlank()) {
                            LogUtil.debug_e("cytazo", "createWorker $adNetworkKey: sdk not found.")
                            return null
                        }
                        LogUtil.debug("cytazo", "RectangleWorker_ workerName[$workerClassName]")
                        workerClassName
                    }
                }
                // Loads the class by its full name; the worker needs a public constructor taking
                // the key String.
                val clazz = Class.forName(workerName)
                // The as? cast gives null if the created object is not a NativeAdWorker.
                return clazz.getConstructor(String::class.java).newInstance(adNetworkKey) as? NativeAdWorker
            } catch (e: Exception) {
                LogUtil.debug_e("cytazo", "createWorker failed. $adNetworkKey")
            }
            return null
        }
    }
}
