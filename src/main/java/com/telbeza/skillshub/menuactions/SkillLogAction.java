/*
 * Opens SkillLogActivity for the skill the fragment currently shows, passing the section id given
 * at construction and the skill's id, title and question list as extras. The result comes back
 * under request code 1.
 */
package com.telbeza.skillshub.menuactions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.library.elasticmenu.menuactions.MenuItemAction;
import com.telbeza.skillshub.activities.SkillLogActivity;
import com.telbeza.skillshub.api.module.models.SkillItem;
import com.telbeza.skillshub.fragments.BaseFragment;
import com.telbeza.skillshub.fragments.MenuActionListener;

import java.util.ArrayList;

public class SkillLogAction implements MenuItemAction {

    private Context mContext;
    private static final String QUESTION_LIST = "question_list";
    private static final String SECTION_ID = "section_id";
    private static final String SKILL_ID = "skill_id";
    private static final String SKILL_TITLE = "skill_title";
    private MenuActionListener mListener;
    private int mSectionId;

    /**
     * The fragment must implement MenuActionListener, since the cast throws otherwise.
     */
    public SkillLogAction(BaseFragment fragment,Activity context, int section_id) {
        mContext = context;
        mSectionId = section_id;
        mListener=(MenuActionListener) fragment;
    }

    @Override
    public boolean invoke() {
        SkillItem skillItem = mListener.getCurrentItem();

        Intent intent = new Intent(mContext, SkillLogActivity.class);
        intent.putExtra(SECTION_ID, mSectionId);
        intent.putExtra(SKILL_ID, skillItem.getSkillId());
        intent.putExtra(SKILL_TITLE, skillItem.getSkillTitle());
        // The cast needs getQuestionList to return an ArrayList at run time; any other List type
        // throws here.
        intent.putIntegerArrayListExtra(QUESTION_LIST, (ArrayList<Integer>) skillItem.getQuestionList());
        ((Activity) mContext).startActivityForResult(intent, 1);
        return true;
    }

}
