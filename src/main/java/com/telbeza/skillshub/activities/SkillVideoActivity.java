/*
 * Plays one of a list of YouTube videos passed in the launching intent, and shows a looping local
 * background clip while the user picks among several. onCreate wires the views and starts two
 * asynchronous initializations with the same key: one for the thumbnail view and one for the
 * player view. The thumbnail callback reads the intent's list and strips a "youtube:" prefix from
 * each entry. With one video it loads that video's thumbnail; with more it builds one button per
 * video over a background clip that a MediaPlayer draws on a SurfaceView. The play button loads
 * the video at mVideoIndex, which the selection buttons set, once the player is ready.
 */
package com.telbeza.skillshub.activities;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.telbeza.skillshub.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SkillVideoActivity extends YouTubeBaseActivity implements
        YouTubePlayer.OnInitializedListener, YouTubeThumbnailView.OnInitializedListener,
        SurfaceHolder.Callback {


    /**
     * Intent extra keys: SKILL_VIDEO holds a string array list of video entries, and SKILL_TITLE
     * holds the skill name.
     */
    private static final String SKILL_VIDEO = "skill_video";
    private static final String SKILL_TITLE = "skill_title";
    private YouTubeThumbnailView mVideoThumbnail;
    private ImageView mPlayBtn;
    private YouTubeThumbnailLoader mThumbnailLoader;
    private YouTubePlayer mYoutubePlayer;
    /**
     * Null until the thumbnail loader initializes, and still null afterwards if the intent carried
     * no video list.
     */
    private List<String> mVideoUrl;
    private Toolbar mToolbar;
    private SurfaceView mBgVideoView;
    private RelativeLayout mBgDimLayout , mContentHolder;
    private LinearLayout mButtonHolder;
    private String mPath;
    /**
     * Index into mVideoUrl that the play button loads. It stays 0 unless a selection button is
     * tapped, so a single video always plays entry 0.
     */
    private int mVideoIndex = 0;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Created only in the multi-video branch and otherwise left null, which is why the surface and
     * destroy callbacks check it for null.
     */
    private android.media.MediaPlayer mMediaPlayer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_video);
        mVideoThumbnail = (YouTubeThumbnailView) findViewById(R.id.youtubethumbnailview);
        YouTubePlayerView videoView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        mPlayBtn = (ImageView) findViewById(R.id.btn_play);
        mBgVideoView = (SurfaceView) findViewById(R.id.bg_video);
        mBgDimLayout = (RelativeLayout) findViewById(R.id.bg_dim);
        mToolbar = (Toolbar) findViewById(R.id.skill_video_toolbar);
        mButtonHolder = (LinearLayout) findViewById(R.id.button_container);
        mContentHolder =(RelativeLayout) findViewById(R.id.content_holder);

        ImageView backBtn = (ImageView) mToolbar.findViewById(R.id.video_back_btn);
        TextView skillTitle = (TextView) findViewById(R.id.skill_title);

        // Setting Skill Title here
        String skillTitleContent = getIntent().getStringExtra(SKILL_TITLE);
        // Builds the text as the resource prefix, then the title, then a closing quote. If the
        // extra is absent, string concatenation inserts "null".
        skillTitle.setText(getResources().getString(R.string.video_content) + skillTitleContent + "\"");
        TextView toolBarTitle = (TextView) mToolbar.findViewById(R.id.video_toolbar_title);
        toolBarTitle.setText(skillTitleContent);

        // Runs onBackPressed from a touch listener and returns false, so the touch is not reported
        // as consumed.
        backBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onBackPressed();
                return false;
            }
        });
        // Both callbacks arrive later and in no fixed order, so the play button has to check both
        // mVideoUrl and mYoutubePlayer before it loads anything.
        mVideoThumbnail.initialize(getBaseContext().getString(R.string.youtubeAPIKey), this);
        videoView.initialize(getBaseContext().getString(R.string.youtubeAPIKey), this);




        mPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlayBtn.setVisibility(View.INVISIBLE);
                // Covers a tap that comes before either initialization finishes, as well as the
                // case where no videos were passed in.
                if (mVideoUrl != null && !mVideoUrl.isEmpty() && mYoutubePlayer != null) {
                    mVideoThumbnail.setVisibility(View.INVISIBLE);
                    mYoutubePlayer.loadVideo(mVideoUrl.get(mVideoIndex));
                } else {
                    Toast.makeText(getApplicationContext(), "No video Available ", Toast.LENGTH_LONG).show();
                }
            }
        });


    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs only when the activity handles configuration changes itself rather than being
        // recreated. The toolbar is hidden in landscape so the player can use the space.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mToolbar.setVisibility(View.INVISIBLE);

        } else {
            mToolbar.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {
        // Stores the player for the play button; the restored flag is ignored.
        mYoutubePlayer = youTubePlayer;
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        Toast.makeText(this, "Failure " + youTubeInitializationResult.toString(), Toast.LENGTH_LONG).show();
    }

    private final class ThumbnailLoadedListener implements
            YouTubeThumbnailLoader.OnThumbnailLoadedListener {

        @Override
        public void onThumbnailError(YouTubeThumbnailView youtubeThumbnailView,
                                     YouTubeThumbnailLoader.ErrorReason errorReason) {

        }

        @Override
        public void onThumbnailLoaded(YouTubeThumbnailView youTubeThumbnailView, String s) {

        }
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onInitializationSuccess(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader youTubeThumbnailLoader) {
        // Kept in a field so the selection listener can point the thumbnail at another video
        // later.
        mThumbnailLoader = youTubeThumbnailLoader;
        mThumbnailLoader.setOnThumbnailLoadedListener(new ThumbnailLoadedListener());
        List<String> videoArray = getIntent().getStringArrayListExtra(SKILL_VIDEO);
        List<String> videoUrls = null;
        if (videoArray != null) {

            videoUrls = new ArrayList<>();
            for (String v :
                    videoArray) {
                // For example, "youtube:abc123" becomes "abc123". Entries without the prefix are
                // kept unchanged.
                v = v.replace("youtube:","");
                videoUrls.add(v);

            }
        }

        mVideoUrl = videoUrls;

        // No videos passed; the play button reports this to the user
        if (mVideoUrl == null || mVideoUrl.isEmpty()) {
            return;
        }

        if (mVideoUrl.size() > 1) {
            // The toolbar is made fully transparent while the picker is shown, and the selection
            // listener sets it back to 1.
            mToolbar.setAlpha(0f);
            mBgVideoView.setVisibility(View.VISIBLE);
            mBgDimLayout.setVisibility(View.VISIBLE);
            mContentHolder.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // A single params object is shared by every button, giving each 30 pixels of space
            // above and below.
            params.setMargins(0,30,0,30);
            for (int i = 0; i < mVideoUrl.size(); i++) {
                TextView titleCategory = new TextView(this);
                titleCategory.setText("Video " + (i + 1));
                // The view id is the list index, so the click listener can map the tapped view
                // back to its video; "Video 2" has id 1.
                titleCategory.setId(i);

                titleCategory.setTextSize(20);
                titleCategory.setBackgroundColor(Color.WHITE);
                titleCategory.setTextColor(getResources().getColor(R.color.quiz_background));
                titleCategory.setMinWidth(600);
                titleCategory.setPadding(50,40,50,40);
                titleCategory.setGravity(Gravity.CENTER);
                titleCategory.setLayoutParams(params);
                mButtonHolder.addView(titleCategory);

                titleCategory.setOnClickListener(mVideoSelectionListener);
            }

            // Looks up the background clip by its resource name at runtime and turns the id into
            // an android.resource URI for setDataSource.
            int id_video = getResources().getIdentifier("skill_bg_video", "raw", getPackageName());
            mPath = "android.resource://" + getPackageName() + "/" + id_video;

            mSurfaceHolder = mBgVideoView.getHolder();
            // Surface callbacks are delivered later on the main thread, so mMediaPlayer below is
            // already set by the time surfaceCreated uses it.
            mSurfaceHolder.addCallback(this);

            mMediaPlayer = new android.media.MediaPlayer();

            mMediaPlayer.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {

                // Scale the background video to fill the screen height, cropping the sides
                public void onPrepared(android.media.MediaPlayer mp) {
                    int videoWidth = mMediaPlayer.getVideoWidth();
                    int videoHeight = mMediaPlayer.getVideoHeight();
                    int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
                    int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mBgVideoView.getLayoutParams();


                    // Example: on a 1080x1920 screen, a 1280x720 clip gives a ratio of 2.667 and a
                    // width of 3413. The margin is then (3413 - 1080) / 2 = 1166, and negative
                    // margins on both sides centre the clip and crop it.
                    float heightRatio = (float) screenHeight / videoHeight;


                    videoWidth = (int) (videoWidth * heightRatio);
                    lp.width = videoWidth;
                    lp.height = screenHeight;

                    int margin = (videoWidth - screenWidth) / 2;
                    lp.setMargins(-margin, 0, -margin, 0);

                    mBgVideoView.setLayoutParams(lp);

                    // Starts playback only if it is not already running, which guards against a
                    // repeated prepare callback.
                    if (!mMediaPlayer.isPlaying()) {
                        mMediaPlayer.start();

                    }
                }
            });
        } else {
            mThumbnailLoader.setVideo(mVideoUrl.get(0));
        }

    }

    @Override
    public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailView, YouTubeInitializationResult youTubeInitializationResult) {

    }

    /**
     * Hides the picker and the background layers, then points the thumbnail at the chosen video.
     * The play button then loads that same index.
     */
    private View.OnClickListener mVideoSelectionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mToolbar.setAlpha(1.0f);
            int selectedVideo = v.getId();
            mBgVideoView.setVisibility(View.GONE);
            mBgDimLayout.setVisibility(View.GONE);
            mContentHolder.setVisibility(View.GONE);
            mThumbnailLoader.setVideo(mVideoUrl.get(selectedVideo));
            mVideoIndex = selectedVideo;
        }
    };

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // prepare is synchronous and fires onPrepared, which sizes the view and starts playback.
        // Looping is set afterwards, in the prepared state.
        mMediaPlayer.setDisplay(mSurfaceHolder);
        try {
            mMediaPlayer.setDataSource(getApplicationContext(), Uri.parse(mPath));
            mMediaPlayer.prepare();
            mMediaPlayer.setLooping(true);

        } catch (IOException e) {
            // If the data source or prepare fails, the error is only printed, and the background
            // stays blank.
            e.printStackTrace();
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The player goes back to idle with its surface; surfaceCreated prepares it again.
        if (mMediaPlayer != null) {
            // Reset returns the player to the idle state, so that setDataSource can be called
            // again when the surface comes back.
            mMediaPlayer.reset();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMediaPlayer != null) {
            // Frees the player's native resources. Setting the field to null lets the null check
            // in surfaceDestroyed skip it if that callback comes later.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
