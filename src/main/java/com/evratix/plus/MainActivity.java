/*
 * Hosts two fragments in separate containers and a subscribe button, and acts as the listener for
 * BillingManager callbacks. A click asks the billing manager to start the subscription purchase.
 * Purchase and restored-history callbacks re-check the subscription and hide the button once the
 * user is subscribed. Billing errors are shown as long toasts.
 */
package com.evratix.plus;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.Purchase;
import com.evratix.plus.firebase.BillingManager;
import com.evratix.plus.fragments.Fragment1;
import com.evratix.plus.fragments.Fragment2;

public class MainActivity extends FragmentActivity implements BillingManager.BuyListener {

    BillingManager billingManager;
    private View btnSubscribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Fragments are added only on first creation, because after recreation the fragment
        // manager restores both fragments itself and adding them again would stack duplicates.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container1, new Fragment1())
                    .add(R.id.container2, new Fragment2())
                    .commit();
        }

        btnSubscribe = findViewById(R.id.btnSubscribe);
        // The listener reads billingManager only when clicked, so assigning it further down works
        // once onCreate has returned.
        btnSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    billingManager.launchBilling(MainActivity.this, BillingManager.PRODUCT_SUBSCRIBE);
                } catch (Exception e) {
                    // Any exception from starting the purchase takes the same toast path, with
                    // response code 0 and the exception message as the text.
                    onBillingError(0, e.getMessage());
                }
            }
        });

        billingManager = new BillingManager(this, this);
    }

    private void updateSubscribeButton() {
        boolean subscribed = billingManager.isSubscribed(BillingManager.PRODUCT_SUBSCRIBE);
        btnSubscribe.setVisibility(subscribed ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPurchaseHistoryRestored() {
        updateSubscribeButton();
    }

    @Override
    public void onProductPurchased(String sku, Purchase purchase) {
        updateSubscribeButton();
    }

    @Override
    public void onBillingError(int billingResponse, String error) {
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBillingInitialized() {
    }
}
