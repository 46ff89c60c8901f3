/*
 * Backs a reorderable list of answer options whose rows keep the ids they had at construction
 * time, even after the underlying list is reordered. A ListItem with a null index stands for the
 * explanation row, which shows the correct answers and the rationale. Those strings are joined
 * once, in the constructor.
 */
package com.telbeza.skillshub.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telbeza.skillshub.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReorderOptionsArrayAdapter extends BaseAdapter {
	private Context mContext;

	private final int INVALID_ID = -1;
	/**
	 * This is the caller's list object itself, not a copy. Changes made to it elsewhere show on
	 * the next notifyDataSetChanged.
	 */
	private ArrayList<ListItem> mItems;

	private LayoutInflater mInflater;

	/**
	 * ListItem does not override equals or hashCode, so keys are matched by object identity. Each
	 * original item keeps its first position as its id wherever it moves.
	 */
	private HashMap<ListItem, Integer> mIdMap = new HashMap<ListItem, Integer>();

	private final int OPTION = 0;
	private final int EXPLAINATION = 1;
	private String mRationale;
	private String mCorrectOptions;

	/**
	 * A null index marks the explanation row.
	 */
	public static class ListItem {

		public String index;
		public String value;

		public ListItem(String number, String text) {
			this.index = number;
			this.value = text;
		}
	}

	public ReorderOptionsArrayAdapter(Context context,
			ArrayList<ListItem> objects, List<String> correctOptions,
			String rationale) {
		mItems = objects;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		for (int i = 0; i < objects.size(); ++i) {
			mIdMap.put(objects.get(i), i);
		}
		initExplaination(rationale, correctOptions);
	}

	private void initExplaination(String rationale, List<String> correctOptions) {
		StringBuilder rationale_txt = new StringBuilder();
		rationale_txt.append(mContext.getResources().getString(
				R.string.rationale));
		rationale_txt.append(rationale);
		mRationale = rationale_txt.toString();

		rationale_txt.setLength(0);
		rationale_txt.append(mContext.getResources().getString(
				R.string.show_answer));
		// Joins every correct option with ", ", so ["B", "A"] gives the prefix followed by "B, A".
		// An empty list leaves only the prefix.
		for (int i = 0; i < correctOptions.size(); i++) {
			rationale_txt.append(correctOptions.get(i));
			if (i < correctOptions.size() - 1)
				rationale_txt.append(",").append(" ");

		}
		mCorrectOptions = rationale_txt.toString();
	}

	public void addItem(String text) {
		// The null index is what makes this row render as the explanation. It is not added to the
		// id map.
		mItems.add(new ListItem(null, text));
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		if (getItem(position).index != null)
			return OPTION;
		else
			return EXPLAINATION;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public ListItem getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Bounds are checked against the number of items present at construction. Positions at or
		// past that count return INVALID_ID, as does any negative position.
		if (position < 0 || position >= mIdMap.size()) {
			return INVALID_ID;
		}
		ListItem item = getItem(position);
		return mIdMap.get(item);
	}

	@Override
	public boolean hasStableIds() {
		// Holds only while ids come from mIdMap, which follows items by identity instead of by
		// position.
		return true;
	}

	public class ViewHolder {
		TextView mOptionNumber;
		TextView mOption;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		View view = convertView;
		int type = getItemViewType(position);
		if (type == OPTION) {
			if (view == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.option_item, parent, false);
				holder.mOptionNumber = (TextView) view
						.findViewById(R.id.option_number);
				holder.mOption = (TextView) view.findViewById(R.id.option_txt);
				holder.mOptionNumber.requestLayout();
				holder.mOption.requestLayout();
				view.setTag(holder);

			} else
				holder = (ViewHolder) view.getTag();

			holder.mOptionNumber.setText(getItem(position).index);
			holder.mOption.setText(getItem(position).value);

		} else if (type == EXPLAINATION) {
			// Inflated fresh each time, like in QuestionOptionsAdapter, since it carries no
			// per-row data beyond the two shared strings.
			view = mInflater.inflate(R.layout.option_explaination, parent,
					false);

			TextView mCorrectOption = (TextView) view
					.findViewById(R.id.correct_answers);
			TextView mOptionRationale = (TextView) view
					.findViewById(R.id.rationale);

			mCorrectOption.setText(mCorrectOptions);
			mOptionRationale.setText(mRationale);
		}

		return view;
	}

}
