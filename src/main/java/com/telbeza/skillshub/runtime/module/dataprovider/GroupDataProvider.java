/*
 * Builds the user's groups and their modules from modules.json in the modules store, where
 * data.GroupInfo maps each entry to a group with GroupID, GroupName, MemberRole and a ModuleID
 * object of module ids. For each module id it records the manifest and zip locations from that
 * id's array. When the store also holds <id>/module.json, it fills title, author, timestamp and
 * the other display fields from that file. getGroupList rebuilds the list on each call and fills
 * the id map behind getGroup, so getGroup finds nothing until a list has been loaded, and init
 * must run first because every read goes through the Context it keeps. isAllModulesInstalled
 * checks each listed module's module.json on disk, and the static parseModuleListToSetUser applies
 * the same parsing to a given file and stores the result, with profile fields, on the current
 * user.
 */
package com.telbeza.skillshub.runtime.module.dataprovider;

import android.content.Context;

import com.telbeza.skillshub.api.module.SkyscapeUserManager;
import com.telbeza.skillshub.api.module.models.Group;
import com.telbeza.skillshub.api.module.models.Module;
import com.telbeza.skillshub.api.module.models.User;
import com.telbeza.skillshub.runtime.module.config.DevConfig;
import com.telbeza.skillshub.runtime.module.utils.FileUtils;

import java.io.File;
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

public class GroupDataProvider extends EntityDataProvider {
    
    /**
     * Kept from init; getGroupList and isAllModulesInstalled pass it to DevConfig and FileUtils,
     * so both need init to have run.
     */
    private Context mContext;
    
    /**
     * Holds the groups from the latest getGroupList parse; it stays null until the first one.
     */
    private List<Group> mGroupList;
    
    /**
     * Filled only while groups with a ModuleID entry are parsed and never cleared, so ids from
     * earlier loads stay and a later group with the same id replaces the earlier entry.
     */
    private Map<Integer,Group> mGroupMap;
    
    /**
     * Keys matched inside the "data" object of modules.json and inside each GroupInfo entry; keys
     * with other names are skipped.
     */
    private static final String GROUP_INFO = "GroupInfo";
    
    private static final String GROUP_NAME = "GroupName";
    
    private static final String GROUP_ID = "GroupID";
    
    private static final String MODULE_ID = "ModuleID";
    
    private static final String MEMBER_ROLE = "MemberRole";
    
    /**
     * Keys matched in each module's own module.json; any other key there is ignored.
     */
    private static final String MODULE_TITLE = "title";
    
    private static final String MODULE_AUTHOR = "author";
    
    private static final String MODULE_TIMESTAMP = "timestamp";
    
    private static final String MODULE_SIGNOFFCODE = "signoffcode";
    
    private static final String MODULE_ICON = "icon";
    
    private static final String MODULE_BGCOLOR = "color";

    private static final String MODULE_DB_ID = "moduleDBId";

    private static final String MODULE_TYPE = "moduleType";
    
    /**
     * Profile keys that parseModuleListToSetUser reads from the top level of "data".
     */
    public static final String FIRST_NAME = "FirstName";
    
    public static final String LAST_NAME = "LastName";
    
    public static final String PROFESSION =  "Profession";
    
    public static final String SPECIALITY =  "Specialty";
    
    public static final String ACC_CREATED_ON = "AccuntCreatedOn";
    
    public GroupDataProvider() {
        mGroupMap = new HashMap<Integer, Group>();
    }
    
    /**
     * Also keeps the Context; reload calls init, so this override runs on reload as well and
     * refreshes both the path and the Context.
     */
    @Override
    public void init(Context context, String moduleBasePath) {
        super.init(context, moduleBasePath);
        mContext = context;
    }

    /**
     * Returns null until a getGroupList parse has stored a group with this id.
     */
    public Group getGroup(int groupId) {
        return mGroupMap.get(groupId);
    }
     
    /**
     * Reparses modules.json on every call, so the returned list reflects the file at that moment
     * and is a new list object each time.
     */
    public List<Group> getGroupList(String userId) {
        parseAndLoadContent(mContext,getModuleContentPath("module.json"));
        return mGroupList;
    }
    
    /**
     * Reads modules.json afresh on each call and doesn't need a group list to have been loaded.
     */
    public boolean isAllModulesInstalled(String userId) {
       return checkIfAllModulesInstalled();
    }
    
    /**
     * Walks data, then GroupInfo, then each group entry, then ModuleID, then each module id,
     * matching keys by name as the JSON iterator yields them. On a JSONException or read failure
     * the parse simply ends.
     */
    private void parseAndLoadContent(Context context, String fileName) {
       
        Module module = null;
        // Replaced before any reading so that a failed read leaves an empty or partly filled list
        // rather than the previous load's list.
        mGroupList = new ArrayList<Group>();
        // Reads S/modules.json, where S is DevConfig's store path for this Context.
        String modulesfileName = DevConfig.getModulesStorePath(context)
                +File.separator+  "modules.json";
        try {
            JSONObject origJson = new JSONObject(FileUtils.readFile(context, modulesfileName));
            // getString followed by new JSONObject accepts "data" either as a nested object or as
            // a string holding JSON text, because getString returns an object's JSON text;
            // GroupInfo and each group entry are read the same way.
            JSONObject userInfoJson = new JSONObject(origJson.getString("data"));
            Iterator<String> userInfoJsonKeySet = userInfoJson.keys();
            while (userInfoJsonKeySet.hasNext()) {
                String userInfoKey = userInfoJsonKeySet.next();
                if (userInfoKey.equals(GROUP_INFO)) {
                    JSONObject groupInfoJson = new JSONObject(userInfoJson.getString(userInfoKey));
                    Iterator<String> groupInfoJsonKeySet = groupInfoJson.keys();
                    while (groupInfoJsonKeySet.hasNext()) {
                        String groupInfoKey = groupInfoJsonKeySet.next();
                        JSONObject groupJson = new JSONObject(groupInfoJson.getString(groupInfoKey));
                        Iterator<String> groupJsonKeySet = groupJson.keys();
                        Group group = new Group();
                        while (groupJsonKeySet.hasNext()) {
                        String groupKey = groupJsonKeySet.next();
                            // getInt also accepts numeric text such as "12"; other text throws
                            // JSONException and ends the whole parse, leaving the groups finished
                            // so far.
                            if (groupKey.equals(GROUP_ID)) {
                                group.setGroupId(groupJson.getInt(groupKey));
                            }
                            if (groupKey.equals(GROUP_NAME)) {
                                group.setGroupName(groupJson.getString(groupKey));
                            }
                            if (groupKey.equals(MEMBER_ROLE)) {
                                group.setMemberRole((groupJson.getString(groupKey)));
                            }
                            // Only this branch puts the group into mGroupMap, so a group without
                            // ModuleID is still listed but getGroup can't find it.
                            if (groupKey.equals(MODULE_ID)) {
                                ArrayList<Module> userModules = new ArrayList<Module>();
                                // Unlike the other levels, getJSONObject here requires ModuleID to
                                // be an actual object; a string of JSON text throws JSONException
                                // and ends the parse.
                                JSONObject modulesJson =  groupJson.getJSONObject(groupKey);
                                Iterator<String> moduleJsonKeySet = modulesJson.keys();
                                 while (moduleJsonKeySet.hasNext()) {
                                     module = new Module();
                                     String moduleId  = moduleJsonKeySet.next();
                                     module.setModuleId(moduleId);
                                     // Expects an array of [manifestLocation, zipLocation]; an
                                     // array shorter than two throws JSONException and ends the
                                     // parse, and a non-string element throws ClassCastException,
                                     // which none of the catch blocks here handle.
                                     JSONArray moduleLocInfo = modulesJson.getJSONArray(moduleId);
                                     if(moduleLocInfo != null) {
                                         String moduleManifestLocation = (String) moduleLocInfo.get(0);
                                         String moduleZipLocation = (String) moduleLocInfo.get(1);
                                         module.setModuleManifestLocation(moduleManifestLocation);
                                         module.setModuleZipLocation(moduleZipLocation);
                                     }
                                     // Per-module metadata sits at S/<moduleId>/module.json; when
                                     // that file is missing the module keeps only its id and the
                                     // two locations.
                                     String moduleFileName = DevConfig.getModulesStorePath(context) 
                                             + File.separator   + moduleId + File.separator 
                                             + "module.json";
                                     File seedModuleFile = new File(moduleFileName);
                                     if(seedModuleFile.exists()) {
                                         JSONObject moduleInfoJson = 
                                                 new JSONObject(FileUtils.readFile(context, moduleFileName));
                                         Iterator<String> moduleInfoJsonKeySet = moduleInfoJson.keys();
                                         while (moduleInfoJsonKeySet.hasNext()) {
                                             String moduleInfoKey = moduleInfoJsonKeySet.next();
                                             if(moduleInfoKey.equals(MODULE_TITLE)) {
                                                 module.setModuleTitle((moduleInfoJson.getString(moduleInfoKey)));
                                             }
                                             if(moduleInfoKey.equals(MODULE_AUTHOR)) {
                                                 module.setModuleAuthor((moduleInfoJson.getString(moduleInfoKey)));
                                              }
                                             if(moduleInfoKey.equals(MODULE_TIMESTAMP)) {
                                                 // getLong takes a number or numeric text; anything
                                                 // else throws JSONException and ends the parse for
                                                 // all later groups too.
                                                 module.setModuleTimeStamp((moduleInfoJson.getLong(moduleInfoKey)));
                                              }
                                             if(moduleInfoKey.equals(MODULE_SIGNOFFCODE)) {
                                                 module.setModuleSignOffCode((moduleInfoJson.getString(moduleInfoKey)));
                                              }
                                             if(moduleInfoKey.equals(MODULE_ICON)) {
                                                 module.setModuleIcon((moduleInfoJson.getString(moduleInfoKey)));
                                              }
                                             if(moduleInfoKey.equals(MODULE_BGCOLOR)) {
                                                 module.setModuleBgColor((moduleInfoJson.getString(moduleInfoKey)));
                                              }
                                             if(moduleInfoKey.equals(MODULE_DB_ID)) {
                                                 module.setModuleDBId((moduleInfoJson.getString(moduleInfoKey)));
                                             }
                                             if(moduleInfoKey.equals(MODULE_TYPE)) {
                                                 module.setModuleType((moduleInfoJson.getString(moduleInfoKey)));
                                             }
                                         }
                                     }
                                     // Added whether or not its module.json was found, so every
                                     // listed id yields a Module.
                                     userModules.add(module);           
                                 }
                                 group.setModules(userModules);
                                 // Keyed by whatever group id this entry has set by this point in
                                 // its key iteration.
                                 mGroupMap.put(group.getGroupId(),group);
                            }
                        }
                        // Each GroupInfo entry becomes a list item, even when none of its keys
                        // matched.
                        mGroupList.add(group);
                   }                       
                }      
            } 
        }
        catch(JSONException e) {
            //TODO:Log Error.
        } catch (FileNotFoundException e) {
            //TODO:Log Error.
        } catch (IOException e) {
            //TODO:Log Error.
        }    
    }
    

    /**
     * Returns true only when every module id under each group's ModuleID has S/<id>/module.json on
     * disk, with the id "FoNDemo3backup1" passing regardless. A file with no GroupInfo or no
     * groups also gives true, and any exception, such as a missing or malformed modules.json,
     * gives false.
     */
    private boolean checkIfAllModulesInstalled() {
       
        boolean isAllModulesInstalled = false;
        String fileName = DevConfig.getModulesStorePath(mContext) + File.separator 
                        +  "modules.json";
        try {
            JSONObject origJson = new JSONObject(FileUtils.readFile(mContext, fileName));
            JSONObject userInfoJson = new JSONObject(origJson.getString("data"));
            Iterator<String> userInfoJsonKeySet = userInfoJson.keys();
            while (userInfoJsonKeySet.hasNext()) {
                String userInfoKey = userInfoJsonKeySet.next();
                if (userInfoKey.equals(GROUP_INFO)) {
                    JSONObject groupInfoJson = new JSONObject(userInfoJson.getString(userInfoKey));
                    Iterator<String> groupInfoJsonKeySet = groupInfoJson.keys();
                    while (groupInfoJsonKeySet.hasNext()) {
                        String groupInfoKey = groupInfoJsonKeySet.next();
                        JSONObject groupJson = new JSONObject(groupInfoJson.getString(groupInfoKey));
                        Iterator<String> groupJsonKeySet = groupJson.keys();
                        Group group = new Group();
                        while (groupJsonKeySet.hasNext()) {
                        String groupKey = groupJsonKeySet.next();
                            if (groupKey.equals(MODULE_ID)) {
                                List<Module> userModules = new ArrayList<Module>();
                                // Unlike parseAndLoadContent, ModuleID may here be either an
                                // object or a string of JSON text.
                                JSONObject modulesJson =  new JSONObject(groupJson.getString(groupKey));
                                Iterator<String> moduleJsonKeySet = modulesJson.keys();
                                while (moduleJsonKeySet.hasNext()) {
                                    Module module = new Module();
                                    String moduleId  = moduleJsonKeySet.next();
                                    String moduleFileName = DevConfig.getModulesStorePath(mContext) + 
                                            File.separator + moduleId + File.separator
                                              + "module.json";
                                    File seedModuleFile = new File(moduleFileName);

                                    module.setModuleId(moduleId);
                                    // For this id the file check is skipped, so it never causes
                                    // false.
                                    if(!moduleId.equals("FoNDemo3backup1")) {
                                    if(!seedModuleFile.exists()) {                                        
                                        // Stops at the first missing file without looking at the
                                        // remaining modules or groups.
                                        return false;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached only when the loops finish with no missing file, including when nothing was
            // listed at all.
            isAllModulesInstalled = true;
        }
        catch(Exception e){
            //TODO:Log Error
        }
        return isAllModulesInstalled;
    }

    /**
     * Parses the given file with the same group and module rules as parseAndLoadContent, also
     * copies profile fields, and passes the updated User to SkyscapeUserManager.setUser. Groups
     * built here enter no provider's mGroupMap. On a JSON or file error the stack trace is printed
     * and setUser is not reached, so the user is not stored again, though fields already set on
     * the fetched object stay set.
     */
    public static void parseModuleListToSetUser(Context context, String fileName,
            String userId, String userName) {
       
        Module module = null;
        try {           
            JSONObject origJson = new JSONObject(FileUtils.readFile(context, fileName));
            JSONObject userInfoJson = new JSONObject(origJson.getString("data"));
            // The current user is changed in place and handed back to SkyscapeUserManager at the
            // end.
            User user = SkyscapeUserManager.getUser(context);
            ArrayList<Group> groupInfoList = new ArrayList<Group>();
            
            // A userId of "0" sets both id and name to "anonymous", and userName is not used; any
            // other value, null included, is copied as given along with userName.
            if(userId !=null  && userId.equals("0")) {
                user.setUserId("anonymous");
                user.setUserName("anonymous");   
                 
            }else {
                user.setUserId(userId); 
                user.setUserName(userName); 
            }
            
            Iterator<String> userInfoJsonKeySet = userInfoJson.keys();
            while (userInfoJsonKeySet.hasNext()) {
                String userInfoKey = userInfoJsonKeySet.next();
                // A JSON null clears a profile value; a number is kept as its text.
                if(userInfoKey.equals(FIRST_NAME))
                    user.setFirstName(stringOrNull(userInfoJson, userInfoKey));
                if(userInfoKey.equals(LAST_NAME))
                    user.setLastName(stringOrNull(userInfoJson, userInfoKey));
                if(userInfoKey.equals(PROFESSION))
                    user.setProfession(stringOrNull(userInfoJson, userInfoKey));
                // Read with getString rather than stringOrNull, so a JSON null here does not take
                // the null path that clears the other profile fields.
                if(userInfoKey.equals(SPECIALITY)) { 
                String speciality = userInfoJson.getString(userInfoKey);
                    if(speciality != null)
                    user.setSpeciality(speciality); 
                }                    
                if(userInfoKey.equals(ACC_CREATED_ON))
                    user.setAccCreationDate(stringOrNull(userInfoJson, userInfoKey));
                // Each group entry is parsed as in parseAndLoadContent, except that ModuleID may
                // also be a string of JSON text.
                if (userInfoKey.equals(GROUP_INFO)) {                   
                    JSONObject groupInfoJson = new JSONObject(userInfoJson.getString(userInfoKey));                    
                    Iterator<String> groupInfoJsonKeySet = groupInfoJson.keys();
                    while (groupInfoJsonKeySet.hasNext()) {
                        String groupInfoKey = groupInfoJsonKeySet.next();
                        JSONObject groupJson = new JSONObject(groupInfoJson.getString(groupInfoKey));
                        Iterator<String> groupJsonKeySet = groupJson.keys();
                        Group group = new Group();
                        while (groupJsonKeySet.hasNext()) {
                        String groupKey = groupJsonKeySet.next();
                            if (groupKey.equals(GROUP_ID)) {
                                group.setGroupId(groupJson.getInt(groupKey));
                            }
                            if (groupKey.equals(GROUP_NAME)) {
                                group.setGroupName(groupJson.getString(groupKey));
                            }
                            if (groupKey.equals(MEMBER_ROLE)) {
                                group.setMemberRole((groupJson.getString(groupKey)));
                            }
                            if (groupKey.equals(MODULE_ID)) {
                                ArrayList<Module> userModules = new ArrayList<Module>();
                                JSONObject modulesJson = new JSONObject(groupJson.getString(groupKey));
                                Iterator<String> moduleJsonKeySet = modulesJson.keys();
                                while (moduleJsonKeySet.hasNext()) {
                                    module = new Module();
                                    String moduleId  = moduleJsonKeySet.next();
                                    module.setModuleId(moduleId);
                                    // Same [manifest, zip] array rule as parseAndLoadContent; a
                                    // ClassCastException from a non-string element propagates out
                                    // of this method as well.
                                    JSONArray moduleLocInfo = modulesJson.getJSONArray(moduleId);
                                    if(moduleLocInfo != null) {
                                        String moduleManifestLocation = (String) moduleLocInfo.get(0);
                                        String moduleZipLocation = (String) moduleLocInfo.get(1);
                                        module.setModuleManifestLocation(moduleManifestLocation);
                                        module.setModuleZipLocation(moduleZipLocation);
                                     }
                                    String moduleFileName = DevConfig.getModulesStorePath(context)
                                               + File.separator   + moduleId + File.separator 
                                                + "module.json";
                                    File seedModuleFile = new File(moduleFileName);
                                     // Metadata is read only when S/<moduleId>/module.json exists;
                                     // otherwise the module keeps just its id and locations.
                                     if(seedModuleFile.exists()) {
                                         JSONObject moduleInfoJson = new JSONObject(FileUtils.readFile(context, moduleFileName));
                                         Iterator<String> moduleInfoJsonKeySet = moduleInfoJson.keys();
                                         while (moduleInfoJsonKeySet.hasNext()) {
                                        String moduleInfoKey = moduleInfoJsonKeySet.next();
                                        if(moduleInfoKey.equals(MODULE_TITLE)) {                                           
                                        module.setModuleTitle((moduleInfoJson.getString(moduleInfoKey)));
                                                   }
                                        if(moduleInfoKey.equals(MODULE_AUTHOR)) {
                                             module.setModuleAuthor((moduleInfoJson.getString(moduleInfoKey)));
                                        }
                                        if(moduleInfoKey.equals(MODULE_TIMESTAMP)) {
                                        module.setModuleTimeStamp((moduleInfoJson.getLong(moduleInfoKey)));
                                        }
                                        if(moduleInfoKey.equals(MODULE_SIGNOFFCODE)) {
                                          module.setModuleSignOffCode((moduleInfoJson.getString(moduleInfoKey)));
                                         }
                                        if(moduleInfoKey.equals(MODULE_ICON)) {
                                            module.setModuleIcon((moduleInfoJson.getString(moduleInfoKey)));
                                         }
                                        if(moduleInfoKey.equals(MODULE_BGCOLOR)) {
                                         module.setModuleBgColor((moduleInfoJson.getString(moduleInfoKey)));
                                                   }
                                         if(moduleInfoKey.equals(MODULE_DB_ID)) {
                                             module.setModuleDBId((moduleInfoJson.getString(moduleInfoKey)));
                                         }
                                         if(moduleInfoKey.equals(MODULE_TYPE)) {
                                             module.setModuleType((moduleInfoJson.getString(moduleInfoKey)));
                                         }
                                         }
                                         }
                                     userModules.add(module);
                    }
                                 group.setModules(userModules);                                
                                }
                }
                        // Added only to this method's new list; no map is filled here.
                        groupInfoList.add(group);
                        }
            }                
        }               
            // Empties the user's previous group list in place before replacing it, so any other
            // holder of that same list object sees it emptied.
            if(user.getGroupInfo() != null && user.getGroupInfo().size() > 0 ) {
                user.getGroupInfo().clear();
            }
            // Runs only after every group has parsed; an earlier error skips it and leaves the old
            // list in place, not cleared.
            user.setGroupInfo(groupInfoList);
            // parseGroupModules runs after the new groups are set so it works on them, and setUser
            // comes last to store the finished user.
            user.parseGroupModules();
            SkyscapeUserManager.setUser(user);
        }catch (JSONException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }  catch (IOException e) {
            e.printStackTrace();
        }
        
    }

    /** The text under key, or null where the JSON holds null. */
    private static String stringOrNull(JSONObject json, String key) throws JSONException {
        return json.isNull(key) ? null : json.getString(key);
    }
}
