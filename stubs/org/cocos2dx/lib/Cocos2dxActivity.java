/*
 * Stand-in for the cocos2d-x engine's activity (org.cocos2dx.lib), which is not rebuilt here: no GL
 * view, no native library and no game scripts. It only records itself as the engine's context and
 * activity when created, as the engine does, so the app's bridge classes can reach it.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        Cocos2dxHelper.sActivity = this;
    }
}
