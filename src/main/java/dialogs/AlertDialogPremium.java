/*
 * Shows a premium upgrade dialog and routes its billing result. The purchase button starts a
 * purchase through BillingManager unless BackupSettings already records one; in that case it sets
 * PremiumState.unlocked directly. The result of the billing flow returns in onActivityResult,
 * which lets BillingManager handle it first and then sets the unlocked flag if a purchase is now
 * recorded. purchase is created in onCreateDialog and is read by onActivityResult and onDestroy.
 */
package dialogs;

import app.billing.BillingManager;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import preferences.BackupSettings;
import preferences.PremiumState;

import com.magdalm.wifipasswordmanager.R;

public class AlertDialogPremium extends DialogFragment {

    private BillingManager purchase;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflating against the activity content with attachToRoot false gives the layout its
        // parent's layout params without adding it to the view tree.
        ViewGroup rootView = getActivity().findViewById(android.R.id.content);
        final View view = getActivity().getLayoutInflater().inflate(R.layout.alert_dialog_premium, rootView, false);

        final BackupSettings backupSettings = new BackupSettings(getActivity());
        purchase = new BillingManager(getActivity());

        setCancelable(true);

        Button btnPurchase = view.findViewById(R.id.btnPurchase);
        btnPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!backupSettings.isProductPurchase()) {
                    purchase.productPurchase();
                } else {
                    PremiumState.unlocked = true;
                }
                getDialog().dismiss();
            }
        });

        Button btnLater = view.findViewById(R.id.btnLater);
        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        AlertDialog alertDialog;
        // If showing the dialog from the builder throws, create builds it without showing it, and
        // the fragment displays the returned dialog.
        try {
            alertDialog = builder.show();
        } catch (Throwable ignored) {
            alertDialog = builder.create();
        }
        return alertDialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!purchase.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
        // This check runs after every result, including ones BillingManager did not handle, so a
        // purchase recorded by any route unlocks premium.
        if (getActivity() != null && new BackupSettings(getActivity()).isProductPurchase())
            PremiumState.unlocked = true;
    }

    @Override
    public void onDestroy() {
        try {
            if (purchase != null)
                purchase.onDestroy();
            super.onDestroy();
        } catch (Throwable ignored) {
            super.onDestroy();
            if (purchase != null)
                purchase.onDestroy();
        }
    }

}
