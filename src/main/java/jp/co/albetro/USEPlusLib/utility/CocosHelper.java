/*
 * Static accessors for the running Cocos2d-x activity and its context, used by the helper classes
 * above.
 */
package jp.co.albetro.USEPlusLib.utility;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class CocosHelper {
    public static Cocos2dxActivity getActivity() {
        return (Cocos2dxActivity) Cocos2dxHelper.getActivity();
    }

    public static Context getContext() {
        getActivity();
        return Cocos2dxActivity.getContext();
    }
}
