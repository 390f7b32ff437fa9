/*
 * Keeps the auth token in the private shared-preferences file "userProfile" through static methods
 * that each take a Context.
 */
package com.selvalin.waseventguide.api;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {

    private static SessionManager instance;


    private SessionManager() {
    }

    /**
     * Returns null when no token was ever saved, which tells that case apart from a saved empty
     * string.
     */
    public static String getToken(Context context) {

        SharedPreferences preferences = context.getSharedPreferences("userProfile", Context.MODE_PRIVATE);
        if (preferences.contains("token")) {
            return preferences.getString("token", "");
        } else {
            return null;
        }

    }

    public static void saveToken(Context context, String token) {

        SharedPreferences.Editor editor = context.getSharedPreferences("userProfile", Context.MODE_PRIVATE).edit();
        editor.putString("token", token);
        // commit writes synchronously, so a getToken call right after this sees the new token.
        editor.commit();
    }

    public static void clearToken(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("userProfile", Context.MODE_PRIVATE).edit();
        // clear removes every key in the "userProfile" file, not only the token.
        editor.clear();
        editor.commit();
    }

    static {
        instance = new SessionManager();
    }

}
