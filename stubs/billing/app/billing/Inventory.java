/*
 * STAND-IN for the app store's in-app billing service (see IabHelper): the purchases owned.
 */
package app.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    /**
     * Holds purchases only; the real Inventory also keeps SKU details.
     */
    private Map<String, Purchase> purchases = new HashMap<>();

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
