// Stand-in for the YouTube player library (see YouTubeBaseActivity); its views never fail.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
