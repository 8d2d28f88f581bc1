/*
 * Keeps the app's local state in one private SharedPreferences file: the signed-in user's token
 * and profile, the theme, loose key/value settings, and lists of counties, ids, recent lessons and
 * parts, cart items and contacts, each list saved as one Gson JSON string. Each list getter reads
 * a fixed key and returns a new empty list when the key is missing or fails to parse. Each list
 * store rewrites the whole string, so every update is a read-modify-write through the matching
 * getter. Writes use apply(), so later reads in the same process see them at once while the disk
 * write finishes in the background. Most methods swallow exceptions and fall back to empty, zero,
 * false or null results.
 */
package com.dorrino.college.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrino.college.R;
import com.dorrino.college.model.CartItem;
import com.dorrino.college.model.ClassPart;
import com.dorrino.college.model.Contact;
import com.dorrino.college.model.Country;
import com.dorrino.college.model.County;
import com.dorrino.college.model.LessonFile;
import com.dorrino.college.model.Log;
import com.dorrino.college.model.User;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserLocalStore {
    /**
     * Name of the preferences file. It is read when the Context constructor runs and again on
     * every setTheme and getTheme call.
     */
    public String SP_NAME = "userCredentials";

    /**
     * Set by the Context constructor. The no-arg constructor leaves it null until setTheme or
     * getTheme assigns it.
     */
    SharedPreferences userLocalDatabase;

    /**
     * Builds a store with no preferences handle, so only setTheme and getTheme can be called on it
     * until they have set the handle.
     */
    public UserLocalStore(){

    }

    public UserLocalStore(Context context) {
        // MODE_PRIVATE keeps the file readable by this app only.
        userLocalDatabase = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public String getUserHost(){
        // Returns the built-in API host until a value is stored under "host", for example through
        // storeGeneralLockString.
        return userLocalDatabase.getString("host","https://api.sample-host.example");
    }

    /**
     * Removes one key. A missing key is a no-op, and any failure is ignored.
     */
    public void clearGeneral(String key) {
        try {
            SharedPreferences.Editor spEditor = userLocalDatabase.edit();
            spEditor.remove(key);
            spEditor.apply();
        }catch (Exception e){}
    }

    //theme
    public void setTheme(Context context, int theme){
        // Reopens the file from the given context and stores the handle in the field, so the theme
        // can be set even on a store built with the no-arg constructor.
        userLocalDatabase = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = userLocalDatabase.edit();
        // The key comes from a string resource, so renaming that resource makes earlier saved
        // themes unreachable.
        editor.putInt(context.getString(R.string.prefs_theme_key), theme).apply();
    }

    public int getTheme(Context context){
        userLocalDatabase = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // A result of -1 means no theme has been saved yet.
        return userLocalDatabase.getInt(context.getString(R.string.prefs_theme_key), -1);
    }

    //general bool store
    public void storeGeneralLock(String key, boolean value) {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putBoolean(key, value);
        spEditor.apply();
    }

    //general bool access
    public boolean getGeneralLock(String key, boolean... defaultValue) {
        try {
            // Only the first vararg is used as the default. Any extra arguments are ignored, and
            // with none the default is false.
            if(defaultValue!=null && defaultValue.length > 0) {
                return userLocalDatabase.getBoolean(key, defaultValue[0]);
            }else{
               return userLocalDatabase.getBoolean(key, false);
            }
        }catch (Exception e){
            //Store false
            storeGeneralLock(key, false);
            // Reached when the key holds a non-boolean, which makes getBoolean throw
            // ClassCastException. False is written over the old value, so later reads of the key
            // succeed and return false.
            return false;
        }
    }

    //general String store
    public void storeGeneralLockString(String key, String value) {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putString(key, value);
        spEditor.apply();
    }

    /**
     * The default is the first vararg, or "" when none is given. If the key holds another type,
     * the default is written over it and returned: a key holding int 5, read with default "en",
     * becomes "en" and returns "en".
     */
    public String getGeneralLockString(String key, String... defaultValue) {
        try {
            if(defaultValue!=null && defaultValue.length > 0) {
                return userLocalDatabase.getString(key, defaultValue[0]);
            }else{
                return userLocalDatabase.getString(key, "");
            }
        }catch (Exception e){
            if(defaultValue!=null && defaultValue.length > 0) {
                //Store the default
                storeGeneralLockString(key, defaultValue[0]);
                return defaultValue[0];
            }else{
                //Store empty
                storeGeneralLockString(key, "");
                return "";
            }
        }
    }

    //general store int
    public void storeGeneralInt(String key, int value) {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putInt(key, value);
        spEditor.apply();
    }

    /**
     * Unlike the boolean and String readers, a type mismatch here returns 0, ignores any given
     * default, and leaves the stored value as it was.
     */
    public int getGeneralLockInt(String key, int... defaultValue) {
        try {
            if(defaultValue!=null && defaultValue.length > 0) {
                return userLocalDatabase.getInt(key, defaultValue[0]);
            }else{
                return userLocalDatabase.getInt(key, 0);
            }
        }catch (Exception e){
            return 0;
        }
    }

    //user store
    public void storeUserLogin(User user) {
        // Saves the login token and username and drops any stored "password" key. The "loggedIn"
        // flag is written separately, by setUserLoggedIn.
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putString("token", user.getToken());
        spEditor.putString("username", user.getUsername());
        spEditor.remove("password");
        spEditor.apply();
    }

    /**
     * Writes the profile fields under the keys that getLoggedInUser reads back and that
     * clearUserData removes. A key added here must be added to both.
     */
    public void storeUserDetails(User user) {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putString("name", user.getName());
        spEditor.putLong("userId", user.getId());
        spEditor.putString("email", user.getEmail());
        spEditor.putString("firstName", user.getFirstName());
        spEditor.putString("lastName", user.getLastName());
        spEditor.putString("idNumber", user.getIdNumber());
        spEditor.putString("gender", user.getGender());
        spEditor.putString("dob", user.getDob());
        spEditor.putString("phone", user.getPhone());
        spEditor.putString("countryCode", user.getCountryCode());

        // The country keys are written only when a country is present. Without one, any country
        // saved by an earlier call stays in place.
        if (user.getCountry() != null) {
            spEditor.putString("country_name", user.getCountry().getName());
            spEditor.putInt("country_id", user.getCountry().getId());
        }

        spEditor.apply();
    }

    /**
     * Always returns a User, never null. Fields that were never stored read as "" and the id as 0,
     * so a userId of 0 means no profile has been saved.
     */
    public User getLoggedInUser() {
        String token = userLocalDatabase.getString("token", "");
        String name = userLocalDatabase.getString("name", "");
        Long userId = userLocalDatabase.getLong("userId", 0);

        User user = new User();
        user.setName(name);
        user.setToken(token);
        user.setId(userId);
        user.setEmail(userLocalDatabase.getString("email", ""));
        user.setFirstName(userLocalDatabase.getString("firstName", ""));
        user.setLastName(userLocalDatabase.getString("lastName", ""));
        user.setIdNumber(userLocalDatabase.getString("idNumber", ""));
        user.setDob(userLocalDatabase.getString("dob", ""));
        user.setPhone(userLocalDatabase.getString("phone", ""));
        user.setCountryCode(userLocalDatabase.getString("countryCode", ""));
        user.setGender(userLocalDatabase.getString("gender", ""));

        // A Country is always attached, even when none was saved; it then has an empty name and id
        // 0, so callers can't test it against null.
        Country country = new Country();
        country.setName(userLocalDatabase.getString("country_name", ""));
        country.setId(userLocalDatabase.getInt("country_id", 0));

        user.setCountry(country);

        return user;
    }

    /**
     * Removes every key written by storeUserLogin and storeUserDetails, plus "password". The
     * "loggedIn" flag, theme, host, cart and recent lists stay.
     */
    private void clearUserData() {
        try {
            SharedPreferences.Editor spEditor = userLocalDatabase.edit();
            spEditor.remove("token");
            spEditor.remove("username");
            spEditor.remove("password");
            spEditor.remove("name");
            spEditor.remove("userId");
            spEditor.remove("email");
            spEditor.remove("firstName");
            spEditor.remove("lastName");
            spEditor.remove("idNumber");
            spEditor.remove("gender");
            spEditor.remove("dob");
            spEditor.remove("phone");
            spEditor.remove("countryCode");
            spEditor.remove("country_name");
            spEditor.remove("country_id");
            spEditor.apply();
        }catch (Exception e){}
    }

    /**
     * Returns 0 when no user id has been saved.
     */
    public long getLoggedInUserId() {
        return userLocalDatabase.getLong("userId", 0);
    }

    public String getLoggedInUserToken() {
        return userLocalDatabase.getString("token", "");
    }

    /**
     * Logging out writes the flag as false and also clears the stored profile and token. Logging
     * in only sets the flag.
     */
    public void setUserLoggedIn(boolean loggedIn) {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putBoolean("loggedIn", loggedIn);
        if (!loggedIn) {
            // clearUserData uses and applies its own editor before this one applies, so both the
            // profile removal and the flag change take effect.
            clearUserData();
        }
        spEditor.apply();
    }

    public boolean isUserLoggedIn() {
        return userLocalDatabase.getBoolean("loggedIn", false);
    }

    /**
     * Wipes every key in the file, including the theme, host, cart and recent lists, not just the
     * user fields.
     */
    public void clearAllUserData() {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.clear();
        spEditor.apply();
    }

    /**
     * Saves the object's string form under the caller's key. A null object throws inside the try,
     * and nothing is written.
     */
    public void storeJSON(JSONObject object, String key) {

        try {
            SharedPreferences.Editor spEditor = userLocalDatabase.edit();
            spEditor.putString(key, object.toString());
            spEditor.apply();
        }catch (Exception e){}

    }

    /**
     * A missing key parses as "", which org.json rejects, so this returns null rather than an
     * empty object. Callers must check for null, unlike with getNots.
     */
    public JSONObject getJSON(String key) {
        JSONObject jsonObject;
        try {
            String object = userLocalDatabase.getString(key, "");
            jsonObject = new JSONObject(object);

            return jsonObject;
        }catch (Exception e){
            return null;
        }
    }

    //store counties
    public void storeCounties(List<County> counties) {
        // Replaces the whole saved county list with the given one. No merging is done.
        try {
            Gson gson = new Gson();
            String json = gson.toJson(counties);

            SharedPreferences.Editor spEditor = userLocalDatabase.edit();
            spEditor.putString("counties", json);
            spEditor.apply();
        }catch (Exception e){}
    }

    //get counties
    public ArrayList<County> getCounties() {

        ArrayList<County> counties;
        try {
            Gson gson = new Gson();
            String json = userLocalDatabase.getString("counties", "");

            // An empty string means the list was never saved, so there is nothing to parse.
            if(json.isEmpty()){
                counties = new ArrayList<>();
            }else{
                // The TypeToken keeps the County element type at runtime, so Gson builds County
                // objects instead of generic maps.
                Type type = new TypeToken<List<County>>() {}.getType();
                counties = gson.fromJson(json, type);
            }

            return counties;
        }catch (Exception e){
            return new ArrayList<>();
        }
    }

    //store sections
    public void storeSectionIds(List<Integer> sectionIds) {

        // Saves the ids as a JSON array such as [3,8] under "sections", replacing any earlier
        // list.
        try {
            Gson gson = new Gson();
            String json = gson.toJson(sectionIds);

            SharedPreferences.Editor spEditor = userLocalDatabase.edit();
            spEditor.putString("sections", json);
            spEditor.apply();
        }catch (Exception e){}
    }

    //get sections
    public ArrayList<Integer> getSectionIds() {

        // Reads back the array saved by storeSectionIds. An unparsable string yields an empty list
        // instead of an error.
        ArrayList<Integer> sections;
        try {
            Gson gson = new Gson();
            String json = userLocalDatabase.getString("sections", "");

            if(json.isEmpty()){
                sections = new ArrayList<>();
            }else{
                Type type = new TypeToken<List<Integer>>() {}.getType();
                sections = gson.fromJson(json, type);
            }

            return sections;
        }catch (Exception e){
            return new ArrayList<>();
        }
    }

    //store units
    public void storeUnitIds(List<Integer> unitIds) {

        // Saves the unit ids under "units". The whole list is replaced on every call.
        try {
            Gson gson = new Gson();
            String json = gson.toJson(unitIds);

            SharedPreferences.Editor spEditor = userLocalDatabase.edit();
            spEditor.putString("units", json);
            spEditor.apply();
        }catch (Exception e){}
    }

    //get units
    public ArrayList<Integer> getUnitIds() {

        // Reads back the ids saved by storeUnitIds, with the same empty-list fallback as the other
        // id lists.
        ArrayList<Integer> units;
        try {
            Gson gson = new Gson();
            String json = userLocalDatabase.getString("units", "");

            if(json.isEmpty()){
                units = new ArrayList<>();
            }else{
                Type type = new TypeToken<List<Integer>>() {}.getType();
                units = gson.fromJson(json, type);
            }

            return units;
        }catch (Exception e){
            return new ArrayList<>();
        }
    }

    //store lessons
    public void storeLessonIds(List<Integer> lessonIds) {

        // Saves the lesson ids under "lessons". This key is separate from "recent_lessons", which
        // holds full LessonFile objects.
        try {
            Gson gson = new Gson();
            String json = gson.toJson(lessonIds);

            SharedPreferences.Editor spEditor = userLocalDatabase.edit();
            spEditor.putString("lessons", json);
            spEditor.apply();
        }catch (Exception e){}
    }

    //get lessons
    public ArrayList<Integer> getLessonIds() {

        // Reads back the ids saved by storeLessonIds only. The recent-lesson objects are read by
        // getLessons.
        ArrayList<Integer> lessons;
        try {
            Gson gson = new Gson();
            String json = userLocalDatabase.getString("lessons", "");

            if(json.isEmpty()){
                lessons = new ArrayList<>();
            }else{
                Type type = new TypeToken<List<Integer>>() {}.getType();
                lessons = gson.fromJson(json, type);
            }

            return lessons;
        }catch (Exception e){
            return new ArrayList<>();
        }
    }

    //store recent lessons
    public void storeLesson(LessonFile lessonFile) {
        try {
            // The date is stamped before the merge, so both a new entry and a replaced one carry
            // the time of this call.
            lessonFile.setLastDate(UserFunctions.getRecentCurrentDate());

            ArrayList<LessonFile> lessonFiles = getLessons();
            if(lessonFiles != null){

               //check if it exists and update its data if it does
                for(int i=0; i < lessonFiles.size(); i++) {
                    // An entry with the same server id is replaced. If the stored entry with id 7
                    // has frequency 3, the incoming object gets frequency 4 and the old one is
                    // dropped. A new id keeps whatever frequency the caller set.
                    if (lessonFiles.get(i).getServerId() == lessonFile.getServerId()) {
                        //Replace frequency
                        lessonFile.setFrequency(lessonFiles.get(i).getFrequency() + 1);
                        // The old entry is removed and the new one is added at the end, so the
                        // list runs from least to most recently stored. Only the first match is
                        // replaced.
                        lessonFiles.remove(i);
                        break;
                    }
                }
            }else{
                lessonFiles = new ArrayList<>();
            }

            // The incoming object replaces the old entry whole, so any fields the caller left
            // unset are lost apart from the frequency carried over.
            lessonFiles.add(lessonFile);

            Gson gson = new Gson();
            String json = gson.toJson(lessonFiles);

            SharedPreferences.Editor spEditor = userLocalDatabase.edit();
            spEditor.putString("recent_lessons", json);
            spEditor.apply();
        }catch (Exception e){}
    }

    //store parts
    public void storeParts(ClassPart classPart) {
        try {
            // Follows the same merge rules as storeLesson, keyed by the part's server id, but
            // saves to "recent_lessons_parts".
            classPart.setLastDate(UserFunctions.getRecentCurrentDate());

            ArrayList<ClassPart> classParts = getParts();
            if(classParts != null){

                //check if it exists and update its data if it does
                for(int i=0; i < classParts.size(); i++) {
                    if (classParts.get(i).getServerId() == classPart.getServerId()) {
                        //Replace frequency
                        classPart.setFrequency(classParts.get(i).getFrequency() + 1);
                        classParts.remove(i);
                        break;
                    }
                }
            }else{
                classParts = new ArrayList<>();
            }

            classParts.add(classPart);

            Gson gson = new Gson();
            String json = gson.toJson(classParts);

            SharedPreferences.Editor spEditor = userLocalDatabase.edit();
            spEditor.putString("recent_lessons_parts", json);
            spEditor.apply();

            //the part's class goes to the recent classes Home lists
            LessonFile lessonFile = new LessonFile();
            // Also records the part's parent class in the recent lessons. The new LessonFile has
            // only its server id set, so storeLesson bumps that class's frequency and date but
            // replaces its stored entry with this bare object.
            lessonFile.setServerId(classPart.getLessonClassId());
            storeLesson(lessonFile);
        }catch (Exception e){}
    }

    //get lessons
    public ArrayList<LessonFile> getLessons() {

        // Reads back the "recent_lessons" list that storeLesson builds, in the order it was last
        // saved.
        ArrayList<LessonFile> lessonFiles;
        try {
            Gson gson = new Gson();
            String json = userLocalDatabase.getString("recent_lessons", "");

            if(json.isEmpty()){
                lessonFiles = new ArrayList<>();
            }else{
                Type type = new TypeToken<List<LessonFile>>() {}.getType();
                lessonFiles = gson.fromJson(json, type);
            }

            return lessonFiles;
        }catch (Exception e){
            return new ArrayList<>();
        }
    }

    //get parts
    public ArrayList<ClassPart> getParts() {

        // Reads back the "recent_lessons_parts" list that storeParts builds.
        ArrayList<ClassPart> classParts;
        try {
            Gson gson = new Gson();
            String json = userLocalDatabase.getString("recent_lessons_parts", "");

            if(json.isEmpty()){
                classParts = new ArrayList<>();
            }else{
                Type type = new TypeToken<List<ClassPart>>() {}.getType();
                classParts = gson.fromJson(json, type);
            }

            return classParts;
        }catch (Exception e){
            return new ArrayList<>();
        }
    }

    //store cart
    public int storeCartItem(CartItem cartItem) {
        try {
            ArrayList<CartItem> cartItems = getCartItems();
            if(cartItems != null){

                //reject the item if it, or the unit it belongs to, is already in the cart
                for(int i=0; i < cartItems.size(); i++) {
                    // An item is rejected when an item with the same id and type is already in the
                    // cart, or when it is a type-2 item whose unit id matches the id of a type-1
                    // item in the cart. With type 1, id 40 in the cart, adding type 2 with unit id
                    // 40 gives -1. The check runs in that direction only.
                    if ((cartItems.get(i).getId() == cartItem.getId() &&
                            cartItems.get(i).getType() == cartItem.getType()) ||
                    (cartItem.getType() == 2 && cartItems.get(i).getType()==1 && cartItem.getUnitId() == cartItems.get(i).getId())){
                        return -1;
                    }
                }
            }else{
                cartItems = new ArrayList<>();
            }

            // The index is 1-based and equals the item's position after it is added: with two
            // items already in the cart, the new one gets index 3.
            cartItem.setIndex(cartItems.size()+1);
            cartItems.add(cartItem);

            Gson gson = new Gson();
            String json = gson.toJson(cartItems);

            SharedPreferences.Editor spEditor = userLocalDatabase.edit();
            spEditor.putString("cart_items", json);
            spEditor.apply();

            return cartItems.size();
        }catch (Exception e){

            Log.e("Error Cart","=="+e.getMessage());
            return 0;
        }
    }

    //remove from cart
    public int removeCartItem(CartItem cartItem) {
        try {
            ArrayList<CartItem> cartItems = getCartItems();
            if(cartItems != null){

                //remove matching items
                for(int i=0; i < cartItems.size(); i++) {
                    if (cartItems.get(i).getId() == cartItem.getId() &&
                            cartItems.get(i).getType() == cartItem.getType()) {
                        cartItems.remove(i);
                    }
                }
            }else{
                cartItems = new ArrayList<>();
            }

            Gson gson = new Gson();
            String json = gson.toJson(cartItems);

            SharedPreferences.Editor spEditor = userLocalDatabase.edit();
            spEditor.putString("cart_items", json);
            spEditor.apply();

            return cartItems.size();
        }catch (Exception e){

            Log.e("Error Cart","=="+e.getMessage());
            return 0;
        }
    }

    //get cart items
    public ArrayList<CartItem> getCartItems() {

        // Reads back the "cart_items" list kept by storeCartItem and removeCartItem.
        ArrayList<CartItem> cartItems;
        try {
            Gson gson = new Gson();
            String json = userLocalDatabase.getString("cart_items", "");

            if(json.isEmpty()){
                cartItems = new ArrayList<>();
            }else{
                Type type = new TypeToken<List<CartItem>>() {}.getType();
                cartItems = gson.fromJson(json, type);
            }

            return cartItems;
        }catch (Exception e){
            return new ArrayList<>();
        }
    }

    //store contacts
    public void storeContacts(List<Contact> contacts) {
        // Replaces the saved contact list as a whole.
        try {
            Gson gson = new Gson();
            String json = gson.toJson(contacts);

            SharedPreferences.Editor spEditor = userLocalDatabase.edit();
            spEditor.putString("contacts", json);
            spEditor.apply();
        }catch (Exception e){}
    }

    //get contacts
    public ArrayList<Contact> getContacts() {

        // Reads back the list saved by storeContacts.
        ArrayList<Contact> contacts;
        try {
            Gson gson = new Gson();
            String json = userLocalDatabase.getString("contacts", "");

            if(json.isEmpty()){
                contacts = new ArrayList<>();
            }else{
                Type type = new TypeToken<List<Contact>>() {}.getType();
                contacts = gson.fromJson(json, type);
            }

            return contacts;
        }catch (Exception e){
            return new ArrayList<>();
        }
    }

    //get notifications
    public JSONObject getNots() {
        // A missing key gives a new empty object that callers can add to. Null is returned only
        // when the stored string is not valid JSON.
        JSONObject nots;
        try {
            String json = userLocalDatabase.getString("nots", "");

            if(json.isEmpty()){
                nots = new JSONObject();
            }else{
                nots = new JSONObject(json);
            }

            return nots;
        }catch (Exception e){
            return null;
        }
    }

    //store notifications
    public void storeNots(JSONObject object) {
        // Saves the whole notification object as one string. A null object throws inside the try,
        // and nothing is written.
        try {
            String json = object.toString();

            SharedPreferences.Editor spEditor = userLocalDatabase.edit();
            spEditor.putString("nots", json);
            spEditor.apply();
        }catch (Exception e){}
    }

    //remove from notification
    public void removeNotification(String postKey){
        // Reads the notifications, removes the entry, and writes them back. An absent key leaves
        // the data unchanged. If getNots returns null, the call throws inside the try, and nothing
        // is written.
        try {
            JSONObject notJSON = getNots();
            notJSON.remove(postKey);
            storeNots(notJSON);
        }catch (Exception e){}
    }

}
