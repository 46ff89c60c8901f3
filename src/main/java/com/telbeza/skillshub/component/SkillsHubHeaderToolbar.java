/*
 * Header toolbar layout built on RelativeLayout; the one- and two-argument constructors chain to
 * the three-argument one, passing a null attribute set and a zero default style, so init runs
 * exactly once per instance whichever constructor is used.
 */
package com.telbeza.skillshub.component;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Layout used as the header toolbar.
 */
public class SkillsHubHeaderToolbar extends RelativeLayout {

    private int mHeight = -1;
    private int mWidth = -1;

    private Paint mPaint = new Paint();

    public SkillsHubHeaderToolbar(Context context) {
        this(context, null);
    }

    public SkillsHubHeaderToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkillsHubHeaderToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

    }

    private boolean mIsSlideUp;
    private int mCurrHt = -1;
}
