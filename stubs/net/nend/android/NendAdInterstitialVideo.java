/* Stand-in for the nend ad SDK's interstitial video (an ad service, not rebuilt here); only its type is used. */
package net.nend.android;

public class NendAdInterstitialVideo {
}
