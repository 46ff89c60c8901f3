/*
 * Reports the screen size and the position and height of a given menu layout. Screen size is read
 * once in the constructor from the default display, while the menu values are read from the view
 * on every getter call; convertDpToPixel is a static helper.
 */
package com.telbeza.skillshub.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

public class LayoutDimensions {
	private int screenWidth;
	private int screenHeight;
	private int menuLayoutHeight;
	private int menuLayoutTopPosition;
	private int menuLayoutLeftPosition;
	private RelativeLayout menuLayout;
	private Activity context;

	public LayoutDimensions(Activity context, RelativeLayout menuLayout) {
		this.screenWidth = 0;					//Width of the device display.
		this.screenHeight = 0;					//Height of the device display.
		this.context = context;
		this.menuLayout = menuLayout;
		//Populating the height and width variables
		//Getting the Display metrics from default display
		DisplayMetrics metrics = new DisplayMetrics();
		// The size is cached only here, so a later rotation or resize is not reflected in
		// getScreenWidth or getScreenHeight.
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
	}

	public int getScreenWidth(){
		return screenWidth;
	}
	
	public int getScreenHeight(){
		return screenHeight;
	}
	
	public int getMenuLayoutHeight(){
		// Before the view has been laid out, this getter and the top and left getters return 0.
		menuLayoutHeight = menuLayout.getHeight();
		return menuLayoutHeight;
	}
	
	public int getMenuLayoutTopPosition(){
		menuLayoutTopPosition = menuLayout.getTop();
		return menuLayoutTopPosition;
	}
	
	public int getMenuLayoutLeftPosition(){
		menuLayoutLeftPosition = menuLayout.getLeft();
		return menuLayoutLeftPosition;
	}
	
	// This method will convert dp to pixel
	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Scales by density relative to the 160 dpi baseline: at densityDpi 480 the factor is 3,
		// so 16 dp gives 48 px.
		float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
		return px;
	}
}
