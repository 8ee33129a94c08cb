/*
 * Drives the map screen through Robolectric. Each test signs in a profile, opens the map from the
 * navigation drawer, and then either writes positions straight into the database or fakes a GPS
 * fix through the shadow LocationManager. The helpers build on one another: share grants the
 * location permission, turns GPS on and taps the fab before it simulates the fix, so a location
 * request is already registered when the fix arrives. Assertions find markers by their visible
 * text and read the stored position back under the signed-in user's uid, which changes with every
 * openMap call.
 */
package br.com.galvonia;

import static br.com.galvonia.PostsTest.message;
import static br.com.galvonia.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.location.*;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /**
     * Switches the GPS provider on the shared shadow LocationManager and returns that manager, so
     * callers can later simulate fixes on it or count the GPS requests still registered.
     */
    private static LocationManager gps(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        return manager;
    }

    /** Signs in with a profile in São Paulo, starts the app and opens the drawer's map. */
    private static MainActivity openMap(String email, String name) {
        signIn(email, new Profile(name, "Silva", "Oi", null, email, 0, 0, 24));
        MainActivity main = startMain();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_map, 0);
        idle();
        return main;
    }

    /** The fab with location granted and GPS on, then the GPS fix. */
    private static void share(MainActivity main, double latitude, double longitude) {
        // Permission and GPS are both set before the fab click, so the click skips the permission
        // dialog and the settings screen and goes straight to asking for a location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = gps(true);
        main.findViewById(R.id.fab).performClick();
        idle();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The shadow delivers the fix only to listeners registered at this moment, which is why it
        // comes after the fab click and its idle().
        shadowOf(manager).simulateLocation(location);
        idle();
    }

    /** The markers on the map showing this text. */
    private static ArrayList<View> markers(MainActivity main, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views by their displayed text, so a marker counts only
        // while its label is in the map's view tree.
        main.findViewById(R.id.map).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    /**
     * Read fresh on each call because every openMap signs in another user.
     */
    private static String uid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    @Test
    public void mapShowsOneMarkerPerPositionAndFollowsChanges() {
        MainActivity main = openMap("ana@x.com", "Ana");
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab).getVisibility());

        // Positions of other users sit under arbitrary keys, here plain names. The map must draw
        // one marker for each and drop Caio's once his entry is removed.
        db("positions/bia")
                .setValue(new Position(-23.5, -46.6, "Bia Souza", null));
        db("positions/caio")
                .setValue(new Position(-23.6, -46.7, "Caio Lima", null));
        idle();
        assertEquals(1, markers(main, "Bia Souza").size());
        assertEquals(1, markers(main, "Caio Lima").size());

        db("positions/caio").removeValue();
        idle();
        assertEquals(1, markers(main, "Bia Souza").size());
        assertTrue(markers(main, "Caio Lima").isEmpty());
    }

    @Test
    public void fabSharesMyPosition() {
        MainActivity main = openMap("ana@x.com", "Ana");
        share(main, -23.55, -46.63);

        DataSnapshot mine = read("positions/" + uid());
        assertEquals(-23.55, mine.child("latitude").getValue(Double.class), 1e-9);
        assertEquals(-46.63, mine.child("longitude").getValue(Double.class), 1e-9);
        assertEquals("Ana Silva", mine.child("name").getValue(String.class));
        assertTrue(mine.child("time").getValue(Long.class) > 0);
        assertEquals(1, markers(main, "Ana Silva").size());
        // getLatestDialog is dereferenced, so some dialog must have been shown while sharing; it
        // must be closed once the fix is stored.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tappingMarkersOpensTheirProfileOrRemovesMine() {
        MainActivity first = openMap("ana@x.com", "Ana");
        share(first, -23.55, -46.63);
        // Captured right after each share, because the second openMap switches the signed-in user
        // to Bia.
        String anaUid = uid();

        MainActivity second = openMap("bia@x.com", "Bia");
        share(second, -23.60, -46.70);
        String biaUid = uid();
        assertEquals(1, markers(second, "Ana Silva").size());

        // A marker tap only selects it, and the following fab click acts on that selection. For
        // someone else's marker it opens ProfileActivity with that user's uid as the extra.
        markers(second, "Ana Silva").get(0).performClick();
        second.findViewById(R.id.fab).performClick();
        idle();
        Intent profile = shadowOf(second).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(anaUid, profile.getStringExtra("uid"));

        // With one's own marker selected, the fab instead deletes that position and its marker,
        // leaving Ana's entry and marker untouched.
        markers(second, "Bia Silva").get(0).performClick();
        second.findViewById(R.id.fab).performClick();
        idle();
        assertFalse(read("positions/" + biaUid).exists());
        assertTrue(markers(second, "Bia Silva").isEmpty());
        assertEquals(1, markers(second, "Ana Silva").size());
        assertTrue(read("positions/" + anaUid).exists());
    }

    @Test
    public void fabAsksPermissionThenChecksGps() {
        MainActivity main = openMap("ana@x.com", "Ana");
        LocationManager manager = gps(true);

        // No permission yet: the fab asks for it, and a refusal gives the code's message.
        main.findViewById(R.id.fab).performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // The permission callback is invoked by hand. A denial must show request_denied_gps and
        // register no GPS request.
        main.onRequestPermissionsResult(34, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.request_denied_gps), message());
        assertTrue(shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        // Granted but GPS off: the location settings open; backing out gives the message, OK locates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        gps(false);
        main.findViewById(R.id.fab).performClick();
        idle();
        // With GPS off, the fab starts the location source settings for a result. The same intent
        // is reused below to deliver both the cancel and the OK.
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(main.getString(R.string.request_denied_gps), message());
        assertTrue(shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        // A second fab click asks again. GPS is switched on before RESULT_OK is delivered, as if
        // the user had enabled it in the settings, and the fix that follows stores the position.
        main.findViewById(R.id.fab).performClick();
        idle();
        gps(true);
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        // A Location with no coordinates set is enough, because only the existence of the entry
        // under the uid is checked.
        shadowOf(manager).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        idle();
        assertTrue(read("positions/" + uid()).exists());

        // A permission granted in the dialog goes on to ask for the location.
        main.onRequestPermissionsResult(34, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // Exactly one request must be registered: the fix delivered above must not have left its
        // own request behind. onDestroy must then remove this one.
        assertEquals(1, shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        main.onDestroy();
        assertTrue(shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }
}
