/*
 * Robolectric tests of the premium dialog and BillingManager, run against the billing stub in
 * which a SKU counts as owned only after markOwned is called. Each test first resets the stub's
 * owned SKUs and the static unlock flag, because both outlive a test. It then builds a fully
 * started MainActivity and a BackupSettings that reads the purchase flag the billing code stores.
 * Ownership must be set before the dialog opens or a BillingManager is built, since setup queries
 * the inventory at that moment. The tests open the dialog through the premium menu item, click its
 * buttons and check the stored flag and the unlock state.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.magdalm.wifipasswordmanager.MainActivity;
import com.magdalm.wifipasswordmanager.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.billing.BillingManager;
import app.billing.IabHelper;
import preferences.BackupSettings;
import preferences.PremiumState;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    /**
     * The SKU the tests mark owned; the checks that expect a stored purchase pass only while it is
     * the SKU the billing code asks the inventory for.
     */
    private static final String PREMIUM = "com.example.wifipasswordmanager.premium";

    private MainActivity activity;
    private BackupSettings settings;

    @Before
    public void setUp() {
        // Static state survives between tests in one JVM, so clear every owned SKU and relock
        // before each test.
        IabHelper.markOwned(null);
        PremiumState.unlocked = false;
        // setup() takes the activity through create, start and resume, so its menu and fragment
        // manager are ready to use.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settings = new BackupSettings(activity);
    }

    private AlertDialogPremium open() {
        shadowOf(activity).clickMenuItem(R.id.action_premium);
        // The dialog fragment is shown through posted work, so the main looper must run before the
        // fragment can be found under the tag "premium".
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialogPremium premium = (AlertDialogPremium) activity.getFragmentManager().findFragmentByTag("premium");
        assertTrue(premium.getDialog().isShowing());
        return premium;
    }

    private static void click(Dialog dialog, int buttonId) {
        dialog.findViewById(buttonId).performClick();
        // Run what the click posted, such as a dismissal or a billing callback, so the asserts see
        // its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void laterClosesTheDialog() {
        Dialog dialog = open().getDialog();
        click(dialog, R.id.btnLater);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void purchaseWithTheUnpaidStoreStaysLocked() {
        Dialog dialog = open().getDialog();
        // Nothing is owned, so the stub's purchase flow answers
        // BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: the dialog still closes, but no flag is
        // stored and nothing unlocks.
        click(dialog, R.id.btnPurchase);
        assertFalse(dialog.isShowing());
        assertFalse(settings.isProductPurchase());
        assertFalse(PremiumState.unlocked);
    }

    @Test
    public void anOwnedPurchaseIsStoredAtSetupAndUnlocksWithoutBilling() {
        // Marked before opening, so the inventory query during setup finds the purchase and stores
        // the flag before any button is pressed.
        IabHelper.markOwned(PREMIUM);
        Dialog dialog = open().getDialog();
        assertTrue(settings.isProductPurchase());
        click(dialog, R.id.btnPurchase);
        assertTrue(PremiumState.unlocked);
    }

    @Test
    public void activityResultReadsTheStoredFlag() {
        AlertDialogPremium premium = open();
        settings.setPurchase(true);
        // The stub's handleActivityResult always returns false, so the unlock can only come from
        // the flag set on the line above.
        premium.onActivityResult(1001, Activity.RESULT_OK, null);
        assertTrue(PremiumState.unlocked);
    }

    @Test
    public void setupClearsAStaleFlagAndAnAlreadyOwnedPurchaseRestoresIt() {
        settings.setPurchase(true);
        // Building the manager runs setup, and the empty inventory clears the flag set just
        // before.
        BillingManager billing = new BillingManager(activity);
        assertFalse(settings.isProductPurchase());

        IabHelper.markOwned(PREMIUM);
        // The SKU is owned only now, so the purchase call is what brings the stored flag back.
        billing.productPurchase();
        assertTrue(settings.isProductPurchase());
    }

    @Test
    public void nothingReachesTheStoreAfterDestroy() {
        BillingManager billing = new BillingManager(activity);
        billing.onDestroy();
        IabHelper.markOwned(PREMIUM);
        billing.productPurchase();
        // The SKU is owned, yet after onDestroy the purchase call stores no flag.
        assertFalse(settings.isProductPurchase());
    }
}
