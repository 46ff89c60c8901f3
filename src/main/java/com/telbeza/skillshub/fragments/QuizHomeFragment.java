/*
 * Shows a quiz's questions as up to five number and status icons, with each icon's look set by
 * that question's attempt state. The question ids and skill id come from the host activity's
 * intent. The SkillLogManager comes from the host, which must implement SkillLogFragmentHost.
 * checkIfAttempted asks the log manager for each question's status, redraws that slot and sets
 * mCheckStatus. The Reset label uses that flag to decide whether to clear the log. Tapping a
 * number launches QuizActivity at that question index, and onResume redraws every slot so results
 * from that activity show on return.
 */
package com.telbeza.skillshub.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbeza.skillshub.R;
import com.telbeza.skillshub.activities.QuizActivity;
import com.telbeza.skillshub.api.module.SkillLogManager;
import com.telbeza.skillshub.util.PrefUtils;

import java.util.List;

public class QuizHomeFragment extends SkillLogBaseFragment {

    /**
     * Slot i of both arrays belongs to question i of mQuestionList; they are filled in
     * onCreateView and must exist before checkIfAttempted runs.
     */
    private ImageView[] mQuestionNumbers;
    private ImageView[] mQuestionStatus;
    private List<Integer> mQuestionList;
    private int mCheckStatus = 1; //1-unattempted or 0-attempted
    private int mSkillId;
    private SkillLogFragmentHost mListener;
    private SkillLogManager mSkillLogManager;
    /**
     * Static, so the module and user ids are shared by every instance and are overwritten each
     * time a view is created.
     */
    private static String MODULE_ID;
    private static int USER_ID = 0;
    private static final String QUESTION_LIST = "question_list";

    /**
     * Position i holds the view id for slot i; mQuestionSelector maps these same ids back to
     * indexes 0 to 4.
     */
    private int[] mNumberImages = {R.id.question_1, R.id.question_2,
                                      R.id.question_3, R.id.question_4,
                                      R.id.question_5};

    private int[] mStatusImages = {R.id.question_status_1, R.id.question_status_2,
                                      R.id.question_status_3, R.id.question_status_4,
                                      R.id.question_status_5};

    public static QuizHomeFragment newInstance(int pos) {
        QuizHomeFragment quizHomeFragment = new QuizHomeFragment();
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        quizHomeFragment.setArguments(args);
        return quizHomeFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the question ids and skill id from the launching intent, so that intent must carry
        // question_list and skill_id extras.
        mQuestionList = getActivity().getIntent().getExtras().getIntegerArrayList(QUESTION_LIST);
        mSkillId = getActivity().getIntent().getExtras().getInt("skill_id");
        mListener = (SkillLogFragmentHost) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View holder = inflater.inflate(R.layout.fragment_quiz_home, container, false);
        // Depends on mListener having been set in onCreate, which runs before onCreateView.
        mSkillLogManager = mListener.getLogManager();
        String customerId = PrefUtils.getSkyscapeCustomerId(getActivity().getApplicationContext());
        // A customer id of "anonymous" maps to user 0; any other value must parse as an int, or
        // parseInt throws NumberFormatException.
        if (!customerId.equals("anonymous")) {
            USER_ID = Integer.parseInt(customerId);
        } else {
            USER_ID = 0;
        }

        MODULE_ID = PrefUtils.getCurrentModuleId(getActivity().getApplicationContext());
        TextView reset = (TextView)holder.findViewById(R.id.reset);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when at least one question was found attempted. It clears every
                // question's log first, then redraws each slot, and finally marks the quiz
                // unattempted again.
                if (mCheckStatus == 0) {
                    for (int i = 0; i < mQuestionList.size(); i++) {
                        mSkillLogManager.resetQuestion(USER_ID, MODULE_ID, mSkillId, mQuestionList.get(i));
                    }

                    for (int i = 0; i < mQuestionList.size(); i++) {
                        checkIfAttempted(MODULE_ID, mSkillId, i, mQuestionList.get(i));
                    }

                    mCheckStatus = 1;
                }
            }
        });

        String module_id = MODULE_ID;

        // Five slots to match the five ids in mNumberImages and mStatusImages.
        mQuestionNumbers = new ImageView[5];
        mQuestionStatus = new ImageView[5];

        for (int i = 0; i < mQuestionList.size(); i++) {
            mQuestionNumbers[i] = (ImageView) holder.findViewById(
                    mNumberImages[i]);

            mQuestionNumbers[i].setOnClickListener(mQuestionSelector);

            mQuestionStatus[i] = (ImageView) holder.findViewById(
                    mStatusImages[i]);

            checkIfAttempted(module_id, mSkillId, i, mQuestionList.get(i));
        }

        return holder;
    }

    /**
     * Example: a question answered correctly after several tries gets the correct_option icon
     * tinted with the wrong-answer colour and full opacity. Any attempted status also sets
     * mCheckStatus to 0, which enables Reset.
     */
    private void checkIfAttempted(String moduleId, int skillId, int index,
                                  int question_id) {
        int status = mSkillLogManager.getQuestionAttemptStatus(USER_ID, moduleId,
                mSkillId, question_id);

        if (status != SkillLogManager.QuestionResponseStatus.UNATTEMPTED.getIndex()) {
            mCheckStatus = 0;
            mQuestionNumbers[index].setAlpha(1f);
            if (status == SkillLogManager.QuestionResponseStatus.ATTEMPTED_CORRECT_ANSWER.getIndex()) {
                mQuestionStatus[index].setImageResource(R.drawable.correct_option);
                mQuestionStatus[index].setColorFilter(getActivity().getResources().getColor(R.color.correct_answer_status), PorterDuff.Mode.MULTIPLY);
            }

            if (status == SkillLogManager.QuestionResponseStatus.ATTEMPTED_WRONG_ANSWER.getIndex()) {
                mQuestionStatus[index].setImageResource(R.drawable.wrong_option);
                mQuestionStatus[index].setColorFilter(getActivity().getResources().getColor(R.color.wrong_answer_status), PorterDuff.Mode.MULTIPLY);
            }

            if (status == SkillLogManager.QuestionResponseStatus.ATTEMPTED_CORRECT_ANSWER_MULTIPLE_ATTEMPTS.getIndex()) {
                mQuestionStatus[index].setImageResource(R.drawable.correct_option);
                mQuestionStatus[index].setColorFilter(getActivity().getResources().getColor(R.color.wrong_answer_status), PorterDuff.Mode.MULTIPLY);
            }

        } else {
            // An unattempted question gets the neutral icon and a dimmed number at 70% opacity.
            mQuestionStatus[index].setImageResource(R.drawable.question_status);
            mQuestionStatus[index].setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            mQuestionNumbers[index].setAlpha(.7f);
            // ANDing with 1 leaves an earlier 0 from an attempted question in place, so one
            // attempted question is enough to keep Reset active.
            mCheckStatus = mCheckStatus & 1;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        int skill_id = getActivity().getIntent().getIntExtra("section_id", 0);
        // Redraws every slot on return from QuizActivity, so answers given there show up here.
        for (int i = 0; i < mQuestionList.size(); i++) {
            checkIfAttempted(MODULE_ID, skill_id, i, mQuestionList.get(i));
        }
    }

    /**
     * Turns the tapped number's view id into its zero-based index. For example, question_3 sends
     * index 2.
     */
    private View.OnClickListener mQuestionSelector = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.question_1:
                    sendIntent(0);
                    break;

                case R.id.question_2:
                    sendIntent(1);
                    break;

                case R.id.question_3:
                    sendIntent(2);
                    break;

                case R.id.question_4:
                    sendIntent(3);
                    break;

                case R.id.question_5:
                    sendIntent(4);
                    break;
            }
        }
    };

    /**
     * Passes on the section_id, skill_id and skill_title extras from the host's intent, and adds
     * the chosen question_index, so QuizActivity opens on that question.
     */
    private void sendIntent(int index) {
        Intent intent = new Intent(getActivity(), QuizActivity.class);
        int section_id = getActivity().getIntent().getExtras().getInt(
                "section_id");
        int skill_id = getActivity().getIntent().getExtras().getInt(
                "skill_id");
        String skill_title = getActivity().getIntent().getExtras().getString(
                "skill_title");
        intent.putExtra("section_id", section_id);
        intent.putExtra("skill_id", skill_id);
        intent.putExtra("question_index", index);
        intent.putExtra("skill_title", skill_title);
        getActivity().startActivity(intent);
    }
}
