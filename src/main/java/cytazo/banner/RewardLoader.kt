package cytazo.banner

/** appId に対応する [RewardAdController] に番号を設定し、パラメータの timeout でロードする。 */
class RewardLoader(
    private val plugin: MainActivity,
    private val params: HashMap<String, *>
) : (String, Int) -> Unit {
    override fun invoke(appId: String, number: Int) {
        plugin.rewardAds[appId]?.let {
            // The Dart number is stored before the load starts.
            it.number = number
            it.loadAd(CytazoHelper.getTimeout(params))
        }
    }
}
