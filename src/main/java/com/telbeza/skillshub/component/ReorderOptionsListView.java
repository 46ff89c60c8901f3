package com.telbeza.skillshub.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.telbeza.skillshub.adapters.ReorderOptionsArrayAdapter;

import java.util.ArrayList;

/**
 * A list whose option rows the user drags into a new order: the row under the finger moves with
 * it and the rows it passes shift by one. The explanation row (no index) stays put, and nothing moves
 * while the list is not clickable.
 */
public class ReorderOptionsListView extends ListView {

	private ArrayList<ReorderOptionsArrayAdapter.ListItem> mDataList = new ArrayList<>();
	private int mDragPosition = INVALID_POSITION;

	public ReorderOptionsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDataList(ArrayList<ReorderOptionsArrayAdapter.ListItem> dataList) {
		mDataList = dataList;
	}

	public ArrayList<ReorderOptionsArrayAdapter.ListItem> getDataList() {
		return mDataList;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int position = pointToPosition((int) event.getX(), (int) event.getY());
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDragPosition = isClickable() && isOption(position) ? position : INVALID_POSITION;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mDragPosition == INVALID_POSITION) break;
				if (isOption(position) && position != mDragPosition) {
					mDataList.add(position, mDataList.remove(mDragPosition));
					mDragPosition = position;
					((BaseAdapter) getAdapter()).notifyDataSetChanged();
				}
				return true;
			default:
				mDragPosition = INVALID_POSITION;
		}
		return super.onTouchEvent(event);
	}

	private boolean isOption(int position) {
		return position >= 0 && position < mDataList.size() && mDataList.get(position).index != null;
	}
}
