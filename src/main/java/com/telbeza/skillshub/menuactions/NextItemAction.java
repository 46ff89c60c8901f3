/*
 * Moves the skill WebView to the next item in the list, scrolls back to the top and tells the
 * fragment with callback(true). The index is kept per instance, so repeated taps step forward, and
 * on the last item nothing happens.
 */
package com.telbeza.skillshub.menuactions;

import android.webkit.WebView;

import com.library.elasticmenu.menuactions.MenuItemAction;
import com.telbeza.skillshub.api.module.models.SkillItem;
import com.telbeza.skillshub.component.SkillsHubScrollView;
import com.telbeza.skillshub.fragments.MenuActionListener;

import java.util.ArrayList;

public class NextItemAction implements MenuItemAction {

	private MenuActionListener mFragmentCallback;
	private WebView mWebView;
	private ArrayList<SkillItem> mSkillList;
	private int mSkillItemIndex;
	private SkillsHubScrollView mScrollView;

	public NextItemAction(MenuActionListener callback, WebView wv, ArrayList<SkillItem> skillList, int index, SkillsHubScrollView scrollview) {
		mWebView = wv;
		mSkillList = skillList;
		mSkillItemIndex = index;
		mFragmentCallback = callback;
		mScrollView = scrollview;
	}

	@Override
	public boolean invoke() {
		// For a list of three, index 2 is the last item, so the tap is ignored while still
		// returning true.
		if (mSkillItemIndex < mSkillList.size() - 1) {
			mScrollView.scrollTo(0, 0);
			SkillItem skill = mSkillList.get(mSkillItemIndex + 1);
			mWebView.loadUrl(skill.getSkillLocalUrl());
			mSkillItemIndex++;
			mFragmentCallback.callback(true);
		}
		return true;
	}
}
