/*
 * Hosts a single practice screen and keeps one PracticeRecord per user, product key and skill up
 * to date while the user works through it. onCreate reads the skill and practice type from the
 * launching intent, chooses the header texts, the background colour and the fragment, and loads
 * the stored record through AttemptRepository. Fragments report start, type and end choices back
 * through the SkillLogListener methods, which stamp times and the last known coordinates onto the
 * record and save it. Location updates are registered in onResume through setupLocation and
 * removed in onPause, and lastLocation holds the newest fix for the start and end handlers to
 * read.
 */
package com.telbeza.skillshub.ui.skilllog;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.telbeza.skillshub.R;
import com.telbeza.skillshub.backup.BackupTask;
import com.telbeza.skillshub.data.store.AccountLinkListener;
import com.telbeza.skillshub.data.store.AccountLinkManager;
import com.telbeza.skillshub.data.store.AttemptRepository;
import com.telbeza.skillshub.data.store.ModuleCatalog;
import com.telbeza.skillshub.data.store.model.PracticeRecord;
import com.telbeza.skillshub.util.DateUtils;
import com.telbeza.skillshub.util.FontUtils;
import com.telbeza.skillshub.util.SessionUtils;
import com.telbeza.skillshub.ui.skilllog.learn.LearnFragment;
import com.telbeza.skillshub.ui.skilllog.lab.LabFragment;
import com.telbeza.skillshub.ui.skilllog.quiz.QuizFragment;
import com.telbeza.skillshub.util.Constants;

public class SkillLogActivity extends FragmentActivity implements SkillLogListener, LocationListener {

    /**
     * Request code sent with the location permission request; onRequestPermissionsResult matches
     * it to run setupLocation again once permission is granted.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 3;

    /**
     * Set in the constructor, then replaced in onCreate and on every start or end callback by a
     * fresh read from attemptRepository.
     */
    private PracticeRecord record;

    private LocationManager locationManager;
    private String bestProvider;
    /**
     * Newest fix from onLocationChanged. While it is null, the start and end handlers leave the
     * stored coordinates as they are.
     */
    private Location lastLocation;

    private BackupTask backupTask;

    private TextView skillTitleView;
    private ConstraintLayout rootView;
    private TextView practiceTypeView;
    private TextView questionView;
    private int skillId;
    private int practiceType;

    private FirebaseAnalytics analytics;
    private AccountLinkManager accountLinkManager;
    private AttemptRepository attemptRepository;

    /**
     * Static, so it is shared by every instance of this activity. onCreate sets it, with 0
     * standing for the "anonymous" session user.
     */
    private static int userId;

    /**
     * Asks only while RECORD_AUDIO is not granted. onResume calls it each time, and the result
     * arrives with a request code that onRequestPermissionsResult does not handle.
     */
    private void requestAudioPermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        if (result != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, Constants.RECORD_AUDIO_PERMISSION_REQUEST_CODE);
        }

    }

    /**
     * Gives record a value from construction onward, before onCreate loads the stored one.
     */
    public SkillLogActivity() {
        record = new PracticeRecord();
    }

    /**
     * Returns null when the back stack is empty. Otherwise the tag comes from its last entry, and
     * the fragment found under it is cast to SkillLogFragment.
     */
    private SkillLogFragment currentFragment() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            return null;
        }
        String fragmentTag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
        return (SkillLogFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
    }

    /**
     * Loads the typeface by asset file name and skips a null context; the returned value is not
     * kept here.
     */
    private void applyFont(Context context) {
        if(context!=null) {
            FontUtils.loadTypeface(context, "AvenirNextLTPro-MediumCn.otf");
        }
    }
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_log);
        analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("screen_class", SkillLogActivity.class.getSimpleName());
        analytics.logEvent("select_item", bundle);
        backupTask = new BackupTask(this);
        // A missing "skill_id" extra gives 0.
        skillId = getIntent().getIntExtra("skill_id", 0);
        // A missing practice type gives 0, which falls to the default branch: the Learn fragment
        // with background colour 0.
        practiceType = getIntent().getExtras().getInt("skill_practice_type");
        skillTitleView = findViewById(R.id.skill_title);
        skillTitleView.setText(getIntent().getExtras().getString("skill_title"));
        practiceTypeView = findViewById(R.id.practice_type);
        questionView = findViewById(R.id.skill_practiced_question_text);
        rootView = findViewById(R.id.root_view);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        SkillLogFragment mainFragment;
        String mainFragmentTag;
        // The practice type picks the header texts, the background colour and the fragment shown
        switch (practiceType) {
            // Clinic (-2) and Lab (-1) both use LabFragment under the same tag, and differ only in
            // the argument, the label and the colour.
            case -2:
                practiceTypeView.setText("Clinic");
                questionView.setText(getResources().getString(R.string.practice_content));
                rootView.setBackgroundColor(getResources().getColor(R.color.quiz_tab_color));
                mainFragment = LabFragment.newInstance(-2);
                mainFragmentTag = LabFragment.class.getSimpleName();
                break;
            case -1:
                practiceTypeView.setText("Lab");
                questionView.setText(getResources().getString(R.string.practice_content));
                rootView.setBackgroundColor(getResources().getColor(R.color.signoff_tab_color));
                mainFragment = LabFragment.newInstance(-1);
                mainFragmentTag = LabFragment.class.getSimpleName();
                break;
            case 2:
                practiceTypeView.setText("Quiz");
                questionView.setText(getResources().getString(R.string.quiz_content));
                rootView.setBackgroundColor(getResources().getColor(R.color.clinical_tab_color));
                mainFragment = QuizFragment.newInstance(2);
                mainFragmentTag = QuizFragment.class.getSimpleName();
                break;
            case 1:
                practiceTypeView.setText("Learn");
                questionView.setText(getResources().getString(R.string.learn_content));
                rootView.setBackgroundColor(getResources().getColor(R.color.section_tab_color));
                mainFragment = LearnFragment.newInstance(1);
                mainFragmentTag = LearnFragment.class.getSimpleName();
                break;
            // Covers every value other than -2, -1, 1 and 2. For example, 0 or 3 shows the same
            // Learn screen as case 1, but sets the background colour to 0.
            default:
                practiceTypeView.setText("Learn");
                questionView.setText(getResources().getString(R.string.learn_content));
                rootView.setBackgroundColor(0);
                mainFragment = LearnFragment.newInstance(1);
                mainFragmentTag = LearnFragment.class.getSimpleName();
                break;
        }
        // replace removes any fragment already in the container, and the class's simple name
        // becomes the fragment's tag.
        transaction.replace(R.id.fragment_container, mainFragment, mainFragmentTag);
        transaction.commit();
        String userIdentifier = SessionUtils.getUserId();
        // "anonymous" maps to 0. Any other identifier is parsed as an integer, so a non-numeric
        // one makes parseInt throw NumberFormatException.
        if (!userIdentifier.equals("anonymous")) {
            userId = Integer.parseInt(userIdentifier);
        } else {
            userId = 0;
        }
        accountLinkManager = new AccountLinkManager(getApplicationContext());
        // A disconnect clears the manager, so getModuleCatalog returns null from then on.
        accountLinkManager.connect(new AccountLinkListener() {
            @Override public void onDisconnected() {
                accountLinkManager = null;
            }
            @Override public void onConnected() {}
        });
        attemptRepository = new AttemptRepository(getContentResolver());
        // Keyed by user id, product key and skill id; the same key is used for every later read
        // and save.
        record = attemptRepository.getRecord(userId, SessionUtils.getProductKey(), getIntent().getExtras().getInt("skill_id"));
        applyFont(this.getApplicationContext());

    }

    /**
     * The record is re-read first, so the save writes the latest stored state plus the start
     * fields. For example, onStartSelected(0, 3) saves status 0 with empty time and coordinates
     * and attempt 0, while onStartSelected(2, 1) saves status 2, the current time, the coordinates
     * if known, and attempt 1.
     */
    @Override public void onStartSelected(int recordId, int attempt) {

        record = attemptRepository.getRecord(userId, SessionUtils.getProductKey(),  skillId);
        record.setStartStatus(recordId);

        if (recordId == 0) {
            record.setStartTime("");
            record.setStartLatitude("");
            record.setStartLongitude("");
            // A cleared start always stores attempt 0, whatever the caller passed.
            attempt = 0;
        } else {
            record.setStartTime(DateUtils.getCurrentDateTime());
            // With no fix yet, the previously stored start coordinates stay in place.
            if(lastLocation != null){
            record.setStartLatitude(Double.toString(lastLocation.getLatitude()));
            record.setStartLongitude(Double.toString(lastLocation.getLongitude()));}
        }
        record.setStartAttempt(attempt);
        attemptRepository.saveRecord(userId, SessionUtils.getProductKey(),  skillId, record);
    }

    /**
     * Saves only when the type actually changes, and it edits the record held in the field without
     * re-reading it. Type 0 stores an empty type time; any other type stores the current time.
     */
    @Override public void onTypeSelected(int type) {
        if (record.getType() != type) {
            record.setType(type);
            record.setTypeTime((type == 0) ? "" : DateUtils.getCurrentDateTime());
            attemptRepository.saveRecord(userId, SessionUtils.getProductKey(),  skillId, record);
        }
    }

    /**
     * Same steps as onStartSelected, applied to the end status, time, coordinates and attempt.
     */
    @Override public void onEndSelected(int recordId, int attempt) {

        record = attemptRepository.getRecord(userId, SessionUtils.getProductKey(),  skillId);
        record.setEndStatus(recordId);
        if (recordId == 0) {
            record.setEndTime("");
            record.setEndLatitude("");
            record.setEndLongitude("");
            attempt = 0;
        } else {
            record.setEndTime(DateUtils.getCurrentDateTime());
            if(lastLocation != null){
            record.setEndLatitude(Double.toString(lastLocation.getLatitude()));
            record.setEndLongitude(Double.toString(lastLocation.getLongitude()));}
        }
        record.setEndAttempt(attempt);
        attemptRepository.saveRecord(userId, SessionUtils.getProductKey(),  skillId, record);
    }

    @Override public int getRecordType() {
        return record.getType();
    }

    /**
     * Returns null when the manager was cleared by a disconnect or is not yet connected.
     */
    @Override public ModuleCatalog getModuleCatalog() {
        return (accountLinkManager != null && accountLinkManager.isConnected()) ? accountLinkManager.getCatalog() : null;
    }

    @Override public AttemptRepository getAttemptRepository() {
        return attemptRepository;
    }

    public BackupTask getBackupTask() {
        return backupTask;
    }

    /**
     * A LabFragment with unsaved changes has them discarded, and the press is consumed so the
     * activity stays open. Any other case falls through to the default back handling.
     */
    @Override public void onBackPressed() {
        SkillLogFragment currentFragment = currentFragment();
        if (currentFragment instanceof LabFragment) {
            LabFragment labFragment = (LabFragment) currentFragment;
            if (labFragment.hasUnsavedChanges()) {
                labFragment.discardChanges();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    /**
     * When neither location permission is granted it requests both and stops there. Otherwise it
     * picks a provider, sends the user to location settings if the chosen provider is a disabled
     * GPS, registers this activity for updates, and seeds lastLocation from a last known fix.
     */
    private void setupLocation() {
        int permissionGPS = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionCoarseLoc = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

        if (permissionGPS != PackageManager.PERMISSION_GRANTED && permissionCoarseLoc != PackageManager.PERMISSION_GRANTED) {
            //Neither location permission granted yet, so ask for them
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_LOCATION_PERMISSION);
        } else {
            //Obtain a reference to the system location manager
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            // Specify the Criteria to use when we search for the best provider
            Criteria criteria = new Criteria();

            // Get the name of the best provider
            bestProvider = locationManager.getBestProvider(criteria, false);

            // getBestProvider with enabledOnly false can return a provider that is switched off,
            // so GPS is checked here before relying on it.
            if (bestProvider != null && bestProvider.equals(LocationManager.GPS_PROVIDER)
                    && !((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_enable_gps), Toast.LENGTH_LONG).show();
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }

            if(bestProvider!=null) {
                // Specify our listener as the listener for the location manager
                locationManager.requestLocationUpdates(bestProvider, 400, 1, this);

                // Find the last known location through a particular provider
                Location location = locationManager.getLastKnownLocation(bestProvider);
                // Falls back to the network provider's last fix when the chosen provider has none.
                if (location == null) location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    // Update the location
                    onLocationChanged(location);
                }
            }
        }
    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION:
                // grantResults[0] belongs to ACCESS_FINE_LOCATION, the first permission requested.
                // If only coarse location is granted, nothing happens here, but the next onResume
                // registers updates because either permission is enough in setupLocation.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setupLocation();
                }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so updates removed in onPause are registered again, and
        // permissions are asked for again while they are still missing.
        setupLocation();
        requestAudioPermission();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Updates are removed when either permission is granted.
        if(ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Unregisters the listener that setupLocation attached to locationManager, so no
            // updates arrive while the activity is paused.
            locationManager.removeUpdates(this);
        }
    }
}
