/*
 * Moves the skill WebView to the previous item in the list, scrolls back to the top and tells the
 * fragment with callback(false). The index is held per instance, so each tap steps one back until
 * the first item.
 */
package com.telbeza.skillshub.menuactions;

import android.webkit.WebView;

import com.library.elasticmenu.menuactions.MenuItemAction;
import com.telbeza.skillshub.api.module.models.SkillItem;
import com.telbeza.skillshub.component.SkillsHubScrollView;
import com.telbeza.skillshub.fragments.MenuActionListener;

import java.util.ArrayList;

public class PrevItemAction implements MenuItemAction {

	private MenuActionListener mFragmentCallback;
	private WebView mWebView;
	private ArrayList<SkillItem> mSkillList;
	private int mSkillItemIndex;
	private SkillsHubScrollView mScrollView;

	public PrevItemAction(MenuActionListener callback, WebView wv, ArrayList<SkillItem> skillList, int index, SkillsHubScrollView scrollview) {
		mWebView = wv;
		mSkillList = skillList;
		mSkillItemIndex = index;
		mFragmentCallback = callback;
		mScrollView = scrollview;
	}

	@Override
	public boolean invoke() {
		// At index 0 nothing loads and no callback fires, but the tap still counts as handled.
		if (mSkillItemIndex > 0) {
			mScrollView.scrollTo(0, 0);
            SkillItem skill = mSkillList.get(mSkillItemIndex - 1);
			mWebView.loadUrl(skill.getSkillLocalUrl());
			mSkillItemIndex--;
			mFragmentCallback.callback(false);
		}
		return true;
	}
}
