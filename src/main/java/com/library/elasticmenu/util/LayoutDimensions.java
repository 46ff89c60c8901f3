package com.library.elasticmenu.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

/**
 * Reports the screen size and the size and position of the layout that holds the menu.
 */
public class LayoutDimensions {
	private int screenWidth = 0;
	private int screenHeight = 0;
	private int menuLayoutHeight;
	private int menuLayoutTopPosition;
	private int menuLayoutLeftPosition;
	private Activity context;
	private RelativeLayout menuLayout;
	
	/**
	 * Constructor for this utility class which sets the Activity 
	 * and the relative layout containing the menu view.
	 */
    public LayoutDimensions(Activity context, RelativeLayout menuLayout){
    	this.context = context;
    	this.menuLayout = menuLayout;
    	
    	DisplayMetrics displaymetrics = new DisplayMetrics();
    	// The screen size is read once here. Later rotation or resizing is not reflected.
    	this.context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    	this.screenWidth = displaymetrics.widthPixels;
    	this.screenHeight = displaymetrics.heightPixels;
    }
    
    /**
     * Returns the dimensions of the screen.
     */
    public int getScreenWidth(){
    	return screenWidth;
    }
    
    public int getScreenHeight(){
    	return screenHeight;
    }
    
	/**
	 * Height of the relative layout containing the menu view.
	 */	
	public int getMenuLayoutHeight(){
		// Read fresh on every call. Before the layout pass has run, this returns 0.
		menuLayoutHeight = menuLayout.getHeight();
		return menuLayoutHeight;
	}
	
	/**
	 * Position coordinates of the relative layout containing the menu view.
	 */	
	public int getMenuLayoutTopPosition(){
		// getTop and getLeft are relative to the parent view, not to the screen.
		menuLayoutTopPosition = menuLayout.getTop();
		return menuLayoutTopPosition;
	}
	
	public int getMenuLayoutLeftPosition(){
		menuLayoutLeftPosition = menuLayout.getLeft();
		return menuLayoutLeftPosition;
	}
}
