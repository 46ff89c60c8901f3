package com.telbeza.skillshub.api.module;

import com.telbeza.skillshub.api.module.models.QuestionStatus;
import com.telbeza.skillshub.api.module.models.SignOffData;
import com.telbeza.skillshub.api.module.models.SkillLogStatus;

/**
 * Base class in which every getter returns 0 or a new empty object and every setter does nothing;
 * nothing is stored unless a subclass overrides the method. Users are identified here by int,
 * unlike the String user ids of the module service.
 */
public abstract class SkillLogAPI {

    /**
     * This method is used to check attempt status of prticular question is
     * practiced or not
     * 
     * @param userId - logged in user id in the app
     * @param moduleId
     * @param skillId
     * @param questionId - particular question id needs to find attempt status
     * @return attempt status of the question
     */
    public int getQuestionAttemptStatus(int userId, String moduleId, int skillId, int questionId) {
        // By default this reports 0 for every question, whatever the arguments.
        return 0;
    }

    /**
     * This method allow to save the response provided by user for a question
     * 
     * @param userId - logged in user id in the app
     * @param moduleId
     * @param skillId
     * @param questionResponseStatus - status of the response
     * @param questionId - question id
     * @param answer - answer given by user
     */
    public void submitQuestionResponse(int userId, String moduleId, int skillId, int questionResponseStatus, int questionId, String answer) {

    }

    /**
     * This method allows to mark teh skill learned or not
     * 
     * @param userId - logged in user id in the app
     * @param moduleId
     * @param skillId
     * @param isLearned - 1 if skill study is complete
     * @param practicedInClinic - 1 practiced in clinic
     * @param practicedInLab - 1 pactciced in lab
     */
    public void markSkillLearned(int userId, String moduleId, int skillId, int isLearned, int practicedInClinic,
            int practicedInLab) {
    }

    /**
     * This method is used to get the status of skill is learned or not
     * 
     * @param userId - logged in user id in the app
     * @param moduleId
     * @param skillId
     * @return 0 = not learned, 1 =learned
     */
    public int getSkillLearnedStatus(int userId, String moduleId, int skillId) {
        // The default of 0 reports every skill as not learned.
        return 0;
    }

    /**
     * This method is used to get status of skill is practiced in lab
     * 
     * @param userId - logged in user id in the app
     * @param moduleId
     * @param skillId
     * @return 0 = not practiced, 1 = practiced
     */
    public int getLabPracticeStatus(int userId, String moduleId, int skillId) {
        // The default of 0 reports every skill as not practised in lab.
        return 0;
    }

    /**
     * This method is used to get status of skill is practiced in clinic
     * 
     * @param userId - logged in user id in the app
     * @param moduleId
     * @param skillId
     * @return 0 = not practiced, 1 = practiced
     */
    public int getClinicPracticeStatus(int userId, String moduleId, int skillId) {
        // The default of 0 reports every skill as not practised in clinic.
        return 0;
    }

    /**
     * This method is used to reset the attempt question
     * 
     * @param userId - logged in user id in the app
     * @param moduleId
     * @param skillId
     * @param questionId
     */
    public void resetQuestion(int userId, String moduleId, int skillId, int questionId) {
    };

    /**
     * This method is used to get skill status (learned,
     * practiced in lab, practiced in clinic )
     * 
     * @param userId - logged in user id in the app
     * @param moduleId
     * @param skillId
     * @return saved status of skill
     */
    public SkillLogStatus getSkillLogStatus(int userId, String moduleId, int skillId) {
        // A new object is returned on each call, so changing it has no effect on later calls
        // unless a subclass stores it.
        return new SkillLogStatus();
    }

    /**
     * This method is used to save skill status (learned, practiced in
     * lab, practiced in clinic )
     * 
     * @param userId - logged in user id in the app
     * @param moduleId
     * @param skillId
     * @param skillStatus - skill status
     */
    public void saveSkillLogStatus(int userId, String moduleId, int skillId, SkillLogStatus skillStatus) {
    }

    /**
     * This method is used to get Sign off data which is sign off by
     * user
     * 
     * @param userId - logged in user id in the app
     * @param moduleId
     * @param skillId
     * @return stored data for sign off
     */
    public SignOffData getSignOffData(int userId, String moduleId, int skillId) {
        // A new, empty SignOffData is returned on every call; saveSignOffData keeps nothing by
        // default.
        return new SignOffData();
    }

    /**
     * This method is used to save sign off data
     * 
     * @param userId - logged in user id in the app
     * @param moduleId
     * @param skillId
     * @param signOffData - sign off data
     */
    public void saveSignOffData(int userId, String moduleId, int skillId, SignOffData signOffData) {
    }

    /**
     * This method is used to get status of question form array of question
     * status
     * 
     * @param userId - logged in user id in the app
     * @param moduleId
     * @param skillId
     * @param questionId
     * @return question status
     */
    public QuestionStatus getStatusOfQuestion(int userId, String moduleId, int skillId, int questionId) {
        // A new QuestionStatus is returned on every call, independent of anything passed to
        // saveQuestionStatus.
        return new QuestionStatus();
    }

    /**
     * This method is used to save question status in array of question status
     * 
     * @param newQuestionStatus
     */
    public void saveQuestionStatus(QuestionStatus newQuestionStatus) {
    }
    
    /**
     * Does nothing by default; a subclass that keeps data per user decides what moves to
     * currentUserID.
     */
    public void transferAnonymousDataToUser(String currentUserID) {
    	
    }

}
