/*
 * Keeps one lazily built registry that maps an ad key to a CocosAdmobActivity, so ads can be
 * created once and then shown or hidden by key through static calls. The two create overloads
 * differ only in their second parameter: an int alignment makes a banner that shows automatically,
 * and a boolean makes an interstitial placed at ALL whose automatic showing is that boolean. The
 * key comes from the unit id, and show and hidden do nothing for a key with no entry.
 */
package jp.co.albetro.USEPlusLib.naitive;

import java.util.HashMap;

import jp.co.albetro.USEPlusLib.activity.CocosAdmobActivity;

public class NaitiveAdmob {

    private static NaitiveAdmob mInstance;
    private HashMap<String,CocosAdmobActivity> mAdList = null;

    public NaitiveAdmob() {
        mAdList = new HashMap<String, CocosAdmobActivity>();
    }

    public static void create(String id, int align) {

        CocosAdmobActivity.AdmobAlignment alignment = CocosAdmobActivity.AdmobAlignment.TOP;

        // Only 0 and 1 are mapped; any other value keeps the TOP default.
        switch (align) {
            case 0: alignment = CocosAdmobActivity.AdmobAlignment.TOP; break;
            case 1: alignment = CocosAdmobActivity.AdmobAlignment.BOTTOM; break;
        }

        NaitiveAdmob.instance().add(CocosAdmobActivity.AdmobType.Banner , id, alignment, true);
    }
    public static void create(String id, boolean show) {
        NaitiveAdmob.instance().add(CocosAdmobActivity.AdmobType.Interstitial , id , CocosAdmobActivity.AdmobAlignment.ALL,  show);
    }

    public static void show(String id) {
        CocosAdmobActivity ad = NaitiveAdmob.instance().getAd(id);
        if (ad == null) return;

        ad.show();
    }

    public static void hidden(String id){
        CocosAdmobActivity ad = NaitiveAdmob.instance().getAd(id);
        if (ad == null) return;

        ad.hidden();
    }


    /**
     * Built on the first call, so the static helpers all share the same map.
     */
    public static NaitiveAdmob instance() {
        if (mInstance == null) {
            mInstance =  new NaitiveAdmob();
        }
        return mInstance;
    }

    public void add(CocosAdmobActivity.AdmobType type,  String unitId, CocosAdmobActivity.AdmobAlignment alignment, Boolean autoShow) {
        // The key is the segment after the first slash, e.g. "a/123/b" gives "123". A unit id with
        // no slash throws on split[1], and a repeated key replaces the earlier ad.
        String[] split = unitId.split("\\/");
        String key = split[1];

        mAdList.put(key, new CocosAdmobActivity(type, unitId, alignment, autoShow));
    }

    public void remove(String key){
        if (mAdList.containsKey(key)) {
            mAdList.remove(key);
        }
    }

    /**
     * Returns null for an unknown key, which show and hidden treat as nothing to do.
     */
    public CocosAdmobActivity getAd(String key){
        if (!mAdList.containsKey(key)) return null;

        return mAdList.get(key);
    }

}
