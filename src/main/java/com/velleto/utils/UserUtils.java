/*
 * Keeps a single login in the private "user" preferences under the key "login". Saving overwrites
 * it, logout removes it, and each read parses a new LoginModel, or returns null when the key is
 * absent. Writes use commit, which finishes before returning, so a read made straight after a save
 * or logout already sees the change.
 */
package com.velleto.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.velleto.api.model.LoginModel;

/**
 * The logged-in user, kept as JSON in shared preferences so it survives a restart.
 */
public class UserUtils {
    private static final String PREFS = "user";
    private static final String KEY_LOGIN = "login";
    private static final Gson gson = new Gson();

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Null when nobody is logged in.
     */
    public static LoginModel getLoginModel(Context context) {
        String json = prefs(context).getString(KEY_LOGIN, null);
        if (json == null) {
            return null;
        }
        return gson.fromJson(json, LoginModel.class);
    }

    public static void saveLoginModel(Context context, LoginModel model) {
        prefs(context).edit().putString(KEY_LOGIN, gson.toJson(model)).commit();
    }

    public static void logout(Context context) {
        prefs(context).edit().remove(KEY_LOGIN).commit();
    }
}
