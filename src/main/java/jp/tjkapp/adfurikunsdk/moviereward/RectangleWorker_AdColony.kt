/*
 * Reuses the AdColony banner worker unchanged as the rectangle worker.
 */
package jp.tjkapp.adfurikunsdk.moviereward

internal class RectangleWorker_AdColony(adNetworkKey: String) : BannerWorker_AdColony(adNetworkKey)
