/*
 * STAND-IN for the app store's in-app billing service (see IabHelper): one owned SKU.
 */
package app.billing;

public class Purchase {

    private String sku;

    /**
     * Only a SKU, unlike the real Purchase, which parses order JSON.
     */
    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
