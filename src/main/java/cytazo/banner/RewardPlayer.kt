package cytazo.banner

/** appId に対応する [RewardAdController] に番号を設定し、パラメータから作った再生用マップで再生する。 */
class RewardPlayer(
    private val plugin: MainActivity,
    private val params: HashMap<String, *>
) : (String, Int) -> Unit {
    override fun invoke(appId: String, number: Int) {
        plugin.rewardAds[appId]?.let {
            // The number is set before play starts.
            it.number = number
            it.play(plugin.playParams(params))
        }
    }
}
