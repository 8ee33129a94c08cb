/*
 * Tests the VIP subscription against a local MockWebServer that answers subscription checks,
 * together with billing classes whose flows always end cancelled. Each test queues server answers
 * with answer(), and they are served in order. It then signs in with or without isVip, opens
 * MainActivity and then BillingActivity from the header's VIP button. It waits with waitUntil,
 * because the server's answer arrives on another thread. Results are checked in the database, in
 * BillingActivity's result intent, and in the header or the post form once that result is
 * delivered.
 */
package br.com.galvonia;

import android.app.Activity;
import android.content.*;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.*;

import com.android.billingclient.api.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import okhttp3.mockwebserver.*;

import static br.com.galvonia.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The VIP subscription: the billing screen, the server check and the places the result reaches. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {

    /**
     * The two product ids the tests use for the month and quarter plans.
     */
    private static final String MONTH = "assinatura_mensal_1", QUARTER = "assinatura_trimestral";
    private final MockWebServer server = new MockWebServer();
    private String uid;

    @Before
    public void setUp() throws Exception {
        server.start();
        // Points galvonia.api.url at the mock server, which starts fresh for each test, so the
        // subscription requests reach it and use up the queued answers.
        System.setProperty("galvonia.api.url", server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void billingScreenShowsTheActiveSubscriptionFromTheServer() throws Exception {
        // Code 7 with the month SKU is expected to show the month plan as active, offer to cancel
        // it and to subscribe to the quarter, and return isVip true. The request body carries the
        // user's uid.
        answer(7, MONTH);
        BillingActivity billing = openBilling(openMain(false));

        assertEquals(View.VISIBLE, billing.findViewById(R.id.tv_subscription_active_month).getVisibility());
        assertEquals("Cancelar assinatura", text(billing, R.id.bt_subscription_one));
        assertEquals("Assinar", text(billing, R.id.bt_subscription_three));
        assertTrue(server.takeRequest().getBody().readUtf8().contains("\"uid\":\"" + uid + "\""));
        assertTrue(shadowOf(billing).getResultIntent().getBooleanExtra("isVip", false));
    }

    @Test
    public void unpaidFlowChangesNothingAndAReportedPurchaseMakesTheUserVip() throws Exception {
        // Code 0 is expected to leave the user without a subscription. The billing flow then ends
        // with USER_CANCELED, so nothing is written and the result says the user is not VIP.
        answer(0, null);
        MainActivity main = openMain(false);
        BillingActivity billing = openBilling(main);
        billing.findViewById(R.id.bt_subscription_one).performClick();
        idle();
        assertNull(value("profiles/" + uid + "/isVip"));
        assertFalse(shadowOf(billing).getResultIntent().getBooleanExtra("isVip", true));

        // Reports a quarter purchase, then resumes the screen. The screen stores isVip, the token
        // and code 2 under subscriptions/<uid>, marks the quarter as active and shows a dialog.
        billing.onPurchasesUpdated(BillingClient.BillingResponse.OK, Collections.singletonList(
                new Purchase("{\"productId\":\"" + QUARTER + "\",\"purchaseToken\":\"token-1\"}", "")));
        billing.onPostResume();
        idle();
        assertEquals(Boolean.TRUE, value("profiles/" + uid + "/isVip"));
        assertEquals("token-1", value("subscriptions/" + uid + "/purchaseToken"));
        assertEquals(2L, value("subscriptions/" + uid + "/code"));
        assertEquals(View.VISIBLE, billing.findViewById(R.id.tv_subscription_active_quarter).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        Intent result = shadowOf(billing).getResultIntent();
        // Delivering the result to main changes the header button's text to VIP.
        shadowOf(main).receiveResult(new Intent(main, BillingActivity.class), Activity.RESULT_OK, result);
        assertEquals("VIP", headerVip(main).getText().toString());
    }

    @Test
    public void vipResultReEnablesTheBlockedPostForm() throws Exception {
        // Six posts by a user who is not VIP leave the post form disabled and show a dialog whose
        // positive button opens billing for a result.
        String me = signIn("writer@example.com", false);
        for (int i = 0; i < 6; i++) {
            db("posts").push().child("uid").setValue(me);
        }
        CreatePostActivity form = Robolectric.buildActivity(CreatePostActivity.class).setup().get();
        idle();
        assertFalse(form.findViewById(R.id.bt_post).isEnabled());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent billing = shadowOf(form).getNextStartedActivityForResult().intent;
        // A result with isVip true enables the post button and the title field again.
        shadowOf(form).receiveResult(billing, Activity.RESULT_OK, new Intent().putExtra("isVip", true));
        assertTrue(form.findViewById(R.id.bt_post).isEnabled());
        assertTrue(form.findViewById(R.id.et_title).isEnabled());
    }

    @Test
    public void weeklyCheckAsksAfterAWeekAndDropsVipWhenTheServerDeniesIt() throws Exception {
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("swg-ideal-preferences", 0);
        // A check done one day ago counts as recent: the stored VIP shows and no request is made.
        preferences.edit().putLong("last-subscription-verify", System.currentTimeMillis() - Utils.TIME_MS_ONE_DAY).apply();
        assertEquals("VIP", headerVip(openMain(true)).getText().toString());
        assertEquals(0, server.getRequestCount());

        // With the timestamp cleared, start-up asks the server. Code 2 drops the VIP, so the
        // header changes to Seja VIP once the answer is handled on the main thread.
        preferences.edit().clear().apply();
        answer(2, null);
        MainActivity main = openMain(true);
        waitUntil(() -> "Seja VIP".equals(headerVip(main).getText().toString()));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void responseCodesAndSkusPickTheSubscriptionShown() throws Exception {
        // Queues three answers for three billing openings, in order: code 7 with the quarter SKU,
        // code 4 with the same SKU, and an HTTP 500.
        answer(7, QUARTER);
        answer(4, QUARTER);
        server.enqueue(new MockResponse().setResponseCode(500).setBody("{}"));
        MainActivity main = openMain(false);

        BillingActivity quarter = openBilling(main);
        assertEquals("Cancelar assinatura", text(quarter, R.id.bt_subscription_three));
        assertEquals(View.GONE, quarter.findViewById(R.id.tv_subscription_active_month).getVisibility());

        // Code 4 means the month plan, whatever the SKU.
        BillingActivity four = openBilling(main);
        assertEquals(View.VISIBLE, four.findViewById(R.id.tv_subscription_active_month).getVisibility());

        // A server error gives isVip false and shows the quarter card as an offer.
        BillingActivity failed = openBilling(main);
        assertFalse(shadowOf(failed).getResultIntent().getBooleanExtra("isVip", true));
        assertEquals(View.VISIBLE, failed.findViewById(R.id.cv_billing_quarter).getVisibility());
    }

    private MainActivity openMain(boolean vip) throws Exception {
        // Keeps uid for the paths the test builds later, then waits until the header's VIP button
        // is visible.
        uid = signIn("vip@example.com", vip);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> headerVip(main).getVisibility() == View.VISIBLE);
        return main;
    }

    private BillingActivity openBilling(MainActivity main) throws Exception {
        headerVip(main).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class, intent).setup().get();
        // Waits until the month card is visible before the test reads the screen.
        waitUntil(() -> billing.findViewById(R.id.cv_billing_month).getVisibility() == View.VISIBLE);
        return billing;
    }

    private static String signIn(String email, boolean vip) {
        Profile profile = new Profile("Ana", "Lima", "Oi", email, 1, 0, 24);
        // isVip is set to true or left null, never false, so a user who is not VIP has no isVip
        // field; the profile uses state 24 and city 0.
        profile.isVip = vip ? true : null;
        return TestSupport.signIn(email, profile);
    }

    private void answer(int code, String sku) {
        // For answer(7, MONTH) the body is {"code":7,"status":"s","sku":"assinatura_mensal_1"};
        // with no SKU the sku key is left out.
        String skuJson = sku == null ? "" : ",\"sku\":\"" + sku + "\"";
        server.enqueue(new MockResponse().setBody("{\"code\":" + code + ",\"status\":\"s\"" + skuJson + "}"));
    }

    /**
     * The VIP button in the drawer header, used both to open billing and to read the VIP text.
     */
    private static Button headerVip(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.bt_vip);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the raw stored value, such as a Boolean, String or Long as the database holds it, or
     * null when nothing is stored.
     */
    private static Object value(String path) {
        return read(path).getValue(Object.class);
    }
}
