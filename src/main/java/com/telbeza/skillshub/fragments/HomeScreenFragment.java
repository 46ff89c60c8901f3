/*
 * Builds the home screen and routes taps from it to login, account linking, the module list or the
 * sections screen. onCreateView inflates the layout and keeps references to its views. It sets
 * click handlers on the user-name label, the info icon (an info popup), the modules icon and the
 * skull icon (first-use tooltips, then a circle animation that opens the sections screen). A
 * one-second delayed post starts a chain of skull animations, and onAnimationStart/onAnimationEnd
 * pick the next animation by comparing identities. mToolTipCount steps the tooltips through 0, 1
 * and 2 inside setToolTip. loadData fills the popup's text from the host's module manager and
 * needs the views and mListener set in onCreateView.
 */
package com.telbeza.skillshub.fragments;

import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telbeza.skillshub.R;
import com.telbeza.skillshub.activities.LoginActivity;
import com.telbeza.skillshub.activities.ModulesActivity;
import com.telbeza.skillshub.activities.SkyscapeAccountLinkActivity;
import com.telbeza.skillshub.analytics.AnalyticsManager;
import com.telbeza.skillshub.api.module.SkyscapeModuleAPI;
import com.telbeza.skillshub.util.ConnectionDetector;
import com.telbeza.skillshub.util.PrefUtils;
import com.telbeza.skillshub.util.SkyscapeAccountUtils;
import com.telbeza.skillshub.util.Constants;

import java.util.Map;

import tourguide.tourguide.MyListener;
import tourguide.tourguide.Overlay;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

/**
 * The fragment is the listener for all seven animations, so a single
 * onAnimationStart/onAnimationEnd pair must tell them apart with == against these fields.
 */
public class HomeScreenFragment extends BaseFragment implements
		Animation.AnimationListener {
	
	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;
	private Animation zoomInAnimation1;
	private Animation zoomInAnimation2;
	private Animation zoomInAnimation3;
	private Animation zoomInAnimation4;
	/**
	 * Starting this animation also starts the skull fade-out, and its end opens the sections
	 * fragment.
	 */
	private Animation circleAnimationfadeOut;
	
	/**
	 * Skull icon
	 */
	private ImageView mSkullIcon;
	private View mCircleImg;
	/**
	 * Kept so the info-icon step (case 1) can clean up the skull tooltip before it shows its own.
	 */
	private TourGuide mSkullIconTourGuideHandler;
	private ToolTip mSkullIconToolTip;
	private TourGuide mInfoIconTourGuideHandler;
	private ToolTip mInfoIconToolTip;
	/**
	 * Tooltip step index: 0 shows the skull tooltip, 1 the info tooltip, 2 cleans up and resets to
	 * 0.
	 */
	private int mToolTipCount = 0;
	/**
	 * Set true in onResume and false once the tooltip sequence reaches its cleanup step.
	 */
	private boolean mIsToolTipActive = true;
	private FragmentHost mListener;
	/**
	*Internet connectivity on launch
	*/
	private boolean mInternetConnOnAppLaunch = true;
	/**
	 * Passed to the TourGuide constructor in onCreateView; each callback moves the tooltip
	 * sequence one step through setToolTip.
	 */
	private MyListener toolTipListener = new MyListener() {
		@Override
		public void callback() {
			setToolTip();

		}
	};

	private ImageView mModulesImg;
	private ImageView mInfoImg;
	private RelativeLayout mPopupContainer;
	/**
	 * True while the info popup is up; each close path resets it and hides mPopupContainer
	 * together with it.
	 */
	private boolean mIsPopShown;
	/**
	 * Stays null until the first info-icon tap, and a new PopupWindow is built on each open around
	 * the same mPopupView.
	 */
	private PopupWindow mPopupWindow;
	private TextView mLastUpdate;
	private TextView mUser;
	private TextView mVersion;
	private View mPopupView;
	private TextView mSkyscapeUser;

	@Override
	public String getFragmentTag() {
		return HomeScreenFragment.class.getSimpleName();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AnalyticsManager.getInstance(getActivity()).trackEvent("Launched Application");
		// The hosting activity must implement FragmentHost, otherwise this cast throws
		// ClassCastException.
		mListener = (FragmentHost) getActivity();
		View holder = inflater.inflate(R.layout.fragment_home_screen,
				container, false);
		mSkullIcon = (ImageView) holder.findViewById(R.id.img_home_screen_skull);
         mSkyscapeUser = (TextView) holder.findViewById(R.id.txt_skyscape_user);
         mSkyscapeUser.setText(PrefUtils.getSkyscapeUserName(getActivity()));
		mCircleImg = (View) holder.findViewById(R.id.circle);
		mInfoImg = (ImageView) holder.findViewById(R.id.about_btn);
		mPopupContainer = (RelativeLayout) holder.findViewById(R.id.popup_container);
		// Inflated with no parent because it is shown inside a PopupWindow rather than in the
		// fragment's layout; it is inflated once and reused for every popup.
		mPopupView = inflater.inflate(R.layout.popup_info, null);
		mVersion = (TextView) mPopupView.findViewById(R.id.version);
		mLastUpdate = (TextView) mPopupView.findViewById(R.id.last_update);
		mUser = (TextView) mPopupView.findViewById(R.id.txt_user);
		mPopupView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mIsPopShown){
					dismissPopUp();
				}
				
			}
		});
		// Routing: a null or "anonymous" stored customer id counts as not logged in. Then, if the
		// companion app is missing or needs an update, the login screen opens. Otherwise the
		// companion app's "customerid" decides: a real id opens account linking, and none or
		// "anonymous" opens login. A stored real id goes straight to account linking.
		mSkyscapeUser.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String customerId = PrefUtils.getSkyscapeCustomerId(getActivity());
				if (customerId == null || customerId.equals("anonymous")) {
					if (!PrefUtils.isSMLAppInstalled(getActivity())) {
						Intent intent = new Intent(getActivity(),
								LoginActivity.class);
						// Started through the activity, so the result goes to the activity's
						// onActivityResult, not this fragment's, which only handles
						// MODULES_REQUEST_CODE.
						getActivity().startActivityForResult(intent, Constants.LOGIN_REQUEST_CODE);
					} else {
						if (PrefUtils.isSMLAppInstalled(getActivity())
								&& SkyscapeAccountUtils
										.isSMLAppUpdateRequired(getActivity())) {
							// if smlite app needs to be updated then force
							// user to login within skillshub app
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							getActivity().startActivityForResult(intent, Constants.LOGIN_REQUEST_CODE);
						} else {
							// Raw Map read by its "customerid" key; the value is cast to String,
							// so a non-String value would throw ClassCastException.
							Map skyscapeUserInfo = SkyscapeAccountUtils
									.retrieveLoggedInUserInfo(getActivity());

							// check for skyscape sml login
							customerId = (String) skyscapeUserInfo
									.get("customerid");
							if (customerId != null
									&& !customerId.equals("anonymous")) {
								Intent intent = new Intent(getActivity(),
										SkyscapeAccountLinkActivity.class);
								getActivity().startActivityForResult(intent, Constants.ACCOUNT_LINK_REQUEST_CODE);
							} else {
								// prompt user to login with sml login/SSO
								Intent intent = new Intent(getActivity(),
										LoginActivity.class);
								getActivity().startActivityForResult(intent, Constants.LOGIN_REQUEST_CODE);

							}
						}
					}
				} else {
					Intent intent = new Intent(getActivity(),
							SkyscapeAccountLinkActivity.class);
					getActivity().startActivityForResult(intent, Constants.ACCOUNT_LINK_REQUEST_CODE);
				}
				
			}
		});
		

		// Loaded from the application context; each one gets this fragment as its listener just
		// below, which is what makes the chaining in onAnimationEnd work.
		fadeInAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),R.anim.fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),R.anim.fade_out);
		circleAnimationfadeOut = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),R.anim.zoom_fade_out);
		zoomInAnimation1 = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),R.anim.icon_animate_1);
		zoomInAnimation2 = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),R.anim.icon_animate_2);
		zoomInAnimation3 = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),R.anim.icon_animate_3);
		zoomInAnimation4 = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),R.anim.icon_animate_4);

		fadeInAnimation.setAnimationListener(this);
		fadeOutAnimation.setAnimationListener(this);
		circleAnimationfadeOut.setAnimationListener(this);
		zoomInAnimation1.setAnimationListener(this);
		zoomInAnimation2.setAnimationListener(this);
		zoomInAnimation3.setAnimationListener(this);
		zoomInAnimation4.setAnimationListener(this);
		
		// A tap on the backdrop container outside the popup closes it.
		mPopupContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsPopShown) {
					mPopupWindow.dismiss();
					mPopupContainer.setVisibility(View.INVISIBLE);
					mIsPopShown = false;
				}
			}
		});
		mInfoImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsManager.getInstance(getActivity()).trackEvent("Viewed License");

				if (!mIsPopShown) {
					mPopupWindow = new PopupWindow(
							mPopupView, ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					mPopupContainer.setVisibility(View.VISIBLE);
					// Anchored with horizontal centring and a y offset of -40 pixels from that
					// position; the backdrop is made visible first.
					mPopupWindow.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, -40);
					mIsPopShown = true;
				} else {
					mPopupWindow.dismiss();
					mPopupContainer.setVisibility(View.INVISIBLE);
					mIsPopShown = false;
				}
			}
		});
		// start the icon animation after a short delay
		final Handler handlerTimer = new Handler();
		// The Handler is created on the thread that runs onCreateView, so the skull's first zoom
		// starts on that thread about 1000 ms later.
		handlerTimer.postDelayed(new Runnable() {
            public void run() {
            	mSkullIcon.startAnimation(zoomInAnimation1);
            }
        }, 1000L);
		mModulesImg = (ImageView) holder.findViewById(R.id.icon_modules);
		mModulesImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Check if internet connection is available
				ConnectionDetector cd = new ConnectionDetector(getActivity()
						.getApplicationContext());
				// Connectivity is checked first, so when offline only the connect toast appears
				// and the module state is never read.
				Boolean isConnected = cd.isConnectedToInternet();
				if (!isConnected) {
					//toast message
					Toast.makeText(getActivity(),getActivity().getResources()
							.getString(R.string.message_connect_internet), Toast.LENGTH_LONG).show();
				} else {
					// Check if modules are available to be shown in module list
					// (ModulesActivity)
					String moduleId = PrefUtils.getCurrentModuleId(getActivity()
							.getApplicationContext());
					SkyscapeModuleAPI moduleManager = mListener.getModuleManager();
					// Requires a current module and all modules downloaded. This is started from
					// the fragment, so MODULES_REQUEST_CODE comes back to onActivityResult here.
					if (moduleId != null && isAllModulesDownloaded(moduleManager)) {
					
						Intent intent = new Intent(getActivity(),
								ModulesActivity.class);
						startActivityForResult(intent, Constants.MODULES_REQUEST_CODE);
					} else {
						// modules download pending
						//toast message
						Toast.makeText(getActivity(),getActivity().getResources()
								.getString(R.string.message_wait_modules),
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		/**
		 * Initialize  listener for tooltip click
		 */
		mSkullIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// if tooltips are not shown then show tooltips
				if (!PrefUtils.isSkullToolTipShown(getActivity())
						|| !PrefUtils.isInfoToolTipShown(getActivity())) {
					// The first-use tooltips take priority: while either persisted flag is unset,
					// a skull tap advances the tooltip sequence instead of opening content.
					setToolTip();
				} else {
					// if tooltips have been shown then on clicking skull icon
					// check whether a current module is available
					if (PrefUtils.getCurrentModuleId(getActivity().getApplicationContext()) == null) {

						// no current module is available
						// Check if internet connection is available
						ConnectionDetector cd = new ConnectionDetector(
								getActivity().getApplicationContext());
						Boolean isConnected = cd.isConnectedToInternet();
						if (!isConnected) {
							// display toast
							Toast.makeText(
									getActivity(),
									getActivity()
											.getResources()
											.getString(
													R.string.message_connect_internet),
									Toast.LENGTH_LONG).show();
							// Only this offline branch sets the flag to false. After it, a later
							// tap while online shows the connect toast instead of the waiting
							// dialog, until a new fragment instance starts with true again.
							mInternetConnOnAppLaunch = false;
						} else {
							/**
							 * check if internet connection was availabe on
							 * app launch
							 */
							if (mInternetConnOnAppLaunch) {
								// wait for modules
								showProgressDialog();
							} else {
								// display toast
								Toast.makeText(
										getActivity(),
										getActivity()
												.getResources()
												.getString(
														R.string.message_connect_internet),
										Toast.LENGTH_LONG).show();
							}
						}
					}

					else {
						/**
						 * launch sections fragment when the animation ends
						 */
						mCircleImg
								.startAnimation(circleAnimationfadeOut);
					}
				}
			}
		});

		// Builds a TourGuide around toolTipListener and keeps no reference to it.
		new TourGuide(toolTipListener);

		/**
		 * If tool tips are not shown
		 */
		if ((PrefUtils.isSkullToolTipShown(getActivity()) == false)
				&& PrefUtils.isInfoToolTipShown(getActivity()) == false) {
			setToolTip();
		}
		// if only one of the tool tips is not shown
		else if (PrefUtils.isSkullToolTipShown(getActivity()) == false) {
			++mToolTipCount; // Increment tool tip counter
			setToolTip();
		} else if (PrefUtils.isInfoToolTipShown(getActivity()) == false) {
			++mToolTipCount; // Update tool tip counter
			setToolTip();
		}
		
		return holder;
	}
	public boolean getPopStatus(){
		return mIsPopShown;
	}
	/**
	 * Does nothing until the popup has been created once; after that it closes the window and
	 * hides the backdrop whether or not it is currently showing.
	 */
	public void dismissPopUp(){
		if(mPopupWindow!=null){
			mPopupWindow.dismiss();
			mPopupContainer.setVisibility(View.INVISIBLE);
			mIsPopShown = false;
		}
		
	}

	/**
	 * Shows the next tool tip in sequence: first on the skull icon,
	 * then on the info icon, then cleans up
	 */
	private void setToolTip() {
		// Trace from 0: the skull tooltip shows, its flag is saved and the count becomes 1. The
		// next call cleans up the skull guide, shows the info tooltip, saves its flag and the
		// count becomes 2. The third call cleans up the info guide and resets to 0. Each flag is
		// saved as soon as its tooltip is shown, not when it is dismissed.
		switch (mToolTipCount) {
		case 0:
			mSkullIconToolTip = new ToolTip()
					.setDescription(getActivity().getResources().getString(R.string.skull_tooltip))
					.setTextColor(Color.parseColor("#bdc3c7"))
					.setBackgroundColor(
							getResources().getColor(R.color.practice_background))
					.setType(1).setShadow(true)
					.setGravity(Gravity.CENTER);
			mSkullIconTourGuideHandler =
					TourGuide	
							.init(getActivity())
							.with(TourGuide.Technique.Click)
							.setToolTip(mSkullIconToolTip)
							.setOverlay(new Overlay());
			mSkullIconTourGuideHandler.playOn(mSkullIcon);
			++mToolTipCount;
			PrefUtils.markSkullToolTipShown(getActivity(), true);
			
			break;

		case 1:
			mInfoIconToolTip = new ToolTip()
					.setDescription(getActivity().getResources().getString(R.string.info_tooltip))
					.setTextColor(Color.parseColor("#bdc3c7"))
					.setBackgroundColor(
							getResources().getColor(R.color.learn_background))
					.setType(0)
					.setGravity(Gravity.LEFT);
			// clean up previous tool tips
			if (mSkullIconTourGuideHandler != null) {
				mSkullIconTourGuideHandler.cleanUp();
			}
			mInfoIconTourGuideHandler = TourGuide
					.init(getActivity())
					.with(TourGuide.Technique.Click)
					.setToolTip(mInfoIconToolTip)
					.setOverlay(new Overlay());
			// Played on mInfoImg, which must already be found in onCreateView.
			mInfoIconTourGuideHandler.playOn(mInfoImg);
			++mToolTipCount;
			PrefUtils.markInfoToolTipShown(getActivity(), true);
		
			break;

		case 2:

			// clean up tour guide objects once tool tips are no longer required
			if (mInfoIconTourGuideHandler != null) {
				mInfoIconTourGuideHandler.cleanUp();

			}

			// Both flags are saved by now, so neither the startup check nor the skull tap calls
			// setToolTip again unless a flag is cleared.
			mToolTipCount = 0;
			mIsToolTipActive = false;
			
			break;
		// In this class mToolTipCount only takes the values 0, 1 and 2, so this branch is not
		// reached from the shown paths.
		default:
			break;
		}

	}

	@Override
	public void onServiceConnected(){
		// The skull is shown only if onCreateView has already run; loadData is called either way.
		if(mSkullIcon != null && mCircleImg != null){
			mSkullIcon.setVisibility(View.VISIBLE);
		}
		loadData();
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Starting the circle fade-out also starts the skull fade-out, so both animations run
		// together.
		if (animation == circleAnimationfadeOut) {
			mSkullIcon.startAnimation(fadeOutAnimation);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {

		// Chain: zoom 1 ends and starts zoom 2, then zoom 3, then zoom 4, which starts nothing.
		// The skull fade-out is followed by a fade-in, and the circle fade-out ends by opening the
		// sections screen.
		if (animation == zoomInAnimation1)
			mSkullIcon.startAnimation(zoomInAnimation2);
		if (animation == zoomInAnimation2)
			mSkullIcon.startAnimation(zoomInAnimation3);
		if (animation == zoomInAnimation3)
			mSkullIcon.startAnimation(zoomInAnimation4);
		if (animation == fadeOutAnimation)
			mSkullIcon.startAnimation(fadeInAnimation);
		if (animation == circleAnimationfadeOut) {
			launchSectionsFragment();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only requests started from this fragment arrive here; any non-null data opens sections,
		// whatever resultCode is.
		if (requestCode == Constants.MODULES_REQUEST_CODE) {
			if (data != null) {
				launchSectionsFragment();
			}
		}
	}

	/**
	 * This fragment is hidden and the container's content is replaced in one transaction; the
	 * back-stack entry lets Back undo it.
	 */
	private void launchSectionsFragment() {
		SectionsFragment sectionFragment = new SectionsFragment();
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		fragmentTransaction.hide(HomeScreenFragment.this);
		fragmentTransaction.replace(R.id.fragment_container, sectionFragment,
				SectionsFragment.class.getSimpleName()).addToBackStack(
				SectionsFragment.class.getSimpleName());
		fragmentTransaction.commit();
	}
	@Override
	public void onResume(){
		super.onResume();
		mIsToolTipActive = true;
		// The linking info is refreshed before loadData so the user-name labels read the current
		// preferences.
		SkyscapeAccountUtils.setSkyscapeAccountLinkingInfo(getActivity().getApplicationContext());
		loadData();
	}
	@Override
	public void moduleContentChanged(Long timestamp) {
		Log.v(getFragmentTag(), getFragmentTag());
		loadData();
	}

	/**
	 * Skips everything when the host has no module manager yet. The timestamp is shown as the raw
	 * long next to the "last update" label, without formatting, and the same stored user name
	 * fills the popup and the home label.
	 */
	private void loadData() {
		SkyscapeModuleAPI moduleManager = mListener.getModuleManager();
		if (moduleManager != null) {
			// null is passed as the first argument; the current module id comes from preferences
			// and may be null.
			long timeStamp = moduleManager.getModuleTimeStamp(null,PrefUtils.getCurrentModuleId(getActivity().getApplicationContext()));
			String version = getAppVersion();
			mVersion.setText("v" + version);
			mLastUpdate.setText(getResources().getString(R.string.last_update)
					+ " " + String.valueOf(timeStamp));
			mUser.setText(getResources().getString(R.string.skyscape_user)
					+ " " + PrefUtils.getSkyscapeUserName(getActivity()));
			mSkyscapeUser.setText(PrefUtils.getSkyscapeUserName(getActivity()));
		}
	}
	/**
	 * Returns an empty string if the package lookup fails, so the label then reads just "v".
	 */
	private String getAppVersion() {
		String version = "";
		try {
			version = getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	@Override
	public void showProgressDialog() {
		// An indeterminate dialog with an empty title and the "waiting for modules" message; it is
		// stored in mProgressDialog.
		mProgressDialog = ProgressDialog.show(getActivity(), "", getActivity()
				.getResources().getString(R.string.message_wait_modules),
				true);

	}
}
