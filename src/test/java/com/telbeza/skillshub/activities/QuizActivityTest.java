/*
 * Robolectric tests of the quiz part of the SkillsBasics skill log screen, reached by opening
 * skill 101 and tapping QUIZ. They check the status icon for each question, resetting, and
 * answering with check plus the dialog's retry and show-answer buttons. They also cover each
 * question type and a module update that removes the question on screen. Stored statuses are read
 * back through SkillLogManager for customer 0, module SkillsBasics, skill 101 and question ids
 * from 5001.
 */
package com.telbeza.skillshub.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telbeza.skillshub.R;
import com.telbeza.skillshub.api.module.SkillLogManager;
import com.telbeza.skillshub.api.module.SkyscapeModuleManager;
import com.telbeza.skillshub.api.module.SkyscapeUserManager;
import com.telbeza.skillshub.api.module.models.Module;
import com.telbeza.skillshub.host.Host;
import com.telbeza.skillshub.host.Modules;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class QuizActivityTest {

    private final Host host = new Host();
    private final SkillLogManager log = new SkillLogManager(host.app().getContentResolver());

    @Test
    public void quizHomeShowsEachQuestionsStatusAndResetClearsThem() {
        // Arguments as used here are customer 0, module, skill 101, status, question id and an
        // empty last value. Questions 5001 to 5003 get statuses 1, 3 and 2; 5004 gets none.
        log.submitQuestionResponse(0, "SkillsBasics", 101, 1, 5001, "");
        log.submitQuestionResponse(0, "SkillsBasics", 101, 3, 5002, "");
        log.submitQuestionResponse(0, "SkillsBasics", 101, 2, 5003, "");
        host.start(Modules.skillLog(host));
        host.tap("QUIZ");

        // Statuses 1 and 3 both draw the correct icon, 2 draws the wrong one, and a question with
        // no record draws the neutral one.
        assertEquals(R.drawable.correct_option, icon(1));
        assertEquals(R.drawable.wrong_option, icon(2));
        assertEquals(R.drawable.correct_option, icon(3));
        assertEquals(R.drawable.question_status, icon(4));
        // After reset every icon is neutral and the stored status reads 0.
        host.click("reset");
        assertEquals(R.drawable.question_status, icon(1));
        assertEquals(0, log.getQuestionAttemptStatus(0, "SkillsBasics", 101, 5002));
    }

    @Test
    public void aQuestionIsCheckedRetriedOrShownAndKeepsItsExplanation() {
        host.start(Modules.skillLog(host));
        host.tap("QUIZ");
        host.click("question_1");
        assertEquals("How long should hands be rubbed with soap?", text("question_txt"));
        // The first option is wrong for question 5001. The dialog's first button dismisses it so
        // the question can be answered again.
        choose(0);
        host.click("check");
        assertEquals("That answer is not right.", text("android:message"));
        host.click("android:button1");
        choose(1);
        host.click("check");
        scrollToEnd();
        assertEquals("Answer: B", text("correct_answers"));

        // On 5002 a wrong answer is followed by the dialog's second button, which shows the answer
        // and stores a wrong-answer status.
        host.click("next_question");
        choose(0);
        host.click("check");
        host.click("android:button2");
        scrollToEnd();
        assertEquals("Answer: A, C", text("correct_answers"));
        // Going back to 5001 still shows its rationale, and its status records a correct answer
        // after more than one attempt.
        host.click("prev_question");

        scrollToEnd();
        assertEquals("Rationale: Twenty seconds covers every surface of the hands.", text("rationale"));
        assertEquals(SkillLogManager.QuestionResponseStatus.ATTEMPTED_CORRECT_ANSWER_MULTIPLE_ATTEMPTS.getIndex(),
                log.getQuestionAttemptStatus(0, "SkillsBasics", 101, 5001));
        assertEquals(SkillLogManager.QuestionResponseStatus.ATTEMPTED_WRONG_ANSWER.getIndex(),
                log.getQuestionAttemptStatus(0, "SkillsBasics", 101, 5002));
    }

    @Test
    public void everyQuestionTypeTellsARightAnswerFromAWrongOne() {
        host.start(Modules.skillLog(host));
        host.tap("QUIZ");
        host.click("question_2");
        choose(0);
        // 5002 takes several options, and the first and third together are right.
        choose(2);
        host.click("check");
        host.click("next_question");
        // 5003 is a reorder question: checking the starting order is wrong, then row 0 is dragged
        // to position 2 and checked again.
        host.click("check");
        host.click("android:button1");
        host.drag((ListView) host.find("reorder_list_view"), 0, 2);
        host.click("check");
        host.click("next_question");
        choose(0);
        host.click("check");
        host.click("android:button1");
        choose(1);
        host.click("check");
        host.click("next_question");
        // The fill-in answer is expected in lower case: "Towel" fails and "towel" passes.
        host.type("fill_option", "Towel");
        host.click("check");
        host.click("android:button1");
        host.type("fill_option", "towel");
        host.click("check");

        // expected[i] is the status for question 5002 + i, so 5002 must read 1 and 5003 to 5005
        // must read 2.
        int[] expected = {1, 2, 2, 2};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("question " + (5002 + i), expected[i], log.getQuestionAttemptStatus(0, "SkillsBasics", 101, 5002 + i));
        }
    }

    @Test
    public void aModuleUpdateWhileAQuestionShowsDrawsItFromTheNewList() throws Exception {
        host.start(Modules.skillLog(host));
        host.tap("QUIZ");
        host.click("question_5");
        // Edits the server's copy of the module while question 5 is open. skills.json keeps only
        // question 5001 and the manifest file gets new content, then a forced sync is requested
        // for the user's first module.
        File module = new File(Host.server().modules(), "SkillsBasics");
        File skills = new File(module, "skills.json");
        Files.write(skills.toPath(), new String(Files.readAllBytes(skills.toPath()))
                .replace("[5001, 5002, 5003, 5004, 5005]", "[5001]").getBytes());
        Files.write(new File(module, "SkillsBasics.manifest").toPath(), "20160302".getBytes());
        Module basics = SkyscapeUserManager.getUser(host.app()).getModules().get(0);
        SkyscapeModuleManager.requestModuleContentSync(host.app(), "SkillsBasics",
                basics.getModuleManifestLocation(), basics.getModuleZipLocation(), true);
        host.idle();

        // After the sync the screen shows question 5001's text in place of the removed question.
        assertEquals("How long should hands be rubbed with soap?", text("question_txt"));
    }

    private void choose(int position) {
        AdapterView<?> options = host.find("options_list");
        // The click goes through the list's item handler with position and id both equal to
        // position. idle lets the screen react before the next step.
        options.performItemClick(options.getChildAt(position), position, position);
        host.idle();
    }

    private void scrollToEnd() {
        ListView options = host.find("options_list");
        // Selecting the last row brings the end of the list into view, so views such as
        // correct_answers and rationale can be found.
        options.setSelection(options.getCount() - 1);
        host.idle();
    }

    private int icon(int question) {
        ImageView status = host.find("question_status_" + question);
        // Drawables are compared by the resource id they were created from.
        return shadowOf(status.getDrawable()).getCreatedFromResId();
    }

    private String text(String id) {
        return host.<TextView>find(id).getText().toString();
    }
}
