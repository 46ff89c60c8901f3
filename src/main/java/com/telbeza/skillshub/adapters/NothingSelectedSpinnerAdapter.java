/*
 * Wraps another spinner adapter and shifts each of its positions up by one, so position 0 is a
 * placeholder row and position n is wrapped item n-1. The placeholder is inflated from the given
 * layout for the closed spinner, is an empty View in the drop-down, has id -1 and is disabled.
 * Every other call goes to the wrapped adapter, including the data-set observers, so that
 * adapter's change notices reach the spinner directly.
 */
package com.telbeza.skillshub.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

/**
 * Puts a placeholder row before the wrapped adapter's rows. The spinner shows it until a choice is
 * made; it is item null and is left out of the drop-down.
 */
public class NothingSelectedSpinnerAdapter implements SpinnerAdapter, ListAdapter {

	private final SpinnerAdapter mAdapter;
	private final int mNothingSelectedLayout;
	private final LayoutInflater mInflater;

	public NothingSelectedSpinnerAdapter(SpinnerAdapter adapter, int nothingSelectedLayout, Context context) {
		mAdapter = adapter;
		mNothingSelectedLayout = nothingSelectedLayout;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Position 0 never reaches the wrapped adapter, and any other position is shifted back by
		// one: with three wrapped items, spinner position 3 shows wrapped item 2.
		return position == 0 ? mInflater.inflate(mNothingSelectedLayout, parent, false)
				: mAdapter.getView(position - 1, null, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return position == 0 ? new View(parent.getContext()) : mAdapter.getDropDownView(position - 1, null, parent);
	}

	@Override
	public int getCount() {
		// An empty wrapped adapter gives a count of 0 rather than 1, so a placeholder is never
		// shown on its own.
		return mAdapter.getCount() == 0 ? 0 : mAdapter.getCount() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position == 0 ? null : mAdapter.getItem(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position == 0 ? -1 : mAdapter.getItemId(position - 1);
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return mAdapter.hasStableIds();
	}

	@Override
	public boolean isEmpty() {
		return mAdapter.isEmpty();
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mAdapter.unregisterDataSetObserver(observer);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Position 0 is disabled so the placeholder cannot be picked from the drop-down.
		return position != 0;
	}
}
