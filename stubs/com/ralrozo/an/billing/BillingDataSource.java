// Stand-in for the Play Billing wrapper BillingDataSource (outside code): answers unpaid, so a purchase ends on the main looper with nothing bought; prices are the callers' fallbacks.
package com.ralrozo.an.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import events.MessageEvent;

public class BillingDataSource {
    /** Only a test (in this package) sets this, to play a paid purchase. */
    static boolean paid;
    private static BillingDataSource instance;
    private final List<String> consumable;
    private final MessageEvent<List<String>> newPurchases = new MessageEvent<>();
    private final MessageEvent<List<String>> consumedPurchases = new MessageEvent<>();
    private volatile boolean inProgress;

    private BillingDataSource(String[] consumableSkus) {
        consumable = Arrays.asList(consumableSkus);
    }

    public static synchronized BillingDataSource getInstance(Context context, String[] inAppSkus,
            String[] subscriptionSkus, String[] consumableSkus) {
        if (instance == null) instance = new BillingDataSource(consumableSkus);
        return instance;
    }

    public boolean isPurchaseInProgress() {
        return inProgress;
    }

    public LiveData<List<String>> getConsumedPurchases() {
        return consumedPurchases;
    }

    public MessageEvent<List<String>> getNewPurchases() {
        return newPurchases;
    }

    /** Re-reads purchases: there are none. */
    public void resume() {
    }

    public void purchase(Activity activity, String sku) {
        inProgress = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            inProgress = false;
            if (paid) {
                List<String> skus = Collections.singletonList(sku);
                newPurchases.send(skus);
                if (consumable.contains(sku)) consumedPurchases.send(skus);
            }
        });
    }

    public String getPrice(String sku, String fallback) {
        return fallback;
    }
}
