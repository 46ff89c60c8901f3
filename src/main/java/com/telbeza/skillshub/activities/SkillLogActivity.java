/*
 * Runs a three-page skill screen (learn, practice, quiz) where a tab strip and a swipe pager stay
 * in step, and records one skill's progress for the current user and module. onCreate reads the
 * skill id and title from the launching intent, works out the user id from stored preferences,
 * connects the module manager, loads the saved SkillLogStatus and builds the views. Fragments
 * reach shared state through the SkillLogFragmentHost methods, whose updates change the single
 * status object held here and save it only when a flag really changes. Location setup runs on
 * every resume, and the latest fix is stamped onto lab and clinic practice records.
 */
package com.telbeza.skillshub.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.telbeza.skillshub.R;
import com.telbeza.skillshub.adapters.SkillLogPagerAdapter;
import com.telbeza.skillshub.api.module.ConnectionCallback;
import com.telbeza.skillshub.api.module.SkillLogManager;
import com.telbeza.skillshub.api.module.SkyscapeModuleAPI;
import com.telbeza.skillshub.api.module.SkyscapeModuleManager;
import com.telbeza.skillshub.api.module.models.SkillLogStatus;
import com.telbeza.skillshub.component.FontUtils;
import com.telbeza.skillshub.fragments.PracticeFragment;
import com.telbeza.skillshub.fragments.SkillLogBaseFragment;
import com.telbeza.skillshub.fragments.SkillLogFragmentHost;
import com.telbeza.skillshub.util.DateUtils;
import com.telbeza.skillshub.util.PrefUtils;
import com.telbeza.skillshub.util.Constants;

public class SkillLogActivity extends FragmentActivity implements SkillLogFragmentHost, LocationListener {

	/**
	 * Set to null by the connection callback on disconnect; getModuleManager checks for that
	 * before use.
	 */
	private SkyscapeModuleManager mSkyscapeModuleManager;
	private TabHost mTabHost;
	private static final String LEARN_TAB = "LEARN";
	private static final String PRACTICE_TAB = "PRACTICE";
	private static final String QUIZ_TAB = "QUIZ";
	private ViewPager mFragmentPager;
	private View mPage1Indicator, mPage2Indicator, mPage3Indicator;
	private RelativeLayout mRootLayout;
	private TextView mTabContent;
	private int mSkillId;
	/**
	 * The initializer only covers the time before onCreate swaps in the stored status. Every
	 * update method changes this one instance and saves it whole.
	 */
	private SkillLogStatus mSkillLogStatus = new SkillLogStatus();
	private static final String SKILL_ID = "skill_id";
	private static final String SKILL_TITLE="skill_title";
	/**
	 * Static, so the value carries across instances. initFonts runs after initViews in onCreate,
	 * so tab labels built there use whatever value is already held, which is null until some
	 * instance has run initFonts.
	 */
	private static Typeface mTypefaceAvenir = null;
	private String mSkillTitle;
	private SkillLogManager mSkillLogManager;
	/**
	 * Static and overwritten in each onCreate; 0 is used for the anonymous customer.
	 */
	private static int USER_ID = 0;
	private LocationManager mLocationManager;
	/**
	 * Latest fix from onLocationChanged; null until one arrives, and while null, practice updates
	 * leave the stored coordinates as they were.
	 */
	private Location mLocation;
	/**
	 * Per instance, so a recreated activity offers the GPS settings screen again.
	 */
	private boolean mIsGpsSettingsOffered;
	private String mLocationProvider;

	private void initFonts(Context context){
		// A null context skips loading and keeps the typeface already held.
		if(context!=null){
			mTypefaceAvenir = FontUtils.getFont(context, "AvenirNextLTPro-MediumCn.otf");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skill_log);

		// A missing extra gives skill id 0.
		mSkillId = this.getIntent().getIntExtra(SKILL_ID, 0);
		// getExtras() returns null when the intent carries no extras, so this line needs the
		// launching intent to have at least one extra.
		mSkillTitle = this.getIntent().getExtras().getString(SKILL_TITLE);
		String customerId = PrefUtils.getSkyscapeCustomerId(this.getApplicationContext());
		// Any id other than "anonymous" must parse as an int, or Integer.parseInt throws
		// NumberFormatException; for example "1234" gives USER_ID 1234.
		if (!customerId.equals("anonymous")) {
			USER_ID = Integer.parseInt(customerId);
		} else {
			USER_ID = 0;
		}
		mSkyscapeModuleManager = new SkyscapeModuleManager(this.getApplicationContext());

		// onConnected does nothing; readiness is checked later through isConnected in
		// getModuleManager.
		mSkyscapeModuleManager.connect(new ConnectionCallback() {
			@Override
			public void onDisconnected() {
				mSkyscapeModuleManager = null;
			}

			@Override
			public void onConnected() {
			}
		});


		mSkillLogManager = new SkillLogManager(getContentResolver());
		// The skill id is read again from the extras with default 0, so it matches mSkillId.
		// Status is keyed by user, current module and skill.
		mSkillLogStatus = mSkillLogManager.getSkillLogStatus(USER_ID, PrefUtils.getCurrentModuleId(this.getApplicationContext()), this.getIntent().getExtras().getInt(SKILL_ID));

		initViews();
		initFonts(this.getApplicationContext());
	}

	/**
	 * Location permissions are requested only when none of the three permissions is granted. If
	 * any one of them is granted, the provider setup below runs. A grant arrives through
	 * LOCATION_PERMISSION_REQUEST_CODE and re-enters this method.
	 */
	private void initLocationCoordinates(){
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE}, Constants.LOCATION_PERMISSION_REQUEST_CODE);
		} else {
			mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			// With empty Criteria and enabledOnly false, the returned provider may be disabled,
			// which is why GPS enablement is checked next.
			mLocationProvider = mLocationManager.getBestProvider(criteria, false);
			if (mLocationProvider != null && mLocationProvider.equals(LocationManager.GPS_PROVIDER)) {
				LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				boolean enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
				// The location settings are offered once; the screen works on without GPS after.
				if (!enabled && !mIsGpsSettingsOffered) {
					mIsGpsSettingsOffered = true;
					Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.message_enable_gps), Toast.LENGTH_LONG).show();
					Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(callGPSSettingIntent);
				}
			}

			if (mLocationProvider != null) {
				// Sends fixes at least 400 ms and 1 metre apart to onLocationChanged on this
				// activity.
				mLocationManager.requestLocationUpdates(mLocationProvider, 400, 1, this);
				Location lastKnownLocation = mLocationManager.getLastKnownLocation(mLocationProvider);
				// If the chosen provider has no cached fix, the network provider's cached fix is
				// tried.
				if (lastKnownLocation == null) {
					lastKnownLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
				if (lastKnownLocation != null) {
					// Seeds mLocation at once, so a record saved before the first live update
					// still gets coordinates.
					onLocationChanged(lastKnownLocation);
				}
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// Only the first result, fine location, decides whether setup is retried. The request
			// from checkForRecordAudioPermission has no case, so its result is ignored.
			case Constants.LOCATION_PERMISSION_REQUEST_CODE:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					initLocationCoordinates();
				}
				break;
		}
	}

	private void initViews(){
		mRootLayout = (RelativeLayout) findViewById(R.id.root_layout);
		ImageView closeBtn = (ImageView) findViewById(R.id.close_btn);

		// setup() must run before addTab when the TabHost is found by id.
		mTabHost = (TabHost)findViewById(android.R.id.tabhost);
		mTabHost.setup();

		// These views are only the tab content bodies returned by setupTab's factory; the visible
		// labels come from createTabView.
		TextView learnTxt = new TextView(this);
		TextView practiceTxt = new TextView(this);
		TextView quizTxt = new TextView(this);

		learnTxt.setTextColor(Color.BLACK);
		practiceTxt.setTextColor(Color.BLACK);
		quizTxt.setTextColor(Color.BLACK);

		setupTab(learnTxt,LEARN_TAB);
		setupTab(practiceTxt,PRACTICE_TAB);
		setupTab(quizTxt,QUIZ_TAB);

		TextView skillTitleTxt = (TextView) findViewById(R.id.skill_title);
		skillTitleTxt.setText(mSkillTitle);

		mTabContent = (TextView) findViewById(R.id.tab_content);
		mFragmentPager = (ViewPager) findViewById(R.id.fragment_container);

		mPage1Indicator = (View) findViewById(R.id.page_1);
		mPage2Indicator = (View) findViewById(R.id.page_2);
		mPage3Indicator = (View) findViewById(R.id.page_3);

		/*INITIALIZING PAGER*/
		SkillLogPagerAdapter pagerAdapter = new SkillLogPagerAdapter(getSupportFragmentManager(), 3);
		// Three pages, matching tab indexes 0 to 2 in the order the tabs were added.
		mFragmentPager.setAdapter(pagerAdapter);

		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Swipes and tab taps both end in the same setXTab method, which moves both the pager and
		// the tab host so they stay in step.
		mFragmentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				// Positions outside 0 to 2 change nothing.
				switch (pos) {
					case 0:
						setLearnTab();
						break;
					case 1:
						setPracticeTab();
						break;
					case 2:
						setQuizTab();
						break;
				}
			}

			@Override
			public void onPageScrolled(int pos, float arg1, int arg2) {}

			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				Log.i("Tab", tabId);
				// The three ids are distinct, so at most one branch runs.
				if (tabId.equals(LEARN_TAB)) {
					setLearnTab();
				}
				if (tabId.equals(PRACTICE_TAB)) {
					setPracticeTab();
				}
				if (tabId.equals(QUIZ_TAB)) {
					setQuizTab();
				}
			}
		});
	}

	/**
	 * The tag is both the tab id and its label text, so onTabChanged compares against these same
	 * constants.
	 */
	private void setupTab(final View view, final String tag) {
		View tabview = createTabView(mTabHost.getContext(), tag);
		TabHost.TabSpec setContent = mTabHost.newTabSpec(tag).setIndicator(tabview).setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {return view;}
		});
		mTabHost.addTab(setContent);
	}


	/**
	 * Static, so it reads the static typeface; a null typeface leaves the label in the default
	 * font.
	 */
	private static View createTabView(final Context context, final String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setTypeface(mTypefaceAvenir);
		tv.setSingleLine(true);
		tv.setText(text);
		return view;
	}

	/**
	 * Colours the selected label black and the other two white, makes the active page dot fully
	 * opaque and the rest half transparent, then sets the page's background and caption. Child
	 * indexes 0, 1 and 2 rely on the tab order set in initViews.
	 */
	private void setLearnTab(){
		/*SETTING SELECTED TAB*/
		mFragmentPager.setCurrentItem(0);
		mTabHost.setCurrentTab(0);
		// After setCurrentTab, the current tab view is the indicator inflated by createTabView for
		// that tab.
		TextView tempText = (TextView) mTabHost.getCurrentTabView().findViewById(R.id.tabsText);
		tempText.setTextColor(Color.BLACK);
		TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(1).findViewById(R.id.tabsText);
		tv.setTextColor(Color.WHITE);
		TextView tv2 = (TextView) mTabHost.getTabWidget().getChildAt(2).findViewById(R.id.tabsText);
		tv2.setTextColor(Color.WHITE);

		/*SET INDICATOR PROPERTIES*/
		mPage1Indicator.setAlpha(1.0f);
		mPage2Indicator.setAlpha(0.5f);
		mPage3Indicator.setAlpha(0.5f);

		/*SET BACKGROUND AND TEXT*/
		mRootLayout.setBackgroundColor(getResources().getColor(R.color.learn_background));
		mTabContent.setText(getResources().getString(R.string.learn_content));
	}


	/**
	 * Same steps as setLearnTab for index 1, with the practice colour and caption.
	 */
	private void setPracticeTab() {
		/*SETTING SELECTED TAB*/
		mFragmentPager.setCurrentItem(1);
		mTabHost.setCurrentTab(1);
		TextView tempText = (TextView) mTabHost.getCurrentTabView().findViewById(R.id.tabsText);
		tempText.setTextColor(Color.BLACK);
		TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(0).findViewById(R.id.tabsText);
		tv.setTextColor(Color.WHITE);
		TextView tv2 = (TextView) mTabHost.getTabWidget().getChildAt(2).findViewById(R.id.tabsText);
		tv2.setTextColor(Color.WHITE);

		/*SET INDICATOR PROPERTIES*/
		mPage1Indicator.setAlpha(0.5f);
		mPage2Indicator.setAlpha(1.0f);
		mPage3Indicator.setAlpha(0.5f);

		/*SET BACKGROUND AND TEXT*/
		mRootLayout.setBackgroundColor(getResources().getColor(R.color.practice_background));
		mTabContent.setText(getResources().getString(R.string.practice_content));
	}

	/**
	 * Same steps as setLearnTab for index 2, with the quiz colour and caption.
	 */
	private void setQuizTab(){
		/*SETTING SELECTED TAB*/
		mFragmentPager.setCurrentItem(2);
		mTabHost.setCurrentTab(2);
		TextView tempText = (TextView) mTabHost.getCurrentTabView().findViewById(R.id.tabsText);
		tempText.setTextColor(Color.BLACK);
		TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(0).findViewById(R.id.tabsText);
		tv.setTextColor(Color.WHITE);
		TextView tv2 = (TextView) mTabHost.getTabWidget().getChildAt(1).findViewById(R.id.tabsText);
		tv2.setTextColor(Color.WHITE);

		/*SET INDICATOR PROPERTIES*/
		mPage1Indicator.setAlpha(0.5f);
		mPage2Indicator.setAlpha(0.5f);
		mPage3Indicator.setAlpha(1.0f);

		/*SET BACKGROUND AND TEXT*/
		mRootLayout.setBackgroundColor(getResources().getColor(R.color.quiz_background));
		mTabContent.setText(getResources().getString(R.string.quiz_content));
	}


	/*METHODS OVERRIDDEN FOR SKILL LOG FRAGMENT HOST INTERFACE*/
	@Override
	public SkillLogManager getLogManager() {
		// Fragments use this same manager to read and write log data.
		return mSkillLogManager;
	}

	@Override
	public void updateSkillLearnedStatus(int isLearned) {
		// A write happens only when the value changes, so repeated calls with the same value save
		// nothing. SKILL_NOT_YET_LEARNED clears the timestamp, and any other value stamps the
		// current UTC time.
		if(mSkillLogStatus.getIsLearned()!=isLearned){
			mSkillLogStatus.setIsLearned(isLearned);
			if(isLearned==SkillLogManager.SKILL_NOT_YET_LEARNED){
				mSkillLogStatus.setLearnTimeStamp("");
			}else{
				mSkillLogStatus.setLearnTimeStamp(DateUtils.getUTCdatetime().toString());
			}
			mSkillLogManager.saveSkillLogStatus(USER_ID, PrefUtils.getCurrentModuleId(this.getApplicationContext()), mSkillId, mSkillLogStatus);
		}
	}

	/**
	 * Same change-only rule as the learned status. NOT_YET_PRACTICED_IN_LAB clears the timestamp
	 * and both coordinates; any other value stamps UTC time and, when a fix exists, stores
	 * latitude as the NS field and longitude as the EW field, for example 51.5 becomes "51.5".
	 */
	@Override
	public void updatePracticedInLabStatus(int isPracticed) {
		if(mSkillLogStatus.getIsPracticedInLab()!=isPracticed){
			mSkillLogStatus.setIsPracticedInLab(isPracticed);
			if(isPracticed==SkillLogManager.NOT_YET_PRACTICED_IN_LAB){
				mSkillLogStatus.setLabTimeStamp("");
				mSkillLogStatus.setLocationNSLab("");
				mSkillLogStatus.setLocationEWLab("");
			}else{
				mSkillLogStatus.setLabTimeStamp(DateUtils.getUTCdatetime().toString());
				if(mLocation!=null) {
					mSkillLogStatus.setLocationNSLab(Double.toString(mLocation.getLatitude()));
					mSkillLogStatus.setLocationEWLab(Double.toString(mLocation.getLongitude()));
				}
			}
			mSkillLogManager.saveSkillLogStatus(USER_ID, PrefUtils.getCurrentModuleId(this.getApplicationContext()), mSkillId, mSkillLogStatus);
		}
	}

	/**
	 * Mirrors the lab update on the clinic fields, keyed on NOT_YET_PRACTICED_IN_CLINIC.
	 */
	@Override
	public void updatePracticedInClinicStatus(int isPracticed) {
		if(mSkillLogStatus.getIsPracticedInClinic()!=isPracticed){
			mSkillLogStatus.setIsPracticedInClinic(isPracticed);
			if(isPracticed==SkillLogManager.NOT_YET_PRACTICED_IN_CLINIC){
				mSkillLogStatus.setClinicTimeStamp("");
				mSkillLogStatus.setLocationNSClinic("");
				mSkillLogStatus.setLocationEWClinic("");
			}else{
				mSkillLogStatus.setClinicTimeStamp(DateUtils.getUTCdatetime().toString());
				if(mLocation!=null) {
					mSkillLogStatus.setLocationNSClinic(Double.toString(mLocation.getLatitude()));
					mSkillLogStatus.setLocationEWClinic(Double.toString(mLocation.getLongitude()));
				}
			}
			mSkillLogManager.saveSkillLogStatus(USER_ID, PrefUtils.getCurrentModuleId(this.getApplicationContext()), mSkillId, mSkillLogStatus);
		}
	}

	@Override
	public int getLearnedStatus() {
		return mSkillLogStatus.getIsLearned();
	}

	/**
	 * Returns the held instance itself, so a caller's changes to it are written by the next save.
	 */
	@Override
	public SkillLogStatus getSkillLogStatus() {
		return mSkillLogStatus;
	}

	/**
	 * The close button also routes here. On a PracticeFragment with its popup open, back only
	 * closes the popup; in every other case the default back handling runs.
	 */
	@Override
	public void onBackPressed() {
		SkillLogBaseFragment fragment=getActiveFragment();
		if(fragment instanceof PracticeFragment){
			if(((PracticeFragment)fragment).isPopupShown()){
				((PracticeFragment)fragment).dismissPopUp();
			}else{
				super.onBackPressed();
			}
		}else{
			super.onBackPressed();
		}
	}

	/**
	 * Returns null when the back stack is empty, which sends onBackPressed to the default path.
	 * Otherwise the top entry's name is used as the fragment tag; a match that is not a
	 * SkillLogBaseFragment throws ClassCastException on the cast.
	 */
	private SkillLogBaseFragment getActiveFragment() {
		SkillLogBaseFragment fragment=null;
		if (getFragmentManager().getBackStackEntryCount() == 0) {
			return null;
		}
		String tag = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName();
		fragment = (SkillLogBaseFragment) getSupportFragmentManager().findFragmentByTag(tag);
		return fragment;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Running on each resume means returning from the location settings screen repeats
		// provider setup and registers updates again after onPause removed them.
		initLocationCoordinates();
		checkForRecordAudioPermission();
	}

	/**
	 * Asked again on every resume for as long as the permission is not granted.
	 */
	private void checkForRecordAudioPermission(){
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, Constants.RECORD_AUDIO_PERMISSION_REQUEST_CODE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Updates are removed when either location permission is granted.
		if(ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED) {
			mLocationManager.removeUpdates(this);
		}
	}

	/**
	 * Only stores the fix; nothing is saved until a lab or clinic status changes.
	 */
	@Override
	public void onLocationChanged(Location location) {
		mLocation = location;
	}

	/**
	 * Provider status and enable or disable events are ignored; only onLocationChanged changes
	 * state.
	 */
	@Override
	public void onStatusChanged(String s, int i, Bundle bundle) {

	}

	@Override
	public void onProviderEnabled(String s) {

	}

	@Override
	public void onProviderDisabled(String s) {

	}

	/**
	 * Returns null when the module service has disconnected or is not yet connected, so callers
	 * must handle null.
	 */
	@Override
	public SkyscapeModuleAPI getModuleManager() {
		SkyscapeModuleAPI moduleAPI = null;
		// the manager is cleared once the module service disconnects
		if (mSkyscapeModuleManager != null && mSkyscapeModuleManager.isConnected()) {
			moduleAPI = mSkyscapeModuleManager.getModuleManager();
		}
		return moduleAPI;
	}
}
