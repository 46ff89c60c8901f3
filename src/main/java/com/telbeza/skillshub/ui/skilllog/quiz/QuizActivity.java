/*
 * Runs a practice quiz for one skill, loading the questions only after the account link succeeds
 * and then showing the one at the saved or requested index. Each question's type (1 single choice,
 * 2 multiple choice, 3 re-order, 4 true/false, 5 fill-in) picks which widget is visible: the
 * options list, the drag-sort list or the text field. It also picks which listener gathers the
 * answer into selectedOptions or the order adapter. The check button compares that answer with the
 * question's answers: a match shows a timed dialog, records the attempt and then reveals the
 * answer, while a mismatch opens a dialog whose buttons record an unattempted or wrong attempt.
 * questionIndex, answerLocked, selectedOptions and the pending reveal task are shared state that
 * navigation resets, and a question with any stored attempt is revealed as soon as it loads.
 */
package com.telbeza.skillshub.ui.skilllog.quiz;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.telbeza.skillshub.R;
import com.telbeza.skillshub.data.db.AccountLinkListener;
import com.telbeza.skillshub.data.db.AccountLinkManager;
import com.telbeza.skillshub.data.db.AttemptRepository;
import com.telbeza.skillshub.data.db.model.Attempt;
import com.telbeza.skillshub.data.db.model.ModuleTopic;
import com.telbeza.skillshub.data.db.observer.DataObserver;
import com.telbeza.skillshub.ui.BaseActivity;
import com.telbeza.skillshub.ui.skilllog.quiz.OrderAdapter.OrderItem;
import com.telbeza.skillshub.util.FontUtils;
import com.telbeza.skillshub.util.SessionUtils;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Presents quiz questions to the user.
 * <p/>
 * Most critically, this class processes feedback from the user that he has
 * answered a question right or wrong by clicking on a dialog box, the feedback
 * is then recorded in the database.
 */
public class QuizActivity extends BaseActivity {
	/**
	 * Adapter for types 1, 2 and 4; revealAnswer casts it to OptionsAdapter, so it must hold one
	 * whenever a choice question is shown.
	 */
	private BaseAdapter optionsAdapter;
	/**
	 * Holds the current row order for a re-order question; checkAnswer reads its items as the
	 * user's answer.
	 */
	private OrderAdapter orderAdapter;

	private TextView questionText;
	private ListView optionsList; // For MCQ
	private DragSortListView reorderList; // For re-order type questions
	private ImageView nextButton;
	private ImageView prevButton;
	private EditText fillInput;
	private TextView checkButton;
	private View explanationView;

	/**
	 * Kept as a builder, so each show() builds and shows a new dialog from the same settings.
	 */
	private AlertDialog.Builder wrongAnswerDialog;
	private AlertDialog correctAnswerDialog;

	private AccountLinkManager dataHelper;
	private AttemptRepository attemptRepository;
	private List<ModuleTopic> questions;
	/**
	 * Maps an option's zero-based row position to the letter used in stored answers, e.g. position
	 * 2 gives "C"; only eight positions have a letter.
	 */
	private static final Map<Integer, String> OPTION_LETTERS = new HashMap<Integer, String>() {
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
	/**
	 * Position in questions of the question on screen; saved under "question_index" so it survives
	 * recreation.
	 */
	private int questionIndex = 0;
	/**
	 * Text form of the last checked answer, written with every recorded attempt, whether correct,
	 * wrong or unattempted.
	 */
	private String userAnswer;

	private static final String TAG = QuizActivity.class.getSimpleName();
	/**
	 * Static, so it is shared by all instances; set from the session user id, with "anonymous"
	 * mapped to 0.
	 */
	private static int userId = 0;

	/**
	 * Row positions currently chosen; the single-choice listener keeps it to at most one entry.
	 */
	private ArrayList<Integer> selectedOptions;

	private Toolbar toolbar;

	/**
	 * Set once an answer is revealed, making the check button ignore taps until
	 * loadUpdatedQuestion clears it.
	 */
	private boolean answerLocked;

	/**
	 * True only after the account link succeeds; QuestionRefresher reloads questions only then.
	 */
	private boolean skillLoaded;

	private DataObserver dataObserver;

	private Handler handler;

	/**
	 * The delayed reveal posted after a correct answer; navigation and back press remove it so it
	 * cannot run against a question the user has left.
	 */
	private Runnable pendingTask;

	private FirebaseAnalytics analytics;

	/**
	 * Single choice: replaces any earlier choice with the tapped row, highlights only that row and
	 * enables checking.
	 */
	private ListView.OnItemClickListener singleChoiceListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View clickedView,
				int position, long id) {
			selectedOptions.clear();
			selectedOptions.add(position);

			for (int i = 0; i < optionsList.getChildCount(); i++) {
				View v = optionsList.getChildAt(i);
				if (position == i) {
					v.setBackgroundColor(getResources().getColor(
							R.color.selected_option));
					optionsList.getChildAt(i).setPressed(true);
				} else {
					v.setBackgroundColor(Color.TRANSPARENT);
					optionsList.getChildAt(i).setPressed(false);
				}
			}
			enableCheckButton();
		}
	};

	/**
	 * Multiple choice toggles the tapped row; checking needs at least two chosen, e.g. picking B
	 * then D enables it and dropping D disables it again.
	 */
	private ListView.OnItemClickListener multiChoiceListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View clickedView,
				int position, long id) {

			// Add or delete the answer being enabled or disabled
			if (selectedOptions.contains(position)) {
				// The cast to Object makes remove drop the matching value rather than the element
				// at that index.
				selectedOptions.remove((Object) position);
			} else {
				selectedOptions.add(position);
			}

			// For efficiency we could call getChildCount() only once and store
			// it, but since the options will
			// always leave the number of choices reasonably small, it doesn't
			// really matter.
			for (int i = 0; i < optionsList.getChildCount(); i++) {
				if (selectedOptions.contains(i)) {
					((OptionsAdapter) optionsList.getAdapter()).markSelected(i);
					optionsList
							.getChildAt(i)
							.setBackgroundColor(
									getResources().getColor(
											R.color.selected_option));
					optionsList.getChildAt(i).setPressed(true);
				} else {
					((OptionsAdapter) optionsList.getAdapter())
							.markDeselected(i);
					optionsList.getChildAt(i).setBackgroundColor(
							Color.TRANSPARENT);
					optionsList.getChildAt(i).setPressed(false);
				}
			}
			if (selectedOptions.size() >= 2) {
				enableCheckButton();
			} else {
				disableCheckButton();
			}
		}
	};

	/**
	 * Moves the dragged item inside the adapter, and that adapter order is what checkAnswer
	 * compares.
	 */
	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// A drop back in place changes nothing, so the check button is left as it was.
			if (from != to) {
				OrderItem item = orderAdapter.getItem(from);
				orderAdapter.remove(item);
				orderAdapter.insert(item, to);
				reorderList.moveCheckState(from, to);
				Log.d("DSLV",
						"Selected item is "
								+ reorderList.getCheckedItemPosition());

				enableCheckButton();
				orderAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Handles the footer's next, previous and check buttons.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.next_question:

				// Disallow changing question if on the last question
				if (questionIndex >= questions.size() - 1) {
					return;
				}

				resetQuestionView();
				questionIndex++;
				loadUpdatedQuestion(questionIndex);

				prevButton.setAlpha(1.0f);
				// Dims next once the new index is the last, e.g. index 4 of 5 since 4 > 3.
				if (questionIndex > questions.size() - 2) {
					nextButton.setAlpha(0.5f);
				}

				break;

			case R.id.prev_question:

				// Disallow changing question if on the first question
				if (questionIndex <= 0) {
					return;
				}

				resetQuestionView();
				questionIndex--;
				loadUpdatedQuestion(questionIndex);

				nextButton.setAlpha(1.0f);
				if (questionIndex == 0) {
					prevButton.setAlpha(0.5f);
				}

				break;

			case R.id.check:
				// Ignore the check once the answer has been revealed
				if (answerLocked) {
					return;
				}

				// The question type is stored as a string and parsed on each check.
				int type = Integer.parseInt(questions.get(questionIndex)
						.getQuestionType());
				// Re-order and fill-in answers do not come from selectedOptions, so only those
				// types may be checked with no row chosen.
				if (selectedOptions.size() > 0 || type == 3 || type == 5) {
					checkAnswer(questionIndex);
				}
				break;
			}
		}
	};

	/**
	 * Shows the correct-answer dialog, logs an analytics event and schedules the dialog to close
	 * and the answer to be revealed 1.5 seconds later.
	 */
	private void showCorrectAndAdvance() {
		correctAnswerDialog.show();
		if(analytics == null) {
            analytics = FirebaseAnalytics.getInstance(getBaseContext());
        }
        Bundle bundle = new Bundle();
        bundle.putString("correctOptionSelected","correctOptionSelected");
        analytics.logEvent("select_item", bundle);
		// The task reads questionIndex when it runs, not when it is posted, which is why
		// resetQuestionView removes it before the index changes.
		pendingTask = new Runnable() {
			@Override
			public void run() {
				correctAnswerDialog.dismiss();
				int type = Integer.parseInt(questions.get(questionIndex)
						.getQuestionType());
				revealAnswer(type, true);
			}
		};
		handler.postDelayed(pendingTask, 1500);
	}

	/**
	 * Show an error message if the question was answered wrong.
	 */
	private void checkAnswer(int questionPosition) {
		Log.v(TAG, "loadUpdatedQuestion()");
		// A match shows the dialog and records a correct attempt at once; a mismatch only shows
		// the wrong-answer dialog, and that dialog's buttons decide what gets recorded.
		ModuleTopic question = questions.get(questionPosition);
		int type = Integer.parseInt(question.getQuestionType());

		List<String> correctAnswers = question.getAnswers();

		switch (type) {

		/* MCQ single choice */
		case 1:
			// The single chosen row's letter is both the recorded answer and the value looked up
			// in the answers, e.g. row 1 gives "B".
			userAnswer = OPTION_LETTERS.get(selectedOptions.get(0));
			if (question.getAnswers().contains(
					OPTION_LETTERS.get(selectedOptions.get(0)))) {
				showCorrectAndAdvance();
				recordCorrectAnswer(question);
			} else {
				wrongAnswerDialog.show();
			}
			break;

		/* MCQ multiple choice */
		case 2:

			// Compared as sets through containsAll both ways, so selection order is ignored, e.g.
			// picking C then A matches answers [A, C].
			List<String> selectedOptionLabels = new ArrayList<String>();
			for (int i : selectedOptions) {
				selectedOptionLabels.add(OPTION_LETTERS.get(i));
			}
			// Strips the list brackets, e.g. [A, C] is stored as "A, C", the form revealAnswer
			// later splits on ", ".
			userAnswer = selectedOptionLabels.toString().replace("[", "")
					.replace("]", "");

			if (selectedOptionLabels.containsAll(correctAnswers)
					&& correctAnswers.containsAll(selectedOptionLabels)) {
				showCorrectAndAdvance();
				recordCorrectAnswer(question);
			} else {
				wrongAnswerDialog.show();
			}
			break;

		/* Re-order */
		case 3:
			List<String> orderRightAnswer = question.getAnswers();
			List<String> keys = new ArrayList<String>();

			ArrayList<OrderItem> orderedItems = orderAdapter.getItems();

			for (OrderItem item : orderedItems) {
				keys.add(item.key);
			}
			userAnswer = keys.toString().replace("[", "").replace("]", "");

			// A re-order answer is right only when the keys match the answer list element by
			// element, in order.
			if (orderRightAnswer.equals(keys)) {
				showCorrectAndAdvance();
				recordCorrectAnswer(question);
			} else {
				wrongAnswerDialog.show();
				// order was wrong
			}
			break;

		/* True/false */
		case 4:
			String rightAnswer = (String) question.getAnswers().get(0);
			if (selectedOptions.get(0) == 0) {
				userAnswer = "TRUE";
			} else {
				userAnswer = "FALSE";
			}

			// The first option stands for TRUE, the second for FALSE
			if ((rightAnswer.equals("TRUE") ? 0 : 1) == selectedOptions.get(0)) {
				showCorrectAndAdvance();
				recordCorrectAnswer(question);
			} else {
				wrongAnswerDialog.show();
			}
			break;

		/* Fill in the blanks string input */
		case 5:
			String fillInRightAnswer = (String) question.getAnswers().get(0);

			userAnswer = fillInput.getText().toString();
			// An exact, case-sensitive match with the first answer, so extra spaces make it wrong.
			if (fillInput.getText().toString().equals(fillInRightAnswer)) {
				showCorrectAndAdvance();
				recordCorrectAnswer(question);
			} else {
				wrongAnswerDialog.show();
			}
			break;
		}
		// The result is set after every check, whatever the outcome.
		setSkillPracticeResult();
	}

	/**
	 * Sets the activity result the caller receives, with skill_practice_type set to 2.
	 */
	void setSkillPracticeResult() {
		Intent intent = new Intent();
		intent.putExtra("skill_practice_type", 2);
		setResult(13, intent);
	}

	/**
	 * Greys the check button and makes it ignore taps.
	 */
	private void disableCheckButton() {
		checkButton.setClickable(false);
		checkButton.setTextColor(ContextCompat.getColor(this, R.color.traclucent_grey));
	}

	/**
	 * Makes the check button tappable and restores its white text.
	 */
	private void enableCheckButton() {
		checkButton.setClickable(true);
		checkButton.setTextColor(ContextCompat.getColor(this, android.R.color.white));
	}

	/**
	 * Takes the options of a question, and configures them as {@link OrderItem
	 * OrderItems} so they can be fed into a {@link OrderAdapter OrderAdapter},
	 * which represents options as rows in a ListView. The items are sorted by
	 * their keys.
	 * 
	 * @param question
	 *            Question to build
	 */
	private ArrayList<OrderItem> buildOrderItems(ModuleTopic question) {
		Map<String, String> options = question.getOptions();
		List<String> optionStrings = new ArrayList<String>();

		for (Map.Entry<String, String> entry : options.entrySet()) {
			optionStrings.add(entry.getValue());
		}

		// Keys are sorted as strings to fix the starting row order, e.g. keys b, a, c show as a,
		// b, c, and "10" sorts before "2".
		ArrayList<String> keys = new ArrayList<String>();
		keys.addAll(options.keySet());
		Collections.sort(keys);

		ArrayList<OrderItem> items = new ArrayList<OrderItem>();
		for (String key : keys) {
			OrderItem item = new OrderItem(key, options.get(key));
			items.add(item);
		}
		return items;
	}

	/**
	 * Applies the font only when a context is given.
	 */
	private void loadFont(Context context) {
		if (context != null) {
			FontUtils.applyFont(context, "AvenirNextLTPro-MediumCn.otf");
		}
	}

	/**
	 * Initiates the View by binding the widgets.
	 */
	private void bindViews() {
		// Runs inside onLinkSucceeded, before the questions are loaded.
		questionText = (TextView) findViewById(R.id.question_txt);

		// MCQ
		optionsList = (ListView) findViewById(R.id.options_list);

		// Re-order items
		reorderList = (DragSortListView) findViewById(R.id.reorder_list_view);
		reorderList.setDropListener(dropListener);
		reorderList
				.setChoiceMode(DragSortListView.CHOICE_MODE_SINGLE);

		// Set bottom control bar
		Toolbar controlBar = (Toolbar) findViewById(R.id.quiz_footer);
		prevButton = (ImageView) controlBar.findViewById(R.id.prev_question);
		nextButton = (ImageView) controlBar.findViewById(R.id.next_question);
		// The option_type extra picks the footer colour; values other than 1 to 4 keep the
		// layout's own colour.
		int optionSection = getIntent().getIntExtra("option_type", 0);
		switch(optionSection) {    
		  case 1:                                                             
			  controlBar.setBackgroundColor(getResources().getColor(
			  R.color.section_tab_color));
		    break;                                                            
		  case 2:                                                             
			  controlBar.setBackgroundColor(getResources().getColor(
			  R.color.clinical_tab_color));
		    break;                                                            
		  case 3:                                                             
			  controlBar.setBackgroundColor(getResources().getColor(
			  R.color.quiz_tab_color));
		    break;                                                            
		  case 4:                                                             
			  controlBar.setBackgroundColor(getResources().getColor(
			  R.color.signoff_tab_color));
		    break;
		}

		// Check button
		checkButton = (TextView) controlBar.findViewById(R.id.check);
		// Checking starts disabled until the user gives an answer.
		disableCheckButton();

		// Fill input
		fillInput = (EditText) findViewById(R.id.fill_option);

		// Explanation view
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.explanation);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, inflate returns the parent layout, so explanationView is the
		// explanation container that revealAnswer shows for fill-in questions.
		explanationView = inflater.inflate(R.layout.option_explaination,
				layout, true);
		explanationView.setVisibility(View.INVISIBLE);

		// Click listeners
		checkButton.setOnClickListener(clickListener);

		// Both dialogs are built once here and reused for every check.
		setupWrongDialog();
		setupCorrectDialog();
	}

	/**
	 * Loads the question index from persisted state so view state can be
	 * restored.
	 * 
	 * @param savedInstanceState
	 *            Saved from a call to onSaveInstanceState() or null.
	 */
	private void restoreQuestionIndex(Bundle savedInstanceState) {
		// Saved state wins over the intent extras, so recreation keeps the current question; both
		// are read under "question_index", which defaults to 0.
		Bundle extras = savedInstanceState == null ? getIntent().getExtras()
				: savedInstanceState;

		questionIndex = extras.getInt("question_index");
		loadUpdatedQuestion(questionIndex);

		// Navigation starts working only after the first question has been loaded.
		nextButton.setOnClickListener(clickListener);
		prevButton.setOnClickListener(clickListener);
	}

	/**
	 * Sets up ListView and Adapter for a single choice or true/false question.
	 */
	private void setupChoiceAdapter(ModuleTopic question) {
		// Used for single choice and true/false; clearing the selection keeps the previous
		// question's choice from carrying over.
		if (selectedOptions == null) {
			selectedOptions = new ArrayList<Integer>();
		}
		selectedOptions.clear();

		optionsList.setVisibility(View.VISIBLE);
		reorderList.setVisibility(View.GONE);
		fillInput.setVisibility(View.GONE);

		optionsAdapter = new OptionsAdapter(getApplicationContext(),
				question.getOptions(), question.getAnswers(),
				question.getRationale());
		optionsList.setAdapter(optionsAdapter);
		optionsList.setOnItemClickListener(singleChoiceListener);
	}

	private void loadUpdatedQuestion(int position) {
		// Unlocks checking, dims the arrows at either end, logs the question, shows the widget for
		// its type and, if an attempt is already stored, reveals it.
		answerLocked = false;
		if (selectedOptions == null) {
			selectedOptions = new ArrayList<Integer>();
		}
		// This only dims the arrows; the click handler restores full opacity when moving away from
		// an end.
		if (position == 0) {
			prevButton.setAlpha(0.5f);
		}
		if (position == questions.size() - 1) {
			nextButton.setAlpha(0.5f);
		}

		/*
		 * Get the question type.
		 */
		ModuleTopic question = questions.get(position);
		int questionType = Integer.parseInt(question.getQuestionType());

		/*
		 * Set answers adapter and UI based on question type.
		 */
		if(analytics == null)  {
			analytics = FirebaseAnalytics.getInstance(getBaseContext());
		}
		Bundle bundle = new Bundle();
		bundle.putInt("selectedQuestionID", question.getId());
		bundle.putString("selectedQuestion", question.getQuestionText());
		bundle.putString("selectedQuestionType", question.getQuestionType());
        analytics.logEvent("select_item", bundle);
		switch (questionType) {

		/* MCQ single choice */
		case 1:
			/* FALLTHROUGH */

		/* True/false */
		case 4:
			setupChoiceAdapter(question);
			break;

		/* MCQ multiple choice */
		case 2:

			optionsList.setVisibility(View.VISIBLE);
			reorderList.setVisibility(View.GONE);
			fillInput.setVisibility(View.GONE);

			optionsAdapter = new OptionsAdapter(this, question.getOptions(),
					question.getAnswers(), question.getRationale());
			optionsList.setAdapter(optionsAdapter);
			selectedOptions.clear();
			optionsList.setOnItemClickListener(multiChoiceListener);

			break;

		/* Order type question */
		case 3:

			optionsList.setVisibility(View.GONE);
			fillInput.setVisibility(View.GONE);
			reorderList.setVisibility(View.VISIBLE);

			ArrayList<OrderItem> items = buildOrderItems(question);
			orderAdapter = new OrderAdapter(getApplicationContext(), items,
					question.getAnswers(), question.getRationale());
			reorderList.setAdapter(orderAdapter);

			break;

		/* Fill in the blanks */
		case 5:

			// Fill-in shows only the text field; resetQuestionView has already emptied and
			// re-enabled it.
			fillInput.setVisibility(View.VISIBLE);
			optionsList.setVisibility(View.GONE);
			reorderList.setVisibility(View.GONE);
			break;
		}

		questionText.setText(question.getQuestionText());

		/*
		 * If the user has previously answered the question, show his old
		 * answer.
		 */
		Bundle extras = getIntent().getExtras();
		// The user id is recomputed on each load; "anonymous" becomes 0, and any other id must
		// parse as an integer.
		int topicId = extras.getInt("skill_id");
		String sessionUserId = SessionUtils.getUserId();
		 if (sessionUserId.equals("anonymous")) {
			userId = 0;
		} else {
			userId = Integer
					.parseInt(sessionUserId);
		}
                
		// Any stored status other than UNATTEMPTED, right or wrong, locks the question and shows
		// its answer without scrolling.
		int attemptStatus = attemptRepository.getStatus(userId,
				SessionUtils.getSessionToken(), topicId, question.getId());
		if (attemptStatus != AttemptRepository.AttemptStatus.UNATTEMPTED
				.getIndex()) {
			revealAnswer(Integer.parseInt(question.getQuestionType()), false);
			disableCheckButton();
		}
	}

	/**
	 * Records the fact that the user has answered the given question wrong.
	 */
	private void recordWrongAnswer() {
		// Records a wrong attempt for the current question, with userAnswer as last set by
		// checkAnswer.
		ModuleTopic question = questions.get(questionIndex);
		Bundle extras = getIntent().getExtras();
		int topicId = extras.getInt("skill_id");
		String sessionUserId = SessionUtils.getUserId();
		if (sessionUserId.equals("anonymous")) {
			userId = 0;
		} else {
			userId = Integer
					.parseInt(sessionUserId);
		}
		attemptRepository.recordAttempt(userId,
				SessionUtils.getSessionToken(), topicId,
				AttemptRepository.AttemptStatus.ATTEMPTED_WRONG_ANSWER
						.getIndex(), question.getId(), userAnswer);
	}

	private void recordUnattempted() {
		// Records status UNATTEMPTED, so the question stays open for another try when it is next
		// loaded.
		ModuleTopic question = questions.get(questionIndex);
		Bundle extras = getIntent().getExtras();
		int topicId = extras.getInt("skill_id");
		String sessionUserId = SessionUtils.getUserId();
		if (sessionUserId.equals("anonymous")) {
			userId = 0;
		} else {
			userId = Integer
					.parseInt(sessionUserId);
		}
		attemptRepository.recordAttempt(userId,
				SessionUtils.getSessionToken(), topicId,
				AttemptRepository.AttemptStatus.UNATTEMPTED.getIndex(),
				question.getId(), userAnswer);
	}

	/**
	 * Resets the question UI to allow a new question to be picked.
	 */
	private void resetQuestionView() {
		// A reveal still pending for the question being left is dropped.
		handler.removeCallbacks(pendingTask);
		// Grey text signals no answer yet, but clickability is turned back on, so taps still reach
		// clickListener, whose selection test decides.
		disableCheckButton();
		checkButton.setClickable(true);
		explanationView.setVisibility(View.INVISIBLE);
		fillInput.setEnabled(true);
		optionsList.setClickable(true);
		// Undoes the locks that revealAnswer sets on each kind of input.
		reorderList.setDragEnabled(true);
		fillInput.setText("");
	}

	/**
	 * Records the given question as having been attempted correctly.
	 *
	 * @param question
	 *            the answered question
	 */
	private void recordCorrectAnswer(ModuleTopic question) {
		// Records the correct attempt, upgrading it to a multiple-attempt status when an earlier
		// record exists.
		Bundle extras = getIntent().getExtras();
		int skillId = extras.getInt("skill_id");
		String sessionUserId = SessionUtils.getUserId();
		if (sessionUserId.equals("anonymous")) {
			userId = 0;
		} else {
			userId = Integer
					.parseInt(sessionUserId);
		}
		Attempt oldAttempt = attemptRepository.findAttempt(userId,
				SessionUtils.getSessionToken(), skillId, question.getId());

		int type;
		// Any earlier record, even an UNATTEMPTED one from a retry, makes this a correct answer
		// after multiple attempts.
		if (oldAttempt == null) {
			type = AttemptRepository.AttemptStatus.ATTEMPTED_CORRECT_ANSWER
					.getIndex();
		} else {
			type = AttemptRepository.AttemptStatus.ATTEMPTED_CORRECT_ANSWER_MULTIPLE_ATTEMPTS
					.getIndex();
		}
		attemptRepository.recordAttempt(userId,
				SessionUtils.getSessionToken(), skillId, type,
				question.getId(), userAnswer);
	}

	/**
	 * Sets up a dialog that pops up after a right answer is selected.
	 */
	private void setupCorrectDialog() {
		// The correct-answer dialog has no buttons and ignores outside taps; the pending task in
		// showCorrectAndAdvance dismisses it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		correctAnswerDialog = builder.create();
		correctAnswerDialog.setCanceledOnTouchOutside(false);
		correctAnswerDialog.setTitle(getResources().getString(R.string.app_name));
		correctAnswerDialog.setMessage(getResources().getString(R.string.correct_answer_msg));
	}

	/**
	 * Sets up the dialog that pops up on a wrong answer.
	 */
	private void setupWrongDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Disable canceling by clicking outside the dialog
		builder.setCancelable(false);

		builder.setTitle(getResources().getString(R.string.app_name));
		builder.setMessage(getResources().getString(
				R.string.incorrect_answer_msg));

		// The positive button records the question as unattempted and leaves it unlocked for
		// another try.
		builder.setPositiveButton(
				getResources().getString(R.string.positive_button_txt),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						recordUnattempted();
					}
				});

		builder.setNegativeButton(getResources().getString(R.string.negative_button_txt),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The negative button records a wrong attempt, then reveals the answer and
						// scrolls to the feedback.
						recordWrongAnswer();
						int type = Integer.parseInt(questions.get(
								questionIndex).getQuestionType());
						revealAnswer(type, true);
						dialog.cancel();
					}
				});

		wrongAnswerDialog = builder;
	}

	/**
	 * Sets the toolbar as the action bar, titled with the skill and colored
	 * by the option type.
	 */
	private void setupToolbar() {
		// Makes the toolbar the action bar with an up arrow, the skill title and a colour chosen
		// by option_type like the footer.
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);

			actionBar.setTitle(getIntent().getExtras().getString("skill_title"));
			int optionSection = getIntent().getIntExtra("option_type", 0);
			switch(optionSection) {
			  case 1:
				actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
					  R.color.section_tab_color)));
			    break;
			  case 2:
				actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
					  R.color.clinical_tab_color)));
			    break;
			  case 3:
				actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
					  R.color.quiz_tab_color)));
			    break;
			  case 4:
				actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
						R.color.signoff_tab_color)));
				break;
			}
			
		}
	}

	/**
	 * Reveals the users latest answer.
	 * 
	 * @param type
	 *            the question type
	 * @param scrollToEnd
	 *            whether to scroll the list to its last row
	 */
	private void revealAnswer(int type, boolean scrollToEnd) {
		// Reads the stored attempt for the current question using the static userId that the load
		// and record methods set.
		ModuleTopic question = questions.get(questionIndex);
		Bundle extras = getIntent().getExtras();
		int topicId = extras.getInt("skill_id");
		Attempt attempt = attemptRepository.findAttempt(userId,
				SessionUtils.getSessionToken(), topicId, question.getId());
		// Locked first, so a later check tap is ignored whichever branch runs.
		answerLocked = true;

		switch (type) {

		/* MCQ single choice */
		case 1:
			/* FALLTHROUGH */

		/* True/false */
		case 4:
			((OptionsAdapter) optionsAdapter).showFeedback(questions.get(
					questionIndex).getRationale());
			optionsList.setClickable(false);
			optionsList.setOnItemClickListener(null);
			if (scrollToEnd) {
				optionsList.smoothScrollToPosition(optionsAdapter.getCount() - 1);
			}

			String type0Answer;

			// Each row view is built anew through getView to read its label; selection is marked
			// through the adapter's markSelected.
			for (int i = 0; i < question.getOptionCount(); i++) {
				View v = (View) optionsList.getAdapter().getView(i, null,
						optionsList);
				String optionNumber = ((TextView) v
						.findViewById(R.id.option_number)).getText().toString()
						.trim().toLowerCase();
				// True/false answers are stored as words; map them to the option letters
				type0Answer = attempt.getAnswer().trim().toLowerCase();
				// A stored "TRUE" is compared as "a", so it matches the row labelled A.
				if (type0Answer.equals("true")) {
					type0Answer = "a";
				} else if (type0Answer.equals("false")) {
					type0Answer = "b";
				}
				if (optionNumber.equals(type0Answer)) {
					((OptionsAdapter) optionsList.getAdapter())
							.markSelected(i);
					v.setBackgroundColor(getResources()
							.getColor(R.color.holo_blue_dark));
				} else {
					v.setBackgroundColor(Color.TRANSPARENT);
				}
			}
			disableCheckButton();
			break;

		/* Multiple choice */
		case 2:

			((OptionsAdapter) optionsAdapter).showFeedback(questions.get(
					questionIndex).getRationale());
			optionsList.setClickable(false);
			optionsList.setOnItemClickListener(null);
			if (scrollToEnd) {
				optionsList.smoothScrollToPosition(optionsAdapter.getCount() - 1);
			}

			// Clear any selected items
			((OptionsAdapter) optionsList.getAdapter()).clearSelection();

			String type1Answer;

			for (int i = 0; i < question.getOptionCount(); i++) {

				View v = (View) optionsList.getAdapter().getView(i, null,
						optionsList);
				type1Answer = ((TextView) v.findViewById(R.id.option_number))
						.getText().toString().trim().toLowerCase();

				// The stored answer is split back into letters, e.g. "A, C" becomes "a" and "c".
				String[] filteredAnswers = attempt.getAnswer().trim()
						.toLowerCase().split(", ");
				for (String answer : filteredAnswers) {
					if (type1Answer.equals(answer)) {
						((OptionsAdapter) optionsList.getAdapter())
								.markSelected(i);
						v.setBackgroundColor(getResources().getColor(
								R.color.holo_blue_dark));
					} else {
						v.setBackgroundColor(Color.TRANSPARENT);
					}
				}
			}
			disableCheckButton();
			break;

		/* Re-order */
		case 3:
			// Re-order shows the answer order with the rationale and stops further dragging.
			orderAdapter.showAnswerOrder(questions.get(questionIndex)
					.getRationale());

			reorderList.setDragEnabled(false);
			if (scrollToEnd) {
				reorderList.smoothScrollToPosition(orderAdapter
					.getCount() - 1);
			}
			
			disableCheckButton();

			break;

		/* Fill in blanks */
		case 5:
			fillInput.setEnabled(false);

			// Fill-in shows the explanation area with the full answer list and the rationale.
			explanationView.setVisibility(View.VISIBLE);
			TextView correctAnswers = (TextView) explanationView
					.findViewById(R.id.correct_answers);
			TextView rationale = (TextView) explanationView
					.findViewById(R.id.rationale);

			correctAnswers.setText(getResources().getString(
					R.string.show_answer)
					+ questions.get(questionIndex).getAnswers());
			rationale.setText(getResources().getString(R.string.rationale)
					+ questions.get(questionIndex).getRationale());

			disableCheckButton();
			break;

		// Unknown types are only locked, and nothing is shown.
		default:
			disableCheckButton();
			break;

		} /* switch */
	}

	/**
	 * Creates the UI for the activity.
	 * @see com.telbeza.skillshub.ui.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_quiz);

		// Logs the screen, applies the font and creates the attempt repository before any question
		// can be loaded.
		analytics = FirebaseAnalytics.getInstance(this);
		Bundle bundle = new Bundle();
		bundle.putString("screen_class", TAG);
        analytics.logEvent("select_item", bundle);
		loadFont(QuizActivity.this);
		attemptRepository = new AttemptRepository(getContentResolver());

		toolbar = (Toolbar) findViewById(R.id.quiz_toolbar);
		setupToolbar();


		// Read here, so the listener below can reuse them when the link completes.
		final int sectionId = getIntent().getExtras().getInt("section_id");
		final int skillId = getIntent().getExtras().getInt("skill_id");
		handler = new Handler();
		dataHelper = new AccountLinkManager(getApplicationContext());
		dataObserver = new QuestionRefresher();
		// Views and questions are set up only when the link succeeds; on failure dataHelper is
		// nulled, so onDestroy skips release.
		dataHelper.addListener(new AccountLinkListener() {
			@Override
			public void onLinkSucceeded() {
				skillLoaded = true;
				bindViews();

				questions = dataHelper.getModules().loadQuestions(
					null,
					SessionUtils.getSessionToken(),
					sectionId,
					skillId
				);

				// The index is restored only after questions are loaded, because
				// loadUpdatedQuestion reads from that list.
				restoreQuestionIndex(savedInstanceState);
			}

			@Override
			public void onLinkFailed() {
				skillLoaded = false;
				dataHelper = null;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dataHelper != null) {
			dataHelper.release();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow behaves exactly like back.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (handler != null) {
			// Drops any pending reveal so it cannot run after leaving.
			handler.removeCallbacks(pendingTask);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The observer only listens while the activity is in the foreground; onResume registers it
		// again.
		dataObserver.unregister(getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();
		dataObserver.register(getApplicationContext());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored by restoreQuestionIndex on recreation.
		outState.putInt("question_index", questionIndex);
	}

	/**
	 * Reloads the question list when stored data changes; the question on screen is not redrawn
	 * here.
	 */
	private class QuestionRefresher extends
			DataObserver {

			@Override
			public void onValueChanged(String sessionToken, Long userId) {
				// Changes from any other session token are ignored.
				if (!sessionToken.equals(SessionUtils.getSessionToken())) {
					return; // ignore events generated by another user
				}

				final int sectionId = getIntent().getExtras().getInt("section_id");
				final int skillId = getIntent().getExtras().getInt("skill_id");
				// Nothing is reloaded before the link has succeeded, since dataHelper may not be
				// usable yet.
				if (skillLoaded) {
					questions = dataHelper
							.getModules()
							.loadQuestions(
									null,
									SessionUtils.getSessionToken(),
									sectionId,
									skillId
					);
				}
			}
	}
}
