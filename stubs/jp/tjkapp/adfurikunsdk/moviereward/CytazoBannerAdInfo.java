/* Stand-in for the ad SDK's loaded-banner info (an ad service, not rebuilt here). */
package jp.tjkapp.adfurikunsdk.moviereward;

public class CytazoBannerAdInfo {
}
