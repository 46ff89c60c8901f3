/*
 * Base for providers that read a module's files: init stores a non-empty base directory, reload
 * recomputes it from a module id, and getModuleContentPath joins a file name onto it.
 */
package com.telbeza.skillshub.runtime.module.dataprovider;

import android.content.Context;

import com.telbeza.skillshub.api.module.utils.ParameterVerifier;
import com.telbeza.skillshub.runtime.module.utils.ModuleSchemaHelper;

import java.io.File;

abstract class EntityDataProvider {

    protected String mModuleBasePath;

    public void init(Context context, String moduleBasePath) {
        ParameterVerifier.verifyNonEmptyString(moduleBasePath, "Module base path cannot be empty");
        mModuleBasePath = moduleBasePath;
    }

    public void reload(Context context, String moduleId) {
        init(context, ModuleSchemaHelper.getModuleDirectory(context, moduleId));
    }

    /**
     * Needs init or reload to have run first; for example, base "/m/a" and "module.json" give
     * "/m/a/module.json" with Android's separator.
     */
    public String getModuleContentPath(String fileName) {
        ParameterVerifier.verifyNonEmptyString(mModuleBasePath, "Module base path cannot be empty");
        return mModuleBasePath + File.separator + fileName;
    }
}
