/*
 * Displays one skill from a list in a WebView. A header toolbar sits above it and slides away or
 * returns as the page scrolls, and an elastic-menu bottom bar below offers skill log, previous,
 * next, share and backup actions. onCreateView reads the list and index from the arguments, binds
 * the views, builds the bottom bar, then resumes a first-run tooltip tour at whichever step the
 * preference flags leave pending. Prev/Next actions report moves through callback, which keeps
 * mSkillItem matching the shown page. Links tapped inside the page open in a separate activity.
 */
package com.telbeza.skillshub.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.elasticmenu.menuactions.ElasticMenuActions;
import com.library.elasticmenu.menuactions.MenuItemAction;
import com.library.elasticmenu.menuitem.MenuItem;
import com.library.elasticmenu.menuview.ElasticMenuView;
import com.library.elasticmenu.util.ElasticMenuLauncher;
import com.library.elasticmenu.util.LayoutDimensions;
import com.telbeza.skillshub.R;
import com.telbeza.skillshub.activities.SkillDetailActivity;
import com.telbeza.skillshub.activities.SkillLogActivity;
import com.telbeza.skillshub.activities.SkillVideoActivity;
import com.telbeza.skillshub.analytics.AnalyticsManager;
import com.telbeza.skillshub.analytics.AnalyticsUtils;
import com.telbeza.skillshub.api.module.models.SkillItem;
import com.telbeza.skillshub.component.FontUtils;
import com.telbeza.skillshub.component.SkillsHubHeaderToolbar;
import com.telbeza.skillshub.component.SkillsHubScrollView;
import com.telbeza.skillshub.menuactions.BackupAction;
import com.telbeza.skillshub.menuactions.NextItemAction;
import com.telbeza.skillshub.menuactions.PrevItemAction;
import com.telbeza.skillshub.menuactions.ShareItemAction;
import com.telbeza.skillshub.menuactions.SkillLogAction;
import com.telbeza.skillshub.runtime.module.utils.StringUtils;
import com.telbeza.skillshub.util.PrefUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import tourguide.tourguide.MyListener;
import tourguide.tourguide.Overlay;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

/**
 * Implements the scroll callback used for toolbar hiding, plus the elastic menu and menu-action
 * host interfaces that the bottom bar and its actions call back into.
 */
public class SkillDetailsFragment extends BaseFragment implements
		SkillsHubScrollView.OnScrollChangedCallback, ElasticMenuActions, MenuActionListener {
	private SkillsHubHeaderToolbar mToolbar;
	private WebView mSkillDetailView;
	private SkillsHubScrollView mScrollView;
	private ArrayList<MenuItem> menuItemList = new ArrayList<MenuItem>();
	private RelativeLayout mPortBottomBar, mHomeView;
	private RelativeLayout mMenuLayout, mRelativeMenuLayout;
	private ImageView mVideoBtn, mSkillLogBtn;

	/**
	 * mSkillItem always equals mSkillList.get(mSkillItemIndex); onCreateView and callback set the
	 * index and item together.
	 */
	private SkillItem mSkillItem;
	private int mSkillItemIndex;
	private List<SkillItem> mSkillList;

	private TextView mTvMenuItemName;
	private ElasticMenuLauncher mElasticMenuLauncher;
	private ElasticMenuView mElasticMenuView;
	/**
	 * Set by the first touch on the back button and never reset, so the fragment pops the back
	 * stack at most once.
	 */
	private boolean mIsBackCalled;
	/**
	 * Tracks toolbar visibility so scroll events start an animation only when the visibility
	 * actually changes.
	 */
	private boolean isToolbarShown = true;

	// TourGuide handler
	private TourGuide mTitleTourGuideHandler;
	private TourGuide mVideoIconTourGuideHandler;
	private TourGuide mMenuTourGuideHandler;
	private TextView mToolbarTitle;

	// count to handle tool tip of tour Guide
	private int mToolTipCount = 0;

	private boolean mIsToolTipActive = true;
	/**
	 * Static, so the typeface loaded in onCreate is shared by every instance; it stays as before
	 * when no context is available.
	 */
	private static Typeface mTypefaceAvenir = null;

	/**
	 * Packs the section, starting index and whole list into the arguments, which Android keeps
	 * across recreation; skillItemIndex must be a valid index into skillList.
	 */
	public static SkillDetailsFragment newInstance(int section_id,
			String section_title, ArrayList<SkillItem> skillList,
			int skillItemIndex) {
		SkillDetailsFragment fragment = new SkillDetailsFragment();
		Bundle args = new Bundle();
		args.putInt("section_id", section_id);
		args.putString("section_title", section_title);
		args.putInt("skill_item_index", skillItemIndex);
		args.putParcelableArrayList("skill_list", skillList);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Logs one analytics event each time a detail fragment is created.
		AnalyticsManager.getInstance(getActivity()).trackEvent(
				"Browsed titles");
		initFonts(getActivity());
	}

	/**
	 * Passed to the TourGuide constructor in onCreateView; each callback advances the tour by one
	 * step.
	 */
	private MyListener toolTipListener = new MyListener() {

		@Override
		public void callback() {
			setToolTip();
		}
	};

	private void initFonts(Context context) {
		if (context != null) {
			mTypefaceAvenir = FontUtils.getFont(context,
					"AvenirNextLTPro-MediumCn.otf");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View holder = inflater.inflate(R.layout.fragment_skill_details,
				container, false);
		mSkillList = getArguments().getParcelableArrayList(
				"skill_list");
		mSkillItemIndex = getArguments().getInt("skill_item_index");
		// There is no fallback item: an index outside the list throws here.
		mSkillItem = mSkillList.get(mSkillItemIndex);
		initViews(inflater, holder);
		setupBottomBarView();

		// init tour guide object
		new TourGuide(toolTipListener);

		// set tool tip to the action items present on the view
		if (!PrefUtils.isSectionDetailTitleToolTipShown(getActivity())
				&& !PrefUtils.isVideoToolTipShown(getActivity())
				&& !PrefUtils.isMenuToolTipShown(getActivity())) {
			// Nothing shown yet, so the tour starts at step 0, the title tooltip.
			setToolTip();
		} else if (!PrefUtils.isSectionDetailTitleToolTipShown(getActivity())) {
			// Title still pending but another flag already set: the count becomes 1, so the tour
			// starts at the video tooltip rather than the title.
			mToolTipCount++;
			setToolTip();
		} else if (!PrefUtils.isVideoToolTipShown(getActivity())) {
			// Title done, video pending: the tour starts at step 1.
			mToolTipCount++;
			setToolTip();
		} else if (!PrefUtils.isMenuToolTipShown(getActivity())) {
			// Only the menu pending: jump straight to step 2. When all three flags are set, no
			// tour starts and the count stays 0.
			mToolTipCount = mToolTipCount + 2;
			setToolTip();
		}

		return holder;
	}

	/**
	 * Binds toolbar and scroll views, wires the buttons, attaches the bottom bar and loads the
	 * skill page; it must run before setupBottomBarView, which reads mPortBottomBar.
	 */
	private void initViews(LayoutInflater inflater, View holder) {
		SkillDetailWebViewClient skillDetailWebViewClient = new SkillDetailWebViewClient();
		mSkillDetailView = (WebView) holder.findViewById(R.id.skillView);

		// Set scroll callback
		mScrollView = ((SkillsHubScrollView) holder
				.findViewById(R.id.skillScrollView));
		mScrollView.setOnScrollChangedCallback(this);

		mHomeView = (RelativeLayout) holder
				.findViewById(R.id.homeview_skilldetails);

		mToolbar = ((SkillsHubHeaderToolbar) holder
				.findViewById(R.id.skill_detail_toolbar));
		mVideoBtn = (ImageView) mToolbar.findViewById(R.id.video);
		mSkillLogBtn = (ImageView) mToolbar.findViewById(R.id.skill_log);
		// Skills with an empty video list get no video button.
		if (mSkillItem.getVideoList().size() == 0) {
			mVideoBtn.setVisibility(View.GONE);
		}

		ImageView backBtn = (ImageView) mToolbar
				.findViewById(R.id.skill_detail_toolbar_back);
		mToolbarTitle = (TextView) mToolbar
				.findViewById(R.id.skill_detail_title);

		// set section title in the toolbar
		mToolbarTitle.setText(getArguments().getString("section_title"));
		mToolbarTitle.setTypeface(mTypefaceAvenir);

		backBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A single tap delivers several touch events (down, up and so on); the flag lets
				// only the first one pop, and returning true consumes them all.
				if (!mIsBackCalled) {
					mIsBackCalled = true;
					getFragmentManager().popBackStack();
				}
				return true;
			}
		});

		mVideoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Videos open only once all three tooltips are marked shown. During the tour a tap
				// advances it instead, for example tapping the highlighted video icon at step 2
				// moves on to the menu tooltip.
				if (PrefUtils.isSectionDetailTitleToolTipShown(getActivity())
						&& PrefUtils.isVideoToolTipShown(getActivity())
						&& PrefUtils.isMenuToolTipShown(getActivity())) {
					Intent intent = new Intent(getActivity(),
							SkillVideoActivity.class);
					intent.putExtra("skill_title",
							mSkillItem.getSkillTitle());
					intent.putStringArrayListExtra("skill_video",
							(ArrayList<String>) mSkillItem.getVideoList());
					startActivity(intent);
				} else {
					// set tool tip to next action item
					setToolTip();
				}
			}
		});

		mSkillLogBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SkillItem skillItem = mSkillItem;
				Intent intent = new Intent(getActivity(),
						SkillLogActivity.class);
				intent.putExtra("section_id",
						getArguments().getInt("section_id"));
				intent.putExtra("skill_id", skillItem.getSkillId());
				intent.putExtra("skill_title", skillItem.getSkillTitle());
				intent.putIntegerArrayListExtra("question_list",
						(ArrayList<Integer>) skillItem.getQuestionList());
				// Started on the activity, so the result for request code 1 reaches the activity's
				// onActivityResult, not this fragment's.
				getActivity().startActivityForResult(intent, 1);
			}
		});

		// Inflated once per fragment instance and reused if the view is created again.
		if (mPortBottomBar == null) {
			mPortBottomBar = (RelativeLayout) inflater.inflate(
					R.layout.elasticmenu_bottom_bar, null);
		}
		// Detach from any earlier parent first, because addView throws if the view already has a
		// parent.
		if (mPortBottomBar.getParent() != null) {
			((ViewGroup) mPortBottomBar.getParent()).removeView(mPortBottomBar);
		}

		// Set the bottom bar layout params
		RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mHomeView.addView(mPortBottomBar, bottomParams);

		// Set web view configs
		mSkillDetailView.setWebViewClient(skillDetailWebViewClient);
		mSkillDetailView.getSettings().setJavaScriptEnabled(true);

		String skillLocalUrl = mSkillItem.getSkillLocalUrl();
		mSkillDetailView.loadUrl(StringUtils.stringByAddingPercentEscapesUsingEncoding(skillLocalUrl));

	}

	/**
	 * Runs the tour step chosen by mToolTipCount: 0 title, 1 video icon, 2 elastic menu, 3 finish.
	 * Steps 0 to 2 mark their preference flag and advance the count, and steps 1 and 2 also clean
	 * up the previous highlight; any other value does nothing.
	 */
	private void setToolTip() {
		switch (mToolTipCount) {
		case 0:
			ToolTip titleToolTip = new ToolTip()
					.setDescription(
							getActivity().getResources().getString(
									R.string.section_detail_header_tooltip))
					.setTextColor(
							Color.parseColor("#bdc3c7"))
					.setBackgroundColor(
							getResources().getColor(R.color.quiz_background))
					.setType(2).setShadow(true)
					.setGravity(Gravity.CENTER);

			mTitleTourGuideHandler = TourGuide.init(getActivity())
					.with(TourGuide.Technique.Click).setToolTip(titleToolTip)
					.setOverlay(new Overlay());

			// highlight toolbar title by tool tip
			mTitleTourGuideHandler.playOn(mToolbarTitle);

			// Marked as soon as it is shown, so leaving the screen mid-tour does not repeat this
			// step.
			PrefUtils.markSectionDetailTitleToolTipShown(getActivity(), true);

			// incrementing the tool tip count
			mToolTipCount++;
			break;
		case 1:
			ToolTip videoIconToolTip = new ToolTip()
					.setDescription(
							getActivity().getResources().getString(
									R.string.video_tooltip))
					.setTextColor(
							Color.parseColor("#bdc3c7"))
					.setBackgroundColor(
							getResources().getColor(R.color.quiz_background))
					.setType(2).setShadow(true)
					.setGravity(Gravity.LEFT);

			mVideoIconTourGuideHandler = TourGuide.init(getActivity())
					.with(TourGuide.Technique.Click).setToolTip(videoIconToolTip)
					.setOverlay(new Overlay());

			// clean up previous tool tip
			if (mTitleTourGuideHandler != null) {
				mTitleTourGuideHandler.cleanUp();
			}

			// highlight video action item by tool tip
			mVideoIconTourGuideHandler.playOn(mVideoBtn);

			PrefUtils.markVideoToolTipShown(getActivity(), true);

			// incrementing the tool tip count
			mToolTipCount++;
			break;

		case 2:
			ToolTip menuToolTip = new ToolTip()
					.setDescription(
							getActivity().getResources().getString(
									R.string.elastic_menu_tooltip))
					.setTextColor(
							Color.parseColor("#bdc3c7"))
					.setBackgroundColor(
							getResources().getColor(R.color.quiz_background))
					.setType(2).setShadow(true)
					.setGravity(Gravity.TOP | Gravity.LEFT);

			mMenuTourGuideHandler = TourGuide.init(getActivity())
					.with(TourGuide.Technique.Click).setToolTip(menuToolTip)
					.setOverlay(new Overlay());

			// clean up previous tool tip
			if (mVideoIconTourGuideHandler != null) {
				mVideoIconTourGuideHandler.cleanUp();
			}

			// highlight elastic menu action item by tool tip
			mMenuTourGuideHandler.playOn(mElasticMenuView);
			PrefUtils.markMenuToolTipShown(getActivity(), true);
			// incrementing the tool tip count
			mToolTipCount++;
			break;

		// The count reaches 3 only by passing through step 2, so mMenuTourGuideHandler is set
		// here. Resetting to 0 with all flags now marked lets later video taps launch the player.
		case 3:
			// clean up previous tool tip
			mMenuTourGuideHandler.cleanUp();
			// resetting tool tip count
			mToolTipCount = 0;
			// tool tip tour is finished
			mIsToolTipActive = false;
			break;
		default:
			break;
		}
	}

	/**
	 * Called from onPause. Clears the title highlight if one exists, and the video and menu
	 * highlights only if they exist and the count is past 0 and 1 respectively.
	 */
	private void dismissToolTip() {
		// dismiss tool tip
		if (mTitleTourGuideHandler != null) {
			mTitleTourGuideHandler.cleanUp();
		}
		if (mVideoIconTourGuideHandler != null && mToolTipCount > 0) {
			mVideoIconTourGuideHandler.cleanUp();
		}
		if (mMenuTourGuideHandler != null && mToolTipCount > 1) {
			mMenuTourGuideHandler.cleanUp();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		dismissToolTip();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Scrolling may have left the toolbar hidden, so it is slid back into place and marked
		// shown whenever the fragment resumes.
		mToolbar.animate().translationY(0)
				.setInterpolator(new DecelerateInterpolator(2)).start();
		isToolbarShown = true;
	}

	@Override
	public void setupBottomBarView() {
		mMenuLayout = (RelativeLayout) mPortBottomBar
				.findViewById(R.id.menuLayout);
		mRelativeMenuLayout = (RelativeLayout) mPortBottomBar
				.findViewById(R.id.relativeMenuLayout);
		mTvMenuItemName = (TextView) mPortBottomBar
				.findViewById(R.id.tvItemName);

		final LayoutDimensions dimensions = new LayoutDimensions(
				getActivity(), mRelativeMenuLayout);

		mElasticMenuLauncher = new ElasticMenuLauncher(getActivity(),
				R.drawable.finger_drag_icon);
		addItemsInMenuItemList();
		mElasticMenuView = new ElasticMenuView(getActivity(),
				mRelativeMenuLayout, mTvMenuItemName, menuItemList,
				mElasticMenuLauncher, dimensions, this);
		mMenuLayout.removeAllViews();
		mMenuLayout.addView(mElasticMenuView);

	}

	@Override
	public void setParentBackgroundDark() {
		// Dark and light both use the same drawable here.
		mHomeView.setBackgroundResource(R.drawable.smooth_wall);
	}

	@Override
	public void setParentBackgroundLight() {
		mHomeView.setBackgroundResource(R.drawable.smooth_wall);
	}

	@Override
	public void restoreParentBackground() {
		// Resource id 0 removes the background.
		mHomeView.setBackgroundResource(0);
	}

	/**
	 * Rebuilds the list from scratch so repeated view creation adds no duplicates. Order is Skill
	 * Log, Prev, Next, optional Share, Backup: four items below KitKat, five from KitKat on.
	 */
	private void addItemsInMenuItemList() {
		menuItemList.clear();

		// Add "Skill Log"
		MenuItem menuSkillLog = new MenuItem(getActivity()
				.getApplicationContext(), R.drawable.menulog_line,
				R.drawable.menulog_solid, "Skill Log");
		MenuItemAction skillLogAction = new SkillLogAction(this,
				getActivity(), getArguments().getInt("section_id"));
		menuSkillLog.addAction(skillLogAction);
		menuItemList.add(menuSkillLog);

		// Add "Prev"
		MenuItem menuPrevItem = new MenuItem(getActivity()
				.getApplicationContext(), R.drawable.menu_previtem_line,
				R.drawable.menu_previtem_solid, "Prev");
		// Prev and Next receive the index as it is at build time, with this fragment as listener,
		// and report each move back through callback.
		MenuItemAction prevItemAction = new PrevItemAction(this,
				mSkillDetailView, (ArrayList<SkillItem>) mSkillList,
				mSkillItemIndex, mScrollView);
		menuPrevItem.addAction(prevItemAction);
		menuItemList.add(menuPrevItem);

		// Add "Next"
		MenuItem menuNextItem = new MenuItem(getActivity()
				.getApplicationContext(), R.drawable.menu_nextitem_line,
				R.drawable.menu_nextitem_solid, "Next");
		MenuItemAction nextItemAction = new NextItemAction(this,
				mSkillDetailView, (ArrayList<SkillItem>) mSkillList,
				mSkillItemIndex, mScrollView);
		menuNextItem.addAction(nextItemAction);
		menuItemList.add(menuNextItem);

		// Add "Share"
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			MenuItem menuShare = new MenuItem(getActivity()
					.getApplicationContext(), R.drawable.menu_share_line,
					R.drawable.menu_share_solid, "Share");
			MenuItemAction shareItemAction = new ShareItemAction(
					getActivity(), mSkillDetailView,
					mSkillItem.getSkillTitle());
			menuShare.addAction(shareItemAction);
			menuItemList.add(menuShare);
		}

		// Add "Backup"
		MenuItem menuBackup = new MenuItem(getActivity()
				.getApplicationContext(), R.drawable.menu_backup_line,
				R.drawable.menu_backup_solid, "Backup");
		MenuItemAction backupAction = new BackupAction(getActivity(), false);
		menuBackup.addAction(backupAction);
		menuItemList.add(menuBackup);

	}

	/**
	 * Shows the toolbar on a downward vertical scroll and hides it on any other scroll; the
	 * isToolbarShown checks stop each event from restarting the same animation.
	 */
	@Override
	public void onScroll(int l, int t, boolean isRightHorizontalScroll,
			boolean isDownVerticalScroll) {
		// handling header toolbar
		if (mToolbar != null) {
			if (isDownVerticalScroll) {
				if (!isToolbarShown) {
					mToolbar.animate().translationY(0)
							.setInterpolator(new DecelerateInterpolator(2))
							.start();
					isToolbarShown = true;
				}
			} else {
				if (isToolbarShown) {
					// Moves up by the toolbar's measured height, exactly enough to take it fully
					// off the top edge.
					mToolbar.animate()
							.translationY(-mToolbar.getMeasuredHeight())
							.setInterpolator(new AccelerateInterpolator(2))
							.start();
					isToolbarShown = false;
				}
			}
		}
	}

	@Override
	public String getFragmentTag() {
		// Built from the class name, so every instance shares this tag.
		return SkillDetailsFragment.class.getSimpleName();
	}

	@Override
	public void callback(boolean isNext) {
		if (isNext)
			mSkillItemIndex++;
		else
			mSkillItemIndex--;

		mSkillItem = mSkillList.get(mSkillItemIndex);
	}

	@Override
	public SkillItem getCurrentItem() {
		return mSkillItem;
	}

	/**
	 * The skill's own URL reloads in place, and any other link opens in SkillDetailActivity with
	 * request code 10. Returning true stops the WebView from navigating away itself.
	 */
	private class SkillDetailWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.equals(mSkillItem.getSkillLocalUrl())) {
				view.reload();
			} else {
				Intent skillDetailIntent = new Intent(getActivity(),
						SkillDetailActivity.class);
				skillDetailIntent.putExtra("hyper_link", url);
				startActivityForResult(skillDetailIntent, 10);
			}
			return true;
		}
	}

	private JSONObject getPropertiesForMixPanel() {
		Map<String, String> properties = new HashMap<String, String>();
		return AnalyticsUtils.createPropertiesForMixPanel(properties);
	}

}
