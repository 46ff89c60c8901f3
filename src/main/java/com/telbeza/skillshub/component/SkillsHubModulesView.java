/*
 * Builds one module card: the constructor inflates the module_item layout into this LinearLayout,
 * looks up its author, timestamp, id, title, inner layout and icon views, and fills them from its
 * arguments. getModuleId later reads the id back from the displayed text, so that text view is
 * where the id is kept.
 */
package com.telbeza.skillshub.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbeza.skillshub.R;

public class SkillsHubModulesView extends LinearLayout {

	private View mModulesViewContainer = null;
	private SkillsHubVerticalTextView mModuleAuthor;
	private SkillsHubVerticalTextView mModuleTimeStamp;
	private TextView mModuleId;
	private TextView mModuleTitle;
	private LinearLayout mModuleLayout;
	private ImageView mModuleImage;

	public SkillsHubModulesView(Context context, String authorName, String ts, String moduleId, String moduleTitle, int bgcolor, Drawable moduleImgDrawable) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, inflate returns this view itself, so the lookups below search
		// the freshly inflated children.
		mModulesViewContainer = inflater.inflate(R.layout.module_item, this, true);

		mModuleAuthor = (SkillsHubVerticalTextView) mModulesViewContainer.findViewById(R.id.txt_module_author);
		mModuleTimeStamp = (SkillsHubVerticalTextView) mModulesViewContainer.findViewById(R.id.txt_module_timestamp);
		mModuleId = (TextView) mModulesViewContainer.findViewById(R.id.txt_module_id);
		mModuleTitle = (TextView) mModulesViewContainer.findViewById(R.id.txt_module_title);
		mModuleLayout = (LinearLayout) mModulesViewContainer.findViewById(R.id.root_inner_module_info);
		mModuleImage = (ImageView) mModulesViewContainer.findViewById(R.id.img_module_icon);

		// A null argument leaves whatever text or image the layout defines by default.
		if (authorName != null) {
			mModuleAuthor.setText(authorName);
		}
		
		if (ts != null) {
			mModuleTimeStamp.setText(ts);
		}
		
		if (moduleId != null) {
			mModuleId.setText(moduleId);
		}
		
		if (moduleTitle != null) {
			mModuleTitle.setText(moduleTitle);
		}

		// The colour is applied unconditionally as a packed ARGB int, so passing 0 gives a fully
		// transparent background.
		mModuleLayout.setBackgroundColor(bgcolor);

		if (moduleImgDrawable != null) {
			mModuleImage.setImageDrawable(moduleImgDrawable);
		}
	}

	public String getModuleId() {
		// If moduleId was null, this returns the layout's default text for that view rather than
		// null.
		return mModuleId.getText().toString();
	}

}
