/*
 * Walks the posts flows the way a user reaches them: from the feed to a new post, from the feed to
 * a post and its comments, from a post to the author's profile and their posts, and to the
 * drawer's list of one's own posts. The static helpers are shared with the other test classes.
 * user and post seed the database, and next pulls the intent a screen started so that start can
 * open the target activity by hand. list, texts, tapRow, dialog, choose and answer read and drive
 * the RecyclerViews and dialogs. Actions that trigger database or UI work are followed by idle()
 * before assertions read views or stored data.
 */
package br.com.galvonia;

import static br.com.galvonia.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.net.Uri;
import android.os.*;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.*;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.*;

import com.google.firebase.database.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.time.Duration;
import java.util.*;

/** The posts jobs of the app, each started from the app's own screens as they join one another. */
@RunWith(RobolectricTestRunner.class)
public class PostsTest {

    /** Signs the user in and stores a profile (sex 2, Curitiba - PR unless another state). */
    static String user(String email, String nome, int estado, boolean vip) {
        // signIn returns the new user's uid, which callers use as author id and database key.
        // isVip is set on the profile before it is stored.
        Profile profile = new Profile(nome, "Silva", "Oi", email, 2, 94, estado);
        profile.isVip = vip;
        return signIn(email, profile);
    }

    static String post(String uid, String title, int estado) {
        DatabaseReference ref = db("posts").push();
        // Each post gets a push key, a description of "Texto " plus the title, a placeholder image
        // URI and the state as a long. Tests find the post again by the returned key.
        ref.setValue(new Post(title, "Autor", "Texto " + title, "file:///nada.jpg", uid, (long) estado, 94L));
        return ref.getKey();
    }

    /** The next activity that a started for the given class, skipping others (e.g. permission asks). */
    static Intent next(Activity a, Class<?> type) {
        // Drains the queue of started intents. Intents of other classes that come before the match
        // are consumed and lost, and null is returned when nothing matches.
        for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return i;
        }
        return null;
    }

    static RecyclerView list(Activity a) {
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // An exact width of 480 and a height of up to 8000 let every row be laid out, so
        // findViewHolderForAdapterPosition finds a holder for each position. A row left unlaid
        // would give null and a NullPointerException in texts or tapRow.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 480, rv.getMeasuredHeight());
        return rv;
    }

    static List<String> texts(Activity a, int id) {
        RecyclerView rv = list(a);
        List<String> result = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            result.add(((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText().toString());
        }
        return result;
    }

    static void tapRow(Activity a, int position) {
        list(a).findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void choose(int item) {
        // Clicks the list item with a null view, passing the position also as the id, so the
        // dialog's item listener receives the choice as a user tap would.
        dialog().getListView().performItemClick(null, item, item);
        idle();
    }

    static void answer(String text) {
        AlertDialog d = dialog();
        ((EditText) d.findViewById(R.id.et_comment)).setText(text);
        // et_comment is filled before the positive button is pressed, because the comment dialogs
        // read the text from that field.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void menu(Activity a, int id) {
        // Calls the activity's option handler directly with the toolbar's menu item, without
        // opening the menu.
        a.onOptionsItemSelected(((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(id));
        idle();
    }

    /** Opens the feed's first post as a tap on it does. */
    static PostActivity openFirstPost() {
        MainActivity main = startMain();
        tapRow(main, 0);
        // Started activities are not launched in these tests, so the PostActivity is built from
        // the intent the feed tap produced.
        return start(PostActivity.class, next(main, PostActivity.class));
    }

    @Test
    public void newPostIsCheckedUploadedAndShownInTheFeed() throws Exception {
        String ana = user("ana@x.com", "Ana", 15, false);
        MainActivity main = startMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_no_posts).getVisibility());
        main.findViewById(R.id.fab).performClick();
        CreatePostActivity create = start(CreatePostActivity.class, next(main, CreatePostActivity.class));

        create.findViewById(R.id.bt_post).performClick();
        // Submitting without a title, description and image shows the required-fields message.
        assertEquals("Os campos de título, descrição e a imagem são obrigatórios!", message());

        create.findViewById(R.id.bt_select_image).performClick();
        // Answers the image picker's request with a URI from jpeg(). The chosen image makes
        // card_one visible.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(jpeg("foto.jpg")));
        assertEquals(View.VISIBLE, create.findViewById(R.id.card_one).getVisibility());
        ((EditText) create.findViewById(R.id.et_title)).setText("Praia");
        ((EditText) create.findViewById(R.id.et_description)).setText("Dia de sol");
        create.findViewById(R.id.bt_post).performClick();
        idle();

        assertTrue(create.isFinishing());
        DataSnapshot post = read("posts").getChildren().iterator().next();
        assertEquals(ana, post.child("uid").getValue(String.class));
        // The stored imageURL is a file URI whose path must exist.
        assertTrue(new File(Uri.parse(post.child("imageURL").getValue(String.class)).getPath()).exists());
        assertEquals(Arrays.asList("Praia"), texts(main, R.id.tv_title));
    }

    @Test
    public void postShowsItsDataAndTakesComments() {
        String bob = user("bob@x.com", "Bob", 15, false);
        String key = post(bob, "Bicicleta", 15);
        user("ana@x.com", "Ana", 15, false);
        PostActivity post = openFirstPost();

        assertEquals("Bicicleta", text(post, R.id.tv_title));
        assertEquals("Texto Bicicleta", text(post, R.id.tv_description));
        assertEquals("Autor", text(post, R.id.tv_autor));
        // State 15 appears as its short form PR beside the author.
        assertEquals("PR", text(post, R.id.tv_autor_location));
        assertEquals(View.VISIBLE, post.findViewById(R.id.tv_no_comments).getVisibility());

        post.findViewById(R.id.bt_comment).performClick();
        // An empty answer is refused with a message. The accepted comment is listed with Você as
        // its author because the signed-in user wrote it.
        answer("");
        assertEquals("É necessário digitar algo!", message());
        post.findViewById(R.id.bt_comment).performClick();
        answer("Que legal");
        assertEquals(Arrays.asList("Que legal"), texts(post, R.id.tv_text));
        assertEquals(Arrays.asList("Você"), texts(post, R.id.tv_autor));
        assertEquals(View.GONE, post.findViewById(R.id.tv_no_comments).getVisibility());
        post.onDestroy();
        // After onDestroy, a write under the post's comments must not reach the list.
        db("comments/" + key + "/c/text").setValue("Outro");
        idle();
        assertEquals(Arrays.asList("Que legal"), texts(post, R.id.tv_text));
    }

    @Test
    public void authorEditsThenDeletesThePost() {
        String ana = user("ana@x.com", "Ana", 15, false);
        String key = post(ana, "Antes", 15);
        Long created = read("posts/" + key + "/timestampCreated").getValue(Long.class);
        PostActivity post = openFirstPost();
        // The chat button and its progress stay hidden when the viewer wrote the post.
        assertEquals(View.GONE, post.findViewById(R.id.bt_chat).getVisibility());
        assertEquals(View.GONE, post.findViewById(R.id.progress_chat).getVisibility());

        menu(post, R.id.action_edit);
        Intent edit = shadowOf(post).getNextStartedActivityForResult().intent;
        CreatePostActivity create = start(CreatePostActivity.class, edit);
        assertEquals("Antes", ((EditText) create.findViewById(R.id.et_title)).getText().toString());
        ((EditText) create.findViewById(R.id.et_title)).setText("Depois");
        create.findViewById(R.id.bt_post).performClick();
        idle();
        // The edit screen was started for a result, so its result intent is handed back by hand.
        // The title updates on screen and in the database, while timestampCreated keeps its first
        // value.
        shadowOf(post).receiveResult(edit, Activity.RESULT_OK, shadowOf(create).getResultIntent());
        assertEquals("Depois", text(post, R.id.tv_title));
        assertEquals("Depois", read("posts/" + key + "/title").getValue(String.class));
        assertEquals(created, read("posts/" + key + "/timestampCreated").getValue(Long.class));

        menu(post, R.id.action_delete);
        // Delete asks for confirmation first. The positive button removes the post and closes the
        // screen.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(read("posts/" + key).exists());
        assertTrue(post.isFinishing());
    }

    @Test
    public void profileShowsTheUserAndOpensTheirPosts() {
        String bob = user("bob@x.com", "Bob", 15, true);
        post(bob, "Primeiro", 15);
        post(bob, "Segundo", 15);
        user("ana@x.com", "Ana", 15, false);
        PostActivity post = openFirstPost();
        post.findViewById(R.id.bt_profile).performClick();
        idle();
        ProfileActivity profile = start(ProfileActivity.class, next(post, ProfileActivity.class));

        assertEquals("Bob Silva", text(profile, R.id.tv_name));
        assertEquals("Oi", text(profile, R.id.tv_status));
        assertEquals("Curitiba - PR", text(profile, R.id.tv_location));
        // Sex 2 from user() shows as Casal, and the VIP circle appears because Bob was stored with
        // the VIP flag.
        assertEquals("Casal", text(profile, R.id.tv_sexo));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.iv_vip_circle).getVisibility());

        profile.findViewById(R.id.bt_posts).performClick();
        idle();
        PostsActivity posts = start(PostsActivity.class, next(profile, PostsActivity.class));
        assertEquals(Arrays.asList("Segundo", "Primeiro"), texts(posts, R.id.tv_title));
        // Row 1 of the newest-first list is the older post, Primeiro.
        tapRow(posts, 1);
        assertEquals("Primeiro", ((PostSerializable) next(posts, PostActivity.class).getSerializableExtra("post")).title);

        // A profile whose uid has no posts stored, so the posts button shows a message instead of
        // opening the list.
        Intent carla = new Intent().putExtra("profile", new ProfileSerializable("Carla", "Silva", "", null, 1L, null, null)).putExtra("uid", "carla");
        ProfileActivity empty = start(ProfileActivity.class, carla);
        empty.findViewById(R.id.bt_posts).performClick();
        idle();
        assertEquals("Esse usuário ainda não fez nenhuma postagem!", message());
    }

    @Test
    public void tappingPostAndAuthorImagesOpensTheStoredFiles() throws Exception {
        // External storage is reported mounted so the images can be saved under getImageFullPath.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String bob = user("bob@x.com", "Bob", 15, false);
        db("profiles/" + bob + "/imageURL").setValue(jpeg("bob.jpg").toString());
        String key = post(bob, "Foto", 15);
        db("posts/" + key + "/imageURL").setValue(jpeg("foto.jpg").toString());
        user("ana@x.com", "Ana", 15, false);
        PostActivity post = openFirstPost();
        post.findViewById(R.id.profile_image).performClick();
        // The author image opens ImageActivity even before its file is stored.
        assertNotNull(next(post, ImageActivity.class));

        File postFile = new File(Utils.getImageFullPath(1), key + ".jpg");
        File bobFile = new File(Utils.getImageFullPath(2), bob + ".jpg");
        // Picasso decodes on its own threads and batches its results after a delay on the clock.
        for (int i = 0; i < 200 && !(postFile.exists() && bobFile.exists()); i++) {
            // At most 200 rounds of 50 ms of real sleep plus 250 ms of looper time, about ten
            // seconds of real time, before the taps expect both files.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        post.findViewById(R.id.post_image).performClick();
        Intent image = next(post, ImageActivity.class);
        // The image name passed is the post key plus .jpg for the post image, and the author's uid
        // plus .jpg for the profile image, the same names the loop waited for.
        assertEquals(key + ".jpg", image.getStringExtra("imgName"));
        start(ImageActivity.class, image);
        post.findViewById(R.id.profile_image).performClick();
        assertEquals(bob + ".jpg", next(post, ImageActivity.class).getStringExtra("imgName"));
    }

    @Test
    public void myPostsListsOnlyMineNewestFirst() {
        String bob = user("bob@x.com", "Bob", 15, false);
        post(bob, "Do Bob", 15);
        String ana = user("ana@x.com", "Ana", 15, false);
        MainActivity main = startMain();
        // Selecting the drawer item directly switches the main list to the signed-in user's own
        // posts, which are still none.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_my_posts));
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_no_posts).getVisibility());

        // Posts added while the list is open appear without reopening it, newest first, and Bob's
        // post never appears.
        post(ana, "Um", 15);
        post(ana, "Dois", 15);
        idle();
        assertEquals(Arrays.asList("Dois", "Um"), texts(main, R.id.tv_title));
        assertEquals(View.GONE, main.findViewById(R.id.tv_no_posts).getVisibility());
        tapRow(main, 1);
        assertEquals("Um", ((PostSerializable) next(main, PostActivity.class).getSerializableExtra("post")).title);
    }
}
