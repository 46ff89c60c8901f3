/*
 * Lists a question's answer options in sorted key order, each row showing the key and its text,
 * and can show an explanation row with the correct answers and rationale. Any entry whose key has
 * no text in the option map is drawn as the explanation row. That is how a row appended with
 * addItem turns into the explanation. Both explanation strings are built once, in the constructor.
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
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class QuestionOptionsAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private Map<String, String> mOptionMap;
	private List<String> mOptionKeyList = new ArrayList<String>();
	private String mRationale;
	private String mCorrectOptions;
	private final int OPTION = 0;
	private final int EXPLAINATION = 1;

	public QuestionOptionsAdapter(Context context,
			Map<String, String> option_map, List<String> correctOptions,
			String rationale) {
		mContext = context;
		mOptionMap = option_map;
		// Keys are copied and sorted by natural String order, so keys "B", "A", "C" display as A,
		// B, C whatever order the map returns them in.
		mOptionKeyList.addAll(option_map.keySet());
		Collections.sort(mOptionKeyList);

		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Needs mContext already set, because both strings begin with string resources.
		initExplaination(rationale, correctOptions);
	}

	/**
	 * Reuses one builder for both strings; setLength(0) clears the rationale text before the
	 * answer text is built.
	 */
	private void initExplaination(String rationale, List<String> correctOptions) {
		// init Explanation Data
		StringBuilder rationale_txt = new StringBuilder();
		rationale_txt.append(mContext.getResources().getString(
				R.string.rationale));
		rationale_txt.append(rationale);
		mRationale = rationale_txt.toString();

		rationale_txt.setLength(0);
		rationale_txt.append(mContext.getResources().getString(
				R.string.show_answer));

		// Only the first list element is read; an empty list throws here. A value longer than one
		// character is treated as comma-separated and rejoined with ", ", so "A,C" becomes "A, C".
		// A single character such as "B" is appended as it is.
		if (correctOptions.get(0).length() > 1) {
			String[] options = correctOptions.get(0).split(",");
			for (int i = 0; i < options.length; i++) {
				rationale_txt.append(options[i]);
				if (i < options.length - 1)
					rationale_txt.append(",").append(" ");
			}
		} else {
			rationale_txt.append(correctOptions.get(0));
		}
		mCorrectOptions = rationale_txt.toString();
	}

	@Override
	public int getCount() {
		return mOptionKeyList.size();
	}

	@Override
	public String getItem(int position) {
		return mOptionKeyList.get(position);
	}

	/**
	 * Adds to the key list only, not the option map. The new key therefore looks up null and
	 * renders as the explanation row.
	 */
	public void addItem(String text) {
		mOptionKeyList.add(text);
		notifyDataSetChanged();
	}

	public class ViewHolder {
		TextView mOptionNumber;
		TextView mOption;
	}

	@Override
	public int getItemViewType(int position) {
		// The view type comes from whether the key has option text in the map, not from the row's
		// position.
		if (mOptionMap.get(getItem(position)) != null)
			return OPTION;
		else
			return EXPLAINATION;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct types returned above, or ListView's recycler can hand
		// a row of the wrong layout to getView.
		return 2;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);
		String key = getItem(position);
		ViewHolder holder = null;
		if (type == OPTION) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.option_item_new,
						parent, false);
				holder.mOptionNumber = (TextView) convertView
						.findViewById(R.id.option_number);
				holder.mOption = (TextView) convertView
						.findViewById(R.id.option_txt);
				holder.mOptionNumber.requestLayout();
				holder.mOption.requestLayout();
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			holder.mOptionNumber.setText(key);
			holder.mOption.setText(mOptionMap.get(key));

		} else if (type == EXPLAINATION) {
			// The explanation row is inflated fresh each time and ignores convertView, so no
			// holder is needed for it.
			convertView = mInflater.inflate(R.layout.option_explaination,
					parent, false);
			TextView mCorrectOption = (TextView) convertView
					.findViewById(R.id.correct_answers);
			TextView mOptionRationale = (TextView) convertView
					.findViewById(R.id.rationale);

			mCorrectOption.setText(mCorrectOptions);
			mOptionRationale.setText(mRationale);
		}
		return convertView;
	}
}
