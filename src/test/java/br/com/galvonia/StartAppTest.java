/*
 * A single test follows the start-up intents one activity at a time and renders the final window
 * to a PNG file.
 */
package br.com.galvonia;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.view.View;

import com.firebase.ui.auth.AuthActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;

import java.io.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a device does: App, then the manifest's launcher activity, then each screen it
 * opens; saves the last screen as target/start-screen.png. With nobody signed in that is the sign-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void startsOnTheSignInScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = null;
        // Each built activity's next started intent becomes the next one to build, and the loop
        // ends at the first activity that starts nothing.
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            shown = Robolectric.buildActivity(type, intent).setup().get();
            intent = shadowOf(shown).getNextStartedActivity();
        }
        assertEquals(AuthActivity.class, shown.getClass());

        View screen = shown.getWindow().getDecorView();
        // Native graphics mode lets the decor view draw real pixels into the bitmap, which is
        // sized to the window's laid-out width and height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target folder must already exist, since FileOutputStream does not create folders.
        try (FileOutputStream out = new FileOutputStream(new File("target", "start-screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
