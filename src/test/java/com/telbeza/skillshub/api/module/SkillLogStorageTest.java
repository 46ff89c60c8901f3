/*
 * Exercises SkillLogManager against the app's content provider under Robolectric by writing a
 * skill's learned, lab and clinic state, quiz answers and sign-off data, then reading each back
 * through the manager's getters. The first test round-trips each kind of record. The second checks
 * that answering a question twice keeps a single row and that resetting clears it. The third
 * checks that marking a skill learned keeps earlier practice details and that
 * transferAnonymousDataToUser moves user 0's rows to a numbered user.
 */
package com.telbeza.skillshub.api.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import com.telbeza.skillshub.api.module.SkillLogManager.QuestionResponseStatus;
import com.telbeza.skillshub.api.module.models.SignOffData;
import com.telbeza.skillshub.api.module.models.SkillLogStatus;
import com.telbeza.skillshub.api.module.utils.SkillLogDatabaseContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Robolectric runner supplies the Application whose ContentResolver both the manager and
 * rows() use.
 */
@RunWith(RobolectricTestRunner.class)
public class SkillLogStorageTest {

    /**
     * JUnit builds a fresh instance for each test method, so each test gets its own manager.
     */
    private final SkillLogManager log = new SkillLogManager(RuntimeEnvironment.getApplication().getContentResolver());

    @Test
    public void learnedPracticeQuizAndSignOffAreStoredAndReadBack() {
        // Marks skill 101 learned; the status read next should already carry that flag, and the
        // lab fields are then layered on it.
        log.markSkillLearned(0, "SkillsBasics", 101, SkillLogManager.SKILL_LEARNED, 0, 0);
        SkillLogStatus status = log.getSkillLogStatus(0, "SkillsBasics", 101);
        status.setIsPracticedInLab(SkillLogManager.SKILL_PRACTICED_IN_LAB);
        status.setLabTimeStamp("2016-03-01 10:00:00");
        status.setLocationNSLab("12.9");
        status.setVideoLab("App_Student_Data/42/SkillsHub/Videos/SkillsBasics_1_101_lab.mp4");
        // Saving the whole status object after editing it is what stores the lab time, location
        // and video.
        log.saveSkillLogStatus(0, "SkillsBasics", 101, status);
        log.submitQuestionResponse(0, "SkillsBasics", 101, QuestionResponseStatus.ATTEMPTED_WRONG_ANSWER.getIndex(), 5001, "why");
        SignOffData signOff = new SignOffData();
        signOff.setProficiencyLab("Proficient");
        signOff.setPeerAudioFeedbackClinic("App_Student_Data/0/SkillsHub/Audios/a.m4a");
        log.saveSignOffData(0, "SkillsBasics", 101, signOff);

        assertEquals(SkillLogManager.SKILL_LEARNED, log.getSkillLearnedStatus(0, "SkillsBasics", 101));
        assertEquals(SkillLogManager.SKILL_PRACTICED_IN_LAB, log.getLabPracticeStatus(0, "SkillsBasics", 101));
        // Nothing in this test set clinic practice, so it must read back as not yet practiced.
        assertEquals(SkillLogManager.NOT_YET_PRACTICED_IN_CLINIC, log.getClinicPracticeStatus(0, "SkillsBasics", 101));
        SkillLogStatus read = log.getSkillLogStatus(0, "SkillsBasics", 101);
        assertEquals("2016-03-01 10:00:00", read.getLabTimeStamp());
        assertEquals("12.9", read.getLocationNSLab());
        assertEquals(status.getVideoLab(), read.getVideoLab());
        assertEquals(QuestionResponseStatus.ATTEMPTED_WRONG_ANSWER.getIndex(), log.getQuestionAttemptStatus(0, "SkillsBasics", 101, 5001));
        assertEquals("why", log.getStatusOfQuestion(0, "SkillsBasics", 101, 5001).getAnswer());
        assertEquals("Proficient", log.getSignOffData(0, "SkillsBasics", 101).getProficiencyLab());
        assertEquals(signOff.getPeerAudioFeedbackClinic(), log.getSignOffData(0, "SkillsBasics", 101).getPeerAudioFeedbackClinic());
    }

    @Test
    public void aSecondAnswerReplacesTheFirstAndResetForgetsIt() {
        // Both answers go to question 5002, so the second must update the first row rather than
        // add one.
        log.submitQuestionResponse(0, "SkillsBasics", 101, QuestionResponseStatus.ATTEMPTED_WRONG_ANSWER.getIndex(), 5002, "a");
        log.submitQuestionResponse(0, "SkillsBasics", 101, QuestionResponseStatus.ATTEMPTED_CORRECT_ANSWER_MULTIPLE_ATTEMPTS.getIndex(), 5002, "b");
        // Counts user 0's rows in the questions table directly, bypassing the manager, to prove no
        // duplicate was inserted.
        assertEquals(1, rows(SkillLogDatabaseContract.QuestionsAttemptedByUsers.CONTENT_URI, "0"));
        assertEquals(QuestionResponseStatus.ATTEMPTED_CORRECT_ANSWER_MULTIPLE_ATTEMPTS.getIndex(),
                log.getQuestionAttemptStatus(0, "SkillsBasics", 101, 5002));

        // After a reset, the status falls back to UNATTEMPTED and the stored answer reads as null.
        log.resetQuestion(0, "SkillsBasics", 101, 5002);
        assertEquals(QuestionResponseStatus.UNATTEMPTED.getIndex(), log.getQuestionAttemptStatus(0, "SkillsBasics", 101, 5002));
        assertNull(log.getStatusOfQuestion(0, "SkillsBasics", 101, 5002).getAnswer());
    }

    @Test
    public void markingLearnedKeepsThePracticeDetailsAndAnonymousRowsMoveToAUser() {
        SkillLogStatus status = new SkillLogStatus();
        status.setIsPracticedInClinic(1);
        status.setVideoClinic("clinic.mp4");
        // The clinic details are saved before the skill is marked learned, so the assertion on
        // getVideoClinic checks that marking learned does not overwrite them.
        log.saveSkillLogStatus(0, "SkillsCourse", 301, status);
        log.markSkillLearned(0, "SkillsCourse", 301, 1, 1, 0);
        log.submitQuestionResponse(0, "SkillsCourse", 301, 1, 6001, "x");
        log.saveSignOffData(0, "SkillsCourse", 301, new SignOffData());

        // User 0 holds the anonymous rows; afterwards every one of them should belong to user 42.
        log.transferAnonymousDataToUser("42");

        assertEquals("clinic.mp4", log.getSkillLogStatus(42, "SkillsCourse", 301).getVideoClinic());
        assertEquals(1, log.getSkillLearnedStatus(42, "SkillsCourse", 301));
        assertEquals(1, log.getQuestionAttemptStatus(42, "SkillsCourse", 301, 6001));
        // The sum is 0 only if the learned, question and sign-off tables each hold no row for user
        // 0.
        assertEquals(0, rows(SkillLogDatabaseContract.LearnedSkillsByUsers.CONTENT_URI, "0")
                + rows(SkillLogDatabaseContract.QuestionsAttemptedByUsers.CONTENT_URI, "0")
                + rows(SkillLogDatabaseContract.SignOffData.CONTENT_URI, "0"));
        assertEquals(1, rows(SkillLogDatabaseContract.SignOffData.CONTENT_URI, "42"));
    }

    /**
     * Counts one user's rows in any of the contract's tables by querying the provider with a
     * userId filter.
     */
    private static int rows(android.net.Uri uri, String userId) {
        // Try-with-resources closes the cursor after its count is taken.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, null, "userId = ?", new String[] {userId}, null)) {
            return cursor.getCount();
        }
    }
}
