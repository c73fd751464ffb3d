/*
 * Wraps SharedPreferences so screens can read and write the signed-in user's profile, list paging
 * positions, view-mode flags and account status without handling keys themselves. Most values live
 * in the preferences file Appprence. Account creation, account verification and the previous user
 * id each have their own file, so cleardetail, which wipes only Appprence, leaves them in place.
 * Every setter commits synchronously before it returns. Every getter reopens its file by name and
 * falls back to a fixed default, so the String getters return an empty string for a key that was
 * never written.
 */
package com.veltenor.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class Appprefence {

    /**
     * Used only to open preferences files. It is held for the whole life of this object, so the
     * Context passed in must stay valid for as long as the object is used.
     */
    Context context;

    public Appprefence(Context context){
        this.context=context;
    }
      /**
       * Reads the value written by setconnectlastid; returns 0 when nothing is stored or after
       * cleardetail.
       */
      public int getconnectlastid() {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        return userdetail.getInt("connectlastid", 0);
    }
    /**
     * Reads connectgridlastid, the key that setconnectlasgridtid writes; returns 0 when unset.
     */
    public int getconnectgridlastid() {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        return userdetail.getInt("connectgridlastid", 0);
    }
    
    /**
     * Reads the key lastid written by setflirtlastid; returns 0 when unset.
     */
    public int getflirtlastid() {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        return userdetail.getInt("lastid", 0);
    }
    /**
     * Reads gridlastid written by setflirtgridlastid; returns 0 when unset.
     */
    public int getflirtgridlastid() {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        return userdetail.getInt("gridlastid", 0);
    }
    /**
     * Defaults to 1 rather than 0, so with nothing saved the caller resumes at page 1.
     */
    public int getlaspage() {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        return userdetail.getInt("page", 1);
    }
    /**
     * Removes every key in Appprence in one commit, including the user id and login fields. The
     * AccountCreation, AccountVerify and OldValues files are not touched. Afterwards getuserid
     * returns an empty string and getlaspage returns 1.
     */
    public void cleardetail() {
        SharedPreferences preferences = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }
    
    /**
     * Kept in its own file, so this flag survives cleardetail.
     */
    public void setAccountCreation(boolean value) {
        SharedPreferences accountCreationPrefs = context.getSharedPreferences("AccountCreation", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = accountCreationPrefs.edit();
        editor.putBoolean("accountCreate", value);
        editor.commit();
    }

    /**
     * Returns false when the flag was never set.
     */
    public boolean getAccountCreateion() {
        SharedPreferences accountCreationPrefs = context.getSharedPreferences("AccountCreation", Context.MODE_PRIVATE);
        return accountCreationPrefs.getBoolean("accountCreate", false);
    }
    /**
     * Also kept in its own file, so it survives cleardetail; getAccountVerify returns false until
     * true is stored.
     */
    public void setAccountVerify(boolean value) {
        SharedPreferences accountverify = context.getSharedPreferences("AccountVerify", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = accountverify.edit();
        editor.putBoolean("accountVerify", value);
        editor.commit();
    }

    public boolean getAccountVerify() {
        SharedPreferences accountverify = context.getSharedPreferences("AccountVerify", Context.MODE_PRIVATE);
        return accountverify.getBoolean("accountVerify", false);
    }
    
      /**
       * Both IMEI values live in Appprence, so cleardetail resets this to false and getoldimei to
       * an empty string.
       */
      public boolean issetimei() {
        SharedPreferences preferences = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        return preferences.getBoolean("setimei", false);
    }
      public String getoldimei() {
        SharedPreferences preferences = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        return preferences.getString("oldimei", "");
    }
      public void setimei(boolean setimei) {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userdetail.edit();
        editor.putBoolean("setimei", setimei);
        editor.commit();
    }
      public void setoldimei(String setimei) {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userdetail.edit();
        editor.putString("oldimei", setimei);
        editor.commit();
    }
    
    /**
     * Kept in OldValues, which cleardetail does not touch, so the last signed-in user id can still
     * be read after the profile is wiped. getuserid, by contrast, reads the copy in Appprence.
     */
    public void setoldUserId(String userId) {
        SharedPreferences userdetail = context.getSharedPreferences("OldValues", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userdetail.edit();
        editor.putString("userId", userId);
        editor.commit();
    }
    
     public String getoldUserId() {
        SharedPreferences userdetail = context.getSharedPreferences("OldValues", Context.MODE_PRIVATE);
        return userdetail.getString("userId", "");
    }
    
    
    /**
     * Writes all 27 profile fields in one commit, so readers see either none or all of them. The
     * arguments are positional Strings with no type checking, so callers must match the signature
     * order exactly: rel_status comes fourth here, and city comes before state. A null argument
     * removes that key, so its getter returns an empty string.
     */
    public void setUserdetails(String name,String zip_code,String age,String rel_status,String city,String state,String ethnicity,String blood_type,String parent,String education,String profession,String zodiac_sign,String about_me,String userid,String email,String password,String classification,String here_for,String kids,String political_view,String smoke,String drink,String hobbies,String exercise,String fav_movies,String ideal_spot,String describe_yourself) {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userdetail.edit();
        editor.putString("name",name);
        editor.putString("zip_code",zip_code);
        editor.putString("age", age);
        editor.putString("city", city);
        editor.putString("state", state);
        editor.putString("ethnicity", ethnicity);
        editor.putString("rel_status", rel_status);
        editor.putString("blood_type", blood_type);
        editor.putString("parent", parent);
        editor.putString("education", education);
        editor.putString("profession", profession);
        editor.putString("zodiac_sign", zodiac_sign);
        editor.putString("about_me", about_me);
        editor.putString("user_id", userid);
        editor.putString("email", email);
        editor.putString("password", password);
        editor.putString("classification", classification);
        editor.putString("here_for", here_for);
        editor.putString("kids", kids);
        editor.putString("political_view", political_view);
        editor.putString("smoke", smoke);
        editor.putString("drink", drink);
        editor.putString("hobbies", hobbies);
        editor.putString("exercise", exercise);
        editor.putString("fav_movies", fav_movies);
        editor.putString("ideal_spot", ideal_spot);
        editor.putString("describe_yourself", describe_yourself);
        editor.commit();
        // Copies the user id into OldValues in a second, separate commit. If the process stops
        // between the two commits, the two copies can differ.
        setoldUserId(userid);

        

    }
    /**
     * The Boolean is unboxed when stored, so passing null throws a NullPointerException. The same
     * applies to every Boolean and Integer setter below.
     */
    public void setfacebook(Boolean fb) {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userdetail.edit();
        editor.putBoolean("fb", fb);
        editor.commit();

    }
    /**
     * Stored under the key grid; getflirtgridlist returns true until false is saved.
     */
    public void setflirtgridlist(Boolean load) {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userdetail.edit();
        
        editor.putBoolean("grid", load);
        editor.commit();

    }
    /**
     * Stored under connectgrid; getconnectgridlist also returns true until false is saved.
     */
    public void setconnectgridlist(Boolean load) {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userdetail.edit();
        
        editor.putBoolean("connectgrid", load);
        editor.commit();

    }
    

    public  void setconnectlastid(Integer lastid){
        SharedPreferences userdetail = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userdetail.edit();

        editor.putInt("connectlastid",lastid);
        editor.commit();
    }
    /**
     * Read by getlocalsdistnace, which returns 1 when nothing is stored.
     */
    public  void setlocalsdistance(Integer distance){
        SharedPreferences userdetail = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userdetail.edit();

        editor.putInt("localdistance",distance);
        editor.commit();
    }
    
    
 
    /**
     * Writes connectgridlastid, the key that getconnectgridlastid reads.
     */
    public  void  setconnectlasgridtid(Integer lastid){
        SharedPreferences userdetail = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userdetail.edit();

        editor.putInt("connectgridlastid",lastid);
        editor.commit();
    }
    /**
     * Read back by getlaspage.
     */
    public  void  setlastpage(Integer page){
        SharedPreferences userdetail = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userdetail.edit();

        editor.putInt("page",page);
        editor.commit();
    }
    public  void  setflirtlastid(Integer lastid){
        SharedPreferences userdetail = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userdetail.edit();

        editor.putInt("lastid",lastid);
        editor.commit();
    }
    public  void  setflirtgridlastid(Integer lastid){
        SharedPreferences userdetail = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userdetail.edit();
        editor.putInt("gridlastid",lastid);
        editor.commit();
    }
    
    /**
     * image and imagePath are separate keys: setImage does not update imagePath, and setImagePath
     * does not update image.
     */
    public void setImage(String imagepath) {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userdetail.edit();
        
        editor.putString("image", imagepath);
        editor.commit();

    }
    public void setImagePath(String imagepath) {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userdetail.edit();
       
        editor.putString("imagePath", imagepath);
        editor.commit();

    }
     /**
      * Read by getTotalPages, which returns 10 when this was never called.
      */
     public void settotalpages(Integer totalpage) {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userdetail.edit();
       
        editor.putInt("totalpage", totalpage);
        editor.commit();

    }
    
    public String getImage() {
        SharedPreferences preferences = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        return preferences.getString("image", "");
    }
    /**
     * With a fresh or cleared file, getlaspage returns 1 and this returns 10.
     */
    public Integer getTotalPages() {
        SharedPreferences preferences = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        return preferences.getInt("totalpage", 10);
    }
    
    public String getImagePath() {
        SharedPreferences preferences = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        return preferences.getString("imagePath", "");
    }
    
    
    /**
     * The profile getters from here on read keys written by setUserdetails and return an empty
     * string when a key is absent.
     */
    public String getdescribe_yourself() {
        SharedPreferences preferences = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        return preferences.getString("describe_yourself", "");
    }
    public String getideal_spot() {
        SharedPreferences preferences = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        return preferences.getString("ideal_spot", "");
    }
    public String getHere_for() {
        SharedPreferences preferences = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        return preferences.getString("here_for", "");
    }
    
    public String getkids() {
        SharedPreferences preferences = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        return preferences.getString("kids", "");
    }
    public String getpolitical_view() {
        SharedPreferences preferences = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        return preferences.getString("political_view", "");
    }
    public String getsmoke() {
        SharedPreferences preferences = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        return preferences.getString("smoke", "");
    }
    /**
     * Reads the key fb; returns false when unset.
     */
    public Boolean getfacebook() {
        SharedPreferences preferences = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        return preferences.getBoolean("fb", false);
    }
    public Boolean getflirtgridlist() {
        SharedPreferences preferences = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        return preferences.getBoolean("grid", true);
    }
    public Boolean getconnectgridlist() {
        SharedPreferences preferences = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        return preferences.getBoolean("connectgrid", true);
    }
    public String getrank_in_importance() {
        SharedPreferences preferences = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        return preferences.getString("rank_in_importance", "");
    }
    public String getdrink() {
        SharedPreferences preferences = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        return preferences.getString("drink", "");
    }

    public String getfav_movies() {
        SharedPreferences preferences = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        return preferences.getString("fav_movies", "");
    }

   

    public String getexercise() {
        SharedPreferences preferences = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        return preferences.getString("exercise", "");
    }
    public String gethobbies() {
        SharedPreferences preferences = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        return preferences.getString("hobbies", "");
    }

    public String getincome_level() {
        SharedPreferences preferences = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        return preferences.getString("income_level", "");
    }



    public String getClassification() {
        SharedPreferences preferences = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        return preferences.getString("classification", "");
    }
    /**
     * Stored in Appprence with the other profile fields, so cleardetail removes it.
     */
    public String getPassword() {
        SharedPreferences preferences = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        return preferences.getString("password", "");
    }

    public String getEmail() {
        SharedPreferences preferences = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        return preferences.getString("email", "");
    }

    /**
     * Returns an empty string before any profile is saved and after cleardetail; getoldUserId
     * keeps the previous value.
     */
    public String getuserid() {
        SharedPreferences preferences = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        return preferences.getString("user_id", "");
    }
    public String getname() {
        SharedPreferences preferences = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        return preferences.getString("name", "");
    }
    public String getzip_code() {
        SharedPreferences preferences = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        return preferences.getString("zip_code", "");
    }
    /**
     * Returns 1 when setlocalsdistance was never called.
     */
    public Integer getlocalsdistnace(){
        SharedPreferences preferences = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        return preferences.getInt("localdistance", 1);
    }

    public String getage() {
        SharedPreferences preferences = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        return preferences.getString("age", "");
    }
    public String getcity() {
        SharedPreferences preferences = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        return preferences.getString("city", "");
    }
    public String getstate() {
        SharedPreferences preferences = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        return preferences.getString("state", "");
    }

    public String getethnicity() {
        SharedPreferences preferences = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        return preferences.getString("ethnicity", "");
    }
    public String getrel_status() {
        SharedPreferences preferences = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        return preferences.getString("rel_status", "");
    }
    public String getblood_type() {
        SharedPreferences preferences = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        return preferences.getString("blood_type", "");
    }
    public String getparent() {
        SharedPreferences preferences = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        return preferences.getString("parent", "");
    }
    public String geteducation() {
        SharedPreferences preferences = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        return preferences.getString("education", "");
    }
    public String getprofession() {
        SharedPreferences preferences = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        return preferences.getString("profession", "");
    }
    public String getzodiac_sign() {
        SharedPreferences preferences = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        return preferences.getString("zodiac_sign", "");
    }
    public String getabout_me() {
        SharedPreferences preferences = context.getSharedPreferences("Appprence", Context.MODE_PRIVATE);
        return preferences.getString("about_me", "");
    }
}
