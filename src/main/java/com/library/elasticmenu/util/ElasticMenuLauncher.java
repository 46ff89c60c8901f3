package com.library.elasticmenu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

/**
 * Holds the launcher bitmap, its size, its top-left origin and a selected flag.
 */
public class ElasticMenuLauncher {
	
	private int xOrigin = 0;
	private int yOrigin = 0;
	/**
	 * Field initializers run before the constructor body, so these 70-pixel limits are already set
	 * when the decode uses them.
	 */
	private int launcherMaxWidth = 70;  /** defining the default value for image required width */
	private int launcherMaxHeight = 70; /** defining the default value for image required height */
	private int launcherImageHeight = 0;
	private int launcherImageWidth = 0;
	
	private Bitmap launcherImage;
	/**
	 * Stays null until setLauncherPosition is called. The origin defaults to 0,0 on its own.
	 */
	private Point launcherPosition = null;
	private boolean launcherSelected = false;
	
	BitmapOperations bitmapOperations = new BitmapOperations();

	/**
	  * constructor for the ElasticMenuLauncher Class
	  * @param      context       			Context object for the application activity
	  * @param      launcherImageResourceId resource id for the image
	  */
	public ElasticMenuLauncher(Context context, int launcherImageResourceId){
		
		this.launcherImage = this.bitmapOperations.decodeSampledBitmapFromResource(context.getResources(), launcherImageResourceId, launcherMaxWidth, launcherMaxHeight);
		
		// Height and width come from the sampled bitmap, not from the resource's raw size. The
		// resource id must name a decodable image, or the bitmap is null here.
		this.launcherImageHeight = launcherImage.getHeight();
		this.launcherImageWidth = launcherImage.getWidth();
	}
	
	/** get the Bitmap for Launcher Image */
	public Bitmap getLauncherImage() {
		return launcherImage;
	}
	
	/** get the X co-ordinate of the top left corner of the ImageViewbitmap */
	public int getXOrigin() {
		return xOrigin;
	}

	/** get the Y co-ordinate of the top left corner of the ImageViewbitmap */
	public int getYOrigin() {
		return yOrigin;
	}

	/** get the height of ImageViewbitmap */
	public int getHeight() {
		return launcherImageHeight;
	}
	
	/** Allows you to set the height of ImageViewbitmap */
	public void setHeight(int height) {
		// Changes only the stored value. The bitmap itself is not rescaled.
		launcherImageHeight = height;
	}

	/** get the width of ImageViewbitmap */
	public int getWidth() {
		return launcherImageWidth;
	}

	/** Allows you to set the width of ImageViewbitmap */
	public void setWidth(int width) {
		launcherImageWidth = width;
	}

	/** get the position of the launcher as a Point Object. */
	public Point getLauncherPosition() {
		return launcherPosition;
	}

	/** 
	 * Allows you to set the position of the launcher from a Point Object
	 * and uses it as the Top left corner for the Launcher ImageView
	 */
	public void setLauncherPosition(Point homepoint) {
		// Keeps the caller's Point object, while the origin copies x and y at this moment. Later
		// changes to the Point show in getLauncherPosition but not in the origin.
		launcherPosition = homepoint;
		
		int x = launcherPosition.x;
		int y = launcherPosition.y;
		
		setOrigin(x, y);
	}
	
	/** 
	 * Allows you to set the Top left co-ordinate for the Launcher ImageView
	 */
	public void setOrigin(int x, int y) {		
		// Does not update launcherPosition, so the two can differ after calling this directly.
		xOrigin = x;
		yOrigin = y;
	}
	
	/** get the Launcher selected status */
	public boolean isLauncherSelected() {
	    return launcherSelected;
	}

	/** Allows you to set the Launcher selected status */
	public void setLauncherSelected(boolean isSelected) {
	    launcherSelected = isSelected;
	}

}
