/*
 * Declares the module operations a client reaches through SkyscapeModuleManager.getModuleManager.
 * Lookups go from modules down through groups or sections to skills and then questions, and each
 * step takes the ids picked in the step before.
 */
package com.telbeza.skillshub.api.module;

import com.telbeza.skillshub.api.module.models.Group;
import com.telbeza.skillshub.api.module.models.Module;
import com.telbeza.skillshub.api.module.models.ModuleSection;
import com.telbeza.skillshub.api.module.models.Question;
import com.telbeza.skillshub.api.module.models.SkillItem;

import java.util.List;

public abstract class SkyscapeModuleAPI {
	abstract public List<Module> getModuleList(String userId);
	abstract public Module getModule(String moduleId);
	abstract public List<Group> getGroupList(String userId, String moduleId);
	/**
	 * This takes a group id, while the lookups below it are keyed by module id.
	 */
	abstract public boolean isAllModulesInstalled(String userId, String groupId);
	abstract public List<ModuleSection> getSectionList(String userId, String moduleId);
	abstract public List<SkillItem> getSkillList(String userId, String moduleId, int sectionId);
	abstract public List<Question> getQuestionList(String userId, String moduleId, int sectionId, int skillId);
	/**
	 * This returns a long rather than an object, so an implementation needs its own sentinel for
	 * failure, such as the 0 used by SkyScapeModuleAPIImpl.
	 */
	abstract public long getModuleTimeStamp(String userId, String moduleId);
}
