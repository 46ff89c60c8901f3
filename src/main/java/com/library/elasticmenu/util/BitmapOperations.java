package com.library.elasticmenu.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * This public class gives us the decoded bitmap for the launcher ImageView.
 *
 */
public class BitmapOperations {
	
	/**
	 * Upper bound in pixels used when sizing the decoded image. The method parameters of the same
	 * name shadow this field, and calculateInSampleSize is handed the parameters.
	 */
	private int maxWidthForImage = 70; /** defining the default value for image required width */
	private int maxHeightForImage = 70; /** defining the default value for image required height */
	
	/**
	  * This method gives us the decoded bitmap for the launcher ImageView. 
	 *  We check the image dimension and decide on the required sample scaling factor
	 *  The sampling uses the maxWidthForImage and maxHeightForImage given
	  * @param 	res				Resources object for the application 
	  * @param 	imageResourceId resource id for the image
	 */
	public Bitmap decodeSampledBitmapFromResource(Resources res, int imageResourceId, int maxWidthForImage, int maxHeightForImage) {

	    // First decode image dimensions only - not the image itself
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    // With this flag set, the first decode allocates no pixels and only fills outWidth and
	    // outHeight.
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeResource(res, imageResourceId, options);

	    // using the dimensions calculated above to decode bitmap 
	    options.inSampleSize = calculateInSampleSize(options, maxWidthForImage, maxHeightForImage);
	    // Must be cleared before the second decode, or that call also returns only bounds and no
	    // bitmap.
	    options.inJustDecodeBounds = false;
	    return BitmapFactory.decodeResource(res, imageResourceId, options);
	}
	
	/**
	  * This method calculates the sampling size for the image 
	  * @param 	options		BitmapFactory.Options object
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int maxWidthForImage, int maxHeightForImage) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    // An image that fits within both limits keeps a sample size of 1 and is decoded at full
	    // size.
	    if (height > maxHeightForImage || width > maxWidthForImage) {

	        // Calculate ratios of height and width to requested height and width
	        final int heightRatio = Math.round((float) height / (float) maxHeightForImage);
	        // For a 300x200 image, widthRatio is round(4.29) = 4 and heightRatio is round(2.86) =
	        // 3.
	        final int widthRatio = Math.round((float) width / (float) maxWidthForImage);

	        // Choose the smallest ratio as inSampleSize value
	        inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
	        
	        // sample one step further when already downsampling
	        if (inSampleSize > 1) {inSampleSize++;}
	    }

	    // This can be 0 when one side is far below its limit. For example, 200x30 gives min(3, 0)
	    // = 0, and the decoder treats values below 1 as 1.
	    return inSampleSize;
	}
}
