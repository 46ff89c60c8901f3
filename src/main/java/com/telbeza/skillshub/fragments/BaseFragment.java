/*
 * Base class for the app's fragments: it holds the bundle argument keys they share, empty
 * callbacks for service connection and module content changes that subclasses can override, and a
 * show/dismiss progress dialog pair that shares mProgressDialog. It also asks the module API
 * whether every module is installed for the module id stored in preferences.
 */
package com.telbeza.skillshub.fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telbeza.skillshub.R;
import com.telbeza.skillshub.api.module.SkyscapeModuleAPI;
import com.telbeza.skillshub.util.PrefUtils;

public abstract class BaseFragment extends Fragment {
	
	public static final String SKILL_TITLE = "skill_title";
	public static final String SECTION_TITLE = "section_title";
	public static final String SKILL_VIDEO = "skill_video";
	public static final String QUESTION_LIST = "question_list";
	public static final String SKILL_ID = "skill_id";
	public static final String SKILL_ITEM_INDEX = "skill_item_index";
	public static final String SECTION_ID = "section_id";
	public static final String MODULE_ID = "module_id";
	public static final String SKILL_LIST = "skill_list";

	protected ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void onServiceConnected() {
		
	}
	
	public void onServiceDisconnected() {
		
	}

	/**
	 * Subclasses that do not override this all return "BaseFragment", so they would share one tag.
	 */
	public String getFragmentTag() {
		return BaseFragment.class.getSimpleName();
	}

	@Override
	public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
	
	public void moduleContentChanged(Long contentChanged) {
		
	}
	
	public void showProgressDialog() {
		// Needs an attached activity, since getActivity() is dereferenced; the dialog is
		// indeterminate with an empty title, and each call replaces the reference, so
		// dismissProgressDialog only reaches the most recent dialog.
		mProgressDialog = ProgressDialog.show(getActivity(), "", getActivity().getResources().getString(R.string.message_wait), true);
	}
	
	public void dismissProgressDialog() {
		// The null check lets dismiss be called safely before any dialog was shown.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	public boolean isAllModulesDownloaded(SkyscapeModuleAPI moduleSDK) {
		// Stays false when no module API is given; otherwise passes null as the first argument
		// along with the current module id from preferences.
		boolean isAllModulesInstalled = false;
		if (moduleSDK != null) {
			isAllModulesInstalled = moduleSDK.isAllModulesInstalled(null, PrefUtils.getCurrentModuleId(getActivity().getApplicationContext()));
		}
		return isAllModulesInstalled;
	}
}
