/*
 * Shows the module content tree as plain text in one TextView. onStart connects a module manager,
 * and once connected, a background task walks modules, then sections, then skills, then questions.
 * The task builds an indented listing that onPostExecute places in the console view. onStop
 * cancels the task and disconnects, so each start makes a new connection and a new task.
 */
package com.telbeza.skillshub.activities;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.telbeza.skillshub.R;
import com.telbeza.skillshub.analytics.AnalyticsManager;
import com.telbeza.skillshub.api.module.ConnectionCallback;
import com.telbeza.skillshub.api.module.SkyscapeModuleAPI;
import com.telbeza.skillshub.api.module.SkyscapeModuleManager;
import com.telbeza.skillshub.api.module.models.ModuleSection;
import com.telbeza.skillshub.api.module.models.Question;
import com.telbeza.skillshub.api.module.models.SkillItem;

import io.fabric.sdk.android.Fabric;

import java.util.List;

public class SkillsHubClientActivity extends Activity {
    private static final String TAG = SkillsHubClientActivity.class.getSimpleName() ;
    private TextView mConsole;
    private ModuleContentFetcherAsyncTask mFetcherAsyncTask;

    private SkyscapeModuleManager mSkyscapeModuleManager;
    /** The module manager holds its callback weakly, so this field keeps it alive. */
    private ConnectionCallback mConnectionCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is set up before the layout and the other services.
        Fabric.with(this, new Crashlytics());
        Log.i(TAG, "onCreate()");
        setContentView(R.layout.activity_main);
        AnalyticsManager.getInstance(getBaseContext());
        mConsole = (TextView) findViewById(R.id.console);

        /**
         * Create an instance of ModuleManager; it connects to the content provider in onStart()
         */
        mSkyscapeModuleManager = new SkyscapeModuleManager(getApplicationContext());
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "onStart()");

        // Connecting in onStart pairs with the disconnect in onStop, so the tree is rebuilt each
        // time the activity becomes visible.
        mSkyscapeModuleManager.connect(mConnectionCallback = new ConnectionCallback() {
            @Override
            public void onConnected() {
                mFetcherAsyncTask = new ModuleContentFetcherAsyncTask();
                mFetcherAsyncTask.execute();
            }

            @Override
            public void onDisconnected() {
            }
        });
    }
    @Override
    protected void onStop(){
        // The task field is null if no connection ever completed; cancel(true) also interrupts a
        // running background walk.
        if (mFetcherAsyncTask != null) {
            mFetcherAsyncTask.cancel(true);
        }
        if (mSkyscapeModuleManager != null) {
            mSkyscapeModuleManager.disconnect();
        }
        super.onStop();
    }
    private class ModuleContentFetcherAsyncTask extends AsyncTask<Void, Void, String>{

        /**
         * Each task instance has its own builder, so output never accumulates across restarts.
         */
        final StringBuilder stringBuilder = new StringBuilder();
        @Override
        protected String doInBackground(Void... params) {
            SkyscapeModuleAPI moduleManager = mSkyscapeModuleManager.getModuleManager();
            List<com.telbeza.skillshub.api.module.models.Module> moduleList = moduleManager.getModuleList(null);

            for(com.telbeza.skillshub.api.module.models.Module module : moduleList){

                String moduleId = module.getModuleId();
                stringBuilder.append("Module:"+moduleId+"\n");
                List<ModuleSection> sectionList = moduleManager.getSectionList(null,moduleId);

                for(ModuleSection section : sectionList){
                    stringBuilder.append("\tSection:"+section.getSectionTitle()+"\n");

                    List<SkillItem> skillItemList = moduleManager.getSkillList(null,moduleId,section.getSectionId());

                    for(SkillItem skillItem : skillItemList){
                        stringBuilder.append("\t\tSkill:"+skillItem.getSkillTitle() + "::" + skillItem.getSkillLocalUrl() + "\n");

                        List<Question> questionsList = moduleManager.getQuestionList(null,moduleId,section.getSectionId(),skillItem.getSkillId());

                        for(Question question : questionsList){
                            stringBuilder.append("\t\t\tQuestion:"+question.getQuestion()+"\n");

                        }
                    }
                }
            }
            return stringBuilder.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the UI thread; a task cancelled in onStop gets onCancelled instead, so the
            // view is not written.
            mConsole.setText(result);
        }
    }
}
