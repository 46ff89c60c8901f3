/*
 * Supplies a list view with one row per SkillItem, showing each item's title and replaying a
 * shared animation on the title whenever a row is bound. Rows are recycled through a ViewHolder
 * kept as the view's tag, so findViewById runs only when a row is newly inflated.
 */
package com.telbeza.skillshub.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telbeza.skillshub.R;
import com.telbeza.skillshub.api.module.models.SkillItem;

import java.util.List;

public class SkillsAdapter extends BaseAdapter {
	private List<SkillItem> mSkillList;
	private Animation mRowAnimation;
	private LayoutInflater mInflater;

	public SkillsAdapter(Context context, List<SkillItem> skillList) {
		mSkillList = skillList;
		// The animation is loaded once here and the same instance is started on every bound row.
		mRowAnimation = AnimationUtils.loadAnimation(context, R.anim.list_item_animate);
		mInflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mSkillList.size();
	}

	@Override
	public SkillItem getItem(int position) {
		return mSkillList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids follow list position, so they stay stable only while the order of items is
		// unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		SkillItem skill = getItem(position);
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.skill_item, parent, false);
			holder.mSkillTitle = (TextView) convertView.findViewById(R.id.txt_skill_title);
		} else {
			// A recycled view always carries a ViewHolder, because every bind below sets the tag.
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mSkillTitle.setText(skill.getSkillTitle());
		holder.mSkillTitle.startAnimation(mRowAnimation);
		convertView.setTag(holder);
		return convertView;
	}

	public class ViewHolder {
		TextView mSkillTitle;
	}

}
