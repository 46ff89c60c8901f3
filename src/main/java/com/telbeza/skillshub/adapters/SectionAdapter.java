/*
 * Shows a module's sections as numbered rows in the order set by ModuleSection's own comparison,
 * applying a shared font and an entry animation each time a row is bound. The section list is
 * sorted once, at construction. Row numbers come from sorted position, not from any field of the
 * section.
 */
package com.telbeza.skillshub.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telbeza.skillshub.R;
import com.telbeza.skillshub.api.module.models.ModuleSection;
import com.telbeza.skillshub.component.FontUtils;

import java.util.Collections;
import java.util.List;

public class SectionAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<ModuleSection> mSectionList;
	private Animation mRowAnimation;
	private static final String AVENIR_FONT_KEY = "avenir";
	/**
	 * Static, so it is shared by all instances; each construction with a non-null context loads it
	 * again.
	 */
	private static Typeface mTypefaceAvenir = null;

	public SectionAdapter(Context context, List<ModuleSection> sectionList) {
		mContext = context;
		mSectionList = sectionList;
		// Sorts the caller's list in place, so the caller sees the new order too.
		Collections.sort(mSectionList);

		mRowAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.list_item_animate);
		initFonts(context);
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * A null context leaves the shared typeface as it was, which may still be null.
	 */
	private void initFonts(Context context) {
		if (context != null)
			mTypefaceAvenir = FontUtils.getFont(context,
					"AvenirNextLTPro-MediumCn.otf");

	}

	public class ViewHolder {
		TextView mNumberText;
		TextView mSectionTitle;
	}

	@Override
	public int getCount() {

		return mSectionList.size();
	}

	@Override
	public ModuleSection getItem(int position) {

		return mSectionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ModuleSection section = getItem(position);

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.section_item, parent,
					false);
			holder.mNumberText = (TextView) convertView
					.findViewById(R.id.txt_number);
			holder.mSectionTitle = (TextView) convertView
					.findViewById(R.id.txt_section_title);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Numbers are 1-based positions in the sorted list, so the first section shows "1".
		holder.mNumberText.setText(String.valueOf(position + 1));
		holder.mSectionTitle.setText(section.getSectionTitle());
		// One Animation object is shared by every row and restarted on each bind, including binds
		// of recycled rows while scrolling.
		holder.mSectionTitle.startAnimation(mRowAnimation);
		holder.mSectionTitle.setTypeface(mTypefaceAvenir);

		// Set on every bind. For a new row this is the only place the holder is attached.
		convertView.setTag(holder);
		return convertView;
	}

}
