package com.velnedor.aclassonemobile.util;

import android.content.Intent;

import com.velnedor.aclassonemobile.VideoPlayerActivity;
import com.velnedor.aclassonemobile.context.ApplicationContextProvider;
import com.velnedor.aclassonemobile.videojsontranslation.MovieData;
import com.velnedor.aclassonemobile.videojsontranslation.MovieVO;
import com.velnedor.aclassonemobile.videojsontranslation.MovieVideoData;
import com.velnedor.aclassonemobile.videojsontranslation.MovieVideoInfo;
import com.velnedor.aclassonemobile.videojsontranslation.MovieVideoSource;

/**
 * Builds the Intent that plays a film in VideoPlayerActivity (extras VIDEO_URL and VIDEO_TITLE).
 * The caller starts it.
 */
public class VideoProvider {

    private static VideoProvider instance = null;

    public static VideoProvider getInstance() {
        if (instance == null) {
            instance = new VideoProvider();
        }
        return instance;
    }

    private VideoProvider() {
    }

    /**
     * The player Intent for a film reply of /api_movie/movie, or null when the reply has no
     * playable source yet (the callers then tell the user that the video is not ready). The title
     * is the source's title, else the film info's title.
     */
    public Intent movieVOProcess(MovieVO movieVO) {
        if (movieVO == null) {
            return null;
        }

        MovieData movieData = movieVO.getData();
        if (movieData == null) {
            return null;
        }

        MovieVideoData videoData = movieData.getVideoData();
        if (videoData == null) {
            return null;
        }

        MovieVideoSource source = videoData.getSource();
        if (source == null || source.getUrl() == null || source.getUrl().trim().isEmpty()) {
            return null;
        }

        String title = source.getTitle();
        MovieVideoInfo info = videoData.getVideoInfo();
        if ((title == null || title.isEmpty()) && info != null) {
            title = info.getTitle();
        }

        return movieProcess(title, source.getUrl().trim());
    }

    /**
     * The player Intent for a film given by its address (a web address, a YouTube link or a local
     * file URI) and its title.
     */
    public Intent movieProcess(String title, String url) {
        Intent intent = new Intent(ApplicationContextProvider.getContext(), VideoPlayerActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra(VideoPlayerActivity.BUNDLE_KEY_VIDEO_URL, url);
        intent.putExtra(VideoPlayerActivity.BUNDLE_KEY_VIDEO_TITLE, title == null ? "" : title);
        return intent;
    }
}
