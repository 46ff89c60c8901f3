/*
 * Extracts downloaded module zips and serves module content to bound clients. ModuleFetcherService
 * starts it with a zip path, and onStartCommand runs importUpdatedZip on a new thread. That method
 * unpacks the zip into the base storage directory and broadcasts MODULE_UPDATED and
 * MODULE_PROCESSED. Bound clients call ModuleBinder, whose lookups go through getOrCreateSession
 * to a per-module ModuleHandle cached in sessions for the life of the service. onCreate first
 * removes a legacy data zip and folder from the base directory.
 */
package com.telbeza.skillshub.repository.module.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.telbeza.skillshub.data.module.binder.ModuleServiceStub;
import com.telbeza.skillshub.data.module.storage.AudioStorage;
import com.telbeza.skillshub.data.module.store.ModuleHandle;
import com.telbeza.skillshub.data.module.model.ModuleAttachment;
import com.telbeza.skillshub.data.module.model.ModuleGroup;
import com.telbeza.skillshub.data.module.model.ModuleInfo;
import com.telbeza.skillshub.data.module.model.ModulePage;
import com.telbeza.skillshub.data.module.model.ModuleTopic;
import com.telbeza.skillshub.data.module.util.Checks;
import com.telbeza.skillshub.data.module.util.DirectoryResolver;
import com.telbeza.skillshub.data.module.util.FileUtils;
import com.telbeza.skillshub.data.module.util.ModuleArchive;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class ModuleManagerService extends Service {

    /**
     * Caches one ModuleHandle per module id; only getOrCreateSession adds entries, and onDestroy
     * empties the map.
     */
    private final Map<String, ModuleHandle> sessions = new ConcurrentHashMap<>();
    private final List<ModuleInfo> modules = new Vector<>();
    /**
     * Guards the check-then-create in getOrCreateSession so two threads cannot each build a handle
     * for the same id.
     */
    private final Object lock = new Object();

    @Override
    public IBinder onBind(Intent intent) {
        return new ModuleBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs on every service creation; any exception is caught and logged, so it never stops
        // the service from starting.
        deleteLegacyData();

        Log.i("Service", "onCreate()");
    }

    @Override
    public void onDestroy() {

        sessions.clear();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        final String zipPath = intent.getStringExtra("zip_path");
        final String moduleId = intent.getStringExtra("module_id");
        // The extras must be present; a missing timestamp reads as 0 through Bundle.getLong.
        final long timestamp = intent.getExtras().getLong("updated_zip_timestamp");
        // extraction runs off the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                importUpdatedZip(moduleId, timestamp, zipPath);
            }
        }).start();

        // START_NOT_STICKY means that if the process is killed, the service is not restarted to
        // redo an unfinished import.
        return START_NOT_STICKY;
    }

    /**
     * Attempts to import module data from a ZIP file
     */
    private void importUpdatedZip(String moduleId, Long timestamp, String zipPath) {
        final String baseDir = AudioStorage.getBaseDir(this);
        try {
            // A false return and a FileNotFoundException both end in a failed MODULE_PROCESSED
            // broadcast; MODULE_UPDATED goes out only on success, before the success broadcast.
            if(ModuleArchive.extract(zipPath, baseDir)) {
                //report that the module was updated
                final Intent intent = new Intent();
                intent.putExtra("module_id", moduleId);
                intent.putExtra("timestamp", timestamp);
                intent.setAction("com.telbeza.skillshub.MODULE_UPDATED");
                sendBroadcast(intent);

                //report the download as successful
                broadcastProcessed(moduleId, true);
            } else {
                broadcastProcessed(moduleId, false);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            broadcastProcessed(moduleId, false);
        }

    }

    private void deleteLegacyData() {

        final String baseDir = AudioStorage.getBaseDir(this);

        try {
            // Both paths sit directly under the base directory: <baseDir>/skillsAppData.zip and
            // <baseDir>/skillsAppData.
            final File legacyDataZip = new File(baseDir, "skillsAppData.zip");
            final File legacyDataDir = new File(baseDir, "skillsAppData");

            FileUtils.deleteFile(legacyDataZip);
            FileUtils.deleteDirectory(legacyDataDir);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private ModuleHandle getOrCreateSession(String id) {
        Checks.checkNotEmpty(id, "Module Id cannot be empty");
        final ModuleHandle session;

        synchronized (lock) {
            // Lookup order is the cached handle first, then a module directory on disk; a missing
            // module returns null without being cached, so a module extracted later is found on
            // the next call.
            if (sessions.containsKey(id)) {
                session = sessions.get(id);
            } else if (DirectoryResolver.hasModule(ModuleManagerService.this, id)) {
                final String path = DirectoryResolver.getModuleDir(ModuleManagerService.this, id);
                session = new ModuleHandle(id, path);
                sessions.put(id, session);
            } else {
                session = null;
            }
        }

        return session;

    }

    /**
     * Returned to clients from onBind; each method that needs a handle answers false or null when
     * the module has none.
     */
    public class ModuleBinder extends ModuleServiceStub {

        @Override
        public boolean isModuleDownloaded(String id) {
            final ModuleHandle session = getOrCreateSession(id);

            return session != null ? session.isDownloaded(ModuleManagerService.this, id) : false;
        }

        @Override
        public ModuleInfo getModuleInfo(String id) {
            final ModuleHandle session = getOrCreateSession(id);

            return session != null ? session.getInfo(ModuleManagerService.this, id) : null;
        }

        @Override
        public List<ModuleInfo> getModules(String userId) {
            // Returns the same shared list whatever the userId, and it is the live Vector field
            // itself rather than a copy.
            return modules;
        }

        @Override
        public List<ModuleTopic> getTopics(String code, String id, int page, int pageSize) {
            final ModuleHandle session = getOrCreateSession(id);
            return session != null ? session.getTopics(ModuleManagerService.this, page, pageSize) : null;
        }

        @Override
        public List<ModuleAttachment> getAttachments(String code, String id) {
            final ModuleHandle session = getOrCreateSession(id);
            return session != null ? session.getAttachments(ModuleManagerService.this, id) :
                    null;
        }

        @Override
        public List<ModulePage> getPages(String code, String id, int page) {
            final ModuleHandle session = getOrCreateSession(id);
            return session != null ? session.getPages(ModuleManagerService.this, page) : null;
        }

        @Override
        public List<ModuleGroup> getGroups(String code, String id) {
            final ModuleHandle session = getOrCreateSession(id);
            return session != null ? session.getGroups(ModuleManagerService.this, code) : null;
        }

        @Override
        public long getModuleTimestamp(String code, String id) {
            // Reads the manifest file directly instead of going through a session, so this works
            // even when no handle exists for the id.
            String manifestPath = DirectoryResolver.getManifestPath(getApplicationContext(), id);
            String timestamp = null;
            try {
                timestamp = FileUtils.readFile(getApplicationContext(), manifestPath);

                // Newlines are stripped before parsing, so a file holding 123 and a trailing
                // newline gives 123; a read error or an empty file makes the method return 0.
                timestamp = timestamp.replace("\n", "");
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (timestamp != null && !"".equals(timestamp)) {
                return Long.valueOf(timestamp);
            } else {
                return 0;
            }
        }

        @Override
        public boolean isModuleAvailable(String code, String id) {
            final ModuleHandle session = getOrCreateSession(id);
            return session != null ? session.isAvailable(ModuleManagerService.this, code) : false;
        }

    }

    private void broadcastProcessed(String moduleId, boolean success) {
        final Intent intent = new Intent();
        intent.putExtra("module_id", moduleId);
        intent.putExtra("module_download_success", success);
        intent.setAction("com.telbeza.skillshub.MODULE_PROCESSED");
        sendBroadcast(intent);
    }
}
