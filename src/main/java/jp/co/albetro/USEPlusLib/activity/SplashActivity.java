/*
 * Shows the lib_splash layout without a title bar for postDelayedMillSec milliseconds, then opens
 * AppActivity and finishes itself.
 */
package jp.co.albetro.USEPlusLib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import jp.co.albetro.UltrasoundBarrier.AppActivity;
import jp.co.albetro.UltrasoundBarrier.R;

/*
 * スプラッシュ画面
 */

public class SplashActivity extends Activity {
	/**
	 * Read once in onCreate, so changing it afterwards does not move the pending transition.
	 */
	public int postDelayedMillSec = 1500;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // タイトルバーを表示しない
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // レイアウト設定
		setContentView(R.layout.lib_splash);
		
        //postDelayedMillSecミリ秒待機
        Handler hdl = new Handler();
        // The no-argument Handler binds to the looper of the thread running onCreate, which is the
        // main thread.
        hdl.postDelayed(new SplashCompleted(), postDelayedMillSec);
    }
    
    //戻るキーが押下された時
    @Override
    public void onBackPressed(){
    }

    //スプラッシュ画面終了
    class SplashCompleted implements Runnable {
        //メイン画面へ遷移
		@Override
		public void run() {
	        try {
	            Intent intent = new Intent(getApplication(), AppActivity.class);
	            startActivity(intent);
	        	// finish after startActivity drops the splash from the back stack, and the empty
	        	// onBackPressed keeps Back from closing it during the wait.
	        	finish();
	        } catch(Exception e) {
	        	
	        }
			
		}
    }

}
