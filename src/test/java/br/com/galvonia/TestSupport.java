/*
 * Static helpers the Robolectric tests share. They run queued main-looper work, read and write the
 * Firebase database by path, sign a user in with an optional stored profile, build activities,
 * make a picture file and poll for answers that come from other threads. Database reads and
 * activity starts idle the main looper themselves, so a caller sees their effects as soon as they
 * return.
 */
package br.com.galvonia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.*;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the main looper, the database, a signed-in user and the app's start. */
final class TestSupport {

    private TestSupport() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    static DataSnapshot read(String path) {
        // The listener is an anonymous class, so a one-element array carries the snapshot out. It
        // stays null if the event is not delivered during idle or if the read is cancelled.
        final DataSnapshot[] snapshot = new DataSnapshot[1];
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) { snapshot[0] = dataSnapshot; }
            public void onCancelled(DatabaseError databaseError) { }
        });
        idle();
        return snapshot[0];
    }

    /** Signs in the user of this e-mail and stores the profile, if any, as theirs. */
    static String signIn(String email, Profile profile) {
        // The uid comes from the signed-in user and is the key of the profile's path.
        String uid = FirebaseAuth.getInstance().signInWithEmail(email).getUid();
        if (profile != null) {
            db("profiles/" + uid).setValue(profile);
        }
        return uid;
    }

    static MainActivity startMain() {
        return start(MainActivity.class, null);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs the lifecycle through resume, and idling afterwards runs the work it posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** A small picture file, as a picker hands it back. */
    static Uri jpeg(String name) {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Saves a 40x30 bitmap as JPEG into the cache folder; an IOException is rethrown
            // unchecked, so tests need not declare it.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Uri.fromFile(file);
    }

    /** For answers that come from another thread: the subscription server's. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Makes up to 200 tries 10 ms apart, about two seconds, idling each time so main-thread
        // callbacks run. The final assert fails the test if the condition is still false.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.call());
    }
}
