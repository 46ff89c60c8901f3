/*
 * Holds the state of the menu's launcher icon: a bitmap decoded at construction within a maximum
 * size, its width and height, a screen position mirrored into x and y origin fields, and a
 * selected flag.
 */
package com.telbeza.skillshub.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.library.elasticmenu.util.BitmapOperations;

/*
 *Data model for the launcher icon for the menu
 */
public class ElasticMenuLauncher {
	private int xOrigin = 0;
	private int yOrigin = 0;
	/**
	 * These bounds are handed to decodeSampledBitmapFromResource. Field initialisers run before
	 * the constructor body, so the decode always sees 70 by 70.
	 */
	private int launcherMaxWidth = 70;
	private int launcherMaxHeight = 70;
	private int launcherImageHeight = 0;;
	private int launcherImageWidth = 0;;
	private Point launcherPosition = null;
	
	private Bitmap launcherImage;
	private boolean launcherSelected = false;
	BitmapOperations bitmapOperations = new BitmapOperations();
	
	//Constructor 
	public ElasticMenuLauncher(Context context, int launcherImageResourceId) {
		this.launcherImage = bitmapOperations.decodeSampledBitmapFromResource(context.getResources(), launcherImageResourceId, launcherMaxWidth, launcherMaxHeight);
		// Size starts as the decoded bitmap's real size; setHeight and setWidth later change only
		// these numbers, not the bitmap.
		this.launcherImageHeight = launcherImage.getHeight();
		this.launcherImageWidth = launcherImage.getWidth();
	}
	
	public Bitmap getLauncherImage() {
		return launcherImage;
	}
	
	public int getXOrigin() {
		return xOrigin;
	}
	
	public int getYOrigin() {
		return yOrigin;
	}
	
	public int getHeight() {
		return this.launcherImageHeight;
	}
	
	public void setHeight(int height) {
		this.launcherImageHeight = height;
	}
	
	public int getWidth() {
		return this.launcherImageWidth;
	}
	
	public void setWidth(int width) {
		this.launcherImageWidth = width;
	}
	
	public Point getLauncherPosition(){
		return launcherPosition;	
	}

	/**
	 * Copies the point's x and y into the origin so both forms of the position agree, and a null
	 * point throws NullPointerException. Calling setOrigin on its own leaves launcherPosition
	 * unchanged.
	 */
	public void setLauncherPosition(Point homepoint) {
		this.launcherPosition = homepoint;
		int x=launcherPosition.x;
		int y=launcherPosition.y;
		setOrigin(x, y);
	}
	
	public void setOrigin(int xOrigin, int yOrigin) {
		this.xOrigin = xOrigin;
		this.yOrigin = yOrigin;
	}
	
	public boolean isLauncherSelected() {
		return launcherSelected;
	}
	
	public void setLauncherSelected(boolean isSelected) {
		this.launcherSelected = isSelected;
	}

}
