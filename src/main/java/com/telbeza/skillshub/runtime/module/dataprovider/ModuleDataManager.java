/*
 * Gives callers one entry point to a module's groups, module data, sections, skills and questions,
 * creating each provider lazily on first use and initializing it with the base path from the
 * constructor. Each provider field has its own lock, so concurrent first requests for one provider
 * get a single instance. Requests for different providers don't wait on each other. A provider is
 * initialized with the Context from the call that first created it; later calls' Contexts are not
 * passed to it. The skill and question lookups first check that the requested section, and skill,
 * appear in the module's lists, and return null otherwise.
 */
package com.telbeza.skillshub.runtime.module.dataprovider;

import android.content.Context;

import com.telbeza.skillshub.api.module.models.Group;
import com.telbeza.skillshub.api.module.models.Module;
import com.telbeza.skillshub.api.module.models.ModuleSection;
import com.telbeza.skillshub.api.module.models.Question;
import com.telbeza.skillshub.api.module.models.SkillItem;
import com.telbeza.skillshub.api.module.utils.ParameterVerifier;

import java.util.List;

public class ModuleDataManager {

    private GroupDataProvider mGroupDataProvider = null;
    private ModuleDataProvider mModuleDataProvider = null;
    private ModuleSectionDataProvider mModuleSectionDataProvider = null;
    private SkillItemDataProvider mSkillItemDataProvider = null;
    private QuestionsDataProvider mQuestionItemDataProvider = null;

    /**
     * One lock per provider field; each guards only the lazy creation of that field.
     */
    private Object mGroupLock = new Object();
    private Object mModuleLock = new Object();
    private Object mModuleSectionLock = new Object();
    private Object mSkillLock = new Object();
    private Object mQuestionLock = new Object();

    /**
     * Passed unchanged to init of every provider this manager creates.
     */
    private String mModuleBasePath;
    private String mModuleId;

    /**
     * Both arguments must be non-empty strings before they are stored.
     */
    public ModuleDataManager(String moduleId, String moduleBasePath) {
        ParameterVerifier.verifyNonEmptyString(moduleId, "Module Id cannot be empty");
        ParameterVerifier.verifyNonEmptyString(moduleBasePath, "Module base path cannot be empty");
        
        mModuleId = moduleId;
        mModuleBasePath = moduleBasePath;
    }

    /**
     * Sections come from the section provider built with the base path given at construction.
     */
    public List<ModuleSection> getSections(Context context, String moduleId) {

        ParameterVerifier.verifyNotNull(context, "Context cannot be null");
        ParameterVerifier.verifyNonEmptyString(moduleId, "module Id cannot be empty");

        ModuleSectionDataProvider moduleSectionDataProvider = 
                getModuleSectionDataProvider(context);
        return moduleSectionDataProvider.getSectionList();
    }

    /**
     * Resolved through the module provider, which is created and initialized on the first call.
     */
    public Module getModule(Context context, String moduleId) {
        ParameterVerifier.verifyNotNull(context, "Context cannot be null");
        
        ModuleDataProvider moduleDataProvider = getModuleDataProvider(context);
        return moduleDataProvider.getModule(moduleId);
    }

    /**
     * Each call makes the group provider reparse modules.json, so the returned list is a fresh one
     * reflecting the file now.
     */
    public List<Group> getGroups(Context context, String userId){
        ParameterVerifier.verifyNotNull(context, "Context cannot be null");
        
        GroupDataProvider groupDataProvider = getGroupDataProvider(context);
        List<Group> groupList = groupDataProvider.getGroupList(userId);
        return groupList;
    }
    
    /**
     * Reads modules.json afresh on each call, independent of any earlier getGroups call.
     */
    public boolean isAllModulesInstalled(Context context, String userId){
        ParameterVerifier.verifyNotNull(context, "Context cannot be null");
        
        GroupDataProvider groupDataProvider = getGroupDataProvider(context);
        boolean isAllModulesInstalled = groupDataProvider.isAllModulesInstalled(userId);
        return isAllModulesInstalled;
    }
    
    public List<SkillItem> getSkillList(Context context) {
        ParameterVerifier.verifyNotNull(context, "Context cannot be null");
        
        SkillItemDataProvider skillItemDataProvider = getSkillItemDataProvider(context);
        return skillItemDataProvider.getSkillList();
    }

    /**
     * For example, if sectionId 3 yields a section that is in the module's section list, that
     * section's skill ids go to the skill provider; otherwise the result is null rather than an
     * empty list.
     */
    public List<SkillItem> getSkillList(Context context, int sectionId) {

         ParameterVerifier.verifyNotNull(context, "Context cannot be null");
         
         ModuleSectionDataProvider moduleSectionDataProvider = 
                 getModuleSectionDataProvider(context);
         SkillItemDataProvider skillItemDataProvider = getSkillItemDataProvider(context);
         
         List<ModuleSection> sectionList = moduleSectionDataProvider.getSectionList();
         ModuleSection section = moduleSectionDataProvider.getSection(sectionId);
         
         List<SkillItem> skillList = null;
         
         if (sectionList.contains(section)) {
         
             //fetch skills only if requested section belongs to current module
             List<Integer> skillIds = section.getSkillList(); 
             skillList = skillItemDataProvider.getSkillList(skillIds);
         }
         return skillList;
  }
    
     /**
      * Both the section for sectionId and the skill for skillId must appear in the module's
      * section and skill lists; otherwise null is returned. When they do, the questions are those
      * whose uids the skill lists.
      */
     public List<Question> getQuestionList(Context context, int sectionId, int skillId) {
        
        ParameterVerifier.verifyNotNull(context, "Context cannot be null");
        
        ModuleSectionDataProvider moduleSectionDataProvider = 
                getModuleSectionDataProvider(context);
        SkillItemDataProvider skillItemDataProvider = getSkillItemDataProvider(context);
        QuestionsDataProvider questionsDataProvider = getQuestionItemDataProvider(context);
        
        List<ModuleSection> sectionList = moduleSectionDataProvider.getSectionList();
        ModuleSection section = moduleSectionDataProvider.getSection(sectionId);
        List<SkillItem> skillList = skillItemDataProvider.getSkillList();
        SkillItem skill = skillItemDataProvider.getSkill(skillId);
        List<Question> questionList = null;

        if (sectionList.contains(section) && skillList.contains(skill)) {

          //fetch questions only if requested skill belongs to current module
          List<Integer> questionUids = skill.getQuestionList();
          questionList = questionsDataProvider.getQuestionList(questionUids);
        }
        return questionList;
      }

    /**
     * Creation and init happen inside the lock, so a second caller waits and then receives the
     * same initialized instance, never a half-initialized one.
     */
    private GroupDataProvider getGroupDataProvider(Context context) {
        synchronized (mGroupLock) {
        if (mGroupDataProvider == null) {
            mGroupDataProvider = new GroupDataProvider();
            initEntityDataProvider(context, mGroupDataProvider);
        }
        return mGroupDataProvider;
        }
    }

    private ModuleDataProvider getModuleDataProvider(Context context) {
        synchronized (mModuleLock) {
        if (mModuleDataProvider == null) {
            mModuleDataProvider = new ModuleDataProvider();
            initEntityDataProvider(context, mModuleDataProvider);
        }
        return mModuleDataProvider;
        }
    }
    
    private ModuleSectionDataProvider getModuleSectionDataProvider(Context context) {
        synchronized (mModuleSectionLock) {
        if (mModuleSectionDataProvider == null) {
            mModuleSectionDataProvider = new ModuleSectionDataProvider();
            initEntityDataProvider(context, mModuleSectionDataProvider);
        }
        return mModuleSectionDataProvider;
        }
    }
    
    private SkillItemDataProvider getSkillItemDataProvider(Context context) {
        synchronized (mSkillLock) {
        if (mSkillItemDataProvider == null) {
            mSkillItemDataProvider = new SkillItemDataProvider();
            initEntityDataProvider(context, mSkillItemDataProvider);
        }
        return mSkillItemDataProvider;
        }
    }
    
    private QuestionsDataProvider getQuestionItemDataProvider(Context context) {
        synchronized (mQuestionLock) {
        if (mQuestionItemDataProvider == null) {
            mQuestionItemDataProvider = new QuestionsDataProvider();
            initEntityDataProvider(context, mQuestionItemDataProvider);
        }
        return mQuestionItemDataProvider;
        }
    }

    /**
     * Every provider gets the same base path; the Context is the one from the call that first
     * created that provider.
     */
    private void initEntityDataProvider(Context context, EntityDataProvider entityDataProvider) {
        if(entityDataProvider != null) {
        entityDataProvider.init(context, mModuleBasePath);
        }
    }
}
