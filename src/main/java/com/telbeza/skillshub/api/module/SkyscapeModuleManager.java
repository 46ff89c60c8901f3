/*
 * Connects a client app to a separate runtime app, addressed by fixed package and class names.
 * connect checks that the runtime's service can be resolved, binds to it and, once bound, wraps
 * the binder in SkyScapeModuleAPIImpl, which getModuleManager then returns. The static helpers do
 * not need a binding: each sends one startService intent, carrying named extras, to a runtime
 * service for module-list sync, per-module content sync, backup check, restore fetch or restore
 * save. Module content downloads are chained one at a time: a processed broadcast moves a shared
 * static index forward and asks for the user's next module until the list runs out.
 */
package com.telbeza.skillshub.api.module;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import com.telbeza.skillshub.api.module.exceptions.APIConnectionException;
import com.telbeza.skillshub.api.module.models.Module;
import com.telbeza.skillshub.api.module.models.User;
import com.telbeza.skillshub.api.module.receiver.ModuleProcessedReceiver;
import com.telbeza.skillshub.api.module.utils.ModulePreferences;
import com.telbeza.skillshub.api.module.utils.ParameterVerifier;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SkyscapeModuleManager {

	/**
	 * Every intent below is explicit, targeting these package and class names, so the runtime must
	 * keep these exact names.
	 */
	private static final String RUNTIME_CONTAINER_APP_PACKAGE_NAME = "com.telbeza.skillshub";
	private static final String SERVICE_CLASS_NAME = "com.telbeza.skillshub.runtime.module.service.ModuleManagerService";
	private static final String MODULE_SYNC_SERVICE_CLASS_NAME = "com.telbeza.skillshub.runtime.module.service.ModuleFetcherService";
	private static final String MODULE_LIST_SERVICE_CLASS_NAME = "com.telbeza.skillshub.runtime.module.service.ModuleListFetcherService";
	private static final String CHECK_BACKUP_SERVICE_CLASS_NAME = "com.telbeza.skillshub.runtime.module.service.CheckBackupService";
	private static final String RESTORE_FETCH_SERVICE_CLASS_NAME = "com.telbeza.skillshub.runtime.module.service.RestoreDataFetchService";
	private static final String RESTORE_SAVE_SERVICE_CLASS_NAME = "com.telbeza.skillshub.runtime.module.service.RestoreDataSaveService";
	
	/**
	 * Extra keys read by the runtime services; the values must match on the receiving side.
	 */
	private static final String MODULE_ID = "module_id";
	private static final String MODULE_MANIFEST_LOC = "module_manifest_loc";
	private static final String MODULE_ZIP_LOC = "module_zip_loc";
	private static final String CURRENT_USERNAME = "user_name";
	private static final String CURRENT_USERID = "user_id";
	private static final String FORCE_FLAG = "force_flag";
	private static final String RESTORED_DATA = "restored_data";
	
	/**
	 * This is static, so all manager instances share one download position; autoDownloadModuleList
	 * resets it to 0.
	 */
	private static int mCurrentDownloadIndex = 0;
	private Boolean mIsBound = false;
	private ModuleProcessedReceiver mModuleProcessedListener;

	/**
	 * A weak reference, so the manager does not keep the caller's callback, for example an
	 * activity, alive; a collected callback simply gets no notifications.
	 */
	private WeakReference<ConnectionCallback> mConnectionCallbackRef;
	private SkyscapeModuleAPI mSkyscapeModuleAPI;
	private Context mContext;
	
	public SkyscapeModuleManager(Context context) {
		// The application context is kept so that binding and receiver registration do not hold on
		// to a short-lived caller context.
		mContext = context.getApplicationContext();
		mModuleProcessedListener = new ModuleProcessedReceiver() {

			@Override
			public void moduleProcessed(String moduleId,
					Boolean moduleDownloadSuccess) {
				// The index is incremented before use whether or not the download succeeded. After
				// module 0 is processed it fetches index 1, so a failed module is skipped rather
				// than retried.
				fetchModuleContentAt(++mCurrentDownloadIndex);
			}
		};
	}

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName pComponentName, IBinder pService) {

			// The API wrapper is rebuilt on every connection, so a reconnect replaces the proxy
			// that getModuleManager hands out.
			mIsBound = true;
			mSkyscapeModuleAPI = new SkyScapeModuleAPIImpl(ISkyscapeModuleService.Stub.asInterface(pService));
			if (mConnectionCallbackRef != null) {
				ConnectionCallback connectionCallback = mConnectionCallbackRef.get();
				if (connectionCallback != null) {
					connectionCallback.onConnected();
				}
			}else{
				// If the service connects while no callback was ever registered, the binding is
				// dropped right away.
				disconnect();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName pComponentName) {

			mIsBound = false;
			if (mConnectionCallbackRef != null) {
				ConnectionCallback connectionCallback = mConnectionCallbackRef.get();
				if (connectionCallback != null) {
					connectionCallback.onDisconnected();
				}
			}
		}
	};

	public void connect(ConnectionCallback connectionCallback) {
		mConnectionCallbackRef = new WeakReference<ConnectionCallback>(connectionCallback);
		// The receiver is registered before the checks below, so it stays registered even when
		// connect throws.
		mModuleProcessedListener.registerListener(mContext);
		if (!mIsBound) {
			Intent serviceIntent = getServiceIntent();
			List<ResolveInfo> packageServiceList = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
			// An empty result means no installed app exposes the runtime service, so the bind is
			// not attempted.
			if (packageServiceList.size() == 0) {
				throw new APIConnectionException("SkllsHub runtime not installed.");
			}
			// mIsBound becomes true only later, in onServiceConnected, so a second connect made
			// before that callback passes the bound check and binds again.
			mContext.bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
		} else {
			throw new APIConnectionException("Client already connected");
		}
	}

	public void disconnect() {
		// The receiver is unregistered first, so it is removed even when this throws because no
		// binding exists.
		mModuleProcessedListener.unRegisterListener(mContext);
		if (mIsBound) {
			mContext.unbindService(mConnection);
			mIsBound = false;
		} else {
			throw new APIConnectionException("Client already disconnected");
		}
	}

	public Boolean isConnected() {
		return mIsBound;
	}

	private Intent getServiceIntent() {
		Intent serviceIntent = new Intent();
		ComponentName serviceComponent = new ComponentName(RUNTIME_CONTAINER_APP_PACKAGE_NAME, SERVICE_CLASS_NAME);
		serviceIntent.setComponent(serviceComponent);
		return serviceIntent;
	}

	public SkyscapeModuleAPI getModuleManager() {
		// This throws until onServiceConnected has run; a successful connect call alone is not
		// enough.
		ParameterVerifier.verifyNotNull(mSkyscapeModuleAPI, "Connect should be invoked before accessing module manager");
		return mSkyscapeModuleAPI;
	}
	
	public static void requestModuleContentSync(Context context, String moduleId, String moduleManifestLoc, String moduleZipLoc, boolean forceFlag){
		Intent moduleSyncIntent = new Intent();
		moduleSyncIntent.putExtra(MODULE_ID, moduleId);
		moduleSyncIntent.putExtra(MODULE_MANIFEST_LOC, moduleManifestLoc);
		moduleSyncIntent.putExtra(MODULE_ZIP_LOC, moduleZipLoc);
		// fetchModuleContentAt always passes true for the force flag.
		moduleSyncIntent.putExtra(FORCE_FLAG, forceFlag);
		ComponentName service = new ComponentName(RUNTIME_CONTAINER_APP_PACKAGE_NAME,
												  MODULE_SYNC_SERVICE_CLASS_NAME);
		moduleSyncIntent.setComponent(service);
		context.startService(moduleSyncIntent);
	}
	
	public void fetchModuleContentAt(int currentIndex){
		User user = SkyscapeUserManager.getUser(mContext);
		// getUser never returns null; it creates an empty User if none was set.
		ArrayList<Module> modules = user.getModules();
		// Moving past the end ends the chain with no request. With three modules, indexes 0, 1 and
		// 2 each start a sync, and index 3 does nothing.
		if(modules.size()>currentIndex){
			Module moduleObj = modules.get(currentIndex);
			String moduleId = moduleObj.getModuleId();
			String moduleManifestLoc = moduleObj.getModuleManifestLocation();
			String moduleZipLoc = moduleObj.getModuleZipLocation();
			requestModuleContentSync(mContext, moduleId, moduleManifestLoc, moduleZipLoc, true);
		}
	}
	
	public static void autoDownloadModuleList(Context context, String currentUserName, String currentUserID, String anonymousId, boolean forcedSync){
		boolean isAnonymous;
		
		// A null user id and the id matching anonymousId are treated the same way.
		if(currentUserID == null || currentUserID.equals(anonymousId)){
			isAnonymous = true;
		}else{
			isAnonymous = false;
		}
		
		// The index is reset even when the interval check below skips the sync.
		mCurrentDownloadIndex = 0;
		if(forcedSync || isModuleSyncIntervalElapsed(context)){
			// The timestamp is stored before the request is sent, so a later call within the
			// interval is skipped even if this request fails.
			ModulePreferences.setModuleSyncTimestamp(context, System.currentTimeMillis());
			if(isAnonymous){
				// Anonymous users are sent with "0" as both name and id.
				getModuleList(context, "0", "0");
			}else{
				getModuleList(context, currentUserName, currentUserID);
			}
		}
	}
	
	private static boolean isModuleSyncIntervalElapsed(Context context){
		boolean timeElapsed = false;
		// A stored timestamp of 0 means no sync has happened yet. MODULE_SYNC_INTERVAL is 30
		// minutes.
		if(ModulePreferences.getModuleSyncTimestamp(context) == 0 || (System.currentTimeMillis() - ModulePreferences.getModuleSyncTimestamp(context)) > ModulePreferences.MODULE_SYNC_INTERVAL){
			timeElapsed = true;
		}
		return timeElapsed;
	}
	
	/**
	 * This only starts the runtime's list-fetching service and returns nothing; any result arrives
	 * through the runtime.
	 */
	private static void getModuleList(Context context, String currentUserName, String currentUserID){
		Intent moduleListSyncIntent = new Intent();
		moduleListSyncIntent.putExtra(CURRENT_USERNAME, currentUserName);
		moduleListSyncIntent.putExtra(CURRENT_USERID, currentUserID);
		ComponentName service = new ComponentName(RUNTIME_CONTAINER_APP_PACKAGE_NAME,
				MODULE_LIST_SERVICE_CLASS_NAME);
		moduleListSyncIntent.setComponent(service);
		context.startService(moduleListSyncIntent);
	}
	
	public static void checkForBackupOnServer(Context context, String currentUserId){
		Intent moduleBackupCheckIntent = new Intent();
		// The backup check, the restore fetch and the restore save below each send a single extra
		// to their own runtime service.
		moduleBackupCheckIntent.putExtra(SkyscapeModuleManager.CURRENT_USERID, currentUserId);
		ComponentName service = new ComponentName(RUNTIME_CONTAINER_APP_PACKAGE_NAME,
				CHECK_BACKUP_SERVICE_CLASS_NAME);
		moduleBackupCheckIntent.setComponent(service);
		context.startService(moduleBackupCheckIntent);
	}
	
	public static void restoreDataFromServer(Context context, String currentUserId){
		Intent moduleBackupDownloadIntent = new Intent();
		moduleBackupDownloadIntent.putExtra(SkyscapeModuleManager.CURRENT_USERID, currentUserId);
		ComponentName service = new ComponentName(RUNTIME_CONTAINER_APP_PACKAGE_NAME,
				RESTORE_FETCH_SERVICE_CLASS_NAME);
		moduleBackupDownloadIntent.setComponent(service);
		context.startService(moduleBackupDownloadIntent);
	}
	
	public static void saveRestoredDataToDB(Context context, String data){
		Intent moduleBackupIntent = new Intent();
		// The whole restored payload travels as one string extra in the intent.
		moduleBackupIntent.putExtra(SkyscapeModuleManager.RESTORED_DATA, data);
		ComponentName service = new ComponentName(RUNTIME_CONTAINER_APP_PACKAGE_NAME,
				RESTORE_SAVE_SERVICE_CLASS_NAME);
		moduleBackupIntent.setComponent(service);
		context.startService(moduleBackupIntent);
	}
}
