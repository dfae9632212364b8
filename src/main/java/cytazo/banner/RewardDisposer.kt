/*
 * Removes the RewardAdController under appId and destroys it; number is ignored, and absent
 * entries do nothing.
 */
package cytazo.banner

/** appId に対応する [RewardAdController] をマップから取り除いて破棄する。 */
class RewardDisposer(private val plugin: MainActivity) : (String, Int) -> Unit {
    override fun invoke(appId: String, number: Int) {
        plugin.rewardAds.remove(appId)?.destroy()
    }
}
