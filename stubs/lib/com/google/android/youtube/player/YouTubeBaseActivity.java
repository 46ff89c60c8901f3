// Stand-in for the YouTube player library, a renderer from outside that no registry serves: its
// views initialise at once, report success, and show the id of the video they are given.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
