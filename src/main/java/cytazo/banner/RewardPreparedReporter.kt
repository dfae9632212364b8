package cytazo.banner

import io.flutter.plugin.common.MethodChannel

/** appId に対応する [RewardAdController] の再生準備状態を result に返す。 */
class RewardPreparedReporter(
    private val plugin: MainActivity,
    private val result: MethodChannel.Result
) : (String, Int) -> Unit {
    override fun invoke(appId: String, number: Int) {
        // If appId has no RewardAdController, result gets false; number is unused.
        plugin.rewardAds[appId]?.checkPrepared(result) ?: result.success(false)
    }
}
