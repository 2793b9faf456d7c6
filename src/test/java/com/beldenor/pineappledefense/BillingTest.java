/*
 * Drives MainActivity's billing paths under Robolectric, with BillingServiceStandIn bound as the
 * Play Store service when start gets true. IabHelper queries and consumes on worker threads, so
 * the tests wait by idling the main looper until a given message appears under the log tag
 * pineappledefense. The four tests cover a refused buy, a missing billing service, a purchase
 * result with a bad signature, and an owned item with a bad signature. The last two also require
 * that nothing is logged under the tag game.
 */
package com.beldenor.pineappledefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Purchase JSON; String.format fills in the sku, and the token is fixed.
     */
    private static final String PURCHASE = "{\"productId\":\"%s\",\"purchaseToken\":\"token-1\"}";
    /**
     * A signature that the tests expect verifyPurchase to reject.
     */
    private static final String FORGED_SIGNATURE = "c2lnbmF0dXJl";

    private final BillingServiceStandIn store = new BillingServiceStandIn();

    private MainActivity start(boolean withStore) throws InterruptedException {
        if (withStore) {
            // Without this binding, setup cannot reach a billing service, which is the case
            // buyWithoutBillingServiceShowsCantPurchase expects.
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName("com.android.vending", "InAppBillingService"), store);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With a store, startup goes on to an inventory query, so the wait is for that query's
        // finish message; without one, only setup completes.
        idleUntilLogged(withStore ? "Query inventory finished." : "Setup finished.");
        return activity;
    }

    private static void idleUntilLogged(String message) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart, so for about five seconds, and runs posted
        // main-thread tasks each time, since worker threads post their results there.
        for (int i = 0; i < 500 && !logged(message); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(logged(message));
        // One last idle runs any work posted after the message was logged.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("pineappledefense")) {
            if (item.msg.startsWith(message)) return true;
        }
        return false;
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("   Pruchase Failed!  ", shadowOf(dialog).getTitle().toString());
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void buyFromTheUnpaidStoreShowsThePurchaseFailure() throws InterruptedException {
        start(true);
        MainActivity.CPP_buyItem(0x10001);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogMessage().startsWith("Error purchasing: "));
    }

    @Test
    public void buyWithoutBillingServiceShowsCantPurchase() throws InterruptedException {
        start(false);
        assertTrue(logged("Problem setting up in-app billing"));
        MainActivity.CPP_buyItemNonConsumable(0x100C9);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogMessage().startsWith("You can't purchase at this time"));
    }

    @Test
    public void purchaseResultWithForgedSignatureIsRefused() throws InterruptedException {
        Intent buy = new Intent(RuntimeEnvironment.getApplication(), Activity.class);
        // With a buy intent to hand out, launchPurchaseFlow reaches startIntentSenderForResult,
        // which Robolectric records instead of showing a screen.
        store.handOutBuyIntent(PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, buy,
                PendingIntent.FLAG_IMMUTABLE));
        MainActivity activity = start(true);
        MainActivity.CPP_buyItem(0x10001);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.RC_REQUEST, shadowOf(activity).getLastIntentSenderRequest().requestCode);

        Intent result = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", String.format(PURCHASE, "diamond200"))
                .putExtra("INAPP_DATA_SIGNATURE", FORGED_SIGNATURE);
        // Passes in, by hand, the answer a buy screen would give: OK, with the purchase data and
        // the bad signature.
        activity.onActivityResult(MainActivity.RC_REQUEST, Activity.RESULT_OK, result);
        // The sleep and the idle give any background work started by the result time to post its
        // outcome before the dialog is read.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogMessage().contains("Signature verification failed"));
        assertTrue(ShadowLog.getLogsForTag("game").isEmpty());
    }

    @Test
    public void ownedItemWithForgedSignatureIsNotRestoredAtStart() throws InterruptedException {
        // The owned item comes back from getPurchases during the start-up query, and its bad
        // signature must keep it out of the inventory.
        store.own("no use 3", String.format(PURCHASE, "no use 3"), FORGED_SIGNATURE);
        start(true);
        assertTrue(logged("mIsNonConsumable1 is bought? -> NO"));
        assertTrue(ShadowLog.getLogsForTag("game").isEmpty());
    }
}
