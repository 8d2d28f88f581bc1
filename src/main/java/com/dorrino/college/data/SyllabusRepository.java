/*
 * Pulls the course catalogue and the user's subscriptions from the server as JSON, turns each
 * response into Course, Section, Unit, Lesson, LessonFile and ClassPart objects, and hands them to
 * CreateDB insert methods. Each public fetch method fires one request and returns a LiveData that
 * gets a small status code from the callback: 0 for a request error or a logged-out user, 1 or 3
 * as the value of the shared updated field, and 2 when getCourses has parsed a full catalogue.
 * getCourses and getCoursesOnly share a fixed first stage: app version, loaded flag, online date,
 * a device identifier match, the subscribed section, unit and lesson ids, and a call to prune
 * downloads outside them. getCourseUnits and getUnitLessons load one level of the tree for a given
 * section or unit. getCoursesOnly calls updateProgress after its insert so the home and search
 * screens reload on the main thread.
 */
package com.dorrino.college.data;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.dorrino.college.common.UserFunctions;
import com.dorrino.college.common.UserLocalStore;
import com.dorrino.college.model.ClassPart;
import com.dorrino.college.model.Course;
import com.dorrino.college.model.CreateDB;
import com.dorrino.college.model.Lesson;
import com.dorrino.college.model.LessonFile;
import com.dorrino.college.model.Log;
import com.dorrino.college.model.Section;
import com.dorrino.college.model.Unit;
import com.dorrino.college.view.HomeFragment;
import com.dorrino.college.view.SearchFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance keeps a single context and store for every request it starts, and each call gets
 * its own LiveData. The calls are independent except for the updated field, which all of their
 * handlers write.
 */
public class SyllabusRepository {
    Context context;
    UserLocalStore userLocalStore;
    /**
     * Status that a response handler posts when it fails part way. getCourses, getCourseUnits and
     * getUnitLessons set it to 1 before parsing, and getCoursesOnly sets it to 3. A parse
     * exception therefore still posts the value the handler chose and not 0. The field belongs to
     * the instance, so concurrent calls overwrite each other's value.
     */
    int updated = 0;

    /**
     * The store is built from the same context. The context is kept because the callbacks run
     * later and still need it for CreateDB, device lookup and error display.
     */
    public SyllabusRepository(Context context) {
        userLocalStore = new UserLocalStore(context);
        this.context = context;
    }

    /**
     * Full catalogue sync. Observers get 0 when the user is logged out or the request fails. They
     * get 1 when the response has no "courses" key or parsing throws at the top level. They get 2
     * once the nested catalogue has been parsed and its insert task queued.
     */
    public LiveData<Integer> getCourses() {
        String link = "/api/v2/courses";

        // The LiveData is returned before the request finishes, so observers must wait for a value
        // instead of reading one right after the call.
        final MutableLiveData<Integer> data = new MutableLiveData<>();
        // A logged-out user sends no request at all; the else branch at the end posts 0 at once.
        if (userLocalStore.isUserLoggedIn()) {


        // The cache-date value is written further down from the response's "date" field, so the
        // next call can ask only for changes since that sync.
        String dateCache = userLocalStore.getGeneralLockString("cache-date");


        // The length check decides whether to ask for an incremental sync. A stored value of ten
        // characters is appended as ?date=<value>, while one of five characters or fewer leaves
        // the link unchanged, so the full catalogue is requested.
        if(dateCache.length()>5){
            link+="?date="+dateCache;
        }


            // The request is built from the relative link plus whatever headers UserFunctions
            // reads from the store, so the date parameter must already be in the link at this
            // point.
            ANRequest requ = UserFunctions.getRequestWithHeaders(link, userLocalStore);
            Log.e("test",requ.getUrl());
            // The listener runs after this method has returned. Everything inside it updates the
            // store and CreateDB, and it communicates its result only through data.
            requ.getAsJSONObject(new JSONObjectRequestListener() {

                @Override
                public void onResponse(JSONObject response) {
                    Log.e("Bosy","="+response);
                    try {
                        // Set before any parsing, so an exception thrown anywhere below in this
                        // try posts 1 and not 2.
                        updated = 1;
                        // These lists collect items from every nesting level of the response and
                        // are only handed on together once all the loops have finished.
                        ArrayList<Unit> coursesUnits = new ArrayList<>();
                        ArrayList<Course> courses = new ArrayList<>();
                        ArrayList<ClassPart> fileParts = new ArrayList<>();
                        ArrayList<Lesson> lessons = new ArrayList<Lesson>();

                        ArrayList<LessonFile> lessonFiles = new ArrayList<LessonFile>();

                        // Falls back to "1.0" when the response has no app_version key, so a
                        // version string is always stored.
                        String appVersion = "1.0";

                        if (response.has("app_version")) {
                            appVersion = response.getString("app_version");
                        }

                         // The version, the loaded flag, the online date and the offline-alert
                         // reset are all written before the device check, so they are recorded
                         // even when that check fails below.
                         userLocalStore.storeGeneralLockString("app_version", appVersion);

                         //LOG APP AS LOADED
                         userLocalStore.storeGeneralLock("loaded",true);

                         //set online date
                        String lastOnlineDate = UserFunctions.getCurrentDate();

                        // Marks the moment of this successful contact with the server;
                        // getCourseUnits and getUnitLessons write the same key.
                        userLocalStore.storeGeneralLockString("last-online-date", lastOnlineDate);

                        //reset long offline alerts
                        userLocalStore.storeGeneralLock("long-offline-cleared", false);

                        // Compares the device identifier with the one or two identifiers the
                        // account holds. Any exception inside this block is swallowed, and
                        // execution then continues as if the device matched, except that
                        // active-phone is not set.
                        try{
                            String mainImei = UserFunctions.getStringFromJson(response, "account_imei");
                            String alternateImei = UserFunctions.getStringFromJson(response, "account_imei_alt");

                            String deviceIMEI = UserFunctions.getDeviceIMEI(context);

                          // Each side needs at least five characters and a case-insensitive equal
                          // match. For example, an account value "abc12" matches a device value
                          // "ABC12", while a four-character account value never matches, whatever
                          // the device returns.
                          if(
                                  (mainImei.length()>=5 && mainImei.equalsIgnoreCase(deviceIMEI))
                                          ||
                                          (alternateImei.length()>=5 && alternateImei.equalsIgnoreCase(deviceIMEI))
                          ){
                              //verified
                              userLocalStore.storeGeneralLock("active-phone",true);
                              // The check date is stored here and again after the try, so a match
                              // records it twice in a row.
                              userLocalStore.storeGeneralLockString("last-imei-date", UserFunctions.getCurrentDate());
                          }else{
                            //not verified
                              UserFunctions.clearDownloads(context);
                              // Leaves onResponse right after clearing downloads, so no
                              // subscription ids, cache date, sections or catalogue are written
                              // for a device that does not match.
                              return;
                          }

                        }catch(Exception iemie){

                        }

                        // Reached after a match or after the check threw, so the check date is
                        // refreshed on both of those paths.
                        userLocalStore.storeGeneralLockString("last-imei-date", UserFunctions.getCurrentDate());

                        //record subscribed section ids
                        ArrayList<Integer> subSectionIds = null;
                        // A missing "sub_sections" key stores an empty list but leaves
                        // subSectionIds null. That difference is what the prune step below tests.
                        try{
                            JSONArray subSec = null;
                            if (response.has("sub_sections")) {
                                subSec = response.getJSONArray("sub_sections");
                            }

                            if (subSec != null) {
                                subSectionIds = new ArrayList<>();
                                // A non-integer element throws out of the loop before the ids are
                                // stored. By then subSectionIds already holds the elements read so
                                // far, and those are still passed to the prune step.
                                for (int i = 0; i < subSec.length(); i++) {
                                    subSectionIds.add(subSec.getInt(i));
                                }
                                userLocalStore.storeSectionIds(subSectionIds);
                            }else{
                                userLocalStore.storeSectionIds(new ArrayList<>());
                            }

                        }catch(Exception subIds){

                        }

                      //record usersubs units ids here,,,
                        ArrayList<Integer> unitIds = null;
                        // Same pattern for subscribed units. A missing key stores an empty list
                        // and leaves unitIds null.
                        try{
                            JSONArray subSec = null;
                            if (response.has("units")) {
                                subSec = response.getJSONArray("units");
                            }

                            if (subSec != null) {
                                unitIds = new ArrayList<>();
                                for (int i = 0; i < subSec.length(); i++) {
                                    unitIds.add(subSec.getInt(i));
                                }
                                userLocalStore.storeUnitIds(unitIds);
                            }else{
                                userLocalStore.storeUnitIds(new ArrayList<>());
                            }

                        }catch(Exception unitIdsEx){

                        }


                        //per lesson ids
                        ArrayList<Integer> lessonIds = null;
                        // Same pattern for lesson-level subscriptions under the "lessons" key,
                        // which in this response holds plain integer ids, not lesson objects.
                        try{
                            JSONArray lesArray = null;
                            if (response.has("lessons")) {
                                lesArray = response.getJSONArray("lessons");
                            }

                            if (lesArray != null) {
                                lessonIds = new ArrayList<>();
                                for (int i = 0; i < lesArray.length(); i++) {
                                    lessonIds.add(lesArray.getInt(i));
                                }
                                userLocalStore.storeLessonIds(lessonIds);
                            }else{
                                userLocalStore.storeLessonIds(new ArrayList<>());
                            }

                        }catch(Exception lesIds){

                        }


                        // Pruning runs when at least one of the three arrays was present. A null
                        // argument tells CreateDB that the key was missing from the response,
                        // which is not the same as an empty subscription list.
                        if (subSectionIds != null || unitIds != null || lessonIds != null ) {
                            Log.e("Problem HERE","==");
                            new CreateDB(context).deleteUnsubscribedDownloads(subSectionIds,unitIds,lessonIds);
                        }


                        //unit notes, only when the server asks for a reload
                        ArrayList<LessonFile> unitNotes = null;

                        // Unit notes are parsed only when the server sets reload_unit_notes to
                        // true. Otherwise unitNotes stays null and insertData leaves unit notes
                        // alone.
                        try{
                            if(response.has("reload_unit_notes") && response.getBoolean("reload_unit_notes")){
                                JSONArray unitNotesJSON = null;
                                if (response.has("unit_notes")) {
                                    unitNotesJSON = response.getJSONArray("unit_notes");
                                }

                              // The list is created as soon as the flag is true. A true flag with
                              // no unit_notes array therefore passes an empty list to insertData,
                              // while a false flag passes null.
                              unitNotes = new ArrayList<>();

                                if(unitNotesJSON!=null){

                                    for (int i = 0; i < unitNotesJSON.length(); i++) {
                                        // The try is per note, so one malformed entry is skipped
                                        // and the rest of the notes are still collected.
                                        try {
                                        JSONObject unit = unitNotesJSON.getJSONObject(i);

                                        LessonFile unitFile = new LessonFile();

                                        // Unit notes are stored as LessonFile objects keyed by
                                        // unit_id, with no lesson id, duration or thumbnail set.
                                        unitFile.setServerId(UserFunctions.getIntFromJson(unit,"id"));
                                        unitFile.setTitle(UserFunctions.getStringFromJson(unit,"file_title"));
                                        unitFile.setExtension(UserFunctions.getStringFromJson(unit,"file_extension"));

                                        unitFile.setUnitId(UserFunctions.getIntFromJson(unit,"unit_id"));
                                        unitFile.setFileSizeInt(UserFunctions.getIntFromJson(unit,"file_size"));
                                        unitFile.setOrginalName(UserFunctions.getStringFromJson(unit,"original_name"));
                                        unitFile.setMimeType(UserFunctions.getStringFromJson(unit,"mime_type"));
                                        unitFile.setFileType(UserFunctions.getStringFromJson(unit,"file_type"));
                                        unitFile.setDescription(UserFunctions.getStringFromJson(unit,"file_description"));
                                        unitFile.setViewCount(UserFunctions.getIntFromJson(unit,"file_views"));


                                        unitFile.setFree(UserFunctions.getIntFromJson(unit,"file_is_free"));
                                        unitFile.setClassOrder(UserFunctions.getIntFromJson(unit,"class_order"));

                                        unitNotes.add(unitFile);
                                        } catch (Exception itemEx) {

                                        }

                                    }
                                }
                            }
                        }catch (Exception ex) {

                        }


                        //lesson notes, only when the server asks for a reload
                        ArrayList<LessonFile> lessonNotes = null;
                        // Lesson notes follow the same rule as unit notes: null unless
                        // reload_lesson_notes is true, and an empty list when the flag is true but
                        // the array is absent.
                        try{
                            boolean reloadLessonNotes = false;
                            if(response.has("reload_lesson_notes") && response.getBoolean("reload_lesson_notes")){
                                reloadLessonNotes = true;
                            }

                            if(reloadLessonNotes){
                                JSONArray lessonNotesJSON = null;
                                if (response.has("lesson_notes")) {
                                    lessonNotesJSON = response.getJSONArray("lesson_notes");
                                }

                                lessonNotes = new ArrayList<>();
                                if(lessonNotesJSON!=null){

                                    for (int i = 0; i < lessonNotesJSON.length(); i++) {
                                        // The try is per note, so a bad entry is dropped without
                                        // losing the rest of lessonNotes.
                                        try {

                                            JSONObject lesson = lessonNotesJSON.getJSONObject(i);

                                            LessonFile lessonFile = new LessonFile();

                                            lessonFile.setServerId(UserFunctions.getIntFromJson(lesson,"id"));
                                            lessonFile.setTitle(UserFunctions.getStringFromJson(lesson,"file_title"));
                                            lessonFile.setExtension(UserFunctions.getStringFromJson(lesson,"file_extension"));

                                            // Lesson notes carry lesson_id where unit notes carry
                                            // unit_id; otherwise they read the same fields.
                                            lessonFile.setLessonId(UserFunctions.getIntFromJson(lesson,"lesson_id"));
                                            lessonFile.setFileSizeInt(UserFunctions.getIntFromJson(lesson,"file_size"));
                                            lessonFile.setOrginalName(UserFunctions.getStringFromJson(lesson,"original_name"));
                                            lessonFile.setMimeType(UserFunctions.getStringFromJson(lesson,"mime_type"));
                                            lessonFile.setFileType(UserFunctions.getStringFromJson(lesson,"file_type"));
                                            lessonFile.setDescription(UserFunctions.getStringFromJson(lesson,"file_description"));
                                            lessonFile.setViewCount(UserFunctions.getIntFromJson(lesson,"file_views"));


                                            lessonFile.setFree(UserFunctions.getIntFromJson(lesson,"file_is_free"));
                                            lessonFile.setClassOrder(UserFunctions.getIntFromJson(lesson,"class_order"));



                                            lessonNotes.add(lessonFile);
                                        } catch (Exception ex) {

                                        }
                                    }
                                }



                            }

                        }catch(Exception ex){


                        }



                        // Without a "courses" key, courArray stays null and the else branch posts
                        // 1. In that case the cache date is left as it was, nothing is inserted,
                        // and notes parsed above are discarded.
                        JSONArray courArray = null;
                        if (response.has("courses")) {
                            courArray = response.getJSONArray("courses");
                        }

                        // Nothing under "courses" has been read yet. A "courses" value that is not
                        // an array throws from getJSONArray above, which is caught by the outer
                        // handler and posts 1.
                        if (courArray != null && response.length()>0) {

                            // The cache date is stored before the catalogue is parsed or inserted,
                            // so a later failure in this branch still makes the next call
                            // incremental.
                            userLocalStore.storeGeneralLockString("cache-date", UserFunctions.getStringFromJson(response,"date"));



                            // Sections have no per-item try. One malformed section throws out of
                            // the loop, no sections are inserted, and parsing moves on to the
                            // courses.
                            try{
                                JSONArray mainSecArray = null;

                                if (response.has("sections")) {
                                    mainSecArray = response.getJSONArray("sections");
                                }

                                if (mainSecArray != null) {
                                    ArrayList<Section> sectionsAll = new ArrayList<>();

                                    for (int i = 0; i < mainSecArray.length(); i++) {
                                        JSONObject section = mainSecArray.getJSONObject(i);

                                        Section newSection = new Section();

                                        newSection.setServerId(UserFunctions.getIntFromJson(section,"id"));
                                        newSection.setCourseId(UserFunctions.getIntFromJson(section,"section_course_id"));
                                        newSection.setName(UserFunctions.getStringFromJson(section,"section_name"));
                                        newSection.setPriceId(UserFunctions.getIntFromJson(section,"section_price_id"));
                                        newSection.setAmount(UserFunctions.getIntFromJson(section,"price"));

                                        sectionsAll.add(newSection);

                                    }

                                    // Sections are inserted right here on the callback thread. The
                                    // rest of the catalogue goes to insertData's background task.
                                    new CreateDB(context).insertSections(sectionsAll);
                                }

                            }catch(Exception secEx){


                            }




                            // Each course has its own try. A failure deep inside one course keeps
                            // whatever that course had already added to the lists and moves on to
                            // the next course.
                            for (int i = 0; i < courArray.length(); i++) {
                                try {


                                    JSONObject cour = courArray.getJSONObject(i);

                                    Course course = new Course();

                                    course.setServerId(UserFunctions.getIntFromJson(cour,"id"));
                                    course.setName(UserFunctions.getStringFromJson(cour,"course_name"));
                                    course.setCode(UserFunctions.getStringFromJson(cour,"course_code"));

                                    // The course is added before its units are read, so it is kept
                                    // even when its units_all array is malformed.
                                    courses.add(course);


                                    JSONArray allUnits = null;
                                    if (cour.has("units_all")) {
                                        allUnits = cour.getJSONArray("units_all");
                                    }

                                    if (allUnits != null) {

                                        // Each unit has its own try. A unit stays in coursesUnits
                                        // once added, even if reading its lessons fails.
                                        for (int u = 0; u < allUnits.length(); u++ ) {
                                            try {
                                                JSONObject unit = allUnits.getJSONObject(u);
                                                Unit newUnit = new Unit();

                                                newUnit.setServerId(UserFunctions.getIntFromJson(unit,"id"));
                                                newUnit.setTitle(UserFunctions.getStringFromJson(unit,"unit_title"));
                                                newUnit.setCode(UserFunctions.getStringFromJson(unit,"unit_code"));
                                                newUnit.setObective(UserFunctions.getStringFromJson(unit,"unit_objective"));
                                                newUnit.setOutcome(UserFunctions.getStringFromJson(unit,"unit_outcome"));
                                                newUnit.setCorseId(UserFunctions.getIntFromJson(unit,"unit_course_id"));
                                                newUnit.setPriceId(UserFunctions.getIntFromJson(unit,"unit_price_id"));
                                                newUnit.setSectionId(UserFunctions.getIntFromJson(unit,"unit_section_id"));
                                                // price fills amount on units, sections and lessons
                                                // alike, separately from the price id.
                                                newUnit.setAmount(UserFunctions.getIntFromJson(unit,"price"));
                                                newUnit.setObective(UserFunctions.getStringFromJson(unit,"unit_objective"));
                                                newUnit.setUnitSections(UserFunctions.getStringFromJson(unit,"unit_sections"));
                                                newUnit.setUnitCourses(UserFunctions.getStringFromJson(unit,"unit_courses"));

                                                // Added before its lessons, so a failure reading
                                                // lessons_all leaves this unit in place.
                                                coursesUnits.add(newUnit);


                                                JSONArray allLessons = null;
                                                if (unit.has("lessons_all")) {
                                                    allLessons = unit.getJSONArray("lessons_all");
                                                }

                                                if (allLessons != null) {

                                                    // Each lesson has its own try, which also covers the
                                                    // classes loop nested below.
                                                    for (int l = 0; l < allLessons.length(); l++ ) {
                                                        try {

                                                            JSONObject lesson = allLessons.getJSONObject(l);

                                                            Lesson newLesson = new Lesson();
                                                            newLesson.setServerId(UserFunctions.getIntFromJson(lesson,"id"));
                                                            newLesson.setTitle(UserFunctions.getStringFromJson(lesson,"lesson_title"));
                                                            newLesson.setSummary(UserFunctions.getStringFromJson(lesson,"lesson_summary"));

                                                            newLesson.setUnitId(UserFunctions.getIntFromJson(lesson,"lesson_unit_id"));
                                                            newLesson.setPriceId(UserFunctions.getIntFromJson(lesson,"lesson_price_id"));
                                                            newLesson.setAmount(UserFunctions.getIntFromJson(lesson,"price"));
                                                            newLesson.setLessonOrder(UserFunctions.getIntFromJson(lesson,"lesson_order"));

                                                            newLesson.setLessonUnits(UserFunctions.getStringFromJson(lesson,"lesson_units"));

                                                            // The lesson is recorded before its classes are
                                                            // read. If the lesson has no "classes" key, classes
                                                            // stays null, length() throws, and the lesson-level
                                                            // catch ends this lesson with the lesson itself
                                                            // kept.
                                                            lessons.add(newLesson);


                                                            //lessonFiles
                                                            JSONArray classes = null;
                                                            if (lesson.has("classes")) {
                                                                classes = lesson.getJSONArray("classes");
                                                            }

                                                          // Each class file has its own inner try, so one bad
                                                          // class does not drop the other classes of the same
                                                          // lesson.
                                                          for (int a = 0; a < classes.length(); a++ ) {

                                                          try{

                                                              JSONObject classFile = classes.getJSONObject(a);

                                                              LessonFile lessonFile = new LessonFile();

                                                              lessonFile.setServerId(UserFunctions.getIntFromJson(classFile,"id"));
                                                              lessonFile.setTitle(UserFunctions.getStringFromJson(classFile,"file_title"));
                                                              lessonFile.setExtension(UserFunctions.getStringFromJson(classFile,"file_extension"));

                                                              lessonFile.setLessonId(UserFunctions.getIntFromJson(classFile,"lesson_id"));
                                                              lessonFile.setDuration(UserFunctions.getIntFromJson(classFile,"file_duration"));
                                                              lessonFile.setFileSizeInt(UserFunctions.getIntFromJson(classFile,"file_size"));
                                                              lessonFile.setOrginalName(UserFunctions.getStringFromJson(classFile,"original_name"));
                                                              lessonFile.setMimeType(UserFunctions.getStringFromJson(classFile,"mime_type"));
                                                              lessonFile.setFileThumbnail(UserFunctions.getStringFromJson(classFile,"file_thumbnail"));
                                                              lessonFile.setFileType(UserFunctions.getStringFromJson(classFile,"file_type"));
                                                              lessonFile.setDescription(UserFunctions.getStringFromJson(classFile,"file_description"));
                                                              lessonFile.setViewCount(UserFunctions.getIntFromJson(classFile,"file_views"));


                                                              lessonFile.setFree(UserFunctions.getIntFromJson(classFile,"file_is_free"));
                                                              lessonFile.setClassOrder(UserFunctions.getIntFromJson(classFile,"class_order"));
                                                              // The part count comes straight from parts_count and
                                                              // is not derived from the size of the parts array
                                                              // read below.
                                                              lessonFile.setParts(UserFunctions.getIntFromJson(classFile,"parts_count"));

                                                              //save lessonFile here

                                                              lessonFiles.add(lessonFile);


                                                     try{

                                                              JSONArray parts = null;
                                                              if (classFile.has("parts")) {
                                                                  parts = classFile.getJSONArray("parts");
                                                              }

                                                              // A class without a "parts" key leaves parts null.
                                                              // The loop then throws right away and the general
                                                              // catch below ends the part parsing for this class
                                                              // only.
                                                              for (int p = 0; p < parts.length(); p++ ) {
                                                                  try{

                                                                      JSONObject part = parts.getJSONObject(p);

                                                                      ClassPart classPart = new ClassPart();

                                                                      classPart.setServerId(UserFunctions.getIntFromJson(part,"id"));
                                                                      classPart.setTitle(UserFunctions.getStringFromJson(part,"file_title"));
                                                                      classPart.setExtension(UserFunctions.getStringFromJson(part,"file_extension"));
                                                                      // Parts take their lesson id and their free flag
                                                                      // from the parent class file, not from the part's
                                                                      // own JSON.
                                                                      classPart.setLessonId(lessonFile.getLessonId());
                                                                      classPart.setDuration(UserFunctions.getIntFromJson(part,"file_duration"));
                                                                      classPart.setFileSizeInt(UserFunctions.getIntFromJson(part,"file_size"));
                                                                      classPart.setMimeType(UserFunctions.getStringFromJson(part,"mime_type"));
                                                                      classPart.setFileType(UserFunctions.getStringFromJson(part,"file_type"));
                                                                      classPart.setLessonClassId(UserFunctions.getIntFromJson(part,"lesson_class_id"));
                                                                      // part_number fills the class order, so parts are
                                                                      // ordered by their number within the class.
                                                                      classPart.setClassOrder(UserFunctions.getIntFromJson(part,"part_number"));
                                                                      classPart.setFree(lessonFile.getFree());

                                                                      //save classPart here
                                                                      fileParts.add(classPart);

                                                                  }catch(Exception emss){
                                                                      System.out.println("Error==EACH CLASS MODEL=="+emss.getMessage());
                                                                  }
                                                              }

                                                     }catch(Exception emm){
                                                         System.out.println("Error==GENERAL CLASS MODEL=="+emm.getMessage());
                                                     }

                                                          }catch(Exception bg){

                                                          }


                                                          }

                                                        } catch (Exception e) {

                                                        }
                                                    }
                                                }

                                            } catch (Exception ez) {

                                            }
                                        }
                                    }

                                } catch (Exception e) {

                                }

                            }

                            Log.e("Done==","Loading==");

                        // Only queues the inserts on a background thread. unitNotes and
                        // lessonNotes may be null here, and insertData then skips them.
                        insertData(courses,coursesUnits,lessons,lessonFiles,fileParts,unitNotes,lessonNotes);
                        // Posted right after queuing, so observers can see 2 before CreateDB has
                        // finished the inserts.
                        data.setValue(2);

                        } else {
                            // The response had no "courses" array, so the value is the 1 set at
                            // the start of the handler.
                            data.setValue(updated);
                        }

                    } catch (Exception exx) {
                        // Covers exceptions thrown outside the nested catches, such as a key of
                        // the wrong JSON type. The value is again the updated field, normally 1.
                        data.setValue(updated);
                    }
                }
                @Override
                public void onError(ANError anError) {
                    // Any request-level error posts 0, the same value as a logged-out user, so
                    // observers cannot tell those two cases apart.
                    data.setValue(0);
                    Log.e("Bosy OONNNNN===", "=" + anError.getErrorBody());
                    UserFunctions.showError(null,context, anError);
                }
            });

        } else {
            data.setValue(0);
        }

        return data;
    }

    /**
     * Runs the catalogue inserts off the main thread. The lists are captured as final, and the
     * caller does not touch them after this call.
     */
    private void insertData(final  ArrayList<Course> courses, final ArrayList<Unit> units, final ArrayList<Lesson> lessons,
                            final ArrayList<LessonFile> lessonFiles, final ArrayList<ClassPart> fileParts, final ArrayList<LessonFile> unitNotes,
                            final ArrayList<LessonFile> lessonNotes
                            ) {

        // AsyncTask.execute(Runnable) uses AsyncTask's default serial executor, so two syncs
        // queued one after another insert in order.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                try{

                    // Parents are inserted before children: courses, units, lessons, class files,
                    // then parts. Each step uses its own CreateDB instance.
                    new CreateDB(context).insertCourses(courses);
                    // The false and 0 arguments here differ from the true and id pairs used by
                    // getCourseUnits and getUnitLessons for the same insert methods.
                    new CreateDB(context).insertUnits(units,false,0);
                    new CreateDB(context).insertLessons(lessons,0);
                    new CreateDB(context).insertLessonFiles(lessonFiles,false);
                    new CreateDB(context).insertClassParts(fileParts,false,false);

                    //save unit notes
                    if(unitNotes!=null){
                        new CreateDB(context).insertUnitNotes(unitNotes,false);
                    }

                    //save lessonNotes
                    if(lessonNotes!=null){
                        new CreateDB(context).insertLessonNotes(lessonNotes,false);
                    }



                }catch(Exception e){
                    Log.e("Errror,","=="+e.getMessage());
                }


            }
        });


    }



    /**
     * Static and free of instance state, so it can be called from any thread with just a context.
     */
    public static void updateProgress(final Context context) {


        try{

        // Create a Handler for the main thread
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        // post only queues the runnable. The try around it catches failures in creating or
        // posting, not exceptions thrown later by the two reload calls.
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {

                //reload fragments content
                HomeFragment.reloadHomePage();

                //reload SearchPage
                SearchFragment.reloadSearchPage();
            }
        });

        }catch(Exception e){
            Log.e("UI LOOPER ERROR,","=="+e.getMessage());
        }
    }


    /**
     * Light sync that fetches only the course list and the subscription state, with no units,
     * lessons or notes. Observers normally get 3, and 0 only for a request error.
     */
    public LiveData<Integer> getCoursesOnly() {
        String link = "/api/v2/courses-list";

        final MutableLiveData<Integer> data = new MutableLiveData<>();
        // Unlike the other fetch methods, a logged-out user gets 3 here, through the else branch
        // at the end, not 0.
        if (userLocalStore.isUserLoggedIn()) {

            ANRequest requ = UserFunctions.getRequestWithHeaders(link, userLocalStore);
            Log.e("test",requ.getUrl());
            requ.getAsJSONObject(new JSONObjectRequestListener() {

                @Override
                public void onResponse(JSONObject response) {
                    Log.e("Bosy","="+response);

                        // Set outside the try, so 3 is what the catch and the final setValue post.
                        updated = 3;

                        ArrayList<Course> courses = new ArrayList<>();

                    // Only JSONException is caught here. Other runtime exceptions thrown directly
                    // in this block are not handled by this method.
                    try {

                        String appVersion = "1.0";

                        if (response.has("app_version")) {
                            appVersion = response.getString("app_version");
                        }

                        // The same first stage as getCourses: version, loaded flag, online date
                        // and offline-alert reset, all written before the device check.
                        userLocalStore.storeGeneralLockString("app_version", appVersion);

                        //LOG APP AS LOADED
                        userLocalStore.storeGeneralLock("loaded",true);

                        //set online date
                        String lastOnlineDate = UserFunctions.getCurrentDate();

                        userLocalStore.storeGeneralLockString("last-online-date", lastOnlineDate);

                        //reset long offline alerts
                        userLocalStore.storeGeneralLock("long-offline-cleared", false);

                        try{
                            String mainImei = UserFunctions.getStringFromJson(response, "account_imei");
                            String alternateImei = UserFunctions.getStringFromJson(response, "account_imei_alt");

                            String deviceIMEI = UserFunctions.getDeviceIMEI(context);

                            // Same rule as in getCourses: at least five characters and a
                            // case-insensitive match against the main or alternate identifier.
                            if(
                                    (mainImei.length()>=5 && mainImei.equalsIgnoreCase(deviceIMEI))
                                            ||
                                            (alternateImei.length()>=5 && alternateImei.equalsIgnoreCase(deviceIMEI))
                            ){
                                //verified
                                userLocalStore.storeGeneralLock("active-phone",true);
                                userLocalStore.storeGeneralLockString("last-imei-date", UserFunctions.getCurrentDate());
                            }else{
                                //not verified
                                UserFunctions.clearDownloads(context);
                                // A device that does not match leaves after its downloads are
                                // cleared, so neither course list nor cache date is written.
                                return;
                            }

                        }catch(Exception iemie){

                        }

                        // Reached after a match or after an exception inside the check block.
                        userLocalStore.storeGeneralLockString("last-imei-date", UserFunctions.getCurrentDate());

                        //record subscribed section ids
                        ArrayList<Integer> subSectionIds = null;
                        // A missing key stores an empty list but leaves the local variable null,
                        // as in getCourses. The same holds for the unit and lesson id blocks
                        // below.
                        try{
                            JSONArray subSec = null;
                            if (response.has("sub_sections")) {
                                subSec = response.getJSONArray("sub_sections");
                            }

                            if (subSec != null) {
                                subSectionIds = new ArrayList<>();
                                for (int i = 0; i < subSec.length(); i++) {
                                    subSectionIds.add(subSec.getInt(i));
                                }
                                userLocalStore.storeSectionIds(subSectionIds);
                            }else{
                                userLocalStore.storeSectionIds(new ArrayList<>());
                            }



                        }catch(Exception subIds){

                        }

                        //record usersubs units ids here,,,
                        ArrayList<Integer> unitIds = null;
                        try{
                            JSONArray subSec = null;
                            if (response.has("units")) {
                                subSec = response.getJSONArray("units");
                            }

                            if (subSec != null) {
                                unitIds = new ArrayList<>();
                                for (int i = 0; i < subSec.length(); i++) {
                                    unitIds.add(subSec.getInt(i));
                                }
                                userLocalStore.storeUnitIds(unitIds);
                            }else{
                                userLocalStore.storeUnitIds(new ArrayList<>());
                            }



                        }catch(Exception unitIdsEx){

                        }


                        //per lesson ids
                        ArrayList<Integer> lessonIds = null;
                        try{
                            JSONArray lesArray = null;
                            if (response.has("lessons")) {
                                lesArray = response.getJSONArray("lessons");
                            }

                            if (lesArray != null) {
                                lessonIds = new ArrayList<>();
                                for (int i = 0; i < lesArray.length(); i++) {
                                    lessonIds.add(lesArray.getInt(i));
                                }
                                userLocalStore.storeLessonIds(lessonIds);
                            }else{
                                userLocalStore.storeLessonIds(new ArrayList<>());
                            }

                        }catch(Exception lesIds){

                        }


                        // Prunes downloads outside the current subscriptions whenever at least one
                        // id array was present.
                        if (subSectionIds != null || unitIds != null || lessonIds != null ) {
                            Log.e("Problem HERE","==");
                            new CreateDB(context).deleteUnsubscribedDownloads(subSectionIds,unitIds,lessonIds);
                        }



                        JSONArray courArray = null;
                        if (response.has("courses")) {
                            courArray = response.getJSONArray("courses");
                        }

                        // Course list parsing and the cache-date update happen only when the
                        // response carries a "courses" array.
                        if (courArray != null && response.length()>0) {
                            // This endpoint writes cache-date too, so the next getCourses call
                            // sends this date and asks for an incremental catalogue.
                            userLocalStore.storeGeneralLockString("cache-date", UserFunctions.getStringFromJson(response,"date"));

                            // One malformed section ends the loop with no sections inserted,
                            // because the loop has no per-item try.
                            try{
                                JSONArray mainSecArray = null;

                                if (response.has("sections")) {
                                    mainSecArray = response.getJSONArray("sections");
                                }

                                if (mainSecArray != null) {
                                    ArrayList<Section> sections = new ArrayList<>();

                                    for (int i = 0; i < mainSecArray.length(); i++) {
                                        JSONObject section = mainSecArray.getJSONObject(i);

                                        Section newSection = new Section();

                                        newSection.setServerId(UserFunctions.getIntFromJson(section,"id"));
                                        newSection.setCourseId(UserFunctions.getIntFromJson(section,"section_course_id"));
                                        newSection.setName(UserFunctions.getStringFromJson(section,"section_name"));
                                        newSection.setPriceId(UserFunctions.getIntFromJson(section,"section_price_id"));
                                        newSection.setAmount(UserFunctions.getIntFromJson(section,"price"));

                                        sections.add(newSection);

                                    }

                                    new CreateDB(context).insertSections(sections);
                                }

                            }catch(Exception secEx){


                            }
                            // Each course has its own try. Nested units_all data in this response
                            // is ignored.
                            for (int i = 0; i < courArray.length(); i++) {
                                try {
                                    JSONObject cour = courArray.getJSONObject(i);
                                    Course course = new Course();
                                    course.setServerId(UserFunctions.getIntFromJson(cour,"id"));
                                    course.setName(UserFunctions.getStringFromJson(cour,"course_name"));
                                    course.setCode(UserFunctions.getStringFromJson(cour,"course_code"));
                                    courses.add(course);

                                } catch (Exception e) {

                                }
                            }

                            Log.e("Done==","Loading==");

                            // Inserted synchronously on the callback thread, before the screens
                            // are told to reload.
                            new CreateDB(context).insertCourses(courses);
                             // Posts 3 before updateProgress, and the setValue after this block
                             // posts 3 again, so observers of a successful load see the value
                             // twice.
                             data.setValue(3);


                            Log.e("CALLED==","FINALY==");
                            // Queues the home and search reloads, which run after this callback
                            // returns.
                            updateProgress(context);
                        }

                        // Runs on every path that does not return early or throw. Without a
                        // "courses" array, this is the only value posted.
                        data.setValue(updated);

                    } catch (JSONException exx) {
                        // A JSONException thrown directly in this block ends parsing and posts 3.
                        data.setValue(updated);
                    }
                }
                @Override
                public void onError(ANError anError) {
                    // A request-level error posts 0, the only way this method reports a failure.
                    data.setValue(0);
                    Log.e("Bosy OONNNNN===", "=" + anError.getErrorBody());
                    UserFunctions.showError(null,context, anError);
                }
            });

        } else {
            data.setValue(3);
        }

        return data;
    }


    /**
     * Loads one section's units and their notes. Observers get 1 after parsing or a caught
     * exception, and 0 for a request error or a logged-out user.
     */
    public LiveData<Integer> getCourseUnits(final int sectionId) {

        // The section id goes into the query string as is. For example, 7 gives
        // /api/v2/units-list?section_id=7.
        String link = "/api/v2/units-list?section_id="+sectionId;

        final MutableLiveData<Integer> data = new MutableLiveData<>();
        if (userLocalStore.isUserLoggedIn()) {

            ANRequest requ = UserFunctions.getRequestWithHeaders(link, userLocalStore);
            Log.e("test",requ.getUrl());
            requ.getAsJSONObject(new JSONObjectRequestListener() {

                @Override
                public void onResponse(JSONObject response) {
                    Log.e("Bosy","="+response);
                    try {
                        // 1 is both the success value and the failure value here, so observers can
                        // only tell whether a response arrived.
                        updated = 1;

                        ArrayList<Unit> units = new ArrayList<Unit>();
                        ArrayList<LessonFile> unitNotese = new ArrayList<LessonFile>();


                        //set online date
                        String lastOnlineDate = UserFunctions.getCurrentDate();

                        // This endpoint only updates the online date. It does no device check and
                        // stores no subscription ids.
                        userLocalStore.storeGeneralLockString("last-online-date", lastOnlineDate);


                        // A "units" value that is not an array is swallowed, allUnits stays null,
                        // and the code below still runs with an empty units list.
                        JSONArray allUnits = null;
                        try {
                            if (response.has("units")) {
                                allUnits = response.getJSONArray("units");
                            }
                        } catch (Exception unitsEx) {

                        }

                        if (allUnits != null) {

                            // Each unit has its own try. The unit is added before its notes are
                            // read, so note errors never drop the unit.
                            for (int u = 0; u < allUnits.length(); u++ ) {
                                try {
                                    JSONObject unit = allUnits.getJSONObject(u);
                                    Unit newUnit = new Unit();

                                    newUnit.setServerId(UserFunctions.getIntFromJson(unit,"id"));
                                    newUnit.setTitle(UserFunctions.getStringFromJson(unit,"unit_title"));
                                    newUnit.setCode(UserFunctions.getStringFromJson(unit,"unit_code"));
                                    newUnit.setObective(UserFunctions.getStringFromJson(unit,"unit_objective"));
                                    newUnit.setOutcome(UserFunctions.getStringFromJson(unit,"unit_outcome"));
                                    newUnit.setCorseId(UserFunctions.getIntFromJson(unit,"unit_course_id"));
                                    newUnit.setPriceId(UserFunctions.getIntFromJson(unit,"unit_price_id"));
                                    newUnit.setSectionId(UserFunctions.getIntFromJson(unit,"unit_section_id"));
                                    newUnit.setAmount(UserFunctions.getIntFromJson(unit,"price"));
                                    newUnit.setObective(UserFunctions.getStringFromJson(unit,"unit_objective"));
                                    newUnit.setUnitSections(UserFunctions.getStringFromJson(unit,"unit_sections"));
                                    newUnit.setUnitCourses(UserFunctions.getStringFromJson(unit,"unit_courses"));

                                    units.add(newUnit);

                                    //unit notes
                                    try {
                                    // A notes value that is not an array is caught by the notes
                                    // catch, so the unit is kept without notes.
                                    JSONArray allNotes = null;
                                    if (unit.has("notes")) {
                                        allNotes = unit.getJSONArray("notes");
                                    }

                                    if (allNotes != null) {

                                        // Each note has its own try, so one bad note does not drop
                                        // the other notes of the unit.
                                        for (int n = 0; n < allNotes.length(); n++ ) {
                                            try {

                                                JSONObject note = allNotes.getJSONObject(n);

                                                LessonFile unitFile = new LessonFile();

                                                unitFile.setServerId(UserFunctions.getIntFromJson(note,"id"));
                                                unitFile.setTitle(UserFunctions.getStringFromJson(note,"file_title"));
                                                unitFile.setExtension(UserFunctions.getStringFromJson(note,"file_extension"));

                                                // Notes are linked to a unit only through unit_id.
                                                // They are collected for all units into one list.
                                                unitFile.setUnitId(UserFunctions.getIntFromJson(note,"unit_id"));
                                                unitFile.setFileSizeInt(UserFunctions.getIntFromJson(note,"file_size"));
                                                unitFile.setOrginalName(UserFunctions.getStringFromJson(note,"original_name"));
                                                unitFile.setMimeType(UserFunctions.getStringFromJson(note,"mime_type"));
                                                unitFile.setFileType(UserFunctions.getStringFromJson(note,"file_type"));
                                                unitFile.setDescription(UserFunctions.getStringFromJson(note,"file_description"));
                                                unitFile.setViewCount(UserFunctions.getIntFromJson(note,"file_views"));


                                                unitFile.setFree(UserFunctions.getIntFromJson(note,"file_is_free"));
                                                unitFile.setClassOrder(UserFunctions.getIntFromJson(note,"class_order"));



                                                unitNotese.add(unitFile);


                                    } catch (Exception e) {
                                        Log.e("NOTES *** ERROR","=="+e.getMessage());
                                    }
                                }
                            }
                                    } catch (Exception notesEx) {
                                        Log.e("NOTES### ERROR","=="+notesEx.getMessage());
                                    }

                                } catch (Exception ez) {

                                }
                            }
                        }


                        // Notes are inserted only when at least one was parsed, so a response
                        // without notes leaves the stored notes untouched.
                        if(unitNotese.size()>0){
                            new CreateDB(context).insertUnitNotes(unitNotese, true);
                        }


                        // Runs even when no units were parsed, with true and the requested section
                        // id, so the empty result is still tied to that section.
                        new CreateDB(context).insertUnits(units,true,sectionId);
                        // Posted after both synchronous inserts, so observers know the inserts
                        // have run.
                        data.setValue(updated);

                    } catch (Exception exx) {
                        data.setValue(updated);
                    }
                }
                @Override
                public void onError(ANError anError) {
                    data.setValue(0);
                    Log.e("Bosy OONNNNN===", "=" + anError.getErrorBody());
                    UserFunctions.showError(null,context, anError);
                }
            });

        } else {
            data.setValue(0);
        }

        return data;
    }

    /**
     * Loads one unit's lessons with their class files, parts and notes. Observers get 1 after
     * parsing or a caught exception, and 0 for a request error or a logged-out user.
     */
    public LiveData<Integer> getUnitLessons(final int unitId) {

        // For example, a unitId of 12 gives /api/v2/lessons-list?unit_id=12.
        String link = "/api/v2/lessons-list?unit_id="+unitId;

        final MutableLiveData<Integer> data = new MutableLiveData<>();
        if (userLocalStore.isUserLoggedIn()) {

            ANRequest requ = UserFunctions.getRequestWithHeaders(link, userLocalStore);
            Log.e("test",requ.getUrl());
            requ.getAsJSONObject(new JSONObjectRequestListener() {

                @Override
                public void onResponse(JSONObject response) {
                    Log.e("Bosy","="+response);
                    try {
                        // As in getCourseUnits, 1 is posted for both success and a caught
                        // exception.
                        updated = 1;

                        ArrayList<Lesson> lessons = new ArrayList<>();
                        ArrayList<LessonFile> lessonFiles = new ArrayList<>();
                        ArrayList<ClassPart> fileParts = new ArrayList<>();
                        ArrayList<LessonFile> lessonNotese = new ArrayList<LessonFile>();


                        //set online date
                        String lastOnlineDate = UserFunctions.getCurrentDate();

                        userLocalStore.storeGeneralLockString("last-online-date", lastOnlineDate);


                        // A "lessons" value that is not an array is swallowed and the inserts
                        // below run with empty lists. Here the key holds lesson objects, not the
                        // plain ids it holds in getCourses.
                        JSONArray allLessons = null;
                        try {
                            if (response.has("lessons")) {
                                allLessons = response.getJSONArray("lessons");
                            }
                        } catch (Exception lessonsEx) {

                        }

                        if (allLessons != null) {

                            for (int u = 0; u < allLessons.length(); u++ ) {
                                // Each lesson has its own try. It covers the notes read after the
                                // classes, while the class loop has its own inner catches.
                                try {

                                    JSONObject lesson = allLessons.getJSONObject(u);

                                    Lesson newLesson = new Lesson();
                                    newLesson.setServerId(UserFunctions.getIntFromJson(lesson,"id"));
                                    newLesson.setTitle(UserFunctions.getStringFromJson(lesson,"lesson_title"));
                                    newLesson.setSummary(UserFunctions.getStringFromJson(lesson,"lesson_summary"));

                                    newLesson.setUnitId(UserFunctions.getIntFromJson(lesson,"lesson_unit_id"));
                                    newLesson.setPriceId(UserFunctions.getIntFromJson(lesson,"lesson_price_id"));
                                    newLesson.setAmount(UserFunctions.getIntFromJson(lesson,"price"));
                                    newLesson.setLessonOrder(UserFunctions.getIntFromJson(lesson,"lesson_order"));

                                    newLesson.setLessonUnits(UserFunctions.getStringFromJson(lesson,"lesson_units"));

                                    // The lesson is added before its classes and notes, so a
                                    // failure in either one keeps the lesson.
                                    lessons.add(newLesson);

                                //lesson classes
                                    JSONArray allFiles = null;
                                    // A "classes" value that is not an array is swallowed,
                                    // allFiles stays null, and the lesson simply has no class
                                    // files.
                                    try {
                                        if (lesson.has("classes")) {
                                            allFiles = lesson.getJSONArray("classes");
                                        }
                                    } catch (Exception classesEx) {

                                    }

                                    if (allFiles != null) {

                                        for (int f = 0; f < allFiles.length(); f++ ) {
                                            // Each class file has its own try, so a bad file is
                                            // skipped and the other files of the lesson are still
                                            // read.
                                            try {

                                                JSONObject classFile = allFiles.getJSONObject(f);


                                                LessonFile lessonFile = new LessonFile();

                                                lessonFile.setServerId(UserFunctions.getIntFromJson(classFile,"id"));
                                                lessonFile.setTitle(UserFunctions.getStringFromJson(classFile,"file_title"));
                                                lessonFile.setExtension(UserFunctions.getStringFromJson(classFile,"file_extension"));

                                                lessonFile.setLessonId(UserFunctions.getIntFromJson(classFile,"lesson_id"));
                                                lessonFile.setDuration(UserFunctions.getIntFromJson(classFile,"file_duration"));
                                                lessonFile.setFileSizeInt(UserFunctions.getIntFromJson(classFile,"file_size"));
                                                lessonFile.setOrginalName(UserFunctions.getStringFromJson(classFile,"original_name"));
                                                lessonFile.setMimeType(UserFunctions.getStringFromJson(classFile,"mime_type"));
                                                lessonFile.setFileThumbnail(UserFunctions.getStringFromJson(classFile,"file_thumbnail"));
                                                lessonFile.setFileType(UserFunctions.getStringFromJson(classFile,"file_type"));
                                                lessonFile.setDescription(UserFunctions.getStringFromJson(classFile,"file_description"));
                                                lessonFile.setViewCount(UserFunctions.getIntFromJson(classFile,"file_views"));


                                                lessonFile.setFree(UserFunctions.getIntFromJson(classFile,"file_is_free"));
                                                lessonFile.setClassOrder(UserFunctions.getIntFromJson(classFile,"class_order"));
                                                // parts_count is stored as sent and is not checked
                                                // against the number of parts actually parsed.
                                                lessonFile.setParts(UserFunctions.getIntFromJson(classFile,"parts_count"));

                                                // Added before its parts, so a class whose parts
                                                // fail to parse still appears in lessonFiles.
                                                lessonFiles.add(lessonFile);


                                               //class parts
                                              try{

                                                JSONArray parts = null;
                                                if (classFile.has("parts")) {
                                                    parts = classFile.getJSONArray("parts");
                                                }

                                                // A class without a "parts" key leaves parts null.
                                                // length() then throws, and the general catch below
                                                // ends the parts for this class only.
                                                for (int p = 0; p < parts.length(); p++ ) {
                                                    try{

                                                        JSONObject part = parts.getJSONObject(p);

                                                        ClassPart classPart = new ClassPart();

                                                        classPart.setServerId(UserFunctions.getIntFromJson(part,"id"));
                                                        classPart.setTitle(UserFunctions.getStringFromJson(part,"file_title"));
                                                        classPart.setExtension(UserFunctions.getStringFromJson(part,"file_extension"));
                                                        // The parent file's lesson id and free flag are
                                                        // copied onto each part; the part's own JSON
                                                        // supplies only its class link and number.
                                                        classPart.setLessonId(lessonFile.getLessonId());
                                                        classPart.setDuration(UserFunctions.getIntFromJson(part,"file_duration"));
                                                        classPart.setFileSizeInt(UserFunctions.getIntFromJson(part,"file_size"));
                                                        classPart.setMimeType(UserFunctions.getStringFromJson(part,"mime_type"));
                                                        classPart.setFileType(UserFunctions.getStringFromJson(part,"file_type"));
                                                        classPart.setLessonClassId(UserFunctions.getIntFromJson(part,"lesson_class_id"));
                                                        classPart.setClassOrder(UserFunctions.getIntFromJson(part,"part_number"));
                                                        classPart.setFree(lessonFile.getFree());

                                                        //save classPart here
                                                        fileParts.add(classPart);

                                                    }catch(Exception emss){
                                                        System.out.println("Error==EACH CLASS MODEL=="+emss.getMessage());
                                                    }
                                                }

                                     }catch(Exception emm){
                                         System.out.println("Error==GENERAL CLASS MODEL=="+emm.getMessage());
                                     }

                                            } catch (Exception ez) {

                                            }
                                    }
                                } //end class loop


                                    //lesson notes
                                    JSONArray allNotes = null;
                                    // A "notes" value that is not an array throws to the
                                    // lesson-level catch. The lesson and its class files are
                                    // already collected by then and are kept.
                                    if (lesson.has("notes")) {
                                        allNotes = lesson.getJSONArray("notes");
                                    }

                                    if (allNotes != null) {

                                        for (int n = 0; n < allNotes.length(); n++ ) {
                                            // Each note has its own try, so a malformed note is
                                            // skipped and the other notes of the lesson are still
                                            // read.
                                            try {

                                                JSONObject note = allNotes.getJSONObject(n);

                                                LessonFile lessonFile = new LessonFile();

                                                lessonFile.setServerId(UserFunctions.getIntFromJson(note,"id"));
                                                lessonFile.setTitle(UserFunctions.getStringFromJson(note,"file_title"));
                                                lessonFile.setExtension(UserFunctions.getStringFromJson(note,"file_extension"));

                                                lessonFile.setLessonId(UserFunctions.getIntFromJson(note,"lesson_id"));
                                                lessonFile.setFileSizeInt(UserFunctions.getIntFromJson(note,"file_size"));
                                                lessonFile.setOrginalName(UserFunctions.getStringFromJson(note,"original_name"));
                                                lessonFile.setMimeType(UserFunctions.getStringFromJson(note,"mime_type"));
                                                lessonFile.setFileType(UserFunctions.getStringFromJson(note,"file_type"));
                                                lessonFile.setDescription(UserFunctions.getStringFromJson(note,"file_description"));
                                                lessonFile.setViewCount(UserFunctions.getIntFromJson(note,"file_views"));


                                                lessonFile.setFree(UserFunctions.getIntFromJson(note,"file_is_free"));
                                                lessonFile.setClassOrder(UserFunctions.getIntFromJson(note,"class_order"));



                                                // Notes from all lessons go into one list and are
                                                // inserted together after the loop.
                                                lessonNotese.add(lessonFile);

                                            } catch (Exception e) {

                                            }
                                        }

                                    }

                                } catch (Exception ez) {

                                }
                            }
                        }


                        // Inserts run synchronously in a fixed order: lessons, class files, notes,
                        // then parts. Lessons go in with the requested unit id even when the list
                        // is empty.
                        new CreateDB(context).insertLessons(lessons,unitId);

                        //insert lessonFiles
                        new CreateDB(context).insertLessonFiles(lessonFiles,true);

                        // Lesson notes are inserted only when at least one was parsed, so a
                        // response without notes leaves stored notes alone.
                        if(lessonNotese.size()>0){
                            new CreateDB(context).insertLessonNotes(lessonNotese,true);
                        }


                        // Parts are inserted last, after the class files they belong to.
                        new CreateDB(context).insertClassParts(fileParts,true,true);
                        // Posted only after all the inserts above have returned.
                        data.setValue(updated);

                    } catch (Exception exx) {
                        // An exception thrown outside the nested catches, including one from a
                        // CreateDB insert, still posts 1, so observers cannot tell it from
                        // success.
                        data.setValue(updated);
                    }
                }
                @Override
                public void onError(ANError anError) {
                    // Request errors post 0, the same value as a logged-out user, and are also
                    // passed to UserFunctions.showError.
                    data.setValue(0);
                    Log.e("Bosy OONNNNN===", "=" + anError.getErrorBody());
                    UserFunctions.showError(null,context, anError);
                }
            });

        } else {
            // A logged-out user gets 0 at once and no request is sent.
            data.setValue(0);
        }

        return data;
    }
}
