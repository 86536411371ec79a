/*
 * Custom FrameLayout that plays one URL either in ExoPlayer or in the YouTube Android player.
 * Construction inflates video_layout and looks up three child views. Callers set the URL, and the
 * API key for YouTube, and then call execute, which hides everything and shows only the chosen
 * player. replay, stop and release re-run the YouTube regex on the current URL each time, so
 * changing the URL after execute makes them target the other player.
 */
package com.velnedor.exoplayer2library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoPlayerView extends FrameLayout {

    private Context context;
    /**
     * Null until setUrl; execute, replay, stop and release all pass it to Pattern.matches, which
     * throws on null.
     */
    private String videoUrl = null;
    private String youTubeApiKey;
    private PlayerView exoPlayerView;
    private SimpleExoPlayer exoPlayer;
    private PlayerControlView exoPlayerControlView;
    private YouTubePlayer youTubePlayer;
    private YouTubePlayerView youTubePlayerView;

    public VideoPlayerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(attrs);
    }

    public VideoPlayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(attrs);
    }

    /**
     * Stores the URL only; nothing plays until execute is called.
     */
    public void setUrl(String url) {
        this.videoUrl = url;
    }

    public void setYouTubeApiKey(String youTubeApiKey) {
        this.youTubeApiKey = youTubeApiKey;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void execute() {
        exoPlayerView.setVisibility(GONE);
        exoPlayerControlView.hide();
        youTubePlayerView.setVisibility(GONE);

        // Any URL that is not YouTube-shaped goes to ExoPlayer, whatever its format.
        if (!checkVideoUrlIsYouTube()) {
            executeExoPlayer();
            return;
        }

        final String videoIdToPlay = getYouTubeVideoId();
        // A YouTube URL with no extractable id, or a missing API key, returns with both players
        // hidden, so nothing plays.
        if (videoIdToPlay == null) return;

        if (!checkVideoUrlIsYouTube()) return;
        if (youTubeApiKey == null || youTubeApiKey.isEmpty()) return;

        YouTubePlayer.OnInitializedListener onInitializedListener = new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer youTubePlayer, boolean wasRestored) {
                if (youTubePlayer == null) return;

                VideoPlayerView.this.youTubePlayer = youTubePlayer;
                // When the player restored its own state, cueing is skipped so the restored video
                // is kept.
                if (!wasRestored) {
                    youTubePlayer.cueVideo(videoIdToPlay);
                }

                youTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                    @Override
                    public void onLoading() {

                    }

                    @Override
                    public void onLoaded(String s) {
                        // cueVideo loads without playing, so starting playback here makes the
                        // video autoplay once loaded.
                        youTubePlayer.play();
                    }

                    @Override
                    public void onAdStarted() {

                    }

                    @Override
                    public void onVideoStarted() {

                    }

                    @Override
                    public void onVideoEnded() {

                    }

                    @Override
                    public void onError(YouTubePlayer.ErrorReason errorReason) {

                    }
                });
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
            }
        };

        // If initialization fails, the view stays visible but empty, because the failure callback
        // does nothing.
        youTubePlayerView.setVisibility(VISIBLE);
        youTubePlayerView.initialize(youTubeApiKey, onInitializedListener);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void executeExoPlayer() {
        // Releasing the previous player first means repeated execute calls keep only one ExoPlayer
        // alive.
        if (exoPlayer != null) exoPlayer.release();
        exoPlayer = new SimpleExoPlayer.Builder(context).build();
        exoPlayerView.setVisibility(VISIBLE);
        exoPlayerControlView.show();
        // The built-in controller is off; the separate control view plus the tap handler below
        // take its place.
        exoPlayerView.setUseController(false);
        exoPlayerView.requestFocus();
        exoPlayerView.setPlayer(exoPlayer);
        // A tap on the video toggles play/pause
        exoPlayerView.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP && exoPlayer != null) {
                exoPlayer.setPlayWhenReady(!exoPlayer.getPlayWhenReady());
            }
            // Returning true consumes every touch event, not just the taps that toggle playback.
            return true;
        });

        exoPlayerControlView.setPlayer(exoPlayer);
        // A timeout of 0 keeps the controls shown until onPlayerStateChanged sets a timeout.
        exoPlayerControlView.setShowTimeoutMs(0);

        // The listener keeps this source for re-preparing after an error.
        MediaSource mediaSource = getExoPlayerMediaSource();
        exoPlayer.prepare(getExoPlayerMediaSource());
        exoPlayer.addListener(new ExoPlayerEventImpl(mediaSource));
        exoPlayer.setPlayWhenReady(true);
    }

    /**
     * Picks the player by re-checking the current URL; if the matching player is null, nothing
     * happens.
     */
    public void replay() {
        if (checkVideoUrlIsYouTube() && youTubePlayer != null) {
            youTubePlayer.seekToMillis(0);
            youTubePlayer.play();
            return;
        }

        if (!checkVideoUrlIsYouTube() && exoPlayer != null) {
            exoPlayer.seekTo(0L);
            exoPlayer.setPlayWhenReady(true);
            return;
        }
    }

    public void stop() {
        if (checkVideoUrlIsYouTube() && youTubePlayer != null) {
            youTubePlayer.pause();
            return;
        }

        if (!checkVideoUrlIsYouTube() && exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            return;
        }
    }

    /**
     * Frees only the player that matches the current URL and nulls it, so replay and stop then do
     * nothing until execute runs again.
     */
    public void release() {
        if (checkVideoUrlIsYouTube() && youTubePlayer != null) {
            youTubePlayer.pause();
            youTubePlayer.release();
            youTubePlayer = null;
            return;
        }

        if (!checkVideoUrlIsYouTube() && exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
        }

    }

    private void initView(AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.video_layout, this, true);
        exoPlayerView = findViewById(R.id.exo_player_view);
        exoPlayerControlView = findViewById(R.id.exo_player_control_view);
        youTubePlayerView = findViewById(R.id.youtube_player_view);
    }

    private boolean checkVideoUrlIsYouTube() {
        String pattern = "^(http(s)?:\\/\\/)?((w){3}.)?youtu(be|.be)?(\\.com)?\\/.+";
        return Pattern.matches(pattern, videoUrl);
    }

    private String getYouTubeVideoId() {
        String videoId;
        String pattern = "(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%\u200c\u200b2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*";

        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(videoUrl);

        if (matcher.find()) {
            videoId = matcher.group();
            return videoId;
        } else {
            return null;
        }
    }

    private class ExoPlayerEventImpl implements Player.EventListener {

        private MediaSource loopingSource;
        /**
         * Error recovery depends on this flag, so a source that never reached the ready state is
         * not prepared again and again.
         */
        private boolean readySincePrepare = false;

        ExoPlayerEventImpl(MediaSource source) {
            this.loopingSource = source;
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == Player.STATE_READY) readySincePrepare = true;
            // While paused, the controls stay shown indefinitely; while playing, they are shown
            // and then auto-hide after 3000 ms.
            if (!playWhenReady) {
                exoPlayerControlView.show();
                exoPlayerControlView.setShowTimeoutMs(0);
                return;
            }

            exoPlayerControlView.show();
            exoPlayerControlView.setShowTimeoutMs(3000);
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // A playback error prepares the source again and resumes, but only if playback
            // reached the ready state since the last prepare.
            if (!readySincePrepare) {
                error.printStackTrace();
                return;
            }
            // Clearing the flag before re-preparing means a second error before the next ready
            // state stops the retry loop.
            readySincePrepare = false;
            exoPlayer.stop();
            exoPlayer.prepare(loopingSource);
            exoPlayer.setPlayWhenReady(true);
            error.printStackTrace();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onSeekProcessed() {
        }


    }

    private MediaSource getExoPlayerMediaSource() {
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, "velnedor-exoplayer");
        // Only an exact ".m3u8" ending selects HLS, so "live.m3u8?t=1" is treated as a progressive
        // stream.
        if (videoUrl.endsWith(".m3u8")) {
            return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoUrl));
        } else {
            return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoUrl));
        }
    }
}
