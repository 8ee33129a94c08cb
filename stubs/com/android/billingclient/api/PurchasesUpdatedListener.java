/*
 * Stand-in for com.android.billingclient.api.PurchasesUpdatedListener (billing 1.x API).
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
