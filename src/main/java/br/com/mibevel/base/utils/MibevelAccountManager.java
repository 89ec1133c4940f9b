package br.com.mibevel.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import br.com.mibevel.service.singleton.MibevelConfig;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The e-mails typed on this device for logging in or checking out, newest first, kept in the
 * preferences so the e-mail fields can offer them.
 */
public class MibevelAccountManager {

    private static final String KEY_EMAILS = "MibevelAccountManagerEmails";
    private final SharedPreferences preferences;

    public MibevelAccountManager(Context context) {
        preferences = MibevelConfig.getInstance().getSharedPreferences(context);
    }

    /**
     * Puts the e-mail first; one typed before moves to the front instead of being repeated.
     */
    public void addEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return;
        }
        List<String> emails = getAllEmails();
        emails.remove(email);
        emails.add(0, email);
        preferences.edit().putString(KEY_EMAILS, new Gson().toJson(emails)).apply();
    }

    public List<String> getAllEmails() {
        List<String> emails = new Gson().fromJson(preferences.getString(KEY_EMAILS, ""), new TypeToken<ArrayList<String>>() {
        }.getType());
        return emails != null ? emails : new ArrayList<String>();
    }
}
