/*
 * Stand-in for com.google.firebase.auth.FirebaseAuth, a sign-in service that can't be had here.
 * The user signs in with an e-mail alone (the AuthUI stand-in's screen asks for it); the uid is
 * derived from that e-mail, so the same e-mail is always the same user.
 */
package com.google.firebase.auth;

import com.google.firebase.FirebaseApp;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FirebaseAuth {

    private static FirebaseAuth instance;
    private final FirebaseApp app;
    private FirebaseUser currentUser;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        // A new process starts signed out here, while the library keeps the signed-in user across
        // app restarts.
        if (instance == null || instance.app != app) {
            instance = new FirebaseAuth(app);
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Signs in the user of this e-mail; an empty e-mail is refused with null. */
    public FirebaseUser signInWithEmail(String email) {
        if (email == null || email.trim().isEmpty()) {
            return null;
        }
        String normalized = email.trim().toLowerCase();
        currentUser = new FirebaseUser(uidOf(normalized), normalized);
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    private static String uidOf(String email) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(email.getBytes(StandardCharsets.UTF_8));
            return String.format("%040x", new BigInteger(1, digest)).substring(0, 28);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
