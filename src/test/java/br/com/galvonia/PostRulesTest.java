/*
 * Checks the rules the posts screens enforce, each against a database seeded through PostsTest's
 * helpers. The rules are: which state's posts the feed shows and how the state filter dialog
 * reloads it, how many posts a user may create depending on the VIP and admin flags, which toolbar
 * and comment options each user gets, and the move of week-old posts to posts-expired. Authors are
 * signed in first and write their posts, and the viewer is signed in last, because the screens act
 * for whoever is signed in when they start.
 */
package br.com.galvonia;

import static br.com.galvonia.PostsTest.*;
import static br.com.galvonia.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.widget.*;

import com.google.firebase.database.ServerValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

/** The rules that the posts jobs rest on: the state filter, the post limits, comment options, expiry. */
@RunWith(RobolectricTestRunner.class)
public class PostRulesTest {

    /**
     * Returns the entries of the latest dialog's list as strings, in adapter order. Both the state
     * filter and the comment option menus are read this way.
     */
    static List<String> items() {
        ListAdapter adapter = dialog().getListView().getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) items.add(adapter.getItem(i).toString());
        return items;
    }

    @Test
    public void feedListsTheStatePostsNewestFirstAndTheFilterReloadsIt() {
        String bob = user("bob@x.com", "Bob", 24, false);
        // Posts are pushed in this order, so newest first puts Novo before Velho. Paulista is
        // under state 24 and stays hidden from Ana, whose state 15 shows as Paraná.
        post(bob, "Velho", 15);
        post(bob, "Paulista", 24);
        post(bob, "Novo", 15);
        user("ana@x.com", "Ana", 15, false);
        MainActivity main = startMain();
        assertEquals("Paraná", text(main, R.id.bt_filtro_estado));
        assertEquals(Arrays.asList("Novo", "Velho"), texts(main, R.id.tv_title));
        tapRow(main, 0);
        assertEquals("Texto Novo", ((PostSerializable) next(main, PostActivity.class).getSerializableExtra("post")).description);

        main.findViewById(R.id.bt_filtro_estado).performClick();
        assertEquals(28, items().size());
        assertEquals(Arrays.asList("Todos os estados", "Acre"), items().subList(0, 2));
        assertEquals("Tocantins", items().get(27));
        choose(0);
        assertEquals(Arrays.asList("Novo", "Paulista", "Velho"), texts(main, R.id.tv_title));
        main.findViewById(R.id.bt_filtro_estado).performClick();
        choose(25);
        assertEquals("São Paulo", text(main, R.id.bt_filtro_estado));
        assertEquals(Arrays.asList("Paulista"), texts(main, R.id.tv_title));
        main.findViewById(R.id.bt_filtro_estado).performClick();
        choose(1);
        assertEquals(0, texts(main, R.id.tv_title).size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_no_posts).getVisibility());
        // The adapter is kept before onDestroy so that the later post under Acre's state 0 can
        // show the destroyed feed no longer receives updates.
        var feed = list(main).getAdapter();
        main.onDestroy();
        post(bob, "Rio Branco", 0);
        idle();
        assertEquals(0, feed.getItemCount());
    }

    /**
     * Starts a fresh CreatePostActivity on each call, so the post button reflects the signed-in
     * user's post count and flags as they stand at that moment.
     */
    static boolean canPost() {
        Intent intent = new Intent().putExtra("profile", new ProfileSerializable("Ana", "Silva", "Oi", null, 2L, 15L, 94L));
        return start(CreatePostActivity.class, intent).findViewById(R.id.bt_post).isEnabled();
    }

    @Test
    public void postLimitsDependOnVipAndAdmin() {
        String ana = user("ana@x.com", "Ana", 15, false);
        // With four posts a non-VIP user may post once more, and the fifth blocks them. As VIP the
        // block comes at twenty posts, and the admin flag lifts it.
        for (int i = 0; i < 4; i++) post(ana, "p" + i, 15);
        assertTrue(canPost());
        post(ana, "p4", 15);
        assertFalse(canPost());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.alert_max_posts_be_vip), message());

        db("profiles/" + ana + "/isVip").setValue(true);
        assertTrue(canPost());
        for (int i = 5; i < 20; i++) post(ana, "p" + i, 15);
        assertFalse(canPost());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.alert_max_posts_vip), message());

        db("config/admin/" + ana).setValue(true);
        assertTrue(canPost());
    }

    @Test
    public void postMenuIsForTheAuthorAndDeleteAlsoForAdmins() {
        String bob = user("bob@x.com", "Bob", 15, false);
        post(bob, "Do Bob", 15);
        String ana = user("ana@x.com", "Ana", 15, false);
        // Bob wrote the post and Ana is the viewer, so neither edit nor delete shows. Admin rights
        // reveal only delete.
        Menu menu = ((Toolbar) openFirstPost().findViewById(R.id.toolbar)).getMenu();
        assertFalse(menu.findItem(R.id.action_edit).isVisible() || menu.findItem(R.id.action_delete).isVisible());
        db("config/admin/" + ana).setValue(true);
        menu = ((Toolbar) openFirstPost().findViewById(R.id.toolbar)).getMenu();
        assertFalse(menu.findItem(R.id.action_edit).isVisible());
        assertTrue(menu.findItem(R.id.action_delete).isVisible());
    }

    @Test
    public void commentOptionsFollowWhoWroteWhat() {
        String carla = user("carla@x.com", "Carla", 15, false);
        String bob = user("bob@x.com", "Bob", 15, false);
        String key = post(bob, "Do Bob", 15);
        String ana = user("ana@x.com", "Ana", 15, false);
        // Comments are listed newest first, so Carla's, pushed second, sits at row 0 and Ana's at
        // row 1.
        db("comments/" + key).push().setValue(new Comment("Ana Silva", ana, "da Ana", null, ServerValue.TIMESTAMP));
        db("comments/" + key).push().setValue(new Comment("Carla Silva", carla, "da Carla", null, ServerValue.TIMESTAMP));

        PostActivity post = openFirstPost();
        assertEquals(Arrays.asList("da Carla", "da Ana"), texts(post, R.id.tv_text));
        // Ana's own comment offers edit and delete. Edit opens the input prefilled with the old
        // text, and the answer replaces it in place.
        tapRow(post, 1);
        assertEquals(Arrays.asList("Editar", "Excluir"), items());
        choose(0);
        assertEquals("da Ana", ((EditText) dialog().findViewById(R.id.et_comment)).getText().toString());
        answer("editado");
        assertEquals(Arrays.asList("da Carla", "editado"), texts(post, R.id.tv_text));
        tapRow(post, 0);
        assertEquals(Arrays.asList("Ver perfil"), items());
        choose(0);
        assertNotNull(next(post, ProfileActivity.class));

        // Signing Bob in again makes the post's author the viewer of Carla's comment. He gets
        // delete as well as the profile, and deleting it leaves only Ana's edited comment.
        user("bob@x.com", "Bob", 15, false);
        post = openFirstPost();
        tapRow(post, 0);
        assertEquals(Arrays.asList("Excluir", "Ver perfil"), items());
        choose(0);
        assertEquals(Arrays.asList("editado"), texts(post, R.id.tv_text));
    }

    @Test
    public void weekOldPostsMoveToExpired() {
        String bob = user("bob@x.com", "Bob", 15, false);
        String old = post(bob, "Velho", 15);
        // Set to one week plus a minute in the past, so the post is clearly beyond the one-week
        // limit.
        db("posts/" + old + "/timestampCreated").setValue(System.currentTimeMillis() - Utils.TIME_MS_ONE_WEEK - 60000);
        post(bob, "Novo", 15);
        user("ana@x.com", "Ana", 15, false);
        MainActivity main = startMain();
        idle();

        // Starting the feed is enough to move the old post: it is copied under posts-expired with
        // its title and removed from posts, while the newer post stays listed.
        assertEquals("Velho", read("posts-expired/" + old + "/title").getValue(String.class));
        assertFalse(read("posts/" + old).exists());
        assertEquals(Arrays.asList("Novo"), texts(main, R.id.tv_title));
    }
}
