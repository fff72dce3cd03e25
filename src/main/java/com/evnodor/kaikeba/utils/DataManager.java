/*
 * Persists the logged-in user's profile, session token and app settings as key-value pairs in one
 * private SharedPreferences file named after the class. Every getter and setter reopens that file
 * through the stored application context, and every setter writes its keys and calls commit, so
 * the values are on disk when the call returns. saveUserInfo writes the account fields and marks
 * the user logged in, CleanUserInfo blanks them and marks the user logged out, and the
 * single-field setters change individual values between those two. Getters fall back to a per-key
 * default when a key was never written.
 */
package com.evnodor.kaikeba.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class DataManager {
    /**
     * File name passed to getSharedPreferences by every method; renaming it means later reads look
     * in a new file and no longer see values stored under the old name.
     */
    private static final String DATA_SHARED_NAME = "DataManager";
    //账号
    private static final String Account = "Account";
    //用户名
    private static final String User_Name = "User_Name";
    //用户Id
    private static final String User_ID = "User_ID";
    //用户头像
    private static final String User_Avatar = "User_Avatar";
    //用户大头像
    private static final String User_Big_Avatar = "User_Big_Avatar";
    //用户登陆状态
    private static final String Login_State = "Login_State";
    //该设备定位
    private static final String Location = "Location";
    //是否接受推送
    private static final String IsPush = "IsPush";
    //是否允许播放提示
    private static final String IsPlayTip = "IsPlayTip";
    //是否首次播放提示
    private static final String IsPlayTipFrist = "IsPlayTipFrist";
    //是否允许下载
    private static final String IsAllowDownLoad = "IsAllowDownLoad";
    //令牌
    private static final String Token = "Token";
    //最后一次学习的课程记录
    private static final String Last_Study = "Last_Study";
    /**
     * Stored under its own key, apart from Last_Study; both getters return "android" when their
     * key is unset.
     */
    private static final String Last_Study_Video = "Last_Study_Video";
    //是否是第一次
    private static final String IsFrist = "IsFrist";
    /**
     * A different key from Token: getUser_Token reads this one, getToken reads Token, and
     * saveUserInfo writes only this one.
     */
    private static final String User_Token = "User_Token";
    //是否需要更新
    private static final String Is_Update = "Is_Update";

    /**
     * Shared instance created by the first getInstance call; the constructor is also public, and
     * any other instance reads and writes the same file.
     */
    private static DataManager mInstance;
    private Context context;

    public DataManager(Context context) {
        // Keeps the application context rather than the caller's, so the long-lived instance does
        // not hold an Activity alive after it finishes.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static DataManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DataManager(context);
        }
        return mInstance;
    }

    /**
     * Writes the five account fields and sets Login_State to true through one editor, so all six
     * values are committed together.
     */
    public void saveUserInfo(String account, String User_Name,
                             String User_ID, String User_Token, String User_Avatar) {
        SharedPreferences sp = context.getSharedPreferences(
                DATA_SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putString(Account, account);
        // The parameters shadow the key constants of the same name, so the keys are qualified with
        // the class name; left unqualified, the parameter value would be used as the key.
        editor.putString(DataManager.User_Name, User_Name);
        editor.putString(DataManager.User_ID, User_ID);
        editor.putString(DataManager.User_Token, User_Token);
        editor.putString(DataManager.User_Avatar, User_Avatar);
        editor.putBoolean(Login_State, true);

        editor.commit();
    }

    /**
     * Logs the user out: name, ID and avatar become empty strings and Login_State false, while
     * Account and User_Big_Avatar keep their values.
     */
    public void CleanUserInfo() {
        SharedPreferences sp = context.getSharedPreferences(
                DATA_SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putString(DataManager.User_Name, "");
        // An empty string is stored rather than the key removed, so getUser_ID afterwards returns
        // "" instead of its "1" default.
        editor.putString(DataManager.User_ID, "");
        // Putting null through the editor removes the key, so getUser_Token then returns its null
        // default.
        editor.putString(DataManager.User_Token, null);
        editor.putString(DataManager.User_Avatar, "");
        editor.putBoolean(Login_State, false);

        editor.commit();
    }

    public String getAccount() {
        SharedPreferences sp = context.getSharedPreferences(
                DATA_SHARED_NAME, Context.MODE_PRIVATE);

        // Account survives CleanUserInfo, so this still returns the last saved account after
        // logout.
        return sp.getString(Account, "");
    }

    public String getUser_Name() {
        SharedPreferences sp = context.getSharedPreferences(
                DATA_SHARED_NAME, Context.MODE_PRIVATE);

        return sp.getString(DataManager.User_Name, "");
    }

    public String getUser_ID() {
        SharedPreferences sp = context.getSharedPreferences(
                DATA_SHARED_NAME, Context.MODE_PRIVATE);

        // Returns "1" when no ID was ever saved, for example before the first login.
        return sp.getString(User_ID, "1");
    }

    public String getUser_Token() {
        SharedPreferences sp = context.getSharedPreferences(
                DATA_SHARED_NAME, Context.MODE_PRIVATE);

        // Returns null when no token was saved or after CleanUserInfo.
        return sp.getString(User_Token, null);
    }

    public String getUser_Avatar() {
        SharedPreferences sp = context.getSharedPreferences(
                DATA_SHARED_NAME, Context.MODE_PRIVATE);

        return sp.getString(DataManager.User_Avatar, "");
    }

    public void setUser_Avatar(String User_Avatar) {
        SharedPreferences sp = context.getSharedPreferences(
                DATA_SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(DataManager.User_Avatar, User_Avatar);
        // Like every setter here, commit writes synchronously on the calling thread before
        // returning.
        editor.commit();
    }

    public void setUser_Name(String User_Name) {
        SharedPreferences sp = context.getSharedPreferences(
                DATA_SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(DataManager.User_Name, User_Name);
        editor.commit();
    }

    public String getUser_Big_Avatar() {
        SharedPreferences sp = context.getSharedPreferences(
                DATA_SHARED_NAME, Context.MODE_PRIVATE);
        // Defaults to an empty string; saveUserInfo and CleanUserInfo leave this key untouched, so
        // only setUser_Big_Avatar changes it.
        return sp.getString(DataManager.User_Big_Avatar, "");
    }

    public void setUser_Big_Avatar(String User_Big_Avatar) {
        SharedPreferences sp = context.getSharedPreferences(
                DATA_SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(DataManager.User_Big_Avatar, User_Big_Avatar);
        editor.commit();
    }

    public void setLoginState(boolean loginState) {
        SharedPreferences sp = context.getSharedPreferences(
                DATA_SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(Login_State, loginState);
        editor.commit();
    }

    public boolean getLoginState() {

        SharedPreferences sp = context.getSharedPreferences(
                DATA_SHARED_NAME, Context.MODE_PRIVATE);

        // Defaults to false, so a fresh install reads as logged out.
        return sp.getBoolean(Login_State, false);
    }

    public void setLocation(String Location) {
        SharedPreferences sp = context.getSharedPreferences(
                DATA_SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(DataManager.Location, Location);
        editor.commit();
    }

    public String getLocation() {

        SharedPreferences sp = context.getSharedPreferences(
                DATA_SHARED_NAME, Context.MODE_PRIVATE);

        // Defaults to an empty string when no location was saved.
        return sp.getString(DataManager.Location, "");
    }

    public void setIsPush(boolean IsPush) {
        SharedPreferences sp = context.getSharedPreferences(
                DATA_SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(DataManager.IsPush, IsPush);
        editor.commit();
    }

    public boolean isPush() {
        SharedPreferences sp = context.getSharedPreferences(
                DATA_SHARED_NAME, Context.MODE_PRIVATE);
        // Defaults to true, as do isPlayTip and isPlayTipFirst, so these options start enabled.
        return sp.getBoolean(DataManager.IsPush, true);
    }

    public void setIsPlayTip(boolean IsPlayTip) {
        SharedPreferences sp = context.getSharedPreferences(
                DATA_SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(DataManager.IsPlayTip, IsPlayTip);
        editor.commit();
    }

    public boolean isPlayTip() {
        SharedPreferences sp = context.getSharedPreferences(
                DATA_SHARED_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(DataManager.IsPlayTip, true);
    }

    public void setIsPlayTipFrist(boolean IsPlayTipFrist) {
        SharedPreferences sp = context.getSharedPreferences(
                DATA_SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(DataManager.IsPlayTipFrist, IsPlayTipFrist);
        editor.commit();
    }

    public boolean isPlayTipFirst() {
        SharedPreferences sp = context.getSharedPreferences(
                DATA_SHARED_NAME, Context.MODE_PRIVATE);
        // The setter writes the key IsPlayTipFrist, which this getter reads; the method name is
        // spelled differently but the key is the same.
        return sp.getBoolean(DataManager.IsPlayTipFrist, true);
    }

    public void setIsAllowDownLoad(boolean IsAllowDownLoad) {
        SharedPreferences sp = context.getSharedPreferences(
                DATA_SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(DataManager.IsAllowDownLoad, IsAllowDownLoad);
        editor.commit();
    }

    public boolean isAllowDownLoad() {
        SharedPreferences sp = context.getSharedPreferences(
                DATA_SHARED_NAME, Context.MODE_PRIVATE);
        // Defaults to false, so downloading stays off until setIsAllowDownLoad(true) is committed.
        return sp.getBoolean(DataManager.IsAllowDownLoad, false);
    }

    public void setToken(String Token) {
        SharedPreferences sp = context.getSharedPreferences(
                DATA_SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(DataManager.Token, Token);
        editor.commit();
    }

    public String getToken() {

        SharedPreferences sp = context.getSharedPreferences(
                DATA_SHARED_NAME, Context.MODE_PRIVATE);

        // Defaults to the literal "android" when no token was set; the last-study getters below
        // use the same default.
        return sp.getString(DataManager.Token, "android");
    }

    public void setLastStudy(String Last_Study) {
        SharedPreferences sp = context.getSharedPreferences(
                DATA_SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(DataManager.Last_Study, Last_Study);
        editor.commit();
    }

    public String getLastStudy() {

        SharedPreferences sp = context.getSharedPreferences(
                DATA_SHARED_NAME, Context.MODE_PRIVATE);

        return sp.getString(DataManager.Last_Study, "android");
    }

    public void setLastStudyVideo(String Last_Study_Video) {
        SharedPreferences sp = context.getSharedPreferences(
                DATA_SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(DataManager.Last_Study_Video, Last_Study_Video);
        editor.commit();
    }

    public String getLastStudyVideo() {
        SharedPreferences sp = context.getSharedPreferences(
                DATA_SHARED_NAME, Context.MODE_PRIVATE);
        return sp.getString(DataManager.Last_Study_Video, "android");
    }

    public void setIsFrist(boolean IsFrist) {
        SharedPreferences sp = context.getSharedPreferences(
                DATA_SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(DataManager.IsFrist, IsFrist);
        editor.commit();
    }

    /**
     * Defaults to true, so it reports a first run until setIsFrist(false) is committed.
     */
    public boolean IsFrist() {
        SharedPreferences sp = context.getSharedPreferences(
                DATA_SHARED_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(DataManager.IsFrist, true);
    }

    public void setIs_Update(boolean Is_Update) {
        SharedPreferences sp = context.getSharedPreferences(
                DATA_SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(DataManager.Is_Update, Is_Update);
        editor.commit();
    }

    public boolean Is_Update() {
        SharedPreferences sp = context.getSharedPreferences(
                DATA_SHARED_NAME, Context.MODE_PRIVATE);
        // Defaults to false when no update flag was stored.
        return sp.getBoolean(DataManager.Is_Update, false);
    }
}
