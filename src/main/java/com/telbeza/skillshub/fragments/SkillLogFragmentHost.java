/*
 * Contract for the host of skill-log fragments: update learned, clinic and lab practice statuses,
 * and read the learned status, log manager and log status.
 */
package com.telbeza.skillshub.fragments;

import com.telbeza.skillshub.api.module.SkillLogManager;
import com.telbeza.skillshub.api.module.models.SkillLogStatus;

public interface SkillLogFragmentHost extends FragmentHost {
	void updateSkillLearnedStatus(int status);
	void updatePracticedInClinicStatus(int status);
	void updatePracticedInLabStatus(int status);
	int getLearnedStatus();
	SkillLogManager getLogManager();
	SkillLogStatus getSkillLogStatus();
	
}
