/*
 * Hosts the main screen. It puts a home fragment on the back stack, wires the drawers and two
 * arc-shaped pop-out menus, and passes account link results, module service events and activity
 * results to the fragment on top of the back stack. When the module service connects, and on every
 * resume, it reads a stored purchase receipt and sends it for server verification in a background
 * task. The server's answer is cached in a per-customer file that hasValidReceipt and
 * verifyPurchase read back later. onCreate builds views and listeners, onResume registers the
 * listeners and onPause unregisters them. State is shared through SessionUtils and the
 * moduleService field, which the disconnect callback sets to null, so every listener checks it
 * again before use.
 */
package com.telbeza.skillshub.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telbeza.skillshub.R;
import com.telbeza.skillshub.StrackApplication;
import com.telbeza.skillshub.analytics.Analytics;
import com.telbeza.skillshub.backup.BackupTask.BackupType;
import com.telbeza.skillshub.engine.service.AccountLinkListener;
import com.telbeza.skillshub.engine.service.AccountLinkManager;
import com.telbeza.skillshub.engine.service.ModuleCatalog;
import com.telbeza.skillshub.engine.service.audio.AudioStorage;
import com.telbeza.skillshub.engine.service.files.DirectoryResolver;
import com.telbeza.skillshub.engine.service.files.FileUtils;
import com.telbeza.skillshub.engine.service.model.ModuleGroup;
import com.telbeza.skillshub.engine.service.model.ModuleInfo;
import com.telbeza.skillshub.engine.service.receivers.DataObserver;
import com.telbeza.skillshub.engine.service.receivers.ModuleInitListener;
import com.telbeza.skillshub.engine.service.receivers.ModuleProcessedListener;
import com.telbeza.skillshub.utils.AccountClearer;
import com.telbeza.skillshub.utils.AnimationProps;
import com.telbeza.skillshub.utils.AppUtils;
import com.telbeza.skillshub.utils.DialogUtils;
import com.telbeza.skillshub.utils.NetworkUtils;
import com.telbeza.skillshub.utils.PackageChecker;
import com.telbeza.skillshub.utils.SessionUtils;
import com.telbeza.skillshub.utils.StoreLauncher;
import com.telbeza.skillshub.api.ApiClient;
import com.telbeza.skillshub.ui.contactsupport.ContactSupportActivity;
import com.telbeza.skillshub.ui.fragments.HomeFragment;
import com.telbeza.skillshub.ui.fragments.HomeNavigation;
import com.telbeza.skillshub.ui.fragments.HomeRefreshable;
import com.telbeza.skillshub.ui.fragments.PracticeResultsFragment;
import com.telbeza.skillshub.ui.fragments.SkillSummaryFragment;
import com.telbeza.skillshub.ui.login.LoginActivity;
import com.telbeza.skillshub.ui.skill.SkillFragment;
import com.ogaclejapan.arclayout.ArcLayout;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity is the click listener for both fab images, the side menu layout and every arc
 * child, because bindViews registers it on each of them, so onClick has to tell them apart by view
 * id.
 */
public class StrackActivity extends BaseActivity implements DrawerHost, View.OnClickListener, HomeNavigation {
    private static final String CLASS_TAG = StrackActivity.class.getSimpleName();

    /**
     * Assigned in onCreate and set to null by the disconnect callback. Every use therefore checks
     * for null first, and most also check isConnected, before asking it for the catalog or a
     * module.
     */
    private AccountLinkManager moduleService;
    /**
     * These header views are kept so that setupDrawer, handleAccountLink and onResume can switch
     * the same item title and user label between the signed-in and anonymous states.
     */
    private MenuItem signInMenuItem;
    private TextView userNameView;

    /**
     * Built in bindViews with open and close callbacks that animate the galaxy menu.
     * onConfigurationChanged forwards to it.
     */
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Created in onCreate, registered with the application context in onResume and unregistered in
     * onPause, so they only receive events while the activity is in the foreground.
     */
    private ModuleInitListener initListener;
    private ModuleProcessedListener processedListener;
    private DataObserver timeListener;

    /**
     * Each pop-out menu is three views: a trigger image, the RelativeLayout container that is
     * shown and hidden, and the ArcLayout whose children are animated. A trigger's selected flag
     * is the state toggleMenu reads to choose between expand and collapse.
     */
    private ImageView galaxyFab, userSettingFab;
    private ArcLayout galaxyArcLayout, userSettingArcLayout;
    private RelativeLayout galaxyMenuLayout, userSettingMenuLayout;
    private DrawerLayout drawerLayout;

    /**
     * onCreate uses this to log one event carrying the screen class name.
     */
    FirebaseAnalytics analytics;

    /**
     * Fills the navigation header with the module id, app version and user label, and routes
     * navigation menu clicks. It assigns drawerLayout, so it has to run before bindViews, which
     * registers a second drawer listener on that same field.
     */
    private void setupDrawer() {

        drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.settings_drawer_layout);
        View headerView = navigationView.getHeaderView(0);

        userNameView = headerView.findViewById(R.id.settings_user);
        TextView moduleId = headerView.findViewById(R.id.settings_module_id);
        TextView appVersion = headerView.findViewById(R.id.app_version);

        // Adding the module id in the drawer header
        moduleId.setText(SessionUtils.getModuleId());

        // The version comes from this app's own package info through getAppVersionName.
        appVersion.setText("App Version: " + getAppVersionName());


        // Keeping this reference lets signOut's outcome, handleAccountLink and onResume rename the
        // one item between Sign In and Sign Out without looking it up again.
        signInMenuItem = navigationView.getMenu().getItem(0); // 0 --> Sign In

        if (SessionUtils.isSignedIn()) {
            signInMenuItem.setTitle("Sign Out");
            userNameView.setText(SessionUtils.getUserName());
        } else {
            signInMenuItem.setTitle("Sign In");
            userNameView.setText(getResources().getString(R.string.label_anonymous_user_settings));
        }
        // This toggle only adds a listener and syncs the indicator state. The toggle with the menu
        // animation callbacks is a separate one built in bindViews, and both stay registered on
        // drawerLayout.
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);

        drawerLayout.addDrawerListener(toggle);

        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            // This method will trigger on item Click of navigation menu
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                // Handled items break to closeDrawers below. Sign in/out returns early because
                // signOut closes the drawers itself, and unknown ids return without closing. Every
                // path returns false, so the tapped item is never shown as the checked one.
                switch (menuItem.getItemId()) {
                    case R.id.action_in_app_purchase:
                        // The in-app purchase entry goes through the top back-stack fragment,
                        // which getCurrentFragment resolves by the top entry's name.
                        BaseFragment gtfragment = getCurrentFragment();
                        gtfragment.showInAppPurchase();
                        break;
                    case R.id.action_rate_app:
                        openPlayStore();
                        break;
                    case R.id.action_share_app:
                        shareApp();
                        break;
                    case R.id.action_reports:
                        openUrl("https://portal.example/authentication/signin");
                        break;
                    case R.id.action_report_issue:
                        openReportIssue();
                        break;
                    case R.id.action_send_feedback:
                        openSendFeedback();
                        break;
                    case R.id.action_signinout:
                        signOut();
                        return false;
                    case R.id.action_reset_question_stats:
                        resetQuestionStats();
                        break;
                    case R.id.action_restore:
                        // Restore and backup set the shared backupTask to a complete, manual run
                        // with progress shown before starting. The setters are repeated each time
                        // because handleAccountLink reuses the same task for an automatic run with
                        // progress hidden.
                        backupTask.setBackupType(BackupType.COMPLETE_BACKUP.value);
                        backupTask.setAutoBackup(false);
                        backupTask.setShowProgress(true);
                        backupTask.restore();
                        break;
                    case R.id.action_backup:
                        backupTask.setBackupType(BackupType.COMPLETE_BACKUP.value);
                        backupTask.setAutoBackup(false);
                        backupTask.setShowProgress(true);
                        backupTask.backup();
                        break;
                    default:
                        return false;
                }

                drawerLayout.closeDrawers();

                return false;
            }
        });
    }

    /**
     * The three not-installed dialogs differ only in the app name put into the message and the
     * store launcher that the positive button calls. The negative button gets no listener.
     */
    private void showBuzzNotInstalledDialog() {

        String alertTitle = getResources().getString(R.string.not_installed);
        String alertMessage = String.format(getResources().getString(R.string.app_not_installed), "Buzz");
        String alertPositive = getResources().getString(R.string.install_now);
        String alertNegative = getResources().getString(R.string.not_now);

        // The positive listener only opens the store page. The caller, launchBuzz, then does
        // nothing more, so the app is opened only after a later tap once it is installed.
        DialogUtils.createConfirmDialog(StrackActivity.this, alertTitle, alertMessage,
                alertPositive,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Navigate to PlayStore to download Buzz
                        StoreLauncher.openBuzz(StrackActivity.this);
                    }
                }, alertNegative, null).show();
    }

    private void showFlashDriveNotInstalledDialog() {

        String alertTitle = getResources().getString(R.string.not_installed);
        String alertMessage = String.format(getResources().getString(R.string.app_not_installed), "Flash Drive");
        String alertPositive = getResources().getString(R.string.install_now);
        String alertNegative = getResources().getString(R.string.not_now);

        DialogUtils.createConfirmDialog(StrackActivity.this, alertTitle, alertMessage,
                alertPositive,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Navigate to PlayStore to download FlashDrive
                        StoreLauncher.openFlashDrive(StrackActivity.this);
                    }
                }, alertNegative, null).show();
    }

    /**
     * Shows the container, then moves every arc child from the trigger's position out to its
     * laid-out place while it spins two full turns (0 to 720 degrees). All children play together
     * for 400 ms, and the overshoot curve carries them slightly past the end point and back.
     */
    private void expandGalaxyMenu(final View triggerView, final RelativeLayout menuLayout, final ArcLayout arcLayout) {

        menuLayout.setVisibility(View.VISIBLE);

        final List<Animator> animList = new ArrayList<>();

        final int childCount = arcLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {

            // The trigger is cast to ImageView. Every caller passes one of the two fab images.
            animList.add(createExpandAnimator(
                    arcLayout.getChildAt(i),
                    (ImageView) triggerView));
        }

        final AnimatorSet animSet = new AnimatorSet();
        animSet
                .setDuration(400)
                .setInterpolator(new OvershootInterpolator());
        animSet.playTogether(animList);
        animSet.start();
    }

    /**
     * The dialog is built inside runOnUiThread, so this can be called from any thread. An empty
     * message shows no dialog at all.
     */
    private void showErrorDialog(final String message) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (!message.isEmpty()) {
                    final String title = getResources().getString(R.string.app_name);
                    final String ok = getResources().getString(R.string.label_ok);

                    DialogUtils.createAlertDialog(StrackActivity.this, title, message, ok, null).show();
                }
            }
        });
    }

    private void showSmlNotInstalledDialog() {

        String alertTitle = getResources().getString(R.string.not_installed);
        String alertMessage = String.format(getResources().getString(R.string.app_not_installed), "SML Library");
        String alertPositive = getResources().getString(R.string.install_now);
        String alertNegative = getResources().getString(R.string.not_now);

        DialogUtils.createConfirmDialog(StrackActivity.this, alertTitle, alertMessage,
                alertPositive,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Navigate to PlayStore to download SML Library
                        StoreLauncher.openSmlLibrary(StrackActivity.this);
                    }
                }, alertNegative, null).show();
    }

    /**
     * Deletes the whole customer folder under the data directory. It holds both the Receipts and
     * verification subfolders, so afterwards hasValidReceipt finds no receipts and
     * readVerificationResponse finds no saved response. Any exception is caught here and not
     * passed on.
     */
    private void deleteReceiptFile(String customerId) {
        String receiptDir = DirectoryResolver.getDataDirectory(getApplicationContext()) + File.separator + customerId;
        try {
            File verificationDir = new File(receiptDir);
            if (verificationDir.exists()) {
                FileUtils.deleteRecursive(verificationDir);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().c(SessionUtils.getCustomerId());
        }
    }

    /**
     * Serves as both sign-in and sign-out. When the session user name is "anonymous" it opens the
     * login screen with request code 7, which onActivityResult handles like code 1. Otherwise it
     * asks for confirmation, and "yes" runs the unlink path of handleAccountLink.
     */
    private void signOut() {

        if (SessionUtils.getUserName().equals("anonymous")) {

            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, 7);
        } else {

            String alertTitle = getString(R.string.app_name);
            String alertMessage = getString(R.string.sign_out_message);
            String alertPositive = getString(R.string.yes_msg_alert);
            String alertNegative = getString(R.string.no_msg_alert);

            DialogUtils.createConfirmDialog(StrackActivity.this, alertTitle, alertMessage,
                    alertPositive,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handleAccountLink("unlink");
                        }
                    }, alertNegative,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
        // This runs right after either branch starts, so the drawer closes while the login screen
        // or the dialog appears.
        drawerLayout.closeDrawers();
    }

    /**
     * Checks that the package is installed before asking for its launch intent; a missing app gets
     * the install dialog instead. launchFlashDrive and launchSmlLibrary follow the same pattern
     * with their own package names.
     */
    private void launchBuzz() {

        if (!PackageChecker.isInstalled(getApplicationContext(), "com.telbeza.buzz")) {

            showBuzzNotInstalledDialog();
        } else {

            startActivity(getPackageManager().getLaunchIntentForPackage("com.telbeza.buzz"));
        }
    }

    private void launchFlashDrive() {

        if (!PackageChecker.isInstalled(getApplicationContext(), "com.telbeza.flashdrive")) {

            showFlashDriveNotInstalledDialog();
        } else {

            startActivity(getPackageManager().getLaunchIntentForPackage("com.telbeza.flashdrive"));
        }
    }

    private void launchSmlLibrary() {

        if (!PackageChecker.isInstalled(getApplicationContext(), "com.telbeza.android.ui")) {

            showSmlNotInstalledDialog();
        } else {

            startActivity(getPackageManager().getLaunchIntentForPackage("com.telbeza.android.ui"));
        }
    }

    /**
     * The reverse of createExpandAnimator: the child moves from its laid-out place onto the
     * trigger while unwinding from 720 to 0 degrees. Example: a trigger at x=40 and a child at
     * x=200 give x=-160, so the child slides 160 px left and lands on the trigger.
     */
    private Animator createCollapseAnimator(final View view,
                                            ImageView imageView) {

        float x = imageView.getX() - view.getX();
        float y = imageView.getY() - view.getY();

        Animator animator =
                ObjectAnimator
                        .ofPropertyValuesHolder(
                                view,
                                AnimationProps.rotation(720f, 0f),
                                AnimationProps.translationX(0f, x),
                                AnimationProps.translationY(0f, y));

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Resetting translation at the end puts the child back at its layout position,
                // which is where createExpandAnimator measures from the next time, while the
                // container itself is hidden by collapseGalaxyMenu.
                view.setTranslationX(0f);
                view.setTranslationY(0f);
            }
        });

        return animator;
    }

    /**
     * Offset = trigger position minus child position, so a translation of that size stacks the
     * child exactly on the trigger, and animating the translation back to 0 brings it to its
     * laid-out spot.
     */
    private Animator createExpandAnimator(View view, ImageView imageView) {

        float x = imageView.getX() - view.getX();
        float y = imageView.getY() - view.getY();

        // Placing the child on the trigger before the animator is returned keeps it stacked there
        // from the start, instead of at its final spot.
        view.setRotation(0f);
        view.setTranslationX(x);
        view.setTranslationY(y);

        Animator animator =
                ObjectAnimator
                        .ofPropertyValuesHolder(
                                view,
                                AnimationProps.rotation(0f, 720f),
                                AnimationProps.translationX(x, 0f),
                                AnimationProps.translationY(y, 0f));
        return animator;
    }

    /**
     * Resolves the top fragment by looking up a tag equal to the top back-stack entry's name. This
     * works because addHomeFragment uses the same simple class name for both the tag and the entry
     * name. Returns null when the back stack is empty.
     */
    private BaseFragment getCurrentFragment() {

        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            return null;
        }

        String tag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
        return (BaseFragment) getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Looks up the versionName of this app's own package.
     */
    private String getAppVersionName() {
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            FirebaseCrashlytics.getInstance().setUserId(SessionUtils.getCustomerId());
            e.printStackTrace();
        }
        return pInfo.versionName;
    }

    /**
     * Returns the title of the group that contains moduleId. It returns an empty string when the
     * service is missing or disconnected, or when no module id matches. The groups themselves are
     * fetched for the session's module id, not for the argument.
     */
    private String findModuleTitle(String moduleId) {
        if (moduleService != null && moduleService.isConnected()) {
            List<ModuleGroup> moduleGroups = moduleService.getCatalog().getModuleGroups(null, SessionUtils.getModuleId());

            for (ModuleGroup moduleGroup : moduleGroups) {
                List<ModuleInfo> moduleInfos = moduleGroup.getModules();
                for (ModuleInfo moduleInfo : moduleInfos) {
                    String id = moduleInfo.getId();
                    if (id.equals(moduleId)) {
                        return moduleGroup.getTitle();
                    }
                }
            }
        }

        return "";
    }

    /**
     * Reads files from a Receipts folder under the audio storage path, which is not the
     * per-customer data path that the other readers use, and returns the JSON text of the last
     * file parsed. With no saved verification response, or with code 0 or 2, reading goes on. Any
     * other code returns null at once. A missing folder or any exception also gives null.
     */
    private String readLocalReceipt(String moduleId) {

        String localPath = AudioStorage.getStoragePath(getApplicationContext());
        String path = localPath + File.separator + "Receipts";
        try {
            final File dir = new File(path);
            if (dir.exists() && dir.isDirectory()) {

                File[] receipts = dir.listFiles();
                JSONObject object = null;
                if (receipts != null) {
                    for (File file : receipts) {
                        // The lookup does not depend on the file being read, so every pass gets
                        // the same answer. The loop therefore keeps the JSON of whichever file
                        // listFiles returns last.
                        String[] appReceipt = readVerificationResponse(moduleId);
                        if (appReceipt == null) {
                            object = new JSONObject(FileUtils.readFile(getApplicationContext(), file.getAbsolutePath()));
                        } else if (appReceipt[2].equalsIgnoreCase("0") || appReceipt[2].equalsIgnoreCase("2")) {
                            object = new JSONObject(FileUtils.readFile(getApplicationContext(), file.getAbsolutePath()));
                        } else {
                            // verification code is neither 0 nor 2
                            return null;
                        }
                    }
                }

                // The text is rebuilt from the parsed JSONObject, so the caller gets the compact
                // serialised form rather than the file's raw bytes.
                return object.toString();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().c(SessionUtils.getCustomerId());
            Log.e("TAG", "Error in reading: " + e.getLocalizedMessage());
        }

        return null;
    }

    /**
     * Base64-encodes the UTF-8 bytes of the receipt text and wraps the result in a JSON body. The
     * body holds the device code, the session module id as product key, the customer id and fixed
     * OS and production strings, and is returned as UTF-8 bytes for the request body. It reads
     * session and application state, not activity fields, which is why it can be static.
     */
    private static byte[] buildVerificationPayload(String receiptInfo) {

        // Build payload
        byte[] payloadBytes = null;
        JSONObject payload = new JSONObject();
        String productKey = SessionUtils.getModuleId();
        String deviceCode = AppUtils.getDeviceCode(StrackApplication.getAppContext());
        String customerId = SessionUtils.getCustomerId();

        try {
            byte[] bytes = (receiptInfo).getBytes("utf-8");
            // Base64.DEFAULT wraps its output with line breaks, so ReceiptData holds newline
            // characters, which JSONObject escapes as \n in the body.
            receiptInfo = Base64.encodeToString(bytes, Base64.DEFAULT);

            payload.put("DeviceCode", deviceCode);
            payload.put("ProductKey", productKey);
            payload.put("ReceiptData", receiptInfo);
            payload.put("OS", "and");
            payload.put("IsProduction", "true");
            payload.put("CustomerID", customerId);

            payloadBytes = payload.toString().getBytes("UTF-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            FirebaseCrashlytics.getInstance().c(SessionUtils.getCustomerId());
            e.printStackTrace();
            // On an exception, the body is built from whatever fields were already put and encoded
            // with the platform default charset.
            payloadBytes = payload.toString().getBytes();
        }
        return payloadBytes;
    }

    /**
     * Builds collapse animators from the last child to the first and plays them together for 400
     * ms. The anticipate curve pulls them back a little before they fly to the trigger. The
     * container is hidden only when the whole set ends, so the children stay visible while they
     * travel. INVISIBLE keeps the container's layout space.
     */
    private void collapseGalaxyMenu(final View triggerView, final RelativeLayout menuLayout, final ArcLayout arcLayout) {

        final List<Animator> animList = new ArrayList<>();

        for (int i = arcLayout.getChildCount() - 1; i >= 0; i--) {

            animList.add(createCollapseAnimator(arcLayout.getChildAt(i),
                    (ImageView) triggerView));
        }

        final AnimatorSet animSet = new AnimatorSet();

        animSet.setDuration(400);
        animSet.setInterpolator(new AnticipateInterpolator());
        animSet.playTogether(animList);
        animSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                menuLayout.setVisibility(View.INVISIBLE);
            }
        });
        animSet.start();
    }

    /**
     * Runs only on a fresh launch. After recreation the fragment manager restores the existing
     * fragment and back stack, and adding it again would stack a second home. The simple class
     * name is used both as tag and as back-stack name, which getCurrentFragment depends on.
     */
    private void addHomeFragment(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, new HomeFragment(), HomeFragment.class.getSimpleName());
            transaction.addToBackStack(HomeFragment.class.getSimpleName());
            transaction.commit();
        }
    }

    /**
     * Selected means expanded: a selected trigger collapses and an unselected one expands. The
     * flag is flipped after the animation starts, so the next click goes the other way.
     */
    private void toggleMenu(View view, RelativeLayout menuLayout, ArcLayout arcLayout) {

        if (view.isSelected()) {
            collapseGalaxyMenu(view, menuLayout, arcLayout);
        } else {
            expandGalaxyMenu(view, menuLayout, arcLayout);
        }
        /** Click image to toggle the expand and collapse */
        view.setSelected(!view.isSelected());
    }

    /**
     * openReportIssue and openSendFeedback open the same support screen and differ only in the
     * extra key and the header string passed along.
     */
    private void openReportIssue() {
        Intent reportIssueIntent = new Intent(this, ContactSupportActivity.class);
        reportIssueIntent.putExtra("report_issue", getResources().getString(R.string.header_report_issue));
        startActivity(reportIssueIntent);
    }

    private void openSendFeedback() {
        Intent feedbackIntent = new Intent(this, ContactSupportActivity.class);
        feedbackIntent.putExtra("send_feedback", getResources().getString(R.string.header_send_feedback));
        startActivity(feedbackIntent);
    }

    /**
     * Needs drawerLayout, which setupDrawer assigns. Registers this activity as the click listener
     * on both fabs, the side menu layout and every arc child. The custom toggle expands the galaxy
     * menu whenever a drawer opens and collapses both menus whenever one closes.
     */
    private void bindViews() {

        RelativeLayout sideMenuLayout = (RelativeLayout) findViewById(R.id.side_menu_layout);

        galaxyFab = (ImageView) findViewById(R.id.galaxy_fab);
        userSettingFab = (ImageView) findViewById(R.id.user_setting_fab);

        galaxyMenuLayout = (RelativeLayout) findViewById(R.id.galaxy_menu_layout);
        userSettingMenuLayout = (RelativeLayout) findViewById(R.id.user_setting_menu_layout);

        galaxyArcLayout = (ArcLayout) findViewById(R.id.galaxy_arc_layout);
        userSettingArcLayout = (ArcLayout) findViewById(R.id.user_setting_arc_layout);

        galaxyFab.setOnClickListener(this);
        userSettingFab.setOnClickListener(this);

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {

                // A Handler made with no arguments posts to the current (main) looper, so the
                // animation starts in a later message, after the drawer callback has returned.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        expandGalaxyMenu(galaxyFab, galaxyMenuLayout, galaxyArcLayout);
                        galaxyFab.setSelected(galaxyFab.isSelected());
                    }
                });
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {

                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        collapseGalaxyMenu(galaxyFab, galaxyMenuLayout, galaxyArcLayout);
                        galaxyFab.setSelected(galaxyFab.isSelected());
                        collapseGalaxyMenu(userSettingFab, userSettingMenuLayout, userSettingArcLayout);
                        userSettingFab.setSelected(userSettingFab.isSelected());
                    }
                });
                super.onDrawerClosed(drawerView);
            }
        };
        // This second listener sits on the same drawerLayout as the toggle added in setupDrawer.
        // Both receive every open and close event.
        drawerLayout.addDrawerListener(drawerToggle);

        sideMenuLayout.setOnClickListener(this);

        // The child count is read once, at bind time, so only the arc children present now get
        // this activity as their click listener.
        for (int i = 0, size = galaxyArcLayout.getChildCount(); i < size; i++) {
            galaxyArcLayout.getChildAt(i).setOnClickListener(this);
        }
        for (int i = 0, size = userSettingArcLayout.getChildCount(); i < size; i++) {
            userSettingArcLayout.getChildAt(i).setOnClickListener(this);
        }
    }

    /**
     * Sends a plain-text share through the system chooser. On Lollipop and newer the text is the
     * description plus the store link, and EXTRA_REPLACEMENT_EXTRAS gives the one target package
     * named as the bundle key the bare link instead. Older versions send only the link. If no
     * activity can take the chooser, a toast is shown.
     */
    public void shareApp() {

        Intent chooserIntent = null;
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        chooserIntent = Intent.createChooser(shareIntent, getString(R.string.share_via));

        String app_name = getResources().getString(R.string.app_name);
        String app_link = ("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
        String message = getResources().getString(R.string.app_link_description) + "\n" + app_link;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, message);

                Bundle bt = new Bundle();

                bt.putString(Intent.EXTRA_TEXT, app_link);
                Bundle bun = new Bundle();
                // The key of the replacement bundle is a package name. Only that target gets the
                // inner bundle's EXTRA_TEXT instead of the full message.
                bun.putBundle("com.facebook.katana", bt);
                chooserIntent.putExtra(Intent.EXTRA_REPLACEMENT_EXTRAS, bun);
            } else {
                shareIntent.putExtra(Intent.EXTRA_TEXT, app_link);
            }
            chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(chooserIntent);

        } catch (ActivityNotFoundException e) {
            FirebaseCrashlytics.getInstance().setUserId(SessionUtils.getCustomerId());
            Toast.makeText(this, getResources().getString(R.string.install_app_to_share), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Applies a link result ("link") or an unlink result ("unlink"). Link updates the labels,
     * starts an automatic complete backup sync with progress hidden, updates the home greeting and
     * stores a purchased product id. Unlink resets the session to anonymous, clears the account
     * and reloads the home modules. Any other string skips the switch but still runs the shared
     * tail: the HomeRefreshable notice and, when online, the account sync.
     */
    public void handleAccountLink(String accountLinkActionName) {

        switch (accountLinkActionName) {

            case "link":

                signInMenuItem.setTitle("Sign Out");
                userNameView.setText(SessionUtils.getUserName());

                // These setters are applied before syncBackup on the task that the restore and
                // backup menu items also configure, so every field is set again here rather than
                // left over from a manual run.
                backupTask.setAutoBackup(true);
                backupTask.setShowProgress(false);
                backupTask.setBackupType(BackupType.COMPLETE_BACKUP.value);
                backupTask.syncBackup();

                if (getCurrentFragment() != null && getCurrentFragment() instanceof HomeFragment) {
                    HomeFragment homeFragment = (HomeFragment) getCurrentFragment();
                    homeFragment.showUserName(SessionUtils.getUserName());
                }

                if (SessionUtils.getModuleId() != null) {
                    // The stored value is the title of the group containing the session module. It
                    // is an empty string if the module service is not connected yet.
                    SessionUtils.setPurchasedProductId(findModuleTitle(SessionUtils.getModuleId()));
                }
                break;

            case "unlink":

                signInMenuItem.setTitle("Sign In");
                userNameView.setText(getResources().getString(R.string.label_anonymous_user_settings));

                // The session is reset before AccountClearer runs and before the sync at the end
                // of the method, so that sync sends "anonymous" as the user name.
                SessionUtils.setSignedIn(false);
                SessionUtils.setUserName("anonymous");
                SessionUtils.setDisplayName("anonymous");
                SessionUtils.setAccountLinked(false);

                AccountClearer.clearAccount(this);

                if (getCurrentFragment() != null && getCurrentFragment() instanceof HomeFragment) {
                    HomeFragment homeFragment = (HomeFragment) getCurrentFragment();
                    homeFragment.showUserName(getString(R.string.label_anonymous_user_home));

                    homeFragment.reloadModules();
                }

                break;
        }

        // instanceof is false for null, so an empty back stack skips the notice.
        if (getCurrentFragment() instanceof HomeRefreshable) {

            HomeRefreshable homeRefreshable = (HomeRefreshable) getCurrentFragment();
            homeRefreshable.onAccountChanged();
        }

        // This runs for both link and unlink, with whatever user name the switch left in the
        // session.
        if (NetworkUtils.isConnected()) {
            AccountLinkManager.syncAccount(getApplicationContext(), SessionUtils.getUserName(),
                    SessionUtils.getCustomerId(), "anonymous", true);
        }
    }

    /**
     * True when <data>/<id>/Receipts holds at least one entry and the saved verification response
     * is missing or has code 0 or 2. Codes 1 or 3, any other code, a missing folder, an empty
     * folder or an exception give false. Example: one receipt file and a saved code "3" give
     * false, and verifyPurchase then deletes the customer folder.
     */
    public boolean hasValidReceipt(String moduleId) {

        String receiptLocalPath = DirectoryResolver.getDataDirectory(getApplicationContext());
        String receiptPath = receiptLocalPath + File.separator + moduleId + File.separator + "Receipts";

        try {
            final File dir = new File(receiptPath);
            if (dir.exists() && dir.isDirectory()) {
                File[] receipts = dir.listFiles();

                if (receipts != null && receipts.length > 0) {
                    // The verification file sits in the same customer folder as Receipts, so both
                    // come from the id passed in, which callers fill with the session customer id.
                    String[] appReceipt = readVerificationResponse(moduleId);
                    if (appReceipt == null) {
                        return true;
                    } else if (appReceipt[2].equalsIgnoreCase("0") || appReceipt[2].equalsIgnoreCase("2")) {
                        return true;
                    } else if (appReceipt[2].equalsIgnoreCase("1") || appReceipt[2].equalsIgnoreCase("3")) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().c(SessionUtils.getCustomerId());
            Log.e("TAG", "Error in reading: " + e.getLocalizedMessage());
        }

        return false;
    }

    /**
     * Closes both the start and the end drawer, so callers need not know which one is open.
     */
    public void closeDrawers() {

        drawerLayout.closeDrawer(GravityCompat.START);
        drawerLayout.closeDrawer(GravityCompat.END);
    }

    /**
     * Returns null while the service is missing or not connected; callers have to handle that.
     */
    @Override
    public ModuleCatalog getModuleCatalog() {

        ModuleCatalog catalog = null;
        /** Get the ModuleCatalog from the module service */
        if (moduleService != null && moduleService.isConnected()) {
            catalog = moduleService.getCatalog();
        }
        return catalog;
    }

    /**
     * Returns [productId, purchaseState] from the receipt files, the last file read winning. Both
     * are null when the folder is empty. The method returns null when the folder is missing, or
     * when any file fails to parse or lacks either key, because getString throws on a missing key.
     */
    public String[] readPurchaseState(String customerId) {

        String receiptLocalPath = DirectoryResolver.getDataDirectory(getApplicationContext());
        String receiptPath = receiptLocalPath + File.separator + customerId + File.separator + "Receipts";
        String[] receiptData = new String[2];

        try {
            final File dir = new File(receiptPath);
            if (dir.exists() && dir.isDirectory()) {
                File[] receipts = dir.listFiles();
                String product_id = null;
                String purchase_state = null;
                if (receipts != null) {
                    for (File file : receipts) {
                        JSONObject object = new JSONObject(FileUtils.readFile(getApplicationContext(), file.getAbsolutePath()));
                        product_id = object.getString("productId");
                        purchase_state = object.getString("purchaseState");
                    }
                }
                receiptData[0] = product_id;
                receiptData[1] = purchase_state;
                return receiptData;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().c(SessionUtils.getCustomerId());
            Log.e("TAG", "Error in reading: " + e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Returns [status, message, code] from the saved verification file. It returns null when the
     * file is absent, unreadable or missing any of the three keys. Callers only branch on index 2,
     * the code.
     */
    public String[] readVerificationResponse(String customerId) {

        String receiptLocalPath = DirectoryResolver.getDataDirectory(getApplicationContext());
        String verificationDirectoryPath = receiptLocalPath + File.separator + customerId + File.separator + "verification";
        // This is the same path saveVerificationResponse writes to, so it reads back the last
        // response the server returned.
        String verificationResponsePath = DirectoryResolver.getDataDirectory(getApplicationContext()) + File.separator + customerId + File.separator + "verification" + File.separator + "VerificationResponse.txt";
        String[] verificationInfo = new String[3];
        try {
            final File verificationFile = new File(verificationResponsePath);
            final File verificationDirectory = new File(verificationDirectoryPath);
            if (verificationFile.exists()) {
                JSONObject object = new JSONObject(FileUtils.readFile(getApplicationContext(), verificationResponsePath));
                verificationInfo[0] = object.getString("status");
                verificationInfo[1] = object.getString("message");
                verificationInfo[2] = object.getString("code");

                return verificationInfo;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().c(SessionUtils.getCustomerId());
        }
        return null;
    }

    /**
     * Request codes 1 and 7 carry an account link action from the login screen; 7 is the code
     * signOut uses. Code 13 carries a practice type that picks which fragment to refresh. Results
     * with null data are ignored, and when the target fragment is not found the method simply
     * returns.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if ((requestCode == 1 || requestCode == 7) && data != null) {
            final String actionName = data.getStringExtra("account_link_action");
            if (actionName != null) {
                handleAccountLink(actionName);
            }
        } else if (requestCode == 13 && data != null) {

            // A missing extra defaults to 1, which refreshes the skills list. Types -1 and -2
            // prefer the summary fragment and fall back to the skills list, and any type not
            // listed does nothing.
            final int practiceType = data.getIntExtra("skill_practice_type", 1);
            switch (practiceType) {
                case 1:
                    final SkillFragment skillFragment = (SkillFragment) getSupportFragmentManager()
                            .findFragmentByTag(SkillFragment.class.getSimpleName());
                    if (skillFragment == null) {
                        return;
                    }
                    skillFragment.refreshSkills();
                    break;
                case 2:
                    final PracticeResultsFragment skillSummaryFragment = (PracticeResultsFragment) getSupportFragmentManager()
                            .findFragmentByTag(PracticeResultsFragment.class.getSimpleName());
                    if (skillSummaryFragment != null) {
                        skillSummaryFragment.refreshResults();
                        break;
                    }
                    return;
                case -2:
                case -1:
                    final SkillSummaryFragment hubFragment = (SkillSummaryFragment) getSupportFragmentManager()
                            .findFragmentByTag(SkillSummaryFragment.class.getSimpleName());

                    if (hubFragment != null) {
                        hubFragment.refreshSummary();
                        break;
                    } else {
                        final SkillFragment fragment = (SkillFragment) getSupportFragmentManager()
                                .findFragmentByTag(SkillFragment.class.getSimpleName());
                        if (fragment == null) {
                            return;
                        }
                        fragment.refreshSkills();
                        break;
                    }
            }
        }
    }

    /**
     * With the end drawer open, back only closes it. Otherwise, when the home fragment is on top,
     * back first hides its overlay and stops there. With no overlay shown, the home entry is
     * popped before the default back handling runs, which happens for every other fragment as
     * well.
     */
    @Override
    public void onBackPressed() {

        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {

            drawerLayout.closeDrawer(GravityCompat.END);
        } else {
            final BaseFragment f = getCurrentFragment();
            if (f instanceof HomeFragment) {
                final HomeFragment fragment = (HomeFragment) f;
                if (fragment.isOverlayVisible()) {
                    fragment.hideOverlay();
                    return;
                } else {
                    getSupportFragmentManager().popBackStack();
                }
            }
            super.onBackPressed();
        }
    }

    /**
     * Clicking one fab collapses the other menu and flips that fab's flag before toggling its own
     * menu. Arc item clicks collapse the galaxy menu before launching an app or a link. Settings
     * menu items collapse the settings menu and close the drawers before calling the top fragment
     * or opening the end drawer.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.galaxy_fab:
                collapseGalaxyMenu(userSettingFab, userSettingMenuLayout, userSettingArcLayout);
                /** Click image to toggle the expand and collapse */
                userSettingFab.setSelected(!userSettingFab.isSelected());
                toggleMenu(view, galaxyMenuLayout, galaxyArcLayout);
                break;
            case R.id.user_setting_fab:
                collapseGalaxyMenu(galaxyFab, galaxyMenuLayout, galaxyArcLayout);
                /** Click image to toggle the expand and collapse */
                galaxyFab.setSelected(!galaxyFab.isSelected());
                toggleMenu(view, userSettingMenuLayout, userSettingArcLayout);
                break;
            case R.id.side_menu_layout:
                collapseGalaxyMenu(galaxyFab, galaxyMenuLayout, galaxyArcLayout);
                galaxyFab.setSelected(galaxyFab.isSelected());
                collapseGalaxyMenu(userSettingFab, userSettingMenuLayout, userSettingArcLayout);
                userSettingFab.setSelected(userSettingFab.isSelected());
                break;
            case R.id.buzz:
                collapseGalaxyMenu(galaxyFab, galaxyMenuLayout, galaxyArcLayout);
                galaxyFab.setSelected(!galaxyFab.isSelected());
                launchBuzz();
                break;
            case R.id.flash_drive:
                collapseGalaxyMenu(galaxyFab, galaxyMenuLayout, galaxyArcLayout);
                galaxyFab.setSelected(!galaxyFab.isSelected());
                launchFlashDrive();
                break;
            case R.id.sml_library:
                collapseGalaxyMenu(galaxyFab, galaxyMenuLayout, galaxyArcLayout);
                galaxyFab.setSelected(galaxyFab.isSelected());
                launchSmlLibrary();
                break;
            case R.id.nclex:
                collapseGalaxyMenu(galaxyFab, galaxyMenuLayout, galaxyArcLayout);
                galaxyFab.setSelected(!galaxyFab.isSelected());
                // launchUrl comes from the base class; the two boolean arguments are passed as
                // given and their effect is defined there.
                launchUrl("https://nursing.example/#iosAndAndroidApps", false, true);
                break;
            case R.id.usmle:
                collapseGalaxyMenu(galaxyFab, galaxyMenuLayout, galaxyArcLayout);
                galaxyFab.setSelected(!galaxyFab.isSelected());
                launchUrl("https://medical.example/#androidapps", false, true);
                break;
            case R.id.about_galaxy:
                collapseGalaxyMenu(userSettingFab, userSettingMenuLayout, userSettingArcLayout);
                /** Click image to toggle the expand and collapse */
                userSettingFab.setSelected(!userSettingFab.isSelected());
                closeDrawers();
                getCurrentFragment().showAbout();
                break;
            case R.id.user_profile:
                collapseGalaxyMenu(userSettingFab, userSettingMenuLayout, userSettingArcLayout);
                /** Click image to toggle the expand and collapse */
                userSettingFab.setSelected(!userSettingFab.isSelected());
                closeDrawers();
                getCurrentFragment().showUserProfile();
                break;
            case R.id.settings_galaxy:
                collapseGalaxyMenu(userSettingFab, userSettingMenuLayout, userSettingArcLayout);
                /** Click image to toggle the expand and collapse */
                userSettingFab.setSelected(!userSettingFab.isSelected());
                closeDrawers();
                // closeDrawers runs first, so only the end drawer is left opening.
                drawerLayout.openDrawer(GravityCompat.END);
                break;
        }
    }

    /**
     * Forwarding keeps the toggle's indicator in step after rotation or other configuration
     * changes, which the activity handles itself.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        drawerToggle.onConfigurationChanged(configuration);
    }

    /**
     * The order matters: the layout comes first, then the home fragment, then setupDrawer (which
     * assigns drawerLayout) before bindViews (which uses it). The service connection and the
     * listeners come last. The listeners are only built here; onResume, which always follows
     * onCreate, registers them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skills_hub);

        analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS,getLocalClassName());
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM,bundle);
        Analytics.getInstance(StrackActivity.this).logEvent("Launched Application");
        addHomeFragment(savedInstanceState);
        setupDrawer();
        bindViews();

        moduleService = new AccountLinkManager(getApplicationContext());
        // On connect, a purchased user's local receipt is sent for verification and the top
        // fragment is told the service is ready. On disconnect, the top fragment is told and
        // moduleService is set to null, which all later users of the field check for.
        moduleService.connect(new AccountLinkListener() {
            @Override
            public void onDisconnected() {
                Log.i(CLASS_TAG, "Service Disconnected");
                BaseFragment fragment = getCurrentFragment();
                if (fragment != null) {
                    fragment.onModuleServiceDisconnected();
                }
                moduleService = null;
            }

            @Override
            public void onConnected() {
                Log.i(CLASS_TAG, "Service Connected");
                if (SessionUtils.isPurchasedUser()) {
                    String localReceipt = readLocalReceipt(SessionUtils.getCustomerId());
                    if (localReceipt != null) {
                        // AsyncTask.execute queues tasks on one serial executor, so this task and
                        // the one onResume may start run one after the other, not at the same
                        // time.
                        new VerifyReceiptTask().execute(localReceipt);
                    } else {
                        AppUtils.hasLocalReceipt = false;
                    }
                } else {
                    Log.i(CLASS_TAG, "isNotPurchasedUser");
                }
                BaseFragment fragment = getCurrentFragment();
                if (fragment != null) {
                    fragment.onModuleServiceConnected();
                }
            }
        });

        if (NetworkUtils.isConnected()) {
            AccountLinkManager.syncAccount(getApplicationContext(), SessionUtils.getUserName(),
                    SessionUtils.getCustomerId(), "anonymous", true);
        }

        // When modules initialise, this loads them and shows a waiting progress dialog if the
        // session's module is not known yet. processedListener later calls the same helper with
        // false.
        initListener = new ModuleInitListener() {
            @Override
            public void onInit() {
                // Nothing to load once the service has gone.
                if (moduleService == null) {
                    return;
                }
                moduleService.loadModules(0);
                final ModuleInfo mi = moduleService.getModule(SessionUtils.getModuleId());
                if (mi == null) {
                    DialogUtils.showProgressDialog(StrackActivity.this,
                            StrackActivity.this.getResources().getString(R.string.message_wait_modules), true);
                }
            }
        };

        // On success it adopts the processed module as the session module when the current session
        // module is unknown, then reloads the home fragment and shows that module. On failure it
        // starts an account sync if the device is online.
        processedListener = new ModuleProcessedListener() {
            @Override
            public void onModuleProcessed(String moduleId, Boolean success) {
                Log.i("Home", "Module Processed");
                DialogUtils.showProgressDialog(StrackActivity.this, null, false);
                if (success) {
                    if (moduleService == null) {
                        return;
                    }
                    ModuleInfo mi = moduleService.getModule(SessionUtils.getModuleId());
                    if (mi == null) {
                        SessionUtils.setModuleId(moduleId);
                    }
                    mi = moduleService.getModule(moduleId);
                    if (mi != null && getCurrentFragment() != null
                            && getCurrentFragment() instanceof HomeFragment) {
                        HomeFragment fragment = (HomeFragment) getCurrentFragment();
                        fragment.reloadModules();
                        fragment.showModule(mi);
                    }
                } else if (NetworkUtils.isConnected()) {
                    AccountLinkManager.syncAccount(StrackActivity.this.getApplicationContext(), SessionUtils.getUserName(),
                            SessionUtils.getCustomerId(), "anonymous", true);
                }
            }
        };

        // Forwards the seconds value to the top fragment only for the session's module; changes
        // for other modules are dropped.
        timeListener = new DataObserver() {
            @Override
            public void onDataChanged(String moduleId, Long seconds) {
                if (moduleId.equals(SessionUtils.getModuleId())) {
                    BaseFragment fragment = getCurrentFragment();
                    if (fragment != null) {
                        fragment.onModuleDataChanged(seconds);
                    }
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnecting only when connected. After the disconnect callback has run the field is
        // null and nothing more is done.
        if (moduleService != null && moduleService.isConnected()) {
            moduleService.disconnect();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each listener unregistered here matches a register call in onResume, so the two stay
        // paired across every pause and resume.
        timeListener.unregister(getApplicationContext());
        initListener.unregister(getApplicationContext());
        processedListener.unregister(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Unlike the onConnected path, a missing local receipt here also runs verifyPurchase,
        // which checks the per-customer Receipts folder and deletes the customer folder when it is
        // not valid.
        if (SessionUtils.isPurchasedUser()) {
            String localReceipt = readLocalReceipt(SessionUtils.getCustomerId());
            if (localReceipt != null) {
                new VerifyReceiptTask().execute(localReceipt);
            } else {
                AppUtils.hasLocalReceipt = false;
                verifyPurchase();
            }
        } else {
            Log.i(CLASS_TAG, "isNotPurchasedUser");
        }

        timeListener.register(getApplicationContext());
        initListener.register(getApplicationContext());
        processedListener.register(getApplicationContext());

        // The labels are refreshed on every resume so that sign-in changes made while another
        // screen was in front show up. The null check covers the case where setupDrawer has not
        // assigned the views.
        if (signInMenuItem != null && userNameView != null) {
            if (SessionUtils.isSignedIn()) {
                signInMenuItem.setTitle("Sign Out");
                userNameView.setText(SessionUtils.getUserName());
            } else {
                signInMenuItem.setTitle("Sign In");
                userNameView.setText(getResources().getString(R.string.label_anonymous_user_settings));
            }
        }
    }

    /**
     * Does nothing while the start drawer is locked closed, even when the request is for the end
     * drawer. The view id picks which side opens; other ids are ignored.
     */
    @Override
    public void openDrawer(View view) {

        if (drawerLayout.getDrawerLockMode(GravityCompat.START) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
            return;
        }

        switch (view.getId()) {
            case R.id.galaxy:
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.settings_galaxy:
            case R.id.settings_home:
                drawerLayout.openDrawer(GravityCompat.END);
                break;
        }

    }

    /**
     * Works like readPurchaseState but skips files that lack orderId or purchaseTime instead of
     * failing, so the last file that has both wins. Both stay null if no file has both, and a
     * missing folder or a parse error gives null.
     */
    public String[] readOrderInfo(String customerId) {

        String receiptLocalPath = DirectoryResolver.getDataDirectory(getApplicationContext());
        String receiptPath = receiptLocalPath + File.separator + customerId + File.separator + "Receipts";
        String[] orderData = new String[2];

        try {
            final File dir = new File(receiptPath);
            if (dir.exists() && dir.isDirectory()) {
                File[] receipts = dir.listFiles();
                String orderId = null;
                String purchaseTime = null;
                if (receipts != null) {
                    for (File file : receipts) {
                        JSONObject object = new JSONObject(FileUtils.readFile(getApplicationContext(), file.getAbsolutePath()));
                        if (object.has("orderId") && object.has("purchaseTime")) {
                            orderId = object.getString("orderId");
                            purchaseTime = object.getString("purchaseTime");
                        }
                    }
                }
                orderData[0] = orderId;
                orderData[1] = purchaseTime;
                return orderData;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().c(SessionUtils.getCustomerId());
            Log.e("TAG", "Error in reading: " + e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Opens this app's store page through a web link that any store or browser app can handle; a
     * toast is shown when no activity can take it.
     */
    public void openPlayStore() {

        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
        Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(playStoreIntent);
        } catch (ActivityNotFoundException e) {
            FirebaseCrashlytics.getInstance().setUserId(SessionUtils.getCustomerId());
            Toast.makeText(this, getResources().getString(R.string.install_play_store), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates <data>/<id> and then its verification subfolder, one level at a time with mkdir, so
     * the data directory itself must already exist. It deletes any earlier response before writing
     * the new JSON text, so only the latest response is kept. An IOException is caught and not
     * passed on.
     */
    public void saveVerificationResponse(String customerId, String jsonObject) {

        String receiptLocalPath = DirectoryResolver.getDataDirectory(getApplicationContext());
        String verificationResponsePath = receiptLocalPath + File.separator + customerId + File.separator + "verification" + File.separator + "VerificationResponse.txt";
        String verificationId = receiptLocalPath + File.separator + customerId;
        String verificationPath = receiptLocalPath + File.separator + customerId + File.separator + "verification";

        try {
            final File verificationDirectory1 = new File(verificationId);
            if (!verificationDirectory1.exists()) {
                verificationDirectory1.mkdir();
            }
            final File verificationDirectory2 = new File(verificationPath);
            if (!verificationDirectory2.exists()) {
                verificationDirectory2.mkdir();
            }

            File verificationFile = new File(verificationResponsePath);
            if (verificationFile.exists()) {
                verificationFile.delete();
            }
            FileWriter fileWriter = new FileWriter(verificationResponsePath);
            fileWriter.write(jsonObject);
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().c(SessionUtils.getCustomerId());
            Log.e("TAG", "Error in Writing: " + e.getLocalizedMessage());
        }
    }

    /**
     * Same search as findModuleTitle, but for the session's module id.
     */
    @Override
    protected String getCurrentModuleTitle() {
        if (moduleService != null && moduleService.isConnected()) {
            final List<ModuleGroup> mgList = moduleService.getCatalog().getModuleGroups(null, SessionUtils.getModuleId());
            for (final ModuleGroup mg : mgList) {
                for (final ModuleInfo m : mg.getModules()) {
                    if (m.getId().equals(SessionUtils.getModuleId())) {
                        return mg.getTitle();
                    }
                }
            }
        }
        return "";
    }

    /**
     * hasValidReceipt decides the outcome. If the receipt is valid, the product id and order info
     * are copied from the receipt files into the session. If not, the product id is cleared and
     * the customer folder is deleted, receipts and verification alike. This also runs on the
     * VerifyReceiptTask worker thread, and the path touches only files and SessionUtils, no views.
     */
    protected void verifyPurchase() {
        String customerId = SessionUtils.getCustomerId();
        Boolean validReceipt = hasValidReceipt(customerId);
        SessionUtils.setHasValidReceipt(validReceipt);
        if (validReceipt) {
            SessionUtils.setPurchasedProductId(readPurchaseState(customerId)[0]);
            String[] orderInfo = readOrderInfo(SessionUtils.getCustomerId());
            SessionUtils.setOrderId(orderInfo[0]);
            SessionUtils.setPurchaseTime(orderInfo[1]);
        } else {
            SessionUtils.setPurchasedProductId(null);
            deleteReceiptFile(customerId);
        }
    }

    /**
     * Sends a receipt for verification off the main thread. The string it produces is an error
     * message for a dialog, or null when there is nothing to show.
     */
    public class VerifyReceiptTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {

            String errorMessage = null;
            try {
                byte[] verificationData = buildVerificationPayload(strings[0]);
                // The call returns a completed Response, so the network round trip happens here on
                // the worker thread.
                Response<ResponseBody> response = ApiClient.getService().verifyReceipt(RequestBody.create(MediaType.c("application/json; charset=utf-8"), verificationData));
                int status = response.code();
                String customerId = SessionUtils.getCustomerId();
                String purchasedProductId = SessionUtils.getPurchasedProductId();
                // On 200, the response is saved only when a purchased product id is in the
                // session; otherwise it is just logged. On 400, the message becomes the dialog
                // text, and codes 1 or 3 are also saved before verifyPurchase runs again. Other
                // statuses give null and no dialog.
                if (status == 200) {
                    /** Store the verification response */
                    JSONObject responseObject = parseResponse(response);
                    if (purchasedProductId != null) {
                        saveVerificationResponse(customerId, responseObject.toString());
                    } else {
                        Log.e("IN-APP Purchase Flow", "PurchasedProductId is null while verifying receipt");
                    }
                } else if (status == 400) {
                    /** Handle the error response */
                    JSONObject responseObject = parseResponse(response);
                    if (responseObject != null) {
                        String verificationCode = responseObject.getString("code");
                        errorMessage = responseObject.getString("message");
                        if (verificationCode.equalsIgnoreCase("1") || verificationCode.equalsIgnoreCase("3")) {
                            saveVerificationResponse(customerId, responseObject.toString());
                            // verifyPurchase now reads the code just saved, so hasValidReceipt
                            // returns false and the customer folder, including this new response,
                            // is deleted.
                            verifyPurchase();
                        }
                    }
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().c(SessionUtils.getCustomerId());
                // Any failure here, such as a network error or a missing key, replaces the server
                // message with a generic one.
                errorMessage = "Unknown error!";
            }
            return errorMessage;
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            super.onPostExecute(errorMessage);
            if (errorMessage != null) {
                showErrorDialog(errorMessage);
            }
        }
    }
}
