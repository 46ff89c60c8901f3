/*
 * Runs a quiz over the questions of one section and skill, fetched from a module service once its
 * connection callback fires, and checks answers for five question kinds: single choice, multiple
 * choice, reorder, true/false and fill-in-the-blank. Taps on option rows are stored as row
 * positions in mSelectedOptions, then turned into letters through OPTIONS_MAP and compared with
 * the question's correct options. Each check ends in a timed correct dialog or a retry/show-answer
 * dialog, and the outcome is written through SkillLogManager, keyed by customer, module, skill and
 * question id. Views, dialogs and the question list are created only inside onConnected, and a
 * question already attempted is shown with its explanation and its check disabled.
 */
package com.telbeza.skillshub.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbeza.skillshub.R;
import com.telbeza.skillshub.adapters.QuestionOptionsAdapter;
import com.telbeza.skillshub.adapters.ReorderOptionsArrayAdapter;
import com.telbeza.skillshub.api.module.ConnectionCallback;
import com.telbeza.skillshub.api.module.SkillLogManager;
import com.telbeza.skillshub.api.module.SkyscapeModuleManager;
import com.telbeza.skillshub.api.module.models.Question;
import com.telbeza.skillshub.api.module.receiver.ModuleUpdateReceiver;
import com.telbeza.skillshub.component.FontUtils;
import com.telbeza.skillshub.component.ReorderOptionsListView;
import com.telbeza.skillshub.component.SkillsHubHeaderToolbar;
import com.telbeza.skillshub.util.PrefUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuizActivity extends BaseActivity {

    private static final String TAG = QuizActivity.class.getSimpleName();
    private ImageView mPrevQuestion;
    private ImageView mNextQuestion;
    /**
     * Position in mQuestionList of the question on screen; saved in onSaveInstanceState and
     * restored in loadQuestion.
     */
    private int mQuestionIndex = 0;
    private ListView mOptionListView;
    private ReorderOptionsListView mReorderListView;
    /**
     * Holds a QuestionOptionsAdapter or a ReorderOptionsArrayAdapter, depending on the current
     * question type; showExplaination casts it to the class matching the type, so it must be
     * replaced whenever a list-based question is loaded.
     */
    private BaseAdapter mOptionsAdapter;
    private EditText mFillOption;
    private TextView mQuestionTxt;
    private TextView mCheck;
    private List<Question> mQuestionList;
    /**
     * Zero-based row positions of the chosen options: at most one for single-choice and
     * true/false, any number for multiple choice.
     */
    private ArrayList<Integer> mSelectedOptions;
    /**
     * Built once and shown again for each correct answer, while the incorrect one is kept as a
     * Builder so every show() creates a fresh dialog.
     */
    private AlertDialog mCorrectOptionDialog;
    private AlertDialog.Builder mIncorrectOptionDialog;
    private boolean mIsBound;
    /**
     * Maps an option row position to the letter used in the correct-options data, e.g. row 2 gives
     * "C"; rows past 7 have no letter.
     */
    private static final Map<Integer, String> OPTIONS_MAP = new HashMap<Integer, String>() {
        {
            put(0, "A");
            put(1, "B");
            put(2, "C");
            put(3, "D");
            put(4, "E");
            put(5, "F");
            put(6, "G");
            put(7, "H");
        }
    };


    private SkyscapeModuleManager mSkyscapeModuleManager;
    /**
     * Type ids compared with the parsed Question.getTypeId(); the check click handler uses the
     * literals 3 and 5 for REORDER and FILL_BLANK.
     */
    private static final int SINGLE_OPTION = 1;
    private static final int MULTIPLE_OPTION = 2;
    private static final int REORDER = 3;
    private static final int TRUE_FASLE = 4;
    private static final int FILL_BLANK = 5;

    /**
     * Recomputed before every log call from the stored customer id: "anonymous" gives 0, any other
     * value is parsed as an integer.
     */
    private static int USER_ID = 0;
    private SkillLogManager mSkillLogManager;
    /**
     * Stays true until the user presses a button on the incorrect dialog for the current question,
     * and decides which correct status is logged; set back to true after a correct save and in
     * resetViews.
     */
    private boolean mIsFirstAttemtCorrect;
    private Handler mHandler;
    private Runnable mRunnable;
    /**
     * Milliseconds the correct dialog stays up before it closes and the explanation appears.
     */
    private static final int INTERVAL_DIALOG = 1500;
    /**
     * Once true, the check button does nothing until loadUpdatedQuestion draws another question.
     */
    private boolean mIsExplainationShown;
    /**
     * Static, so every instance of this activity shares the last loaded typeface.
     */
    private static Typeface mTypefaceAvenir = null;


    /**
     * Used only by fill-in-the-blank questions to show the expected answer and the rationale.
     */
    private View mExplainationContainer;
    private ModuleUpdateReceiver mModuleUpdateListener;
    /** The module manager holds its callback weakly, so this field keeps it alive. */
    private ConnectionCallback mConnectionCallback;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);

        initFonts(this);
        mSkillLogManager = new SkillLogManager(getContentResolver());

        // Bundle.getInt returns 0 for a missing key, so absent ids silently select section or
        // skill 0.
        final int section_id = getIntent().getExtras().getInt("section_id");
        final int skill_id = getIntent().getExtras().getInt("skill_id");

        mHandler = new Handler();

        mSkyscapeModuleManager = new SkyscapeModuleManager(getApplicationContext());
        mModuleUpdateListener = new ModuleUpdateListener();

        // Everything that needs the service runs inside onConnected; nothing in onCreate after
        // this call can rely on the question list.
        mSkyscapeModuleManager.connect(mConnectionCallback = new ConnectionCallback() {

            @Override
            public void onConnected() {
                mIsBound = true;
                // initViews must run before loadQuestion, because loadUpdatedQuestion writes into
                // the views it looks up.
                initViews();
                mQuestionList = mSkyscapeModuleManager.getModuleManager()
                        .getQuestionList(null, PrefUtils.getCurrentModuleId(getApplicationContext()), section_id,
                                skill_id);
                // The saved bundle is captured as final, so the restored index is applied whenever
                // the connection completes.
                loadQuestion(savedInstanceState);

            }

            @Override
            public void onDisconnected() {
                mIsBound = false;
                // Clearing the manager makes onDestroy skip disconnect once the service has
                // already gone.
                mSkyscapeModuleManager = null;
            }
        });
    }

    private void initFonts(Context context) {

        if (context == null) {
            return;
        }
        // Loads the condensed Avenir face used for the header title.
        mTypefaceAvenir = FontUtils.getFont(context, "AvenirNextLTPro-MediumCn.otf");

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mHandler != null) {
            // Cancels the pending close of the correct dialog, so its explanation step does not
            // run after leaving.
            mHandler.removeCallbacks(mRunnable);
        }
    }

    private void initViews() {

        // Looks up every view the quiz uses; callers may only reach the views after this has run.
        mQuestionTxt = (TextView) findViewById(R.id.question_txt);
        mOptionListView = (ListView) findViewById(R.id.options_list);
        mReorderListView = (ReorderOptionsListView) findViewById(R.id.reorder_list_view);
        SkillsHubHeaderToolbar headerToolbar = (SkillsHubHeaderToolbar) findViewById(R.id.layout_header_outer);
        Toolbar footer = (Toolbar) findViewById(R.id.quiz_footer);
        mPrevQuestion = (ImageView) footer.findViewById(R.id.prev_question);
        mNextQuestion = (ImageView) footer.findViewById(R.id.next_question);
        mCheck = (TextView) footer.findViewById(R.id.check);
        mFillOption = (EditText) findViewById(R.id.fill_option);
        RelativeLayout explaination = (RelativeLayout) findViewById(R.id.explaination);
        ImageView backImg = (ImageView) headerToolbar.findViewById(R.id.skills_hub_toolbar_back);
        String skill_title = getIntent().getExtras().getString("skill_title");
        TextView title = (TextView) headerToolbar.findViewById(R.id.layout_header_label);
        title.setTypeface(mTypefaceAvenir);
        title.setText(skill_title);

        LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns the parent layout rather than the inflated
        // child, so the container is the explanation layout itself and findViewById on it reaches
        // the answer and rationale views.
        mExplainationContainer = inflator.inflate(R.layout.option_explaination, explaination, true);
        // INVISIBLE keeps the space the panel takes, so the layout does not shift when it is
        // revealed.
        mExplainationContainer.setVisibility(View.INVISIBLE);

        backImg.setOnClickListener(mClickListener);
        // Previous and next get their listener later, in loadQuestion, after the first question is
        // drawn.
        mCheck.setOnClickListener(mClickListener);

        // Dialogs need the activity as context; the correct-dialog setup also seeds
        // mIsFirstAttemtCorrect as true.
        setupIncorrectChoiceDialog();
        setupCorrectChoiceDialog();

    }

    private void setupCorrectChoiceDialog() {
        // Correct alert dialog
        mCorrectOptionDialog = new AlertDialog.Builder(this).create();
        mCorrectOptionDialog.setCanceledOnTouchOutside(false);
        mIsFirstAttemtCorrect = true;
        mCorrectOptionDialog.setTitle(getResources().getString(R.string.quiz_alert_title));
        mCorrectOptionDialog.setMessage(getResources().getString(R.string.correct_answer_msg));
    }

    private void setupIncorrectChoiceDialog() {
        // InCorrect alert
        mIncorrectOptionDialog = new AlertDialog.Builder(this);
        // Not cancelable, so the user must pick retry or show answer, and each choice logs a wrong
        // attempt.
        mIncorrectOptionDialog.setCancelable(false);
        mIncorrectOptionDialog.setTitle(getResources().getString(R.string.quiz_alert_title));
        mIncorrectOptionDialog.setMessage(getResources().getString(R.string.incorrect_answer_msg));
        mIncorrectOptionDialog.setPositiveButton(getResources().getString(R.string.positive_button_txt),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry: the question stays open for another check, and the false flag
                        // makes a later correct answer be logged as a multiple-attempt success.
                        mIsFirstAttemtCorrect = false;
                        markAttemptedWrong();
                    }
                });
        mIncorrectOptionDialog.setNegativeButton(getResources().getString(R.string.negative_button_txt),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Show answer: logs the wrong attempt, then reveals the explanation, which
                        // sets mIsExplainationShown and blocks further checks on this question.
                        markAttemptedWrong();
                        mIsFirstAttemtCorrect = false;
                        int questionType = Integer.parseInt(mQuestionList.get(mQuestionIndex).getTypeId());
                        showExplaination(questionType);
                        dialog.cancel();
                    }
                });
    }


    /**
     * Submits one ATTEMPTED_WRONG_ANSWER response for the question at mQuestionIndex, with its
     * explanation text.
     */
    private void markAttemptedWrong() {

        Question question = mQuestionList.get(mQuestionIndex);
        int skill_id = getIntent().getExtras().getInt("skill_id");
        String customerId = PrefUtils.getSkyscapeCustomerId(getApplicationContext());
        if (!customerId.equals("anonymous")) {
            USER_ID = Integer.parseInt(customerId);
        } else {
            USER_ID = 0;
        }
        mSkillLogManager.submitQuestionResponse(
                USER_ID,
                PrefUtils.getCurrentModuleId(getApplicationContext()),
                skill_id,
                SkillLogManager.QuestionResponseStatus.ATTEMPTED_WRONG_ANSWER.getIndex(),
                question.getUId(),
                question.getExplaination());

    }

    /**
     * Displays the correct answers with logic on type of question.
     *
     * @param questionType - holds the question type.
     */
    private void showExplaination(final int questionType) {
        // Reached from the show-answer button, from the delayed step after a correct answer, and
        // on load of an already-attempted question.
        mIsExplainationShown = true;
        switch (questionType) {
            case SINGLE_OPTION:
            case MULTIPLE_OPTION:
            case TRUE_FASLE:
                ((QuestionOptionsAdapter) mOptionsAdapter).addItem(mQuestionList.get(mQuestionIndex).getExplaination());
                mOptionListView.setClickable(false);
                break;
            case REORDER:
                ((ReorderOptionsArrayAdapter) mOptionsAdapter).addItem(
                        mQuestionList.get(mQuestionIndex).getExplaination());
                mReorderListView.setClickable(false);
                break;

            case FILL_BLANK:

                // The text field is disabled so the answer can no longer be edited once the
                // solution is visible.
                mFillOption.setEnabled(false);
                mExplainationContainer.setVisibility(View.VISIBLE);
                TextView correctAnswer = (TextView) mExplainationContainer.findViewById(R.id.correct_answers);
                TextView rationale = (TextView) mExplainationContainer.findViewById(R.id.rationale);
                // The correct options list is appended after the localized label using its string
                // form.
                correctAnswer.setText(getResources().getString(R.string.show_answer)
                        + mQuestionList.get(mQuestionIndex).getCorrectOptions());
                rationale.setText(getResources().getString(R.string.rationale)
                        + mQuestionList.get(mQuestionIndex).getExplaination());
                break;

            default:
                break;

        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the index is kept; selections and typed answers are rebuilt from scratch after
        // recreation.
        outState.putInt("question_index", mQuestionIndex);
    }

    private void loadQuestion(final Bundle savedInstanceState) {

        // On first launch the intent chooses the starting question; after recreation the saved
        // index wins.
        if (savedInstanceState == null) {
            mQuestionIndex = getIntent().getExtras().getInt("question_index");
        } else {
            mQuestionIndex = savedInstanceState.getInt("question_index");
        }

        loadUpdatedQuestion(mQuestionIndex);

        // Previous and next are wired only after the first question is drawn.
        mNextQuestion.setOnClickListener(mClickListener);
        mPrevQuestion.setOnClickListener(mClickListener);

    }

    private void loadUpdatedQuestion(final int index) {

        mIsExplainationShown = false;
        // Created on first use and reused; the branches for list-based types clear it per
        // question.
        if (mSelectedOptions == null) {
            mSelectedOptions = new ArrayList<>();
        }
        // Dims previous on the first question and next on the last; with a single question both
        // are dimmed, and the click handler restores full alpha.
        if (index == 0) {
            mPrevQuestion.setAlpha(0.5f);
        }

        if (index == mQuestionList.size() - 1) {
            mNextQuestion.setAlpha(0.5f);
        }
        Question question = mQuestionList.get(index);
        // The type id arrives as a string and must be numeric, or parseInt throws
        // NumberFormatException.
        int questionType = Integer.parseInt(question.getTypeId());
        switch (questionType) {
            case SINGLE_OPTION:
                loadSingleOptionQuestion(question);
                break;
            case MULTIPLE_OPTION:

                mOptionListView.setVisibility(View.VISIBLE);
                mReorderListView.setVisibility(View.GONE);
                mFillOption.setVisibility(View.GONE);
                // Same setup as single choice, except that the multiple selector toggles rows
                // instead of replacing the choice.
                mOptionsAdapter = new QuestionOptionsAdapter(getApplicationContext(), question.getOptions(),
                        question.getCorrectOptions(),
                        question.getExplaination());
                mOptionListView.setAdapter(mOptionsAdapter);
                mSelectedOptions.clear();
                mOptionListView.setOnItemClickListener(mMultipleOptionSelector);


                break;
            case REORDER:
                mOptionListView.setVisibility(View.GONE);
                mFillOption.setVisibility(View.GONE);
                mReorderListView.setVisibility(View.VISIBLE);

                // The same item list is handed to the list view, so the order the user drags into
                // is read back in checkAnswer through getDataList.
                ArrayList<ReorderOptionsArrayAdapter.ListItem> dataItems = getReorderListData(question);

                mOptionsAdapter = new ReorderOptionsArrayAdapter(
                        getApplicationContext(), dataItems,
                        question.getCorrectOptions(),
                        question.getExplaination());

                mReorderListView.setDataList(dataItems);
                mReorderListView.setAdapter(mOptionsAdapter);
                break;
            case TRUE_FASLE:
                loadSingleOptionQuestion(question);

                break;
            case FILL_BLANK:
                // Only visibility changes here; the typed text is cleared by resetViews when
                // navigating.
                mFillOption.setVisibility(View.VISIBLE);
                mOptionListView.setVisibility(View.GONE);
                mReorderListView.setVisibility(View.GONE);

                break;
            default:
                break;
        }

        String question_content = question.getQuestion();
        mQuestionTxt.setText(question_content);



        int skill_id = getIntent().getExtras().getInt("skill_id");
        String customerId = PrefUtils.getSkyscapeCustomerId(getApplicationContext());
        if (!customerId.equals("anonymous")) {
            USER_ID = Integer.parseInt(customerId);
        } else {
            USER_ID = 0;
        }

        // Any status other than UNATTEMPTED means the question was answered before, so the
        // explanation is shown at once and check is disabled.
        int questionStatus = mSkillLogManager.getQuestionAttemptStatus(
                USER_ID,
                PrefUtils.getCurrentModuleId(getApplicationContext()),
                skill_id,
                question.getUId());
        if(questionStatus != SkillLogManager.QuestionResponseStatus.UNATTEMPTED.getIndex())
        {
            showExplaination(Integer.parseInt(question.getTypeId()));
            mCheck.setClickable(false);
        }
    }

    /**
     * Builds reorder rows in key order, so the starting arrangement depends only on the keys.
     */
    private ArrayList<ReorderOptionsArrayAdapter.ListItem> getReorderListData(Question question) {
        Map<String, String> options_map = question.getOptions();
        List<String> options = new ArrayList<>();
        for (Map.Entry<String, String> entry : options_map.entrySet()) {
            options.add(entry.getValue());
        }
        ArrayList<String> keys = new ArrayList<>();
        keys.addAll(options_map.keySet());
        // Keys sort as strings, e.g. "C","A","B" becomes A,B,C, but "10" would come before "2".
        Collections.sort(keys);
        ArrayList<ReorderOptionsArrayAdapter.ListItem> items = new ArrayList<ReorderOptionsArrayAdapter.ListItem>();

        for (String key : keys) {
            items.add(new ReorderOptionsArrayAdapter.ListItem(key, options_map.get(key)));
        }
        return items;
    }

    /**
     * Shared by single-choice and true/false questions; checkAnswer treats row 0 as TRUE and row 1
     * as FALSE.
     */
    private void loadSingleOptionQuestion(final Question question) {
        if (mSelectedOptions == null) {
            mSelectedOptions = new ArrayList<>();
        }
        mSelectedOptions.clear();

        mOptionListView.setVisibility(View.VISIBLE);
        mReorderListView.setVisibility(View.GONE);
        mFillOption.setVisibility(View.GONE);

        mOptionsAdapter = new QuestionOptionsAdapter(getApplicationContext(), question.getOptions(),
                question.getCorrectOptions(), question.getExplaination());
        mOptionListView.setAdapter(mOptionsAdapter);
        mOptionListView.setOnItemClickListener(mSingleOptionSelector);

    }

    /**
     * Shows correct option dialog.
     */
    private void showcorrectOptionDialog() {
        // After INTERVAL_DIALOG milliseconds the runnable closes the dialog and shows the
        // explanation of whatever question is at mQuestionIndex by then.
        mCorrectOptionDialog.show();
        mRunnable = new Runnable() {

            @Override
            public void run() {
                mCorrectOptionDialog.dismiss();
                int questionType = Integer.parseInt(mQuestionList.get(mQuestionIndex).getTypeId());
                showExplaination(questionType);
            }
        };

        // mRunnable is replaced on every call, so onBackPressed and onDestroy can cancel only the
        // most recent post.
        mHandler.postDelayed(mRunnable, INTERVAL_DIALOG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A correct-answer dialog still up goes with the screen, and its pending close is dropped.
        mHandler.removeCallbacks(mRunnable);
        if (mCorrectOptionDialog != null && mCorrectOptionDialog.isShowing()) {
            mCorrectOptionDialog.dismiss();
        }
        if (mSkyscapeModuleManager != null) {
            mSkyscapeModuleManager.disconnect();
        }
    }

    /**
     * Compares the user's answer for question i with its correct options, then shows the correct
     * or incorrect dialog; the check handler ensures a selection exists for types other than 3 and
     * 5.
     */
    private void checkAnswer(final int i) {

        Log.v(TAG, "loadUpdatedQuestion()");

        Question question = mQuestionList.get(i);
        int question_type = Integer.parseInt(question.getTypeId());
        List<String> opts = question.getCorrectOptions();
        switch (question_type) {
            case SINGLE_OPTION:
                // The selected row becomes a letter, e.g. row 1 gives "B", and the answer passes
                // if the correct options contain that letter.
                if (question.getCorrectOptions().contains(OPTIONS_MAP.get(mSelectedOptions.get(0)))) {
                    // Correct alert
                    showcorrectOptionDialog();
                    saveCorrectQuestionStatus(question);
                } else {
                    // InCorrect alert
                    mIncorrectOptionDialog.show();
                }
                break;

            case MULTIPLE_OPTION:

                List<String> choiceList = new ArrayList<>();
                for (Integer choice : mSelectedOptions) {
                    choiceList.add(OPTIONS_MAP.get(choice));
                }
                // The correct set is stored as one comma-separated string in the first element,
                // e.g. "A,C", split on commas with no trimming.
                String[] options = opts.get(0).split(",");
                opts = Arrays.asList(options);
                // Containment both ways compares sets, ignoring order: rows 2 and 0 give
                // ["C","A"], which matches "A,C", while ["A"] alone fails.
                if (choiceList.containsAll(opts) && opts.containsAll(choiceList)) {
                    // Correct alert
                    showcorrectOptionDialog();
                    saveCorrectQuestionStatus(question);
                } else {
                    // InCorrect alert
                    mIncorrectOptionDialog.show();
                }

                break;

            case REORDER:
                opts = question.getCorrectOptions();
                ArrayList<ReorderOptionsArrayAdapter.ListItem> currentList = mReorderListView.getDataList();
                List<String> currentOrder = new ArrayList<>();
                for (ReorderOptionsArrayAdapter.ListItem item : currentList) {
                    currentOrder.add(item.index);
                }
                // List equality checks order and length, so the dragged keys must equal the
                // correct list position by position, e.g. ["B","A","C"].
                if (opts.equals(currentOrder)) {
                    // Correct alert
                    showcorrectOptionDialog();
                    saveCorrectQuestionStatus(question);
                } else {
                    // InCorrect alert
                    mIncorrectOptionDialog.show();
                }
                break;

            case TRUE_FASLE:
                int option_index;
                // The exact, case-sensitive string "TRUE" selects row 0; any other value makes row
                // 1 the expected answer.
                if (question.getCorrectOptions().get(0).equals("TRUE"))
                {
                    option_index = 0;
                } else {
                    option_index = 1;
                }
                if (option_index == mSelectedOptions.get(0)) {
                    // Correct alert
                    showcorrectOptionDialog();
                    saveCorrectQuestionStatus(question);
                } else {
                    // InCorrect alert
                    mIncorrectOptionDialog.show();
                }
                break;

            case FILL_BLANK:
                String option = question.getCorrectOptions().get(0);
                // An exact, case-sensitive match with no trimming, so "Cat" does not match "cat";
                // an empty field is allowed here and is judged like any other text.
                if (mFillOption.getText().toString().equals(option)) {
                    // Correct alert
                    showcorrectOptionDialog();
                    saveCorrectQuestionStatus(question);
                } else {
                    // InCorrect alert
                    mIncorrectOptionDialog.show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Logs ATTEMPTED_CORRECT_ANSWER when no incorrect-dialog button was pressed for this question,
     * and ATTEMPTED_CORRECT_ANSWER_MULTIPLE_ATTEMPTS otherwise.
     */
    private void saveCorrectQuestionStatus(final Question question) {
        int skill_id = getIntent().getExtras().getInt("skill_id");
        String customerId = PrefUtils.getSkyscapeCustomerId(getApplicationContext());
        if (!customerId.equals("anonymous")) {
            USER_ID = Integer.parseInt(customerId);
        } else {
            USER_ID = 0;
        }
        if (mIsFirstAttemtCorrect) {
            mSkillLogManager.submitQuestionResponse(
                    USER_ID,
                    PrefUtils.getCurrentModuleId(getApplicationContext()),
                    skill_id, SkillLogManager.QuestionResponseStatus.ATTEMPTED_CORRECT_ANSWER.getIndex(),
                    question.getUId(),
                    question.getExplaination());
        } else {
            mSkillLogManager.submitQuestionResponse(
                    USER_ID,
                      PrefUtils.getCurrentModuleId(getApplicationContext()),
                    skill_id,
                    SkillLogManager.QuestionResponseStatus.ATTEMPTED_CORRECT_ANSWER_MULTIPLE_ATTEMPTS.getIndex(),
                    question.getUId(),
                    question.getExplaination());
        }
        // Resets the flag so the next question starts as a first attempt.
        mIsFirstAttemtCorrect = true;
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            switch (v.getId()) {

                case R.id.prev_question:
                    if (mQuestionIndex > 0) {
                        // Views are reset before the index moves, so the state of the question
                        // being left does not carry over.
                        resetViews();
                        mQuestionIndex--;
                        loadUpdatedQuestion(mQuestionIndex);
                        // Moving back means a later question exists, so next returns to full
                        // alpha.
                        mNextQuestion.setAlpha(1f);
                        if (mQuestionIndex == 0) {
                            mPrevQuestion.setAlpha(0.5f);
                        }

                    }
                    break;

                case R.id.check:
                    if (!mIsExplainationShown) {
                        int question_type = Integer.parseInt(mQuestionList.get(mQuestionIndex).getTypeId());
                        // Choice-based types need at least one selected row; reorder and
                        // fill-in-the-blank can be checked as they stand.
                        if (mSelectedOptions.size() <= 0 && (question_type != 3 && question_type != 5)) {
                            return;
                        }
                        checkAnswer(mQuestionIndex);
                    }
                    break;

                case R.id.next_question:
                    if (mQuestionIndex < mQuestionList.size() - 1) {
                        resetViews();
                        mQuestionIndex++;
                        loadUpdatedQuestion(mQuestionIndex);
                        mPrevQuestion.setAlpha(1f);
                        // True only when the new index is the last one, i.e. size minus one.
                        if (mQuestionIndex > (mQuestionList.size() - 2)) {
                            mNextQuestion.setAlpha(0.5f);
                        }
                    }
                    break;

                case R.id.skills_hub_toolbar_back:
                    QuizActivity.this.onBackPressed();
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Undoes what showExplaination and an earlier answer changed; selections are cleared by the
     * question loaders instead.
     */
    private void resetViews() {
        mCheck.setClickable(true);
        mExplainationContainer.setVisibility(View.INVISIBLE);
        mFillOption.setEnabled(true);
        mOptionListView.setClickable(true);
        mReorderListView.setClickable(true);
        mFillOption.setText("");
        mIsFirstAttemtCorrect = true;
    }


    private AdapterView.OnItemClickListener mSingleOptionSelector = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            // The tapped row replaces any earlier choice, and highlighting walks the currently
            // attached child views.
            mSelectedOptions.clear();
            mSelectedOptions.add(position);
            for (int i = 0; i < mOptionListView.getChildCount(); i++) {

                if (position == i) {
                    mOptionListView.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.selected_option));
                } else {
                    mOptionListView.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
                }
            }

        }
    };

    private AdapterView.OnItemClickListener mMultipleOptionSelector = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            // Boxing to Integer makes remove() delete by value rather than by index, e.g. with
            // [0,2], tapping row 2 removes the value 2.
            Integer pos = position;
            if (mSelectedOptions.contains(pos)) {
                mSelectedOptions.remove(pos);
            } else {
                mSelectedOptions.add(pos);
            }

            // Repaints every attached row from the updated selection, so toggled-off rows lose
            // their highlight.
            for (int i = 0; i < mOptionListView.getChildCount(); i++) {
                if (mSelectedOptions.contains(i)) {
                    mOptionListView.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.selected_option));
                } else {
                    mOptionListView.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
                }
            }

        }
    };

    /**
     * Listener for module update broadcasts
     */
    private class ModuleUpdateListener extends ModuleUpdateReceiver {

        @Override
        public void moduleContentChanged(final String moduleId, final Long timeStamp) {

            // Updates for other modules are ignored, and the list is reloaded only while bound.
            // The question at mQuestionIndex, or the new last one, is then drawn from the new list.
            if (moduleId.equals(PrefUtils.getCurrentModuleId(getApplicationContext()))) {
                int section_id = QuizActivity.this.getIntent().getExtras().getInt("section_id");
                final int skill_id = QuizActivity.this.getIntent().getExtras().getInt("skill_id");
                if (mIsBound) {
                    mQuestionList = mSkyscapeModuleManager.getModuleManager()
                            .getQuestionList(null, PrefUtils.getCurrentModuleId(getApplicationContext()), section_id,
                                    skill_id);
                    // Keeps the index inside a shorter list, e.g. index 7 with 5 new questions
                    // becomes 4; the question is redrawn without resetViews.
                    mQuestionIndex = Math.min(mQuestionIndex, mQuestionList.size() - 1);
                    loadUpdatedQuestion(mQuestionIndex);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is paired with onPause, so the listener receives module updates only while
        // the activity is in the foreground.
        mModuleUpdateListener.registerListener(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        mModuleUpdateListener.unRegisterListener(getApplicationContext());
    }

}
