/*
 * Logs in to the IES host, opens the film list, and waits for two titles and their downloaded
 * thumbnails. It then plays one film in ExoPlayer, checking the URI, the playback and the decoded
 * frames, and stops it with the close button. Last, it opens the second film, which the host
 * reports as playing in YouTube. A new Host is started before the test and closed after it.
 */
package com.velnedor.aclassonemobile.learningFilm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.ui.PlayerView;
import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.VideoPlayerActivity;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Learning films: the list with its thumbnails, then a film in ExoPlayer and a YouTube film. */
@RunWith(RobolectricTestRunner.class)
public class LearningFilmJobTest {

    private Host host;

    @Before
    public void startStandIns() throws Exception {
        host = Host.start();
    }

    @After
    public void stop() {
        host.close();
    }

    /** The row's cover: the downloaded thumbnail once it has come. */
    private boolean hasThumbnail(String title) {
        // Finds the view showing the title, then walks up its parents until reaching the row
        // layout. With no such row, v becomes null and the method returns false.
        View v = host.find("text:" + title);
        while (v != null && v.getId() != R.id.common_list_item_layout) {
            v = (View) v.getParent();
        }
        // Only a BitmapDrawable counts as the downloaded cover.
        return v != null && ((ImageView) v.findViewById(R.id.common_list_item_imageview)).getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void theListWithThumbnailsThenPlayingFilms() throws Exception {
        host.loginIes("s1001", "apple1001");
        host.tap("id:menu_btn");
        host.pass(500);
        host.tap("id:film_container");
        host.until(() -> host.texts().contains("Adding fractions") && host.texts().contains("Phonics song"), 10000);
        assertTrue(host.texts().contains("Date: 2024/09/02 09:00"));

        host.until(() -> hasThumbnail("Adding fractions") && hasThumbnail("Phonics song"), 10000);
        // The thumbnail is also stored as a file, named 101_301.png, in the thumbnail path.
        assertTrue(new File(PreferenceProvider.getInstance().getThumbnailPath(), "101_301.png").isFile());

        host.tap("text:Adding fractions");
        host.until(() -> host.current() instanceof VideoPlayerActivity, 10000);
        assertTrue(host.texts().contains("Adding fractions"));
        Player player = ((PlayerView) host.find("id:exo_player_view")).getPlayer();
        // The media URI is the IES base URL followed by /files/films/301.mp4.
        assertEquals(host.ies.url + "/files/films/301.mp4", player.getCurrentMediaItem().playbackProperties.uri.toString());
        // the served film plays on the device's decoder: ready, playing, and its position moves
        host.until(() -> player.getPlaybackState() == Player.STATE_READY && player.isPlaying(), 10000);
        // The position is read before one second passes; a larger value afterwards shows that time
        // moves on.
        long at = player.getCurrentPosition();
        host.pass(1000);
        assertTrue(player.getCurrentPosition() > at);
        // its picture is decoded: frames come out of the device's decoder
        DecoderCounters frames = ((SimpleExoPlayer) player).getVideoDecoderCounters();
        // Rendered plus skipped output buffers above zero means at least one frame left the
        // decoder.
        assertTrue(frames != null && frames.renderedOutputBufferCount + frames.skippedOutputBufferCount > 0);

        // the close button stops it
        host.tap("id:exit_btn");
        host.until(() -> host.current() instanceof LearningFilmHomeActivity, 5000);
        // After exit the player is not playing, and its position stays the same across a second.
        assertFalse(player.isPlaying());
        at = player.getCurrentPosition();
        host.pass(1000);
        assertEquals(at, player.getCurrentPosition());

        host.tap("text:Phonics song");
        // The second film is not played in ExoPlayer; the host's YouTube text names it and starts
        // at 0 s.
        host.until(() -> host.texts().contains("YouTube: playing phonics302 at 0 s"), 10000);
    }
}
