/*
 * Shows whether one skill has been practiced in the lab and in the clinic, and lets the user flip
 * those flags, open a video upload screen for each setting, record peer audio feedback, and, after
 * a passcode check, record an instructor sign-off with proficiency, comments and optional audio.
 * Stored data comes from a SkillLogManager supplied by the host activity, keyed by user id,
 * current module id and the "skill_id" extra of the host activity's intent. onCreateView finds the
 * views, builds the two popup views and attaches listeners, and the setOrUpdate methods derive
 * button and switch states from the stored records; onResume runs them again. Audio recording and
 * passcode checks go through startActivityForResult, and onActivityResult keeps the returned file
 * names in fields that the Done handlers later read. The host must implement SkillLogFragmentHost,
 * and onCreate must run before onCreateView because the view setup uses the host.
 */
package com.telbeza.skillshub.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.telbeza.skillshub.R;
import com.telbeza.skillshub.activities.AudioRecordActivity;
import com.telbeza.skillshub.activities.PasscodeVerificationActivity;
import com.telbeza.skillshub.activities.UploadActivity;
import com.telbeza.skillshub.adapters.NothingSelectedSpinnerAdapter;
import com.telbeza.skillshub.api.module.SkillLogManager;
import com.telbeza.skillshub.api.module.SkyscapeModuleAPI;
import com.telbeza.skillshub.api.module.models.Module;
import com.telbeza.skillshub.api.module.models.SignOffData;
import com.telbeza.skillshub.api.module.models.SkillLogStatus;
import com.telbeza.skillshub.component.FontUtils;
import com.telbeza.skillshub.runtime.module.config.DevConfig;
import com.telbeza.skillshub.runtime.module.utils.FileUtils;
import com.telbeza.skillshub.util.DialogUtils;
import com.telbeza.skillshub.util.PrefUtils;
import com.telbeza.skillshub.util.Constants;

import java.io.File;

/**
 * Implements OnItemSelectedListener only for the proficiency spinner in the instructor sign-off
 * popup, so that a choice there can reveal the Done button.
 */
public class PracticeFragment extends SkillLogBaseFragment implements AdapterView.OnItemSelectedListener{

    /**
     * Static, so every instance shares the last font loaded; it stays null if initFonts never
     * received a context, and the text views then keep their default typeface.
     */
    private static Typeface mTypefaceAvenir = null;
    private SkillLogFragmentHost mListener;
    /**
     * Static and overwritten by each call to setPracticeStatus; it is the leading part of every
     * audio file name and upload key built here.
     */
    private static String MODULE_ID;
    /**
     * Parsed from the stored customer id in setPracticeStatus, with 0 used for the "anonymous"
     * customer; a non-numeric id other than "anonymous" would make Integer.parseInt throw.
     */
    private static int USER_ID = 0;
    private boolean isLabVideo, isClinicVideo;
    /**
     * True when the skill counts as practiced in that setting; these flags decide whether the
     * video upload buttons and the instructor sign-off text respond to taps.
     */
    private boolean mIsLabClicked, mIsClinicClicked;
    /**
     * Track which popup is open so that repeated taps toggle it and the overlay container can
     * close whichever one is showing.
     */
    private boolean mIsPeerFeedbackPopShown, mIsInstSignOffPopShown;
    /**
     * Reset to false on each successful passcode check and set to true when an instructor
     * recording comes back, so an audio path is saved only for a recording made in the current
     * sign-off session.
     */
    private boolean mInstSignOffAudioRecorded;
    private TextView mLabStatus, mClinicStatus, mInstructorSignOff;
    private ImageView mLabVideoUpload, mClinicVideoUpload;
    private ImageView mPeerFeedback, mAudioPeerFeedback, mDonePeerFeedback;
    private ImageView mAudioInstSignOff, mDoneInstSignOff;
    private Spinner mProficiencySpinner;
    private String videoLab, videoClinic;
    private Switch mSwitchPeerFeedback, mSwitchInstSignOff;
    private EditText mInstSignOffComments;
    private View mPopupViewPeerFeedback, mPopupViewInstSignOff;
    private PopupWindow mPopupWindowPeerFeedback, mPopupWindowInstSignOff;
    /**
     * The first holds the relative path written to the sign-off record and the second the
     * recorder's temporary file; both audio request codes write them, so the most recent recording
     * wins.
     */
    private String mAudioFileLocation, mSavedAudioFileTempLocation;
    /**
     * Upload keys of the form module_section_skill_lab or _clinic, passed to UploadActivity as
     * "current_upload".
     */
    private String mCurrentUploadKeyForLab, mCurrentUploadKeyForClinic;

    // AWS S3 Utility
    private TransferUtility transferUtility;

    /**
     * Stores the position in the arguments bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static PracticeFragment newInstance(int pos) {
        PracticeFragment pf = new PracticeFragment();
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        pf.setArguments(args);
        return pf;
    }

    /**
     * Loads the condensed Avenir font from assets through FontUtils and stores it in the shared
     * static field.
     */
    private void initFonts(Context context) {
        if (context != null) {
            mTypefaceAvenir = FontUtils.getFont(context,
                    "AvenirNextLTPro-MediumCn.otf");
        }
    }

    /**
     * Bare file name returned by the recorder; saveAudioFileForServerUpload uses it as the name of
     * the copied file.
     */
    private String mAudioFileName;
    private SkillLogManager mSkillLogManager;

    /**
     * Casting the activity to SkillLogFragmentHost throws ClassCastException if the host does not
     * implement it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFonts(getActivity().getApplicationContext());
        mListener = (SkillLogFragmentHost) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_practice, container,
                false);

        // The log manager must be fetched before setPracticeStatus, which reads the stored
        // practice status through it.
        mSkillLogManager = mListener.getLogManager();
        TextView labTxt = (TextView) view.findViewById(R.id.lab_txt);
        TextView clinicTxt = (TextView) view.findViewById(R.id.clinic_txt);

        labTxt.setTypeface(mTypefaceAvenir);
        clinicTxt.setTypeface(mTypefaceAvenir);

        mLabStatus = (TextView) view.findViewById(R.id.lab_status);
        mClinicStatus = (TextView) view.findViewById(R.id.clinic_status);

        ImageView labStatusImg = (ImageView) view.findViewById(R.id.lab_status_img);
        ImageView clinicStatusImg = (ImageView) view
                .findViewById(R.id.clinic_status_img);

        // Runs after both status labels are found because it sets their text; it also sets USER_ID
        // and MODULE_ID, which later file names and upload keys depend on.
        setPracticeStatus();

        mLabVideoUpload = (ImageView) view.findViewById(R.id.img_video_upload_lab);
        mClinicVideoUpload = (ImageView) view
                .findViewById(R.id.img_video_upload_clinic);

        // Overlay behind the popups: it is made visible while a popup is open and hidden when one
        // is dismissed.
        mPopupContainer = (RelativeLayout) view.findViewById(R.id.popup_container);

        mPeerFeedback = (ImageView) view.findViewById(R.id.img_peer_feedback);
        // Each popup view is inflated once with no parent and reused by every PopupWindow built
        // later for it, so its switch, spinner and text keep their state between openings.
        mPopupViewPeerFeedback = inflater.inflate(R.layout.popup_peer_feedback, null);

        mSwitchPeerFeedback = (Switch) mPopupViewPeerFeedback.findViewById(R.id.switchLabClinic);
        mAudioPeerFeedback = (ImageView) mPopupViewPeerFeedback.findViewById(R.id.img_record_audio);
        mDonePeerFeedback = (ImageView) mPopupViewPeerFeedback.findViewById(R.id.img_done_feedback);

        mInstructorSignOff = (TextView) view.findViewById(R.id.instructor_sign_off_txt);
        mPopupViewInstSignOff = inflater.inflate(R.layout.popup_instructor_signoff, null);

        mSwitchInstSignOff = (Switch) mPopupViewInstSignOff.findViewById(R.id.switchLabClinic);
        mProficiencySpinner = (Spinner) mPopupViewInstSignOff.findViewById(R.id.spinner_proficiency);
        mInstSignOffComments = (EditText) mPopupViewInstSignOff.findViewById(R.id.text_comments);
        mAudioInstSignOff = (ImageView) mPopupViewInstSignOff.findViewById(R.id.img_record_audio);
        mDoneInstSignOff = (ImageView) mPopupViewInstSignOff.findViewById(R.id.img_done_feedback);

        // Initial states are computed only after the popup switches are found, since these methods
        // may check and lock them.
        setOrUpdateVideoUploadButtons();
        setOrUpdatePeerFeedbackButton();
        setOrUpdateInstructorSignOffButton();

        // A tap on the popup's own background closes it, matching the overlay tap below.
        mPopupViewPeerFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsPeerFeedbackPopShown) {
                    dismissPeerFeedbackPopUp();
                }
            }
        });

        mAudioPeerFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AudioRecordActivity.class);
                String audioFileName;
                // The recording is handled in onActivityResult. For example, module "M1",
                // section 3, skill 7 with the switch on clinic gives
                // "M1_3_7_peerfeedback_clinic.m4a".
                if(mSwitchPeerFeedback.isChecked())
                    audioFileName = MODULE_ID + "_" + getActivity().getIntent().getExtras().getInt("section_id") + "_" + getActivity().getIntent().getExtras().getInt("skill_id") + "_peerfeedback_clinic" + ".m4a";
                else
                    audioFileName = MODULE_ID + "_" + getActivity().getIntent().getExtras().getInt("section_id") + "_" + getActivity().getIntent().getExtras().getInt("skill_id") + "_peerfeedback_lab" + ".m4a";
                // AudioRecordActivity gets the target name under "audio_file_name" and hands it
                // back in its result with a temporary file location.
                intent.putExtra("audio_file_name", audioFileName);
                // The request code tells onActivityResult to treat the result as peer feedback and
                // to reveal the peer Done button.
                startActivityForResult(intent, Constants.PEER_AUDIO_RECORD_REQUEST_CODE);
            }
        });

        mPopupViewInstSignOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsInstSignOffPopShown) {
                    dismissInstSignOffPopUp();
                }
            }
        });

        // The recording is copied before its path is written to the record, and the button refresh
        // runs last so it sees the new record and may hide the button or lock the switch to the
        // other setting.
        mDonePeerFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAudioFileForServerUpload();
                savePeerFeedbackDataToDB();
                dismissPeerFeedbackPopUp();
                setOrUpdatePeerFeedbackButton();
            }
        });

        // Also called again after each successful passcode check, which rebuilds the adapter and
        // so clears the previous proficiency choice.
        setProficiencySpinner();

        mAudioInstSignOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AudioRecordActivity.class);
                String audioFileName;
                // Same naming as the peer recording but with "facultyfeedback"; for example module
                // "M1", section 3, skill 7 with the switch off gives
                // "M1_3_7_facultyfeedback_lab.m4a".
                if(mSwitchInstSignOff.isChecked())
                    audioFileName = MODULE_ID + "_" + getActivity().getIntent().getExtras().getInt("section_id") + "_" + getActivity().getIntent().getExtras().getInt("skill_id") + "_facultyfeedback_clinic" + ".m4a";
                else
                    audioFileName = MODULE_ID + "_" + getActivity().getIntent().getExtras().getInt("section_id") + "_" + getActivity().getIntent().getExtras().getInt("skill_id") + "_facultyfeedback_lab" + ".m4a";
                intent.putExtra("audio_file_name", audioFileName);
                startActivityForResult(intent, Constants.INSTRUCTOR_AUDIO_RECORD_REQUEST_CODE);
            }
        });

        mDoneInstSignOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving goes ahead at once only when the comments are not blank and an instructor
                // recording exists; if either is missing, a dialog asks first, and Continue
                // performs the same save, copying audio only if one was recorded.
                if(!isEmpty(mInstSignOffComments) && mInstSignOffAudioRecorded == true) {
                    if(mInstSignOffAudioRecorded)
                        saveAudioFileForServerUpload();
                    saveInstSignOffDataToDB();
                    dismissInstSignOffPopUp();
                    setOrUpdateInstructorSignOffButton();
                } else {
                    String title = getActivity().getResources().getString(R.string.app_name);
                    String message = getActivity().getResources().getString(R.string.inst_sign_off_no_comments_msg);
                    final String buttonOneText = getActivity().getResources().getString(R.string.label_cancel);
                    final String  buttonTwoText = getActivity().getResources().getString(R.string.label_continue);
                    // Cancel only closes the dialog and leaves the popup open with its inputs
                    // unchanged.
                    Dialog twoButtonDalog = DialogUtils.getTwoButtonDialog(getActivity(),title,message,buttonOneText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    },buttonTwoText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if(mInstSignOffAudioRecorded)
                                saveAudioFileForServerUpload();
                            saveInstSignOffDataToDB();
                            dismissInstSignOffPopUp();
                            setOrUpdateInstructorSignOffButton();
                            return;
                        }
                    });
                    twoButtonDalog.show();
                }
            }
        });

        // The lab flag can be flipped only while the sign-off text is shown and no lab proficiency
        // has been recorded, so an instructor's lab sign-off locks the lab status.
        labStatusImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mInstructorSignOff.isShown()) {
                    SignOffData signOffData = mSkillLogManager.getSignOffData(USER_ID, PrefUtils.getCurrentModuleId(getActivity()), getActivity().getIntent().getExtras().getInt("skill_id"));
                    if (signOffData.getProficiencyLab() == null || signOffData.getProficiencyLab().equals("")) {
                        if (mIsLabClicked) {
                            mIsLabClicked = false;
                            // The new state is shown on the label and passed to the host; this
                            // fragment does not write it to the log manager itself.
                            setPracticeInLabStatus(mIsLabClicked);
                        } else {
                            mIsLabClicked = true;
                            setPracticeInLabStatus(mIsLabClicked);
                        }
                        // The upload buttons and sign-off state depend on the flags, so they are
                        // refreshed after every flip.
                        setOrUpdateVideoUploadButtons();
                        setOrUpdateInstructorSignOffButton();
                    }
                }
            }
        });

        // Mirrors the lab handler for the clinic flag and clinic proficiency.
        clinicStatusImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mInstructorSignOff.isShown()) {
                    SignOffData signOffData = mSkillLogManager.getSignOffData(USER_ID, PrefUtils.getCurrentModuleId(getActivity()), getActivity().getIntent().getExtras().getInt("skill_id"));
                    if (signOffData.getProficiencyClinic() == null || signOffData.getProficiencyClinic().equals("")) {
                        if (mIsClinicClicked) {
                            mIsClinicClicked = false;
                            setPracticeInClinicStatus(mIsClinicClicked);
                        } else {
                            mIsClinicClicked = true;
                            setPracticeInClinicStatus(mIsClinicClicked);
                        }
                        setOrUpdateVideoUploadButtons();
                        setOrUpdateInstructorSignOffButton();
                    }
                }
            }
        });

        mLabVideoUpload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Anonymous users get a message asking them to link an account instead of reaching
                // the upload screen.
                if(PrefUtils.getSkyscapeCustomerId(getActivity()).equals(("anonymous"))) {
                    String  message = getActivity().getResources().getString(R.string.link_act_to_backup_msg);
                    showDialogWithMessage(message);
                } else {
                    // UploadActivity receives the setting, the upload key (for example
                    // "M1_3_7_lab") and the skill id.
                    Intent i = new Intent(getActivity(), UploadActivity.class);
                    i.putExtra("Video_type", "lab");
                    i.putExtra("current_upload", mCurrentUploadKeyForLab);
                    i.putExtra("skill_id", getActivity().getIntent().getExtras().getInt("skill_id"));
                    startActivity(i);
                }
            }
        });

        mClinicVideoUpload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(PrefUtils.getSkyscapeCustomerId(getActivity()).equals(("anonymous"))) {
                    String  message = getActivity().getResources().getString(R.string.link_act_to_backup_msg);
                    showDialogWithMessage(message);
                } else {
                    // Same as the lab upload handler, with the setting "clinic" and the clinic
                    // upload key.
                    Intent i = new Intent(getActivity(), UploadActivity.class);
                    i.putExtra("Video_type", "clinic");
                    i.putExtra("current_upload", mCurrentUploadKeyForClinic);
                    i.putExtra("skill_id", getActivity().getIntent().getExtras().getInt("skill_id"));
                    startActivity(i);
                }
            }
        });

        mPeerFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new window is built on each tap. Done stays hidden until a recording comes
                // back through PEER_AUDIO_RECORD_REQUEST_CODE.
                mPopupWindowPeerFeedback = new PopupWindow(mPopupViewPeerFeedback,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // make the popup window focusable and dismiss if clicked outside
                // of the popup window
                mPopupWindowPeerFeedback.setOutsideTouchable(true);
                mPopupWindowPeerFeedback.setFocusable(true);
                mPopupWindowPeerFeedback.setBackgroundDrawable(new ColorDrawable(
                        Color.TRANSPARENT));
                mDonePeerFeedback.setVisibility(View.GONE);
                // Keeps the shown flag and the overlay in step when the window closes itself
                // through an outside touch.
                mPopupWindowPeerFeedback.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        dismissPeerFeedbackPopUp();
                    }
                });
                // Because the window is rebuilt on each tap, this branch opens it when the flag is
                // clear and otherwise closes it.
                if (!mIsPeerFeedbackPopShown) {
                    showPeerFeedbackPopup();
                } else {
                    dismissPeerFeedbackPopUp();
                }
            }
        });

        mInstructorSignOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The passcode is empty when the module manager is null or the module has no
                // sign-off code. The sign-off popup opens only after the passcode verification
                // reports success.
                String passcode = getCurrentModuleSignOffCode();
                Intent intent = new Intent(getActivity(), PasscodeVerificationActivity.class);
                intent.putExtra("passcode", passcode);
                startActivityForResult(intent, Constants.PASSCODE_VERIFICATION_REQUEST_CODE);
            }
        });


        // A tap on the overlay closes any popup that is open.
        mPopupContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mIsPeerFeedbackPopShown)
                    dismissPeerFeedbackPopUp();
                if(mIsInstSignOffPopShown)
                    dismissInstSignOffPopUp();
            }
        });

        // Built last, after setPracticeStatus has set MODULE_ID; for module "M1", section 3, skill
        // 7 the keys are "M1_3_7_lab" and "M1_3_7_clinic".
        createUploadKeyForLab();
        createUploadKeyForClinic();

        return view;
    }

    /**
     * Moves the latest recording from the recorder's temporary location into the audio store
     * directory under mAudioFileName; it expects onActivityResult to have set both fields. mkdir
     * creates only the last directory level, and the copy happens before the delete so the
     * recording still exists while it is copied.
     */
    private void saveAudioFileForServerUpload() {
        String audioFilesStorePath = DevConfig.getAudioFilesStorePath(getActivity());
        File audioFilesStoreFile = new File(audioFilesStorePath);
        if(!audioFilesStoreFile.exists())
            audioFilesStoreFile.mkdir();
        String audioFileSaveLocation = audioFilesStorePath + File.separator + mAudioFileName;
        File currentFile = new File(mSavedAudioFileTempLocation);
        File newFile = new File(audioFileSaveLocation);
        FileUtils.copyFile(currentFile, newFile);
        FileUtils.deleteFile(currentFile);
    }

    /**
     * The listener is attached before the adapter is set; the resource-array adapter is wrapped in
     * NothingSelectedSpinnerAdapter with its own nothing-selected layout, and each call replaces
     * any earlier adapter.
     */
    private void setProficiencySpinner() {
        mProficiencySpinner.setOnItemSelectedListener(this);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.proficiency_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mProficiencySpinner.setPrompt(getResources().getString(R.string.hint_proficiency));
        mProficiencySpinner.setAdapter(new NothingSelectedSpinnerAdapter(adapter, R.layout.spinner_proficiency_nothing_selected, getActivity()));
    }

    /**
     * A checked switch means clinic and an unchecked one means lab, as the file names show. With
     * both peer recordings stored the button is hidden; with only the lab one, the switch is
     * locked to clinic; with only the clinic one, it is locked to lab; with neither, nothing
     * changes.
     */
    private void setOrUpdatePeerFeedbackButton() {
        SignOffData signOffData = mSkillLogManager.getSignOffData(USER_ID, PrefUtils.getCurrentModuleId(getActivity()), getActivity().getIntent().getExtras().getInt("skill_id"));
        if((signOffData.getPeerAudioFeedbackLab() != null && !signOffData.getPeerAudioFeedbackLab().equals("")) && (signOffData.getPeerAudioFeedbackClinic()!= null && !signOffData.getPeerAudioFeedbackClinic().equals("")))
            mPeerFeedback.setVisibility(View.INVISIBLE);
        else if((signOffData.getPeerAudioFeedbackLab() != null && !signOffData.getPeerAudioFeedbackLab().equals(""))) {
            mSwitchPeerFeedback.setChecked(true);
            mSwitchPeerFeedback.setClickable(false);
        } else if ((signOffData.getPeerAudioFeedbackClinic()!= null && !signOffData.getPeerAudioFeedbackClinic().equals("")))
        {
            mSwitchPeerFeedback.setChecked(false);
            mSwitchPeerFeedback.setClickable(false);
        }
    }

    /**
     * Reads the whole stored record, sets the lab field when the switch is off or the clinic field
     * when it is on, and saves the record back.
     */
    private void savePeerFeedbackDataToDB() {
        SignOffData signOffData = mSkillLogManager.getSignOffData(USER_ID, PrefUtils.getCurrentModuleId(getActivity()), getActivity().getIntent().getExtras().getInt("skill_id"));
        if (!mSwitchPeerFeedback.isChecked())
            signOffData.setPeerAudioFeedbackLab(mAudioFileLocation);
        else
            signOffData.setPeerAudioFeedbackClinic(mAudioFileLocation);
        mSkillLogManager.saveSignOffData(USER_ID, PrefUtils.getCurrentModuleId(getActivity()), getActivity().getIntent().getExtras().getInt("skill_id"), signOffData);
    }

    /**
     * Trims whitespace first, so a comment made only of spaces counts as empty.
     */
    private boolean isEmpty(EditText etText) {
        if (etText.getText().toString().trim().length() > 0)
            return false;
        else
            return true;
    }

    /**
     * The switch picks which setting's fields receive the selected proficiency text and the
     * comments; the audio path is written only if an instructor recording was made in this
     * session, so an earlier stored audio comment is otherwise kept.
     */
    private void saveInstSignOffDataToDB() {
        SignOffData signOffData = mSkillLogManager.getSignOffData(USER_ID, PrefUtils.getCurrentModuleId(getActivity()), getActivity().getIntent().getExtras().getInt("skill_id"));
        if(!mSwitchInstSignOff.isChecked())
        {
            signOffData.setProficiencyLab(mProficiencySpinner.getSelectedItem().toString());
            signOffData.setCommentsLab(mInstSignOffComments.getText().toString());
            if(mInstSignOffAudioRecorded)
                signOffData.setAudioCommentsLab(mAudioFileLocation);
        }
        else
        {
            signOffData.setProficiencyClinic(mProficiencySpinner.getSelectedItem().toString());
            signOffData.setCommentsClinic(mInstSignOffComments.getText().toString());
            if(mInstSignOffAudioRecorded)
                signOffData.setAudioCommentsClinic(mAudioFileLocation);
        }
        mSkillLogManager.saveSignOffData(USER_ID, PrefUtils.getCurrentModuleId(getActivity()), getActivity().getIntent().getExtras().getInt("skill_id"), signOffData);
    }

    /**
     * Returns the current module's sign-off code from the host's module manager, or an empty
     * string when there is no manager or the code is null or empty.
     */
    private String getCurrentModuleSignOffCode() {
        String signOffCode = "";
        SkyscapeModuleAPI moduleManager = mListener.getModuleManager();
        if(moduleManager != null) {
            Module currentModule = moduleManager.getModule(PrefUtils.getCurrentModuleId(getActivity()));
            if(currentModule.getModuleSignOffCode() != null && !currentModule.getModuleSignOffCode().equals(""))
                signOffCode = currentModule.getModuleSignOffCode();
        }
        return signOffCode;
    }

    /**
     * For module "M1", section 3, skill 7 this gives "M1_3_7_lab".
     */
    private String getUploadKeyForLab() {
        return MODULE_ID + "_" + getActivity().getIntent().getExtras().getInt("section_id") + "_"
                + getActivity().getIntent().getExtras().getInt("skill_id") + "_lab";
    }

    private String getUploadKeyForClinic() {
        return MODULE_ID + "_" + getActivity().getIntent().getExtras().getInt("section_id") + "_"
                + getActivity().getIntent().getExtras().getInt("skill_id") + "_clinic";
    }

    private void createUploadKeyForLab() {
        mCurrentUploadKeyForLab = getUploadKeyForLab();
    }

    private void createUploadKeyForClinic() {
        mCurrentUploadKeyForClinic = getUploadKeyForClinic();
    }

    /**
     * When a setting is marked practiced, its upload button is enabled and shows the refresh icon
     * if a video is already stored for it, otherwise the plain upload icon; when it is not
     * practiced, the button shows the disabled icon and ignores taps. A null status record counts
     * as having no videos.
     */
    private void setOrUpdateVideoUploadButtons() {
        SkillLogStatus skillLogStatus = mSkillLogManager.getSkillLogStatus(USER_ID, PrefUtils.getCurrentModuleId(getActivity()), getActivity().getIntent().getExtras().getInt("skill_id"));

        if (mIsLabClicked) {
            mLabVideoUpload.setImageResource(R.drawable.video_upload);
            if(skillLogStatus != null && skillLogStatus.getVideoLab() != null && !skillLogStatus.getVideoLab().equals(""))
                mLabVideoUpload.setImageResource(R.drawable.video_upload_refresh);
            mLabVideoUpload.setClickable(true);
        }
        else {
            mLabVideoUpload.setImageResource(R.drawable.video_upload_disabled);
            mLabVideoUpload.setClickable(false);
        }
        if(mIsClinicClicked) {
            mClinicVideoUpload.setImageResource(R.drawable.video_upload);
            if(skillLogStatus != null && skillLogStatus.getVideoClinic() != null && !skillLogStatus.getVideoClinic().equals(""))
                mClinicVideoUpload.setImageResource(R.drawable.video_upload_refresh);
            mClinicVideoUpload.setClickable(true);
        } else {
            mClinicVideoUpload.setImageResource(R.drawable.video_upload_disabled);
            mClinicVideoUpload.setClickable(false);
        }
    }

    /**
     * The button starts clickable when either setting is practiced, and stored proficiencies then
     * refine that. With both stored, the text is hidden. With only lab stored, it stays clickable
     * only if clinic is practiced, and the switch is locked to clinic; with only clinic stored,
     * the same applies in reverse. With neither stored and exactly one setting practiced, the
     * switch is locked to that setting; with both practiced it is left as it is.
     */
    private void setOrUpdateInstructorSignOffButton()
    {
        if(mIsLabClicked || mIsClinicClicked)
            mInstructorSignOff.setClickable(true);
        else
            mInstructorSignOff.setClickable(false);
        SignOffData signOffData = mSkillLogManager.getSignOffData(USER_ID, PrefUtils.getCurrentModuleId(getActivity()), getActivity().getIntent().getExtras().getInt("skill_id"));
        if((signOffData.getProficiencyLab() != null && !signOffData.getProficiencyLab().equals("")) && (signOffData.getProficiencyClinic()!= null && !signOffData.getProficiencyClinic().equals("")))
            mInstructorSignOff.setVisibility(View.GONE);
        else if((signOffData.getProficiencyLab() != null && !signOffData.getProficiencyLab().equals(""))) {
            if(mIsClinicClicked) {
                mInstructorSignOff.setClickable(true);
                mSwitchInstSignOff.setChecked(true);
                mSwitchInstSignOff.setClickable(false);
            }
            else
               mInstructorSignOff.setClickable(false);
        } else if ((signOffData.getProficiencyClinic()!= null && !signOffData.getProficiencyClinic().equals("")))
        {
            if(mIsLabClicked) {
                mInstructorSignOff.setClickable(true);
                mSwitchInstSignOff.setChecked(false);
                mSwitchInstSignOff.setClickable(false);
            } else
                mInstructorSignOff.setClickable(false);
        } else {
            if(mIsLabClicked && !mIsClinicClicked) {
                mSwitchInstSignOff.setChecked(false);
                mSwitchInstSignOff.setClickable(false);
            } else if(mIsClinicClicked && !mIsLabClicked) {
                mSwitchInstSignOff.setChecked(true);
                mSwitchInstSignOff.setClickable(false);
            }
        }
    }

    /**
     * Recomputes the static user and module ids from preferences, then loads the stored lab and
     * clinic status; a value of 1 means practiced and any other value means not yet. Each flag is
     * also passed to the host through the setPractice status methods.
     */
    private void setPracticeStatus() {
        String customerId = PrefUtils.getSkyscapeCustomerId(getActivity()
                .getApplicationContext());
        if (!customerId.equals("anonymous")) {
            USER_ID = Integer.parseInt(customerId);
        } else {
            USER_ID = 0;
        }
        MODULE_ID = PrefUtils.getCurrentModuleId(getActivity()
                .getApplicationContext());
        int isPracticedLab = mSkillLogManager.getLabPracticeStatus(USER_ID, MODULE_ID, getActivity().getIntent().getExtras().getInt("skill_id"));
        int isPracticedClinic = mSkillLogManager.getClinicPracticeStatus(USER_ID, MODULE_ID, getActivity().getIntent().getExtras().getInt("skill_id"));
        if (isPracticedLab == 1) {
            mIsLabClicked = true;
            setPracticeInLabStatus(mIsLabClicked);
        } else {
            mIsLabClicked = false;
            setPracticeInLabStatus(mIsLabClicked);
        }
        if (isPracticedClinic == 1) {
            mIsClinicClicked = true;
            setPracticeInClinicStatus(mIsClinicClicked);
        } else {
            mIsClinicClicked = false;
            setPracticeInClinicStatus(mIsClinicClicked);
        }
    }

    /**
     * Shows "yes" or "not yet" and reports the matching SkillLogManager constant to the host.
     */
    private void setPracticeInLabStatus(boolean status) {
        if (status) {
            mLabStatus.setText(getActivity().getResources().getString(
                    R.string.yes));
            mListener.updatePracticedInLabStatus(SkillLogManager.SKILL_PRACTICED_IN_LAB);
        } else {
            mLabStatus.setText(getActivity().getResources().getString(
                    R.string.not_yet));
            mListener.updatePracticedInLabStatus(SkillLogManager.NOT_YET_PRACTICED_IN_LAB);
        }
    }

    /**
     * Clinic counterpart of setPracticeInLabStatus.
     */
    private void setPracticeInClinicStatus(boolean status) {
        if (status) {
            mClinicStatus.setText(getActivity().getResources().getString(
                    R.string.yes));
            mListener.updatePracticedInClinicStatus(SkillLogManager.SKILL_PRACTICED_IN_CLINIC);
        } else {
            mClinicStatus.setText(getActivity().getResources().getString(
                    R.string.not_yet));
            mListener.updatePracticedInClinicStatus(SkillLogManager.NOT_YET_PRACTICED_IN_CLINIC);
        }
    }

    /**
     * Reloading here replaces any flipped flags with the stored status and refreshes the buttons,
     * for example after UploadActivity has stored a video, which brings up the refresh icon.
     */
    @Override
    public void onResume() {
        super.onResume();
        setPracticeStatus();
        setOrUpdateVideoUploadButtons();
        setOrUpdateInstructorSignOffButton();
    }

    /**
     * Set in onCreateView and shown or hidden together with either popup.
     */
    private RelativeLayout mPopupContainer;

    /**
     * The null check covers the case where the window has never been built, since it is created
     * only on the first tap of the peer feedback button.
     */
    private void dismissPeerFeedbackPopUp() {
        if (mPopupWindowPeerFeedback != null) {
            mPopupWindowPeerFeedback.dismiss();
            mPopupContainer.setVisibility(View.INVISIBLE);
            mIsPeerFeedbackPopShown = false;
        }
    }

    /**
     * The instructor window is created only after a successful passcode check, so it may still be
     * null here.
     */
    private void dismissInstSignOffPopUp() {
        if (mPopupWindowInstSignOff != null) {
            mPopupWindowInstSignOff.dismiss();
            mPopupContainer.setVisibility(View.INVISIBLE);
            mIsInstSignOffPopShown = false;
        }
    }

    /**
     * Shows the window at the bottom of the screen with a vertical offset of -40 pixels and marks
     * it as shown.
     */
    private void showPeerFeedbackPopup() {
        mPopupContainer.setVisibility(View.VISIBLE);
        mPopupWindowPeerFeedback.showAtLocation(mPopupViewPeerFeedback,
                Gravity.BOTTOM, 0, -40);
        mIsPeerFeedbackPopShown = true;
    }

    private void showInstSignOffPopup() {
        mPopupContainer.setVisibility(View.VISIBLE);
        mPopupWindowInstSignOff.showAtLocation(mPopupViewInstSignOff,
                Gravity.BOTTOM, 0, -40);
        mIsInstSignOffPopShown = true;
    }

    /**
     * Done in the instructor popup becomes visible once the spinner reports a non-null selected
     * item; each passcode success hides it again.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if(mProficiencySpinner.getSelectedItem() != null) {
            mDoneInstSignOff.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Required by the interface; nothing is done when the selection is cleared.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Shows a single alert titled with the app name.
     */
    private void showDialogWithMessage(String message) {
        String title = getActivity().getResources().getString(R.string.app_name);
        DialogUtils.showAlertDialog(getActivity(), title, message);
    }

    /**
     * The result code is not checked, and a null data intent is ignored. Stored paths are
     * relative; for example user 42 and "M1_3_7_peerfeedback_lab.m4a" give
     * "App_Student_Data/42/SkillsHub/Audios/M1_3_7_peerfeedback_lab.m4a".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String audioFileLocation = "App_Student_Data/" + USER_ID + "/SkillsHub/Audios/";

        if(requestCode == Constants.PEER_AUDIO_RECORD_REQUEST_CODE && data != null) {
            mAudioFileName = data.getStringExtra("audio_file_name");
            mAudioFileLocation = audioFileLocation  + data.getStringExtra("audio_file_name");
            mSavedAudioFileTempLocation = data.getStringExtra("temp_audio_file_location");
            mDonePeerFeedback.setVisibility(View.VISIBLE);
        }
        // Unlike the peer case, the Done button is not shown here; it depends on a proficiency
        // being selected.
        if(requestCode == Constants.INSTRUCTOR_AUDIO_RECORD_REQUEST_CODE && data != null) {
            mInstSignOffAudioRecorded = true;
            mAudioFileName = data.getStringExtra("audio_file_name");
            mAudioFileLocation = audioFileLocation  + data.getStringExtra("audio_file_name");
            mSavedAudioFileTempLocation = data.getStringExtra("temp_audio_file_location");
        }
        // Only a "success" status opens the sign-off popup, with a new window, no recording flag,
        // a fresh spinner, Done hidden and comments cleared.
        if(requestCode == Constants.PASSCODE_VERIFICATION_REQUEST_CODE && data != null) {
            String verificationStatus = data.getStringExtra("passcode_verification_status");
            if (verificationStatus.equals("success")) {
                mPopupWindowInstSignOff = new PopupWindow(mPopupViewInstSignOff,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                mPopupWindowInstSignOff.setOutsideTouchable(true);
                mPopupWindowInstSignOff.setFocusable(true);
                mPopupWindowInstSignOff.setBackgroundDrawable(new ColorDrawable(
                        Color.TRANSPARENT));
                mInstSignOffAudioRecorded = false;

                setProficiencySpinner();
                mDoneInstSignOff.setVisibility(View.GONE);
                mInstSignOffComments.setText("");

                // Keeps the shown flag and the overlay in step when the window closes itself
                // through an outside touch.
                mPopupWindowInstSignOff
                        .setOnDismissListener(new PopupWindow.OnDismissListener() {

                            @Override
                            public void onDismiss() {
                                dismissInstSignOffPopUp();
                            }
                        });

                // The window was just rebuilt, so the popup opens when the flag is clear and
                // closes otherwise.
                if (!mIsInstSignOffPopShown) {
                    showInstSignOffPopup();
                } else {
                    dismissInstSignOffPopUp();
                }
            }
        }
    }

    /**
     * Reports whether either popup is marked as open, so the host can ask before acting.
     */
    public boolean isPopupShown(){
        if(mIsPeerFeedbackPopShown || mIsInstSignOffPopShown)
            return true;
        else
            return false;
    }

    /**
     * Closes whichever popups are marked as open and hides the overlay.
     */
    public void dismissPopUp(){
        if(mIsPeerFeedbackPopShown)
            dismissPeerFeedbackPopUp();
        if(mIsInstSignOffPopShown)
            dismissInstSignOffPopUp();
    }
}
