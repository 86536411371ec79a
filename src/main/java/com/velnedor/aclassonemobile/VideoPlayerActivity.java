/*
 * Plays one video in a screen-on activity. The URL and title come from the intent extras under the
 * two key constants. The title view is cleared first, so a missing title leaves it empty.
 * VideoPlayerView gets the URL and an API key before execute starts playback, and the exit button
 * stops the player before closing the activity.
 */
package com.velnedor.aclassonemobile;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.velnedor.exoplayer2library.VideoPlayerView;

public class VideoPlayerActivity extends YouTubeBaseActivity {

    /**
     * Intent extra keys that callers must use when starting this activity.
     */
    public static final String BUNDLE_KEY_VIDEO_URL = "VIDEO_URL";
    public static final String BUNDLE_KEY_VIDEO_TITLE = "VIDEO_TITLE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ((TextView)findViewById(R.id.video_title)).setText("");
        if(getIntent().getExtras() != null){
            String title = getIntent().getExtras().getString(BUNDLE_KEY_VIDEO_TITLE);
            ((TextView)findViewById(R.id.video_title)).setText(title);
        }

        // getStringExtra returns null when the extra is absent, and that null is passed on to
        // setUrl.
        String url = getIntent().getStringExtra(BUNDLE_KEY_VIDEO_URL);
        VideoPlayerView videoPlayerView = (VideoPlayerView)findViewById(R.id.video_player_view);
        videoPlayerView.setUrl(url);
        videoPlayerView.setYouTubeApiKey("YOUR_YOUTUBE_API_KEY");
        videoPlayerView.execute();
        findViewById(R.id.exit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Playback is stopped explicitly before the activity finishes.
                videoPlayerView.stop();
                finish();
            }
        });
    }
}
