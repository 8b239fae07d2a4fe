/*
 * Binds to the Play in-app billing service on create and unbinds on destroy. The buy button asks
 * the bound service for a buy intent for the premium product and launches it for a result.
 * onActivityResult unlocks paid content only when the result is OK, the response code is zero and
 * the purchase data names the premium product. Any other outcome, or a service not yet connected,
 * shows a not-completed toast. The title reads as a promotion when SHOW_PROMO_PRICE_EXTRA is true.
 */
package com.zaltanex.pocketprep.activity;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.zaltanex.pocketprep.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The purchase screen: it shows what the upgrade unlocks and buys the premium product through the
 * Play billing service. Only a purchase that the service reports completed unlocks paid content.
 */
public class UpgradeActivity extends BaseActivity {

    public static final String SHOW_PROMO_PRICE_EXTRA = "showPromoPrice";
    /**
     * Links the store's result back to this purchase in onActivityResult; results with other
     * request codes only reach super.
     */
    static final int PURCHASE_REQUEST_CODE = 1001;

    /**
     * Null until the connection callback runs and again after a disconnect; buyPremium then falls
     * through to the not-completed toast.
     */
    private IInAppBillingService billingService;
    /**
     * Records whether bindService succeeded, so onDestroy only unbinds a binding that exists.
     */
    private boolean billingServiceBound;
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated directly into the content_fragment container rather than through a fragment.
        View content = getLayoutInflater().inflate(R.layout.content_upgrade, (ViewGroup) findViewById(R.id.content_fragment));
        ((TextView) content.findViewById(R.id.upgradeTitle)).setText(
                getIntent().getBooleanExtra(SHOW_PROMO_PRICE_EXTRA, false) ? R.string.promo_title : R.string.upgrade_title);
        ((TextView) content.findViewById(R.id.upgradeDescription)).setText(generalSettingsPresentationModel.getAvailableQuestionsLabel());
        content.findViewById(R.id.buyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyPremium();
            }
        });

        // Binds by the billing service's action, limited to the Play Store package so that only
        // its service is bound.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        billingServiceBound = bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        if (billingServiceBound) {
            unbindService(serviceConnection);
        }
        super.onDestroy();
    }

    private void buyPremium() {
        if (billingService != null) {
            try {
                // Arguments are API version 3, this package, the premium product code, the inapp
                // item type and no developer payload.
                Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(),
                        generalSettingsPresentationModel.getPremiumProductCode(), "inapp", null);
                // Response code 0 means success. Only then is the pending intent launched, and the
                // method returns before the toast.
                if (buyIntentBundle.getInt("RESPONSE_CODE") == 0) {
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    startIntentSenderForResult(pendingIntent.getIntentSender(), PURCHASE_REQUEST_CODE, new Intent(), 0, 0, 0);
                    return;
                }
            } catch (RemoteException | IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
        // Reached when the service isn't connected, the response code is nonzero, or a remote call
        // throws.
        Toast.makeText(this, R.string.purchase_not_completed, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PURCHASE_REQUEST_CODE) {
            return;
        }
        // For example, a cancelled purchase returns RESULT_CANCELED, and a purchase of another
        // product fails the product check; both end in the not-completed toast.
        if (resultCode == RESULT_OK && data != null && data.getIntExtra("RESPONSE_CODE", -1) == 0
                && isPremiumPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"))) {
            generalSettingsPresentationModel.setPaidContentEnabled(true);
            Toast.makeText(this, R.string.premium_unlocked, Toast.LENGTH_LONG).show();
            finish();
        } else {
            Toast.makeText(this, R.string.purchase_not_completed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Compares the purchase JSON's productId with the premium code. Null data, unparseable data or
     * a missing field all count as not premium.
     */
    private boolean isPremiumPurchase(String purchaseData) {
        try {
            return purchaseData != null && new JSONObject(purchaseData).getString("productId")
                    .equals(generalSettingsPresentationModel.getPremiumProductCode());
        } catch (JSONException e) {
            return false;
        }
    }
}
