/*
 * Supplies the skill-log pages by position: learn at 0, practice at 1 and quiz home at 2. The page
 * count comes from the constructor and is not tied to those three cases. FragmentPagerAdapter
 * calls getItem only when it holds no fragment yet for a position, and each fragment receives its
 * own position.
 */
package com.telbeza.skillshub.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telbeza.skillshub.fragments.LearnFragment;
import com.telbeza.skillshub.fragments.PracticeFragment;
import com.telbeza.skillshub.fragments.QuizHomeFragment;
import com.telbeza.skillshub.fragments.SkillLogBaseFragment;

	public class SkillLogPagerAdapter extends FragmentPagerAdapter {

    private int mFragmentCount;

    public SkillLogPagerAdapter(FragmentManager fm, int noOfFragments) {
        super(fm);
        this.mFragmentCount = noOfFragments;
    }

    @Override
    public Fragment getItem(int position) {
        SkillLogBaseFragment fragment;

        switch (position) {
            case 0:
                fragment = LearnFragment.newInstance(position);
                break;
            case 1:
                fragment = PracticeFragment.newInstance(position);
                break;
            case 2:
                fragment = QuizHomeFragment.newInstance(position);
                break;
            default:
                // Any position above 2 also gets a quiz home page, so a count of 5 shows quiz home
                // at positions 2, 3 and 4.
                fragment = QuizHomeFragment.newInstance(position);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Returns whatever count the caller passed. A value under 3 hides the later pages.
        return mFragmentCount;
    }
}
