package cytazo.banner

import io.flutter.plugin.common.MethodChannel

/** appId に対応する [RewardAd] の再生準備状態を result に返す。 */
class RewardPreparedReporter(
    private val plugin: MainActivity,
    private val result: MethodChannel.Result
) : (String, Int) -> Unit {
    override fun invoke(appId: String, number: Int) {
        // If appId has no RewardAd, result gets false; number is unused.
        plugin.rewardAds[appId]?.checkPrepared(result) ?: result.success(false)
    }
}
