/*
 * Process-wide static state: the selected ad provider, read through the is methods and set through
 * the setAdType methods, and a flag recording that an interstitial has been shown.
 */
package jp.co.albetro.UltrasoundBarrier;

/**
 * The ad provider that CocosAdmobActivity loads through, and whether an interstitial was shown.
 * Loading starts at Cytazo and falls back to iMobile, then nend; AdMob when none is selected.
 */
public class App {
    private enum AdType {
        Adfuri,
        Imobile,
        Nend,
        Admob,
    }

    /**
     * Starts as Adfuri; Admob is recognised only as all three is methods returning false.
     */
    private static AdType sAdType = AdType.Adfuri;

    /**
     * Public and static, so it stays set until some caller resets it.
     */
    public static boolean isShowedAd = false;

    public static boolean isAdfuri() {
        return sAdType == AdType.Adfuri;
    }

    public static boolean isImobile() {
        return sAdType == AdType.Imobile;
    }

    public static boolean isNend() {
        return sAdType == AdType.Nend;
    }

    public static void setAdType_Adfuri() {
        sAdType = AdType.Adfuri;
    }

    public static void setAdType_Imobile() {
        sAdType = AdType.Imobile;
    }

    public static void setAdType_Nend() {
        sAdType = AdType.Nend;
    }

    public static void setAdType_Admob() {
        sAdType = AdType.Admob;
    }
}
