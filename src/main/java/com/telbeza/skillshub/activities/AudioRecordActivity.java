/*
 * Lets the user record one audio clip from the microphone into a fixed file on external storage,
 * play it back, delete it, and send its location back to the caller. The caller's intent supplies
 * a file name under the "audio_file_name" extra, which Done returns along with the temporary path,
 * choosing the result code from the name's suffix. Record and play each toggle on their own flag,
 * mIsRecording and mIsPlaying, and while one runs the other button, delete and done are switched
 * off. Each mode has its own one-second Timer that posts elapsed mm:ss to the shared time label on
 * the UI thread. A hint popup appears shortly after start and closes after a few seconds or on a
 * tap.
 */
package com.telbeza.skillshub.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telbeza.skillshub.R;
import com.telbeza.skillshub.runtime.module.utils.FileUtils;
import com.telbeza.skillshub.util.Constants;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AudioRecordActivity extends Activity {
	
	/**
	 * Milliseconds after setup when the hint popup closes; both delays count from the same moment,
	 * so with START_POPUP_TIME of 500 the popup stays up about 2500 ms.
	 */
	private static final int STOP_POPUP_TIME = 3000;
	private static final int START_POPUP_TIME = 500;

	private MediaRecorder mAudioRecorder;

	private boolean mIsRecording = false;
	private boolean mIsPlayerPaused = false;
	private boolean mIsPlaying = false;
	/**
	 * True while the hint popup is on screen; both tap handlers check it, so a tap after the popup
	 * has closed does nothing.
	 */
	private boolean mIsPopShown;

	private String audioFileName;
	private MediaPlayer mMediaPlayer;
	private Timer mRecordingTimer;
	private Timer mPlayerTimer;

	/**
	 * One fixed path shared by recording, playback, delete, cancel and done; every recording is
	 * written here.
	 */
	private String tempOutputFileLocation;

	/**
	 * Wall-clock start times that the timer tasks subtract from the current time to get elapsed
	 * seconds.
	 */
	private long mRecordingStartTime;
	private long mPlayerStartTime;

	Button mRecordBtn;
	Button mPlayBtn;
	Button mDeleteBtn;
	Button mDoneBtn;
	Button mCancelBtn;
	private TextView mPlayOrRecordTime;
	
	private PopupWindow mPopupWindow;
	private View mPopupView;
	private RelativeLayout mPopupContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_record);

		// The button helpers below use the fields initViews fills, so it must run first.
		initViews();

		setAudioOutputConfig();

		setupAndDisplayPopup();

		// Play, delete and done stay off until a recording is stopped.
		disablePlayDeleteAndDoneButtons();

		setButtonActions();
	}

	private void initViews() {
		mCancelBtn = (Button) findViewById(R.id.btn_cancel);
		mDoneBtn = (Button) findViewById(R.id.btn_done);
		mPlayBtn = (Button) findViewById(R.id.btn_play);
		mRecordBtn = (Button) findViewById(R.id.btn_record);
		mDeleteBtn = (Button) findViewById(R.id.btn_delete);
		mPlayOrRecordTime = (TextView) findViewById(R.id.txt_time);
	}

	private void setupAndDisplayPopup() {
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		mPopupContainer = (RelativeLayout) inflater.inflate(R.layout.activity_audio_record, null).findViewById(R.id.popup_container);
		mPopupView = inflater.inflate(R.layout.popup_audio_record, null);
		mPopupWindow = new PopupWindow(mPopupView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// Both delayed tasks are posted at once, so the popup opens at 500 ms and closes at 3000
		// ms unless a tap closes it sooner.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				showPopup();
			}			
		}, START_POPUP_TIME);
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dismissPopUp();				
			}			
		}, STOP_POPUP_TIME);
		
		mPopupView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsPopShown) {
					dismissPopUp();
				}
			}			
		});
		
		// A tap on the container closes the popup with the same steps as dismissPopUp.
		mPopupContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsPopShown) {
					mPopupWindow.dismiss();
					mPopupContainer.setVisibility(View.INVISIBLE);
					mIsPopShown = false;					
				}
			}
		});
	}

	private void showPopup() {
		mPopupContainer.setVisibility(View.VISIBLE);
		// Centred horizontally and placed 100 pixels down in the window's decor view.
		mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER_HORIZONTAL, 0, 100);
		mIsPopShown = true;
	}
	
	public void dismissPopUp() {
		// The window is null only if this runs before setupAndDisplayPopup has built it.
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupContainer.setVisibility(View.INVISIBLE);
			mIsPopShown = false;
		}
	}

	private void setAudioOutputConfig() {
		try {
			// Null when the caller passed no such extra; the Done handler reads it.
			audioFileName = getIntent().getStringExtra("audio_file_name");

			tempOutputFileLocation = Environment.getExternalStorageDirectory().toString()
					+ "/recording.m4a";

			// Prepares a player on any clip already at the path; if the file cannot be opened, the
			// IOException is only logged.
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(tempOutputFileLocation);
			mMediaPlayer.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void setButtonActions() {
		mRecordBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// mIsRecording picks the branch: the first tap starts a recording and the next one
				// stops it.
				if (!mIsRecording) {
					mAudioRecorder = new MediaRecorder();
					// A recorder that cannot start (no microphone permission, no storage) is
					// released, and the screen stays as it was.
					try {
						mAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
						mAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
						mAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
						mAudioRecorder.setOutputFile(tempOutputFileLocation);
						mAudioRecorder.prepare();
						mAudioRecorder.start();
					} catch (RuntimeException | IOException e) {
						e.printStackTrace();
						mAudioRecorder.release();
						mAudioRecorder = null;
						return;
					}
					disablePlayDeleteAndDoneButtons();
					mRecordBtn.setBackgroundResource(R.drawable.record_audio_selected);
					mIsRecording = true;
					// Taken just before the timer's first run at delay 0, so the label starts at
					// 00:00 and then shows whole seconds, for example 125 s as 02:05.
					mRecordingStartTime = System.currentTimeMillis();
					mRecordingTimer = new Timer();
					mRecordingTimer.schedule(new recordingTimerTask(), 0, 1000);
					Toast.makeText(getApplicationContext(), getResources().
							getString(R.string.start_audio_record), Toast.LENGTH_SHORT).show();
				} else {
					// stop finishes writing the file before release; the field is cleared so
					// onDestroy does not stop this recorder again.
					mAudioRecorder.stop();
					mAudioRecorder.release();
					mAudioRecorder = null;

					enablePlayDeleteAndDoneButtons();
					
					mRecordBtn.setBackgroundResource(R.drawable.record_audio_enabled);
					mIsRecording = false;
					// cancel ends further ticks and purge drops the cancelled task from the
					// timer's queue; the label keeps the last time shown.
					mRecordingTimer.cancel();
					mRecordingTimer.purge();
					Toast.makeText(getApplicationContext(), getResources().
							getString(R.string.stop_audio_record), Toast.LENGTH_SHORT).show();
				}
			}

			// Runs on the Timer's background thread and hands the label update to the UI thread,
			// where views must be changed. The mIsRecording check drops a tick that arrives after
			// stop.
			class recordingTimerTask extends TimerTask {
				public void run() {
					runOnUiThread(new Runnable() {
						public void run() {
							if (mIsRecording) {
								int elapsedTime = (int) ((System.currentTimeMillis()
										- mRecordingStartTime) / 1000);
								// Minutes are not capped at 59, so 3600 s shows 60:00; the format
								// pads each part to two digits.
								int minutes = elapsedTime / 60;
								int seconds = elapsedTime % 60;
								mPlayOrRecordTime.setText(String.format("%02d:%02d", minutes, seconds));
							}
						}
					});
				}
			}//end of timer
		});

		mDeleteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// With the clip gone there is nothing to play or send, so play, delete and done go
				// back to off while record stays on.
				deleteTempOutputFile();
				disablePlayDeleteAndDoneButtons();
				Toast.makeText(getApplicationContext(), getResources().
						getString(R.string.delete_audio_record), Toast.LENGTH_SHORT).show();
			}
		});

		mPlayBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) throws IllegalArgumentException, SecurityException,
			IllegalStateException {

				if (!mIsPlaying) {
					// Each press while not playing builds a new player, so play after pause starts
					// again from the beginning and the timer restarts. The old player is released.
					if (mMediaPlayer != null) {
						mMediaPlayer.release();
					}
					mMediaPlayer = new MediaPlayer();

					try {
						mMediaPlayer.setDataSource(tempOutputFileLocation);
						mMediaPlayer.prepare();
					} catch (IOException e) {
						e.printStackTrace();
					}
					mIsPlaying = true;

					mPlayBtn.setBackgroundResource(R.drawable.pause_audio_enabled);

					mMediaPlayer.start();
					disableRecordDeleteAndDoneButtons();
					mPlayerStartTime = System.currentTimeMillis();
					mPlayerTimer = new Timer();
					mPlayerTimer.schedule(new playerTimerTask(), 0, 1000);
					Toast.makeText(getApplicationContext(), getResources().
							getString(R.string.play_audio_record), Toast.LENGTH_SHORT).show();

				} else {
					// Pausing turns record, delete and done back on, so the user can discard or
					// send after hearing part of the clip.
					mPlayBtn.setBackgroundResource(R.drawable.play_audio_enabled);
					mMediaPlayer.pause();
					mIsPlaying = false;
					enableRecordDeleteAndDoneButtons();
					mPlayerTimer.cancel();
					mPlayerTimer.purge();
					Toast.makeText(getApplicationContext(), getResources().
							getString(R.string.pause_audio_record), Toast.LENGTH_SHORT).show();
				}


				// Set on every press, whether playing or pausing; when the clip ends it resets the
				// same state a pause would, without the toast.
				mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mPlayBtn.setBackgroundResource(R.drawable.play_audio_enabled);
						mIsPlaying = false;
						enableRecordDeleteAndDoneButtons();
						mPlayerTimer.cancel();
						mPlayerTimer.purge();
					}
				});

			}

			// Same UI-thread handoff as the recording task, measured from mPlayerStartTime, so the
			// time shown follows the wall clock rather than the player's position.
			class playerTimerTask extends TimerTask {
				public void run() {
					runOnUiThread(new Runnable() {
						public void run() {
							if (mIsPlaying) {
								int elapsedTime = (int) ((System.currentTimeMillis()
										- mPlayerStartTime) / 1000);
								int minutes = elapsedTime / 60;
								int seconds = elapsedTime % 60;
								mPlayOrRecordTime.setText(String.format("%02d:%02d", minutes, seconds));
							}
						}
					});
				}
			}
		});

		mCancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the recorded file before closing, so nothing is left at the shared path;
				// no result is set.
				deleteTempOutputFile();
				finish();
			}
		});

		mDoneBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent();
					// The caller's name goes back unchanged, together with the path where the clip
					// was written; the file is left in place.
					intent.putExtra("audio_file_name", audioFileName);
					intent.putExtra("temp_audio_file_location",tempOutputFileLocation);
					if (audioFileName.contains("_peerfeedback")) {
						// The result code tells peer feedback from faculty feedback. A name
						// with neither finishes with no result set.
						AudioRecordActivity.this.setResult(Constants.PEER_AUDIO_RECORD_REQUEST_CODE, intent);
					} else if (audioFileName.contains("_facultyfeedback")) {
						AudioRecordActivity.this.setResult(Constants.INSTRUCTOR_AUDIO_RECORD_REQUEST_CODE, intent);
					}
					finish();

				} catch (Exception e) {
					// If no name was passed, contains throws on null; the exception is only logged
					// and the activity stays open.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Called after a recording stops, when a clip exists to play, delete or send; done is shown
	 * rather than enabled.
	 */
	private void enablePlayDeleteAndDoneButtons() {
		mPlayBtn.setEnabled(true);
		mPlayBtn.setBackgroundResource(R.drawable.play_audio_enabled);

		mDeleteBtn.setEnabled(true);
		mDeleteBtn.setBackgroundResource(R.drawable.delete_audio_enabled);

		mDoneBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * GONE removes done from the layout, not just from view, whenever there is nothing ready to
	 * return.
	 */
	private void disablePlayDeleteAndDoneButtons() {

		mPlayBtn.setEnabled(false);
		mPlayBtn.setBackgroundResource(R.drawable.play_audio_disabled);

		mDeleteBtn.setEnabled(false);
		mDeleteBtn.setBackgroundResource(R.drawable.delete_audio_disabled);

		mDoneBtn.setVisibility(View.GONE);
	}

	/**
	 * Playback counterpart of the pair above: here record is the button that changes state along
	 * with delete and done.
	 */
	private void enableRecordDeleteAndDoneButtons() {

		mRecordBtn.setEnabled(true);
		mRecordBtn.setBackgroundResource(R.drawable.record_audio_enabled);

		mDeleteBtn.setEnabled(true);
		mDeleteBtn.setBackgroundResource(R.drawable.delete_audio_enabled);

		mDoneBtn.setVisibility(View.VISIBLE);
	}

	private void disableRecordDeleteAndDoneButtons() {
		mRecordBtn.setEnabled(false);
		mRecordBtn.setBackgroundResource(R.drawable.record_audio_disabled);

		mDeleteBtn.setEnabled(false);
		mDeleteBtn.setBackgroundResource(R.drawable.delete_audio_disabled);

		mDoneBtn.setVisibility(View.GONE);
	}

	/**
	 * Delete the temp output file
	 */
	private void deleteTempOutputFile() {
		// Used by delete, cancel and back, which all remove the one shared file.
		FileUtils.deleteFile(tempOutputFileLocation);
	}

	@Override
	public void onBackPressed() {
		// Back drops the recording as cancel does; super runs first and starts finishing the
		// activity, then the file is removed.
		super.onBackPressed();
		deleteTempOutputFile();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A recording or playback still running when the screen closes is stopped and released.
		if (mAudioRecorder != null) {
			mAudioRecorder.stop();
			mAudioRecorder.release();
			mAudioRecorder = null;
		}
		// The player is released whether it is playing, paused or done, and both timers are
		// cancelled so no more ticks are scheduled.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		if (mRecordingTimer != null) {
			mRecordingTimer.cancel();
		}
		if (mPlayerTimer != null) {
			mPlayerTimer.cancel();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so a denied request is asked again each time the screen
		// returns.
		checkForRecordAudioPermission();
	}

	private void checkForRecordAudioPermission() {
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO)
				!= PackageManager.PERMISSION_GRANTED) {
			// Asks for microphone access with the app's request code; this class overrides no
			// result callback, so a denial leads to record taps that fail and are released in the
			// record handler.
			ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECORD_AUDIO},Constants.RECORD_AUDIO_PERMISSION_REQUEST_CODE);
		}
	}
}
