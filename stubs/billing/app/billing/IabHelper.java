/*
 * STAND-IN for the app store's in-app billing service, which can't be had here. It is not the
 * store's code: it answers unpaid. Setup succeeds, the inventory holds no purchase, and the
 * purchase flow ends without one. Only a test's own call to markOwned makes a SKU owned.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    private static final Set<String> ownedSkus = new HashSet<>();

    private boolean disposed = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Both arguments are ignored, unlike the real IabHelper, which keeps the context and the key
     * it verifies purchase signatures with.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * For tests only: the store answers from now on as if the SKU were bought; null clears all.
     */
    public static void markOwned(String sku) {
        if (sku == null)
            ownedSkus.clear();
        else
            ownedSkus.add(sku);
    }

    /**
     * Reports success at once on the calling thread, whereas the real helper binds the billing
     * service and may report it unavailable.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK));
    }

    /**
     * Empty here, because no call in this stub ever leaves an async operation open.
     */
    public void flagEndAsync() {
    }

    /**
     * Answers synchronously, while the real query runs in the background and posts its result
     * later.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        checkNotDisposed();
        Inventory inventory = new Inventory();
        for (String sku : ownedSkus)
            inventory.addPurchase(new Purchase(sku));
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), inventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        checkNotDisposed();
        if (ownedSkus.contains(sku))
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED), null);
        else
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE), null);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        checkNotDisposed();
        boolean consumed = purchase != null && ownedSkus.remove(purchase.getSku());
        listener.onConsumeFinished(purchase, new IabResult(consumed ? BILLING_RESPONSE_RESULT_OK
                : BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE));
    }

    /**
     * No purchase flow ever waits for an activity result here, so none is handled.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
    }

    private void checkNotDisposed() {
        if (disposed)
            throw new IllegalStateException("IabHelper was disposed of.");
    }
}
