/*
 * The app's activity, which takes all of its behavior from Cocos2dxActivity.
 */
package jp.co.albetro.UltrasoundBarrier;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
}
