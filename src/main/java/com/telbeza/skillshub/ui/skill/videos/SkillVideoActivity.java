/*
 * Video screen for one skill, built on the YouTube Android Player API with its thumbnail view and
 * player view. onCreate reads the skill id, title and session user, prepares a notes popup, and
 * starts initializing both YouTube views. When the thumbnail loader is ready, it copies the
 * "skill_video" list. With several entries, it shows a looping background video behind a column of
 * "Video N" buttons. With one entry, it either opens the entry as an external link or strips its
 * youtube prefix and shows its thumbnail. The play button loads videoUrls[selectedIndex] into the
 * player. Notes are stored per user, skill and 1-based video index through AttemptRepository.
 */
package com.telbeza.skillshub.ui.skill.videos;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.telbeza.skillshub.R;
import com.telbeza.skillshub.data.repository.AttemptRepository;
import com.telbeza.skillshub.data.repository.model.NoteRecord;
import com.telbeza.skillshub.utils.AppUtils;
import com.telbeza.skillshub.utils.DateUtils;
import com.telbeza.skillshub.utils.SessionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SkillVideoActivity extends YouTubeBaseActivity implements YouTubeThumbnailView.OnInitializedListener, YouTubePlayer.OnInitializedListener, SurfaceHolder.Callback {
    private YouTubeThumbnailLoader thumbnailLoader;
    private YouTubePlayer youTubePlayer;
    private YouTubeThumbnailView thumbnailView;
    private ImageView playButton;
    private LinearLayout buttonContainer;
    private Toolbar toolbar;
    private ImageView addNotesButton;
    private RelativeLayout popupContainer;
    private TextView titleView;
    private TextView saveButton;
    private TextView cancelButton;
    private EditText notesEditText;
    private PopupWindow popupWindow;
    /**
     * Kept in step with popupContainer's visibility by togglePopup and hidePopup; the outside-tap
     * handler reads it.
     */
    private boolean popupShowing;
    private View popupView;
    private int skillId;
    private String userEmail;
    private String userId;
    /**
     * Zero-based index into videoUrls; notes are keyed by selectedIndex + 1, so the first video is
     * stored as index 1.
     */
    private int selectedIndex;
    private String existingNote;
    AttemptRepository notesRepository;
    private MediaPlayer mediaPlayer;
    private SurfaceView videoSurface;
    private String videoUri;
    private SurfaceHolder surfaceHolder;
    private RelativeLayout dimLayer;
    private RelativeLayout contentHolder;
    /**
     * Stays null until the thumbnail loader finishes initializing, which is why the play button
     * checks it.
     */
    private List<String> videoUrls;
    private FirebaseAnalytics analytics;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_video);
        analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(com.google.firebase.analytics.FirebaseAnalytics.Param.SCREEN_CLASS, getLocalClassName());
        analytics.logEvent(com.google.firebase.analytics.FirebaseAnalytics.Event.SELECT_ITEM, bundle);
        thumbnailView = (YouTubeThumbnailView) findViewById(R.id.youtubethumbnailview);
        YouTubePlayerView youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        playButton = (ImageView) findViewById(R.id.btn_play);
        addNotesButton = (ImageView) findViewById(R.id.add_notes);
        videoSurface = (SurfaceView) findViewById(R.id.bg_video);
        dimLayer = (RelativeLayout) findViewById(R.id.bg_dim);
        toolbar = (Toolbar) findViewById(R.id.skill_video_toolbar);
        buttonContainer = (LinearLayout) findViewById(R.id.button_container);
        contentHolder = (RelativeLayout) findViewById(R.id.content_holder);
        ImageView backBtn = (ImageView) toolbar.findViewById(R.id.video_back_btn);
        TextView videoTitle = (TextView) findViewById(R.id.skill_title);
        notesRepository = new AttemptRepository(getContentResolver());
        Intent skillDetailsIntent = getIntent();
        // Falls back to 0 when the extra is missing.
        skillId = skillDetailsIntent.getIntExtra("skill_id", 0);
        userEmail = SessionUtils.getUserEmail();
        userId = SessionUtils.getUserId();
        selectedIndex = 0;
        popupContainer = (RelativeLayout) findViewById(R.id.popup_container);
        // Inflated once and reused by every PopupWindow that togglePopup creates, so the text
        // field keeps its contents between openings.
        popupView = getLayoutInflater().inflate(R.layout.popup_notes, null);
        titleView = (TextView) popupView.findViewById(R.id.txt_title);
        saveButton = (TextView) popupView.findViewById(R.id.txt_save);
        cancelButton = (TextView) popupView.findViewById(R.id.txt_cancel);
        notesEditText = (EditText) popupView.findViewById(R.id.txt_notes);

        addNotesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePopup();
            }
        });
        // Tapping the dimmed container around the popup closes it.
        popupContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupShowing)
                    hidePopup();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hidePopup();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveNote();
            }
        });

        String skillTitle = skillDetailsIntent.getStringExtra("skill_title");
        // Title is the video_content string followed by the skill title and a closing quote
        // character.
        videoTitle.setText(getResources().getString(R.string.video_content) + skillTitle + "\"");
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.video_toolbar_title);
        toolbarTitle.setText(skillTitle);

        backBtn.setOnTouchListener(new View.OnTouchListener() {

            // Runs on the touch event itself rather than a click; returning false leaves the event
            // unconsumed.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SkillVideoActivity.this.onBackPressed();
                return false;
            }
        });

        // Both initializations complete asynchronously through the two onInitializationSuccess
        // overloads below. Because either may arrive first, the play button checks both
        // youTubePlayer and videoUrls.
        thumbnailView.initialize("YOUR_YOUTUBE_API_KEY", this);
        youTubePlayerView.initialize("YOUR_YOUTUBE_API_KEY", this);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playButton.setVisibility(View.INVISIBLE);
                if (videoUrls != null && !videoUrls.isEmpty() && youTubePlayer != null) {
                    thumbnailView.setVisibility(View.INVISIBLE);
                    // Plays the entry at selectedIndex. Multi-video buttons and the single-video
                    // path replace a youtube-prefixed entry with its bare id before this point.
                    youTubePlayer.loadVideo(videoUrls.get(selectedIndex));
                } else {
                    Toast.makeText(SkillVideoActivity.this.getApplicationContext(), "No video Available ", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The media player exists only on the multi-video path, so it is null here otherwise.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * to close {@link android.widget.PopupWindow}
     */
    public void hidePopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupContainer.setVisibility(View.INVISIBLE);
            popupShowing = false;
        }
    }

    /**
     * show or hide the {@link android.widget.PopupWindow} to add notes
     */
    public void togglePopup() {
        // Looks up the note for the current user, skill and 1-based video index. When one is
        // found, it fills the text and switches both labels to update mode, which saveNote later
        // reads to choose update over insert. When none is found, the fields keep whatever they
        // already held.
        existingNote = notesRepository.getNote(userId, skillId, selectedIndex + 1);
        if (existingNote != null && !existingNote.equals("")) {
            notesEditText.setText(existingNote);
            notesEditText.setSelection(existingNote.length());
            saveButton.setText(getResources().getString(R.string.label_update_btn));
            titleView.setText(getResources().getString(R.string.title_update));
        }
        // A new window is built on every call. Making it focusable lets the EditText take keyboard
        // input.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.update();

        if (!popupShowing) {
            popupContainer.setVisibility(View.VISIBLE);
            // Shows the dim container first, then the popup horizontally centred and shifted 40
            // pixels up.
            popupWindow.showAtLocation(popupView, Gravity.CENTER_HORIZONTAL, 0, -40);
            popupShowing = true;
        } else {
            popupWindow.dismiss();
            popupContainer.setVisibility(View.INVISIBLE);
            popupShowing = false;
        }
    }

    /**
     * Save video notes for selected video index
     */
    private void saveNote() {
        String notes = notesEditText.getText().toString();
        // Empty text, or text equal to the hint string, is rejected with a toast and the popup
        // stays open.
        if (notes.equals("") || notes.equals(getResources().getString(R.string.hint_add_notes))) {
            Toast.makeText(SkillVideoActivity.this, getResources().getString(R.string.msg_add_notes), Toast.LENGTH_SHORT).show();
            return;
        }

        // The record is keyed by user, skill and 1-based video index and stamped with the current
        // date.
        NoteRecord note = new NoteRecord();
        note.setUserEmail(userEmail);
        note.setSkillId(skillId);
        note.setUserId(userId);
        note.setDate(DateUtils.currentDate());
        note.setVideoIndex(selectedIndex + 1);
        note.setNotes(notesEditText.getText().toString());

        // The mode is chosen from the popup title: the update title set by togglePopup means a
        // note already exists for this index.
        if (titleView.getText().toString().equals(getResources().getString(R.string.title_update))) {
            notesRepository.update(note);
        } else {
            notesRepository.insert(note);
        }
        hidePopup();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onInitializationSuccess(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader loader) {
        thumbnailLoader = loader;
        loader.setOnThumbnailLoadedListener(new ThumbnailListener());
        // Copied into a fresh list so that prefix stripping edits this activity's own list. A
        // missing extra leaves videoUrls null.
        List<String> urls = getIntent().getStringArrayListExtra("skill_video");
        List<String> newUrls = null;
        if (urls != null) {
            newUrls = new ArrayList<String>();
            for (String url : urls) {
                newUrls.add(url);
            }
        }
        videoUrls = newUrls;

        // No videos passed; the play button reports this to the user
        if (videoUrls == null || videoUrls.isEmpty()) {
            return;
        }

        // Several videos: hide the toolbar and show the background video, the dim layer and the
        // content holder with one button per video.
        if (videoUrls.size() > 1) {
            toolbar.setVisibility(View.GONE);
            videoSurface.setVisibility(View.VISIBLE);
            dimLayer.setVisibility(View.VISIBLE);
            contentHolder.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams alertParams =
                    new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            alertParams.setMargins(0, 30, 0, 30);
            for (int i = 0; i < videoUrls.size(); i++) {
                TextView btn = new TextView(this);
                btn.setText("Video " + (i + 1));
                // The view id is the list index, and clickListener reads it back through getId;
                // for example, "Video 2" gets id 1.
                btn.setId(i);
                btn.setTextSize(20);
                btn.setBackgroundColor(Color.WHITE);
                btn.setTextColor(getResources().getColor(R.color.quiz_background));
                btn.setMinWidth(600);
                btn.setPadding(50, 40, 50, 40);
                btn.setGravity(Gravity.CENTER);
                btn.setLayoutParams(alertParams);
                buttonContainer.addView(btn);
                btn.setOnClickListener(clickListener);
            }

            // Looks up the raw resource "skill_bg_video" by name and builds an android.resource
            // URI for it. The player is prepared in surfaceCreated once the surface exists.
            int res = getResources().getIdentifier("skill_bg_video", "raw", getPackageName());
            videoUri = "android.resource://" + getPackageName() + "/" + res;
            surfaceHolder = videoSurface.getHolder();
            surfaceHolder.addCallback(this);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                public void onPrepared(MediaPlayer mp) {
                    int videoWidth = mediaPlayer.getVideoWidth();
                    int videoHeight = mediaPlayer.getVideoHeight();

                    int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
                    int screenHeight = getWindowManager().getDefaultDisplay().getHeight();

                    // scale the background video to the screen height and center it horizontally
                    RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
                    // Fills the screen height and crops the sides evenly. For a 1280x720 video on
                    // a 1080x1920 screen, newWidth is 1280 * (1920 / 720) = 3413, and the margin
                    // is (3413 - 1080) / 2 = 1166 pixels cut from each side.
                    int newWidth = (int) (videoWidth * (screenHeight / (float) videoHeight));
                    params.width = newWidth;
                    params.height = screenHeight;

                    int margin = (newWidth - screenWidth) / 2;

                    params.setMargins(-margin, 0, -margin, 0);

                    videoSurface.setLayoutParams(params);

                    // prepare() in surfaceCreated triggers this callback, so the video starts as
                    // soon as it has been sized.
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                    }
                }
            });
        } else {
            // Single video: an entry without a youtube prefix is handed to AppUtils.openLink.
            // Otherwise the prefix is removed in place (for example, "youtube:abc" becomes "abc"),
            // so both the thumbnail and the play button use the bare id.
            if (!(videoUrls.get(0).contains("youtube:") || videoUrls.get(0).contains("youtubeapp:")))
                AppUtils.openLink(videoUrls.get(0), this);
            else {
                String videoId = videoUrls.get(0).replace((videoUrls.get(0).contains("youtube:")) ? "youtube:" : "youtubeapp:", "");
                videoUrls.set(0, videoId);
                thumbnailLoader.setVideo(videoUrls.get(0));
            }
        }

    }

    @Override
    public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailView, YouTubeInitializationResult errorReason) {

    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // Shows the failure result to the user; youTubePlayer stays null, so the play button falls
        // back to its toast.
        Toast.makeText(this, "Failure " + result.toString(), Toast.LENGTH_LONG).show();
    }


    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // Stored for the play button, which does nothing with the player until this has run.
        youTubePlayer = player;
    }


    /**
     * Registered on the thumbnail loader in onInitializationSuccess; both callbacks are empty.
     */
    private final class ThumbnailListener implements YouTubeThumbnailLoader.OnThumbnailLoadedListener {

        @Override
        public void onThumbnailLoaded(YouTubeThumbnailView thumbnailView, String videoId) {
        }

        @Override
        public void onThumbnailError(YouTubeThumbnailView thumbnailView, YouTubeThumbnailLoader.ErrorReason errorReason) {
        }
    }

    /**
     * Shared by the generated "Video N" buttons. Any tap hides the background video layers and
     * restores the toolbar. A youtube-prefixed entry has its prefix stripped in place, its
     * thumbnail loaded and selectedIndex set, which changes both what plays and the note index.
     * Any other entry opens as a link and leaves selectedIndex unchanged.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            videoSurface.setVisibility(View.GONE);
            dimLayer.setVisibility(View.GONE);
            contentHolder.setVisibility(View.GONE);
            toolbar.setVisibility(View.VISIBLE);

            if (videoUrls.get(id).contains("youtube:") || videoUrls.get(id).contains("youtubeapp:")) {
                videoUrls.set(id, videoUrls.get(id).replace((videoUrls.get(id).contains("youtube:")) ? "youtube:" : "youtubeapp:", ""));
                thumbnailLoader.setVideo(videoUrls.get(id));
                selectedIndex = id;
            } else {
                AppUtils.openLink(videoUrls.get(id), SkillVideoActivity.this);
            }
        }
    };

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Attaches the new surface, then sets the source and prepares synchronously, which fires
        // onPrepared. After surfaceDestroyed resets the player to idle, setting the data source
        // again here is valid. On an IOException the stack trace is printed and the background
        // video does not play.
        mediaPlayer.setDisplay(surfaceHolder);
        try {
            mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(videoUri));
            mediaPlayer.prepare();
            mediaPlayer.setLooping(true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Hides the toolbar in landscape orientation and shows it in portrait.
        toolbar.setVisibility(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.INVISIBLE : View.VISIBLE);
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The player goes back to idle with its surface; surfaceCreated prepares it again.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
    }


    /**
     * No handling needed; sizing is done once in onPrepared.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

}
