/*
 * Abstract support-library Fragment base for skill-log screens, holding shared argument key
 * constants and a tag taken from BaseFragment's class name.
 */
package com.telbeza.skillshub.fragments;

import android.support.v4.app.Fragment;

public abstract class SkillLogBaseFragment extends Fragment {

	public static final String SECTION_ID = "section_id";
	public static final String SKILL_ID = "skill_id";
	public static final String QUESTION_INDEX = "question_index";
	public static final String SKILL_TITLE="skill_title";

	public String getFragmentTag() {
		return BaseFragment.class.getSimpleName();
	}
}
