/*
 * A singleton that answers billing as unavailable: startConnection marks it connected and sends
 * every setup callback with success, then queryPurchases sends an empty owned list with success
 * false, and queryProducts sends an empty details list with success true, while purchase sends
 * failure with a fixed message. Callbacks are posted to the main looper and run over a copy of the
 * listener list, so a listener added after the call but before the post runs still receives them.
 */
package com.purchase.billinglib;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.z_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the in-app billing library (Google Play purchases, not rebuilt here). It answers
 * unpaid: nothing is owned and every purchase fails.
 * Results reach every listener on the main thread, under each name set that listeners implement.
 */
public class BillingManager {
    private static final BillingManager INSTANCE = new BillingManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BillingListener> listeners = new ArrayList<>();
    private boolean connected;

    public static BillingManager getInstance() {
        return INSTANCE;
    }

    public BillingManager setProductId(String productId) {
        return this;
    }

    public BillingManager addListener(BillingListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        return this;
    }

    public void removeListener(BillingListener listener) {
        listeners.remove(listener);
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isReady() {
        return connected;
    }

    /** Connects, then reports the purchases and the product details. */
    public void startConnection(Context context, String key) {
        connected = true;
        notifyListeners(l -> {
            l.onSetupFinished(true, "");
            l.onProductsLoaded(true, "");
            l.onIabSetupCompleted(true, "");
            l.onBillingStatus(true, "");
            l.onQueryResult(true, "");
            l.onSetupFinished(true);
        });
        queryPurchases();
        queryProducts();
    }

    public void init(Context context, String key) {
        startConnection(context, key);
    }

    /** Success means something is owned; the list holds the owned SKUs: none here. */
    public void queryPurchases() {
        final ArrayList<String> skus = new ArrayList<>();
        notifyListeners(l -> {
            l.onCheckPurchaseFinished(false, skus, "");
            l.onPhotosSelected(false, skus, "");
            l.onPurchasesQueried(false, skus, "");
            l.onBillingQuery(false, skus, "");
            l.onSkuQueryResult(false, skus, "");
        });
    }

    public void restorePurchases() {
        queryPurchases();
    }

    public void queryProducts() {
        final List<z_2> details = Collections.emptyList();
        notifyListeners(l -> {
            l.onQueryDetailsFinished(true, details, "");
            l.onPurchasesUpdated(true, details, "");
            l.onProductQuerySucceed(true, details, "");
            l.onBillingPurchases(true, details, "");
            l.onPurchaseHistoryResult(true, details, "");
        });
    }

    public void purchase(Activity activity, final String sku) {
        final String error = "billing unavailable";
        notifyListeners(l -> {
            l.onPurchaseFinished(false, sku, error);
            l.onPurchaseComplete(false, sku, error);
            l.onPurchaseSucceed(false, sku, error);
            l.onRemoveAdPurchase(false, sku, error);
            l.onPurchaseResult(false, sku, error);
        });
    }

    public void launchPurchase(Activity activity, String sku) {
        purchase(activity, sku);
    }

    private void notifyListeners(final Event event) {
        handler.post(() -> {
            for (BillingListener listener : new ArrayList<>(listeners)) {
                event.send(listener);
            }
        });
    }

    private interface Event {
        void send(BillingListener listener);
    }

    /** Each callback under every name its implementers use; the consume ones never fire here. */
    public interface BillingListener {
        default void onSetupFinished(boolean success, String error) {}
        default void onProductsLoaded(boolean success, String error) {}
        default void onIabSetupCompleted(boolean success, String error) {}
        default void onBillingStatus(boolean success, String error) {}
        default void onQueryResult(boolean success, String error) {}
        default void onSetupFinished(boolean success) {}

        default void onCheckPurchaseFinished(boolean success, ArrayList<String> skus, String error) {}
        default void onPhotosSelected(boolean success, ArrayList<String> skus, String error) {}
        default void onPurchasesQueried(boolean success, ArrayList<String> skus, String error) {}
        default void onBillingQuery(boolean success, ArrayList<String> skus, String error) {}
        default void onSkuQueryResult(boolean success, ArrayList<String> skus, String error) {}

        default void onPurchaseFinished(boolean success, String sku, String error) {}
        default void onPurchaseComplete(boolean success, String sku, String error) {}
        default void onPurchaseSucceed(boolean success, String sku, String error) {}
        default void onRemoveAdPurchase(boolean success, String sku, String error) {}
        default void onPurchaseResult(boolean success, String sku, String error) {}

        default void onConsumeFinished(boolean success, String sku, String error) {}
        default void onPurchaseCanceled(boolean success, String sku, String error) {}
        default void onBillingEvent(boolean success, String sku, String error) {}
        default void onConsumeResult(boolean success, String sku, String error) {}

        default void onQueryDetailsFinished(boolean success, List<z_2> details, String error) {}
        default void onPurchasesUpdated(boolean success, List<z_2> details, String error) {}
        default void onProductQuerySucceed(boolean success, List<z_2> details, String error) {}
        default void onBillingPurchases(boolean success, List<z_2> details, String error) {}
        default void onPurchaseHistoryResult(boolean success, List<z_2> details, String error) {}

        default void onBillingDisconnected() {}
        default void onBillingError(String event, Exception e) {}
        default void onPurchaseCancelled(String sku) {}
    }
}
