/*
 * Gates a screen behind a passcode. On create it logs a screen event, reads the expected passcode
 * from the launching intent, and loads an optional faculty list from faculty.json in the current
 * module's directory. Typing shows or hides the OK button. OK normalises the input and checks it
 * against each faculty passcode first, then against the intent passcode. A match returns the
 * chosen faculty id with a success status and finishes. A miss shows an alert and clears the
 * field. Cancel finishes without calling setResult.
 */
package com.telbeza.skillshub.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.telbeza.skillshub.R;
import com.telbeza.skillshub.runtime.module.utils.FileUtils;
import com.telbeza.skillshub.runtime.module.utils.ModuleSchemaHelper;
import com.telbeza.skillshub.ui.skilllog.practice.facultysignoff.model.FacultyEntry;
import com.telbeza.skillshub.util.DialogUtils;
import com.telbeza.skillshub.util.PrefUtils;
import com.telbeza.skillshub.util.Constants;

import java.io.File;

/**
 * Screen that asks for a passcode and, on a match, returns PASSCODE_VERIFICATION_REQUEST_CODE with
 * "faculty_id" and a "success" status, then closes.
 */
public class PasscodeVerificationActivity extends BaseActivity {

    private static final String TAG = PasscodeVerificationActivity.class.getSimpleName();

    private EditText passcodeInput;
    private Button okButton;
    private Button cancelButton;

    private FirebaseAnalytics analytics;

    private String passcode;
    private Context appContext;
    private FacultyEntry[] faculties;

    /**
     * Written only by isValidPasscode and read by the OK handler. It stays 0 unless a faculty
     * entry matched.
     */
    private int selectedFacultyId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_passcode_verification);

        this.analytics = FirebaseAnalytics.getInstance(this);

        // Send this screen click event to analytics
        Bundle analyticsItemBundle = new Bundle();
        analyticsItemBundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, TAG);
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, analyticsItemBundle);

        // Needed by loadFaculties to read the file, so it must be set before that call.
        appContext = this.getApplicationContext();

        // bindViews must run before setupListeners, because the listeners use the bound fields.
        // The OK button can only be pressed after onCreate returns, so faculties are already
        // loaded by then.
        bindViews();
        loadPasscodeExtra();
        setupListeners();
        loadFaculties();

    }

    /**
     * check the authenticity of the entered passcode against the faculty list or the passcode from the intent
     */
    private boolean isValidPasscode(String enteredPasscode) {
        if (this.faculties != null) {
            int facultyIndex = 0;

            for (FacultyEntry faculty : this.faculties) {
                // The caller has already lowercased and trimmed the input, and the stored passcode
                // is lowercased here, so case is ignored on both sides. Entries are scanned in
                // array order and the first match wins.
                if (faculty.getPasscode().toLowerCase().equals(enteredPasscode)) {
                    Integer facultyId = faculty.getFacultyId();
                    // An entry without an id falls back to its array position. For example, a
                    // match on the third entry with no id reports faculty 2.
                    this.selectedFacultyId = facultyId != null ? facultyId.intValue() : facultyIndex;

                    return true;
                }
                facultyIndex++;
            }

            // Faculty entries are tried first. The intent passcode is the fallback and always
            // reports faculty id 0, in any case. A null intent passcode never matches, since
            // equalsIgnoreCase(null) is false.
            if (enteredPasscode.equalsIgnoreCase(this.passcode)) {
                this.selectedFacultyId = 0;

                return true;
            }

            return false;
        } else {
            // Reached when faculty.json is absent or failed to parse. Only the intent passcode can
            // match, and a missing intent extra rejects every input.
            return enteredPasscode.equalsIgnoreCase(this.passcode);
        }
    }

    /**
     * read the passcode passed in the intent from the previous activity into the "passcode" variable.
     */
    private void loadPasscodeExtra() {
        Intent intent = getIntent();
        // This is null when the caller sent no "passcode" extra.
        this.passcode = intent.getStringExtra("passcode");
    }

    /**
     * Hide the keyboard programmatically
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        // The soft keyboard is hidden only when some view holds focus, but the input field is
        // cleared of focus either way.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    this.getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        this.passcodeInput.clearFocus();

    }

    private void bindViews() {
        //Find the views
        this.passcodeInput = (EditText) findViewById(R.id.txt_passcode);
        this.okButton = (Button) findViewById(R.id.btn_ok);
        this.cancelButton = (Button) findViewById(R.id.btn_cancel);
    }

    private void setupListeners() {
        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is normalised before comparison, so "  AbC " is checked as "abc".
                boolean isValidPasscode = isValidPasscode(passcodeInput.getText().toString()
                        .toLowerCase().trim());

                if (isValidPasscode) {
                    //hide keyboard first..
                    hideKeyboard();

                    Intent intent = new Intent();
                    intent.putExtra("faculty_id", selectedFacultyId);
                    intent.putExtra("passcode_verification_status", "success");

                    // The constant is passed as the result code instead of RESULT_OK, so the
                    // caller's onActivityResult must compare against that constant.
                    setResult(Constants.PASSCODE_VERIFICATION_REQUEST_CODE, intent);

                    finish();
                } else {
                    final Resources resources = getResources();

                    final String title = resources.getString(R.string.app_name);
                    final String text = resources.getString(R.string.incorrect_passcode_msg);

                    // Show an error dialog
                    DialogUtils.showAlertDialog(PasscodeVerificationActivity.this, title, text);

                    // clear out the text box
                    passcodeInput.setText("");
                    // The OK button is hidden after a failed attempt, and the text watcher shows
                    // it again as soon as the user types.
                    okButton.setVisibility(View.GONE);
                }
            }
        });

        this.passcodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // show the OK button only while some text is entered
                try {
                    // Visibility depends only on whether the field is non-empty, so whitespace
                    // alone still shows OK.
                    if (s.length() > 0) {
                        okButton.setVisibility(View.VISIBLE);
                    } else {
                        okButton.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set here, so the caller receives the default cancelled result.
                finish();
            }
        });
    }

    private void loadFaculties() {
        // The faculty file lives in the directory of the module currently stored in preferences.
        final String activityCodeDirectoryPath = ModuleSchemaHelper.getModuleDirectory(this, PrefUtils.getCurrentModuleId(this));
        final String filePath = activityCodeDirectoryPath + File.separator + "faculty.json";

        // If the file is absent, faculties stays null and verification falls back to the intent
        // passcode.
        if (FileUtils.checkIfExist(filePath)) {
            final Gson gson = new GsonBuilder().create();

            try {
                final String facultiesText = FileUtils.readFile(this.appContext, filePath);

                this.faculties = gson.fromJson(facultiesText, FacultyEntry[].class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
