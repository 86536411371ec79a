// Stand-in for the YouTube Android Player API, which no package registry serves; only the members
// this app uses. The real class hosts YouTubePlayerViews; here it is a plain Activity.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
