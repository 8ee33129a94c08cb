/*
 * Pairs a purchase token with a code and turns them into a key-value map for a database write; the
 * keys match the field names, and null values go into the map as they are.
 */
package br.com.galvonia;

import java.util.HashMap;
import java.util.Map;

/**
 * A user's store subscription: its purchase token and the SubscriptionType code.
 */
public class Subscription {

    public String purchaseToken;
    public Long code;

    public Subscription(String purchaseToken, Long code) {
        this.purchaseToken = purchaseToken;
        this.code = code;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> values = new HashMap<>();
        values.put("purchaseToken", purchaseToken);
        values.put("code", code);
        return values;
    }
}
