/*
 * Runs Google Play in-app billing: startSetup binds to the Play Store's billing service and marks
 * setup done only when the service reports in-app billing supported. Inventory queries, purchases
 * and consumption then go through that binder. Queries and consumes run on their own threads and
 * post results back through mMainHandler. A purchase is split between launchPurchaseFlow, which
 * starts the store's buy screen, and handleActivityResult, which the activity must call with its
 * result. Owned items and new purchases are kept only after verifyPurchase has checked their
 * signature, and dispose unbinds and clears the state.
 */
package com.beldenor.pineappledefense.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Google Play in-app billing, API version 3, over the IInAppBillingService binder interface.
 * Every purchase is checked against its signature with the app's public key before it is used.
 * Listeners are called back on the main thread.
 */
public class IabHelper {
    /**
     * Codes 0 to 3 are the service's own answers. The negative codes are made here for failures on
     * the app's side, so the two ranges stay apart.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;

    private static final String TAG = "IabHelper";
    /**
     * Sent with every call to the service; setup succeeds only if the service supports this
     * version for in-app items.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Tied to the main looper, so listener callbacks posted from worker threads run on the UI
     * thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;
    /**
     * Set only by an OK answer from isBillingSupported and cleared by dispose. checkSetupDone
     * throws for queries, purchases and consumes while it is false.
     */
    private boolean mSetupDone;
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * This and mPurchaseListener remember the purchase flow in progress, so handleActivityResult
     * can tell its result apart from other activity results. A new launch replaces both.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept, so the service binding is not tied to the lifetime of
        // any one activity.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * The listener hears back either at once, when bindService refuses, or from onServiceConnected
     * once the connection comes up.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                // Starts as unavailable, so a null interface from asInterface ends in failure
                // rather than success.
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (mService != null) {
                        response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    }
                } catch (RemoteException e) {
                    // A failed binder call becomes -1001, which also leaves setup not done.
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
                listener.onIabSetupFinished(new IabResult(response,
                        mSetupDone ? "Setup successful." : "Billing service unavailable."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        // The explicit package makes the bind reach the Play Store's billing service only.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            // Clearing the connection keeps dispose from unbinding a service that was never bound.
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable."));
        }
    }

    /**
     * Unbinds only when a connection exists, so a second call just clears fields again. After
     * this, any operation needs a new successful startSetup.
     */
    public void dispose() {
        mSetupDone = false;
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * Throws at once if setup is not done. Otherwise the listener gets its result on the main
     * thread, together with whatever verified purchases were read before any error.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        new Thread(new Runnable() {
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                try {
                    // A null token asks for the first page, and pages are read until the service
                    // returns an empty or missing continuation token.
                    String continueToken = null;
                    do {
                        Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(),
                                ITEM_TYPE_INAPP, continueToken);
                        // An error code on any page stops the loop; purchases taken from earlier
                        // pages stay in the inventory.
                        int response = owned.getInt(RESPONSE_CODE);
                        if (response != BILLING_RESPONSE_RESULT_OK) {
                            result = new IabResult(response, "Error refreshing inventory.");
                            break;
                        }
                        ArrayList<String> purchaseData = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        // The two lists are read in step: the signature at index i belongs to the
                        // purchase data at index i.
                        for (int i = 0; i < purchaseData.size(); i++) {
                            // A purchase that fails the check is left out, and logged only when
                            // debug logging is on, so the caller sees that item as not owned.
                            if (verifyPurchase(purchaseData.get(i), signatures.get(i))) {
                                inventory.addPurchase(new Purchase(purchaseData.get(i)));
                            } else {
                                logDebug("Purchase signature verification FAILED, not adding: " + purchaseData.get(i));
                            }
                        }
                        continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
                    } while (!TextUtils.isEmpty(continueToken));
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    // Thrown by the Purchase constructor when the data is not valid JSON or has no
                    // productId.
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                // Copied into a final local because the posted Runnable can capture only final
                // variables.
                final IabResult finalResult = result;
                mMainHandler.post(new Runnable() {
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    /**
     * Gets a buy intent from the service and starts its sender for a result on act; the outcome
     * arrives later through handleActivityResult. If the service refuses or a call throws, the
     * listener is told at once, with a null purchase.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
                    ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored only after the service has answered OK, so a refused request leaves an
            // earlier flow's state in place.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (SendIntentException e) {
            // Cleared so that a later activity result with this request code is not taken as the
            // result of this failed flow.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow"), null);
        }
    }

    /** Reads the result of the purchase flow; returns false for a request that is not the flow's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code must match the last launch, and the listener is cleared once it has
        // been used, so a second result with the same code returns false.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before any callback, so a new purchase started from inside the callback keeps
        // the listener it sets.
        mPurchaseListener = null;
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A missing RESPONSE_CODE counts as OK, so the result code and the signature check alone
        // decide such a result.
        int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(INAPP_DATA_SIGNATURE);
        // Cancel is checked first and reports code 1 whatever the extras hold; next come other
        // result codes and error responses; the signature is checked last. For example, RESULT_OK
        // with RESPONSE_CODE 0 and a signature that does not verify gives -1003 and a null
        // purchase.
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED,
                    "User canceled."), null);
        } else if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        } else if (purchaseData == null || !verifyPurchase(purchaseData, dataSignature)) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                    "Signature verification failed."), null);
        } else {
            try {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
                        new Purchase(purchaseData));
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                        "Failed to parse purchase data."), null);
            }
        }
        return true;
    }

    /**
     * Runs the consume call on a new thread. The listener gets the service's response code, or
     * -1001 on a binder failure, on the main thread, so failures arrive as a result and not as an
     * exception.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        new Thread(new Runnable() {
            public void run() {
                int response;
                try {
                    response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                final IabResult result = new IabResult(response, "Consuming sku " + purchase.getSku());
                mMainHandler.post(new Runnable() {
                    public void run() {
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }).start();
    }

    /**
     * Throws rather than calling back, so callers must wait for a successful setup result before
     * they query, buy or consume.
     */
    private void checkSetupDone(String operation) {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /** The purchase check: the data must carry a SHA1withRSA signature made with the app's key. */
    private boolean verifyPurchase(String signedData, String signature) {
        // With no key or no signature nothing can be checked, so the purchase is refused rather
        // than accepted.
        if (TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(signature)) {
            logDebug("Purchase verification failed: missing key or signature.");
            return false;
        }
        try {
            // The key is decoded and parsed again on every call. A key that is not Base64 of an
            // X.509-encoded RSA public key throws here and is caught below as a failed check.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // getBytes uses the platform's default charset, which is UTF-8 on Android; these bytes
            // must match the ones the service signed.
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            logDebug("Purchase verification failed: " + e);
            return false;
        }
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }
}
