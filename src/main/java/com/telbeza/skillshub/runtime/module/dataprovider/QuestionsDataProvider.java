/*
 * Parses questions.json, an object whose keys are numeric question ids, into Question objects held
 * in mQuestionMap. init first fills a table of option positions 1 to 7 and their letters A to G,
 * and parsing uses it to find each option's key. Options come from keys "ch" plus a letter, for as
 * many letters as numberOfOptions. The answer text becomes a list of correct option letters.
 * Lookups take question ids, and an unknown id yields null.
 */
package com.telbeza.skillshub.runtime.module.dataprovider;

import android.content.Context;

import com.telbeza.skillshub.api.module.models.Question;
import com.telbeza.skillshub.runtime.module.utils.FileUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class QuestionsDataProvider extends EntityDataProvider 
{
	private final String QUESTION_UID = "uid";
	private final String QUESTION_COMPLEXITY = "complexity";
	private final String QUESTION_NO_OF_OPTIONS = "numberOfOptions";
	private final String CHOICE_PREFIX = "ch";
	private final String QUESTION = "Question";
	private final String QUESTION_TYPE_ID = "typeid";
	private final String OPTION_EXPLAINATION = "optExpl";
	private final String QUESTION_LAYOUT = "Layout";
	private final String ANSWER = "ans";
	
	private Map<Integer, Question> mQuestionMap = new HashMap<Integer, Question>();
	/**
	 * With more than seven options the lookup returns null, so the option key becomes "chnull" and
	 * getString throws unless that key exists.
	 */
	private Map<Integer, String> mChoiceMap;
	
	public QuestionsDataProvider() 
	{
		
	}

	@Override
	public void init(Context context, String moduleBasePath) 
	{
		super.init(context, moduleBasePath);
		mChoiceMap = new HashMap<Integer, String>();
		mChoiceMap.put(1, "A");
		mChoiceMap.put(2, "B");
		mChoiceMap.put(3, "C");
		mChoiceMap.put(4, "D");
		mChoiceMap.put(5, "E");
		mChoiceMap.put(6, "F");
		mChoiceMap.put(7, "G");
		String moduleDataFilePath = getModuleContentPath("questions.json");	
		parseAndLoadContent(context, moduleDataFilePath);
	}

	public Question getQuestion(int questionUId) 
	{
		return mQuestionMap.get(questionUId);
	}

	/**
	 * Keeps the input order and any duplicates. Each unknown id adds a null element rather than
	 * being skipped.
	 */
	public List<Question> getQuestionList(List<Integer> questionUId) 
	{
		List<Question> questions  = new ArrayList<Question>();
		for (Integer uId : questionUId) 
		{
			questions.add(mQuestionMap.get(uId));
		}
		return questions;
	}
	
	
    /**
     * The map is never cleared, so a second init merges the new questions over the old ones. A
     * failure partway leaves the questions parsed up to that point in the map.
     */
    private void parseAndLoadContent(Context context,String fileName) {
        try
        {
            JSONObject questionsObject = new JSONObject(FileUtils.readFile(context, fileName));
            Iterator<String> questionKeySet = questionsObject.keys();
            String key;
            while (questionKeySet.hasNext()) {
            	key = questionKeySet.next();
                JSONObject questionObject = (JSONObject) questionsObject.get(key);
                Question question =  new Question();
                // The value is read as a string and parsed. NumberFormatException is not among the
                // caught exceptions, so a non-integer value such as "4.5" propagates out of init.
                int no_of_options = Integer.parseInt(questionObject.getString(QUESTION_NO_OF_OPTIONS));
                question.setComplexity(questionObject.getString(QUESTION_COMPLEXITY));
                question.setTypeId(questionObject.getString(QUESTION_TYPE_ID));
                question.setUId(Integer.parseInt(questionObject.getString(QUESTION_UID)));
                question.setQuestion(questionObject.getString(QUESTION));
            	question.setExplaination(questionObject.getString(OPTION_EXPLAINATION));
            	question.setLayout(questionObject.getString(QUESTION_LAYOUT));
            	question.setNumberOfOptions(no_of_options);
            	String choiceKey;
            	String temp;
            	Map<String, String> optionsMap = new HashMap<String, String>();
                // For example, numberOfOptions 3 reads chA, chB and chC into a map keyed "A", "B"
                // and "C".
                for(int i=0; i< no_of_options; i++)
                {
                	temp = mChoiceMap.get(i+1);
                	choiceKey = CHOICE_PREFIX + temp;
                	optionsMap.put(temp, questionObject.getString(choiceKey));
                }
                question.setOptions(optionsMap);
                
                // The split is on a comma followed by exactly one space: "A, C" gives [A, C], but
                // "A,C" stays a single element "A,C".
                String[] answer = questionObject.getString(ANSWER).split(", ");
                question.setCorrectOptions(Arrays.asList(answer));
                // The map key comes from the JSON object key, not from the uid field, so the two
                // can differ.
                mQuestionMap.put(Integer.parseInt(key), question);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
