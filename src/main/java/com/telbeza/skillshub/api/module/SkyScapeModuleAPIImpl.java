/*
 * Adapts the bound remote module service to the SkyscapeModuleAPI contract, and
 * SkyscapeModuleManager builds it once the bind succeeds. Each override makes exactly one call on
 * the stored service proxy with its arguments unchanged and hands back whatever the proxy returns.
 * No results are cached or changed, so two calls with the same arguments reach the remote side
 * twice.
 */
package com.telbeza.skillshub.api.module;

import android.os.RemoteException;

import com.telbeza.skillshub.api.module.models.Group;
import com.telbeza.skillshub.api.module.models.Module;
import com.telbeza.skillshub.api.module.models.ModuleSection;
import com.telbeza.skillshub.api.module.models.Question;
import com.telbeza.skillshub.api.module.models.SkillItem;

import java.util.List;

/**
 * Forwards each call to the bound remote service. A RemoteException is caught and discarded, so
 * the caller gets the method's default instead: null for objects and lists, false for the install
 * check and 0 for the timestamp.
 */
public class SkyScapeModuleAPIImpl extends SkyscapeModuleAPI{

    private final String TAG = SkyScapeModuleAPIImpl.class.getSimpleName();
    /**
     * Only the constructor assigns this field, so every call goes through the proxy created for
     * one service connection.
     */
    private ISkyscapeModuleService mSkyscapeModuleService;

    /**
     * There is no null check here: a null proxy makes the first call throw a NullPointerException,
     * which the RemoteException handlers do not catch.
     */
    public SkyScapeModuleAPIImpl(ISkyscapeModuleService pSkyscapeModuleService){
        this.mSkyscapeModuleService = pSkyscapeModuleService;
    }

    @Override
    public Module getModule(String pModuleId) {
        Module module = null;
        try {
            module = mSkyscapeModuleService.getModule(pModuleId);
        } catch (RemoteException e) {
        }
        return module;
    }

    public List<Module> getModuleList(String userId){
        List<com.telbeza.skillshub.api.module.models.Module> moduleList = null;
        try {
            moduleList = mSkyscapeModuleService.getModuleList(userId);

        } catch (RemoteException e) {
        }
        return moduleList;
    }

    public List<Group> getGroupList(String userId, String moduleId){
        List<com.telbeza.skillshub.api.module.models.Group> groupList = null;
        try {
            groupList = mSkyscapeModuleService.getGroupList(userId, moduleId);

        } catch (RemoteException e) {
        }
        return groupList;
    }

    @Override
    public boolean isAllModulesInstalled(String currentUserId, String currentGroupId) {
        // Stays false when the remote call throws.
        boolean isAllModulesInstalled = false;
        try {
            isAllModulesInstalled = mSkyscapeModuleService.isAllModulesInstalled(currentUserId, currentGroupId);
        } catch (RemoteException e) {
        }
        return isAllModulesInstalled;
    }

    @Override
    public List<ModuleSection> getSectionList(String userId, String moduleId) {

        List<ModuleSection> moduleSectionList = null;
        try {
            moduleSectionList = mSkyscapeModuleService.getSectionList(userId, moduleId);

        } catch (RemoteException e) {
        }

        return moduleSectionList;
    }

    @Override
    public List<SkillItem> getSkillList(String userId, String moduleId, int sectionId) {

        List<SkillItem> skillItemList = null;
        try {
            skillItemList = mSkyscapeModuleService.getSkillList(userId, moduleId, sectionId);

        } catch (RemoteException e) {
        }
        return skillItemList;
    }

    @Override
    public List<Question> getQuestionList(String userId, String moduleId, int sectionId, int skillId){
        List<Question> questionList = null;
        try {
            questionList = mSkyscapeModuleService.getQuestionList(userId, moduleId, sectionId, skillId);

        } catch (RemoteException e) {
        }
        return questionList;
    }

    @Override
    public long getModuleTimeStamp(String userId, String moduleId){
        long moduleTimeStamp = 0;
        try {
            // The API method forwards to the service method spelled getMouduleTimeStamp, and a
            // remote failure leaves the 0 set above.
            moduleTimeStamp = mSkyscapeModuleService.getMouduleTimeStamp(userId, moduleId);

        } catch (RemoteException e) {
        }
        return moduleTimeStamp;
    }
}
