/*
 * Wraps Google Play Billing for one subscription product. The constructor builds a client with
 * itself as the purchase listener and starts an asynchronous connection. On successful setup it
 * notifies BuyListener, fetches details for the "premium" subscription into mSkuDetailsMap and
 * loads owned subscriptions into alreadyPurchased. Purchases returned by the billing flow are
 * added to that list, reported to the listener, and acknowledged if they are purchased and not yet
 * acknowledged. isSubscribed reads the list. launchBilling depends on the details map, which is
 * filled only after setup and an OK details response.
 */
package com.evratix.plus.firebase;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener {

    /**
     * The only product id that querySkuDetails asks for, and so the only key mSkuDetailsMap can
     * hold.
     */
    public static final String PRODUCT_SUBSCRIBE = "premium";

    public BillingClient billingClient;

    /**
     * Keyed by SKU string and cleared then refilled on each OK details response. It is empty until
     * the first such response arrives.
     */
    public Map<String, SkuDetails> mSkuDetailsMap = new HashMap<>();
    /**
     * Replaced whole by each non-null queryPurchases result, and appended to by each OK
     * onPurchasesUpdated call in between.
     */
    private List<Purchase> alreadyPurchased = new ArrayList<>();
    private BuyListener listener;

    // Listener interface to handle all the purchase events
    public interface BuyListener{
        /**
         * Fires after a non-null query result has replaced the purchase list, so isSubscribed
         * gives current answers from this point on.
         */
        void onPurchaseHistoryRestored();
        /**
         * sku is the first entry of the purchase's product list; pending purchases never reach
         * this method.
         */
        void onProductPurchased(String sku, Purchase purchase);
        /**
         * Receives a BillingResponseCode with its debug message, or 0 with a fixed text when
         * onPurchasesUpdated gets a null result.
         */
        void onBillingError(int billingResponse, String error);
        /**
         * Fires only on an OK setup, before the details and purchase queries are issued, so their
         * results are not yet available inside it.
         */
        void onBillingInitialized();
    }

    /**
     * The client gets this object as its PurchasesUpdatedListener and has pending purchases
     * enabled. The connection result arrives later in onBillingSetupFinished, so nothing is usable
     * when the constructor returns.
     */
    public BillingManager(Context context, BuyListener buyListener) {
        this.listener = buyListener;
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        if (!billingClient.isReady()) {
            Timber.d("BillingClient: Start connection...");
            billingClient.startConnection(this); //The setup takes some time, so we have to implement a class to observe the setup process.
        }
    }

    /**
     * Returns true only for a purchase in PURCHASED state whose product list contains productId.
     * Pending purchases do not count, and the result is false while the list is still empty.
     */
    public boolean isSubscribed(String productId) {
        for (Purchase purchase : alreadyPurchased) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                    && purchase.getProducts().contains(productId))
                return true;
        }
        return false;
    }
    
    /**
     * Any non-OK code goes to onBillingError and returns without querying. On OK the listener is
     * told first, then both asynchronous queries start.
     */
    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Timber.d("onBillingSetupFinished: %s %s", responseCode, debugMessage);
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            listener.onBillingError(responseCode, debugMessage);
            return;
        }

        listener.onBillingInitialized();

        querySkuDetails();
        queryPurchases();
    }

    /**
     * Reconnecting with the same listener means each successful reconnection runs
     * onBillingSetupFinished again. That re-notifies onBillingInitialized and refreshes the
     * details and purchases.
     */
    @Override
    public void onBillingServiceDisconnected() {
        // Reconnect to Google Play right away.
        billingClient.startConnection(this);
    }

    /*
     * Implementing PurchasesUpdatedListener
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        if (billingResult == null) {
            Timber.wtf("onPurchasesUpdated: null BillingResult");
            listener.onBillingError(0, "null BillingResult");
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Timber.d("onPurchasesUpdated responseCode= %d debugMessage= %s", responseCode, debugMessage);

        // Only OK and USER_CANCELED reach the listener here. Developer error and already-owned are
        // only logged, and any other code is ignored.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                Timber.d("purchases : %d %s", purchases.size(), purchases.toString());
                // Each purchase is recorded even while pending, but only PURCHASED ones are
                // reported to the listener.
                for (Purchase purchase : purchases) {
                    alreadyPurchased.add(purchase);
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        listener.onProductPurchased(purchase.getProducts().get(0), purchase);
                    } else {
                        Timber.d("onPurchasesUpdated: purchase not completed, state= %d", purchase.getPurchaseState());
                    }
                }
                // Runs after the loop over the same list. acknowledgePurchaseOne itself skips
                // pending and already acknowledged purchases.
                acknowledgePurchases(purchases);
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Timber.d("onPurchasesUpdated: User canceled the purchase");
                listener.onBillingError(BillingClient.BillingResponseCode.USER_CANCELED, "USER_CANCELED");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Timber.d("onPurchasesUpdated: Developer error means that Google Play " +
                                    "does not recognize the configuration. If you are just getting started, " +
                                    "make sure you have configured the application correctly in the " +
                                    "Google Play Console. The SKU product ID must match and the APK you " +
                                    "are using must be signed with release keys."
                        );
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Timber.d("onPurchasesUpdated: The user already owns this item");
                break;
        }
    }

    /*
     * Implementing SkuDetailsResponseListener
     */
    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if (billingResult == null) {
            Timber.d("onSkuDetailsResponse: null BillingResult");
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();

        // The listed error codes are forwarded unchanged to the listener; any unlisted code is
        // only logged as an error.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                // Clearing first drops details from earlier responses, so the map mirrors only the
                // latest list.
                mSkuDetailsMap.clear();
                for (SkuDetails skuDetails : skuDetailsList) {
                    mSkuDetailsMap.put(skuDetails.getSku(), skuDetails);
                }
                Timber.d("onSkuDetailsResponse: count %d", mSkuDetailsMap.size());
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                listener.onBillingError(responseCode, debugMessage);
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                listener.onBillingError(responseCode, debugMessage);
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                listener.onBillingError(responseCode, debugMessage);
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                listener.onBillingError(responseCode, debugMessage);
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                listener.onBillingError(responseCode, debugMessage);
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                listener.onBillingError(responseCode, debugMessage);
                break;
            case BillingClient.BillingResponseCode.ERROR:
                listener.onBillingError(responseCode, debugMessage);
                break;
            default:
                Timber.e("onSkuDetailsResponse: "  + responseCode + " " + debugMessage);
                break;
        }
    }


    /**
     * Asks for subscription details of PRODUCT_SUBSCRIBE alone. Since this object is the listener,
     * the answer lands in onSkuDetailsResponse.
     */
    public void querySkuDetails() {
        Timber.d("querySkuDetails");
        List<String> skuList = new ArrayList<>();
        skuList.add(PRODUCT_SUBSCRIBE);
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setType(BillingClient.SkuType.SUBS)
                .setSkusList(skuList)
                .build();
        Timber.d("querySkuDetailsAsync");
        billingClient.querySkuDetailsAsync(params, this);
    }


    //call this method every time you need to start buy subs
    public void launchBilling(Activity activity, String mSelectedSubscriptionType) throws Exception {
        // The key must equal a SKU from an earlier OK details response, i.e. PRODUCT_SUBSCRIBE.
        // The outcome of the flow comes back through onPurchasesUpdated.
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(mSkuDetailsMap.get(mSelectedSubscriptionType))
                .build();
        //trying to start billing
        billingClient.launchBillingFlow(activity, flowParams);
    }


    /**
     * Returns null until a details response containing productId has arrived.
     */
    public SkuDetails getProductDetails(String productId) {
        return mSkuDetailsMap.get(productId);
    }


    /**
     * Call {@link BillingClient#acknowledgePurchase(AcknowledgePurchaseParams, AcknowledgePurchaseResponseListener)}
     * if needed
     */
    private void acknowledgePurchases(List<Purchase> purchases) {
        // A null list is ignored, so callers can pass a callback's list unchecked.
        if (purchases == null) {
            return;
        }

        for (Purchase purchase : purchases) {
            acknowledgePurchaseOne(purchase);
        }
    }

    public void acknowledgePurchaseOne(Purchase purchase) {
        // Only purchased, unacknowledged items go on. A pending purchase is skipped here and is
        // handled by a later query once it reaches PURCHASED.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || purchase.isAcknowledged()) {
            return;
        }
        String purchaseToken = purchase.getPurchaseToken();

        Timber.d("acknowledgePurchase %s", purchaseToken);

        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();

        // The response is only logged; a failed acknowledgement is not passed to BuyListener.
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult result) {
                Timber.d("acknowledgePurchase: "  + result.getResponseCode() + " " + result.getDebugMessage());
            }
        });
    }


    /**
     * Loads owned subscriptions. The readiness check only logs, and the query is issued either
     * way.
     */
    public void queryPurchases() {
        if (!billingClient.isReady()) {
            Timber.e("queryPurchases: BillingClient is not ready");
        }

        Timber.d("queryPurchases: SUBS");
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.SUBS).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> list) {
                // On a null list the previous purchases stay in place and the listener is not
                // notified.
                if(list == null){
                    Timber.d("queryPurchases: null purchase list");
                }else {
                    // Copying the list replaces everything, including purchases appended by
                    // onPurchasesUpdated. Notification comes before acknowledgement, so the
                    // listener sees purchases still awaiting acknowledgement.
                    alreadyPurchased = new ArrayList<>(list);
                    Timber.d("queryPurchases %s", alreadyPurchased);
                    listener.onPurchaseHistoryRestored();
                    acknowledgePurchases(alreadyPurchased);
                }
            }
        });
    }
}
