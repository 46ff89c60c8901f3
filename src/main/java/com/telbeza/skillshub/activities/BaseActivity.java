/*
 * Declares string constants, named as keys, that subclasses inherit; it adds no behaviour to
 * Activity and is never created directly.
 */
package com.telbeza.skillshub.activities;

import android.app.Activity;

public abstract class BaseActivity extends Activity {

	public static final String SKILL_ID = "skill_id";
	public static final String SKILL_TITLE = "skill_title";
	public static final String HYPER_LINK = "hyper_link";
	public static final String QUESTION_INDEX = "question_index";
	public static final String SECTION_ID = "section_id";

}
