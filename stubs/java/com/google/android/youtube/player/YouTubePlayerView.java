// Stand-in for the YouTube Android Player API, which no package registry serves; only the members
// this app uses. There is no YouTube service to stream from: initialize hands the listener a player
// that keeps the cued video, the position and the play state, calls the state listener the app
// sets, and shows that state as text in the view.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Playback here is only a text label and no video plays. The developer key is ignored,
 * initialisation never fails and wasRestored is always false. The position changes only through
 * seekToMillis, because time does not advance while "playing", unlike the real player, where it
 * runs on.
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TextView stateTextView;

    public YouTubePlayerView(Context context) {
        super(context);
        init(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        stateTextView = new TextView(context);
        stateTextView.setGravity(Gravity.CENTER);
        stateTextView.setTextColor(Color.WHITE); // on the player's black
        addView(stateTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Like the real view, the listener hears back asynchronously, on the main thread.
     */
    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        final PlayerImpl player = new PlayerImpl();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                player.showState();
                listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
            }
        });
    }

    private class PlayerImpl implements YouTubePlayer {

        private String videoId;
        private int positionMillis;
        private boolean playing;
        private boolean released;
        private PlayerStateChangeListener stateChangeListener;

        @Override
        public void cueVideo(final String videoId) {
            checkNotReleased();
            this.videoId = videoId;
            positionMillis = 0;
            playing = false;
            showState();
            if (stateChangeListener != null) {
                stateChangeListener.onLoading();
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!released && stateChangeListener != null) {
                        stateChangeListener.onLoaded(videoId);
                    }
                }
            });
        }

        @Override
        public void play() {
            checkNotReleased();
            if (videoId == null || playing) {
                return;
            }
            playing = true;
            showState();
            // Only onLoading, onLoaded and onVideoStarted are ever called here; unlike the real
            // player, nothing ends a video, starts an ad or reports an error.
            if (stateChangeListener != null) {
                stateChangeListener.onVideoStarted();
            }
        }

        @Override
        public void pause() {
            checkNotReleased();
            playing = false;
            showState();
        }

        @Override
        public void seekToMillis(int milliSeconds) {
            checkNotReleased();
            positionMillis = Math.max(0, milliSeconds);
            showState();
        }

        @Override
        public void release() {
            released = true;
            playing = false;
            stateChangeListener = null;
            showState();
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            checkNotReleased();
            stateChangeListener = listener;
        }

        private void checkNotReleased() {
            if (released) {
                throw new IllegalStateException("This YouTubePlayer has been released");
            }
        }

        void showState() {
            String state;
            if (released) {
                state = "released";
            } else if (videoId == null) {
                state = "ready";
            } else {
                state = (playing ? "playing " : "paused ") + videoId + " at " + (positionMillis / 1000) + " s";
            }
            stateTextView.setText("YouTube: " + state);
        }
    }
}
