/*
 * Lists the sections of the currently selected module and opens a SkillsFragment for the tapped
 * section, adding it to the back stack. The header toolbar slides away while the list scrolls down
 * and slides back on upward scrolling, with the list's top padding changed to match. A toolbar
 * button opens ModulesActivity, but only once every module is downloaded; otherwise a toast
 * explains why. A one-time tooltip points at the header title. An elastic bottom menu holds a
 * Backup item and calls back into the ElasticMenuActions methods here to change the background.
 * The section list and title reload on service connection, on module content changes and when
 * ModulesActivity returns.
 */
package com.telbeza.skillshub.fragments;

import android.Manifest;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.library.elasticmenu.menuactions.ElasticMenuActions;
import com.library.elasticmenu.menuactions.MenuItemAction;
import com.library.elasticmenu.menuitem.MenuItem;
import com.library.elasticmenu.menuview.ElasticMenuView;
import com.library.elasticmenu.util.ElasticMenuLauncher;
import com.library.elasticmenu.util.LayoutDimensions;
import com.telbeza.skillshub.R;
import com.telbeza.skillshub.activities.ModulesActivity;
import com.telbeza.skillshub.adapters.SectionAdapter;
import com.telbeza.skillshub.api.module.SkyscapeModuleAPI;
import com.telbeza.skillshub.api.module.models.Module;
import com.telbeza.skillshub.api.module.models.ModuleSection;
import com.telbeza.skillshub.component.FontUtils;
import com.telbeza.skillshub.component.SkillsHubHeaderToolbar;
import com.telbeza.skillshub.component.SkillsHubListView;
import com.telbeza.skillshub.menuactions.BackupAction;
import com.telbeza.skillshub.util.ConnectionDetector;
import com.telbeza.skillshub.util.PrefUtils;
import com.telbeza.skillshub.util.Constants;

import java.util.ArrayList;

import tourguide.tourguide.MyListener;
import tourguide.tourguide.Overlay;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

public class SectionsFragment extends BaseFragment implements ElasticMenuActions {

    private SkillsHubListView mListSections;
    private SectionAdapter mAdapter;
    private FragmentHost mListener;
    private tourguide.tourguide.TourGuide mSectionsHeaderTourGuideHandler;
    /**
     * mToolTipCount steps the tooltip through two states: 0 shows it and 1 removes it.
     */
    private int mToolTipCount = 0;
    private boolean mIsToolTipActive = true;
    private TextView mLayoutHeaderLabel;
    /**
     * The header's measured height. It is used both as the distance the header slides up and as
     * the list's top padding.
     */
    private int mToolbarHt;
    /**
     * True while an upward scroll has started bringing the header back. It stops repeated show
     * animations and tells onScroll to restore the list's top padding.
     */
    private boolean mIsDownAnimReq;
    /**
     * Static, so the font is loaded in onCreate and shared by all instances.
     */
    private static Typeface sTypefaceAvenir = null;
    private SkillsHubHeaderToolbar mLayoutHeaderOuter;
    /**
     * Blocks further pops after the first touch, since onTouch fires for each event of a gesture
     * (down, move, up).
     */
    private boolean mIsBackCalled;

    private RelativeLayout mHomeView;
    private RelativeLayout mRelativeMenuLayout;
    private RelativeLayout mPortBottomBar;
    private RelativeLayout mMenuLayout;
    private TextView mTvMenuItemName;
    private ElasticMenuView mElasticMenuView;
    private ElasticMenuLauncher mElasticMenuLauncher;
    /**
     * Cleared and refilled on each bottom-bar setup, so items are not duplicated when the view is
     * recreated.
     */
    private ArrayList<MenuItem> menuItemList = new ArrayList<MenuItem>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFonts(getActivity());
    }

    private void initFonts(Context context) {
        if (context != null) {
            sTypefaceAvenir = FontUtils.getFont(context,
                    "AvenirNextLTPro-MediumCn.otf");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View holder = inflater.inflate(R.layout.fragment_sections, container, false);

        // The host activity must implement FragmentHost, which supplies the module manager used
        // for the title and section list.
        mListener = (FragmentHost) getActivity();

        mListSections = (SkillsHubListView) holder.findViewById(R.id.list_sections);

        mLayoutHeaderLabel = (TextView) holder.findViewById(R.id.layout_header_label);
        // Shows the module's title, or the raw module id when no title is available.
        mLayoutHeaderLabel.setText(getModuleTitleFromJSONFile(PrefUtils.getCurrentModuleId(getActivity().getApplicationContext())));
        mLayoutHeaderLabel.setTextSize(20);
        mLayoutHeaderLabel.setTypeface(sTypefaceAvenir);

        // Must run after mListSections and mListener are set, because loadData uses both.
        loadData();

        mLayoutHeaderOuter = (SkillsHubHeaderToolbar) holder.findViewById(R.id.layout_header_outer);

        FrameLayout layoutRootView = (FrameLayout) holder.findViewById(R.id.fragment_section_root);

        // Remeasures the header after each layout pass, so the slide distance and padding follow
        // its current height.
        layoutRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mToolbarHt = mLayoutHeaderOuter.getMeasuredHeight();
            }
        });

        ImageView toolbarBackImg = (ImageView) holder.findViewById(R.id.skills_hub_toolbar_back);
        toolbarBackImg.setClickable(true);
        toolbarBackImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!mIsBackCalled) {
                    mIsBackCalled = true;
                    getFragmentManager().popBackStack();
                }
                return true;
            }
        });

        ImageView modulesImg = (ImageView) holder.findViewById(R.id.skills_hub_toolbar_modules);
        modulesImg.setVisibility(View.VISIBLE);
        modulesImg.setClickable(true);
        modulesImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SkyscapeModuleAPI moduleManager = mListener.getModuleManager();
                // ModulesActivity opens only when every module is downloaded. Otherwise the toast
                // says either that a connection is needed or that downloading is still in
                // progress.
                if (isAllModulesDownloaded(moduleManager)) {
                    Intent intent;

                    intent = new Intent(getActivity(), ModulesActivity.class);
                    // MODULES_REQUEST_CODE is what onActivityResult checks to reload the sections
                    // and the title.
                    startActivityForResult(intent, Constants.MODULES_REQUEST_CODE);
                } else {
                    ConnectionDetector cd = new ConnectionDetector(getActivity().getApplicationContext());
                    Boolean isConnected = cd.isConnectedToInternet();

                    if (!isConnected) {
                        // Internet connection is not present
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.message_connect_internet), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.message_wait_modules), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        mListSections.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the tapped section's skills for the current module. Hiding this fragment
                // and adding the transaction to the back stack lets Back return to the section
                // list.
                ModuleSection section = mAdapter.getItem(position);
                SkillsFragment skillsFragment = SkillsFragment.newInstance(PrefUtils.getCurrentModuleId(getActivity().getApplicationContext()), section.getSectionId(), section.getSectionTitle());
                //When press back skill level should exit and not the view holder
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.hide(SectionsFragment.this);
                fragmentTransaction.replace(R.id.fragment_container, skillsFragment, skillsFragment.getFragmentTag()).addToBackStack(SkillsFragment.class.getSimpleName());
                fragmentTransaction.commit();
            }
        });

        mListSections.setOnDetectScrollListener(new SkillsHubListView.OnDetectScrollListener() {
            @Override
            public void onUpScrolling() {
                // Starts the show animation only once per upward scroll; the flag is cleared when
                // scrolling goes idle or turns downward.
                if(!mIsDownAnimReq) {
                    mIsDownAnimReq = true;
                    mLayoutHeaderOuter.animate()
                            .translationY(0)
                            .setInterpolator(new DecelerateInterpolator(2)).start();
                }
            }

            @Override
            public void onDownScrolling() {
                // Slides the header up by its full height and removes the list's top padding, so
                // rows fill the space the header left.
                mIsDownAnimReq = false;
                mLayoutHeaderOuter.animate()
                        .translationY(-mToolbarHt)
                        .setInterpolator(new AccelerateInterpolator(2)).start();
                mListSections.setPadding(mListSections.getPaddingLeft(), 0, mListSections.getPaddingRight(), mListSections.getPaddingBottom());
            }
        });

        mListSections.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Once scrolling stops, the next upward scroll can animate the header back again.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    mIsDownAnimReq = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // At the top of the list, while the header is returning, top padding equal to the
                // header height keeps the first row from sitting under it.
                if(firstVisibleItem == 0 && mIsDownAnimReq) {
                    mListSections.setPadding(mListSections.getPaddingLeft(), mToolbarHt, mListSections.getPaddingRight(), mListSections.getPaddingBottom());
                }

            }
        });

        // Gives toolTipListener to the TourGuide library; its callback steps setToolTip to its
        // next state.
        new TourGuide(toolTipListener);
        // The preference makes the header tooltip appear only until it has been shown once.
        if (!PrefUtils.isSectionTitleToolTipShown(getActivity())) {
            setToolTip();
        }

        mHomeView = (RelativeLayout) holder.findViewById(R.id.homeview_sections);
        // The bottom bar is inflated once per fragment instance and reused by later views.
        if (mPortBottomBar == null) {
            mPortBottomBar = (RelativeLayout) inflater.inflate(R.layout.elasticmenu_bottom_bar, null);
        }

        // A View can have only one parent, so the bar is detached from the previous view before it
        // is added here; addView would otherwise throw.
        if (mPortBottomBar.getParent() != null) {
            ((ViewGroup) mPortBottomBar.getParent()).removeView(mPortBottomBar);
        }
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mHomeView.addView(mPortBottomBar, bottomParams);

        setupBottomBarView();

        return holder;
    }

    @Override
    public void setupBottomBarView() {
        // Builds the elastic menu inside the bottom bar. This fragment is passed as the callback
        // for background changes.
        mMenuLayout = (RelativeLayout) mPortBottomBar.findViewById(R.id.menuLayout);
        mRelativeMenuLayout = (RelativeLayout) mPortBottomBar.findViewById(R.id.relativeMenuLayout);
        mTvMenuItemName = (TextView) mPortBottomBar.findViewById(R.id.tvItemName);

        LayoutDimensions dimensions = new LayoutDimensions(getActivity(), mRelativeMenuLayout);
        mElasticMenuLauncher = new ElasticMenuLauncher(getActivity(), R.drawable.finger_drag_icon);
        addItemsInMenuItemList();
        mElasticMenuView = new ElasticMenuView(getActivity(), mRelativeMenuLayout, mTvMenuItemName,
                menuItemList, mElasticMenuLauncher, dimensions, this);
        // Clears out any menu view left from an earlier setup, so only the new one is shown.
        mMenuLayout.removeAllViews();
        mMenuLayout.addView(mElasticMenuView);
    }

    private void addItemsInMenuItemList() {
        // Rebuilds the list holding just the Backup item, wired to BackupAction.
        menuItemList.clear();
        //add backup option
        MenuItem menuBackup = new MenuItem(getActivity().getApplicationContext(), R.drawable.menu_backup_line, R.drawable.menu_backup_solid, "Backup");
        MenuItemAction backupAction = new BackupAction(getActivity(), false);
        menuBackup.addAction(backupAction);
        menuItemList.add(menuBackup);
    }

    @Override
    public void setParentBackgroundDark() {
        // The dark and light variants both set the same smooth_wall background.
        mHomeView.setBackgroundResource(R.drawable.smooth_wall);
    }

    @Override
    public void setParentBackgroundLight() {
        mHomeView.setBackgroundResource(R.drawable.smooth_wall);
    }

    @Override
    public void restoreParentBackground() {
        // A resource id of 0 removes the background entirely.
        mHomeView.setBackgroundResource(0);
    }

    /**
     * Falls back to moduleId when there is no module manager or the title is null or empty. For
     * example, a module with title "" returns its id.
     */
    private String getModuleTitleFromJSONFile(String moduleId) {
        String result = moduleId;

        SkyscapeModuleAPI moduleManager = mListener.getModuleManager();
        if (moduleManager != null) {
            Module module = moduleManager.getModule(moduleId);
            if (module.getModuleTitle() != null && !module.getModuleTitle().equals("")) {
                result = module.getModuleTitle();
            }
        }
        return result;
    }

    private void loadData() {
        SkyscapeModuleAPI moduleManager = mListener.getModuleManager();
        // With no module manager yet, the list keeps its current adapter; onServiceConnected calls
        // this again once the service is available.
        if (moduleManager != null) {
            mAdapter = new SectionAdapter(
                    getActivity().getApplicationContext(),
                    moduleManager.getSectionList(null,
                            PrefUtils.getCurrentModuleId(getActivity().getApplicationContext())));
            mListSections.setAdapter(mAdapter);
        } 
    }

    private void setToolTip() {
        // The first call shows the tooltip on the header label, uses Click technique with an
        // overlay, and records it as shown. The next call removes it and resets the count to 0.
        switch (mToolTipCount) {
            case 0:
                tourguide.tourguide.ToolTip sectionsHeaderToolTip = new tourguide.tourguide.ToolTip()
                        .setDescription(getActivity().getResources().getString(R.string.section_header_tooltip))
                        .setTextColor(Color.parseColor("#bdc3c7"))
                        .setBackgroundColor(getResources().getColor(R.color.quiz_background))
                        .setType(2)
                        .setShadow(true)
                        .setGravity(Gravity.CENTER);
                mSectionsHeaderTourGuideHandler = TourGuide.init(getActivity()).with(TourGuide.Technique.Click)
                        .setToolTip(sectionsHeaderToolTip)
                        .setOverlay(new Overlay());
                mSectionsHeaderTourGuideHandler.playOn(mLayoutHeaderLabel);
                PrefUtils.markSectionTitleToolTipShown(getActivity(), true);

                mToolTipCount++;
                break;
            case 1:
                mSectionsHeaderTourGuideHandler.cleanUp();
                mToolTipCount = 0;
                mIsToolTipActive = false;
                break;
        }
    }

    /**
     * Removes the tooltip if one was ever created; called in onPause so it does not stay on screen
     * after the fragment leaves view.
     */
    private void dismissToolTip() {
        if (mSectionsHeaderTourGuideHandler != null) {
            mSectionsHeaderTourGuideHandler.cleanUp();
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
        // Reset on every resume, before the device-id permission check.
        mIsToolTipActive = true;

        //Ask for deviceid permission
        checkForPermissionForDeviceId();
    }

    /**
     * Asks for READ_PHONE_STATE with request code 4 when it is not yet granted. The result goes to
     * the activity passed in.
     */
    private void checkForPermissionForDeviceId() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    4);
        }
    }

    /**
     * Routes each tooltip event to setToolTip, which advances its two-step state.
     */
    private MyListener toolTipListener = new MyListener() {
        @Override
        public void callback() {
            setToolTip();
        }
    };

    @Override
    public void onServiceConnected() {
        // A service connection or a module content change rebuilds the section adapter from fresh
        // data.
        loadData();
    }

    @Override
    public void onServiceDisconnected() {
        // Drops this fragment's reference to the adapter; loadData makes a new one on reconnect.
        mAdapter = null;
    }

    @Override
    public void moduleContentChanged(Long timeStamp) {
        loadData();
    }

    @Override
    public String getFragmentTag() {
        return SectionsFragment.class.getSimpleName();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reacts only to results from ModulesActivity that carry data, then reloads the sections
        // and the title for the module now selected.
        if (requestCode == Constants.MODULES_REQUEST_CODE) {
            if (data != null) {
                loadData();
                mLayoutHeaderLabel.setText(getModuleTitleFromJSONFile(PrefUtils.getCurrentModuleId(getActivity().getApplicationContext())));
            }
        }
    }
}
