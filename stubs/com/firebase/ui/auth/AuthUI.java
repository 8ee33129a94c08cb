/*
 * Stand-in for com.firebase.ui.auth.AuthUI, the sign-in service's ready-made sign-in flow (a plain
 * stand-in): its sign-in intent opens AuthActivity, a small screen that asks for an e-mail, and
 * signOut signs the FirebaseAuth stand-in out.
 */
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;

public class AuthUI {

    private static final AuthUI INSTANCE = new AuthUI();

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    /**
     * Signs out at once and returns a finished task; the library's signOut also signs out of the
     * identity providers and completes later.
     */
    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static class SignInIntentBuilder {
        public Intent build() {
            return new Intent(FirebaseApp.getInstance().getApplicationContext(), AuthActivity.class);
        }
    }
}
