/*
 * Chooses one ad network for the app from App flags, loads its interstitial, and then opens a
 * bottom banner as a separate window. Constructing an Interstitial instance starts the chain on
 * the UI thread. The first flagged provider among Adfuri, iMobile and nend is tried, else AdMob,
 * and each load method first calls the matching App.setAdType method. Failure callbacks pass
 * loading from Adfuri to iMobile and from iMobile to nend. A successful interstitial load calls
 * initializeBanner. show then plays the interstitial, or for the Banner type makes each existing
 * banner view visible, and hidden makes them invisible.
 */
package jp.co.albetro.USEPlusLib.activity;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Random;

import jp.co.imobile.sdkads.android.FailNotificationReason;
import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;
import jp.co.albetro.USEPlusLib.utility.CocosHelper;
import jp.co.albetro.UltrasoundBarrier.App;
import jp.tjkapp.adfurikunsdk.moviereward.CytazoBanner;
import jp.tjkapp.adfurikunsdk.moviereward.CytazoBannerAdInfo;
import jp.tjkapp.adfurikunsdk.moviereward.CytazoBannerLoadListener;
import jp.tjkapp.adfurikunsdk.moviereward.CytazoInter;
import jp.tjkapp.adfurikunsdk.moviereward.CytazoInterListener;
import jp.tjkapp.adfurikunsdk.moviereward.CytazoMovieError;
import jp.tjkapp.adfurikunsdk.moviereward.InterData;

import net.nend.android.NendAdFullBoard;
import net.nend.android.NendAdFullBoardLoader;
import net.nend.android.NendAdInterstitialVideo;
import net.nend.android.NendAdView;

/**
 * Loads and shows one ad type through whichever provider the App flags select. When a provider
 * fails, loading falls back from Cytazo to iMobile to nend. The banner is created only after
 * the interstitial of the active provider is ready.
 */
public class CocosAdmobActivity {
    /**
     * Only Interstitial starts loading at construction, and show and hidden branch on this value.
     */
    public enum AdmobType {
         Banner,
         Interstitial,
     }

    public enum AdmobAlignment {
         TOP,
         BOTTOM,
         ALL
     }

//    SDK登録敏感情報
    private static final String IMOBILE_PID = "YOUR_IMOBILE_PID";
    private static final String IMOBILE_MID = "YOUR_IMOBILE_MID";
    private static final String IMOBILE_BANNER_SID = "YOUR_IMOBILE_BANNER_SID";
    private static final String IMOBILE_FULLSCREENAD_SID = "YOUR_IMOBILE_FULLSCREENAD_SID";
    private static final String CYTAZO_BANNER_APPID = "YOUR_CYTAZO_BANNER_APPID";
    private static final String CYTAZO_INTER_APPID = "YOUR_CYTAZO_INTER_APPID";

// Admob
    private AdmobType mAdType = AdmobType.Banner;
    private String mAdmobBannerUnitId = "YOUR_ADMOB_BANNER_UNIT_ID";
    private String mAdmobInterstisialUnitId = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
    /**
     * Set only by the AdMob branch of initializeBanner; once it is non-null, the AdMob reload
     * after each show no longer builds another banner.
     */
    private AdView mBannerView = null;
    private WindowManager _windowManager = null;
    /**
     * Null until an AdMob load succeeds, again after a failed load, and right after each show, so
     * show skips AdMob while it is null.
     */
    private InterstitialAd mInterstitial;

// 即時利用かどうか
    private boolean mImmediately = false;

// 画面の位置
    private AdmobAlignment mBannerAlignment = null;

// nend(インタースティシャルフルボード)
    private NendAdFullBoardLoader mAdLoader;
    /**
     * Full board from the last successful nend load; show skips nend while this is null.
     */
    private NendAdFullBoard mAd;
    private String nend_app_key = "YOUR_NEND_APP_KEY";
    private int nend_spot_id = 0;
    private NendAdView nendAdView;
    private String nend_banner_app_key = "YOUR_NEND_BANNER_APP_KEY";
    private int nend_banner_spot_id = 0;

// アドフリくん（インタースティシャル）
    private CytazoInter AdfuriInterstitial;

// アドフリくん（バナー）
    private CytazoBanner AdfuriBanner;
    private CytazoBannerLoadListener AdfuriBannerLoadListener;
    /**
     * Window-level frame that wraps the Cytazo banner view; show and hidden toggle this frame
     * rather than the banner itself.
     */
    private FrameLayout AdfuriBannerViewFrame;
    private CytazoBannerAdInfo mBannerInfo ;

// iMobile
    FrameLayout imobileAdLayout;

//他のパラメータ
    private NendAdInterstitialVideo mNendAdInterstitialVideo;

    /**
     * Stores the type, flag and alignment, then posts to the UI thread; a Banner instance loads
     * nothing here, so in this class banners are created from the load callbacks of an
     * Interstitial instance.
     */
    public CocosAdmobActivity(final AdmobType adType, final String adUnitId, final AdmobAlignment pos,
                              boolean immediate) {
        mAdType = adType;
        mImmediately = immediate;
        mBannerAlignment = pos;

        CocosHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (adType) {
                    case Banner:
                        break;
                    case Interstitial:
                        initializeInterstitialAd();
                        break;
                }
            }
        });
    }

    /**
     * Casts the shared context; the cast throws ClassCastException if CocosHelper's context is not
     * an Activity.
     */
    private Activity getActivity() {
        return (Activity)CocosHelper.getContext();
    }

// Interstitial Ad の読み込み開始・広告開始処理
    private void initializeInterstitialAd() {
        // The checks run in a fixed order, so when several flags are set Adfuri wins over iMobile
        // and iMobile over nend; AdMob is used only when none is set.
        CocosHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
// アドフリくん
                if (App.isAdfuri()) {
                    loadAdfuri();
                }
// IMOBILE
                else if (App.isImobile()) {
                    loadImobile();
                }
// NEND
                else if (App.isNend()) {
                    loadNend();
                }
// Admob
                else {
                    loadAdmob();
                }
            }
        });
    }

    public void loadAdfuri() {
// 広告タイプを変更する
        App.setAdType_Adfuri();

        // Each call builds a new CytazoInter and replaces any earlier one held in
        // AdfuriInterstitial.
        AdfuriInterstitial = new CytazoInter(CYTAZO_INTER_APPID, getActivity());
        CytazoInterListener listener = new CytazoInterListener()  {
            @Override
            public void onPrepareSuccess(boolean isReward) {
// 準備完了したらバナー広告を読み込む。
                initializeBanner();
            }

            @Override
            public void onPrepareFailure(CytazoMovieError error)  {
// 広告の読み込み（初期化）に失敗したらImobileを読み込む
                loadImobile();
            }

            @Override
            public void onStartShowing(InterData arg0)  {
                Log.d("Adfuri", "onStartShowing");
            }

            @Override
            public void onStartPlaying(InterData arg0)  {
                Log.d("Adfuri", "onStartPlaying");
            }

            @Override
            public void onFinishedPlaying(InterData arg0)  {
                Log.d("Adfuri", "onFinishedPlaying");
            }

            @Override
            public void onFailedPlaying(InterData arg0)  {
                Log.d("Adfuri", "onFailedPlaying");
            }

            @Override
            public void onAdClose(InterData arg0)  {
                Log.d("Adfuri", "onAdClose");
            }

            @Override
            public void onClick(InterData arg0)  {
            }
        };
        AdfuriInterstitial.setCytazoInterListener(listener);

        AdfuriInterstitial.onStart();
        AdfuriInterstitial.onResume();
        AdfuriInterstitial.load();

        // The banner listener is only stored here; initializeBanner attaches it to the
        // CytazoBanner it creates. On load it keeps the info and plays that banner if it exists; a
        // null bannerInfo is ignored.
        AdfuriBannerLoadListener = new CytazoBannerLoadListener() {
            @Override
            public void onBannerLoadFinish(CytazoBannerAdInfo bannerInfo, String appId) {
                if (bannerInfo != null) {
                    mBannerInfo = bannerInfo;
                    if (AdfuriBanner != null) {
                        AdfuriBanner.play();
                    }
                }
            }

            @Override
            public void onBannerLoadError(CytazoMovieError error, String appId) {

            }
        };
    }

    public void loadImobile() {
// 広告タイプを変更する
        App.setAdType_Imobile();

        Activity activity = getActivity();

        // Both spots are registered and started, but only the full-screen spot gets a listener, so
        // its readiness alone triggers the banner and its failure alone triggers the fallback.
        ImobileSdkAd.registerSpotInline(activity, IMOBILE_PID, IMOBILE_MID, IMOBILE_BANNER_SID);
        ImobileSdkAd.registerSpotFullScreen(activity, IMOBILE_PID, IMOBILE_MID, IMOBILE_FULLSCREENAD_SID);

        // "広告を取得する"メソッドを呼び出します
        ImobileSdkAd.start(IMOBILE_BANNER_SID);
        ImobileSdkAd.start(IMOBILE_FULLSCREENAD_SID);

// "スポット"をリスナーにセットします
        ImobileSdkAd.setImobileSdkAdListener(IMOBILE_FULLSCREENAD_SID, new ImobileSdkAdListener() {
            @Override
            public void onAdReadyCompleted() {
// "広告取得準備完了"イベント発生時にバナー広告リクエスト実施
                super.onAdReadyCompleted();
                initializeBanner();
            }

            @Override
            public void onFailed(FailNotificationReason reason) {
                // Only the five listed reasons fall through to nend, and any other reason leaves
                // iMobile in place. activityDestory is called before loadNend switches the
                // provider.
                switch (reason) {
                    // 広告取得に失敗した場合はnendを読み込む
                    case AUTHORITY:
                    case UNKNOWN:
                    case PERMISSION:
                    case RESPONSE:
                    case NOT_DELIVERY_AD:
                        ImobileSdkAd.activityDestory();
                        loadNend();
                        break;
                }
            }
        });
    }

// nendを読み込む
    public void loadNend()  {
        try {
// 広告タイプを変更する
            App.setAdType_Nend();

            // On success the full board goes into mAd for show and the banner is started. On
            // failure nothing is stored, so mAd keeps its earlier value.
            mAdLoader = new NendAdFullBoardLoader(CocosHelper.getContext(), nend_spot_id, nend_app_key);
            mAdLoader.loadAd(new NendAdFullBoardLoader.Callback() {
                @Override
                public void onSuccess(NendAdFullBoard nendAdFullBoard) {
                    mAd = nendAdFullBoard;
//次にバナー広告を読み込む
                    initializeBanner();
                }

                @Override
                public void onFailure(NendAdFullBoardLoader.FullBoardAdError fullBoardAdError) {
                    fullBoardAdError.ordinal();
                }
            });
        }
        catch (Exception exception) {
            exception.getStackTrace();
        }
    }

// Admob実行
    public void loadAdmob() {
        try {
// 広告タイプを変更する
            App.setAdType_Admob();

// 広告読み込みリクエストを作成する
            AdRequest adRequest = new AdRequest.Builder().build();

// 次に仮読み込み
            InterstitialAd.load(CocosHelper.getContext(), mAdmobInterstisialUnitId, adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
// 広告読み込み完了を保持しておく
                            mInterstitial = interstitialAd;

//次にバナー広告を読み込む (表示後の再読み込みでは既存のバナーを使う)
                            if (mBannerView == null) {
                                initializeBanner();
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
// 広告の読み込みに失敗
                            mInterstitial = null;
                        }
                    });
        }

        catch(Exception exception) {
            exception.getStackTrace();
        }
    }


// bannerを生成
    public void initializeBanner() {
        CocosHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Context context = CocosHelper.getContext();
                // The WindowManager is fetched once and reused for every banner window added
                // later.
                if (_windowManager == null) {
                    _windowManager = (WindowManager) CocosHelper.getActivity().getSystemService(Context.WINDOW_SERVICE);
                }
                WindowManager.LayoutParams mParam = new WindowManager.LayoutParams();
                // TYPE_APPLICATION_PANEL puts the banner in its own panel window over the activity
                // window, outside the Cocos view tree. FLAG_NOT_FOCUSABLE keeps key input going to
                // the game.
                mParam.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
                mParam.width = WindowManager.LayoutParams.WRAP_CONTENT;
                mParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
                mParam.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                // Bottom-centred wrap-content is the default placement; the nend branch overrides
                // both size and gravity.
                mParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

// アドフリくん
                if (App.isAdfuri()) {
// 下部に配置するので、フレーム型のレイアウトを挟む。
                    AdfuriBannerViewFrame = new FrameLayout(getActivity());
                    // The banner is 320x50 dp converted to pixels, for example 640x100 at density
                    // 2.0.
                    AdfuriBanner = new CytazoBanner(getActivity(), CYTAZO_BANNER_APPID, convertDpToPx(320), convertDpToPx(50));
                    AdfuriBanner.setCytazoBannerLoadListener(AdfuriBannerLoadListener);

// bottomに表示にする
                    _windowManager.addView(AdfuriBannerViewFrame, mParam);
                    AdfuriBannerViewFrame.addView(AdfuriBanner.getBannerView());

                    AdfuriBanner.onResume();
                    AdfuriBanner.load();
                }

// IMOBILE
                else if (App.isImobile()) {
                    // The null check stops a second call from adding another iMobile window.
                    if (imobileAdLayout == null) {
                        imobileAdLayout = new FrameLayout(getActivity());
                        _windowManager.addView(imobileAdLayout, mParam);
                        ImobileSdkAd.showAd(getActivity(), IMOBILE_BANNER_SID, imobileAdLayout, true);
                    }
                }

// nend
                else if (App.isNend()) {
                    nendAdView = new NendAdView(context, nend_banner_spot_id, nend_banner_app_key);
                    // nend gets a fixed 320x50 dp window with gravity BOTTOM only, replacing the
                    // centred wrap-content default.
                    mParam.width = convertDpToPx(320);
                    mParam.height = convertDpToPx(50);
                    mParam.gravity = Gravity.BOTTOM;
                    nendAdView.setLayoutParams(mParam);
                    _windowManager.addView(nendAdView, mParam);
                    nendAdView.loadAd();
                }
// admob
                else {
                    // The view goes into its window right after loadAd is issued, so the window
                    // exists while the request is still in flight.
                    mBannerView = new AdView(context);
                    mBannerView.setAdUnitId(mAdmobBannerUnitId);
                    mBannerView.setAdSize(AdSize.BANNER);

// このリクエストを使って広告を読み込む
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mBannerView.loadAd(adRequest);

// bottomの場合はこの表記法
                    _windowManager.addView(mBannerView, mParam);
                }
            }
        });
    }

    /**
     * Rounds half up by adding 0.5 before the int cast. For example, 50 dp at density 1.5 gives
     * 75.5, which becomes 75, and at 2.625 it gives 131.75, which becomes 131.
     */
    public static int convertDpToPx(int dp){
        float displayDensity = CocosHelper.getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * displayDensity + 0.5);
    }

    public void show() {
        CocosHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mAdType == AdmobType.Interstitial) {
                    // Once an interstitial has been shown, later calls return without showing.
                    // nextInt(100) yields 0 to 99, and only 96 to 99 clear the flag, so each
                    // blocked call has a 4 in 100 chance of letting the next call through.
                    if(App.isShowedAd) {
// 表示済みの場合は表示せず、約4%の確率で次回の表示を許可する
                        Random rnd = new Random();
                        int n = rnd.nextInt(100);
                        App.isShowedAd = n <= 95;
                        return;
                    }
                    // The flag is set before the provider call, so the call counts as shown even
                    // when the provider has nothing ready, such as a null mAd or mInterstitial.
                    App.isShowedAd = true;

                    Activity activity = getActivity();
// アドフリくん
                    if(App.isAdfuri()) {
                        AdfuriInterstitial.play();
                    }
// Imobile
                    else if (App.isImobile()) {
                        ImobileSdkAd.showAd(activity, IMOBILE_FULLSCREENAD_SID);
                    }
// Nend
                    else if (App.isNend()) {
                        if(mAd != null) {
                            mAd.show(activity);
                        }
                    }
// admob
                    else {
                        // Clearing mInterstitial before loadAdmob stops the used ad from being
                        // shown twice. The reload's callback fills it again and skips
                        // initializeBanner because mBannerView already exists.
                        if (mInterstitial != null) {
                            mInterstitial.show(activity);
// 広告は一度しか表示できないので、次の広告を読み込む
                            mInterstitial = null;
                            loadAdmob();
                        }
                    }
                }
                else {
                    // Makes each banner view that exists visible, whichever provider built it; the
                    // null checks skip the ones never created.
                    if (mBannerView != null) {
                        mBannerView.setVisibility(View.VISIBLE);
                    }
                    if (nendAdView != null) {
                        nendAdView.setVisibility(View.VISIBLE);
                    }
                    if (imobileAdLayout != null) {
                        imobileAdLayout.setVisibility((View.VISIBLE));
                    }
                    if (AdfuriBannerViewFrame != null) {
                        AdfuriBannerViewFrame.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    public void hidden() {
// インタースティシャルの場合は動作なし
        if(mAdType == AdmobType.Interstitial) {
            return;
        }

        // INVISIBLE keeps each banner window attached and sized, so show only has to flip it back.
        CocosHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBannerView != null) {
                    mBannerView.setVisibility(View.INVISIBLE);
                }
                if (nendAdView != null) {
                    nendAdView.setVisibility(View.INVISIBLE);
                }
                if (imobileAdLayout != null) {
                    imobileAdLayout.setVisibility((View.INVISIBLE));
                }
                if (AdfuriBannerViewFrame != null) {
                    AdfuriBannerViewFrame.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Returns the type fixed at construction.
     */
    public AdmobType getAdmodType() {
        return this.mAdType;
    }
}
