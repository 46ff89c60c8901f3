/*
 * Bound service that serves module content to clients over the ISkyscapeModuleService binder and
 * extracts downloaded module zips. Each start intent from ModuleFetcherService posts an extraction
 * job to a dedicated HandlerThread, so archives are unzipped one at a time off the main thread.
 * After each job, the cached ModuleDataManager for that module is dropped, the installed list is
 * rebuilt, and MODULE_UPDATED and MODULE_PROCESSED broadcasts report the result. Binder calls
 * resolve a module id to a ModuleDataManager created lazily under mModuleAccessLock and cached in
 * mModuleManagerMap; lookups return null or false when the module is not installed locally.
 */
package com.telbeza.skillshub.runtime.module.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import com.telbeza.skillshub.api.module.ISkyscapeModuleService;
import com.telbeza.skillshub.api.module.models.Group;
import com.telbeza.skillshub.api.module.models.ModuleSection;
import com.telbeza.skillshub.api.module.models.Question;
import com.telbeza.skillshub.api.module.models.SkillItem;
import com.telbeza.skillshub.api.module.utils.ParameterVerifier;
import com.telbeza.skillshub.runtime.module.config.DevConfig;
import com.telbeza.skillshub.runtime.module.dataprovider.ModuleDataManager;
import com.telbeza.skillshub.runtime.module.utils.FileUtils;
import com.telbeza.skillshub.runtime.module.utils.ModuleSchemaHelper;
import com.telbeza.skillshub.runtime.module.utils.ZipUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class ModuleManagerService extends Service {

    /**
     * One ModuleDataManager per module id. getModuleDataManager adds entries, and each extraction
     * job removes its module's entry so the next call rebuilds it.
     */
    private final Map<String, ModuleDataManager> mModuleManagerMap = new ConcurrentHashMap<String, ModuleDataManager>();
    /**
     * Installed modules carrying only their id; populateInstalledModules rebuilds it in place and
     * getModuleList returns it as is.
     */
    private final List<com.telbeza.skillshub.api.module.models.Module> mModuleList = new Vector<com.telbeza.skillshub.api.module.models.Module>();
    
    /**
     * Guards the check-then-create in getModuleDataManager, so concurrent binder calls for the
     * same id build only one manager.
     */
    private final Object mModuleAccessLock = new Object();

    private HandlerThread mExtractThread;
    private Handler mExtractHandler;
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before populateInstalledModules, so the installed list is read after the
        // skillsAppData zip and folder are removed.
        deleteBundledModule();
        populateInstalledModules();
        mExtractThread = new HandlerThread(ModuleManagerService.class.getSimpleName());
        mExtractThread.start();
        mExtractHandler = new Handler(mExtractThread.getLooper());
          Log.i("Service", "onCreate()");
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // The archive is extracted off the main thread, one module at a time.
        mExtractHandler.post(new Runnable() {
            @Override
            public void run() {
                String filePath = intent.getStringExtra(ModuleFetcherService.ZIP_PATH);
                String module_id= intent.getStringExtra(ModuleFetcherService.MODULE_ID);
                // This timestamp, sent by ModuleFetcherService, is echoed in the MODULE_UPDATED
                // broadcast.
                Long zipTimeStamp = intent.getExtras().getLong(ModuleFetcherService.UPDATED_ZIP_TIMESTAMP);
                boolean extracted = checkAndExtractUpdatedModule(module_id,zipTimeStamp,filePath);
                // The cached manager is dropped whether or not the unzip succeeded, so the next
                // binder call builds a fresh one over whatever is on disk.
                mModuleManagerMap.remove(module_id);
                populateInstalledModules();

                // MODULE_UPDATED goes out only after a successful unzip, while MODULE_PROCESSED is
                // sent either way, with the outcome in module_download_success.
                if (extracted) {
                    Intent broadCastIntent = new Intent();

                    broadCastIntent.putExtra("module_id", module_id);
                    broadCastIntent.putExtra("timestamp",zipTimeStamp);
                    broadCastIntent.setAction("com.telbeza.skillshub.MODULE_UPDATED");
                    sendBroadcast(broadCastIntent);
                }
                sendModuleProcessedBroadcast(module_id ,extracted);
            }
        });
        // With START_NOT_STICKY, if the process is killed, the system does not restart the service
        // to redeliver this intent.
        return START_NOT_STICKY;
    }
    private void sendModuleProcessedBroadcast(String module_id ,boolean downLoadFlag){
        Intent broadCastIntent = new Intent();
        broadCastIntent.putExtra("module_id", module_id);
        broadCastIntent.putExtra("module_download_success",downLoadFlag);
        broadCastIntent.setAction("com.telbeza.skillshub.MODULE_PROCESSED");
        sendBroadcast(broadCastIntent);
    }
    /**
     * Unzips the whole archive into the module store; a missing zip returns false, and any other
     * outcome is whatever ZipUtils.unzip returns.
     */
    private boolean checkAndExtractUpdatedModule(String moduleId,Long updatedTimeStamp, String fileName){
        String moduleDirectoryPath = DevConfig.getModulesStorePath(this);
        try {
			return ZipUtils.unzip(this, fileName, moduleDirectoryPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
    }
    
    private void populateInstalledModules() {
        // The list is cleared and refilled rather than replaced, so the same object handed out by
        // getModuleList shows the new contents.
        mModuleList.clear();
        List<String> installedModuleIdList = ModuleSchemaHelper.getInstalledModules(this);
        
        for (String moduleId : installedModuleIdList) {
            com.telbeza.skillshub.api.module.models.Module module = new com.telbeza.skillshub.api.module.models.Module();
            module.setModuleId(moduleId);
            mModuleList.add(module);
        }
    }

    private void deleteBundledModule() {
        String moduleDirectoryPath = DevConfig.getModulesStorePath(this);
        try{
			File bundledZip = new File(moduleDirectoryPath, "skillsAppData.zip");
			File bundledModuleDir = new File(moduleDirectoryPath, "skillsAppData");
			FileUtils.deleteFile(bundledZip);
			FileUtils.deleteDir(bundledModuleDir);
        }
        catch(Exception e){
        	e.printStackTrace();
        }
    }    
    
    /**
     * Returns the cached manager, or builds and caches one when ModuleSchemaHelper finds the
     * module on disk. For a module that is not installed it returns null and caches nothing, so a
     * later install is picked up.
     */
    private ModuleDataManager getModuleDataManager(String moduleId) {

        ModuleDataManager moduleDataManager = null;
        ParameterVerifier.verifyNonEmptyString(moduleId,
                "Module Id cannot be empty");
        synchronized (mModuleAccessLock) {
            if (mModuleManagerMap.containsKey(moduleId)) {
                moduleDataManager = mModuleManagerMap.get(moduleId);
            } else {
                if (ModuleSchemaHelper.checkModuleExistInLocal(this,
                        moduleId)) {
                    moduleDataManager = new ModuleDataManager(
                            moduleId,
                            ModuleSchemaHelper.getModuleDirectory(
                                    this,
                                    moduleId));
                    mModuleManagerMap.put(moduleId, moduleDataManager);
                }
            }

        }
        return moduleDataManager;
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Each bind gets a new stub, but every stub reads this service's shared map and list.
        return new SkyscapeModuleManagerServiceStub();
    }

    @Override
    public void onDestroy() {

        mModuleManagerMap.clear();
        // quit stops the looper without running extraction jobs still waiting in its queue.
        mExtractThread.quit();
        super.onDestroy();
    }

    public class SkyscapeModuleManagerServiceStub extends ISkyscapeModuleService.Stub {

        @Override
        public List<com.telbeza.skillshub.api.module.models.Module> getModuleList(String userId) {
            // The same list is returned for every user id.
            return ModuleManagerService.this.mModuleList;
        }

        @Override
        public List<Group> getGroupList(String userId, String moduleId) {

            List<Group> groupList = null;
            ModuleDataManager moduleDataManager = getModuleDataManager(moduleId);
            if (moduleDataManager != null) {
                groupList = moduleDataManager.getGroups(
                        ModuleManagerService.this,
                        userId);
            }

            return groupList;
        }

        @Override
        public boolean isAllModulesInstalled(String userId, String moduleId) {

            boolean result = false;
            ModuleDataManager moduleDataManager = getModuleDataManager(moduleId);
            if (moduleDataManager != null) {
                result = moduleDataManager.isAllModulesInstalled(
                        ModuleManagerService.this,
                        userId);
            }
            return result;
        }

        @Override
        public List<ModuleSection> getSectionList(String userId, String moduleId) {

            List<ModuleSection> moduleSectionList = null;
            ModuleDataManager moduleDataManager = getModuleDataManager(moduleId);
            if (moduleDataManager != null) {
                moduleSectionList = moduleDataManager.getSections(
                        ModuleManagerService.this,
                        moduleId);
            }

            return moduleSectionList;
        }

        @Override
        public List<SkillItem> getSkillList(String userId,
                String moduleId, int sectionId) {

            List<SkillItem> skillItemList = null;
            ModuleDataManager moduleDataManager = getModuleDataManager(moduleId);
            if (moduleDataManager != null) {
                skillItemList = moduleDataManager.getSkillList(
                        ModuleManagerService.this,
                        sectionId);
            }
            return skillItemList;

        }

        @Override
        public List<Question> getQuestionList(String userId,
                String moduleId, int sectionId, int skillId) {
            List<Question> questionList = null;
            ModuleDataManager moduleDataManager = getModuleDataManager(moduleId);
            if (moduleDataManager != null) {
                questionList = moduleDataManager.getQuestionList(
                        ModuleManagerService.this,
                        sectionId,
                        skillId);
            }
            return questionList;
        }

        @Override
        public long getMouduleTimeStamp(String userId, String moduleId) {
            
            // The manifest file holds the timestamp as text. Newlines are stripped, so "12345\n"
            // becomes 12345, and an IOException or an empty file gives 0.
            long timeStamp = 0L;
            String fileName = ModuleSchemaHelper
                    .getManifestPath(getApplicationContext(), moduleId);
            String result = null;
            try {
                    result = FileUtils.readFile(
                                    getApplicationContext(),
                                    fileName);
                    result = result.replace("\n", "");
            } catch (IOException e) {
                    e.printStackTrace();
            }
            if(result != null && !"".equals(result))
                    timeStamp = Long.valueOf(result);
            
            return timeStamp;
        }

		@Override
		public com.telbeza.skillshub.api.module.models.Module getModule(String moduleId) {

			com.telbeza.skillshub.api.module.models.Module module = null;
            ModuleDataManager moduleDataManager = getModuleDataManager(moduleId);
            if (moduleDataManager != null) {
            	module = moduleDataManager.getModule(
                        ModuleManagerService.this,
                        moduleId);
            }
            
            return module;
		}

    }

}
