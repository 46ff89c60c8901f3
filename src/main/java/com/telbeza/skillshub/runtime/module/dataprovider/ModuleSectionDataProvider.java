/*
 * Parses sections.json from the module content path during init into ModuleSection objects, each
 * with an id, a title, an optional DB id and a list of integer skill ids. Sections are stored in a
 * map keyed by sectionId and also copied into a list for callers that want all of them. Before
 * init, or for an unknown id, getSection returns null.
 */
package com.telbeza.skillshub.runtime.module.dataprovider;

import android.content.Context;

import com.telbeza.skillshub.api.module.models.ModuleSection;
import com.telbeza.skillshub.runtime.module.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ModuleSectionDataProvider extends EntityDataProvider 
{
	private static final String SECTION_DB_ID = "sectionDBId";
	private static final String SECTION_ID = "sectionId";
	private static final String SECTION_TITLE = "sectionTitle";
	private static final String SECTION_SKILLS = "skills";
	
	private Map<Integer, ModuleSection> mModuleSectionMap = new HashMap<Integer, ModuleSection>();
	/**
	 * Stays null until a parse completes; its order follows HashMap iteration, not the order in
	 * the file.
	 */
	private List<ModuleSection> mModuleSectionList;
	
	public ModuleSectionDataProvider() 
	{
		
	}
	
	public ModuleSection getSection(int sectionId) 
	{		
		return mModuleSectionMap.get(sectionId);
	}
	
	public List<ModuleSection> getSectionList() 
	{		
		return mModuleSectionList;
	}

	@Override
	public void init(Context context, String moduleBasePath) 
	{
		super.init(context, moduleBasePath);
		String moduleDataFilePath = getModuleContentPath("sections.json");
		parseAndLoadContent(context, moduleDataFilePath);
	}
	
	private void parseAndLoadContent(Context context, String fileName)
	{ 
		try 
		{	
			// Cleared so that calling init again drops earlier sections. If parsing then fails,
			// the map keeps only the sections read before the failure, while the list keeps its
			// previous value.
			mModuleSectionMap.clear();
			JSONArray sectionsArray = new JSONArray (FileUtils.readFile(context, fileName));
			for (int index = 0; index < sectionsArray.length(); index++) 
			{
				JSONObject sectionObject = (JSONObject) sectionsArray.get(index); 
				ModuleSection section = new ModuleSection();
				// sectionId, sectionTitle and skills are required, so a missing one throws
				// JSONException and ends the whole parse. A repeated sectionId replaces the
				// earlier section in the map.
				int sectionId = sectionObject.getInt(SECTION_ID);
				section.setSectionId(sectionId);
				section.setSectionTitle(sectionObject.getString(SECTION_TITLE));
				
				if(sectionObject.has(SECTION_DB_ID))
					section.setSectionDBId(sectionObject.getString(SECTION_DB_ID));
				
				JSONArray skillsArray = (JSONArray) sectionObject.get(SECTION_SKILLS);
				
				for (int skillsArrayindex = 0; skillsArrayindex < skillsArray.length(); skillsArrayindex++) 
				{
					// Each skill id must be a JSON integer; any other value throws
					// ClassCastException, which this method does not catch, so it leaves init.
					section.getSkillList().add((Integer)skillsArray.get(skillsArrayindex));
				}
				
				mModuleSectionMap.put(sectionId, section);
			}
			// A copy of the values taken once, so later changes to the map do not appear in this
			// list.
			mModuleSectionList = new ArrayList<ModuleSection>(mModuleSectionMap.values());
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
	}
}
