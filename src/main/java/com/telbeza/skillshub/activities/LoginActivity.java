/*
 * Runs the sign-in screen: it reads an email and password, posts them as JSON to the login service
 * on a background task, and on a "success" status records the account as linked and starts product
 * validation. A login click goes to LoginTask, whose onPostExecute calls onAccountLinked, which
 * calls validateProduct, whose validation callback calls finish(). A finished registration comes
 * back through onActivityResult into the same onAccountLinked. The forgot-password button posts
 * the typed email through ForgotPasswordTask and shows the server's reply. Session data passes
 * between these steps through PrefUtils, and a SkyscapeModuleManager is connected in onCreate and
 * disconnected in onDestroy.
 */
package com.telbeza.skillshub.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telbeza.skillshub.R;
import com.telbeza.skillshub.api.module.ConnectionCallback;
import com.telbeza.skillshub.api.module.SkyscapeModuleManager;
import com.telbeza.skillshub.network.ApiClient;
import com.telbeza.skillshub.ui.contactsupport.ContactSupportActivity;
import com.telbeza.skillshub.util.AppUtils;
import com.telbeza.skillshub.util.ConnectionDetector;
import com.telbeza.skillshub.util.Constants;
import com.telbeza.skillshub.util.DialogUtils;
import com.telbeza.skillshub.util.PrefUtils;
import com.telbeza.skillshub.util.SkyscapeAccountUtils;
import com.telbeza.skillshub.utils.InputValidator;
import com.telbeza.skillshub.validation.ProductValidationRequest;
import com.telbeza.skillshub.validation.ProductValidationTask;
import com.telbeza.skillshub.validation.ProductValidator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private EditText emailEditText;
    private EditText passwordEditText;
    private Button loginButton;
    private Button registerButton;
    /**
     * Application context, set in onCreate before the listeners are attached. PrefUtils reads and
     * writes and the timeout toast use it, so it must be set before any click can run.
     */
    private Context appContext;
    private FirebaseAnalytics analytics;
    private Button forgotPasswordButton;
    private Button contactSupportButton;
    /**
     * Connected in onCreate and set to null by its own onDisconnected callback, so onDestroy
     * checks for null before disconnecting.
     */
    private SkyscapeModuleManager accountLinkManager;

    /**
     * Must run after setContentView and before setupClickListeners, because every listener reads
     * these fields.
     */
    private void bindViews() {
        emailEditText = findViewById(R.id.emailEditText);
        passwordEditText = findViewById(R.id.passwordEditText);
        loginButton = findViewById(R.id.loginButton);
        registerButton = findViewById(R.id.registerButton);
        forgotPasswordButton = findViewById(R.id.forgot_password);
        contactSupportButton = findViewById(R.id.contact_support);
    }
    private void openContactSupport() {
        Intent intent = new Intent(LoginActivity.this, ContactSupportActivity.class);
        // The report-issue header string goes to the support screen under the "report_issue"
        // extra.
        intent.putExtra("report_issue",getResources().getString(R.string.header_report_issue));
        startActivity(intent);
    }

    private void setupClickListeners() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception here, including a JSONException from put, only sets the
                // Crashlytics user id to the stored customer id and prints the trace, so the user
                // sees no message.
                try {
                String emailText = emailEditText.getText().toString();
                String passwordText = passwordEditText.getText().toString();
                // Both fields are checked before connectivity so that the error branch can flag
                // each one separately; the Boolean results are unboxed in the conditions below.
                Boolean emailInput = InputValidator.isValid(emailText);
                Boolean passwordInput = InputValidator.isValid(passwordText);
                // A request goes out only when both fields pass and the device is online. A lost
                // connection wins over field errors: an invalid email with no network shows the
                // no-internet dialog and no field error.
                if (emailInput && passwordInput && isConnected()) {
                    JSONObject json = new JSONObject();
                    // The keys "Email" and "password" are sent unchanged as the login request
                    // body; the text is read from the fields again rather than from emailText.
                    json.put("Email", emailEditText.getText().toString());
                    json.put("password", passwordEditText.getText().toString());
                    String loginCredentials = json.toString();
                    // LoginTask receives the serialized JSON as its only argument and reads it as
                    // strings[0].
                    new LoginTask().execute(loginCredentials);
                } else if (!isConnected()) {
                    String errorMsg = getString(R.string.dialog_msg_no_internet);
                    showMessageDialog(errorMsg);
                } else {
                    // Both checks run, so an invalid email and an invalid password are flagged
                    // together.
                    if (!emailInput) {
                        showEmailError();
                    }
                    if (!passwordInput) {
                        showPasswordError();
                    }
                }
                }
                catch (Exception e)
                {
                    FirebaseCrashlytics.getInstance().setUserId(PrefUtils.getSkyscapeCustomerId(appContext));
                    e.printStackTrace();
                }

            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isConnected()) {
                    // REGISTER_REQUEST_CODE must match the check in onActivityResult, or the
                    // registered account is never linked.
                    startActivityForResult(new Intent(LoginActivity.this, RegisterActivity.class), Constants.REGISTER_REQUEST_CODE);
                } else {
                    showNoConnectionDialog();
                }
            }
        });


        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String emailText = emailEditText.getText().toString();
                if (emailText.trim().isEmpty()) {
                    emailEditText.setError(getResources().getString(R.string.email_hint) + " " + getResources().getString(R.string.is_required));
                    emailEditText.requestFocus();
                } else {
                    new ForgotPasswordTask().execute(emailText);
                }
            }
        });

        contactSupportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openContactSupport();
            }
        });
    }

    /**
     * Titles the alert with the app name; used for login and password-reset results.
     */
    private void showMessageDialog(String message) {
        String title = getResources().getString(R.string.app_name);
        DialogUtils.showAlertDialog(this, title, message);
    }

    private void showEmailError() {
        emailEditText.setError(getResources().getString(R.string.email_hint) + " " + getResources().getString(R.string.is_required));
    }

    private void showPasswordError() {
        passwordEditText.setError(getResources().getString(R.string.password_hint) + " " + getResources().getString(R.string.is_required));
    }

    /**
     * Same no-internet text as the login path, but under the fixed title "No Connection" rather
     * than the app name.
     */
    private void showNoConnectionDialog() {
        DialogUtils.showAlertDialog(this, "No Connection", getResources().getString(R.string.dialog_msg_no_internet));
    }

    /**
     * Builds a fresh ConnectionDetector on every call, so each check reflects the current network
     * state.
     */
    private boolean isConnected() {
        return new ConnectionDetector(getApplicationContext()).isConnectedToInternet();
    }



    /**
     * Both login and registration end here. Session fields are written before validateProduct
     * because it reads the customer id and email back from PrefUtils. The result is set before
     * validation so it is already in place when the validation callback calls finish(). If
     * validation is skipped, the activity stays open.
     */
    public void onAccountLinked(String userId, String email) {
        Bundle accountLinkBundle = new Bundle();
        accountLinkBundle.putString("CustomerID", userId);
        accountLinkBundle.putString("email", email);
        // The customer id and email go to analytics as parameters of a SELECT_ITEM event.
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, accountLinkBundle);

        PrefUtils.markSkyscapeAccountLinkStatus(appContext, true);
        PrefUtils.setSkyscapeCustomerId(appContext, userId);
        PrefUtils.setSkyscapeUserName(appContext, email);

        Intent intent = new Intent();
        intent.putExtra(SkyscapeAccountUtils.ACCOUNT_LINK_ACTION, SkyscapeAccountUtils.VALUE_LINK);
        // The result code passed is the LOGIN_REQUEST_CODE constant, and the extra maps
        // ACCOUNT_LINK_ACTION to VALUE_LINK.
        setResult(Constants.LOGIN_REQUEST_CODE, intent);

        // A null product code is sent as "" in the request.
        validateProduct(null);
    }

    /**
     * Nothing happens, and the activity does not finish, when the product is already validated or
     * the stored customer id is "anonymous".
     */
    private void validateProduct(String productCode) {
        if (!PrefUtils.isProductValidated(appContext) && !PrefUtils.getSkyscapeCustomerId(appContext).equals("anonymous")) {
            ProductValidationRequest presentCustomerRequest = new ProductValidationRequest();
            presentCustomerRequest.setUserEmail(PrefUtils.getSkyscapeUserName(appContext));
            presentCustomerRequest.setDeviceId(AppUtils.getDeviceId(getApplicationContext()));
            presentCustomerRequest.setCustomerInfo(getCustomerInfo());
            presentCustomerRequest.setAppConfiguration(getAppConfiguration());
            // Inside this branch the stored id is never "anonymous", so this always yields the
            // stored id.
            presentCustomerRequest.setCustomerId(PrefUtils.getSkyscapeCustomerId(appContext).equals("anonymous") ? "" : PrefUtils.getSkyscapeCustomerId(appContext));
            presentCustomerRequest.setProductCode(productCode == null ? "" : productCode);
            // The task reports through its callback: onStarted shows a progress dialog and
            // onCompleted receives the raw response text.
            com.telbeza.skillshub.validation.ProductValidationTask eBookNetworkTask = new com.telbeza.skillshub.validation.ProductValidationTask(presentCustomerRequest,
                    new ProductValidationTask.Callback() {
                        @Override
                        public void onStarted() {
                            DialogUtils.showProgress(LoginActivity.this, "Validating...", true);
                        }

                        @Override
                        public void onCompleted(String productValidationResponseData) {
                            ProductValidator productValidator = new ProductValidator(new ProductValidator.Listener() {
                                @Override
                                public void onValidationResult(boolean success, String productDescription, ArrayList<String> products) {
                                    Log.i("Home:", "Product Validation Success :" + success);
                                    // Equivalent to "not success, or a non-empty description". A
                                    // failure always shows the dialog, still under the title
                                    // "Success", while a success with an empty description shows
                                    // none.
                                    if ((success && !TextUtils.isEmpty(productDescription)) || !success) {
                                        DialogUtils.showAlertDialog(LoginActivity.this, "Success", productDescription);
                                    }
                                    // Only a success stores the validated flag and the product
                                    // list, and that flag makes later calls to validateProduct
                                    // skip the request.
                                    if (success) {
                                        PrefUtils.setProductValidated(appContext, true);
                                        PrefUtils.setProducts(appContext, products);
                                    }
                                }

                                @Override
                                public void onExpiryResult(boolean expired, String message) {
                                    Log.i("Home:", "Product Expired :" + expired);
                                    if (expired) {
                                        DialogUtils.showAlertDialog(LoginActivity.this, "Expired", message);
                                    }
                                }
                            });
                            productValidator.validate(productValidationResponseData);
                            // Progress is hidden and the activity finished as soon as validate
                            // returns, whatever the validation reported.
                            DialogUtils.showProgress(LoginActivity.this, null, false);
                            finish();
                        }
                    });
            eBookNetworkTask.execute();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager is null when its onDisconnected callback has already run, and disconnect is
        // only called while it is still connected.
        if (accountLinkManager != null && accountLinkManager.isConnected()) accountLinkManager.disconnect();
    }

    /** The signed-in customer, as the validation request sends it. */
    private JSONObject getCustomerInfo() {
        // Reads the id and email back from PrefUtils, so it must run after onAccountLinked has
        // stored them. On a JSONException it returns the keys put so far.
        JSONObject customerInfo = new JSONObject();
        try {
            customerInfo.put("CustomerId", PrefUtils.getSkyscapeCustomerId(appContext));
            customerInfo.put("Email", PrefUtils.getSkyscapeUserName(appContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return customerInfo;
    }

    /** The app and device that ask for validation. */
    private JSONObject getAppConfiguration() {
        // A fixed app code and OS name plus the app's version name and the OS release. Any
        // exception, such as a missing package, is caught, and the object is returned with
        // whatever keys were put before it.
        JSONObject appConfiguration = new JSONObject();
        try {
            appConfiguration.put("AppCode", "SH");
            appConfiguration.put("AppVersion", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            appConfiguration.put("OS", "android");
            appConfiguration.put("OSVersion", android.os.Build.VERSION.RELEASE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appConfiguration;
    }

    /**
     * Takes a View so it can serve as a click handler; it only delegates to onBackPressed.
     */
    public void goBackToSkillsHubActivity(View view) {
        this.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, and a back press from RegisterActivity returns no data. A
        // registration that succeeded has already stored the new account's id and email; "login"
        // stays on this screen and "skip_register" closes it.
        if (requestCode == Constants.REGISTER_REQUEST_CODE && data != null) {
            String registerAction = data.getStringExtra(Constants.KEY_REGISTER_ACTION);
            if (Constants.VALUE_SUCCESS_REGISTER.equals(registerAction)) {
                // The id and email come from PrefUtils, not from the returned Intent.
                onAccountLinked(PrefUtils.getSkyscapeCustomerId(appContext), PrefUtils.getSkyscapeUserName(appContext));
            } else if (Constants.VALUE_SKIP_REGISTER.equals(registerAction)) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Analytics and appContext are assigned before bindViews and setupClickListeners, because
        // the listeners and onAccountLinked use both.
        analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "LoginActivity");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, bundle);
        appContext = getApplicationContext();
        // The callback drops the manager reference on disconnect. onConnected needs no action.
        accountLinkManager = new SkyscapeModuleManager(getApplicationContext());
        accountLinkManager.connect(new ConnectionCallback() {
            @Override
            public void onDisconnected() {
                accountLinkManager = null;
            }

            @Override
            public void onConnected() {

            }
        });
        bindViews();
        setupClickListeners();
    }


    /**
     * Takes the login JSON string and returns the raw response text; an empty string means the
     * request or the read failed.
     */
    class LoginTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shown on the main thread before doInBackground starts, and hidden again in
            // onPostExecute.
            DialogUtils.showProgress(LoginActivity.this, getResources().getString(R.string.message_wait), true);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {

                MediaType type = MediaType.parse("application/json; charset=utf-8");
                String loginCredentials = strings[0];
                RequestBody body = RequestBody.create(type, loginCredentials);
                // The service returns the Response directly, so the whole request completes inside
                // doInBackground.
                Response<ResponseBody> retrofitResponse =
                        ApiClient.getService().login(body);
                BufferedReader loginResponseReader = null;
                boolean successfulResponse;
                // An exception from isSuccessful is treated as a failed response, so the error
                // body is read instead.
                try {
                    successfulResponse = retrofitResponse.isSuccessful();
                } catch (Exception ex) {
                    successfulResponse = false;
                    FirebaseCrashlytics.getInstance().setUserId(PrefUtils.getSkyscapeCustomerId(appContext));
                    ex.printStackTrace();
                }
                // The success body and the error body are read the same way, so an error reply
                // carrying a JSON status and message still reaches onPostExecute.
                if (successfulResponse) {
                    loginResponseReader =
                            new BufferedReader(new InputStreamReader((retrofitResponse.body()).byteStream()));
                } else {
                    loginResponseReader =
                            new BufferedReader(new InputStreamReader((retrofitResponse.errorBody()).byteStream()));
                }
                StringBuilder result = new StringBuilder();
                String line;
                while ((line = loginResponseReader.readLine()) != null) {
                    // Lines are joined with one space: a body of "{" then "\"status\":\"x\"}"
                    // becomes "{ \"status\":\"x\"} ", which still parses as JSON.
                    result.append(line).append(" ");
                }
                return result.toString();
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().setUserId(PrefUtils.getSkyscapeCustomerId(appContext));
                ex.printStackTrace();
            }
            // Any failure returns "", which fails JSON parsing in onPostExecute and shows the
            // default failure message.
            return "";
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            DialogUtils.showProgress(LoginActivity.this, null, false);

            // Kept as the shown message unless the server supplies its own.
            String errorMsg = getResources().getString(R.string.default_login_failure_msg);

            try {
                JSONObject responseJSON = new JSONObject(response);
                String status = responseJSON.getString("status");
                // Only the exact string "success" links the account; any other status shows the
                // server's "message".
                if (status != null && status.equals("success")) {
                    String userId = responseJSON.getString("CustomerId");
                    // The email comes from the trimmed field text, not from the response; only the
                    // CustomerId is taken from the server.
                    String email = emailEditText.getText().toString().trim();
                    onAccountLinked(userId, email);
                } else {
                    // A missing "message" throws here, so the catch shows the default text
                    // instead.
                    errorMsg = responseJSON.getString("message");
                    showMessageDialog(errorMsg);
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().setUserId(PrefUtils.getSkyscapeCustomerId(appContext));
                showMessageDialog(errorMsg);
            }
        }
    }

    /**
     * Takes the email, posts it with a fixed app code, and returns the raw reply text, or "" on an
     * IO failure.
     */
    public class ForgotPasswordTask extends AsyncTask<String, Void, String> {


        @Override

        protected void onPreExecute() {
            super.onPreExecute();
            DialogUtils.showProgress(LoginActivity.this, "Please Wait...", true);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Starts empty so that a timeout or IO error returns "", which onPostExecute turns
            // into the default message.
            String forgotPasswordResponse = "";
            try {

                MediaType type = MediaType.parse("application/json; charset=utf-8");

                String emailID = strings[0];
                RequestBody body = RequestBody.create(type, buildRequestBody(emailID));

                Response<ResponseBody> retrofitResponse = ApiClient.getService().requestPasswordReset(body);
                BufferedReader forgotPasswordReader = null;
                // Unlike LoginTask, this isSuccessful call has no guard of its own; the outer
                // catches apply.
                boolean successfulResponse = retrofitResponse.isSuccessful();

                if (successfulResponse) {
                    forgotPasswordReader =
                            new BufferedReader(new InputStreamReader((retrofitResponse.body()).byteStream()));
                } else {
                    forgotPasswordReader =
                            new BufferedReader(new InputStreamReader((retrofitResponse.errorBody()).byteStream()));
                }

                StringBuilder result = new StringBuilder();
                String line;
                while ((line = forgotPasswordReader.readLine()) != null) {
                    result.append(line).append(" ");
                }
                forgotPasswordResponse = result.toString();
            } catch (SocketTimeoutException e) {
                // Toasts need the main thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(appContext, "Connection Timed Out. Please Check Internet Connection", Toast.LENGTH_LONG).show();
                    }
                });

            } catch (IOException e) {
                // Other IO errors are only printed; the empty result leads to the default failure
                // message.
                e.printStackTrace();
            }

            return forgotPasswordResponse;
        }

        @Override
        protected void onPostExecute(String forgotPasswordResponse) {
            super.onPostExecute(forgotPasswordResponse);

            // Progress is hidden before parsing, so it closes on every outcome.
            DialogUtils.showProgress(LoginActivity.this, null, false);

            try {
                JSONObject responseJSON = new JSONObject(forgotPasswordResponse);
                // Either status shows the server's message. A missing status or message, or an
                // unparsable body, throws and shows the default message.
                responseJSON.getString("status");
                showMessageDialog(responseJSON.getString("message"));
            } catch (Exception e) {
                String errorMsg = getResources().getString(R.string.default_forgot_password_failure_msg);
                showMessageDialog(errorMsg);
            }
        }

        /**
         * Builds {"email", "appcode"} and encodes it as UTF-8. On a JSONException it returns
         * whatever was put, encoded with the platform's default charset.
         */
        private byte[] buildRequestBody(String userName) {
            JSONObject reqParams = new JSONObject();
            try {
                reqParams.put("email", userName);
                reqParams.put("appcode", "MSML");
                return reqParams.toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return reqParams.toString().getBytes();
        }
    }


}
