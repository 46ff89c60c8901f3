/*
 * Holds one menu entry: a name, an action, a selection flag, a drawing origin and two bitmaps
 * decoded in the constructor through BitmapOperations, with 70 as the requested width and height.
 * The bitmap handed out for drawing switches between the highlighted and normal image according to
 * the selection flag. Width and height are read once, from the normal bitmap, when the item is
 * built.
 */
package com.library.elasticmenu.menuitem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.library.elasticmenu.menuactions.MenuItemAction;
import com.library.elasticmenu.util.BitmapOperations;

public class MenuItem {
	private int xOrigin = 0;
	private int yOrigin = 0;
	private int imageHeight = 0;
	private int imageWidth = 0;
	private boolean itemSelected = false;
	/**
	 * Field initializers run before the constructor body, so these limits are already set when
	 * both images are decoded.
	 */
	private int maxWidthForImage = 70;
	private int maxHeightForImage = 70;
	
	private Bitmap normalImage;
	private Bitmap highlightedImage;
	
	private int normalImageResourceId;
	private int highlightedImageResourceId;
	
	private String menuItemName;
	
	private MenuItemAction menuItemAction;

	private Point point;
	
	BitmapOperations bitmapOperations = new BitmapOperations();
	
	public MenuItem(Context context,int menuItemNormalImageResourceId,int menuItemHighlightedImageResourceId,String menuItemName) {
		//Create bitmaps for normal and highlighted version.
		this.normalImage = bitmapOperations.decodeSampledBitmapFromResource(context.getResources(), 
				menuItemNormalImageResourceId, maxWidthForImage, maxHeightForImage);
		
		this.highlightedImage = bitmapOperations.decodeSampledBitmapFromResource(context.getResources(), 
				menuItemHighlightedImageResourceId, maxWidthForImage, maxHeightForImage);
		this.normalImageResourceId = menuItemNormalImageResourceId;
		this.highlightedImageResourceId = menuItemHighlightedImageResourceId;
		
		// Only the normal bitmap sets the stored size, so any layout that uses
		// getImageWidth/getImageHeight gets its size even while the highlighted bitmap is drawn.
		setImageHeight(normalImage);
		setImageWidth(normalImage);
		this.menuItemName = menuItemName;
	}
	
	public int getHighlightedImageResourceId() {
		return highlightedImageResourceId;
	}
	
	public int getNormalImageResourceId() {
		return normalImageResourceId;
	}
	
	/**
	 * Replacing the bitmap leaves imageWidth and imageHeight unchanged; pass the new bitmap to
	 * setImageWidth and setImageHeight to keep them matched.
	 */
	public void setNormalImage(Bitmap normalImage){
		this.normalImage = normalImage;
	}
	
	public void setHighlightedImage(Bitmap highlightedImage){
		this.highlightedImage =  highlightedImage;
	}
	
	public boolean isItemSelected() {
		return itemSelected;
	}

	public void setItemSelected(boolean isSelected){
		this.itemSelected = isSelected;
	}
	
	public String getMenuItemName(){
		return menuItemName;
	}
	
	public Bitmap getMenuItemImage(){
		return itemSelected?highlightedImage:normalImage;
	}
	
	public int getXOrigin(){
		return xOrigin;
	}
	
	public int getYOrigin(){
		return yOrigin;
	}
	
	public void setImageWidth(Bitmap normalImage){
		this.imageWidth = normalImage.getWidth();
	}
	
	public void setImageHeight(Bitmap normalImage){
		this.imageHeight = normalImage.getHeight();
	}
	
	public int getImageWidth(){
		return imageWidth;
	}
	
	public int getImageHeight(){
		return imageHeight;
	}

	public void setMenuItemOrigin(int x, int y) {
		this.xOrigin = x;
		this.yOrigin = y;
	}
	
	/**
	 * Only the point's coordinates are used, copied into xOrigin and yOrigin; for example,
	 * Point(15, 5) gives origin (15, 5).
	 */
	public void setMenuItemPosition(Point point) {
		this.point = point;
		int x = this.point.x;
		int y = this.point.y;
		setMenuItemOrigin(x, y);
	}
	
	/**
	 * Only one action is held, and a later call replaces it; getMenuItemAction returns null until
	 * this is called.
	 */
	public void addAction(MenuItemAction menuItemAction){
		this.menuItemAction = menuItemAction;
	}
	
	public MenuItemAction getMenuItemAction(){
		return menuItemAction;
	}
}
