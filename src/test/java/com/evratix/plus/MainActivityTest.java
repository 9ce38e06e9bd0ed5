/*
 * Runs MainActivity under Robolectric and drives its BillingManager by calling the billing
 * callbacks directly with hand-built results and purchases. Each test then checks the subscribe
 * button's visibility, the stored subscription state or the text of the latest toast. Every test
 * gets a freshly built activity.
 */
package com.evratix.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.evratix.plus.firebase.BillingManager;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private BillingManager billing;
    private View subscribe;

    @Before
    public void start() {
        // setup() runs create, start and resume, so the fragments are attached and the billing
        // manager exists before any test body runs.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        billing = activity.billingManager;
        subscribe = activity.findViewById(R.id.btnSubscribe);
    }

    private static BillingResult result(int code) {
        // The debug message carries the code, so a test can tell which result produced a toast;
        // for example, code 3 gives the text "code 3".
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage("code " + code).build();
    }

    private static Purchase premium(int purchaseState) throws JSONException {
        // Builds a premium purchase from JSON, and the tests expect purchaseState 0 to count as
        // subscribed and 4 not to.
        return new Purchase("{\"productId\":\"premium\",\"purchaseState\":" + purchaseState
                + ",\"purchaseToken\":\"token\",\"acknowledged\":true}", "signature");
    }

    /**
     * The lookup searches inside the given container first, because both screens use the id tv2
     * and a plain activity lookup could return either one.
     */
    private String text(int container, int id) {
        return ((TextView) activity.findViewById(container).findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsBothScreensAndBillingAnswersUnpaid() {
        assertEquals(ConfigStrings.screen1Text1, text(R.id.container1, R.id.tvWelcome));
        assertEquals(ConfigStrings.screen1Text2, text(R.id.container1, R.id.tv2));
        assertEquals(ConfigStrings.screen1Text3, text(R.id.container1, R.id.tv3));
        assertEquals(ConfigStrings.screen2Text1, text(R.id.container2, R.id.tv1));
        assertEquals(ConfigStrings.screen2Text2, text(R.id.container2, R.id.tv2));
        // In this environment, starting billing reports an error that arrives as a toast, and a
        // click then fails with a null SKU, so the button stays visible.
        assertEquals("Billing service unavailable on device.", ShadowToast.getTextOfLatestToast());

        subscribe.performClick();
        assertEquals("SKU cannot be null.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, subscribe.getVisibility());
    }

    @Test
    public void skuDetailsAreKeptBySkuAndErrorsReachTheUser() throws JSONException {
        SkuDetails details = new SkuDetails("{\"productId\":\"premium\",\"type\":\"subs\",\"price\":\"1\"}");
        // An OK response stores the detail keyed by its SKU, so it is then found under
        // PRODUCT_SUBSCRIBE.
        billing.onSkuDetailsResponse(result(BillingResponseCode.OK), Collections.singletonList(details));
        assertEquals(details, billing.getProductDetails(BillingManager.PRODUCT_SUBSCRIBE));

        billing.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_UNAVAILABLE), null);
        assertEquals("code " + BillingResponseCode.SERVICE_UNAVAILABLE, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void purchasedPremiumSubscribesAndPendingDoesNot() throws JSONException {
        // A state-4 purchase must leave the user unsubscribed with the button visible, and the
        // following state-0 purchase subscribes and hides it.
        billing.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(premium(4)));
        assertFalse(billing.isSubscribed(BillingManager.PRODUCT_SUBSCRIBE));
        assertEquals(View.VISIBLE, subscribe.getVisibility());

        billing.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(premium(0)));
        assertTrue(billing.isSubscribed(BillingManager.PRODUCT_SUBSCRIBE));
        assertEquals(View.GONE, subscribe.getVisibility());
    }

    @Test
    public void canceledAndMissingPurchaseResultsReachTheUser() {
        // A canceled result is shown by its code name, and a null result gets its own message
        // instead of failing.
        billing.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        assertEquals("USER_CANCELED", ShadowToast.getTextOfLatestToast());
        billing.onPurchasesUpdated(null, null);
        assertEquals("null BillingResult", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoredHistoryReachesTheScreenAndLaterPurchasesAreKept() throws JSONException {
        billing.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(premium(0)));
        assertEquals(View.GONE, subscribe.getVisibility());

        // Restoring history here finds no purchase, so the earlier subscription is dropped and the
        // button reappears, but a new purchase afterwards must still be recorded.
        billing.queryPurchases();
        assertEquals(View.VISIBLE, subscribe.getVisibility());

        billing.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(premium(0)));
        assertTrue(billing.isSubscribed(BillingManager.PRODUCT_SUBSCRIBE));
        assertEquals(View.GONE, subscribe.getVisibility());
    }
}
