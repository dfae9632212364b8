/*
 * Stand-in for the cocos2d-x engine's helper (org.cocos2dx.lib): only the running activity, which
 * Cocos2dxActivity sets when it is created.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
    static Activity sActivity;

    public static Activity getActivity() {
        return sActivity;
    }
}
