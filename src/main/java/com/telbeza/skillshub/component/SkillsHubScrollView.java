package com.telbeza.skillshub.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A scroll view that reports each scroll change with its direction, as the finger moves: down
 * (back toward the top of the content) or right (back toward its left edge).
 */
public class SkillsHubScrollView extends ScrollView {

    public interface OnScrollChangedCallback {
        void onScroll(int l, int t, boolean isRightHorizontalScroll, boolean isDownVerticalScroll);
    }

    private OnScrollChangedCallback mOnScrollChangedCallback;

    public SkillsHubScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
        mOnScrollChangedCallback = onScrollChangedCallback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedCallback != null) {
            mOnScrollChangedCallback.onScroll(l, t, l < oldl, t < oldt);
        }
    }
}
