/*
 * Shows the skills of one module section as a list and opens a chosen skill either as a video
 * activity or as a details fragment on the back stack. The list data comes from the module manager
 * that the host activity supplies. The header toolbar slides out when the list scrolls down and
 * back in when it scrolls up, and the list's top padding is switched so the header does not cover
 * the first row. A bottom bar holding an elastic menu with a backup item is added to the home
 * view, and the fragment answers that menu's background callbacks. Data is reloaded when the
 * module service connects and when module content changes.
 */
package com.telbeza.skillshub.fragments;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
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

import com.library.elasticmenu.menuactions.ElasticMenuActions;
import com.library.elasticmenu.menuactions.MenuItemAction;
import com.library.elasticmenu.menuitem.MenuItem;
import com.library.elasticmenu.menuview.ElasticMenuView;
import com.library.elasticmenu.util.ElasticMenuLauncher;
import com.library.elasticmenu.util.LayoutDimensions;
import com.telbeza.skillshub.R;
import com.telbeza.skillshub.activities.SkillVideoActivity;
import com.telbeza.skillshub.adapters.SkillsAdapter;
import com.telbeza.skillshub.api.module.SkyscapeModuleAPI;
import com.telbeza.skillshub.api.module.models.SkillItem;
import com.telbeza.skillshub.component.FontUtils;
import com.telbeza.skillshub.component.SkillsHubHeaderToolbar;
import com.telbeza.skillshub.component.SkillsHubListView;
import com.telbeza.skillshub.menuactions.BackupAction;
import com.telbeza.skillshub.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ElasticMenuActions because setupBottomBarView passes this fragment to the
 * ElasticMenuView it builds.
 */
public class SkillsFragment extends BaseFragment implements ElasticMenuActions {

    private SkillsAdapter mAdapter;
    private SkillsHubListView mListSkills;
    private int mSection_id;
    private String mModule_id;
    /**
     * Static, so one loaded typeface is shared by every instance and replaced on each onCreate
     * that has an activity.
     */
    private static Typeface mTypefaceAvenir = null;
    /**
     * Set on the first touch of the back image and never reset here, so each instance pops the
     * back stack at most once.
     */
    private boolean mIsBackCalled;
    private List<SkillItem> mSkillList;
    private SkillsHubHeaderToolbar mLayoutHeaderOuter;
    /**
     * Measured header height, refreshed on every global layout pass; it is 0 until the first pass,
     * so earlier scroll animations move the header by 0.
     */
    private int mToolbarHt;
    /**
     * True while an upward scroll has shown the header. It stops repeated show animations, is
     * cleared on downward scroll or idle, and gates the top padding in onScroll.
     */
    private boolean mIsDownAnimReq;
    private RelativeLayout mMenuLayout;
    private RelativeLayout mRelativeMenuLayout;
    // ArrayList to hold menu items.
    private ArrayList<MenuItem> menuItemList = new ArrayList<MenuItem>();
    /**
     * Inflated once per instance and reused by later onCreateView calls.
     */
    private RelativeLayout mPortBottomBar;
    private ElasticMenuView mElasticMenuView;
    private ElasticMenuLauncher mElasticMenuLauncher;
    private TextView mTvMenuItemName;
    private RelativeLayout mHomeView;
    /**
     * The host activity is cast to FragmentHost, so an activity that does not implement it throws
     * ClassCastException in onCreateView.
     */
    private FragmentHost mListener;


    /**
     * Factory for creating a new instance of SkillsFragment
     *
     * @return SkillsFragment
     */
    public static SkillsFragment newInstance(String module_id, int section_id, String section_title) {
        SkillsFragment fragment = new SkillsFragment();

        //Arguments are instances of Bundle which is a data structure used for saving state on a per-instance basis
        Bundle args = new Bundle();
        // These keys are read back in onCreateView and again when building the details fragment in
        // the click handler.
        args.putInt("section_id", section_id);
        args.putString("module_id", module_id);
        args.putString("section_title", section_title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Loads the Avenir typeface shared by all instances
     */
    private void initFonts(Context context) {
        // getActivity can be null when the fragment is detached; the shared typeface then keeps
        // its previous value.
        if (context != null)
            mTypefaceAvenir = FontUtils.getFont(context, "AvenirNextLTPro-MediumCn.otf");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFonts(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View holder = inflater.inflate(R.layout.fragment_skills, container, false);
        TextView layoutHeaderLabel = (TextView) holder.findViewById(R.id.layout_header_label);
        layoutHeaderLabel.setText(getArguments().getString("section_title"));
        layoutHeaderLabel.setTypeface(mTypefaceAvenir);

        mListSkills = (SkillsHubListView) holder.findViewById(R.id.list_skills);
        mListener = (FragmentHost) getActivity();
        // Animation
        mLayoutHeaderOuter = (SkillsHubHeaderToolbar) holder.findViewById(R.id.layout_header_outer);
        FrameLayout layoutRootView = (FrameLayout) holder.findViewById(R.id.fragment_skill_root);
        // The listener is never removed, so the height is re-read after every layout pass and
        // follows header size changes.
        layoutRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mToolbarHt = mLayoutHeaderOuter.getMeasuredHeight();
            }
        });

        ImageView toolbarBackImg = (ImageView) holder.findViewById(R.id.skills_hub_toolbar_back);
        toolbarBackImg.setClickable(true);
        // The listener returns true for every touch event (down, move and up), and the flag lets
        // only the first event pop the back stack.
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

        // The ids must be stored before loadData, which queries the skill list by them.
        mSection_id = getArguments().getInt("section_id");
        mModule_id = getArguments().getString("module_id");
        loadData();
        //Clicking single skill
        mListSkills.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SkillItem skill = (SkillItem) parent.getItemAtPosition(position);
                // Only the module type "Course" opens the video activity; any other type,
                // including the empty string returned when no manager is available, opens the
                // details fragment.
                String currentModuleType = getCurrentModuleType();
                if (currentModuleType != null && currentModuleType.equals("Course")) {
                    Intent intent = new Intent(getActivity(), SkillVideoActivity.class);
                    intent.putExtra("skill_title", skill.getSkillTitle());
                    // The cast requires getVideoList to return an ArrayList at runtime; any other
                    // List type throws ClassCastException.
                    intent.putStringArrayListExtra("skill_video", (ArrayList<String>) skill.getVideoList());
                    startActivity(intent);
                } else {
                    SkillDetailsFragment skilldetailFragment = SkillDetailsFragment.newInstance(getArguments().getInt("section_id"),
                            getArguments().getString("section_title"), (ArrayList<SkillItem>) mSkillList, position);
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    // Hiding and replacing inside one back-stacked transaction means popping it
                    // restores this fragment.
                    fragmentTransaction.hide(SkillsFragment.this);
                    fragmentTransaction.replace(R.id.fragment_container, skilldetailFragment, SkillDetailsFragment.class.getSimpleName()).addToBackStack(skilldetailFragment.getFragmentTag());
                    fragmentTransaction.commit();
                }
            }
        });

        mListSkills.setOnDetectScrollListener(new SkillsHubListView.OnDetectScrollListener() {
            @Override
            public void onUpScrolling() {
                // When the user scrolls up, only the first onUpScrolling call starts the show
                // animation; later calls do nothing until the flag is cleared.
                if (!mIsDownAnimReq) {
                    mIsDownAnimReq = true;
                    mLayoutHeaderOuter.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
                }
            }

            @Override
            public void onDownScrolling() {
                mIsDownAnimReq = false;
                // With a 56 px header, translationY becomes -56, which moves the header fully
                // above the list, and the top padding is reset to 0 so rows use that space.
                mLayoutHeaderOuter.animate().translationY(-mToolbarHt).setInterpolator(new AccelerateInterpolator(2)).start();
                mListSkills.setPadding(mListSkills.getPaddingLeft(), 0, mListSkills.getPaddingRight(), mListSkills.getPaddingBottom());
            }

        });

        mListSkills.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // When scrolling stops, clearing the flag lets the next upward scroll animate
                // again, and it stops onScroll from re-adding padding.
                if (scrollState == SCROLL_STATE_IDLE) {
                    mIsDownAnimReq = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // While the header is shown and the list is at the top, pad the list so the header does not cover the first item
                if (firstVisibleItem == 0 && mIsDownAnimReq) {
                    // The top padding equals the header height, so row 0 starts just below the
                    // shown header.
                    mListSkills.setPadding(mListSkills.getPaddingLeft(), mToolbarHt, mListSkills.getPaddingRight(), mListSkills.getPaddingBottom());
                }
            }
        });

        // menu bottom bar is in portrait mode
        mHomeView = (RelativeLayout) holder.findViewById(R.id.homeview_skills);
        if (mPortBottomBar == null) {
            mPortBottomBar = (RelativeLayout) inflater.inflate(R.layout.elasticmenu_bottom_bar, null);
        }

        // A view can have only one parent, so adding the reused bar while it is still attached
        // elsewhere would throw IllegalStateException.
        if (mPortBottomBar.getParent() != null) {
            ((ViewGroup) mPortBottomBar.getParent()).removeView(mPortBottomBar);
        }

        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mHomeView.addView(mPortBottomBar, bottomParams);

        // setup bottom bar view
        setupBottomBarView();
        return holder;
    }

    /**
     * Returns "" instead of null when no manager is available or the type is empty. The module
     * looked up for the current id is dereferenced without a null check.
     */
    private String getCurrentModuleType() {
        String moduleType= "";
        SkyscapeModuleAPI moduleManager = mListener.getModuleManager();
        if (moduleManager != null) {
            com.telbeza.skillshub.api.module.models.Module module = moduleManager.getModule(PrefUtils.getCurrentModuleId(getActivity()));
            if(module.getModuleType() != null && !module.getModuleType().equals("")){
                moduleType = module.getModuleType();
            }
        }
        return moduleType;
    }

    @Override
    public void setupBottomBarView() {
        mMenuLayout = (RelativeLayout) mPortBottomBar.findViewById(R.id.menuLayout);
        mRelativeMenuLayout = (RelativeLayout) mPortBottomBar.findViewById(R.id.relativeMenuLayout);
        mTvMenuItemName = (TextView) mPortBottomBar.findViewById(R.id.tvItemName);

        // Dimensions are taken from the menu layout inside the bottom bar, which must already be
        // found above.
        LayoutDimensions dimensions = new LayoutDimensions(getActivity(), mRelativeMenuLayout);
        mElasticMenuLauncher = new ElasticMenuLauncher(getActivity(), R.drawable.finger_drag_icon);

        // Add MenuItemObjects in ArrayList
        addItemsInMenuItemList();

        mElasticMenuView = new ElasticMenuView(getActivity(), mRelativeMenuLayout, mTvMenuItemName, menuItemList,
                mElasticMenuLauncher, dimensions, this);
        // Clearing first means each onCreateView installs one fresh menu view instead of stacking
        // another one on the old.
        mMenuLayout.removeAllViews();
        mMenuLayout.addView(mElasticMenuView);
    }

    @Override
    public void setParentBackgroundDark() {
        // The dark and light variants set the same drawable, so the menu's theme choice does not
        // change the home view here.
        mHomeView.setBackgroundResource(R.drawable.smooth_wall);
    }

    @Override
    public void setParentBackgroundLight() {
        mHomeView.setBackgroundResource(R.drawable.smooth_wall);

    }

    @Override
    public void restoreParentBackground() {
        // A resource id of 0 removes the background set by either variant above.
        mHomeView.setBackgroundResource(0);
    }

    private void addItemsInMenuItemList() {
        // Cleared first so repeated setup calls do not add the backup item twice.
        menuItemList.clear();
        /* Backup menu item.*/
        MenuItem menuBackup = new MenuItem(getActivity().getApplicationContext(), R.drawable.menu_backup_line, R.drawable.menu_backup_solid,
                "Backup");
        MenuItemAction backupAction = new BackupAction(getActivity(), false);
        menuBackup.addAction(backupAction);
        menuItemList.add(menuBackup);
    }
    /**
     * Initialize values of ArrayAdapter here
     */
    private void loadData() {
        // When the manager is null, no adapter is set and mSkillList keeps its previous value;
        // onServiceConnected calls this method again later.
        FragmentHost listener = (FragmentHost) getActivity();
        SkyscapeModuleAPI moduleManager = listener.getModuleManager();
        if (moduleManager != null) {
            mSkillList = moduleManager.getSkillList(null, mModule_id, mSection_id);
            // A new adapter is built from the returned list on every reload instead of updating
            // the old one.
            mAdapter = new SkillsAdapter(getActivity().getApplicationContext(), mSkillList);
            mListSkills.setAdapter(mAdapter);
        }
    }

    @Override
    public void onServiceConnected() {
        loadData();
    }

    @Override
    public void onServiceDisconnected() {
        // Only the field is cleared; the list view keeps the adapter it was given until loadData
        // sets a new one.
        mAdapter = null;
    }

    @Override
    public void moduleContentChanged(Long timeStamp) {
        // The timestamp is ignored; any change triggers a full reload of the section's skills.
        loadData();
    }

    @Override
    public String getFragmentTag() {
        // Returns the class's simple name, so all instances share the same tag.
        return SkillsFragment.class.getSimpleName();
    }
}
