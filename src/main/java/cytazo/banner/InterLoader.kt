/*
 * Sets the Dart number on the InterAd for appId, then loads it with the timeout from params;
 * unknown app ids are ignored.
 */
package cytazo.banner

/** appId に対応する [InterAd] に番号を設定し、パラメータの timeout でロードする。 */
class InterLoader(
    private val plugin: MainActivity,
    private val params: HashMap<String, *>
) : (String, Int) -> Unit {
    override fun invoke(appId: String, number: Int) {
        plugin.interAds[appId]?.let {
            it.number = number
            it.load(CytazoHelper.getTimeout(params))
        }
    }
}
