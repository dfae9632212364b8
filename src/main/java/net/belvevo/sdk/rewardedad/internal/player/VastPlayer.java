/*
 * Plays the video of one VAST ad and turns player callbacks into ad events for a Listener. A small
 * state machine moves from INITIALIZED to LOADED on the first ready report and to ENDED on the end
 * report. release moves it to RELEASED from any state. Player errors and media load errors both
 * release the player before notifying the listener. Once the player is loaded, a progress tracker
 * is set up, and its callbacks are logged and forwarded to the listener. play and pause act only
 * while the state is LOADED; in any other state they log a warning.
 */
package net.belvevo.sdk.rewardedad.internal.player;

import a2.b2_2;
import a2.g2_2;
import a2.q_2;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.DefaultMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.belvevo.sdk.rewardedad.internal.Util;
import net.belvevo.sdk.rewardedad.internal.logger.ConsoleLogger;
import net.belvevo.sdk.rewardedad.internal.vast.ErrorContainer;
import net.belvevo.sdk.rewardedad.internal.vast.VastAd;

import p3.i_2;

import y2.u_2;
import y2.x_2;

/** Vast 動画の再生をするクラス */
public class VastPlayer {
    private static final String TAG = "VastPlayer";

    /** 状態 */
    private enum State {
        /** 準備中 */
        INITIALIZED,
        /** 準備完了 */
        LOADED,
        /** 終了状態 */
        ENDED,
        /** 解放済み */
        RELEASED
    }

    /** 音量 */
    public enum SoundState {
        /** サイレント */
        OFF(0.0f),
        /** 0.3 位の音量 */
        ON_DUCK(0.3f),
        /** フル音量 */
        ON_FULL(1.0f);
        /**
         * Volume from 0.0 (OFF) through 0.3 (ON_DUCK) to 1.0 (ON_FULL), fixed per constant.
         */
        private final float mVolume;

        SoundState(float volume) {
            mVolume = volume;
        }

        float getVolume() {
            return mVolume;
        }
    }

    /** イベントリスナ */
    public interface Listener {
        void vastPlayerReachedComplete();

        void vastPlayerStarted();

        void vastPlayerReachedFirstQuartile();

        void vastPlayerReachedMidpoint();

        void vastPlayerReachedThirdQuartile();

        void vastPlayerResumed();

        void vastPlayerPaused();

        /**
         * Receives the tracking event list passed up by the progress tracker for a reached
         * progress offset.
         */
        void vastPlayerReachedProgressOffset(List<String> url);

        void vastPlayerEnded();

        /**
         * Receives the error code and message together with the ad's own errors list, taken from
         * vastAd.errors.
         */
        void vastPlayerErrorOccurred(@NonNull ErrorContainer errorContainer, @NonNull List<String> errors);

        void vastPlayerFailedReady(Exception ex);

        void vastPlayerBecameReady();
    }

    // プレイヤに登録されるリスナのイベント
    private final Player.EventListener eventListener =
            new Player.DefaultEventListener() {

                // Only READY and ENDED change the state, and playWhenReady is ignored. READY can
                // be reported more than once, but onReady acts only on the first report, while the
                // state is still INITIALIZED. Any playback state outside the four cases throws.
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    switch (playbackState) {
                        case Player.STATE_IDLE:
                            logger.devel().d(TAG, "STATE_IDLE");
                            break;
                        case Player.STATE_BUFFERING:
                            logger.devel().d(TAG, "STATE_BUFFERING");
                            break;
                        case Player.STATE_READY:
                            onReady();
                            break;
                        case Player.STATE_ENDED:
                            onEnded();
                            break;
                        default:
                            throw new IllegalStateException("Anomaly pattern detected!");
                    }
                }

                public void onTimelineChanged(g2_2 timeline, @Nullable Object manifest, int reason) {
                    logger.prod().d(TAG, String.format(Locale.ROOT, "Timeline and/or manifest changed by reason of %d", reason));
                }

                // Any player error is reported as a general linear error carrying the error's
                // message.
                public void onPlayerError(q_2 error) {
                    // 進行中のトラッカーを停める
                    release();
                    listener.vastPlayerErrorOccurred(new ErrorContainer(ErrorContainer.Code.VAST_ERROR_GENERAL_LINEAR_ERROR, error.getMessage()), vastAd.errors);
                }
            };

    // ソースに登録されるリスナーのイベント
    private final x_2 sourceListener =
            new DefaultMediaSourceEventListener() {

                public void onLoadError(
                        int windowIndex,
                        @Nullable u_2.b_2 mediaPeriodId,
                        MediaSourceEventListener.LoadEventInfo loadEventInfo,
                        MediaSourceEventListener.MediaLoadData mediaLoadData,
                        IOException error,
                        boolean wasCanceled) {
                    // A media load error is reported through vastPlayerFailedReady with the
                    // IOException, not through vastPlayerErrorOccurred, and only after the player
                    // is released.
                    release();
                    listener.vastPlayerFailedReady(error);
                }
            };

    // State
    @NonNull private State state = State.INITIALIZED;

    // Components
    @NonNull private final PlayerView playerView;
    /**
     * Used to build the HandlerDispatcher when the progress tracker is configured.
     */
    @NonNull private final Handler handler;
    @NonNull private final Listener listener;
    @NonNull private final VastAd vastAd;
    /**
     * devel() is used for the idle and buffering trace; prod() is used for warnings, the timeline
     * log and progress logs.
     */
    @NonNull private final ConsoleLogger logger;

    // Core
    @Nullable private b2_2 exoPlayer;
    /**
     * Set up when the player first becomes ready; release stops it if it exists but does not clear
     * the field.
     */
    @Nullable private VastProgressTracker progressTracker;
    /**
     * release removes sourceListener from this source and then clears the field.
     */
    @Nullable private ExtractorMediaSource mediaSource;
    private boolean isFirstPlayFired = false;

    /**
     * @param playerView ビデオ動画を描画する ExoPlayer のビュー
     * @param handler ハンドラ
     * @param listener 再生イベントのリスナ
     * @param vastAd ElementでVASトのコンテンツを持つ
     * @param videoUri vastのメディアファイルの uri
     * @param logger ロガー
     */
    public VastPlayer(
            @NonNull PlayerView playerView,
            @NonNull Uri videoUri,
            @NonNull Handler handler,
            @NonNull Listener listener,
            @NonNull VastAd vastAd,
            @NonNull ConsoleLogger logger) {

        // コンポーネント
        this.playerView = playerView;
        this.handler = handler;
        this.listener = listener;
        this.vastAd = vastAd;
        this.logger = logger;

        // コア
        configurePlayer(playerView.getContext());
        ((b2_2) null).addListener(eventListener);
        throw null;
    }

    // ///////////////////////////////////////////////////////////////////
    // コンストラクタ logic
    // ///////////////////////////////////////////////////////////////////

    public interface IExoPlayerFactory {
        /**
         * Set as Util.exoPlayerFactory to supply the player instance in place of the default one.
         */
        @NonNull
        b2_2 newInstance(@NonNull Context context);
    }

    @NonNull
    private static b2_2 configurePlayer(@NonNull Context context) {
        // A factory set in Util takes priority. Only when it is null is the default player built
        // with ExoPlayerFactory.newSimpleInstance.
        final IExoPlayerFactory vastExoPlayerFactory = Util.exoPlayerFactory;
        if (vastExoPlayerFactory != null) {
            return vastExoPlayerFactory.newInstance(context);
        }
        return ExoPlayerFactory.newSimpleInstance(context, new i_2());
    }

    // ///////////////////////////////////////////////////////////////////
    // Utility logic
    // ///////////////////////////////////////////////////////////////////

    /**
     * 指定リストを全て結合する
     *
     * @param list リスト
     * @param <T> 型
     * @return 結合したリスト
     */
    private static <T> List<T> createJoinedList(@Nullable List<T>... list) {
        // Null lists are skipped and order is kept: ([a, b], null, [c]) gives [a, b, c].
        List<T> joinedList = new ArrayList<>();
        for (List<T> l : list) {
            if (l != null) {
                joinedList.addAll(l);
            }
        }
        return joinedList;
    }

    public void load() {
        throw new IllegalStateException("Player already released");
    }

    /* 解放処理を行うメソッド */
    public void release() {
        // The state is set first, so any ready or end callback that arrives later finds a state
        // other than the expected one and does nothing beyond a log. Later play and pause calls
        // only log a warning.
        state = State.RELEASED;
        if (progressTracker != null) {
            progressTracker.stop();
        }

        playerView.e(null);
        // The null checks make a second release skip the player and the source, though the
        // tracker's stop runs again.
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
        if (mediaSource != null) {
            mediaSource.removeEventListener((MediaSourceEventListener) sourceListener);
            mediaSource = null;
        }
    }

    // ///////////////////////////////////////////////////////////////////
    // イベントリスナメソッド
    // ///////////////////////////////////////////////////////////////////

    private void onEnded() {
        // Only a loaded player can end. An end report arriving in ENDED or RELEASED logs a
        // warning, so vastPlayerEnded fires at most once.
        if (state != State.LOADED) {
            logger.prod().w(TAG, String.format(Locale.ROOT, "end is not permitted, current state is %s", state));
            return;
        }

        state = State.ENDED;
        listener.vastPlayerEnded();
    }

    private void onReady() {
        if (state != State.INITIALIZED) {
            return;
        }

        // The state changes before the tracker is configured and the listener is called, so a
        // repeated READY during these calls returns early.
        state = State.LOADED;
        configureProgressTracker();
        listener.vastPlayerBecameReady();
    }

    // ///////////////////////////////////////////////////////////////////
    // player 制御メソッド
    // ///////////////////////////////////////////////////////////////////

    public void play() {

        // In LOADED the player is never null unless release ran, and release moves the state away
        // from LOADED first.
        if (state == State.LOADED) {
            if (exoPlayer == null) {
                throw new IllegalStateException("Player already released");
            }
            exoPlayer.setPlayWhenReady(true);
            return;
        }
        logger.prod().w(TAG, String.format(Locale.ROOT, "play is not permitted, current state is %s", state));
    }

    public void pause() {
        if (state == State.LOADED) {
            if (exoPlayer == null) {
                throw new IllegalStateException("Player already released");
            }
            exoPlayer.setPlayWhenReady(false);
            return;
        }
        logger.prod().w(TAG, String.format(Locale.ROOT, "pause is not permitted, current state is %s", state));
    }

    public void setSoundState(@NonNull SoundState soundState) {

        soundState.getVolume();
        throw null;
    }

    // ///////////////////////////////////////////////////////////////////
    // getter
    // ///////////////////////////////////////////////////////////////////

    /**
     * @return 再生終了しているかどうか
     */
    public boolean isEnded() {
        return state == State.ENDED;
    }

    /**
     * @return 解放済みかどうか
     */
    public boolean isReleased() {
        return state == State.RELEASED;
    }

    public long getCurrentTime() {

        return 0;
    }

    // ///////////////////////////////////////////////////////////////////
    // Progress Tracker
    // ///////////////////////////////////////////////////////////////////

    @NonNull
    private final VastProgressTracker.Listener progressListener =
            new VastProgressTracker.Listener() {
                // Each progress callback logs its own name at prod debug level and then forwards
                // to the matching vastPlayer* method of the listener.
                @Override
                public void videoViewStarted() {
                    logger.prod().d(TAG, "videoViewStarted");
                    listener.vastPlayerStarted();
                }

                @Override
                public void videoViewReachedFirstQuartile() {
                    logger.prod().d(TAG, "videoViewReachedFirstQuartile");
                    listener.vastPlayerReachedFirstQuartile();
                }

                @Override
                public void videoViewReachedMidpoint() {
                    logger.prod().d(TAG, "videoViewReachedMidpoint");
                    listener.vastPlayerReachedMidpoint();
                }

                @Override
                public void videoViewReachedThirdQuartile() {
                    logger.prod().d(TAG, "videoViewReachedThirdQuartile");
                    listener.vastPlayerReachedThirdQuartile();
                }

                @Override
                public void videoViewReachedComplete() {
                    logger.prod().d(TAG, "videoViewReachedComplete");
                    listener.vastPlayerReachedComplete();
                }

                @Override
                public void videoViewReachedProgressOffset(@NonNull List<String> trackingEvents) {
                    logger.prod().d(TAG, "videoViewReachedProgressOffset");
                    // The tracking events are passed through unchanged as the url list.
                    listener.vastPlayerReachedProgressOffset(trackingEvents);
                }
            };

    @NonNull
    private final VastProgressTracker.VideoPlayer progressVideoPlayerDelegate =
            new VastProgressTracker.VideoPlayer() {
                @Override
                public long getCurrentPosition() {

                    throw new IllegalStateException("Player already released");
                }
            };

    /**
     * Called only from onReady, so it runs on the single INITIALIZED to LOADED transition.
     */
    private void configureProgressTracker() {
        final HandlerDispatcher handlerDispatcher = new HandlerDispatcher(handler);
        throw null;
    }
}
