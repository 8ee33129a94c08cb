/*
 * Stand-in for com.android.billingclient.api.BillingClient (the 1.x API), the store's billing
 * service, which can't be had here. It connects at once, and every billing flow ends unpaid: the
 * listener hears that the user cancelled, and no purchase is ever made.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BillingClient {

    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public interface SkuType {
        String SUBS = "subs";
    }

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Ready at once, reporting OK on the main looper, unlike the library, which binds to the
     * store's billing service.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        post(new Runnable() { public void run() { stateListener.onBillingSetupFinished(BillingResponse.OK); } });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Always answers USER_CANCELED and never opens the store's purchase screen.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        post(new Runnable() { public void run() { listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null); } });
        return BillingResponse.OK;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
