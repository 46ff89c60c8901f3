package com.library.elasticmenu.menuview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.elasticmenu.R;
import com.library.elasticmenu.menuactions.ElasticMenuActions;
import com.library.elasticmenu.menuitem.MenuItem;
import com.library.elasticmenu.util.BitmapOperations;
import com.library.elasticmenu.util.ElasticMenuLauncher;
import com.library.elasticmenu.util.LayoutDimensions;

import java.util.ArrayList;

/**
 *  Elastic view to show menu items of menubar at top position of the parent view.
 *  This will draw elastic view and on it ,menu items.
 */

@SuppressLint({ "ViewConstructor", "NewApi" })
public class ElasticMenuView extends View {
	private int screenWidth = 0;
	private int screenHeight = 0;
	private int menuLayoutXOrigin = 0;
	private int menuLayoutYOrigin = 0;
	
	private int widthAvailableForMenuItem = 0;
	private int requiredLayoutWidthInLandscapeMode = 0;
	private int menuLayoutHeight = 300;
	private int currentTouchXOrigin = 0;
	private int currentTouchYOrigin = 0;
	
	private boolean isMoreOptionSelected = false;
	private int orientation = 0;
	private boolean canvasClear = false;
	private boolean isBackgroundDark = false;
	
	private Activity context = null;
	RelativeLayout menuLayoutContainer = null;
	RelativeLayout menuLayout = null;
	TextView tvMenuItemName = null;

	private ArrayList<MenuItem> menuItemList = null;
	ElasticMenuLauncher elasticMenuLauncher = null;
	LayoutDimensions dimensions = null;
	DisplayMetrics displaymetrics;
	
	BitmapOperations bitmapOperations = new BitmapOperations();
	
	private ElasticMenuActions mMenuActionListener;
  	
    // Positions the container and the items straight away, so menuItemList must already hold items
    // with decoded images. The first item's image width sets every slot width.
    public ElasticMenuView(Activity context, RelativeLayout menuLayoutContainer, TextView tvMenuItemName,
    		ArrayList<MenuItem> menuItemList,ElasticMenuLauncher elasticMenuLauncher,LayoutDimensions dimensions,
    		ElasticMenuActions elasticMenuActions) {
		super(context);
		setFocusable(true);
		
		this.menuItemList = menuItemList;
		this.context = context;
		this.elasticMenuLauncher = elasticMenuLauncher;
		this.dimensions = dimensions;
		this.menuLayoutContainer = menuLayoutContainer;
		this.tvMenuItemName = tvMenuItemName;
		this.mMenuActionListener = elasticMenuActions;
		
		this.menuLayout = (RelativeLayout) menuLayoutContainer.findViewById(R.id.menuLayout);
		this.isTablet = context.getResources().getBoolean(R.bool.isTablet);
		
		setUpMenuLayout();
	}
    
    @Override
  	protected void onConfigurationChanged(Configuration newConfig) {
  		super.onConfigurationChanged(newConfig);
  		// Rotation swaps width and height, so the metrics are read again before the layout is
  		// rebuilt.
  		orientation = context.getResources().getConfiguration().orientation;
  		
  		//Get new dimensions of screen.
  		DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
          screenWidth = metrics.widthPixels;
          screenHeight = metrics.heightPixels;
          Log.d("width", "" + screenWidth);
          Log.d("height", "" + screenHeight);
          
  		setUpMenuLayout();
  		setMenuLayoutToOriginalPosition();//Set Menu Layout to original position.
  		// Makes the next onDraw a blank pass that only requests another frame.
  		canvasClear = false;
  		mMenuActionListener.restoreParentBackground();
	}
  	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		Log.d("onWindowFocusChanged", "onWindowFocusChanged");
	}

	/**
     * Set up menu Layout i.e. get dimensions using DisplayMetrics class and create layout using those dimensions and add items in it.  
     */
  	private void setUpMenuLayout() {
  		orientation = context.getResources().getConfiguration().orientation;
  		DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
          screenWidth = metrics.widthPixels;
          screenHeight = metrics.heightPixels;
		
    	// Collapsed state: the container is the screen width minus the launcher width wide and the
    	// launcher height tall, pinned to the bottom right.
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth - elasticMenuLauncher.getWidth(), elasticMenuLauncher.getHeight());
    	params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	params.setMargins(0, 0, 0, 0);
    	menuLayoutContainer.setLayoutParams(params);
		
		setUpMenuItemsPosition();//Items are in horizontal row so Set up MenuItem motions explicitly.
	}

  	/**
  	 * Set positions of MenuItems on this layout. Menu items are in horizontal row so
  	 * calculate position of each item accordingly. 
  	 */
	private void setUpMenuItemsPosition() {
		// With an empty list no item is positioned, but the launcher is still deselected.
		if(menuItemList.size() > 0){
			// Every slot is the first item's image width plus 10 px. With images 60 px wide and 4
			// items, the row needs 280 px and each slot gets 70.
			requiredLayoutWidthInLandscapeMode = (menuItemList.get(0).getImageWidth()+10)*menuItemList.size();
			widthAvailableForMenuItem = requiredLayoutWidthInLandscapeMode/menuItemList.size();
			//Items are in horizontal row so set its position explicitly.
			setPositionOfMenuItemsForLandscapeMode();
		}
        elasticMenuLauncher.setLauncherSelected(false);
	}

	/**
  	 * Set positions of MenuItems when this layout will along width and is of one row.
  	 */
	private void setPositionOfMenuItemsForLandscapeMode() {
		// The first item sits at (5, 5) and each later one is one slot further right. With 70 px
		// slots that gives x = 5, 75, 145, 215.
		int xOriginForMenuItem = 5;
        int xOriginForPreviousMenuItem = 0;
        menuItemList.get(0).setMenuItemPosition(new Point(xOriginForMenuItem, 5));
        xOriginForPreviousMenuItem = xOriginForMenuItem;
        for(int i = 1;i<menuItemList.size();i++){
        	xOriginForMenuItem = getXPositionForNextMenuItem(xOriginForPreviousMenuItem,menuItemList.get(i).getImageWidth());
        	
        	// The item named "More" sits 10 px lower than the rest.
        	if(menuItemList.get(i).getMenuItemName().equalsIgnoreCase("More")){
        		menuItemList.get(i).setMenuItemPosition(new Point(xOriginForMenuItem, 15));
        	}else{
        		menuItemList.get(i).setMenuItemPosition(new Point(xOriginForMenuItem, 5));
        	}
        	xOriginForPreviousMenuItem = xOriginForMenuItem;
        }
	}

	/**
	 * Get X position for each MenuItem on layout. each MenuItemview get their space on layout according to number and size of menuItems.
	 * 
	 * @param xOriginForMenuItem : x position of previous menuItem. 
	 * @param menuWidth : width of current menuitem.
	 * @return : x.
	 */
	private int getXPositionForNextMenuItem(int xOriginForMenuItem,int menuWidth) {
		// Once the previous x reaches screenWidth minus this item's width, the next item restarts
		// at x = 0 in the same row.
		if(xOriginForMenuItem >= (screenWidth - menuWidth)){
			return 0;
		}
		return (xOriginForMenuItem + widthAvailableForMenuItem);
	}
  	
	@SuppressWarnings("deprecation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Get screen dimensions.
		DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        
		// After canvasClear is reset, one frame draws nothing of its own and requests another. The
		// frame after that draws the selected or the idle state.
		if(!canvasClear){
        	invalidate();
        	canvasClear = true;
	  	}else if(elasticMenuLauncher.isLauncherSelected()){
	  		//Clear All screen by drawing color on it.
	  		canvas.drawColor(Color.WHITE);
	  		
	  		Paint paint = new Paint();
		  	paint.setColor(Color.WHITE);
	  		canvas.drawCircle(elasticMenuLauncher.getWidth() + 2, 10, elasticMenuLauncher.getHeight(), paint);//Draw a circle behind launcher image to give some background to it when it has selected state.
	  		setUpMenuLayoutDimensionsToDrawMenus();
	  		menuLayout.setBackgroundResource(R.drawable.menuitem_layout_border);
		    for(MenuItem m:menuItemList) {
				canvas.drawBitmap(m.getMenuItemImage(), m.getXOrigin(), m.getYOrigin(), null);
		    }
	    
		    // The More flag is consumed by a single draw, and the background is darkened only if
		    // it is not already dark.
		    if(isMoreOptionSelected){
				isMoreOptionSelected = false;
				if(!isBackgroundDark){
			    	setBackgroundDark();//Touch on this layout will dark the background.
				}
		    }
		}
		else{
			/*
			 * Draw rectangle on background to give selected state(highlight state only to parent view).
			 */
			Paint paint = new Paint();
		  	paint.setColor(context.getResources().getColor(R.color.light_gray98_color));
		  	// The highlight rectangle stops 10 px short of the right and bottom edges.
		  	Rect rect = new Rect(0, 0, canvas.getWidth()-10, canvas.getHeight()-10);
			canvas.drawRect(rect, paint);
			
			setUpMenuLayoutDimensions();//Set layout of menuitemview to draw Items.
			canvas.drawBitmap(elasticMenuLauncher.getLauncherImage(), elasticMenuLauncher.getXOrigin(), elasticMenuLauncher.getYOrigin(), null);
		}
	}

	@SuppressWarnings("deprecation")
	private void setUpMenuLayoutDimensions() {
		int xPosForMenuLayout = screenWidth-elasticMenuLauncher.getWidth();
		// View.setX and setY exist only from Honeycomb on, so older versions place the container
		// through margins instead.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB){
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth - elasticMenuLauncher.getWidth(), elasticMenuLauncher.getHeight());
	    	params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    	params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    	params.leftMargin = screenWidth-elasticMenuLauncher.getWidth();
	    	menuLayoutContainer.setLayoutParams(params);
	    	menuLayout.setBackgroundColor(Color.TRANSPARENT);
		}
		else{
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth - elasticMenuLauncher.getWidth(), elasticMenuLauncher.getHeight());
	    	params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    	params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    	menuLayoutContainer.setX(xPosForMenuLayout - 5);
	    	menuLayoutContainer.setLayoutParams(params);
	    	menuLayout.setBackgroundResource(R.drawable.subtle_dots_repeated);
	    	menuLayout.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	@SuppressWarnings("deprecation")
	private void setUpMenuLayoutDimensionsToDrawMenus() {
		if(!isMoreOptionSelected){
			if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB){
				// The layout's top goes its own height plus 10% of the screen height above the
				// finger.
				int menuLayoutYPos = (int) (currentTouchYOrigin-menuLayoutContainer.getHeight()-screenHeight*.1);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(requiredLayoutWidthInLandscapeMode, menuLayoutHeight);
				layoutParams.topMargin = menuLayoutYPos;
				layoutParams.leftMargin = screenWidth - requiredLayoutWidthInLandscapeMode - 5 ;
				menuLayoutContainer.setLayoutParams(layoutParams);
			}
			else{
				RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) menuLayoutContainer.getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.height = menuLayoutHeight;
				params.setMargins(5, 0, 5, 0);
				int xPosForMenuLayout = 0;
				if(orientation == Configuration.ORIENTATION_PORTRAIT){
					params.width = screenWidth;
					xPosForMenuLayout = screenWidth - requiredLayoutWidthInLandscapeMode - 5;
				}
				else if(orientation == Configuration.ORIENTATION_LANDSCAPE){
					xPosForMenuLayout = screenWidth - requiredLayoutWidthInLandscapeMode;
				}
				menuLayoutContainer.setLayoutParams(params);
				menuLayoutContainer.setX(xPosForMenuLayout);
			}
		}
		else if(isMoreOptionSelected && previousYOrigin >0){
			int menuLayoutYPosForMoreOptions = previousYOrigin-menuLayoutContainer.getHeight();
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(requiredLayoutWidthInLandscapeMode, menuLayoutHeight);
				layoutParams.topMargin = menuLayoutYPosForMoreOptions;
				menuLayoutContainer.setLayoutParams(layoutParams);
			}
			else{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(requiredLayoutWidthInLandscapeMode, menuLayoutHeight);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.height = menuLayoutHeight;
				params.setMargins(5, 0, 5, 0);
				int xPosForMenuLayout = 0;
				if(orientation == Configuration.ORIENTATION_PORTRAIT){
					params.width = screenWidth;
					xPosForMenuLayout = screenWidth - requiredLayoutWidthInLandscapeMode - 5;
				}
				else if(orientation == Configuration.ORIENTATION_LANDSCAPE){
					xPosForMenuLayout = screenWidth - requiredLayoutWidthInLandscapeMode;
				}
				menuLayoutContainer.setLayoutParams(params);
				menuLayoutContainer.setX(xPosForMenuLayout);
				menuLayoutContainer.setY(menuLayoutYPosForMoreOptions);
			}
		}
	}

	@Override
    public boolean onTouchEvent(MotionEvent event) {
    	int action = event.getAction();
    	
    	// Reads the container position back the same way it was set: margins before Honeycomb,
    	// getX and getY after.
    	if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB){
    		RelativeLayout.LayoutParams menuLayoutParams = (android.widget.RelativeLayout.LayoutParams) menuLayoutContainer.getLayoutParams();
    		menuLayoutXOrigin = menuLayoutParams.leftMargin;
    		menuLayoutYOrigin = menuLayoutParams.topMargin;
    	}
    	else{
    		menuLayoutXOrigin = (int) menuLayoutContainer.getX();
    		menuLayoutYOrigin = (int) menuLayoutContainer.getY();
    	}
    	currentTouchXOrigin = (int) event.getRawX();
    	currentTouchYOrigin = (int) event.getRawY();
    	
    	switch (action) {
	    	case MotionEvent.ACTION_DOWN:
	    		// Lightens the parent only when the press is at or right of the launcher's x and
	    		// in the bottom 10% of the screen (below 1152 on a 1280 px screen).
	    		if(currentTouchXOrigin >= elasticMenuLauncher.getXOrigin() && currentTouchYOrigin > (screenHeight - screenHeight*.1)){
	    			mMenuActionListener.setParentBackgroundLight(); 
	  	    	}
	    		elasticMenuLauncher.setLauncherSelected(true);
    			menuLayout.setBackgroundResource(R.drawable.menuitem_layout_border);
	    		// No break: a down event also runs the move handling below, so the layout follows
	    		// the first touch at once.
	    		canvasClear = false;
	    		
	    	case MotionEvent.ACTION_MOVE:
	    		if(elasticMenuLauncher.isLauncherSelected()){//Check, that action is performed on menu launcher.
	    			int maxHeightForLayoutMovement = screenHeight;//Set Max height of menu layout to avoid its exceeding beyond screen area.
	    			// Example: with a 1280 px screen and a 300 px container, a touch moves the
	    			// layout only when 492 < y < 1280.
	    			int minHeightForLayoutMovement = (int) (menuLayoutContainer.getHeight()+(screenHeight*.15));//Set min height to avoid layout covering parent area.
	    			
	    			if(!isBackgroundDark && (currentTouchYOrigin < (screenHeight - screenHeight*.1))){//Check that touch is not near launcher circle when isBackgroundDark.
		    			setBackgroundDark();
	    			}
	    			    			
	    			// When reached from a down event through the fall-through, returning false
	    			// means this view gets no further events of that gesture.
	    			if(currentTouchYOrigin >= maxHeightForLayoutMovement || currentTouchYOrigin <= minHeightForLayoutMovement){
	    				return false;
	    			}
	    			setMenuLayoutYOrigin(currentTouchYOrigin);
	    			MenuItem m = checkSelectedMenuItem(currentTouchXOrigin, currentTouchYOrigin);
	    			if(m!=null && elasticMenuLauncher.isLauncherSelected() && m.getMenuItemName().equalsIgnoreCase("More")){
                        // The More options open after a second, without holding up the UI thread.
                        final int touchYOrigin = currentTouchYOrigin;
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (elasticMenuLauncher.isLauncherSelected()) {
                                    setUpMenuItemsPosition();
                                    setMenuLauncherSelectionFalse(touchYOrigin);
                                }
                            }
                        }, 1000);
                    }
	    		}
	    		break;
	    	case MotionEvent.ACTION_UP:
	    		/**
	    		 * Check that touch is or click is on menuItem i.e. when finger touch is lifted, check that it is near menuitem and if it is 
	    		 * then callback to activity to perform action on click i.e. MenuItemAction class.
	    		 */
	    		MenuItem m = checkSelectedMenuItem(currentTouchXOrigin,currentTouchYOrigin);
				// A matching item's action is invoked directly, so every item needs an action
				// added before a touch can be lifted on it.
				if(m != null && elasticMenuLauncher.isLauncherSelected()){
					m.getMenuItemAction().invoke();
				}
		    	isBackgroundDark = false;
		    	setMenuLauncherSelectionFalse(currentTouchYOrigin);
	    	    break;
	    	
	    	/**
	    	 * Touch outside this view: restore the bottom bar and deselect the launcher.
	    	 */
	    	case MotionEvent.ACTION_OUTSIDE:
	    		mMenuActionListener.setupBottomBarView();
	    		elasticMenuLauncher.setLauncherSelected(false);
	    	    break;
	    	default:
	    		break;
    	}
		return true;
	}

	private void setBackgroundDark() {
		mMenuActionListener.setParentBackgroundDark();
		isBackgroundDark = true;
	}

	/**
	 * Check, which menu is selected on touch.
	 * @param currentTouchXOrigin : current x position.
	 * @param currentTouchYOrigin : current y position.
	 * 
	 * @return : selected menuItem.
	 */
	private MenuItem checkSelectedMenuItem(int currentTouchXOrigin,int currentTouchYOrigin) {
		MenuItem menuItem = null;
		// Hit testing runs only once the background has been darkened. Otherwise no item is
		// returned.
		if(isBackgroundDark){
			for (int i=0; i<menuItemList.size();i++) {
	 			MenuItem m = menuItemList.get(i);
	    			// A touch within 5 px of the bottom edge collapses the menu and matches
	    			// nothing.
	    			if(currentTouchYOrigin > (screenHeight-5)){
	    				setMenuLauncherSelectionFalse(currentTouchYOrigin);
	    				continue;
	    			}
		    		// The hit zone starts just right of the item's origin plus the layout x and
		    		// spans slot − (slot/2 − image/2) px. A 70 px slot with a 60 px image gives 65
		    		// px.
		    		if(currentTouchXOrigin > (m.getXOrigin() + menuLayoutXOrigin) && (currentTouchXOrigin < (m.getXOrigin() + menuLayoutXOrigin + widthAvailableForMenuItem - ((widthAvailableForMenuItem/2)-(m.getImageWidth()/2))))){
		    			m.setItemSelected(true);
		    			menuItem = m;
		    			
		    			tvMenuItemName.setVisibility(View.VISIBLE);
		    			tvMenuItemName.setText(m.getMenuItemName());
		    			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			    			RelativeLayout.LayoutParams tvParams = (android.widget.RelativeLayout.LayoutParams) tvMenuItemName.getLayoutParams();
			    			tvMenuItemName.setTextSize(13);
			                // Centres the label on the item's slot: origin + slot/2 − label
			                // width/2.
			                tvParams.leftMargin = m.getXOrigin() + ((widthAvailableForMenuItem/2)-(tvMenuItemName.getWidth()/2));
			                tvMenuItemName.setLayoutParams(tvParams);
		    			}
		    			else{
		    				tvMenuItemName.setTextSize(13);
		    				tvMenuItemName.setX( m.getXOrigin() + ((widthAvailableForMenuItem/2)-(tvMenuItemName.getWidth()/2)));
		    			}
		    			// The first match returns at once, so items after it keep their previous
		    			// selected flag. Items before it were deselected and the label hidden.
		    			return menuItem;
		    		}else{
			    		m.setItemSelected(false);
			    		tvMenuItemName.setVisibility(View.GONE);
		    		}
	    		}
		}	    
		return menuItem;
	}

	private boolean isTablet;
	
	/**
	 * Check that it is touch up, then bring menu to initial position.
	 * 
	 * @param currentTouchYOrigin : position when finger is lifted from screen.
	 */
	private void setMenuLauncherSelectionFalse(int currentTouchYOrigin) {
		// The label keeps its text while hidden, so this checks the last name shown. On phones,
		// lifting on "More" more than 20 px from the right edge keeps the launcher selected and
		// stores y for placing the More layout. Anything else collapses the menu.
		if(tvMenuItemName.getText().toString().equalsIgnoreCase("More") && currentTouchXOrigin < screenWidth - 20 && !isTablet){
			elasticMenuLauncher.setLauncherSelected(true);
			isMoreOptionSelected = true;
			previousYOrigin = currentTouchYOrigin;
			tvMenuItemName.setVisibility(View.GONE);
		}else{
			elasticMenuLauncher.setLauncherSelected(false);
			mMenuActionListener.setupBottomBarView();
			isBackgroundDark = false;
			mMenuActionListener.restoreParentBackground();
			tvMenuItemName.setVisibility(View.GONE);
			setMenuLayoutToOriginalPosition();
		}
	}
    
    /**
     * Set Menu Layout to original position.
     */
    private void setMenuLayoutToOriginalPosition() {
		// Same collapsed size as setUpMenuLayout, then moved to the positions held by dimensions.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth - elasticMenuLauncher.getWidth(), elasticMenuLauncher.getHeight());
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.setMargins(0, 0, 0, 0);
		menuLayoutContainer.setLayoutParams(params);
		
		int xPosForMenuLayout = screenWidth-elasticMenuLauncher.getWidth();
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB){
			params.leftMargin = xPosForMenuLayout;
			params.topMargin = dimensions.getMenuLayoutTopPosition();
			menuLayoutContainer.setLayoutParams(params);
		}
		else{
			menuLayoutContainer.setX(dimensions.getMenuLayoutLeftPosition());
			menuLayoutContainer.setY(dimensions.getMenuLayoutTopPosition());

			menuLayout.setBackgroundColor(Color.TRANSPARENT);
		}
	    elasticMenuLauncher.setLauncherPosition(new Point(0, 0));
	    invalidate();
	}

	/**
     * Update menu layout position when finger is moved on touch screen.
     * 
     * @param currentTouchYPosition : current y position.
     */
    private void setMenuLayoutYOrigin(int currentTouchYPosition) {
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB){
			// Example: with a touch at y 1000, a 300 px container and a 1280 px screen, the
			// layout's top goes to 1000 − 300 − 128 = 572.
			int menuLayoutYOrigin = (int) (currentTouchYPosition-menuLayoutContainer.getHeight()-screenHeight*.1);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(requiredLayoutWidthInLandscapeMode, menuLayoutHeight);
			layoutParams.topMargin = menuLayoutYOrigin;
			layoutParams.leftMargin = screenWidth - requiredLayoutWidthInLandscapeMode - 5 ;
			menuLayoutContainer.setLayoutParams(layoutParams);
		}
		else{
			int menuLayoutYOrigin = (int) (currentTouchYPosition-menuLayoutContainer.getHeight()-screenHeight*.1);
			menuLayoutContainer.setY(menuLayoutYOrigin);
		}
	    invalidate();
	}
  	
	private int previousYOrigin;
	
	/**
  	 * Convert pixels to DP.
  	 * @param px : px.
  	 * @return correspoding dp.
  	 */
  	public int convertPixelsToDp(int px){
		  Resources resources = context.getResources();
		  DisplayMetrics metrics = resources.getDisplayMetrics();
		  // 160 dpi is the dp baseline, so 720 px at 320 dpi gives 360. The result is truncated.
		  int dp = (int) (px / (metrics.densityDpi / 160f));
		  return dp;
	  }
}
