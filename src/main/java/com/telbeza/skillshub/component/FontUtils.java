/*
 * Loads font files from the app's assets into Typeface objects and applies them in three ways: by
 * overwriting a static field of Typeface through reflection, by walking a view tree and setting
 * the font on every TextView found, and by setting it on a toast's message. getFont is the loader
 * that the view and toast helpers share, and each call reads the asset again. Failures are printed
 * as stack traces and not rethrown.
 */
package com.telbeza.skillshub.component;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;

public class FontUtils {

	public static final String FONT_SANS_REGULAR = "Roboto-Regular.ttf";
	public static final String FONT_SANS_BOLD = "Roboto-Bold.ttf";
	
	public static final String AVENIR_NEXT_CONDENSED = "AvenirNextLTPro-MediumCn.otf";

	public static void setDefaultFont(final Context context, final String staticTypefaceFieldName,
			final String fontAssetName) {
		final Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
		replaceFont(staticTypefaceFieldName, regular);
	}

	/**
	 * Looks the field up on Typeface itself, since getDeclaredField does not search superclasses,
	 * and sets it with a null target, which only works for a static field; an unknown name is
	 * printed and the old typeface stays in place.
	 */
	protected static void replaceFont(final String staticTypefaceFieldName, final Typeface newTypeface) {
		try {
			final Field staticField = Typeface.class
					.getDeclaredField(staticTypefaceFieldName);
			staticField.setAccessible(true);
			staticField.set(null, newTypeface);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public static Typeface getFont(Context context, String fontName) {
		return Typeface.createFromAsset(context.getAssets(), fontName);
	}

	/**
	 * Set typeface to all children views inside parent view
	 * 
	 * @param view
	 * @param fontName
	 * @param context
	 */
	private static void setTypeFace(ViewGroup view, String fontName, Context context) {
		try {
			Typeface font = getFont(context, fontName);
			int childCount = view.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View v = view.getChildAt(i);
				// isAssignableFrom also matches subclasses, so any view extending TextView gets
				// the font too.
				if (TextView.class.isAssignableFrom(v.getClass())) {
					((TextView) v).setTypeface(font);
				}
				// The recursive call runs getFont again, so the asset is loaded once per nested
				// group level.
				if (ViewGroup.class.isAssignableFrom(v.getClass())) {
					setTypeFace((ViewGroup) v, fontName, context);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set custom font to the message of the given toast
	 * 
	 * @param toast
	 * @param context
	 * @param fontName
	 * @return the toast, or null if the font could not be applied
	 */
	public static Toast setFontToToast(Toast toast, Context context, String fontName) {
		
		Typeface font;
		TextView toastMessage;
		try {
			// Assumes the toast view is a LinearLayout whose first child is the message TextView;
			// any other layout throws here, the exception is caught, and null is returned instead
			// of the toast.
			LinearLayout toastLayout = (LinearLayout) toast.getView();
			toastMessage = (TextView) toastLayout.getChildAt(0);
			font = getFont(context, fontName);
			toastMessage.setTypeface(font);
		} catch (Exception e) {
			e.printStackTrace();
			toast = null;
		}
		return toast;
	}
}
