package com.telbeza.skillshub.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list that reports whether the user scrolls down through it or back up. It keeps reporting when
 * the screen sets its own OnScrollListener, which still gets every scroll event.
 */
public class SkillsHubListView extends ListView {

    public interface OnDetectScrollListener {
        void onUpScrolling();

        void onDownScrolling();
    }

    private OnDetectScrollListener mDetectScrollListener;
    private OnScrollListener mOnScrollListener;
    private int mLastFirstVisibleItem;
    private int mLastTop;
    private boolean mPositionKnown;

    public SkillsHubListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mOnScrollListener != null) mOnScrollListener.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mDetectScrollListener != null && view.getChildCount() > 0) {
                    int top = view.getChildAt(0).getTop();
                    // Down: a later row comes first, or the first row moves up; up: the reverse. The
                    // first report only records where the list stands.
                    if (!mPositionKnown) {
                        mPositionKnown = true;
                    } else if (firstVisibleItem > mLastFirstVisibleItem || (firstVisibleItem == mLastFirstVisibleItem && top < mLastTop)) {
                        mDetectScrollListener.onDownScrolling();
                    } else if (firstVisibleItem < mLastFirstVisibleItem || top > mLastTop) {
                        mDetectScrollListener.onUpScrolling();
                    }
                    mLastFirstVisibleItem = firstVisibleItem;
                    mLastTop = top;
                }
                if (mOnScrollListener != null) mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    public void setOnDetectScrollListener(OnDetectScrollListener detectScrollListener) {
        mDetectScrollListener = detectScrollListener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }
}
