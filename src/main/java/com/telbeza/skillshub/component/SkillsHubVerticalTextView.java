/*
 * Lets TextView lay out its text as usual, then swaps width and height and draws that layout
 * rotated on the canvas.
 */
package com.telbeza.skillshub.component;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that draws its text turned a quarter left, reading from bottom to top.
 */
public class SkillsHubVerticalTextView extends TextView {

    public SkillsHubVerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring with the specs swapped lays the text out against the height the parent allows;
        // swapping the result back makes text measured 200 by 40 pixels take up a view 40 wide and
        // 200 tall.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is skipped, so the paint's color and drawable state are set here by hand
        // before the layout draws.
        getPaint().setColor(getCurrentTextColor());
        getPaint().drawableState = getDrawableState();
        canvas.save();
        // Moving to the bottom-left corner and turning by -90 degrees points the canvas x axis
        // upward, so lines run from bottom to top.
        canvas.translate(0, getHeight());
        canvas.rotate(-90);
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        getLayout().draw(canvas);
        canvas.restore();
    }
}
