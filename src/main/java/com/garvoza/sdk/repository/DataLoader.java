/*
 * Stores login, user, company, pay-channel and recharge-amount settings in one private
 * SharedPreferences file named data_loader, behind a single lazily created instance built from
 * XAPP's context. The getters read the preferences directly at any time. Every setter goes through
 * put, which writes into the editor that begin() opened, and apply() then commits that editor and
 * drops it. A setter called without a prior begin() has no editor to write into.
 */
package com.garvoza.sdk.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvoza.sdk.devkit.XAPP;

/**
 * The app's small settings, in SharedPreferences: read and write between begin() and apply().
 */
public class DataLoader {

    /**
     * Created on the first instance() call; the method is synchronized, so concurrent first calls
     * still make only one.
     */
    private static DataLoader instance;
    private final SharedPreferences sp;
    /**
     * Non-null only between begin() and apply(); all put calls write here.
     */
    private SharedPreferences.Editor editor;

    private DataLoader(Context context) {
        sp = context.getSharedPreferences("data_loader", Context.MODE_PRIVATE);
    }

    public static synchronized DataLoader instance() {
        if (instance == null) {
            instance = new DataLoader(XAPP.instance().ctx());
        }
        return instance;
    }

    /**
     * Each call opens a fresh editor and replaces any earlier one, so values staged on the earlier
     * editor without apply() are lost.
     */
    public synchronized DataLoader begin() {
        editor = sp.edit();
        return this;
    }

    /**
     * Clearing the editor makes a second apply() without begin() a no-op; Editor.apply updates
     * memory at once and writes to disk in the background.
     */
    public synchronized void apply() {
        if (editor != null) {
            editor.apply();
            editor = null;
        }
    }

    /**
     * Chooses the typed put from the boxed runtime class: putLogin's boolean arrives as Boolean,
     * putUserId's long as Long and putMoney1's float as Float; anything else, including a null
     * String, goes to putString.
     */
    private DataLoader put(String key, Object value) {
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Float) editor.putFloat(key, (Float) value);
        else editor.putString(key, (String) value);
        return this;
    }

    /**
     * Getters see the committed values only, so a value put after begin() is not visible here
     * until apply().
     */
    public boolean isLogin() { return sp.getBoolean("login", false); }
    public long getUserId() { return sp.getLong("user_id", 0); }
    public String getUserPhone() { return sp.getString("user_phone", null); }
    public String getUserName() { return sp.getString("user_name", null); }
    public long getCompanyId() { return sp.getLong("company_id", 0); }
    public String getCompanyName() { return sp.getString("company_name", null); }
    public String getCompanyPhone() { return sp.getString("company_phone", null); }
    public String getLanguage() { return sp.getString("language", null); }
    public boolean isAliPay() { return sp.getBoolean("ali_pay", false); }
    public boolean isWxPay() { return sp.getBoolean("wx_pay", false); }
    public boolean isUnion() { return sp.getBoolean("union", false); }
    public float getMoney1() { return sp.getFloat("money1", 0); }
    public float getMoney2() { return sp.getFloat("money2", 0); }
    public float getMoney3() { return sp.getFloat("money3", 0); }
    public float getMoney4() { return sp.getFloat("money4", 0); }

    /**
     * Each setter returns this so calls chain, as in begin().putLogin(true).putUserId(7).apply().
     */
    public DataLoader putLogin(boolean login) { return put("login", login); }
    public DataLoader putUserId(long id) { return put("user_id", id); }
    public DataLoader putUserPhone(String phone) { return put("user_phone", phone); }
    public DataLoader putUserName(String name) { return put("user_name", name); }
    public DataLoader putCompanyId(long id) { return put("company_id", id); }
    public DataLoader putCompanyName(String name) { return put("company_name", name); }
    public DataLoader putCompanyPhone(String phone) { return put("company_phone", phone); }
    public DataLoader putAliPay(boolean on) { return put("ali_pay", on); }
    public DataLoader putWxPay(boolean on) { return put("wx_pay", on); }
    public DataLoader putUnion(boolean on) { return put("union", on); }
    public DataLoader putMoney1(float money) { return put("money1", money); }
    public DataLoader putMoney2(float money) { return put("money2", money); }
    public DataLoader putMoney3(float money) { return put("money3", money); }
    public DataLoader putMoney4(float money) { return put("money4", money); }
}
