/*
 * Robolectric tests that drive the chat screens through their real views. Users are signed in via
 * TestSupport, text is typed into ChatActivity, the message and chat lists are read back as
 * strings, and the stored data under user-messages/ is checked. Every helper acts as whoever is
 * signed in when it is called, so tests switch users between steps. Job runs start
 * MessagesJobService directly with the scheduled tag, and notifications are read from the shadowed
 * NotificationManager.
 */
package br.com.galvonia;

import android.app.*;
import android.content.*;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.firebase.jobdispatcher.*;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import java.util.*;

import static br.com.galvonia.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Chat: opening a conversation, exchanging messages, my chats and the new-message notifications. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void twoUsersExchangeATextAndAPhoto() throws Exception {
        String bia = user("b@x.com", "Bia", false);
        // Ana signs in last, so she is the one who opens the chat with Bia.
        String ana = user("a@x.com", "Ana", false);
        ChatActivity anaChat = chat(bia, "Bia Lima").get();
        // Blank text sends nothing, and the list stays empty.
        type(anaChat, "  ");
        assertEquals(0, shown(anaChat).size());
        type(anaChat, "Oi Bia");
        assertEquals(Arrays.asList("me: Oi Bia"), shown(anaChat));

        FirebaseAuth.getInstance().signInWithEmail("b@x.com");
        ChatActivity biaChat = chat(ana, "Ana Lima").get();
        // Bia sees Ana's text on the other side; her opening the chat marks it readed under
        // user-messages/<ana>/<bia>.
        assertEquals(Arrays.asList("other: Oi Bia"), shown(biaChat));
        assertEquals(Boolean.TRUE, onlyMessage(ana, bia).child("readed").getValue(Boolean.class));

        ((ViewGroup) biaChat.findViewById(R.id.input)).getChildAt(0).performClick();
        Intent pick = shadowOf(biaChat).getNextStartedActivityForResult().intent;
        // Returns a JPEG as the picker's result, as if the user had chosen a photo.
        shadowOf(biaChat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(jpeg("photo.jpg")));
        idle();
        assertEquals(Arrays.asList("other: Oi Bia", "me: photo"), shown(biaChat));
        // Both open chats update live: Bia sees the photo as her own, and Ana sees it as the
        // other's.
        assertEquals(Arrays.asList("me: Oi Bia", "other: photo"), shown(anaChat));
    }

    @Test
    public void myChatsShowsTheConversationAndOpensIt() {
        String bia = user("b@x.com", "Bia", false);
        String ana = user("a@x.com", "Ana", false);
        // Ana, still signed in, sends two texts to Bia, so Bia's row later shows the last one with
        // a count of 2.
        send(bia, "Bia Lima", "Oi", "Tudo bem?");

        FirebaseAuth.getInstance().signInWithEmail("b@x.com");
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("new_message", true));
        assertEquals(Arrays.asList("Ana Lima: Tudo bem? (2)"), chats(main));

        rows((RecyclerView) main.findViewById(R.id.dialogsList)).get(0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ana, open.getStringExtra("uid"));
        assertTrue(open.getBooleanExtra("mychats", false));
        // Opening the chat reads its messages, so the count disappears from the row.
        start(ChatActivity.class, open);
        assertEquals(Arrays.asList("Ana Lima: Tudo bem?"), chats(main));
    }

    @Test
    public void theScheduledJobNotifiesAndItsTapOpensMyChats() {
        String bia = user("b@x.com", "Bia", false);
        user("a@x.com", "Ana", false);
        // The messages job is already scheduled under this tag once the users have signed in.
        assertTrue(new FirebaseJobDispatcher(new GooglePlayDriver(app)).isScheduled("messages-tag"));
        send(bia, "Bia Lima", "Oi");

        FirebaseAuth.getInstance().signInWithEmail("b@x.com");
        // Bia runs the job and gets one notification, titled with the sender's name and showing
        // the text.
        runJob();
        List<Notification> notifications = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals("Ana Lima", shadowOf(notifications.get(0)).getContentTitle());
        assertEquals("Oi", shadowOf(notifications.get(0)).getContentText());

        // The notification's PendingIntent holds the Intent that starts MainActivity.
        Intent tap = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        MainActivity main = start(MainActivity.class, tap);
        // Opening from the notification clears it, while the message still counts as unread.
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
        assertEquals(Arrays.asList("Ana Lima: Oi (1)"), chats(main));
    }

    @Test
    public void aPostOpensTheChatWithItsAuthorWhenEitherSideIsVip() {
        String bia = user("b@x.com", "Bia", false);
        user("a@x.com", "Ana", false);
        // With neither side VIP, no chat opens and the be-VIP alert is shown.
        assertNull(tapChatOnPostOf(bia));
        assertEquals(app.getString(R.string.alert_call_chat_be_vip), PostsTest.message());

        // Signing in again with the flag set makes Ana VIP; Bia still is not.
        user("a@x.com", "Ana", true);
        Intent open = tapChatOnPostOf(bia);
        assertEquals(bia, open.getStringExtra("uid"));
        assertEquals("Bia Lima", start(ChatActivity.class, open).getSupportActionBar().getTitle());
    }

    @Test
    public void aChatOpenedOnAProfileSendsUnderMyName() {
        String bia = user("b@x.com", "Bia", false);
        String ana = user("a@x.com", "Ana", true);
        // Ana, now VIP, opens Bia's profile from the main screen and starts the chat from there.
        MainActivity main = startMain();
        main.openProfile(bia);
        idle();
        ProfileActivity profile = start(ProfileActivity.class, shadowOf(main).getNextStartedActivity());
        profile.findViewById(R.id.bt_chat).performClick();
        type(start(ChatActivity.class, shadowOf(profile).getNextStartedActivity()), "Oi");
        // The message stored under Bia's node names Ana as its author.
        assertEquals("Ana Lima", onlyMessage(bia, ana).child("autorName").getValue(String.class));
    }

    @Test
    public void unreadCountsOnlyTheOthersUnreadMessagesNewestOnTop() {
        String bia = user("b@x.com", "Bia", false);
        user("a@x.com", "Ana", false);
        String caio = user("c@x.com", "Caio", false);
        FirebaseAuth.getInstance().signInWithEmail("b@x.com");
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("new_message", true));
        // With no chats yet, the empty-list message is shown.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_no_chats).getVisibility());

        FirebaseAuth.getInstance().signInWithEmail("a@x.com");
        send(bia, "Bia Lima", "1", "2");
        FirebaseAuth.getInstance().signInWithEmail("c@x.com");
        send(bia, "Bia Lima", "3");
        // The newest conversation comes first, each with its own unread count: Caio's 1, then
        // Ana's 2.
        assertEquals(Arrays.asList("Caio Lima: 3 (1)", "Ana Lima: 2 (2)"), chats(main));
        // Reading Caio's message and answering: read and own messages are not counted.
        FirebaseAuth.getInstance().signInWithEmail("b@x.com");
        send(caio, "Caio Lima", "Oi Caio");
        // Caio's row shows Bia's answer with no count, and Ana's row is unchanged.
        assertEquals(Arrays.asList("Caio Lima: Oi Caio", "Ana Lima: 2 (2)"), chats(main));
        assertEquals(View.GONE, main.findViewById(R.id.tv_no_chats).getVisibility());
    }

    @Test
    public void theJobMarksReceivedOnlyWhatWasNotYetReceivedOrRead() {
        String bia = user("b@x.com", "Bia", false);
        String ana = user("a@x.com", "Ana", false);
        send(bia, "Bia Lima", "1");
        // While signed out, the job posts nothing.
        FirebaseAuth.getInstance().signOut();
        runJob();
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());

        FirebaseAuth.getInstance().signInWithEmail("b@x.com");
        runJob();
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        // The notified message is marked received under user-messages/<ana>/<bia>.
        assertEquals(Boolean.TRUE, onlyMessage(ana, bia).child("received").getValue(Boolean.class));
        notifications().cancelAll();
        // A second run finds nothing new, because received messages do not notify again.
        runJob();
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());

        // A message read in the chat is received too; Bia's own message to Ana stays unreceived.
        FirebaseAuth.getInstance().signInWithEmail("a@x.com");
        send(bia, "Bia Lima", "2");
        FirebaseAuth.getInstance().signInWithEmail("b@x.com");
        send(ana, "Ana Lima", "3");
        runJob();
        // Ana read Bia's "2" in the open chat, and the "3" is Bia's own, so nothing is notified.
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
        DataSnapshot own = null;
        // The loop keeps the last child, which is Bia's "3".
        for (DataSnapshot message : read("user-messages/" + bia + "/" + ana).getChildren()) {
            own = message;
        }
        assertEquals(Boolean.FALSE, own.child("received").getValue(Boolean.class));
    }

    /** Signs the user in with a profile (Curitiba - PR). */
    private static String user(String email, String nome, boolean vip) {
        Profile profile = new Profile(nome, "Lima", "Oi", email, 1, 0, 15);
        profile.isVip = vip;
        return signIn(email, profile);
    }

    /** The signed-in user opens the main screen, then a post of the author, and taps its chat button. */
    private Intent tapChatOnPostOf(String autorUid) {
        startMain();
        PostSerializable post = new PostSerializable();
        post.title = "Oi";
        post.autor = "Bia Lima";
        post.description = "Texto";
        post.imageURL = jpeg("photo.jpg").toString();
        post.timestampCreatedLong = System.currentTimeMillis();
        post.uid = autorUid;
        post.key = "p1";
        PostActivity activity = start(PostActivity.class, new Intent(app, PostActivity.class).putExtra("post", post));
        activity.findViewById(R.id.bt_chat).performClick();
        // Drains every started activity, since the tap may start others before ChatActivity;
        // returns null when none of them is the chat.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (new ComponentName(app, ChatActivity.class).equals(next.getComponent())) {
                return next;
            }
        }
        return null;
    }

    /** The signed-in user's chat with the other, with the extras that MainActivity.openChat gives. */
    private ActivityController<ChatActivity> chat(String uid, String autor) {
        String me = FirebaseAuth.getInstance().getCurrentUser().getUid();
        ((App) app).setProfileSerializable(ProfileSerializable.getFromDataSnapshot(read("profiles/" + me)));
        Intent intent = new Intent(app, ChatActivity.class).putExtra("uid", uid).putExtra("autor", autor);
        // setup() takes the activity through create, start and resume; idle() then lets the
        // database callbacks run.
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** The signed-in user sends the texts in a chat, then leaves it. */
    private void send(String uid, String autor, String... texts) {
        ActivityController<ChatActivity> controller = chat(uid, autor);
        for (String text : texts) {
            type(controller.get(), text);
        }
        // The chat is closed after sending, so later counts and job runs treat its messages as
        // unread.
        controller.pause().stop().destroy();
    }

    private static void type(ChatActivity chat, String text) {
        ViewGroup input = chat.findViewById(R.id.input);
        ((EditText) input.getChildAt(1)).setText(text);
        input.getChildAt(2).performClick();
        idle();
    }

    /** The messages as the chat shows them: whose side, then the text or "photo". */
    private static List<String> shown(ChatActivity chat) {
        List<String> shown = new ArrayList<>();
        for (ViewGroup row : rows((RecyclerView) chat.findViewById(R.id.messagesList))) {
            View text = row.getChildAt(0);
            // Own messages are the ones aligned to the end.
            boolean mine = ((FrameLayout.LayoutParams) text.getLayoutParams()).gravity == Gravity.END;
            shown.add((mine ? "me: " : "other: ")
                    + (text.getVisibility() == View.VISIBLE ? text(row, 0) : "photo"));
        }
        return shown;
    }

    /** The rows of my chats: name, last message and the unread count when there is one. */
    private static List<String> chats(MainActivity main) {
        List<String> chats = new ArrayList<>();
        for (ViewGroup row : rows((RecyclerView) main.findViewById(R.id.dialogsList))) {
            ViewGroup texts = (ViewGroup) row.getChildAt(1);
            chats.add(text(texts, 0) + ": " + text(texts, 1)
                    + (row.getChildAt(2).getVisibility() == View.VISIBLE ? " (" + text(row, 2) + ")" : ""));
        }
        return chats;
    }

    private static List<ViewGroup> rows(RecyclerView list) {
        idle();
        // A fixed 1000x4000 pass makes RecyclerView lay out and bind its rows; only rows that fit
        // in that height are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        List<ViewGroup> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add((ViewGroup) list.getChildAt(i));
        }
        return rows;
    }

    private static String text(ViewGroup parent, int index) {
        return ((TextView) parent.getChildAt(index)).getText().toString();
    }

    private static DataSnapshot onlyMessage(String uid, String otherUid) {
        // Takes the first child only; the tests call it where a single message is expected.
        return read("user-messages/" + uid + "/" + otherUid).getChildren().iterator().next();
    }

    private void runJob() {
        Robolectric.buildService(MessagesJobService.class,
                new Intent().putExtra(JobParameters.EXTRA_TAG, "messages-tag")).create().startCommand(0, 1);
        idle();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
