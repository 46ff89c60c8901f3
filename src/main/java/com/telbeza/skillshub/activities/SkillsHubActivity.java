/*
 * Hosts the app's fragment back stack and links it to a module manager and six broadcast
 * receivers. onCreate refreshes the account linking info and starts a module-list download if the
 * device is online. It then builds the receivers, adds the home fragment on a fresh start and
 * connects the manager. Connection events go to whichever fragment is on top of the back stack. An
 * account-link result starts the backup flow: a server check, an availability dialog, a restore
 * fetch and then a database save. A failure or a refusal ends with the anonymous skill log being
 * moved to the user. On resume, receivers are registered and completed S3 video uploads are
 * written into skill log status; on pause, the same receivers are unregistered.
 */
package com.telbeza.skillshub.activities;

import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.library.elasticmenu.menuactions.MenuItemAction;
import com.telbeza.skillshub.R;
import com.telbeza.skillshub.api.module.ConnectionCallback;
import com.telbeza.skillshub.api.module.SkillLogManager;
import com.telbeza.skillshub.api.module.SkyscapeModuleAPI;
import com.telbeza.skillshub.api.module.SkyscapeModuleManager;
import com.telbeza.skillshub.api.module.SkyscapeUserManager;
import com.telbeza.skillshub.api.module.models.SkillLogStatus;
import com.telbeza.skillshub.api.module.models.User;
import com.telbeza.skillshub.api.module.receiver.BackupAvailabilityReceiver;
import com.telbeza.skillshub.api.module.receiver.ModuleListFetchedReceiver;
import com.telbeza.skillshub.api.module.receiver.ModuleProcessedReceiver;
import com.telbeza.skillshub.api.module.receiver.ModuleUpdateReceiver;
import com.telbeza.skillshub.api.module.receiver.RestoreDataFetchReceiver;
import com.telbeza.skillshub.api.module.receiver.RestoreDataSaveReceiver;
import com.telbeza.skillshub.fragments.BaseFragment;
import com.telbeza.skillshub.fragments.FragmentHost;
import com.telbeza.skillshub.fragments.HomeScreenFragment;
import com.telbeza.skillshub.menuactions.BackupAction;
import com.telbeza.skillshub.util.ConnectionDetector;
import com.telbeza.skillshub.util.DialogUtils;
import com.telbeza.skillshub.util.PrefUtils;
import com.telbeza.skillshub.util.S3Util;
import com.telbeza.skillshub.util.SkyscapeAccountUtils;
import com.telbeza.skillshub.util.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * As a FragmentHost it hands fragments the module API through getModuleManager, which returns null
 * while the manager is disconnected.
 */
public class SkillsHubActivity extends BaseActivity implements FragmentHost {
    private static final String TAG = SkillsHubActivity.class.getSimpleName();
    private SkyscapeModuleManager mSkyscapeModuleManager;
    private ModuleUpdateReceiver mModuleUpdateListener;
    private ModuleListFetchedReceiver mModuleListFetchedListener;
    private ModuleProcessedReceiver mModuleProcessedListener;
    private RestoreDataFetchReceiver mRestoreDataFetchListener;
    private RestoreDataSaveReceiver mRestoreDataSaveListener;
    private BackupAvailabilityReceiver mBackupAvailabilityListener;
    private Dialog mBackupAvailableDialog;
    private Dialog mDataWipeOutDialog;

    /**
     * Starts as null and is only ever set to true, when a link action arrives in onActivityResult;
     * the list-fetched receiver reads it inside a try whose catch drops any exception.
     */
    private Boolean mIsAccountLinked;
        /** The module manager holds its callback weakly, so this field keeps it alive. */
        private ConnectionCallback mConnectionCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_skills_hub);
        // Runs before the user name and customer ID are read from preferences, so those reads
        // happen after the linking info has been set.
        SkyscapeAccountUtils.setSkyscapeAccountLinkingInfo(getApplicationContext());

        String currentUserName = PrefUtils.getSkyscapeUserName(getApplicationContext());
        String currentUserID = PrefUtils.getSkyscapeCustomerId(getApplicationContext());
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        Boolean isConnected = cd.isConnectedToInternet();

        // The module list is only requested when the device reports an internet connection;
        // offline starts skip straight to building the manager and receivers.
        if (isConnected) {
            //Get Module List before the home screen loads
            SkyscapeModuleManager.autoDownloadModuleList(getApplicationContext(), currentUserName, currentUserID,
                    "anonymous", true);
        }
        // The manager is set to null in onDisconnected, which is why every later use checks it for
        // null first.
        mSkyscapeModuleManager = new SkyscapeModuleManager(getApplicationContext());

        mModuleUpdateListener = new ModuleUpdateListener();

        // When the module list arrives, content for the module at index 0 is fetched. For a linked
        // account with more than one module, the user is told that custom modules are still
        // coming; with exactly one module, no dialog appears.
        mModuleListFetchedListener = new ModuleListFetchedReceiver() {
            @Override
            public void modulelListFetched() {
                if (mSkyscapeModuleManager != null) {
                    mSkyscapeModuleManager.fetchModuleContentAt(0);
                }
                User user = SkyscapeUserManager.getUser(getApplicationContext());
                try {
                    if (mIsAccountLinked && user.getModules().size() > 1) {
                        String title = SkillsHubActivity.this.getResources().getString(R.string.app_name);
                        String message = SkillsHubActivity.this.getResources().getString(R.string.message_wait_custom_modules);
                        DialogUtils.showAlertDialog(SkillsHubActivity.this, title, message);
                    }
                } catch (Exception e) {
                }
            }
        };

        // Only the first successful download becomes the current module; once a current module ID
        // is stored, later successes leave it unchanged.
        mModuleProcessedListener = new ModuleProcessedReceiver() {
            @Override
            public void moduleProcessed(String moduleId, Boolean moduleDownloadSuccess) {
                if (moduleDownloadSuccess && PrefUtils.getCurrentModuleId(getApplicationContext()) == null) {
                    PrefUtils.setCurrentModuleId(getApplicationContext(), moduleId);
                    getActiveFragment().dismissProgressDialog();
                }
            }
        };

        // Two dialogs refer to each other. Declining the backup shows the data-wipe warning, and
        // declining that returns to the backup dialog. Accepting the wipe moves the anonymous data
        // to the user. Accepting the backup shows a wait message, marks a restore in progress and
        // asks the server for the data.
        mBackupAvailabilityListener = new BackupAvailabilityReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean isBackupAvailable = intent.getExtras().getBoolean("is_backup_available");
                // The customer ID is read when the broadcast arrives, after onActivityResult has
                // refreshed the linking info, so it names the newly linked user.
                final String currentUserID = PrefUtils.getSkyscapeCustomerId(getApplicationContext());

                if (isBackupAvailable) {
                    String title = SkillsHubActivity.this.getResources().getString(R.string.app_name);
                    final String restoreWaitMessage = SkillsHubActivity.this.getResources().getString(R.string.restore_wait_msg);
                    String backupAvailableMessage = SkillsHubActivity.this.getResources().getString(R.string.backup_available_msg);
                    String dataWipeOutMessage = SkillsHubActivity.this.getResources().getString(R.string.data_wipe_out_msg);
                    String label_yes = SkillsHubActivity.this.getResources().getString(R.string.label_yes);
                    String label_no = SkillsHubActivity.this.getResources().getString(R.string.label_no);

                    // The wipe-out dialog is built first, yet its "no" button shows
                    // mBackupAvailableDialog. That works because the field is read at click time,
                    // after the assignment below has run.
                    mDataWipeOutDialog = DialogUtils.getTwoButtonDialog(SkillsHubActivity.this,
                            title,
                            dataWipeOutMessage,
                            label_no,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    mBackupAvailableDialog.show();
                                }
                            },
                            label_yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    transferAnonymousDataToUser(currentUserID);
                                }
                            });

                    mBackupAvailableDialog = DialogUtils.getTwoButtonDialog(SkillsHubActivity.this,
                            title,
                            backupAvailableMessage,
                            label_no,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    mDataWipeOutDialog.show();
                                }
                            },
                            label_yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    DialogUtils.showAlertDialog(SkillsHubActivity.this, title, restoreWaitMessage);
                                    PrefUtils.markRestoreInProgress(getApplicationContext(), true);
                                    SkyscapeModuleManager.restoreDataFromServer(getApplicationContext(), currentUserID);
                                }
                            });
                    mBackupAvailableDialog.show();
                } else {
                    transferAnonymousDataToUser(currentUserID);
                }
            }
        };

        // Fetched restore data is handed to the manager to be saved into the database, and the
        // result arrives later through mRestoreDataSaveListener. If no data is available, the
        // restore is ended as failed.
        mRestoreDataFetchListener = new RestoreDataFetchReceiver() {
            @Override
            protected void processRestoredData(Intent intent) {
                boolean isRestoreAvailable = intent.getExtras().getBoolean("is_restore_available");

                if (isRestoreAvailable) {
                    String restoredData = intent.getExtras().getString("restore_data");
                    SkyscapeModuleManager.saveRestoredDataToDB(getApplicationContext(), restoredData);
                } else {
                    endFailedRestore();
                }
            }
        };

        // A save that fails clears the flag as well, says so, and moves the anonymous log to the
        // user, as a failed fetch does.
        mRestoreDataSaveListener = new RestoreDataSaveReceiver() {
            @Override
            protected void updateRestoreProgress(Intent intent) {
                boolean isRestoreDataSaved = intent.getExtras().getBoolean("is_restore_data_saved");
                String title = SkillsHubActivity.this.getResources().getString(R.string.app_name);
                String message = SkillsHubActivity.this.getResources().getString(R.string.restore_success_msg);

                // On success, the in-progress flag is cleared and the success message is shown; no
                // anonymous-data transfer happens on this path.
                if (isRestoreDataSaved) {
                    PrefUtils.markRestoreInProgress(getApplicationContext(), false);
                    DialogUtils.showAlertDialog(SkillsHubActivity.this, title, message);
                } else {
                    endFailedRestore();
                }
            }
        };

        // Load home screen
        initHomeFragment(savedInstanceState);

        // Connect to content provider
        mSkyscapeModuleManager.connect(mConnectionCallback = new ConnectionCallback() {
            // Forwarded only to the top fragment; fragments deeper in the back stack are not told.
            @Override
            public void onConnected() {
                BaseFragment fragment = SkillsHubActivity.this.getActiveFragment();
                if (fragment != null) {
                    fragment.onServiceConnected();
                }
            }

            @Override
            public void onDisconnected() {
                BaseFragment fragment = SkillsHubActivity.this.getActiveFragment();
                if (fragment != null) {
                    fragment.onServiceDisconnected();
                }
                // Clearing the field makes getModuleManager return null and lets onDestroy skip
                // disconnect.
                mSkyscapeModuleManager = null;
            }
        });
    }

    /**
     * A restore that fails, in the fetch or in the save, is reported, clears the restore flag and
     * moves the anonymous data to the user, as if no backup existed.
     */
    private void endFailedRestore() {
        DialogUtils.showAlertDialog(this, getResources().getString(R.string.app_name),
                getResources().getString(R.string.restore_fail_msg));
        PrefUtils.markRestoreInProgress(getApplicationContext(), false);
        transferAnonymousDataToUser(PrefUtils.getSkyscapeCustomerId(getApplicationContext()));
    }

    /**
     * A new SkillLogManager is built over the content resolver on each call; no instance is kept
     * between calls.
     */
    private void transferAnonymousDataToUser(String currentUserID) {
        SkillLogManager skillLogManager = new SkillLogManager(getContentResolver());
        skillLogManager.transferAnonymousDataToUser(currentUserID);
    }

    /**
     * This runs only when there is no saved state; after recreation, the fragment manager restores
     * the stack itself. The fragment's tag also serves as its back-stack name, which is what
     * getActiveFragment looks up.
     */
    private void initHomeFragment(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            HomeScreenFragment homeScreenFragment = new HomeScreenFragment();
            fragmentTransaction.add(R.id.fragment_container, homeScreenFragment, homeScreenFragment.getFragmentTag())
                    .addToBackStack(homeScreenFragment.getFragmentTag());
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSkyscapeModuleManager != null) {
            mSkyscapeModuleManager.disconnect();
        }
    }

    @Override
    public SkyscapeModuleAPI getModuleManager() {
        SkyscapeModuleAPI skyscapeModuleAPI = null;
        if (mSkyscapeModuleManager != null && mSkyscapeModuleManager.isConnected()) {
            skyscapeModuleAPI = mSkyscapeModuleManager.getModuleManager();
        }
        return skyscapeModuleAPI;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each receiver registered here is unregistered in onPause, keeping registrations paired
        // with the resume/pause cycle.
        mModuleUpdateListener.registerListener(getApplicationContext());
        mModuleListFetchedListener.registerListener(getApplicationContext());
        mModuleProcessedListener.registerListener(getApplicationContext());
        mBackupAvailabilityListener.registerListener(getApplicationContext());
        mRestoreDataFetchListener.registerListener(getApplicationContext());
        mRestoreDataSaveListener.registerListener(getApplicationContext());

        // The stored ID is either the literal "anonymous" or a number; anything else would make
        // parseInt throw NumberFormatException.
        String customerId = PrefUtils.getSkyscapeCustomerId(getApplicationContext());
        if (!customerId.equals("anonymous")) {
            int userId = Integer.parseInt(customerId);
            updateDBForVideoUploadsAndAutoBackupData(userId);
        }
    }

    /**
     * Keeps only upload transfers whose S3 key contains "Videos". If at least one exists, their
     * completed uploads are written to the skill log and a backup is started; with none, nothing
     * happens.
     */
    private void updateDBForVideoUploadsAndAutoBackupData(int userId) {
        TransferUtility transferUtility = S3Util.getTransferUtility(this);
        List<TransferObserver> allObservers = transferUtility.getTransfersWithType(TransferType.UPLOAD);
        List<TransferObserver> videoObservers = new ArrayList<>();

        for (TransferObserver observer : allObservers) {
            if (observer.getKey().contains("Videos")) {
                videoObservers.add(observer);
            }
        }
        if (videoObservers.size() > 0) {
            updateDBForVideoUploads(videoObservers, userId);
            autoBackupData();
        }
    }

    /**
     * Runs the backup menu action from code, not from a menu tap, passing true to its constructor.
     */
    private void autoBackupData()
    {
            MenuItemAction backupAction = new BackupAction(this,true);
            backupAction.invoke();
    }

    /**
     * Only COMPLETED transfers are applied. Each one is a read-modify-write on the skill log
     * status: a key containing "lab" sets the lab video, otherwise one containing "clinic" sets
     * the clinic video, and the status is then saved back.
     */
    private void updateDBForVideoUploads(List<TransferObserver> observers, int userId) {
        SkillLogManager skillLogManager = new SkillLogManager(getContentResolver());
        for (int i = 0; i < observers.size(); i++) {
            TransferObserver observer = observers.get(i);
            if (TransferState.COMPLETED.equals(observer.getState())) {
                String key = observer.getKey();
                int skillId = extractSkillIdFromKey(key);
                String moduleId = extractModuleIdFromKey(key);

                SkillLogStatus skillLogStatus = skillLogManager.getSkillLogStatus(userId, moduleId, skillId);
                if (key.contains("lab")) {
                    skillLogStatus.setVideoLab(key);
                } else if (key.contains("clinic")) {
                    skillLogStatus.setVideoClinic(key);
                }
                skillLogManager.saveSkillLogStatus(userId, moduleId, skillId, skillLogStatus);
            }
        }
    }

    /**
     * Takes the segment between the last two underscores. For "Videos/M7_3_12_lab", the text
     * before the last "_" is "Videos/M7_3_12", and after its last "_" comes "12". A key with fewer
     * than two underscores throws StringIndexOutOfBoundsException, and a non-numeric segment
     * throws NumberFormatException.
     */
    private int extractSkillIdFromKey(String key) {
        int j = key.lastIndexOf("_");
        String temp = key.substring(0, j);
        int k = temp.lastIndexOf("_");
        String skillId = temp.substring(k + 1);
        return Integer.valueOf(skillId);
    }

    /**
     * Strips three underscore segments from the end, then takes what follows the last "/". For
     * "Videos/M7_3_12_lab", this gives "Videos/M7_3_12", then "Videos/M7_3", then "Videos/M7", and
     * finally "M7". Without a "/", the whole remainder is returned.
     */
    private String extractModuleIdFromKey(String key) {
        int i = key.lastIndexOf("_");
        String temp1 = key.substring(0, i);
        int j = temp1.lastIndexOf("_");
        String temp2 = temp1.substring(0, j);
        int k = temp2.lastIndexOf("_");
        String temp3 = temp2.substring(0, k);
        int l = temp3.lastIndexOf("/");
        String moduleId = temp3.substring(l + 1);
        return moduleId;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mModuleUpdateListener.unRegisterListener(getApplicationContext());
        mModuleListFetchedListener.unRegisterListener(getApplicationContext());
        mModuleProcessedListener.unRegisterListener(getApplicationContext());
        mBackupAvailabilityListener.unRegisterListener(getApplicationContext());
        mRestoreDataFetchListener.unRegisterListener(getApplicationContext());
        mRestoreDataSaveListener.unRegisterListener(getApplicationContext());
    }

    /**
     * When the home fragment has a pop-up open, Back only closes the pop-up. Otherwise the stack
     * is popped and default Back handling follows.
     */
    @Override
    public void onBackPressed() {
        BaseFragment fragment = getActiveFragment();
        if (fragment instanceof HomeScreenFragment) {
            if (((HomeScreenFragment) fragment).getPopStatus()) {
                ((HomeScreenFragment) fragment).dismissPopUp();
            } else {
                getFragmentManager().popBackStack();
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Looks up the top back-stack entry's name as a fragment tag and returns null when the stack
     * is empty. This relies on fragments being added with a tag equal to their back-stack name.
     */
    private BaseFragment getActiveFragment() {

        BaseFragment fragment;
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            fragment = null;
        } else {
            String tag = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName();
            fragment = (BaseFragment) getFragmentManager().findFragmentByTag(tag);
        }
        return fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results count only for the account-link and login requests whose data carries a link
        // action.
        if ((requestCode == Constants.ACCOUNT_LINK_REQUEST_CODE ||
                requestCode == Constants.LOGIN_REQUEST_CODE) && data != null) {
            String accountLinkAction = data.getStringExtra(SkyscapeAccountUtils.ACCOUNT_LINK_ACTION);
            if (accountLinkAction != null) {
                ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
                Boolean isConnected = cd.isConnectedToInternet();

                SkyscapeAccountUtils.setSkyscapeAccountLinkingInfo(getApplicationContext());
                String currentUserName = PrefUtils.getSkyscapeUserName(getApplicationContext());
                String currentUserID = PrefUtils.getSkyscapeCustomerId(getApplicationContext());

                // Linking marks the account as linked and asks the server about a backup. The
                // answer comes back through mBackupAvailabilityListener.
                if (accountLinkAction.equals(SkyscapeAccountUtils.VALUE_LINK)) {
                    mIsAccountLinked = true;
                    SkyscapeModuleManager.checkForBackupOnServer(getApplicationContext(), currentUserID);
                }
                // Unlinking deletes every stored S3 upload record, so the next user's resume does
                // not pick up these transfers.
                if (accountLinkAction.equals(SkyscapeAccountUtils.VALUE_UNLINK)) {
                    clearS3UploadTransferData();
                }
                // After either action, the module list is downloaded again for the current
                // identity, but only when online.
                if (isConnected) {
                    SkyscapeModuleManager.autoDownloadModuleList(getApplicationContext(), currentUserName, currentUserID,
                            "anonymous", true);
                }
            }
        }
    }

    /**
     * Deletes the record of every upload transfer, whatever its state, using the observer's
     * transfer ID.
     */
    private void clearS3UploadTransferData() {
        TransferUtility transferUtility = S3Util.getTransferUtility(this);
        List<TransferObserver> observers = transferUtility.getTransfersWithType(TransferType.UPLOAD);
        for (int i = 0; i < observers.size(); i++) {
            transferUtility.deleteTransferRecord(observers.get(i).getId());
        }
    }

    /**
     * Content changes are forwarded to the top fragment only when they concern the current module
     * ID; other modules are ignored.
     */
    private class ModuleUpdateListener extends ModuleUpdateReceiver {
        @Override
        public void moduleContentChanged(String moduleId, Long timeStamp) {
            if (moduleId.equals(PrefUtils.getCurrentModuleId(getApplicationContext()))) {
                getActiveFragment().moduleContentChanged(timeStamp);
            }
        }
    }
}
