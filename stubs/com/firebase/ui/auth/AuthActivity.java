/*
 * Stand-in for the sign-in screen of com.firebase.ui.auth (a plain stand-in of a sign-in service):
 * it asks for an e-mail and signs that user in through the FirebaseAuth stand-in. An empty e-mail
 * is refused; back leaves it with RESULT_CANCELED.
 */
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.firebase.auth.FirebaseAuth;

public class AuthActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText email = new EditText(this);
        email.setHint("E-mail");
        email.setInputType(android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                | android.text.InputType.TYPE_CLASS_TEXT);
        Button enter = new Button(this);
        enter.setText("Entrar");
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any non-empty e-mail signs in at once here, with no password; the library's
                // sign-in flow checks credentials before it returns RESULT_OK.
                if (FirebaseAuth.getInstance().signInWithEmail(email.getText().toString()) == null) {
                    email.setError("Informe o e-mail");
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        layout.addView(email);
        layout.addView(enter);
        setContentView(layout);
    }
}
