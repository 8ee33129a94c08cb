/*
 * Stand-in for com.android.billingclient.api.BillingClientStateListener (billing 1.x API).
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int billingResponse);

    void onBillingServiceDisconnected();
}
