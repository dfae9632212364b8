package cytazo.banner

import io.flutter.plugin.common.MethodChannel

/** appId に対応する [InterAd] の再生準備状態を result に返す。 */
class InterPreparedReporter(
    private val plugin: MainActivity,
    private val result: MethodChannel.Result
) : (String, Int) -> Unit {
    override fun invoke(appId: String, number: Int) {
        // If appId has no InterAd, result gets false; number is unused.
        plugin.interAds[appId]?.reportPrepared(result) ?: result.success(false)
    }
}
