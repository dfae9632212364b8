/*
 * Analytics entry points: initilize only fetches the Cocos context, and sendTrakingScreen has an
 * empty body.
 */
package jp.co.albetro.USEPlusLib.naitive;

import jp.co.albetro.USEPlusLib.utility.CocosHelper;

public class NaitiveAnalytics {
    public static void initilize(String gaTrackingID) {
        CocosHelper.getContext();
    }

    public static void sendTrakingScreen(String screenname) {

    }

}
