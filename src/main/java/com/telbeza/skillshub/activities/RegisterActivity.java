/*
 * Runs the registration screen: it checks the form, posts it as JSON to the register endpoint, and
 * finishes with a result string the calling screen reads under "key_register_action". The
 * profession spinner is filled by a GET task that starts each time the network receiver,
 * registered between onResume and onPause, calls back. If the server says the account already
 * exists, registration switches to a login request with the same email and password, and a
 * successful login also sends a separate PUT for a non-empty institution. Each network call is an
 * AsyncTask that reads the form fields again on the UI thread in onPostExecute.
 */
package com.telbeza.skillshub.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.telbeza.skillshub.R;
import com.telbeza.skillshub.adapters.NothingSelectedSpinnerAdapter;
import com.telbeza.skillshub.receiver.NetworkChangeReceiver;
import com.telbeza.skillshub.runtime.module.config.ServerURLConfig;
import com.telbeza.skillshub.util.ConnectionDetector;
import com.telbeza.skillshub.util.DialogUtils;
import com.telbeza.skillshub.util.PrefUtils;
import com.telbeza.skillshub.util.Constants;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {
    private static final String TAG = RegisterActivity.class.getSimpleName();
    private EditText mFirstName, mLastName, mInstitution, mEmail, mPassword;
    private Spinner mProfession;
    private Context mContext;
    private Button mRegisterBtn, mSkipRegisterBtn, mLoginBtn, mRegister;
    private ProgressDialog mProgressDialog;

    private NetworkChangeListener mNetworkChangeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Application context, used only by saveUserDetails for the PrefUtils writes.
        mContext = getApplicationContext();

        initViews();
        setButtonActions();
    }

    private void initViews() {
        mFirstName = (EditText) findViewById(R.id.register_first_name);
        mLastName = (EditText) findViewById(R.id.register_last_name);
        mInstitution = (EditText) findViewById(R.id.register_institution);
        mProfession = (Spinner) findViewById(R.id.register_profession);
        mEmail = (EditText) findViewById(R.id.register_email);
        mPassword = (EditText) findViewById(R.id.register_password);
        mRegisterBtn = (Button) findViewById(R.id.btn_register_regpage);
        mSkipRegisterBtn = (Button) findViewById(R.id.btn_skip_regpage);
        mLoginBtn = (Button) findViewById(R.id.btn_login_regpage);
        // Created here but only registered in onResume, so the profession list is fetched only
        // while the activity is in the foreground.
        mNetworkChangeListener = new NetworkChangeListener();
    }

    /**
     * Called only from NetworkChangeListener.onReceive, so the spinner can be refilled every time
     * that receiver fires while registered.
     */
    private void callToGetProfessionList() {
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        Boolean isConnected = cd.isConnectedToInternet();
        if (isConnected) {
            new getProfessionListApiTask().execute();
        } else {
            String message = getResources().getString(R.string.message_check_internet);
            showDialogWithMessage(message);
        }
    }

    private void setAdapterForProfessionSpinner(ArrayList<String> professionList) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, professionList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mProfession.setPrompt(getResources().getString(R.string.profession_hint));
        // The listener is set before the adapter so onItemSelected also handles the first
        // selection that setting the adapter produces.
        mProfession.setOnItemSelectedListener(this);
        // NothingSelectedSpinnerAdapter wraps the plain adapter and uses the
        // spinner_profession_nothing_selected layout for the unselected state.
        mProfession.setAdapter(new NothingSelectedSpinnerAdapter(
                adapter,
                R.layout.spinner_profession_nothing_selected,
                this));
    }

    /**
     * Reads every line and appends '\n' after each one, so the result always ends in a newline
     * unless it is empty. If an IOException happens, the text read so far is returned. The stream
     * is closed in finally, so callers must not reuse it.
     */
    private String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    private void setButtonActions() {
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Validation runs before the connectivity check, so field errors and an
                    // invalid-email or invalid-password dialog can appear even when the device is
                    // offline.
                    Boolean isValidated = validateInput();
                    ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
                    Boolean isConnected = cd.isConnectedToInternet();
                    if (isValidated && isConnected) {
                        JSONObject registerJson = new JSONObject();
                        registerJson.put("first_name",mFirstName.getText().toString());
                        registerJson.put("last_name", mLastName.getText().toString());
                        // Institution is optional. It is sent as whatever text is there, including
                        // an empty string.
                        if(mInstitution.getText() != null){
                            registerJson.put("institution", mInstitution.getText().toString());
                        }
                        // Profession is sent only when the spinner returns a selected item.
                        if(mProfession.getSelectedItem() != null){
                            registerJson.put("profession", mProfession.getSelectedItem().toString());
                        }
                        registerJson.put("contact_email", mEmail.getText().toString());
                        registerJson.put("password", mPassword.getText().toString());

                        String registerData = registerJson.toString();
                        new registerApiTask().execute(registerData);
                    }else if(!isConnected){
                        String message = getResources().getString(R.string.message_check_internet);
                        showDialogWithMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mSkipRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callLoginActivityWithResult("skip_register");
            }
        });

        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callLoginActivityWithResult("login");
            }
        });
    }

    private Boolean validateInput() {
        // The && short-circuits. If any field is blank, the regex checks and their dialogs are
        // skipped. If the email fails, the password is not checked, so at most one validation
        // dialog appears per click.
        return (areAllFieldsNotBlank() && isValidEmail() && isValidPassword());
    }

    /**
     * Each of the four required fields is checked separately, without an early return, so every
     * blank field gets its own error marker in one pass. Institution and profession are not
     * checked.
     */
    private Boolean areAllFieldsNotBlank() {
        Boolean validationFlag = true;
        if (mFirstName.getText().toString().length() == 0) {
            mFirstName.setError(getResources().getString(R.string.firstname_hint) + " " + getResources().getString(R.string.is_required));
            validationFlag = false;
        }
        if (mLastName.getText().toString().length() == 0) {
            mLastName.setError(getResources().getString(R.string.lastname_hint) + " " + getResources().getString(R.string.is_required));
            validationFlag = false;
        }
        if (mEmail.getText().toString().length() == 0) {
            mEmail.setError(getResources().getString(R.string.email_hint) + " " + getResources().getString(R.string.is_required));
            validationFlag = false;
        }
        if (mPassword.getText().toString().length() == 0) {
            mPassword.setError(getResources().getString(R.string.password_hint) + " " + getResources().getString(R.string.is_required));
            validationFlag = false;
        }
        return validationFlag;
    }

    private Boolean isValidEmail() {
        String EMAIL_PATTERN = "^[^\\s@]+@[^\\s@]+\\.[^\\s@]{2,}$";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(mEmail.getText().toString());
        Boolean b;
        if (matcher.matches()) {
            b = true;
        } else {
            String message = getResources().getString(R.string.message_invalid_email);
            showDialogWithMessage(message);
            b = false;
        }
        return b;
    }

    private Boolean isValidPassword() {
        // The character class contains both \s and \S, so it accepts any character. The check
        // therefore depends only on length. "abc12" (5) fails, "abc123" (6) passes, and a
        // 13-character password fails.
        String PASSWORD_PATTERN = "^[a-zA-Z0-9\\s!@#$%^@*()_+`~{}:\\”;’,.><?/\\S\\[\\]\\-=]{6,12}$";
        Pattern pattern = Pattern.compile(PASSWORD_PATTERN);
        Matcher matcher = pattern.matcher(mPassword.getText().toString());
        Boolean b;
        if (matcher.matches()) {
            b = true;
        } else {
            String message = getResources().getString(R.string.message_invalid_password);
            showDialogWithMessage(message);
            b = false;
        }
        return b;
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The action string goes back as an extra, REGISTER_REQUEST_CODE is used as the result code,
     * and finish() returns control to the caller. The values used are "skip_register", "login" and
     * "success_register".
     */
    private void callLoginActivityWithResult(String value) {
        Intent intent = new Intent();
        intent.putExtra("key_register_action", value);
        setResult(Constants.REGISTER_REQUEST_CODE, intent);
        finish();
    }

    public void showProgressDialog() {
        // The returned dialog replaces the field's previous reference. A second show before a
        // dismiss would leave the earlier dialog unreachable by dismissProgressDialog.
        mProgressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.message_wait), true);
    }

    public void dismissProgressDialog() {
        // The guard allows this to be called when no dialog was ever shown or it is already
        // closed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void showDialogWithMessage(String message) {
        String title = getResources().getString(R.string.app_name);
        DialogUtils.showAlertDialog(this, title, message);
    }

    /**
     * Stores through PrefUtils a linked-account flag, the server's customer id, and the email read
     * from the form at the moment of the call as the user name.
     */
    private void saveUserDetails(String customerId) {
        PrefUtils.markSkyscapeAccountLinkStatus(mContext, true);
        PrefUtils.setSkyscapeCustomerId(mContext, customerId);
        PrefUtils.setSkyscapeUserName(mContext, mEmail.getText().toString());
    }

    class getProfessionListApiTask extends AsyncTask<Void, Void, ArrayList<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        /**
         * Returns an empty list on any failure. For example, a missing or non-numeric header makes
         * Integer.valueOf throw, and the catch below swallows it. The body must be a JSON array of
         * objects, each with a "ProfessionName" string.
         */
        @Override
        protected ArrayList<String> doInBackground(Void... data) {
            ArrayList<String> professionList = new ArrayList<>();
            try {
                URL url = new URL(ServerURLConfig.PROFESSION_API);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // The server reports the number of professions in a response header
                int count = Integer.valueOf(conn.getHeaderField("professionCount"));
                // The body is read only when the header count is positive. The number of entries
                // added comes from the array length, not from the count.
                if (count > 0) {
                    InputStream in = new BufferedInputStream(conn.getInputStream());
                    String responseString = convertStreamToString(in);
                    JSONArray professions = new JSONArray(responseString);
                    for (int i = 0; i < professions.length(); i++) {
                        professionList.add(professions.getJSONObject(i).getString("ProfessionName"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return professionList;
        }

        @Override
        protected void onPostExecute(ArrayList<String> professionList) {
            dismissProgressDialog();
            super.onPostExecute(professionList);
            // An empty result leaves the spinner with whatever adapter it already had.
            if (professionList.size() > 0) {
                setAdapterForProfessionSpinner(professionList);
            }
        }
    }

    class registerApiTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... registerData) {
            String responseString = "";
            try {
                URL sourceUrl = new URL(ServerURLConfig.REGISTER_API);
                HttpURLConnection conn = (HttpURLConnection) sourceUrl.openConnection();
                // Content-Length is the UTF-8 byte count, not the character count. For example, a
                // name containing "é" adds two bytes for that letter.
                byte[] postDataBytes = registerData[0].getBytes("utf-8");
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Content-Length", String.valueOf(postDataBytes.length));

                conn.setConnectTimeout(30000);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                os.write(postDataBytes);
                os.flush();
                os.close();
                BufferedReader reader;
                // For any status other than 200, the error stream is read, so a JSON error body
                // from the server still reaches onPostExecute.
                if (conn.getResponseCode() == 200) {
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                } else {
                    reader = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                }
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined with spaces, so the JSON is parsed from one line. On any
                    // exception the empty string is returned, and parsing it fails in
                    // onPostExecute.
                    sb.append(line + " ");
                }
                responseString = sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String responseString) {
            super.onPostExecute(responseString);
            dismissProgressDialog();
            // This default message is shown whenever parsing or a getString lookup throws. A
            // missing "message" field therefore also ends up showing it.
            String message = getResources().getString(R.string.default_register_failure_msg);
            try {
                JSONObject jsonResponse = new JSONObject(responseString);
                // getString throws if "status" is absent. The already-exists branch is reached
                // only when a non-success status is present.
                String status = jsonResponse.getString("status");
                if (status != null && status.equals("success")) {
                    String customerId = jsonResponse.getString("CustomerId");
                    saveUserDetails(customerId);
                    callLoginActivityWithResult("success_register");
                } else if (jsonResponse.has("isExists") && jsonResponse.getString("isExists").equals("True")) {
                    // User already exists; log in with the entered credentials instead.
                    JSONObject loginJson = new JSONObject();
                    // The login body uses the key "Email", unlike "contact_email" in the
                    // registration body.
                    loginJson.put("Email", mEmail.getText().toString());
                    loginJson.put("password", mPassword.getText().toString());

                    String loginData = loginJson.toString();
                    // The next dialog comes from loginApiTask, since the progress dialog was
                    // dismissed above.
                    new loginApiTask().execute(loginData);
                } else {
                    message = jsonResponse.getString("message");
                    showDialogWithMessage(message);
                }
            } catch (Exception e) {
                showDialogWithMessage(message);

            }
        }
    }

    class loginApiTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        /**
         * Same POST pattern as the register task, sent to LOGIN_API, with the same handling of
         * non-200 responses and exceptions.
         */
        @Override
        protected String doInBackground(String... loginData) {
            String responseString = "";
            try {
                URL sourceUrl = new URL(ServerURLConfig.LOGIN_API);
                HttpURLConnection conn = (HttpURLConnection) sourceUrl.openConnection();
                byte[] postDataBytes = loginData[0].getBytes("utf-8");
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Content-Length", String.valueOf(postDataBytes.length));

                conn.setConnectTimeout(30000);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                os.write(postDataBytes);
                os.flush();
                os.close();
                BufferedReader reader;
                if (conn.getResponseCode() == 200) {
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                } else {
                    reader = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                }
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + " ");
                }
                responseString = sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String responseString) {
            super.onPostExecute(responseString);
            dismissProgressDialog();
            String message = getResources().getString(R.string.default_login_failure_msg);
            try {
                JSONObject jsonResponse = new JSONObject(responseString);
                String status = jsonResponse.getString("status");
                // The institution update is started and not waited for. The account is saved and
                // the activity finishes whatever that update returns. If building its JSON throws,
                // the catch shows the login failure message and the save is skipped.
                if (status != null && status.equals("success")) {
                    String customerId = jsonResponse.getString("CustomerId");
                    String institution = mInstitution.getText().toString();
                    callUpdateInstitutionAPI(customerId,institution);
                    saveUserDetails(customerId);
                    callLoginActivityWithResult("success_register");
                } else {
                    message = jsonResponse.getString("message");
                    showDialogWithMessage(message);
                }
            } catch (Exception e) {
                showDialogWithMessage(message);
            }
        }
    }

    /**
     * Every broadcast it receives triggers a new connectivity check and, when online, another
     * profession fetch.
     */
    private class NetworkChangeListener extends NetworkChangeReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            callToGetProfessionList();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so callbacks stop while the activity is not in
        // the foreground.
        mNetworkChangeListener.unRegisterListener(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        mNetworkChangeListener.registerListener(getApplicationContext());
    }

    private void callUpdateInstitutionAPI(String customerId, String institution) throws JSONException {
        // Null or empty institution text sends nothing. For example, a blank institution field
        // means no PUT after login.
        if (institution != null && !institution.equals("")) {
            JSONObject institutionJson = new JSONObject();
            institutionJson.put("CustomerId", customerId);
            institutionJson.put("InstitutionName", institution);

            String institutionData = institutionJson.toString();
            new updateInstitutionApiTask().execute(institutionData);
        }
    }

    class updateInstitutionApiTask extends AsyncTask<String, Void, String> {
        /**
         * Same request pattern as the other tasks, using PUT. It shows no progress dialog, so it
         * can run after the activity has finished.
         */
        @Override
        protected String doInBackground(String... institutionData) {
            String responseString = "";
            try {
                URL sourceUrl = new URL(ServerURLConfig.UPDATE_INSTITUTION_API);
                HttpURLConnection conn = (HttpURLConnection) sourceUrl.openConnection();
                byte[] postDataBytes = institutionData[0].getBytes("utf-8");
                conn.setRequestMethod("PUT");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Content-Length", String.valueOf(postDataBytes.length));

                conn.setConnectTimeout(30000);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                os.write(postDataBytes);
                os.flush();
                os.close();
                BufferedReader reader;
                if (conn.getResponseCode() == 200) {
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                } else {
                    reader = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                }
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + " ");
                }
                responseString = sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String responseString) {
            super.onPostExecute(responseString);
            // The outcome is only logged. On "success" the server's message is logged; otherwise,
            // including on empty or unparsable responses, the default failure text is logged.
            String message = getResources().getString(R.string.default_update_institution_failure_msg);
            try {
                JSONObject jsonResponse = new JSONObject(responseString);
                String status = jsonResponse.getString("status");
                if (status != null && status.equals("success")) {
                    message = jsonResponse.getString("message");
                }
            } catch (Exception e) {
            }
            Log.d("Update Institution :", message);
        }

    }
}
