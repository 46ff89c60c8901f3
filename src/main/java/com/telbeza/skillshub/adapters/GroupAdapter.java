/*
 * Binds each Group to a row showing its name and a horizontal strip of module tiles built anew on
 * every bind. For each module it wraps the title and author two words per line, turns the numeric
 * timestamp into dashed text, loads the icon from the module store or falls back to a bundled
 * drawable, and picks a background color. A tile click passes the module id back to the owning
 * ModulesActivity. The index field persists across binds and drives the fallback color palette.
 */
package com.telbeza.skillshub.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbeza.skillshub.R;
import com.telbeza.skillshub.activities.ModulesActivity;
import com.telbeza.skillshub.api.module.models.Group;
import com.telbeza.skillshub.api.module.models.Module;
import com.telbeza.skillshub.component.SkillsHubModulesView;
import com.telbeza.skillshub.runtime.module.config.DevConfig;
import com.telbeza.skillshub.runtime.module.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupAdapter extends BaseAdapter {
	private ModulesActivity mActivity;
	private Context mContext;
	private List<Group> mGroupInfo;
	private LayoutInflater mInflater;
	/**
	 * Counts every tile built by this adapter across all rows and rebinds; it is never reset. A
	 * row's fallback colors therefore depend on how many tiles were built before it, not on its
	 * position.
	 */
	private int index = 0;

	public GroupAdapter(ModulesActivity activity, Context context,
			List<Group> groupInfo) {
		mActivity = activity;
		mContext = context;
		mGroupInfo = groupInfo;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mGroupInfo.size();
	}

	@Override
	public Group getItem(int position) {
		return mGroupInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		Group item = getItem(position);

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.group_item, parent, false);
			holder.mGroupName = (TextView) convertView
					.findViewById(R.id.txt_group_name);
			holder.mListModules = (LinearLayout) convertView
					.findViewById(R.id.list_module_info);

		} else {
			// Recycled rows reuse the holder stored by an earlier bind, so the view lookups are
			// not repeated.
			holder = (ViewHolder) convertView.getTag();
		}

		holder.mGroupName.setText(item.getGroupName());
		holder.mGroupName.setPadding(0, 0, 0, 10);

		addModuleView(item, holder);

		// Set on every bind. For a fresh row this is the only place the holder is attached.
		convertView.setTag(holder);
		return convertView;

	}

	private void addModuleView(Group item, ViewHolder mViewholder) {

		// A recycled row still holds the tiles of the group it showed before, so they are removed
		// before new ones are added.
		mViewholder.mListModules.removeAllViews();

		ArrayList<Module> userModules = item.getModules();

		for (Iterator<Module> moduleIterator = userModules.iterator(); moduleIterator
				.hasNext();) {

			Module module = moduleIterator.next();
			String moduleId = module.getModuleId();
			String moduleTitle = module.getModuleTitle();
			if (moduleTitle != null)
				moduleTitle = getMultiLineText(moduleTitle);
			String moduleAuthorName = module.getModuleAuthor();
			if (moduleAuthorName != null)
				moduleAuthorName = getMultiLineText(moduleAuthorName);
			String moduleTimeStamp;
			Long moduleTimeStampValue = module.getModuleTimeStamp();
			if (moduleTimeStampValue != null)
				moduleTimeStamp = getFormattedModuleTimeStamp(moduleTimeStampValue);
			else
				moduleTimeStamp = " ";
			String moduleIcon = module.getModuleIcon();
			Drawable moduleImgDrawable;
			if (moduleIcon != null) {

				// The icon is expected at <store path>/<moduleId>/<icon name>. If the file is
				// absent, or the module names no icon, the skull drawable is used.
				String moduleImgLoc = DevConfig.getModulesStorePath(mContext)
						+ File.separator + moduleId + File.separator
						+ moduleIcon;

				if (FileUtils.checkIfExist(moduleImgLoc)) {
					Bitmap moduleImg = BitmapFactory.decodeFile(moduleImgLoc);
					moduleImgDrawable = (Drawable) new BitmapDrawable(
							mContext.getResources(), moduleImg);
				} else {
					moduleImgDrawable = mContext.getResources().getDrawable(
							R.drawable.home_screen_skull);
				}
			} else {
				moduleImgDrawable = mContext.getResources().getDrawable(
						R.drawable.home_screen_skull);

			}
			// The palette color is the default. A valid module color replaces it below.
			int bgcolor = getRandomModuleBackgroundColor();
			String moduleBgcolor = module.getModuleBgColor();
			if (moduleBgcolor != null) {
				try {
					// Accepts colors with or without a leading '#'. For example "ff6f00" becomes
					// "#ff6f00". A value Color.parseColor rejects throws, is swallowed, and leaves
					// the palette color.
					if (moduleBgcolor.startsWith("#")) {
						bgcolor = Color.parseColor(moduleBgcolor);
					}

					else {
						bgcolor = Color.parseColor("#" + moduleBgcolor);
					}
				} catch (Exception e) {

				}

			}
			SkillsHubModulesView moduleView = new SkillsHubModulesView(
					mContext, moduleAuthorName, moduleTimeStamp, moduleId,
					moduleTitle, bgcolor, moduleImgDrawable);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			moduleView.setLayoutParams(params);
			// The tile's own stored id is read at click time, so the listener does not depend on
			// the loop variable.
			moduleView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					SkillsHubModulesView selectedView = (SkillsHubModulesView) view;
					String moduleId = selectedView.getModuleId();

					mActivity.setUserSelectedModuleId(moduleId);
				}
			});

			mViewholder.mListModules.addView(moduleView);

			index++;

		}

	}

	/**
	 * Reads the decimal digits of the value as yyyyMMdd, so 12345678 gives "1234-56-78". A value
	 * with fewer than 8 digits makes substring throw, and the method returns the single space
	 * instead. Digits past the eighth are ignored.
	 */
	private String getFormattedModuleTimeStamp(Long moduleTimeStamp) {
		String formattedTime = " ";
		try {
			String formatValue = String.valueOf(moduleTimeStamp);
			String year = formatValue.substring(0, 4);
			String month = formatValue.substring(4, 6);
			String date = formatValue.substring(6, 8);
			formattedTime = year + "-" + month + "-" + date;

		} catch (Exception e) {

		}
		return formattedTime;
	}

	public class ViewHolder {
		TextView mGroupName;
		LinearLayout mListModules;
	}

	/**
	 * Cycles through ten fixed colors on index modulo 10, so the 13th tile built (index 13) uses
	 * case 3. The default branch is reached only if the remainder is negative.
	 */
	private int getRandomModuleBackgroundColor() {
		int randomColor;
		int i = index % 10;

		switch (i) {
		case 0:
			randomColor = Color.parseColor("#14b8a5");
			break;
		case 1:
			randomColor = Color.parseColor("#ff6f00");
			break;
		case 2:
			randomColor = Color.parseColor("#193606");
			break;
		case 3:
			randomColor = Color.parseColor("#707070");
			break;
		case 4:
			randomColor = Color.parseColor("#073a75");
			break;
		case 5:
			randomColor = Color.parseColor("#046357");
			break;
		case 6:
			randomColor = Color.parseColor("#198020");
			break;
		case 7:
			randomColor = Color.parseColor("#99031a");
			break;
		case 8:
			randomColor = Color.parseColor("#550457");
			break;
		case 9:
			randomColor = Color.parseColor("#de8912");
			break;
		default:
			randomColor = Color.parseColor("#FFFFFF");
		}
		return randomColor;
	}

	/**
	 * Splits on single spaces and puts a newline before every even-numbered word, giving two words
	 * per line. For example "a b c d e" becomes "a b\nc d\ne". Repeated spaces yield empty tokens,
	 * and those empty tokens still count toward the pairing.
	 */
	private String getMultiLineText(String moduleTitle) {

		String[] contentTokens = moduleTitle.split(" ");

		String multilineText = contentTokens[0];

		for (int index = 1; index < contentTokens.length; index++) {

			if (index % 2 == 0)
				multilineText += ("\n") + contentTokens[index];
			else
				multilineText += (" ") + contentTokens[index];

		}
		return multilineText;

	}
}
