/*
 * End-to-end checks of the profile flow on Robolectric: signing in through LoginActivity and
 * AuthActivity, making the first profile, editing it from the drawer header, the start-up writes,
 * signing out and the update dialog, plus unit cases for ProfileValidator, Utils.compareVersions
 * and Estado. Each scenario seeds the signed-in user and the database through TestSupport and
 * starts activities with Robolectric. Robolectric does not launch started activities, so the test
 * hands one activity's started intent or result to the next by hand. Database work and spinner
 * callbacks are posted to the main looper, so idle() runs between an action and the read that
 * checks it.
 */
package br.com.galvonia;

import static br.com.galvonia.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.Dialog;
import android.content.*;
import android.support.design.widget.NavigationView;
import android.view.ViewGroup;
import android.widget.*;

import com.firebase.ui.auth.AuthActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;


@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Gives the class name of the activity an intent targets; an intent that names no component
     * fails here with a NullPointerException.
     */
    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * Reads a TextView in the drawer's first header view, so the header must already be filled;
     * callers make sure of that by idling or by delivering a result first.
     */
    private static String headerText(Activity main, int id) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        return ((TextView) nav.getHeaderView(0).findViewById(id)).getText().toString();
    }

    /** Signs in and stores a profile in Paraná (15), Curitiba (94), VIP, as if made before. */
    private static String signInWithProfile() {
        Profile profile = new Profile("Ana", "Lima", "Oi", "ana@x.com", 1, 94, 15);
        profile.isVip = true;
        // The returned uid is the key the profile is stored under, so callers build their database
        // paths from it.
        return signIn("ana@x.com", profile);
    }

    @Test
    public void signInFromTheStart() {
        // With nobody signed in, starting MainActivity is expected to send the user to
        // LoginActivity and finish itself.
        MainActivity main = startMain();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), className(login));
        assertTrue(main.isFinishing());

        // The login screen is built by hand from the intent MainActivity started; its setup is
        // expected to start AuthActivity for a result.
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ShadowActivity.IntentForResult signIn = shadowOf(loginActivity).getNextStartedActivityForResult();
        assertEquals(AuthActivity.class.getName(), className(signIn.intent));

        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, signIn.intent).setup().get();
        // The sign-in form is the first child of the content view: child 0 is the e-mail field and
        // child 1 is the button that submits it.
        ViewGroup form = (ViewGroup) ((ViewGroup) auth.findViewById(android.R.id.content)).getChildAt(0);
        EditText email = (EditText) form.getChildAt(0);
        // Submitting an empty e-mail puts an error on the field and keeps the screen open.
        form.getChildAt(1).performClick();
        assertNotNull(email.getError());
        assertFalse(auth.isFinishing());

        email.setText("new@x.com");
        form.getChildAt(1).performClick();
        assertTrue(auth.isFinishing());
        // Hands AuthActivity's result code and data to LoginActivity as its onActivityResult would
        // receive them. After that the new user is current, MainActivity is started and the login
        // screen finishes.
        shadowOf(loginActivity).receiveResult(signIn.intent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        assertEquals("new@x.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertEquals(MainActivity.class.getName(), className(shadowOf(loginActivity).getNextStartedActivity()));
        assertTrue(loginActivity.isFinishing());

        // Backing out of the sign-in leaves the app.
        FirebaseAuth.getInstance().signOut();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn = shadowOf(again).getNextStartedActivityForResult();
        // Starting for a result also queues the intent among plain started activities. Clearing it
        // here lets the last check see only what the cancel starts, which must be nothing.
        shadowOf(again).clearNextStartedActivities();
        AuthActivity back = Robolectric.buildActivity(AuthActivity.class, signIn.intent).setup().get();
        back.onBackPressed();
        shadowOf(again).receiveResult(signIn.intent, shadowOf(back).getResultCode(), shadowOf(back).getResultIntent());
        // A cancelled sign-in gives RESULT_CANCELED, and the login screen then finishes without
        // starting anything, so the app closes.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void firstProfileIsMadeAndShownInTheDrawer() {
        // Passing no profile signs the user in with nothing under profiles/<uid>, and that is what
        // sends MainActivity to CreateProfileActivity.
        String uid = signIn("new@x.com", null);
        MainActivity main = startMain();
        Intent create = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateProfileActivity.class.getName(), className(create));

        CreateProfileActivity activity = Robolectric.buildActivity(CreateProfileActivity.class, create).setup().get();
        ((EditText) activity.findViewById(R.id.et_nome)).setText("Bia");
        activity.findViewById(R.id.bt_save).performClick();
        // Saving with only the first name shows a dialog and writes nothing; idling first runs any
        // posted work, so the check for an empty path below is meaningful.
        idle();
        // The surname is required too.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(read("profiles/" + uid).exists());
        ((EditText) activity.findViewById(R.id.et_sobrenome)).setText("Souza");
        ((EditText) activity.findViewById(R.id.et_status)).setText("Olá");
        ((Spinner) activity.findViewById(R.id.spinner_sexo)).setSelection(3);
        ((Spinner) activity.findViewById(R.id.spinner_estado)).setSelection(24);
        // Choosing a state refills the city spinner through a posted callback. After idling, state
        // 24, which is São Paulo's state in the capitals list below, has its capital selected.
        idle();
        Spinner cidade = activity.findViewById(R.id.spinner_cidade);
        assertEquals("São Paulo", cidade.getSelectedItem().toString());
        activity.findViewById(R.id.bt_save).performClick();
        idle();

        DataSnapshot saved = read("profiles/" + uid);
        assertEquals("Bia", saved.child("nome").getValue(String.class));
        assertEquals("new@x.com", saved.child("email").getValue(String.class));
        // Spinner positions are stored as numbers: sex 3, state 24, and 564 as the city value the
        // test expects for the capital chosen by default.
        assertEquals(Long.valueOf(3), saved.child("sexo").getValue(Long.class));
        assertEquals(Long.valueOf(24), saved.child("estado").getValue(Long.class));
        assertEquals(Long.valueOf(564), saved.child("cidade").getValue(Long.class));
        // The creation time is set on this first save; the edit test checks that later saves keep
        // it.
        assertNotNull(saved.child("timestampCreated").getValue(Long.class));

        // After saving, the screen starts MainActivity and finishes. The new main shows the first
        // name and surname joined by a space, with the status beneath, in the drawer header.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), className(next));
        assertTrue(activity.isFinishing());
        MainActivity withProfile = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        assertEquals("Bia Souza", headerText(withProfile, R.id.profile_name));
        assertEquals("Olá", headerText(withProfile, R.id.profile_subtitle));
    }

    @Test
    public void editProfileFromTheDrawer() throws Exception {
        String uid = signInWithProfile();
        // Read before editing so the check at the end can show that an edit keeps the original
        // creation time.
        Long created = read("profiles/" + uid + "/timestampCreated").getValue(Long.class);
        MainActivity main = startMain();

        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getHeaderView(0).findViewById(R.id.iv_edit_profile).performClick();
        // The header's edit icon starts CreateProfileActivity for a result with request code 3.
        // The screen opens filled from the stored profile, with Curitiba chosen for state 15.
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(3, edit.requestCode);
        CreateProfileActivity activity = Robolectric.buildActivity(CreateProfileActivity.class, edit.intent).setup().get();
        idle();
        EditText status = activity.findViewById(R.id.et_status);
        assertEquals("Oi", status.getText().toString());
        assertEquals("Curitiba", ((Spinner) activity.findViewById(R.id.spinner_cidade)).getSelectedItem().toString());

        status.setText("Novo status");
        activity.findViewById(R.id.bt_save).performClick();
        idle();
        // The edit returns RESULT_OK. The stored profile keeps isVip and the creation time, which
        // the form does not hold, and handing the result to main updates the header subtitle.
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        DataSnapshot saved = read("profiles/" + uid);
        assertEquals("Novo status", saved.child("status").getValue(String.class));
        assertEquals(Boolean.TRUE, saved.child("isVip").getValue(Boolean.class));
        assertEquals(created, saved.child("timestampCreated").getValue(Long.class));
        shadowOf(main).receiveResult(edit.intent, Activity.RESULT_OK, result);
        assertEquals("Novo status", headerText(main, R.id.profile_subtitle));

        // Only a new photo: it is uploaded and comes back as "image".
        nav.getHeaderView(0).findViewById(R.id.iv_edit_profile).performClick();
        edit = shadowOf(main).getNextStartedActivityForResult();
        activity = Robolectric.buildActivity(CreateProfileActivity.class, edit.intent).setup().get();
        // Tapping the photo starts a picker for a result with request code 200; the test answers
        // it with the file URI of a small JPEG made by TestSupport.jpeg.
        activity.findViewById(R.id.profile_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(200, pick.requestCode);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(jpeg("photo.jpg")));
        activity.findViewById(R.id.bt_save).performClick();
        idle();
        // With only the photo changed, the save uploads it and returns its URL in the image extra.
        // That URL ends with profile-images/<uid>.jpg and equals the stored imageURL.
        String image = shadowOf(activity).getResultIntent().getStringExtra("image");
        assertTrue(image.endsWith("profile-images/" + uid + ".jpg"));
        assertEquals(image, read("profiles/" + uid + "/imageURL").getValue(String.class));
    }

    @Test
    public void startUpWritesTokenPresenceAndStateFilter() {
        String uid = signInWithProfile();
        MainActivity main = startMain();

        // Starting main with a profile writes the instance token under user-message-tokens/<uid>
        // and sets isOnline. It also stores the profile's state, 15, as the filtro-estado
        // preference; -1 would mean that no value was stored.
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                read("user-message-tokens/" + uid).getValue(String.class));
        assertEquals(Boolean.TRUE, read("profiles/" + uid + "/isOnline").getValue(Boolean.class));
        assertEquals(15, main.getSharedPreferences("swg-ideal-preferences", Context.MODE_PRIVATE)
                .getInt("filtro-estado", -1));
    }

    @Test
    public void signOutOpensLogin() {
        signInWithProfile();
        MainActivity main = startMain();
        // Drops the intents queued during start-up, so the next started activity checked below
        // comes from the exit action.
        shadowOf(main).clearNextStartedActivities();

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_exit, 0);
        // performIdentifierAction runs the drawer's exit item as a tap would. After idling, no
        // user is signed in and LoginActivity is the activity that was started.
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(LoginActivity.class.getName(), className(shadowOf(main).getNextStartedActivity()));
    }

    @Test
    public void updateDialogWhenMinVersionIsAbove() {
        signInWithProfile();
        startMain();
        // ShadowDialog keeps the latest dialog shown in the test. With no min-version stored, the
        // first start may have shown no dialog (null) or one that is no longer showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog == null || !dialog.isShowing());

        // A stored min-version of 1.1 is expected to be above the app's own version, so the next
        // start shows the dialog titled dialog_update_title.
        db("min-version").setValue("1.1");
        startMain();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_update_title),
                shadowOf((android.app.AlertDialog) dialog).getTitle().toString());
    }

    @Test
    public void profileValidatorCases() {
        Context context = RuntimeEnvironment.getApplication();
        // The form is built from bare views, with null as its last argument; the spinners come
        // from spinner(), so positions 0 to 4 exist.
        ProfileForm form = new ProfileForm(new EditText(context), new EditText(context), new EditText(context),
                spinner(context), spinner(context), spinner(context), null);
        // old matches the form field for field: name, surname, status, sex 1, state 2 and city 3;
        // its e-mail is null.
        ProfileSerializable old = new ProfileSerializable("Ana", "Lima", "Oi", null, 1L, 2L, 3L);
        form.getEtNome().setText("Ana");
        form.getEtSobrenome().setText("Lima");
        form.getEtStatus().setText("Oi");
        form.getSpinnerSexo().setSelection(1);
        form.getSpinnerEstado().setSelection(2);
        form.getSpinnerCidade().setSelection(3);

        // With no old profile every form counts as a change, and a form identical to the old
        // profile counts as none.
        assertTrue(new ProfileValidator(null, form).verifyProfileChange());
        assertFalse(new ProfileValidator(old, form).verifyProfileChange());
        // Text is compared as entered, so a trailing space alone already counts as a change.
        form.getEtStatus().setText("Oi ");
        assertTrue(new ProfileValidator(old, form).verifyProfileChange());
        form.getEtStatus().setText("Oi");
        // Moving any single spinner, sex to 0 or city to 4, counts as a change.
        form.getSpinnerSexo().setSelection(0);
        assertTrue(new ProfileValidator(old, form).verifyProfileChange());
        form.getSpinnerSexo().setSelection(1);
        form.getSpinnerCidade().setSelection(4);
        assertTrue(new ProfileValidator(old, form).verifyProfileChange());
        form.getSpinnerCidade().setSelection(3);
        // A null stored state differs from position 2, so it counts as a change too.
        old.setEstado(null);
        assertTrue(new ProfileValidator(old, form).verifyProfileChange());
    }

    private static Spinner spinner(Context context) {
        Spinner spinner = new Spinner(context);
        // Five items, so setSelection can reach positions 0 through 4.
        spinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_item,
                new String[] {"0", "1", "2", "3", "4"}));
        return spinner;
    }

    @Test
    public void compareVersionsEdgeCases() {
        // compareVersions is true only when the first version is higher, and equal versions give
        // false. Parts compare as numbers (1.10 is above 1.9), the first part that differs decides
        // (2 is above 1.9.9), and an extra trailing part makes the longer version higher (1.2.1 is
        // above 1.2).
        assertFalse(Utils.compareVersions("1.0", "1.0"));
        assertFalse(Utils.compareVersions("1.0", "1.1"));
        assertTrue(Utils.compareVersions("1.10", "1.9"));
        assertTrue(Utils.compareVersions("2", "1.9.9"));
        assertTrue(Utils.compareVersions("1.2.1", "1.2"));
        assertFalse(Utils.compareVersions("1.2", "1.2.1"));
    }

    @Test
    public void eachStateCapitalIndexNamesItsCapital() {
        // The 27 capitals in the order of the state positions; index 15 is Curitiba and index 24
        // is São Paulo, which matches the other tests.
        String[] capitals = {"Rio Branco", "Maceió", "Macapá", "Manaus", "Salvador", "Fortaleza", "Brasília",
                "Vitória", "Goiânia", "São Luís", "Cuiabá", "Campo Grande", "Belo Horizonte", "Belém",
                "João Pessoa", "Curitiba", "Recife", "Teresina", "Rio de Janeiro", "Natal", "Porto Alegre",
                "Porto Velho", "Boa Vista", "Florianópolis", "São Paulo", "Aracaju", "Palmas"};
        Context context = RuntimeEnvironment.getApplication();
        // For each state position, the city array that Estado names must hold the capital at
        // getIndexCapital, which fits the default city seen after a state is chosen.
        for (int i = 0; i < capitals.length; i++) {
            Estado estado = Estado.getItemEstado(i);
            assertEquals(capitals[i], context.getResources().getStringArray(estado.getResCidadesArray())[estado.getIndexCapital()]);
        }
    }
}
