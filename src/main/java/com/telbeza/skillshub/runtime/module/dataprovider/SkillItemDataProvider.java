package com.telbeza.skillshub.runtime.module.dataprovider;

import android.content.Context;

import com.telbeza.skillshub.api.module.models.SkillItem;
import com.telbeza.skillshub.runtime.module.utils.FileUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SkillItemDataProvider extends EntityDataProvider 
{
	private static final String SKILL_ID = "skillId";
	private static final String SKILL_DB_ID = "skillDBId";
	private static final String SKILL_TITLE = "skillTitle";
	private static final String SKILL_VIDEOS = "videos";
	private static final String SKILL_LOCKED = "locked";
	private static final String SKILL_URL = "skillUrl";
	private static final String SKILL_SECTIONS = "sections";
	private static final String SKILL_QUESTIONS = "questions";
	private static final String SKILL_FILENAME = "fileName"; 
	
	private Map<Integer, SkillItem> mSkillItemMap = new HashMap<Integer, SkillItem>();
	/**
	 * Null until a parse completes; its order follows HashMap iteration rather than the file.
	 */
	private List<SkillItem> mSkillList;
	
	public SkillItemDataProvider() 
	{
		
	}
	
	@Override
	public void init(Context context, String moduleBasePath) 
	{
		super.init(context, moduleBasePath);
		String moduleDataFilePath = getModuleContentPath("skills.json");
		parseAndLoadContent(context, moduleDataFilePath);
	}
	
	public SkillItem getSkill(int skillId)
	{
		return mSkillItemMap.get(skillId);
	}
	

	public List<SkillItem> getSkillList() 
	{				
		return mSkillList;
	}

	/**
	 * Keeps the input order and duplicates, and adds null for each id not in the map.
	 */
	public List<SkillItem> getSkillList(List<Integer> skillIds) {
		List<SkillItem> skills  = new ArrayList<SkillItem>();
		for (Integer skillId : skillIds) 
		{
			skills.add(mSkillItemMap.get(skillId));
		}
		return skills;
	}
	
	private void parseAndLoadContent(Context context, String fileName)
	{
		try 
		{	
			JSONObject skillObject = new JSONObject (FileUtils.readFile(context, fileName));
			Iterator<?> skillKeySet = skillObject.keys();
			
			int sectionsArrayLength = 0;
			int videoArrayLength = 0;
			int sectionIndex = 0;
			int videoIndex = 0;
			int questionsArrayLength = 0;
			int questionIndex =0;
			// Cleared so that init can run again. After a failure, the map holds the skills read
			// so far while mSkillList keeps its previous value.
			mSkillItemMap.clear();
			while (skillKeySet.hasNext()) 
			{
				// The object key is used only to fetch the entry; the skillId field decides the
				// map key, so two entries with the same skillId leave only the later one.
				String key = (String) skillKeySet.next();
				JSONObject skill = (JSONObject) skillObject.get(key);
				int skillId = skill.getInt(SKILL_ID);
				SkillItem skillItem =  new SkillItem();
				skillItem.setSkillId(skillId);
				skillItem.setSkillTitle(skill.getString(SKILL_TITLE));
				
				if(skill.has(SKILL_DB_ID))
					skillItem.setSkillDBId(skill.getString(SKILL_DB_ID));
				
				// videos is required, and a missing one throws JSONException, ending the parse.
				// Each element is cast to String, and a non-string element throws
				// ClassCastException, which is not caught here.
				JSONArray videos = (JSONArray) skill.get(SKILL_VIDEOS);
				
				//Videos
				videoArrayLength = videos.length();				
				for (videoIndex = 0; videoIndex < videoArrayLength; videoIndex++) 
				{
					skillItem.getVideoList().add((String) videos.get(videoIndex));
				}
				// locked is required; without it, JSONException stops parsing every remaining
				// skill.
				skillItem.setLocked(skill.getString(SKILL_LOCKED));
				
				//Skill Url
				if(skill.has(SKILL_URL))
					skillItem.setSkillUrl(skill.getString(SKILL_URL));
				
				//Sections
				if(skill.has(SKILL_SECTIONS))
				{
					JSONArray sections = (JSONArray) skill.get(SKILL_SECTIONS);
					sectionsArrayLength = sections.length();
					for (sectionIndex = 0; sectionIndex < sectionsArrayLength; sectionIndex++) 
					{
						// Section ids must be JSON integers because of the Integer cast; the same
						// rule holds for question ids below.
						skillItem.getSectionList().add((Integer) sections.get(sectionIndex));
					}
				}
				
				//Questions
				if(skill.has(SKILL_QUESTIONS))
				{
					JSONArray questions = (JSONArray) skill.get(SKILL_QUESTIONS);
					questionsArrayLength = questions.length();
					for (questionIndex = 0; questionIndex < questionsArrayLength; questionIndex++) 
					{
						skillItem.getQuestionList().add((Integer) questions.get(questionIndex));
					}
				}
				
				//Skill Content
				if (skill.has(SKILL_FILENAME))
					skillItem.setSkillLocalUrl("file://" + getModuleContentPath(skill.getString(SKILL_FILENAME)));
				else
					skillItem.setSkillLocalUrl("file://" + getModuleContentPath(String.valueOf(skillId) + ".html"));
				
				mSkillItemMap.put(skillId, skillItem);
			}
			
			// A copy taken after every skill is stored, so it is replaced only when the whole file
			// has parsed.
			mSkillList = new ArrayList<SkillItem>(mSkillItemMap.values());
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
}
