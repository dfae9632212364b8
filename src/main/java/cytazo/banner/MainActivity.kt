/*
 * Bridges one Flutter method channel to the ad SDK wrappers. A method ending in "#banner" or
 * "#nativead" goes to the matching platform view factory. Any other method is looked up in a table
 * that builds an action taking the app_id and number. Interstitial and rewarded ads live in two
 * maps that only the init calls fill. configureFlutterEngine must run before any call, because it
 * sets the shared activity, creates the channel and factories, and only then installs the handler.
 */
package cytazo.banner

import android.app.Activity
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Flutter 側の起動画面。1つのチャンネルでバナー・ネイティブ広告のプラットフォームビューと、
 * インタースティシャル・リワード広告の呼び出し (`verb#kind`) を受ける。
 */
class MainActivity : FlutterActivity() {
    companion object {
        const val CHANNEL = "cytazo_banner"
        const val BANNER_VIEW = "cytazo_banner/banner"
        const val NATIVE_AD_VIEW = "cytazo_banner/nativead"

        /** The current activity; the SDK objects are created with it. */
        @JvmStatic
        var activity: Activity? = null
    }

    /** Keyed by app_id. */
    internal val interAds = HashMap<String, InterAd>()
    /**
     * Filled only by init#reward, as interAds is by init#inter; a second init for the same app_id
     * reuses the existing controller and keeps the number it was made with.
     */
    internal val rewardAds = HashMap<String, RewardAdController>()

    private lateinit var channel: MethodChannel
    private lateinit var bannerFactory: CytazoBannerViewFactory
    private lateinit var nativeAdFactory: NativeAdViewFactory

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        activity = this
        val messenger = flutterEngine.dartExecutor
        channel = MethodChannel(messenger, CHANNEL)
        // Both factories get the handler's own channel, so view events reach Dart on that one
        // channel.
        bannerFactory = CytazoBannerViewFactory(messenger, channel)
        nativeAdFactory = NativeAdViewFactory(messenger, channel)
        flutterEngine.platformViewsController.registry.registerViewFactory(BANNER_VIEW, bannerFactory)
        flutterEngine.platformViewsController.registry.registerViewFactory(NATIVE_AD_VIEW, nativeAdFactory)
        // Installed last, because onMethodCall dispatches to the factories set just above.
        channel.setMethodCallHandler { call, result -> onMethodCall(call, result) }
    }

    /**
     * Only is-prepared calls (through the reporters, false for an app_id that has no ad) and
     * unknown methods answer; other calls for an app_id that has no ad do nothing.
     */
    private fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method.endsWith("#banner")) return bannerFactory.dispatchCall(call, result)
        if (call.method.endsWith("#nativead")) return nativeAdFactory.dispatch(call, result)

        @Suppress("UNCHECKED_CAST")
        val params = call.arguments as? HashMap<String, *> ?: HashMap<String, Any>()
        val appId = params["app_id"] as? String ?: ""
        // A number sent as a String, such as "2", also becomes -1.
        val number = params["number"] as? Int ?: -1
        val action: ((String, Int) -> Unit) = when (call.method) {
            "init#inter" -> { id, n -> interAds.getOrPut(id) { InterAd(n, id, channel) }.initInter() }
            "load#inter" -> InterLoader(this, params)
            "isPrepared#inter" -> InterPreparedReporter(this, result)
            "play#inter" -> InterPlayer(this, params)
            "destroy#inter" -> InterDisposer(this)
            "init#reward" -> { id, n -> rewardAds.getOrPut(id) { RewardAdController(n, id, channel) }.initReward() }
            "load#reward" -> RewardLoader(this, params)
            "isPrepared#reward" -> RewardPreparedReporter(this, result)
            "play#reward" -> RewardPlayer(this, params)
            "destroy#reward" -> RewardDisposer(this)
            else -> return result.notImplemented()
        }
        // A blank app_id names no ad.
        if (appId.isNotBlank() || call.method.startsWith("isPrepared#")) action(appId, number)
    }

    /** The call's String entries, for the SDK's play. */
    fun playParams(params: HashMap<String, *>): HashMap<String, String> {
        // Only String values are copied, so {app_id=app, user=u1, count=3, number=3} gives
        // {app_id=app, user=u1}.
        val map = HashMap<String, String>()
        params.forEach { (key, value) -> if (value is String) map[key] = value }
        return map
    }
}
