/*
 * Builds the on-disk paths for downloaded modules under the store root given by DevConfig, and
 * decides which modules count as installed. For module id m1, the extracted directory is root/m1,
 * the archive is root/m1.zip beside it, and the manifest is root/m1/m1.manifest. A module counts
 * as present only when that manifest file exists.
 */
package com.telbeza.skillshub.runtime.module.utils;

import android.content.Context;

import com.telbeza.skillshub.runtime.module.config.DevConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class ModuleSchemaHelper {

    public static final String MANIFEST_FILE_EXTENSION = ".manifest";
    public static final String ZIP_FILE_EXTENSION = ".zip";

    /**
     * Fixed names of the JSON files a module provides; no method in this class reads them.
     */
    public static final String MODULE_FILE = "module.json";
    public static final String SKILLS_FILE = "skills.json";
    public static final String SECTION_FILE = "sections.json";
    public static final String QUESTIONS_FILE = "questions.json";
    public static final String MODULES_FILE = "modules.json";

    public static String getModuleDirectory(Context context, String moduleId) {
        return DevConfig.getModulesStorePath(context) + File.separator + moduleId;
    }

    public static String getModuleZipPath(Context context, String moduleId) {
        return DevConfig.getModulesStorePath(context) + File.separator + moduleId + ZIP_FILE_EXTENSION;
    }

    public static String getManifestPath(Context context, String moduleId) {
        return getModuleDirectory(context, moduleId) + File.separator + moduleId + MANIFEST_FILE_EXTENSION;
    }

    public static boolean checkModuleExistInLocal(Context context, String moduleId) {
        return FileUtils.checkIfExist(getManifestPath(context, moduleId));
    }

    /**
     * Child directories of the store root are kept only if their own manifest exists, so a
     * directory without one is left out of the result.
     */
    public static List<String> getInstalledModules(Context context) {
        List<String> childDirList = FileUtils.getChildDirList(context, DevConfig.getModulesStorePath(context));
        List<String> moduleIdList = new ArrayList<>();
        for (String dirName: childDirList) {
            if (checkModuleExistInLocal(context, dirName)) moduleIdList.add(dirName);
        }
        return moduleIdList;
    }


}
