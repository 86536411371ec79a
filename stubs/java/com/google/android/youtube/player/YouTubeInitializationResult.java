// Stand-in for the YouTube Android Player API, which no package registry serves; only the members
// this app uses. The stand-in player always initialises, so only SUCCESS is ever produced.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS
}
