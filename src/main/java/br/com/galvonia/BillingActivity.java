/*
 * Subscription screen that connects to Google Play Billing, reads the user's stored VIP flag, then
 * asks the server through ApiService whether a subscription is active. It shows the month and
 * quarter plans with buttons that buy, switch or manage them. Control runs from onCreate to
 * onBillingSetupFinished, then loadIsVip, then loadSubscriptions, whose response fills
 * hasMonthSubscription, hasQuarterSubscription and isVip; the button handlers branch on those
 * flags. Purchase results arrive in onPurchasesUpdated, which writes them through Database. Every
 * change of isVip is mirrored into the activity result, so the caller of
 * startBillingActivityForResult gets the latest value under PARAM_IS_VIP.
 */
package br.com.galvonia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BillingActivity extends AppCompatActivity implements PurchasesUpdatedListener{

    private ProgressBar progressBar;
    private Button btSubsOne;
    private Button btSubsThree;
    private CardView cvBillingQuarter;
    private CardView cvBillingMonth;
    private TextView tvSubscriptionActiveMonth;
    private TextView tvSubscriptionActiveQuarter;
    private Database newDatabase;
    private FirebaseAuth auth;
    private String mUid;
    private BillingClient mBillingClient;
    private AlertDialog.Builder alertDialog;
    private SharedPreferences sharedPref;
    /**
     * Set by onPurchasesUpdated after a successful purchase and cleared by showMsgIsVipSuccess, so
     * the success alert is shown once.
     */
    private boolean mustAlertSuccess = false;

    private final String SKU_SUBSCRIPTION_MONTH = "assinatura_mensal_1";
    private final String SKU_SUBSCRIPTION_QUARTER = "assinatura_trimestral";
    private final int RC_OPEN_PLAY_SERVICES_SUBSCRIPTION = 16;
    /**
     * Request code used by startBillingActivityForResult; the returned intent carries
     * PARAM_IS_VIP.
     */
    public static final int RC_BE_VIP = 17;
    public static final String PARAM_IS_VIP = "isVip";
    /**
     * SharedPreferences key holding the time, in epoch milliseconds, of the last server
     * verification that got a response.
     */
    public static final String SP_LAST_SUBS_VERIFY = "last-subscription-verify";

    /**
     * Set only from the server response, these two decide which branch subscriptionOne and
     * subscriptionThree take. Each onResponse branch that sets one also clears the other, so at
     * most one is true.
     */
    private boolean hasMonthSubscription = false;
    private boolean hasQuarterSubscription = false;
    /**
     * Mirrored into the activity result by updateResult whenever it changes.
     */
    private boolean isVip = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        newDatabase = Database.newInstance();
        auth = FirebaseAuth.getInstance();
        // Requires a signed-in Firebase user; getCurrentUser returns null otherwise and getUid
        // would throw.
        mUid = auth.getCurrentUser().getUid();
        alertDialog = Utils.getAlertDialog(BillingActivity.this);

        sharedPref = getSharedPreferences("swg-ideal-preferences", Context.MODE_PRIVATE);

        prepareView();
        // The progress bar stays visible until billing setup fails, the service disconnects or the
        // server verification returns.
        showProgressBar();

        mBillingClient = BillingClient.newBuilder(this).setListener(this).build();
        // Nothing else loads until setup succeeds; on a non-OK setup response only an error alert
        // is shown and no verification runs.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponse) {
                Log.d("subscription-test", "onBillingSetupFinished");
                if (billingResponse == BillingClient.BillingResponse.OK) {
                    Log.d("subscription-test", "if billingResponse ok");
                    loadIsVip();
                }else {
                    Log.d("subscription-test", "else billingResponse ok");
                    hideProgressBar();
                    alertDialog.setMessage(R.string.alert_error_connection_play_services).show();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                hideProgressBar();
            }
        });
    }

    /**
     * Starts this screen with RC_BE_VIP so the caller's onActivityResult receives the isVip extra
     * set by updateResult.
     */
    public static void startBillingActivityForResult(Activity activity) {
        Intent intent = new Intent(activity, BillingActivity.class);
        activity.startActivityForResult(intent, RC_BE_VIP);
    }

    /**
     * Reads the stored VIP flag once and publishes it as a provisional result. It then sends the
     * flag with the uid to the server in loadSubscriptions, which is why the server call has to
     * wait for this callback.
     */
    private void loadIsVip() {
        Log.d("subscription-test", "loadIsVip");
        newDatabase.loadOnceIsVip(mUid, new Database.OnLoadIsVip() {
            @Override
            public void onLoad(boolean isVip) {
                Log.d("subscription-test", "loadOnceIsVip");
                Log.d("subscription-test", "isVip: " + isVip);
                BillingActivity.this.isVip = isVip;
                updateResult();
                loadSubscriptions();
            }
        });
    }

    private void prepareView() {
        btSubsOne = findViewById(R.id.bt_subscription_one);
        btSubsThree = findViewById(R.id.bt_subscription_three);
        cvBillingMonth = findViewById(R.id.cv_billing_month);
        cvBillingQuarter = findViewById(R.id.cv_billing_quarter);
        progressBar = findViewById(R.id.pb_loading);
        tvSubscriptionActiveMonth = findViewById(R.id.tv_subscription_active_month);
        tvSubscriptionActiveQuarter = findViewById(R.id.tv_subscription_active_quarter);

        btSubsOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subscriptionOne();
            }
        });
        btSubsThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subscriptionThree();
            }
        });
    }

    /**
     * Posts the uid and current isVip to verify/subscription and turns the reply into UI state.
     * For example, code 4 takes the month branch whatever the SKU. Code 7 with the quarter SKU
     * sets hasQuarterSubscription and puts the cancel label on the three-month button. Any other
     * code, or a null body, sets isVip false and leaves the two flags as they were.
     */
    private void loadSubscriptions() {
        Log.d("subscription-test", "loadSubscriptions");
        RetrofitClient.getInstance().create(ApiService.class).verifyIsVip(new IsVipBody(mUid, isVip)).enqueue(new Callback<IsVipResponse>() {
            @Override
            public void onResponse(Call<IsVipResponse> call, Response<IsVipResponse> response) {
                Log.d("subscription-test", "onResponse");
                // The timestamp is written for any HTTP response, including error statuses whose
                // body is null, but not on a network failure.
                updateLastVerifySubscription();
                hideProgressBar();

                IsVipResponse isVipResponse = response.body();
                if (isVipResponse != null && isVipResponse.getCode() != null && (isVipResponse.getCode() == 7 || isVipResponse.getCode() == 4)) {
                    Log.d("subscription-test", "if response has subscription");
                    Log.d("subscription-test", "status: " + response.body().getStatus());
                    Log.d("subscription-test", "code: " + response.body().getCode());
                    Log.d("subscription-test", "sku: " + response.body().getSku());

                    isVip = true;
                    // With code 7 and a SKU matching neither constant, isVip still becomes true
                    // but no flag, label or active marker changes.
                    if (isVipResponse.getSku().equals(SKU_SUBSCRIPTION_MONTH) || isVipResponse.getCode() == 4) {
                        hasMonthSubscription = true;
                        hasQuarterSubscription = false;
                        showActiveSubscriptionMonth();
                        btSubsOne.setText(R.string.app_vip_subscription_bt_cancel);
                        btSubsThree.setText(R.string.app_vip_subscription_bt);
                    } else if (isVipResponse.getSku().equals(SKU_SUBSCRIPTION_QUARTER)) {
                        showActiveSubscriptionQuarter();
                        hasQuarterSubscription = true;
                        hasMonthSubscription = false;
                        btSubsOne.setText(R.string.app_vip_subscription_bt);
                        btSubsThree.setText(R.string.app_vip_subscription_bt_cancel);
                    }

                } else {
                    Log.d("subscription-test", "else response subscription");

                    isVip = false;
                }
                // The result and the cards are refreshed on every path, so a re-verification
                // started from onActivityResult shows the cards again after hideCards.
                updateResult();
                showCards();
            }

            @Override
            public void onFailure(Call<IsVipResponse> call, Throwable t) {
                // The failure callback can arrive after the activity window is gone, when showing
                // the dialog throws BadTokenException. That exception is swallowed, so showCards,
                // which comes after the dialog, is skipped in that case.
                try {
                    hideProgressBar();
                    isVip = false;
                    updateResult();
                    alertDialog.setMessage(getString(R.string.alert_connection_erro_is_vip)).show();
                    showCards();
                }catch(WindowManager.BadTokenException bt) {}
            }
        });
    }

    /**
     * Stores the current time as epoch milliseconds; apply writes it asynchronously.
     */
    private void updateLastVerifySubscription() {
        Date currentDate = new Date();
        SharedPreferences.Editor spEdit = sharedPref.edit();
        spEdit.putLong(SP_LAST_SUBS_VERIFY, currentDate.getTime());
        spEdit.apply();
    }

    /**
     * Opens the Play Store subscription page, built from a string resource filled with the SKU and
     * the package name. The request code makes onActivityResult re-verify when the user comes
     * back.
     */
    private void openPlayStoreSubscription(String subs) {
        String url = getString(R.string.uri_play_store_subscription, subs, getApplicationContext().getPackageName());
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivityForResult(i, RC_OPEN_PLAY_SERVICES_SUBSCRIPTION);
    }

    /**
     * With the month plan active this opens its manage page; with the quarter plan active it
     * switches from quarter to month; otherwise it starts a new month purchase. subscriptionThree
     * mirrors this for the quarter plan.
     */
    private void subscriptionOne() {
        if(hasMonthSubscription) {
            openPlayStoreSubscription(SKU_SUBSCRIPTION_MONTH);
        } else if(hasQuarterSubscription) {
            updateSubscription(SKU_SUBSCRIPTION_QUARTER, SKU_SUBSCRIPTION_MONTH);
        }else {
            startBilling(SKU_SUBSCRIPTION_MONTH);
        }
    }

    private void subscriptionThree() {
        if(hasQuarterSubscription) {
            openPlayStoreSubscription(SKU_SUBSCRIPTION_QUARTER);
        } else if(hasMonthSubscription){
            updateSubscription(SKU_SUBSCRIPTION_MONTH, SKU_SUBSCRIPTION_QUARTER);
        } else {
            startBilling(SKU_SUBSCRIPTION_QUARTER);
        }
    }

    /**
     * Launches a new subscription purchase with the uid as account id and returns the launch
     * response code; the purchase outcome arrives in onPurchasesUpdated.
     */
    private int startBilling(String sku) {
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setAccountId(mUid).setSku(sku).setType(BillingClient.SkuType.SUBS).build();
        return mBillingClient.launchBillingFlow(this, billingFlowParams);
    }

    /**
     * Passing oldSku makes Play Billing replace the current subscription with newSku instead of
     * adding a second one.
     */
    private int updateSubscription(String oldSku, String newSku) {
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setAccountId(mUid)
                .setOldSku(oldSku)
                .setSku(newSku)
                .setType(BillingClient.SkuType.SUBS)
                .build();
        return mBillingClient.launchBillingFlow(this, billingFlowParams);
    }

    private void showCards() {
        cvBillingMonth.setVisibility(View.VISIBLE);
        cvBillingQuarter.setVisibility(View.VISIBLE);
    }

    /**
     * Hidden while a re-verification runs; showCards restores them when it ends.
     */
    private void hideCards() {
        cvBillingQuarter.setVisibility(View.GONE);
        cvBillingMonth.setVisibility(View.GONE);
    }

    private void showActiveSubscriptionMonth() {
        tvSubscriptionActiveMonth.setVisibility(View.VISIBLE);
    }

    private void hideActiveSubscriptionMonth() {
        tvSubscriptionActiveMonth.setVisibility(View.GONE);
    }

    private void showActiveSubscriptionQuarter() {
        tvSubscriptionActiveQuarter.setVisibility(View.VISIBLE);
    }

    private void hideActiveSubscriptionQuarter() {
        tvSubscriptionActiveQuarter.setVisibility(View.GONE);
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    private void showMsgIsVipSuccess() {
        mustAlertSuccess = false;
        alertDialog.setMessage(getString(R.string.alert_is_vip_success)).show();
    }

    /**
     * Ignores any non-OK code or null list, so a cancelled or failed purchase changes nothing, and
     * reads only the first purchase. For example, an OK list holding one month-SKU purchase marks
     * month active, stores isVip true, stores the purchase token as MONTH and arms the success
     * alert. An empty OK list marks both plans inactive and stores isVip false.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        if (responseCode == BillingClient.BillingResponse.OK  && purchases != null) {
            if(purchases.isEmpty()) {
                hideActiveSubscriptionMonth();
                hideActiveSubscriptionQuarter();
                btSubsOne.setText(R.string.app_vip_subscription_bt);
                btSubsThree.setText(R.string.app_vip_subscription_bt);
                newDatabase.updateIsVip(mUid, false, this);
                isVip = false;
            } else if (purchases.get(0).getSku().equals(SKU_SUBSCRIPTION_MONTH)){
                showActiveSubscriptionMonth();
                hideActiveSubscriptionQuarter();
                btSubsOne.setText(R.string.app_vip_subscription_bt_cancel);
                btSubsThree.setText(R.string.app_vip_subscription_bt);
                newDatabase.updateIsVip(mUid, true, this);
                newDatabase.setUserSubscription(mUid, purchases.get(0).getPurchaseToken(), SubscriptionType.MONTH, this);
                isVip = true;
                mustAlertSuccess = true;
            } else if (purchases.get(0).getSku().equals(SKU_SUBSCRIPTION_QUARTER)){
                showActiveSubscriptionQuarter();
                hideActiveSubscriptionMonth();
                btSubsOne.setText(R.string.app_vip_subscription_bt);
                btSubsThree.setText(R.string.app_vip_subscription_bt_cancel);
                newDatabase.updateIsVip(mUid, true, this);
                newDatabase.setUserSubscription(mUid, purchases.get(0).getPurchaseToken(), SubscriptionType.QUARTER, this);
                isVip = true;
                mustAlertSuccess = true;
            }
            // Runs after any OK update, including a first SKU that matches neither constant, which
            // leaves isVip unchanged.
            updateResult();
        }
    }

    /**
     * Always reports RESULT_OK, so callers learn the state from PARAM_IS_VIP rather than from the
     * result code.
     */
    private void updateResult() {
        Intent intent = new Intent();
        intent.putExtra(PARAM_IS_VIP, isVip);
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a return from the Play Store page triggers a re-check, and only while the billing
        // client is connected.
        if (requestCode == RC_OPEN_PLAY_SERVICES_SUBSCRIPTION) {
            if (mBillingClient.isReady()) {
                hideCards();
                loadSubscriptions();
                updateResult();
            }
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Checked here so the alert is shown once the activity is back in front after the purchase
        // screen closes.
        if(mustAlertSuccess) {
            showMsgIsVipSuccess();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Refreshing the result before leaving means the up button carries the latest isVip.
            updateResult();
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
