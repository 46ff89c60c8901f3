package com.telbeza.skillshub.api.module;

import android.content.ContentResolver;

import com.telbeza.skillshub.api.module.models.QuestionStatus;
import com.telbeza.skillshub.api.module.models.SignOffData;
import com.telbeza.skillshub.api.module.models.SkillLogStatus;

/**
 * SkillLogManager. Skillshub application API.
 * This class should be used by the app code to read/write information about User report which
 * includes:
 * <ul>
 * <li> Learned Skill
 * <li> Clinic/Lab Practice
 * <li> Signoff
 * <li> Question response.
 * </ul>
 * Use method summary of this class to find all the APIs available.
 * This class uses a content provider, through the given ContentResolver, to read/write the information.
 */
public class SkillLogManager {

    /**
     * Flags are stored as plain ints. The getters return 0 when no row exists, which matches the
     * NOT_YET values, so "never recorded" and "recorded as not done" read the same.
     */
    public static final int SKILL_NOT_YET_LEARNED = 0;
    public static final int SKILL_LEARNED = 1;
    public static final int NOT_YET_PRACTICED_IN_CLINIC = 0;
    public static final int SKILL_PRACTICED_IN_CLINIC = 1;
    public static final int NOT_YET_PRACTICED_IN_LAB = 0;
    public static final int SKILL_PRACTICED_IN_LAB = 1;


    /**
     * Every call delegates with no caching, and each read queries the provider.
     */
    private SkillLogAPI mSkillLogAPI;

    /**
     * The resolver must reach the provider behind the SkillLogDatabaseContract URIs.
     */
    public SkillLogManager(ContentResolver resolver) {
        mSkillLogAPI = new SkillLogAPIImpl(resolver);
    }

    /**
     * The index, not the ordinal, is what is stored in the status column and returned by
     * getQuestionAttemptStatus. Changing a number changes the meaning of rows already saved.
     */
    public enum QuestionResponseStatus {
        /**
         * Also the value returned when the question has no stored record.
         */
        UNATTEMPTED(0),
        ATTEMPTED_CORRECT_ANSWER(1),
        ATTEMPTED_CORRECT_ANSWER_MULTIPLE_ATTEMPTS(2),
        ATTEMPTED_WRONG_ANSWER(3);

        private int index;

        QuestionResponseStatus(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * Thie method is used to store response of a question registered by the user. Information stored includes:
     * <ul>
     * <li> userId
     * <li> module id
     * <li> Skill Id
     * <li> question id
     * <li> question response index
     * <li> answer
     * <li> current timestamp.
     * </ul>
     *
     * @param userId         User ID
     * @param modulePath     Module ID
     * @param skillId        Skill ID
     * @param responseStatus question response status
     * @param questionId     question ID
     * @param answer         the answer given by the user
     */
    public void submitQuestionResponse(int userId, String modulePath, int skillId,
                                       int responseStatus, int questionId, String answer) {
        // modulePath is passed on as the moduleId key.
        mSkillLogAPI.submitQuestionResponse(userId, modulePath, skillId, responseStatus, questionId,
                answer);
    }

    /**
     * This method is used to store learned skill related information of a specified user.
     * Information stored includes:
     * <ul>
     * <li> user ID
     * <li> module id
     * <li> skill id
     * <li> learned status where value 1 indicates learned and 0 indicates not learned.
     * <li> clinic practice status
     * <li> lab practice status
     * <li> current timestamp.
     * </ul>
     *
     * @param userId   User ID
     * @param moduleId Module ID
     * @param skillId  Skill ID
     * @param learnedStatus the status of the skill. SKILL_LEARNED indicates the skill is learned.
     *                      SKILL_NOT_YET_LEARNED indicates the skill is not learned yet.
     * @param clinicPracticedStatus the status of the clinic practice. SKILL_PRACTICED_IN_CLINIC indicates the skill has been practiced in a clinic.
     *                            NOT_YET_PRACTICED_IN_CLINIC indicates the skill has not been practiced yet.
     * @param labPracticedStatus the status of the lab practice. SKILL_PRACTICED_IN_LAB indicates the skill has been practiced in a lab.
     *                            NOT_YET_PRACTICED_IN_LAB indicates the skill has not been practiced yet.
     */
    public void markSkillLearned(int userId, String moduleId, int skillId, int learnedStatus, int clinicPracticedStatus, int labPracticedStatus) {
        // Writes only the three flags and the current time. On an existing row, the timestamps,
        // locations and video fields set by saveSkillLogStatus keep their values.
        mSkillLogAPI.markSkillLearned(userId, moduleId, skillId, learnedStatus, clinicPracticedStatus, labPracticedStatus);
    }

    /**
     * This method is used to get the status of the question attempted by user.
     * The method internally queries the database and returns the response status of a specified question.
     * @param userId The user ID of the user for whom the question attempt information. is required.
     * @param modulePath The module ID.
     * @param skillId The skill ID of the skill that the question belongs to.
     * @param questionId The question ID of the question for which the response information is required.
     * @returns The status of the question. Value is enumerated in QuestionResponseStatus.
     * @see QuestionResponseStatus
     */
    public int getQuestionAttemptStatus(int userId, String modulePath, int skillId, int
        questionId) {
        // Returns the raw stored index, so compare it with QuestionResponseStatus.getIndex()
        // values.
        return mSkillLogAPI.getQuestionAttemptStatus(userId, modulePath, skillId, questionId);
    }


    /**
     * This method is used to get the status of learned skill by a specified user.
     * The method queries database and returns the status of 'skill learned' value by the user.
     * @param userId The user ID of the user for whom the status of the skill is required.
     * @param moduleId The module ID of the module to which the skill belongs to.
     * @param skillId The ID of the skill for which the status of leaning is required.
     * @returns The status of learning, 0 means - not yet learned, 1 means - learned.
     * @see #SKILL_LEARNED
     * @see #SKILL_NOT_YET_LEARNED
     */
    public int getSkillLearnedStatus(int userId, String moduleId, int skillId) {
        return mSkillLogAPI.getSkillLearnedStatus(userId, moduleId, skillId);
    }

    /**
     * This method is used to get the status of lab practice of a learned skill by a specified user.
     * The method queries database and returns the status of 'skill practiced in lab' value by the user.
     * @param userId The user ID of the user for whom the status of the skill is required.
     * @param moduleId The module ID of the module to which the skill belongs to.
     * @param skillId The ID of the skill for which the status of practice is required.
     * @returns The status of practice, 0 means - not yet practiced, 1 means - practiced.
     * @see #SKILL_PRACTICED_IN_LAB
     * @see #NOT_YET_PRACTICED_IN_LAB
     */
    public int getLabPracticeStatus(int userId, String moduleId, int skillId) {
        return mSkillLogAPI.getLabPracticeStatus(userId, moduleId, skillId);
    }

    /**
     * This method is used to get the status of clinic practice of a learned skill by a specified user.
     * The method queries database and returns the status of 'skill practiced in clinic' value by the user.
     * @param userId The user ID of the user for whom the status of the skill is required.
     * @param moduleId The module ID of the module to which the skill belongs to.
     * @param skillId The ID of the skill for which the status of practice is required.
     * @returns The status of practice, 0 means - not yet practiced, 1 means - practiced.
     * @see #SKILL_PRACTICED_IN_CLINIC
     * @see #NOT_YET_PRACTICED_IN_CLINIC
     */
    public int getClinicPracticeStatus(int userId, String moduleId, int skillId) {
        return mSkillLogAPI.getClinicPracticeStatus(userId, moduleId, skillId);
    }

    /**
     * This method is used to reset the question response status.
     * @param userId The user ID of the user for whom the status of the question is to be reset.
     * @param moduleId The module ID of the module to which the question belongs to.
     * @param skillId The ID of the skill to which the question belongs.
     * @param questionId The ID of the question for which the attempt response is to be reset.
     */
    public void resetQuestion(int userId, String moduleId, int skillId, int questionId) {
        // Removes the record, so the question then reads as UNATTEMPTED.
        mSkillLogAPI.resetQuestion(userId, moduleId, skillId, questionId);
    }

    /**
     * This method is used to get the skill information from the database.
     * @param userId The user ID of the user for whom the skill data is required.
     * @param moduleId The module ID of the module to which the skill belongs to.
     * @param skillId The ID of the skill for which the data is required.
     * @returns The object of type SkillLogStatus with data filled in according to the skill data saved in the database.
     * @see SkillLogStatus
     */
    public SkillLogStatus getSkillLogStatus(int userId, String moduleId, int skillId) {
        // Never null. With no stored row, an object with no fields set is returned.
        return mSkillLogAPI.getSkillLogStatus(userId, moduleId, skillId);
    }

    /**
     * This method is used to save the skill log information into the database.
     * @param userId The user ID of the user for whom the skill data is to be saved.
     * @param moduleId The module ID of the module to which the skill belongs to.
     * @param skillId The ID of the skill for which the data is to be saved.
     * @param skillLogStatus The SkillLogStatus object containing the information to be saved.
     * @see SkillLogStatus
     */
    public void saveSkillLogStatus(int userId, String moduleId, int skillId, SkillLogStatus skillLogStatus) {
        // The whole row is overwritten from the object. The object's datetime is kept if set,
        // otherwise the current time is stored.
        mSkillLogAPI.saveSkillLogStatus(userId, moduleId, skillId, skillLogStatus);
    }

    /**
     * This method is used to get the signoff data from the database.
     * @param userId The user ID of the user for whom the signoff data is required.
     * @param moduleId The module ID of the module to which the skill belongs to.
     * @param skillId The ID of the skill for which the data is required.
     * @return The object of type SignOffData with information filled according to the signoff data saved in the database.
     * @see SignOffData
     */
    public SignOffData getSignOffData(int userId, String moduleId, int skillId) {
        // Never null. With no sign-off row, an empty object is returned.
        return mSkillLogAPI.getSignOffData(userId, moduleId, skillId);
    }

    /**
     * This method is used to save the signoff data into the database.
     * @param userId The user ID of the user for whom the signoff data is required to be saved.
     * @param moduleId The module ID of the module to which the skill belongs to.
     * @param skillId The ID of the skill for which the data is required to be stored.
     * @param signOffData The object of type SignOffData containing the data to be saved.
     * @see SignOffData
     */
    public void saveSignOffData(int userId, String moduleId, int skillId, SignOffData signOffData) {
        mSkillLogAPI.saveSignOffData(userId, moduleId, skillId, signOffData);
    }
    /**
     * This method is used to get the status of question response status.
     * @param userId The user ID of the user for whom the status of the question is required.
     * @param moduleId The module ID of the module to which the question belongs to.
     * @param skillId The ID of the skill to which the question belongs.
     * @param questionId The ID of the question whose status is required.
     * @return The object of type QuestionStatus containing the response attempted by the specified user.
     * @see QuestionStatus
     */
    public QuestionStatus getStatusOfQuestion(int userId, String moduleId, int skillId, int questionId) {
        // Never null. An empty object is returned when the question has no record.
        return mSkillLogAPI.getStatusOfQuestion(userId, moduleId, skillId, questionId);
    }

    /**
     * This method is used to save the status of question response.
     * @param questionStatus The object of type QuestionStatus containing the response information.
     * @see QuestionStatus
     */
    public void saveQuestionStatus(QuestionStatus questionStatus) {
        // Keys are read from the object itself, and its datetime is stored as given without being
        // replaced by the current time.
        mSkillLogAPI.saveQuestionStatus(questionStatus);
    }
    /**
     * This method is used to transfer all records saved under the anonymous user id (0) to the current user id.
     * @param currentUserID The user ID of the user who has logged-in.
     */
    public void transferAnonymousDataToUser(String currentUserID) {
        // The id arrives as a String while the other calls take an int. Every row stored under
        // user 0 in all three tables is reassigned to it.
        mSkillLogAPI.transferAnonymousDataToUser(currentUserID);
    }
}
