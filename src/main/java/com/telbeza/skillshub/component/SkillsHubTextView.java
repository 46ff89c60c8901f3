/*
 * TextView that always uses Roboto Regular from the assets. The typeface is cached in a static
 * field shared by every instance, so the first view created with a non-null context loads the
 * asset and later views reuse it.
 */
package com.telbeza.skillshub.component;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class SkillsHubTextView extends TextView {

    private static final String ROBOTO_FONT_KEY = "roboto";
    private static final String AVENIR_FONT_KEY = "avenir";

    private static Typeface mTypefaceRoboto = null;

    public SkillsHubTextView(Context context) {
        this(context, null);
    }

    public SkillsHubTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkillsHubTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);

    }

    private void init(Context context) {
        // With a null context the cache stays null, setTypeface(null) falls back to the default
        // font, and the next instance tries loading again.
        if (mTypefaceRoboto == null) {
            initFonts(context);
        }
        setTypeface(mTypefaceRoboto);
    }

    private void initFonts(Context context) {
        if (context != null) {
            mTypefaceRoboto = FontUtils.getFont(context, FontUtils.FONT_SANS_REGULAR);
        }
    }
}
