package br.com.galvonia;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The VIP subscription: the billing screen, the server check and the places the result reaches. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {

    private static final String MONTH = "assinatura_mensal_1", QUARTER = "assinatura_trimestral";
    private final MockWebServer server = new MockWebServer();
    private String uid;

    @Before
    public void setUp() throws Exception {
        server.start();
        System.setProperty("galvonia.api.url", server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void billingScreenShowsTheActiveSubscriptionFromTheServer() throws Exception {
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
        answer(0, null);
        MainActivity main = openMain(false);
        BillingActivity billing = openBilling(main);
        billing.findViewById(R.id.bt_subscription_one).performClick();
        idle();
        assertNull(read("profiles/" + uid + "/isVip"));
        assertFalse(shadowOf(billing).getResultIntent().getBooleanExtra("isVip", true));

        billing.onPurchasesUpdated(BillingClient.BillingResponse.OK, Collections.singletonList(
                new Purchase("{\"productId\":\"" + QUARTER + "\",\"purchaseToken\":\"token-1\"}", "")));
        billing.onPostResume();
        idle();
        assertEquals(Boolean.TRUE, read("profiles/" + uid + "/isVip"));
        assertEquals("token-1", read("subscriptions/" + uid + "/purchaseToken"));
        assertEquals(2L, read("subscriptions/" + uid + "/code"));
        assertEquals(View.VISIBLE, billing.findViewById(R.id.tv_subscription_active_quarter).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        Intent result = shadowOf(billing).getResultIntent();
        shadowOf(main).receiveResult(new Intent(main, BillingActivity.class), Activity.RESULT_OK, result);
        assertEquals("VIP", headerVip(main).getText().toString());
    }

    @Test
    public void vipResultReEnablesTheBlockedPostForm() throws Exception {
        String me = signIn("writer@example.com", false);
        for (int i = 0; i < 6; i++) {
            FirebaseDatabase.getInstance().getReference().child("posts").push().child("uid").setValue(me);
        }
        CreatePostActivity form = Robolectric.buildActivity(CreatePostActivity.class).setup().get();
        idle();
        assertFalse(form.findViewById(R.id.bt_post).isEnabled());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent billing = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(billing, Activity.RESULT_OK, new Intent().putExtra("isVip", true));
        assertTrue(form.findViewById(R.id.bt_post).isEnabled());
        assertTrue(form.findViewById(R.id.et_title).isEnabled());
    }

    @Test
    public void weeklyCheckDropsVipWhenTheServerDeniesIt() throws Exception {
        answer(2, null);
        MainActivity main = openMain(true);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.getRequestCount() == 1;
            }
        });
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "Seja VIP".equals(headerVip(main).getText().toString());
            }
        });
    }

    @Test
    public void weeklyCheckWaitsAWeekAfterTheLastCheck() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("swg-ideal-preferences", 0).edit()
                .putLong("last-subscription-verify", System.currentTimeMillis() - Utils.TIME_MS_ONE_DAY).apply();
        MainActivity main = openMain(true);
        assertEquals("VIP", headerVip(main).getText().toString());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void responseCodesAndSkusPickTheSubscriptionShown() throws Exception {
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

        BillingActivity failed = openBilling(main);
        assertFalse(shadowOf(failed).getResultIntent().getBooleanExtra("isVip", true));
        assertEquals(View.VISIBLE, failed.findViewById(R.id.cv_billing_quarter).getVisibility());
    }

    private MainActivity openMain(boolean vip) throws Exception {
        uid = signIn("vip@example.com", vip);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return headerVip(main).getVisibility() == View.VISIBLE;
            }
        });
        return main;
    }

    private BillingActivity openBilling(MainActivity main) throws Exception {
        headerVip(main).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        final BillingActivity billing = Robolectric.buildActivity(BillingActivity.class, intent).setup().get();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return billing.findViewById(R.id.cv_billing_month).getVisibility() == View.VISIBLE;
            }
        });
        return billing;
    }

    private static String signIn(String email, boolean vip) {
        String uid = FirebaseAuth.getInstance().signInWithEmail(email).getUid();
        Map<String, Object> profile = new HashMap<>();
        profile.put("nome", "Ana");
        profile.put("sobrenome", "Lima");
        profile.put("status", "Oi");
        profile.put("sexo", 1L);
        profile.put("estado", 24L);
        profile.put("cidade", 0L);
        if (vip) {
            profile.put("isVip", true);
        }
        FirebaseDatabase.getInstance().getReference().child("profiles/" + uid).setValue(profile);
        return uid;
    }

    private void answer(int code, String sku) {
        String skuJson = sku == null ? "" : ",\"sku\":\"" + sku + "\"";
        server.enqueue(new MockResponse().setBody("{\"code\":" + code + ",\"status\":\"s\"" + skuJson + "}"));
    }

    private static Button headerVip(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.bt_vip);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Object read(String path) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue(Object.class);
            }

            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.call());
    }
}
