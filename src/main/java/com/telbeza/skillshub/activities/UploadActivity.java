/*
 * Lets a user pick a video from device storage, uploads it to S3 through TransferUtility under a
 * per-user path, and shows the recent video uploads with pause, resume, cancel and delete
 * controls. onCreate builds the views, reads the user id and the upload key from the launching
 * intent, and connects the module service. onResume rebuilds the list from the stored upload
 * records and asks for read permission. A pick flows through onActivityResult, getFilePathFromUri
 * and uploadVideoFile, which attaches an UploadListener. That listener refreshes the rows on every
 * callback and, on completion, writes finished S3 keys into skill log records and requests a
 * backup. transferObservers, transferData and selectedIndex are shared state, and the first two
 * must stay index-aligned.
 */
package com.telbeza.skillshub.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.telbeza.skillshub.R;
import com.telbeza.skillshub.api.module.ConnectionCallback;
import com.telbeza.skillshub.api.module.SkillLogManager;
import com.telbeza.skillshub.api.module.SkyscapeModuleAPI;
import com.telbeza.skillshub.api.module.SkyscapeModuleManager;
import com.telbeza.skillshub.api.module.models.SkillLogStatus;
import com.telbeza.skillshub.fragments.FragmentHost;
import com.telbeza.skillshub.menuactions.BackupAction;
import com.telbeza.skillshub.ui.adapter.upload.UploadAdapter;
import com.telbeza.skillshub.util.DialogUtils;
import com.telbeza.skillshub.util.PrefUtils;
import com.telbeza.skillshub.util.S3Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Show a list of transfers, and controls for selected transfer.
 */
public class UploadActivity extends AppCompatActivity implements FragmentHost {

    private final static String TAG = "UploadActivity";
    /**
     * Request code that onActivityResult checks for, so only a result from the video picker starts
     * an upload.
     */
    private static final int CHOOSE_VIDEO_REQUEST_CODE = 12;
    private TransferUtility transferUtility;
    /**
     * Observers for at most five video uploads, replaced on each refreshTransfers; the adapter is
     * built in setupViews while this is still null and receives the list later through
     * setTransfers.
     */
    private List<TransferObserver> transferObservers;
    /**
     * One row map per observer at the same index as transferObservers; the "checked" entry marks
     * the selected row.
     */
    private ArrayList<HashMap<String, Object>> transferData;
    private UploadAdapter adapter;
    private RecyclerView recyclerView;
    private Button uploadVideoButton, uploadImageButton, pauseButton, resumeButton, cancelButton, deleteButton,
            pauseAllButton, cancelAllButton;
    private TransferObserver selectedObserver;
    /**
     * Index of the selected row, or -1 when nothing is selected; the per-transfer buttons are
     * enabled only while it is zero or more.
     */
    private int selectedIndex;
    /**
     * Set by loadUserId, with 0 for an anonymous user, and used both in the S3 path and as the
     * owner in skill log lookups.
     */
    private static int userId;
    /**
     * Overwritten for each completed upload in saveCompletedUploads before it is saved back.
     */
    private SkillLogStatus skillLog = new SkillLogStatus();
    private SkillLogManager attemptRepository;
    private SkyscapeModuleManager skillsService;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Taken from the "current_upload" intent extra; it becomes the uploaded file's base name and
     * is how isUploadInProgress recognises this screen's own upload.
     */
    private String currentUploadKey;

    /**
     * Builds the S3 key from the user id, currentUploadKey and the picked file's extension, then
     * starts the upload. For the path /sdcard/DCIM/clip.mp4, key abc and user 42, the key is
     * App_Student_Data/42/SkillsHub/Videos/abc.mp4. If the file does not exist, nothing is
     * uploaded and no message is shown. With no dot in the path, lastIndexOf returns -1, so the
     * whole path becomes the extension.
     */
    private void uploadVideoFile(String filePath) {
        // The new observer is not added to transferObservers here; the row appears when
        // refreshTransfers next runs, which happens in onResume after the picker returns.
        File file = new File(filePath);
        // 1. Check whether the file exist if it exist then
        if (file.exists()) {
            // 2. Filter the file extension from the file path
            String extension = filePath.substring(filePath.lastIndexOf(".") + 1);
            // 3. prepare the file name
            String fileName = currentUploadKey + "." + extension;
            // 4. prepare the user path(user specific one);
            String userKey = "App_Student_Data/" + userId + "/SkillsHub/Videos/";
            // 5. Lastly prepare the name for S3, just append the file name with the user path
            String s3Path = userKey + fileName;
            // 6. just initialize the transfer
            TransferObserver observer = transferUtility.upload("Telbeza", s3Path, file);
            // 7. Finally set a listener with this transfer observer
            observer.setTransferListener(new UploadListener());
        }
    }

    /**
     * Android 13 (TIRAMISU) and later need READ_MEDIA_VIDEO, while older versions need
     * READ_EXTERNAL_STORAGE. Because this runs on every onResume, a missing permission is
     * requested again each time the screen returns.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO)
                    != PackageManager.PERMISSION_GRANTED) {
                // You can directly ask for the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_VIDEO}, 6);
            }
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // You can directly ask for the permission.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 6);
        }
    }

    /**
     * The order matters: selectedIndex and transferData are set before setupViews, because its
     * closing updateButtonStates reads selectedIndex and the selection listener writes into
     * transferData. currentUploadKey is read before any upload button can be used.
     */
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_upload);

        // Records an analytics select_item event tagged with this screen's class name each time
        // the activity is created.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "UploadActivity");
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, bundle);

        transferUtility = S3Util.getTransferUtility(this);
        selectedIndex = -1;
        selectedObserver = null;
        transferData = new ArrayList<>();

        setupViews();

        loadUserId();
        readIntentExtras();
        initServices();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * refreshTransfers depends on the adapter that onCreate built in setupViews.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Make a list of any on going videos
        refreshTransfers();
        // Check the permission to read the videos
        requestStoragePermission();
    }

    /**
     * Rebuilds the list from the video uploads of this app, keeping at most the last five.
     * <p/>
     * This populates the user interface with entries for each transfer record, and
     * it sets up a TransferListener to monitor the progress of unfinished transfers.
     */
    private void refreshTransfers() {
        // Row maps are rebuilt from scratch, each with "checked" false.
        transferData.clear();
        List<TransferObserver> observers = transferUtility.getTransfersWithType(TransferType.UPLOAD);
        List<TransferObserver> onlyVideoObservers = new ArrayList<>();
        for (TransferObserver observer : observers) {
            // Keeps only records whose key contains the Videos segment that uploadVideoFile puts
            // into every path.
            if (observer.getKey().contains("Videos")) {
                onlyVideoObservers.add(observer);
            }
        }
        transferObservers = onlyVideoObservers;

        // Removes from the front until five remain, so with eight video records the first three
        // returned by TransferUtility are dropped.
        while (transferObservers.size() > 5) {
            transferObservers.remove(0);
        }

        // One listener instance is shared by every active transfer. Records already completed,
        // failed, paused or canceled get no listener.
        UploadListener listener = new UploadListener();
        for (TransferObserver observer : transferObservers) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            S3Util.fillTransferMap(map, observer, false);
            transferData.add(map);

            if (TransferState.WAITING.equals(observer.getState())
                    || TransferState.WAITING_FOR_NETWORK.equals(observer.getState())
                    || TransferState.IN_PROGRESS.equals(observer.getState())) {
                observer.setTransferListener(listener);
            }
        }
        // The filtered list is a new object, so the adapter has to be handed it again.
        adapter.setTransfers(transferObservers);
    }

    /**
     * Opens the module manager connection; onDisconnected clears the field, which makes
     * getModuleManager return null afterwards. The SkillLogManager reads and writes skill log
     * status through the content resolver.
     */
    private void initServices() {
        skillsService = new SkyscapeModuleManager(getApplicationContext());
        skillsService.connect(new ConnectionCallback() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onDisconnected() {
                // Once disconnected, the manager is dropped and the backup reads no modules.
                skillsService = null;
            }
        });
        attemptRepository = new SkillLogManager(getContentResolver());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnects only when the manager is still set and connected, which skips the case where
        // onDisconnected already cleared it.
        if (skillsService != null && skillsService.isConnected()) skillsService.disconnect();
    }

    /**
     * Finds the views, wires the adapter's selection callback and every button, then disables the
     * per-transfer buttons because nothing is selected yet.
     */
    private void setupViews() {
        recyclerView = (RecyclerView) findViewById(R.id.uploadVideoRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UploadAdapter(this, transferObservers);
        recyclerView.setAdapter(adapter);
        adapter.setSelectionListener(new UploadAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(boolean checked, TransferObserver observer) {
                // Unchecking a row is ignored, so the previous selection stays in effect. If row 1
                // was selected and row 3 is checked, map 3 gets checked true, map 1 gets false,
                // and selectedIndex becomes 3. Rows are matched by S3 key rather than by object.
                if (observer != null && checked) {
                    selectedObserver = observer;
                    // Iterate through the transfer observer to compare with the selected one
                    for (int i = 0; i < transferObservers.size(); i++) {
                        // Get the transfer observer, Compare with the selected observer's upload key
                        if (transferObservers.get(i).getKey().equals(selectedObserver.getKey())) {
                            // Mark that index to true (checked==true)
                            transferData.get(i).put("checked", true);
                            // Make sure if any other transfer is selected
                            if (selectedIndex >= 0) {
                                // Set selected observer to false
                                transferData.get(selectedIndex).put("checked", false);
                            }
                            // Current selected index
                            selectedIndex = i;
                            // Update the UI
                            updateButtonStates();
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });

        uploadVideoButton = (Button) findViewById(R.id.buttonUploadVideo);
        uploadImageButton = (Button) findViewById(R.id.buttonUploadImage);
        pauseButton = (Button) findViewById(R.id.buttonPause);
        resumeButton = (Button) findViewById(R.id.buttonResume);
        cancelButton = (Button) findViewById(R.id.buttonCancel);
        deleteButton = (Button) findViewById(R.id.buttonDelete);
        pauseAllButton = (Button) findViewById(R.id.buttonPauseAll);
        cancelAllButton = (Button) findViewById(R.id.buttonCancelAll);

        uploadVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new pick is refused only while a transfer whose key contains currentUploadKey
                // is IN_PROGRESS. Waiting or paused uploads do not block it.
                if (isUploadInProgress()) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.message_wait_video_upload),
                            Toast.LENGTH_LONG).show();
                } else {
                    // Opens the video picker only when the read permission for this Android
                    // version is granted. Otherwise it falls through to the toast below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if ((ContextCompat.checkSelfPermission(UploadActivity.this,
                                Manifest.permission.READ_MEDIA_VIDEO))
                                == PackageManager.PERMISSION_GRANTED) {
                            Intent recordVideoIntent = new Intent(Intent.ACTION_PICK, null);
                            recordVideoIntent.setType("video/*");
                            startActivityForResult(recordVideoIntent, CHOOSE_VIDEO_REQUEST_CODE);
                            return;
                        }
                    } else if ((ContextCompat.checkSelfPermission(UploadActivity.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE))
                            == PackageManager.PERMISSION_GRANTED) {
                        Intent recordVideoIntent = new Intent(Intent.ACTION_PICK, null);
                        recordVideoIntent.setType("video/*");
                        startActivityForResult(recordVideoIntent, CHOOSE_VIDEO_REQUEST_CODE);
                        return;
                    }

                    Toast.makeText(UploadActivity.this, "Storage permission is necessary",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        uploadImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system document picker for local images on KitKat and later, or the
                // content picker before that. It uses request code 0, and onActivityResult acts
                // only on CHOOSE_VIDEO_REQUEST_CODE.
                Intent intent = new Intent();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                } else {
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                }
                // Only show images
                intent.setType("image/*");
                startActivityForResult(intent, 0);
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bounds check also covers the case where the list has shrunk after a delete
                // or refresh. The null check covers the case where no row has been checked since
                // creation.
                if (selectedIndex < 0 || selectedIndex >= transferObservers.size()) {
                    return;
                }
                if (selectedObserver == null) {
                    return;
                }

                // pause returns false when the transfer is not in a pausable state, and the toast
                // then explains why.
                boolean status = transferUtility.pause(
                        selectedObserver.getId());
                if (!Boolean.valueOf(status)) {
                    Toast.makeText(
                            UploadActivity.this,
                            "Cannot pause transfer.  You can only pause transfers in a IN_PROGRESS or WAITING state.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedIndex < 0 || selectedIndex >= transferObservers.size()) {
                    return;
                }
                if (selectedObserver == null) {
                    return;
                }

                // The listener is reattached so that progress for the resumed transfer reaches
                // this screen. A null result means resume was refused.
                TransferObserver resumed = transferUtility.resume(selectedObserver.getId());
                selectedObserver.setTransferListener(new UploadListener());
                if (resumed == null) {
                    Toast.makeText(
                            UploadActivity.this,
                            "Cannot resume transfer.  You can only resume transfers in a PAUSED state.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedIndex < 0 || selectedIndex >= transferObservers.size()) {
                    return;
                }
                if (selectedObserver == null) {
                    return;
                }

                // cancel returns false when the transfer's state does not allow it.
                boolean status = transferUtility.cancel(
                        selectedObserver.getId());
                if (!Boolean.valueOf(status)) {
                    Toast.makeText(
                            UploadActivity.this,
                            "Cannot cancel transfer.  You can only resume transfers in a PAUSED, WAITING, or IN_PROGRESS state.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedIndex < 0 || selectedIndex >= transferObservers.size()) {
                    return;
                }
                if (selectedObserver == null) {
                    return;
                }

                // Removes the stored record from TransferUtility, then the same index from both
                // lists so that rows and observers stay aligned for refreshProgress. The selection
                // resets to -1, which disables the buttons again.
                transferUtility.deleteTransferRecord(
                        selectedObserver.getId());

                transferObservers.remove(selectedIndex);
                transferData.remove(selectedIndex);

                selectedIndex = -1;
                updateButtonStates();
                refreshProgress();
            }
        });

        pauseAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts on every upload known to TransferUtility, not only the five video rows
                // shown.
                transferUtility.pauseAllWithType(TransferType.UPLOAD);
            }
        });

        cancelAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like pause all, this cancels every upload TransferUtility knows of, not just the
                // rows listed here.
                transferUtility.cancelAllWithType(TransferType.UPLOAD);
            }
        });
        updateButtonStates();
    }

    /**
     * Stops at the first match. For example, a key ending in Videos/abc.mp4 matches when
     * currentUploadKey is abc.
     */
    private boolean isUploadInProgress() {
        boolean isInProgress = false;
        for (int i = 0; i < transferObservers.size(); i++) {
            TransferObserver observer = transferObservers.get(i);
            if (TransferState.IN_PROGRESS.equals(observer.getState())) {
                if (observer.getKey().contains(currentUploadKey)) {
                    isInProgress = true;
                    break;
                }
            }
        }
        return isInProgress;
    }


    private void readIntentExtras() {
        Intent intent = getIntent();
        String video_flag = intent.getStringExtra("Video_type");
        if (video_flag.equals("lab")) {
        }
        // The intent must carry "current_upload", because uploadVideoFile and isUploadInProgress
        // both build on this key.
        currentUploadKey = intent.getStringExtra("current_upload");
    }

    /**
     * The stored customer id "anonymous" maps to 0, and any other value is parsed as an int, which
     * throws NumberFormatException if it is not numeric.
     */
    private void loadUserId() {
        String strUserId = PrefUtils.getSkyscapeCustomerId(this);
        if (!strUserId.equals("anonymous")) {
            userId = Integer.parseInt(strUserId);
        } else {
            userId = 0;
        }
    }

    /**
     * Shown just before uploadVideoFile runs, as an alert titled with the app name.
     */
    private void showUploadStartedMessage() {
        String uploadStartText = getResources().getString(R.string.video_upload_start_msg);
        DialogUtils.showAlertDialog(this,
                getResources().getString(R.string.app_name), uploadStartText);
    }

    private void updateButtonStates() {
        // Pause, resume, cancel and delete all need a selected row. The upload and all-transfer
        // buttons are never disabled here.
        boolean isEnabled = (selectedIndex >= 0);
        pauseButton.setEnabled(isEnabled);
        resumeButton.setEnabled(isEnabled);
        cancelButton.setEnabled(isEnabled);
        deleteButton.setEnabled(isEnabled);
    }

    /**
     * Assumes transferData has at least as many entries as transferObservers. Each map is refilled
     * from its observer's current state, with "checked" true only at selectedIndex, and then the
     * whole list is redrawn.
     */
    private void refreshProgress() {
        for (int i = 0; i < transferObservers.size(); i++) {
            TransferObserver observer = transferObservers.get(i);
            HashMap<String, Object> map = transferData.get(i);
            // Update Bytes progress
            boolean checked = (i == selectedIndex);
            S3Util.fillTransferMap(map, observer, checked);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Receives callbacks for uploads started or resumed here, or picked up as active by
     * refreshTransfers. Every callback ends in refreshProgress.
     */
    private class UploadListener implements TransferListener {

        // Requesting Skills backup after an upload has completed
        private void requestSkillsBackup() {
            new BackupAction(UploadActivity.this, true).invoke();
        }

        // Extracting user name from the upload key
        private String extractUserName(String uploadKey) {
            // Drops the last three underscore-separated parts, then everything up to the last
            // slash. For the key Videos/name_lab_17_2.mp4, the cuts give name_lab_17, then
            // name_lab, then name, and the result is name. With fewer than three underscores,
            // substring gets -1 and throws.
            uploadKey = uploadKey.substring(0, uploadKey.lastIndexOf("_"));
            uploadKey = uploadKey.substring(0, uploadKey.lastIndexOf("_"));
            uploadKey = uploadKey.substring(0, uploadKey.lastIndexOf("_"));
            uploadKey = uploadKey.substring(uploadKey.lastIndexOf("/") + 1);
            return uploadKey;
        }

        // Extracting requirement id from the upload key
        private int parseSkillId(String uploadKey) {
            // Drops the last underscore part and returns the one before it as an int. For
            // Videos/name_lab_17_2.mp4, this gives name_lab_17 and then 17. A non-numeric part
            // throws NumberFormatException.
            uploadKey = uploadKey.substring(0, uploadKey.lastIndexOf("_"));
            return Integer.valueOf(uploadKey.substring(uploadKey.lastIndexOf("_") + 1));
        }

        // Save all the completed uploads
        private void saveCompletedUploads() {
            // Scans all listed observers, not only the one that just finished, so earlier
            // completed uploads are written again with the same key on each completion.
            int k = transferObservers.size();
            for (int j = 0; j < k; j++) {
                TransferObserver transferObserver = transferObservers.get(j);
                if (TransferState.COMPLETED.equals(transferObserver.getState())) {
                    String transferUploadKey = transferObserver.getKey();
                    // get the requirement id from upload key
                    int requirementId = parseSkillId(transferUploadKey);
                    // get the user name from upload key
                    String attemptUserName = extractUserName(transferUploadKey);
                    skillLog = attemptRepository.getSkillLogStatus(userId,
                            attemptUserName, requirementId);
                    // The key is tested for "lab" before "clinic", so a key containing both sets
                    // only the lab video. A key with neither is saved without either field
                    // changing.
                    if (transferUploadKey.contains("lab")) {
                        skillLog.setVideoLab(transferUploadKey);
                    } else if (transferUploadKey.contains("clinic")) {
                        skillLog.setVideoClinic(transferUploadKey);
                    }
                    attemptRepository.saveSkillLogStatus(userId, attemptUserName, requirementId,
                            skillLog);
                }
            }
        }

        @Override
        public void onStateChanged(int id, TransferState state) {
            Log.d(TAG, "onStateChanged: " + id + ", " + state);
            // The skill log is saved before the backup is requested, so the backup includes the
            // new S3 key.
            if (state.equals(TransferState.COMPLETED)) {
                // save the local DB object with the s3 key
                saveCompletedUploads();
                // Request for skills back up
                requestSkillsBackup();
            }
            // Update upload progress UI
            refreshProgress();
        }

        @Override
        public void onProgressChanged(int id, long current, long total) {
            Log.d(TAG, String.format("onProgressChanged: %d, total: %d, current: %d",
                    id, total, current));
            refreshProgress();
        }

        @Override
        public void onError(int id, Exception ex) {
            // Logs the failing transfer id and exception, shows a short toast, and redraws so the
            // row reflects its new state.
            Log.e(TAG, "Error during upload: " + id, ex);
            Toast.makeText(UploadActivity.this, "Up", Toast.LENGTH_SHORT).show();
            refreshProgress();
        }
    }

    public String getFilePathFromUri(Uri uri) {
        List<String> columns = Arrays.asList(MediaStore.Files.FileColumns.DATA);
        // This reads the DATA column of the picked item. A null cursor returns null, and then
        // nothing is uploaded.
        Cursor cursor = getContentResolver().query(uri, columns.toArray(new String[0]), null, null, null);
        if (cursor != null) {
            // Only the first row is read, and getColumnIndexOrThrow throws if the provider has no
            // DATA column. A null DATA value is returned as null, and then nothing is uploaded.
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
            cursor.moveToFirst();
            String path = cursor.getString(columnIndex);
            cursor.close();
            return path;
        }
        return null;
    }

    @Override
    public SkyscapeModuleAPI getModuleManager() {
        // This returns null while the module service is not connected.
        return skillsService != null && skillsService.isConnected() ? skillsService.getModuleManager() : null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled pick or a missing result intent does nothing. Android calls this before
        // onResume, so the refreshTransfers call there lists the upload that has just started.
        if (requestCode == CHOOSE_VIDEO_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            Uri selectedImageUri = data.getData();
            String recordedMediaFilePath = getFilePathFromUri(selectedImageUri);
            if (recordedMediaFilePath != null) {
                showUploadStartedMessage();
                uploadVideoFile(recordedMediaFilePath);
            }
        }
    }
}
