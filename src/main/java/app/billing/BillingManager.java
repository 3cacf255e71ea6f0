/*
 * Connects to in-app billing through IabHelper and mirrors ownership of one premium product into
 * BackupSettings. Creating the manager starts asynchronous setup; on success it queries inventory
 * and stores whether the premium SKU is owned. productPurchase launches the purchase flow, whose
 * result leads either to a restore or to a consume, and each of these queries inventory again
 * before storing true. The host activity must pass its activity results to handleActivityResult
 * and call onDestroy, which disposes the helper and sets it to null. The setup callback and the
 * purchase, restore and consume paths return early once the helper is null, and thrown errors are
 * swallowed, so the stored flag stays unchanged.
 */
package app.billing;

import android.app.Activity;
import android.content.Intent;

import preferences.BackupSettings;

public class BillingManager {
    /**
     * Set once in setupBilling and reset to null in onDestroy, which the null checks throughout
     * the class rely on.
     */
    private IabHelper mHelper;
    private Activity activity;

    public BillingManager(Activity activity) {
        this.activity = activity;
        // Setup runs on every construction, so the stored premium flag is refreshed each time a
        // manager is created.
        setupBilling();
    }

    private void setupBilling() {
        String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqpUxXLp6kJN81fKSdLFippZVorizF4b96YId6PiIOLLMphKWjY3MopvCQ+uaQufJH+oun9/IWzu52u9Qg6MroA9HUR6QCqctylBt8Nh2wSWroWj4DVvmcwri4EidiorA2U/4uv0sCMYdIdQHOilwOSyd8OIxuhhUof3eiZlkT+0/7xWpczXPhnAyxuomnAljiBf6xhb90SCEJa7Qxfv/As5VKIZK8COnkMNDPgnk34qnSAA1Hmzgmwe/ooKRf/EbGhlv8nSXAJEMaInMd9PX1IMfrM5GJSLOPcOjMJiAcL0qkFhpzsIYq9/s87xNyMusvWvk2XnxbTkdQYC/1DsIWQIDAQAB";
        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(this.activity, base64EncodedPublicKey);
        // start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                try {
                    // Setup finishes asynchronously, so onDestroy may already have disposed and
                    // cleared the helper by the time this runs.
                    if (mHelper == null) return;
                    if (result.isSuccess()) {
                        mHelper.flagEndAsync();
                        mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                            @Override
                            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                                try {
                                    if (result.isFailure() || inv == null) {
                                        return;
                                    }
                                    // Unlike the restore and consume paths, this one can also
                                    // store false, so after each setup the flag follows what
                                    // inventory reports.
                                    boolean purchase1 = inv.hasPurchase("com.example.wifipasswordmanager.premium");
                                    BackupSettings backupSettings = new BackupSettings(activity);
                                    backupSettings.setPurchase(purchase1);
                                } catch (Throwable ignored) {}
                            }
                        });
                    }
                } catch (Throwable ignored) {}
            }
        });
    }

    public void productPurchase() {
        try {
            if (mHelper == null) return;
            if (activity == null) return;
            mHelper.flagEndAsync();
            // Request code 1001 returns through the activity's onActivityResult, which must be
            // passed to handleActivityResult for this listener to run.
            mHelper.launchPurchaseFlow(activity, "com.example.wifipasswordmanager.premium", 1001, new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    try {
                        // The response code is checked before purchase is read, so the owned case
                        // goes to the restore path.
                        if (result.getResponse() == 7) {
                            // item already owned
                            restorePremiumPurchase();
                        } else if (purchase.getSku().equals("com.example.wifipasswordmanager.premium")) {
                            // A new purchase of the premium SKU is consumed, and the flag is
                            // stored only after the consume succeeds.
                            consumePremiumPurchase();
                        }
                    } catch (Throwable ignored) {}
                }
            });
        } catch (Throwable ignored) {}
    }

    private void restorePremiumPurchase() {
        try {
            if (mHelper == null) return;
            mHelper.flagEndAsync();
            mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    try {
                        if (result.isFailure() || inv == null) return;
                        // Only true is written here, so a missing purchase leaves the earlier
                        // stored value in place.
                        if (inv.hasPurchase("com.example.wifipasswordmanager.premium")) {
                            BackupSettings backupSettings = new BackupSettings(activity);
                            backupSettings.setPurchase(true);
                        }
                    } catch (Throwable ignored) {}
                }
            });
        } catch (Throwable ignored) {}
    }

    private void consumePremiumPurchase() {
        try {
            if (mHelper == null) return;
            mHelper.flagEndAsync();
            mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    try {
                        if (result.isSuccess()) {
                            // The flag is written only when the consume reports success, so a
                            // failed consume leaves the stored value unchanged.
                            IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
                                public void onConsumeFinished(Purchase pur, IabResult result) {
                                    if (!result.isFailure()) {
                                        BackupSettings backupSettings = new BackupSettings(activity);
                                        backupSettings.setPurchase(true);
                                    }
                                }
                            };
                            // The helper is checked again because onDestroy may have run while the
                            // inventory query was pending.
                            if (mHelper != null)
                                mHelper.consumeAsync(inv.getPurchase("com.example.wifipasswordmanager.premium"), mConsumeFinishedListener);
                        }
                    } catch (Throwable ignored) {}
                }
            });
        } catch (Throwable ignored) {}
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent intent) {
        // Returns the helper's answer, which the calling activity can use to decide whether to
        // handle the result itself.
        return mHelper.handleActivityResult(requestCode, resultCode, intent);
    }

    // We're being destroyed. It's important to dispose of the helper here!
    public void onDestroy() {
        try {
            if (mHelper != null) {
                mHelper.dispose();
                // Clearing the field after dispose is what lets the pending callbacks above detect
                // teardown and return early.
                mHelper = null;
            }
        } catch (Throwable ignored) {}
    }
}
