/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId, the push-message service's install id:
 * a token made once for this install and kept in the app's preferences.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
    }

    /**
     * Never null here: a random UUID made on the first call, unlike the real call, which can
     * return null until the push service has issued a token.
     */
    public String getToken() {
        SharedPreferences preferences = context.getSharedPreferences("instance-id", Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString("token", token).apply();
        }
        return token;
    }
}
