/*
 * The entry to sign-in. If a user is already signed in, MainActivity opens at once. Otherwise the
 * sign-in screen is started, and its result either opens MainActivity or finishes this activity.
 */
package br.com.galvonia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.firebase.ui.auth.AuthUI;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Starts the sign-in when nobody is signed in, then opens MainActivity. Backing out of the sign-in
 * leaves the app.
 */
public class LoginActivity extends AppCompatActivity {

    private static final int RC_SIGN_IN = 1;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (null != FirebaseAuth.getInstance().getCurrentUser()) {
            openMain();
        } else if (null == savedInstanceState) {
            startActivityForResult(AuthUI.getInstance().createSignInIntentBuilder().build(), RC_SIGN_IN);
        }
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            // Anything other than OK with a signed-in user, such as a cancel or an error, finishes
            // here.
            if (resultCode == RESULT_OK && null != FirebaseAuth.getInstance().getCurrentUser()) {
                openMain();
            } else {
                finish();
            }
        }
    }

    private void openMain () {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
