/*
 * Records one audio clip from the microphone into a fixed file in the app's audio directory, lets
 * the user play, pause or delete it, and hands its location back to the calling screen. onCreate
 * finds the views, prepares a player on that file, schedules a hint popup and then wires the
 * buttons. The record and play buttons toggle on the recording and playing flags, and the
 * enable/disable helpers grey out the opposite controls and hide the done action, keeping
 * recording and playback apart. Two java.util.Timer tasks refresh an mm:ss clock once a second on
 * the UI thread. Back and the up arrow delete the file, while the done action returns it with a
 * result code chosen from the file name.
 */
package com.telbeza.skillshub.ui.skilllog;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.telbeza.skillshub.R;
import com.telbeza.skillshub.data.local.files.FileUtils;
import com.telbeza.skillshub.data.local.storage.StorageFiles;
import com.telbeza.skillshub.ui.BaseActivity;
import com.telbeza.skillshub.util.Constants;
import com.telbeza.skillshub.utils.AppUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen state lives in these fields and is shared between the click listeners, the timer tasks
 * and the lifecycle callbacks, all of which touch it on the UI thread.
 */
public class AudioRecordActivity extends BaseActivity {
    private FirebaseAnalytics mFirebaseAnalytics;
    private ImageButton playButton;
    private ImageButton recordButton;
    private ImageButton deleteButton;
    private Toolbar toolbar;
    private PopupWindow popupWindow;

    /**
     * Handlers and runnables are kept as fields so onDestroy can cancel whichever popup step has
     * not run yet.
     */
    private Handler hideHandler;
    private Runnable hideRunnable;

    private Handler showHandler;
    private Runnable showRunnable;

    private View popupView;
    private boolean popupShowing;
    private RelativeLayout popupContainer;

    /**
     * Non-null only between a successful start and the stop press; onDestroy relies on this to
     * decide whether a recording must be stopped.
     */
    private MediaRecorder recorder;
    /**
     * Prepared once in initPlayer, then rebuilt on every play press; onDestroy releases whichever
     * instance is current.
     */
    private MediaPlayer player;
    /**
     * One fixed file name is used for every take, so each new recording overwrites the previous
     * one; recorder, player, delete and the done result all use this path.
     */
    private String audioFilePath;
    /**
     * Taken from the launching intent and used only to pick the result code and to send back on
     * done.
     */
    private String audioFileName;
    private boolean recording = false;
    private boolean playing = false;
    private TextView timeText;
    /**
     * Wall-clock start times in milliseconds that the timer tasks subtract from the current time.
     */
    private long recordStartTime;
    private long playStartTime;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why every enable/disable helper checks
     * it first.
     */
    private MenuItem doneMenuItem;
    private Timer recordTimer;
    private Timer playTimer;

    /**
     * Builds the hint popup from popup_audio_record, sized to its content, and schedules both its
     * appearance and its removal.
     */
    private void setupPopup() {
        LayoutInflater layoutInflaterAndroid = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = layoutInflaterAndroid.inflate(R.layout.activity_audio_record, null);
        popupContainer = (RelativeLayout) view.findViewById(R.id.popup_container);

        popupView = layoutInflaterAndroid.inflate(R.layout.popup_audio_record, null);

        popupWindow = new PopupWindow(popupView, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The hint popup is shown shortly after opening and hidden again after a few seconds.
        hideHandler = new Handler();
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                hidePopup();
            }
        };

        // Both delays count from this moment, not from each other, so the popup is visible for
        // DURATION minus DELAY; the hide delay has to be the larger one or hide runs first and the
        // popup is then shown with nothing left to remove it.
        hideHandler.postDelayed(hideRunnable, Constants.DURATION_POPUP_AUDIO_RECORD);

        showHandler = new Handler();
        showRunnable = new Runnable() {
            @Override
            public void run() {
                showPopup();
            }
        };

        showHandler.postDelayed(showRunnable, Constants.DELAY_POPUP_AUDIO_RECORD);

        // Tapping the hint itself dismisses it early; the pending hide then runs later and does
        // nothing visible.
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupShowing) {
                    hidePopup();
                }
            }
        });

        // Tapping the surrounding container dismisses the hint in the same way as hidePopup does.
        popupContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupShowing) {
                    popupWindow.dismiss();
                    popupContainer.setVisibility(View.INVISIBLE);
                    popupShowing = false;
                }
            }
        });
    }

    private void showPopup() {
        popupContainer.setVisibility(View.VISIBLE);
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        popupShowing = true;
    }

    /**
     * The null check lets this run before setupPopup has built the window.
     */
    public void hidePopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupContainer.setVisibility(View.INVISIBLE);

            popupShowing = false;
        }
    }

    /**
     * Sets the file path that every later step uses, so it has to run before any button can be
     * pressed. When the file cannot be read, the exception is only printed and the player is left
     * unprepared.
     */
    private void initPlayer() {
        try {
            audioFileName = getIntent().getStringExtra("audio_file_name");
            audioFilePath = StorageFiles.getAudioDirectory(getApplicationContext()) + "/" + "recording.m4a";
            player = new MediaPlayer();
            player.setDataSource(audioFilePath);
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void requestAudioPermission() {
        // Asks only when the permission is not already granted.
        if (ContextCompat.checkSelfPermission(AudioRecordActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO}, Constants.RECORD_AUDIO_PERMISSION_REQUEST_CODE);
        }
    }

    private void setupClickListeners() {
        recordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!recording) {
                    recorder = new MediaRecorder();

                    // MediaRecorder requires this order: source, then output format, then encoder,
                    // then output file, all before prepare.
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    recorder.setOutputFile(audioFilePath);

                    // A recorder that cannot start is released, and the screen stays as it was.
                    try {
                        recorder.prepare();
                        recorder.start();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        recorder.release();
                        recorder = null;
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        recorder.release();
                        recorder = null;
                        return;
                    }

                    // The screen switches to recording mode only after start has succeeded.
                    disablePlaybackControls();
                    recordButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_mic));
                    recordButton.setColorFilter(getResources().getColor(R.color.Red));
                    recording = true;
                    recordStartTime = System.currentTimeMillis();
                    recordTimer = new Timer();
                    // A zero first delay makes the clock show 00:00 at once, then tick every
                    // second.
                    recordTimer.schedule(new RecordTimerTask(), 0, 1000);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.start_audio_record), Toast.LENGTH_SHORT).show();
                } else {
                    // Stopping releases the recorder and clears the field, so onDestroy will not
                    // try to stop it again.
                    recorder.stop();
                    recorder.release();
                    recorder = null;

                    enablePlaybackControls();
                    recordButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_mic));
                    recordButton.setColorFilter(getResources().getColor(R.color.Black));
                    recording = false;
                    // cancel stops further ticks and purge drops the cancelled task; the clock
                    // keeps the last value it showed.
                    recordTimer.cancel();
                    recordTimer.purge();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.stop_audio_record), Toast.LENGTH_SHORT).show();
                }
            }

            // Runs on the Timer's own thread, so it posts to the UI thread before touching the
            // view. The recording check drops a tick that arrives after stop. Example: 125,400 ms
            // elapsed gives 125 s, so min 2 and sec 5, shown as "02:05"; minutes are not capped,
            // so 6000 s shows "100:00".
            class RecordTimerTask extends TimerTask {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (recording) {
                                int elapsedTime = (int) ((System.currentTimeMillis() - recordStartTime) / 1000);
                                int min = elapsedTime / 60;
                                int sec = elapsedTime % 60;
                                String elapsed = String.format("%02d:%02d", min, sec);
                                timeText.setText(elapsed);
                            }
                        }
                    });
                }
            }
        });

        // Deleting greys out play and delete but leaves record enabled, so a new take can be made
        // straight away.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                deleteRecording();
                disablePlaybackControls();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.delete_audio_record), Toast.LENGTH_SHORT).show();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!playing) {
                    // Each press of play builds a new player from the file, so playback after a
                    // pause starts again from the beginning and the clock restarts at 00:00. The
                    // old player is released.
                    if (player != null) {
                        player.release();
                    }
                    player = new MediaPlayer();
                    try {
                        player.setDataSource(audioFilePath);
                        player.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The flag is set before start so the first timer tick, which runs at once,
                    // already sees playback as active.
                    playing = true;
                    playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
                    playButton.setColorFilter(getResources().getColor(R.color.Black));
                    player.start();
                    disableRecordControls();
                    playStartTime = System.currentTimeMillis();
                    playTimer = new Timer();
                    playTimer.schedule(new PlaybackTimerTask(), 0, 1000);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.play_audio_record), Toast.LENGTH_SHORT).show();
                } else {
                    playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
                    playButton.setColorFilter(getResources().getColor(R.color.Black));
                    player.pause();
                    playing = false;
                    enableRecordControls();
                    playTimer.cancel();
                    playTimer.purge();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.pause_audio_record), Toast.LENGTH_SHORT).show();
                }
                // Attached to whichever player is current after this press. When playback ends on
                // its own, it returns the controls to the paused state without a toast.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer arg0) {
                        playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
                        playButton.setColorFilter(getResources().getColor(R.color.Black));
                        playing = false;
                        enableRecordControls();
                        playTimer.cancel();
                        playTimer.purge();
                    }
                });
            }

            // Uses the same elapsed-time formula as RecordTimerTask, measured from the latest play
            // press.
            class PlaybackTimerTask extends TimerTask {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (playing) {
                                int elapsedTime = (int) ((System.currentTimeMillis() - playStartTime) / 1000);
                                int min = elapsedTime / 60;
                                int sec = elapsedTime % 60;
                                String elapsed = String.format("%02d:%02d", min, sec);
                                timeText.setText(elapsed);
                            }
                        }
                    });
                }
            }
        });
    }

    private void deleteRecording() {
        FileUtils.deleteFile(audioFilePath);
    }

    /**
     * Used at startup, while recording and after a delete; only the record button stays usable.
     */
    private void disablePlaybackControls() {
        playButton.setEnabled(false);
        playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
        playButton.setColorFilter(getResources().getColor(R.color.Gray50));
        deleteButton.setEnabled(false);
        deleteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_delete_24px));
        deleteButton.setColorFilter(getResources().getColor(R.color.Gray50));
        if(doneMenuItem!=null)
        doneMenuItem.setVisible(false);
    }

    /**
     * Used during playback; only the play button, now acting as pause, stays usable.
     */
    private void disableRecordControls() {
        recordButton.setEnabled(false);
        recordButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_mic));
        recordButton.setColorFilter(getResources().getColor(R.color.Gray50));
        deleteButton.setEnabled(false);
        deleteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_delete_24px));
        deleteButton.setColorFilter(getResources().getColor(R.color.Gray50));
        if(doneMenuItem!=null)
            doneMenuItem.setVisible(false);
    }

    /**
     * The delete button is shared by both enable helpers, so either one makes it usable again.
     */
    private void enablePlaybackControls() {
        playButton.setEnabled(true);
        playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
        playButton.setColorFilter(getResources().getColor(R.color.Black));
        deleteButton.setEnabled(true);
        deleteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_delete_24px));
        deleteButton.setColorFilter(getResources().getColor(R.color.Black));
        if(doneMenuItem!=null)
            doneMenuItem.setVisible(true);
    }

    private void enableRecordControls() {
        recordButton.setEnabled(true);
        recordButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_mic));
        recordButton.setColorFilter(getResources().getColor(R.color.Black));
        deleteButton.setEnabled(true);
        deleteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_delete_24px));
        deleteButton.setColorFilter(getResources().getColor(R.color.Black));
        if(doneMenuItem!=null)
            doneMenuItem.setVisible(true);
    }


    private void setupToolbar() {
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle("Record Audio");
        }

        // getInt yields 0 when the key is absent, so a missing type gets the section colour.
        Bundle b = getIntent().getExtras();
        int value = b.getInt("skill_practice_type");

        // -2 marks a quiz practice
        if (value == -2)
            toolbar.setBackgroundColor(getResources().getColor(R.color.quiz_tab_color));
        else
            toolbar.setBackgroundColor(getResources().getColor(R.color.section_tab_color));
    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes the screen, but the method goes on, so the file is still
        // deleted.
        super.onBackPressed();
        deleteRecording();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_record);
        // Logs a select_item event that carries this screen's class name.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, AudioRecordActivity.class.getSimpleName());
        mFirebaseAnalytics.logEvent("select_item", bundle);

        // The toolbar must be found before setupToolbar installs it as the action bar.
        toolbar = (Toolbar) findViewById(R.id.audio_toolbar);
        setupToolbar();

        playButton = (ImageButton) findViewById(R.id.btn_play);
        recordButton = (ImageButton) findViewById(R.id.btn_record);
        deleteButton = (ImageButton) findViewById(R.id.btn_delete);
        timeText = (TextView) findViewById(R.id.txt_time);
        initPlayer();
        setupPopup();
        // Starts with play and delete greyed out. The done item is still null here, so its first
        // visibility comes from the menu resource.
        disablePlaybackControls();
        setupClickListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps the items from being added twice if the menu is built again.
        menu.clear();
        getMenuInflater().inflate(R.menu.audio_toolbar_menu, menu);
        doneMenuItem = menu.findItem(R.id.action_done);
        AppUtils.setMenuItemColor(this,menu.findItem(R.id.action_done),R.color.White);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending popup steps are removed so they cannot run against a destroyed screen, and an
        // open popup window is dismissed.
        showHandler.removeCallbacks(showRunnable);
        hideHandler.removeCallbacks(hideRunnable);
        hidePopup();
        // A recording or playback still running is stopped and released, with its clock.
        if (recorder != null) {
            // A non-null recorder means a take is still running, so it is stopped before release.
            recorder.stop();
            recorder.release();
            recorder = null;
        }
        if (player != null) {
            player.release();
        }
        if (recordTimer != null) {
            recordTimer.cancel();
        }
        if (playTimer != null) {
            playTimer.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_done:
                // The caller receives both the name it passed in and the path of the recorded
                // file.
                try {
                    Intent intent = new Intent();
                    intent.putExtra("audio_file_name", audioFileName);
                    intent.putExtra("temp_audio_file_location", audioFilePath);

                    // Result code tells the caller which feedback the recording belongs to
                    if (audioFileName.contains("_peerfeedback"))
                        setResult(Constants.PEER_AUDIO_RECORD_REQUEST_CODE, intent);
                    else if (audioFileName.contains("_facultyfeedback"))
                        setResult(Constants.INSTRUCTOR_AUDIO_RECORD_REQUEST_CODE, intent);

                    // When the name holds neither marker, no result is set and the caller gets the
                    // default cancelled result with no data.
                    AudioRecordActivity.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            case android.R.id.home:
                // Leaving by the up arrow discards the take the same way the back button does.
                deleteRecording();
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so returning to the screen asks again while the permission is
        // still not granted.
        requestAudioPermission();
    }
}
