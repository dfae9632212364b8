/*
 * Stores the number on the InterAd for appId before playing, so play events carry it; unknown app
 * ids are ignored.
 */
package cytazo.banner

/** appId に対応する [InterAd] に番号を設定し、パラメータから作った再生用マップで再生する。 */
class InterPlayer(
    private val plugin: MainActivity,
    private val params: HashMap<String, *>
) : (String, Int) -> Unit {
    override fun invoke(appId: String, number: Int) {
        plugin.interAds[appId]?.let {
            it.number = number
            it.play(plugin.playParams(params))
        }
    }
}
