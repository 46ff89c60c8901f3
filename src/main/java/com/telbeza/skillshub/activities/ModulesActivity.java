package com.telbeza.skillshub.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.telbeza.skillshub.R;
import com.telbeza.skillshub.adapters.GroupAdapter;
import com.telbeza.skillshub.api.module.ConnectionCallback;
import com.telbeza.skillshub.api.module.SkyscapeModuleManager;
import com.telbeza.skillshub.util.PrefUtils;

/**
 * The module picker: the user's groups with their modules. Picking one makes it the current module
 * and returns it to the screen that opened the picker.
 */
public class ModulesActivity extends BaseActivity {

	private SkyscapeModuleManager mSkyscapeModuleManager;
	/** The module manager holds its callback weakly, so this field keeps it alive. */
	private ConnectionCallback mConnectionCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modules);
		final ListView groupList = (ListView) findViewById(R.id.list_groups);
		mSkyscapeModuleManager = new SkyscapeModuleManager(getApplicationContext());
		mSkyscapeModuleManager.connect(mConnectionCallback = new ConnectionCallback() {
			@Override
			public void onConnected() {
				groupList.setAdapter(new GroupAdapter(ModulesActivity.this, ModulesActivity.this,
						mSkyscapeModuleManager.getModuleManager().getGroupList(null,
								PrefUtils.getCurrentModuleId(getApplicationContext()))));
			}

			@Override
			public void onDisconnected() {
			}
		});
	}

	public void setUserSelectedModuleId(String moduleId) {
		PrefUtils.setCurrentModuleId(getApplicationContext(), moduleId);
		setResult(RESULT_OK, new Intent().putExtra("module_id", moduleId));
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mSkyscapeModuleManager.isConnected()) {
			mSkyscapeModuleManager.disconnect();
		}
	}
}
