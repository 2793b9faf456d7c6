/*
 * Hosts a cocos2d-x game and serves as the Java bridge its native code calls for ads, in-app
 * billing and exit. Static CPP_ methods are called from native code. They reach the running
 * instance through the static field me and post Message codes to mHandler, which carries out each
 * request on the thread that created the activity. Billing runs through IabHelper: onCreate sets
 * it up and queries inventory, purchases are launched by item ID, non-consumables are reported at
 * once, and consumables are consumed first and reported from the consume callback. Results go back
 * to native code on the GL thread through runOnGLThread, while Chartboost, MobileCore and
 * Banner2Manager are started in onCreate and driven by the lifecycle callbacks.
 */
package com.beldenor.pineappledefense;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;
import com.beldenor.pineappledefense.util.IabHelper;
import com.beldenor.pineappledefense.util.IabResult;
import com.beldenor.pineappledefense.util.Inventory;
import com.beldenor.pineappledefense.util.Purchase;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import app.startup.StartupLauncher;

/**
 * Native entry points reach this activity only through the static field me, which holds the most
 * recently created instance, and runOnGLThread from the cocos2d-x base class carries results back
 * to the game.
 */
public class MainActivity extends Cocos2dxActivity {
    static {
    	// Loads the native game library when the class is initialised, before onCreate calls
    	// nativeGetID; without it every native method here would throw UnsatisfiedLinkError.
    	System.loadLibrary("cocos2dcpp");
    }

    private final static String TAG="pineappledefense";
   
    /**
     * Message what codes for mHandler; the ones its switch uses must all differ, and as final ints
     * with constant initialisers they can serve as case labels.
     */
    final int MSG_SHOW_TOAST = 0x10001;
    final int MSG_SHOW_ADS_BANNER = 0x10002;
    final int MSG_HIDE_ADS_BANNER = 0x10003;
    final int MSG_ADS_START_BANNER = 0x1001A;
    final int MSG_ADS_REFRESH_BANNER = 0x1001B;
    final int MSG_SHOW_ADS_MORE = 0x10005;
    final int MSG_SHOW_ADS_INTERSTITIAL = 0x10014;
    final int MSG_ADJUST_ADS = 0x10004;
    final int MSG_SHOW_EXIT_DLG = 0x1001C;
    final int MSG_EXIT = 0x1001D;
    final int MSG_SHOW_OFFERWALL = 0x1001E;
    
    final int MSG_BUY_CONSUMABLE_ITEM = 0x1001F;
    final int MSG_BUY_NON_CONSUMABLE_ITEM = 0x10020;
    final int MSG_BUY_CONSUMABLE_ITEM_FINISHED = 0x10021;
    final int MSG_BUY_NON_CONSUMABLE_ITEM_FINISHED = 0x10022;	
    final int MSG_RESET_BANNER_POSITION = 0x10023;	
    
    final int MSG_AD_REMOVE_ADMOB = 0x10006;
    final int MSG_AD_REMOVE_MOBCLIX = 0x10007;
    final int MSG_START_BANNER = 0x10008;
    final int MSG_REFRESH_BANNER = 0x10009;
    final int MSG_START_STARTAPP = 0x1000A;
    final int MSG_START_AIRPUSH = 0x1000B;
    final int MSG_SUBMIT_SCORELOOP = 0x1000C;
    final int MSG_UNREGISTER_RECIEVER = 0x1000D;
    final int MSG_SET_MOBCLIX_FLAG = 0x1000E;
    final int MSG_SET_VIRTUAL_KEY = 0x1000F;
    final int MSG_GET_MY_DIALOG = 0x10010;
    final int MSG_SHOW_PAID_PAGE = 0x10011;
    final int MSG_APP_INSTALLED = 0x10012;
    final int MSG_APP_UNINSTALLED = 0x10013;
    
    /**
     * Keys passed to nativeGetID, a separate space from the message codes, so a value shared with
     * one of them, such as 0x1001A, causes no clash.
     */
    final int PARAMETER_ADMOB_ID = 0x10014;
    final int PARAMETER_MOBILE_CORE_ID = 0x10015;
    final int PARAMETER_GAME_ID = 0x10016;
    final int PARAMETER_MORE_URL = 0x10017;
    final int PARAMETER_NOTI_URL = 0x10018;
    final int PARAMETER_CURRENT_VERSION = 0x10019;
    final int PARAMETER_ANDROID_IAP_KEY = 0x1001A;
	final int PARAMETER_CHARTBOOST_APPID = 0x10024;
	final int PARAMETER_CHARTBOOST_APPSIGNATURE = 0x10025;
    
    final int MSG_SHOW_ADS_MORE_WEB = 0x10026;
    
    /**
     * Each is a distinct single bit (1, 2, 4, 8, 16), so several can be combined with | and tested
     * with &.
     */
    final int PUSH_TYPE_DIALOG=0x0001;
	final int PUSH_TYPE_APPWALL=0x0002;
	final int PUSH_TYPE_LOADINGPAGE=0x0004;
	final int PUSH_TYPE_PUSHNOTIFICATION=0x0008;
	final int PUSH_TYPE_ICONAD=0x0010;
	
    /**
     * CPP_resetBannerPosition overwrites this and startBanner reads it, so the last position set
     * applies to banners started afterwards.
     */
    int  mAdGravity = Gravity.CENTER_HORIZONTAL|Gravity.TOP;

    boolean mIsPremium = false;

    /**
     * Filled from native code in onCreate and null until then; they are static so static bridge
     * methods such as CPP_startBanner can read them.
     */
    public static String ADMOBID ;
    public static String MOREURL ;
    public static String MYGAMEID ;
    public static String NOTIURL ;
    public static String CURRENTVERSION ;
    public static String MOBILECOREID;
    public static String CHARTBOOST_APPID;
    public static String CHARTBOOST_APPSIGNATURE;
    
    
    
    private AlertDialog mExitDlg;
    
    
	/**
	 * Set in onCreate and used by the lifecycle callbacks, the ad methods and the delegate.
	 */
	private Chartboost cb;
    /**
     * The activity's content view, which Banner2Manager receives as the container for banners.
     */
    private FrameLayout mLayout;
    private Banner2Manager mBannerManager;

    /**
     * Called by the MobileCore offer wall callback to close the activity once the user confirms.
     */
    public void finishMe()
    {
    	this.finish();
    }
    
	/**
	 * Every static CPP_ method and both finished callbacks dereference this, so none of them may
	 * run before onCreate sets it.
	 */
	public static MainActivity me = null;

	@Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        StartupLauncher.launchFull(this);
        
        // Set before anything else that could lead to a static callback.
        MainActivity.me = this;
        
        // Each value is requested from native code by its PARAMETER_ key; writing through this
        // still assigns the static fields.
        this.ADMOBID = this.nativeGetID(PARAMETER_ADMOB_ID);
        this.MOBILECOREID = this.nativeGetID(PARAMETER_MOBILE_CORE_ID);
        this.MYGAMEID = this.nativeGetID(PARAMETER_GAME_ID);
        this.MOREURL =this.nativeGetID(PARAMETER_MORE_URL);
        this.NOTIURL = this.nativeGetID(PARAMETER_NOTI_URL);
        this.CURRENTVERSION = this.nativeGetID(PARAMETER_CURRENT_VERSION);
        this.CHARTBOOST_APPID = this.nativeGetID(PARAMETER_CHARTBOOST_APPID);
        this.CHARTBOOST_APPSIGNATURE = this.nativeGetID(PARAMETER_CHARTBOOST_APPSIGNATURE);
 
        Log.v(TAG, "ADMOB="+this.ADMOBID);
        Log.v(TAG, "MOBILECOREID="+this.MOBILECOREID);
        Log.v(TAG, "MYGAMEID="+this.MYGAMEID);
        Log.v(TAG, "MOREURL="+this.MOREURL);
        Log.v(TAG, "NOTIURL="+this.NOTIURL);
        Log.v(TAG, "CURRENTVERSION="+this.CURRENTVERSION);
        Log.v(TAG, "CHARTBOOST_APPID="+this.CHARTBOOST_APPID);
        // the signature is a secret, so only whether it is present gets logged
        Log.v(TAG, "CHARTBOOST_APPSIGNATURE="+(this.CHARTBOOST_APPSIGNATURE != null ? "<set>" : "null"));
    	
    	// Chartboost gets the app ID, signature and delegate before startSession and before
    	// onStart calls cb.onStart.
    	cb = Chartboost.sharedChartboost();
		// initialize Chartboost
		String appId = CHARTBOOST_APPID;
		String appSignature = CHARTBOOST_APPSIGNATURE;
		cb.onCreate(this, appId, appSignature, chartBoostDelegate);
		
	    // Notify the beginning of a user session.
		cb.startSession();
	        

 		// Banner2Manager gets the handler so it can post back to this activity's thread.
 		this.mLayout = this.getWindow().getDecorView().findViewById(android.R.id.content);
 		this.mBannerManager = new Banner2Manager(this, this.mLayout, this.mHandler);
        
 		// MobileCore is initialised for the offer wall unit, which showOfferWall and
 		// showMobileCoreExit use.
 		MobileCore.init(this, this.MOBILECOREID, MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.OFFERWALL);

        // the in-app billing public key comes from the native side
        String base64EncodedPublicKey = nativeGetID(PARAMETER_ANDROID_IAP_KEY);
        // Startup stops with an exception while the key still holds the placeholder marker or the
        // package name is still the sample one.
        if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException("Please put your app's public key in MainActivity.java. See README.");
        }
        if (getPackageName().startsWith("com.example")) {
            throw new RuntimeException("Please change the sample's package name! See README.");
        }

        try {
            // Create the helper, passing it our context and the public key to verify signatures with
        	Log.d(TAG, "Creating IAB helper." + base64EncodedPublicKey);
    	    // Any exception while building or starting the helper is only logged, so the game
    	    // keeps running; a later purchase attempt that throws then ends in the warning dialog
    	    // of onBuyItemConsumable.
    	    mHelper = new IabHelper(this, base64EncodedPublicKey);
            // enable debug logging (for a production application, you should set this to false).
            mHelper.enableDebugLogging(true);
            
            // Start setup. This is asynchronous and the specified listener
            // will be called once setup completes.
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                // Runs once setup completes; the inventory query starts only after a successful
                // setup and while the helper is still alive.
                public void onIabSetupFinished(IabResult result) {
                    Log.d(TAG, "Setup finished.");
                    if (!result.isSuccess()) {
                        // Oh no, there was a problem.
                        Log.d(TAG, "Problem setting up in-app billing: " + result);
                        return;
                    }
        
                    // Have we been disposed of in the meantime? If so, quit.
                    if (mHelper == null) return;
        
                    // IAB is fully set up. Now, let's get an inventory of stuff we own.
                    Log.d(TAG, "Setup successful. Querying inventory.");
                    // Ownership is queried so items bought earlier, or never consumed, are handled
                    // by mGotInventoryListener.
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }
            });
    	} catch (Exception ee) {
    		Log.e(TAG,  ee.getMessage()==null?("Error happened during IabHelper setup"+ee.toString()):ee.getMessage());
    	} 

    }
    
 	
	
    	/**
    	 * Store SKUs for each item; the two buy methods map item IDs to these, and the purchase
    	 * and consume listeners map them back to IDs.
    	 */
    	private static final String ITEM_SKU_1 = "diamond200";
        private static final String ITEM_SKU_2 = "diamond600";
        private static final String ITEM_SKU_3 = "diamond1200";
        private static final String ITEM_SKU_4 = "diamond2000";
    	private static final String ITEM_SKU_5 = "no use 2";
    	
    	private static final String ITEM_SKU_1_NON_CONSUMABLE = "no use 3";
    	private static final String ITEM_SKU_2_NON_CONSUMABLE = "no use 4";
    	///////////////////////////////////change the item sku, based on the item id ///////////////////
    	private static final int ITEM_ID_1 = 0x10001;
    	private static final int ITEM_ID_2 = 0x10002;
    	private static final int ITEM_ID_3 = 0x10003;
    	private static final int ITEM_ID_4 = 0x10004;
    	private static final int ITEM_ID_5 = 0x10005;
    	
    	private static final int ITEM_ID_1_NON_CONSUMABLE = 0x100C9;
    	private static final int ITEM_ID_2_NON_CONSUMABLE = 0x100CA;
    	///////////////////////////////////change the item sku, based on the item id ///////////////////

        // (arbitrary) request code for the purchase flow
        static final int RC_REQUEST = 10001;
        
    	// The helper object
        IabHelper mHelper;
    	// Listener that's called when we finish querying the items and subscriptions we own
        IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                Log.d(TAG, "Query inventory finished.");
                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;
                
                // Is it a failure?
                if (result.isFailure()) {
       				Log.d(TAG, "Failed to query inventory: " + result);
                    return;
                } else {
                       Log.d(TAG, "Query inventory was successful.");
                       ///////////////////not consumable //////////////////////
                       boolean mIsNonConsumable1;
               		if(inventory.getPurchase(ITEM_SKU_1_NON_CONSUMABLE)!=null && verifyDeveloperPayload(inventory.getPurchase(ITEM_SKU_1_NON_CONSUMABLE)))
               		{
               				mIsNonConsumable1 = true;
               		}
               		else
               		{
               				mIsNonConsumable1 = false;
               		}
               		 Log.d(TAG, "mIsNonConsumable1 is bought? -> "+(mIsNonConsumable1?"YES":"NO"));
               		if(mIsNonConsumable1)
               		{
               	    	   buyNonConsumableItemFinishedCallback(ITEM_ID_1_NON_CONSUMABLE, true);
               		}
               		
               		boolean mIsNonConsumable2;
               		if(inventory.getPurchase(ITEM_SKU_2_NON_CONSUMABLE)!=null && verifyDeveloperPayload(inventory.getPurchase(ITEM_SKU_2_NON_CONSUMABLE)))
               		{
               				mIsNonConsumable2 = true;
               		}
               		else
               		{
               				mIsNonConsumable2 = false;
               		}
               		 Log.d(TAG, "mIsNonConsumable2 is bought? -> "+(mIsNonConsumable2?"YES":"NO"));
               		if(mIsNonConsumable2)
               		{
               	    	   buyNonConsumableItemFinishedCallback(ITEM_ID_2_NON_CONSUMABLE, true);
               		}
               		
                    ///////////////////not consumable //////////////////////
                
               		///////////////////consumable//////////////////////////////////////////////////////////
                    // consume the first owned consumable item, if any
               		if(inventory.getPurchase(ITEM_SKU_1)!=null && verifyDeveloperPayload(inventory.getPurchase(ITEM_SKU_1)))
               		{
                       		  Log.d(TAG, "We bought "+ITEM_SKU_1+". Consuming it.");
                       		  mHelper.consumeAsync(inventory.getPurchase(ITEM_SKU_1), mConsumeFinishedListener);
               		}
               		else if(inventory.getPurchase(ITEM_SKU_2)!=null && verifyDeveloperPayload(inventory.getPurchase(ITEM_SKU_2)))
               		{
                       		  Log.d(TAG, "We bought "+ITEM_SKU_2+". Consuming it.");
                       		  mHelper.consumeAsync(inventory.getPurchase(ITEM_SKU_2), mConsumeFinishedListener);
               		}
               		else if(inventory.getPurchase(ITEM_SKU_3)!=null && verifyDeveloperPayload(inventory.getPurchase(ITEM_SKU_3)))
               		{
                       		  Log.d(TAG, "We bought "+ITEM_SKU_3+". Consuming it.");
                       		  mHelper.consumeAsync(inventory.getPurchase(ITEM_SKU_3), mConsumeFinishedListener);
               		}
               		else if(inventory.getPurchase(ITEM_SKU_4)!=null && verifyDeveloperPayload(inventory.getPurchase(ITEM_SKU_4)))
               		{
                       		  Log.d(TAG, "We bought "+ITEM_SKU_4+". Consuming it.");
                       		  mHelper.consumeAsync(inventory.getPurchase(ITEM_SKU_4), mConsumeFinishedListener);
               		}
               		else if(inventory.getPurchase(ITEM_SKU_5)!=null && verifyDeveloperPayload(inventory.getPurchase(ITEM_SKU_5)))
               		{
                       		  Log.d(TAG, "We bought "+ITEM_SKU_5+". Consuming it.");
                       		  mHelper.consumeAsync(inventory.getPurchase(ITEM_SKU_5), mConsumeFinishedListener);
               		}
           			else
           			{
           				  Log.d(TAG, "Initial inventory query finished; enabling main UI.");
           			}
                    
               		///////////////////consumable ////////////////////////////////////////////////////////////
                    
                }
            }
        };
	
	

        boolean verifyDeveloperPayload(Purchase p) {
            String payload = p.getDeveloperPayload();      
            return true;
        }
        
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            Log.d(TAG, "onActivityResult("+requestCode+","+resultCode+","+data);
           
            // Pass on the activity result to the helper for handling
            if (mHelper == null) return;

            // Purchase results go to IabHelper first and only unclaimed ones reach the base class;
            // once the helper is disposed, results are dropped before either.
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so handle it ourselves
                super.onActivityResult(requestCode, resultCode, data);
            }
            else {
                Log.d(TAG, "onActivityResult handled by IABUtil.");
            }
        }
        

        // We're being destroyed. It's important to dispose of the helper here!
        @Override
        protected void onDestroy() {
        	// Tears down banners, then Chartboost, then billing; disposing and nulling mHelper
        	// makes any late billing listener return early.
        	if(mBannerManager!=null)
        		mBannerManager.onDestroy();
    		this.cb.onDestroy(this);
            Log.d(TAG, "Destroying IAP helper.");
            if (mHelper != null) {
                mHelper.dispose();
                mHelper = null;
            }
            super.onDestroy();
        }
        
        /**
         * Runs on the handler's thread after CPP_buyItem. It maps the item ID to its SKU and
         * starts the purchase with that SKU as developer payload, so the outcome arrives in
         * mPurchaseFinishedListener. Any exception thrown while launching shows a warning dialog
         * instead.
         */
        public void onBuyItemConsumable(int itemId) {
			try {

				// launch the purchase UI flow.
				// We will be notified of completion via mPurchaseFinishedListener
				Log.d(TAG, "Buy coin button clicked.");
				String currentSKU = "";

				switch (itemId) {
				case ITEM_ID_1:
					currentSKU = ITEM_SKU_1;
					break;
				case ITEM_ID_2:
					currentSKU = ITEM_SKU_2;
					break;
				case ITEM_ID_3:
					currentSKU = ITEM_SKU_3;
					break;
				case ITEM_ID_4:
					currentSKU = ITEM_SKU_4;
					break;
				case ITEM_ID_5:
					currentSKU = ITEM_SKU_5;
					break;
				}
				String payload = currentSKU;

				Log.d(TAG, "Launching purchase flow for coin.");
				Log.d(TAG, "mHelper.launchPurchaseFlow currentSKU = "
						+ currentSKU);
				mHelper.launchPurchaseFlow(this, currentSKU, RC_REQUEST,
						mPurchaseFinishedListener, payload);
			} catch (Exception e1) {
				AlertDialog mWarningDlg = new AlertDialog.Builder(this)
						.setTitle("   Pruchase Failed!  ")
						.setMessage(
								"You can't purchase at this time, but you can continue to use this app.")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int whichButton) {

										// click Submit
										dialog.dismiss();
									}
								}).create();
				mWarningDlg.show();
			}

		}

        /**
         * Works like onBuyItemConsumable for the two non-consumable IDs; mPurchaseFinishedListener
         * reports a success straight away, with no consume step.
         */
        public void onBuyItemNonConsumable(int itemID) {
			try {
				Log.d(TAG, "unlock all level button clicked.");
				String currentSKU = "";

				switch (itemID) {
				case ITEM_ID_1_NON_CONSUMABLE:
					currentSKU = ITEM_SKU_1_NON_CONSUMABLE;
					break;
				case ITEM_ID_2_NON_CONSUMABLE:
					currentSKU = ITEM_SKU_2_NON_CONSUMABLE;
					break;
				}
				String payload = ITEM_SKU_1_NON_CONSUMABLE;

				mHelper.launchPurchaseFlow(this, currentSKU, RC_REQUEST,
						mPurchaseFinishedListener, payload);
			} catch (Exception e1) {
				AlertDialog mWarningDlg = new AlertDialog.Builder(this)
						.setTitle("   Pruchase Failed!  ")
						.setMessage(
								"You can't purchase at this time, but you can continue to use this app.")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int whichButton) {
										dialog.dismiss();
									}
								}).create();
				mWarningDlg.show();
			}
		}
        
    // Callback when consumption is complete
    	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
    	    public void onConsumeFinished(Purchase purchase, IabResult result) {
    	        Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
    	        // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;
    	        boolean isBuySuccessful;
    	        if (result.isSuccess()) {
    	        	isBuySuccessful = true;
    	        }
    	        else {
    	        	isBuySuccessful = false;
    	        }
    	        Log.d(TAG, " consuming result: "+(isBuySuccessful?"SUCCESSFUL":"FAILED"));
    	        // report the outcome of the consumed item to the game
    	        Log.d(TAG, "Consumption successful. now ---- Provisioning:"+purchase.getSku());
    	        
    	        if(purchase.getSku().equalsIgnoreCase(ITEM_SKU_1))
    	        {
    	        	buyConsumableItemFinishedCallback(ITEM_ID_1, isBuySuccessful);
    	        	Log.d(TAG, "nativeBuyConsumableItemFinishedCallback(ITEM_ID_1) called");
    	        		
    	        }
    	        else if(purchase.getSku().equalsIgnoreCase(ITEM_SKU_2))
    	        {
    	        	buyConsumableItemFinishedCallback(ITEM_ID_2, isBuySuccessful);
    	        	Log.d(TAG, "nativeBuyConsumableItemFinishedCallback(ITEM_ID_2) called");
    	        }
    	        else if(purchase.getSku().equalsIgnoreCase(ITEM_SKU_3))
    	        {
    	        	buyConsumableItemFinishedCallback(ITEM_ID_3, isBuySuccessful);
    	        	Log.d(TAG, "nativeBuyConsumableItemFinishedCallback(ITEM_ID_3) called");
    	        }
    	        else if(purchase.getSku().equalsIgnoreCase(ITEM_SKU_4))
    	        {
    	        	buyConsumableItemFinishedCallback(ITEM_ID_4, isBuySuccessful);
    	        	Log.d(TAG, "nativeBuyConsumableItemFinishedCallback(ITEM_ID_4) called");
    	        }
    	        else if(purchase.getSku().equalsIgnoreCase(ITEM_SKU_5))
    	        {
    	        	buyConsumableItemFinishedCallback(ITEM_ID_5, isBuySuccessful);
    	        	Log.d(TAG, "nativeBuyConsumableItemFinishedCallback(ITEM_ID_5) called");
    	        }
    	        else
    	        {
    	        	Log.d(TAG, "OOPS,none of them are the right sku:"+purchase.getSku()+" ITEM_SKU_3="+ITEM_SKU_3);
    	        }   	

    	        Log.d(TAG, "End consumption flow.");
    	    }
    	};
    	
    	// Callback for when a purchase is finished
        IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
                
                // if we were disposed of in the meantime, quit.
                if (mHelper == null) return;
                
                if (result.isFailure()) {
                	   AlertDialog mWarningDlg = new AlertDialog.Builder(MainActivity.this)
                       .setTitle("   Pruchase Failed!  ")
                       .setMessage("Error purchasing: "+ result)
                       .setPositiveButton("OK", new DialogInterface.OnClickListener()      //ok
                       {
                            public void onClick(DialogInterface dialog, int whichButton)
                             {
                                 
                                 dialog.dismiss();
                             }
                       })
                       .create();
               		mWarningDlg.show();
               		Log.d(TAG, "Error purchasing: "+ result);
                    return;
                }
                if (!verifyDeveloperPayload(purchase)) {
                    Log.d(TAG, "Error purchasing. Authenticity verification failed.");
                    return;
                }

                Log.d(TAG, "Purchase successful.");
                String purchasedSKU = purchase.getSku();
                Log.d(TAG, "purchage sku="+purchasedSKU);
                // Exact-case comparison here, unlike the case-insensitive one in the consume
                // listener.
                if (purchasedSKU.equals(ITEM_SKU_1_NON_CONSUMABLE)) {
                    // bought unlockIndex1 
                    Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");
                	buyNonConsumableItemFinishedCallback(ITEM_ID_1_NON_CONSUMABLE, true);
                } else if (purchasedSKU.equals(ITEM_SKU_2_NON_CONSUMABLE)) {
                        // bought unlockIndex2
                        Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");
                    	buyNonConsumableItemFinishedCallback(ITEM_ID_2_NON_CONSUMABLE, true);
                	
                } else {
                    Log.d(TAG, "Purchase is gas. Starting gas consumption.");
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                }
            }
        };

   
	
    
    /**
     * Packs the item ID into arg1 and the flag into arg2 as 1 or 0; the handler rebuilds the
     * boolean and forwards both to native code on the GL thread.
     */
    public static void buyConsumableItemFinishedCallback(int itemID, boolean isSuccessful)
    {

    	Message msg = me.mHandler.obtainMessage(me.MSG_BUY_CONSUMABLE_ITEM_FINISHED);
		msg.arg1 = itemID;
		msg.arg2 =(isSuccessful? 1 : 0);
		
		
		me.mHandler.sendMessage(msg);
    }
    /**
     * Same packing as buyConsumableItemFinishedCallback, for non-consumable items.
     */
    public static void buyNonConsumableItemFinishedCallback(int itemID, boolean isSuccessful)
    {

    	Message msg = me.mHandler.obtainMessage(me.MSG_BUY_NON_CONSUMABLE_ITEM_FINISHED);
		msg.arg1 = itemID;
		msg.arg2 =(isSuccessful? 1 : 0);
		me.mHandler.sendMessage(msg);
		
    }
    
    /**
     * Entry point for native code: it posts the item ID to mHandler, so the purchase flow is
     * launched on the activity's thread rather than the caller's.
     */
    public static void CPP_buyItem(int itemID)
    {
    	  
    	Message msg = me.mHandler.obtainMessage(me.MSG_BUY_CONSUMABLE_ITEM);
		msg.arg1 = itemID;
		
		me.mHandler.sendMessage(msg);
    }
    
    /**
     * Same as CPP_buyItem, routed to onBuyItemNonConsumable.
     */
    public static void CPP_buyItemNonConsumable(int itemID)
    {    	  
    	Message msg = me.mHandler.obtainMessage(me.MSG_BUY_NON_CONSUMABLE_ITEM);
		msg.arg1 = itemID;
		me.mHandler.sendMessage(msg);
    }
    
    /**
     * Maps 1 to 6 to a gravity, so 5 gives BOTTOM|CENTER_HORIZONTAL, then posts a reset. Any other
     * value keeps the previous gravity and still posts the reset, which realigns the banner to it.
     */
    public static void CPP_resetBannerPosition(int adPosition)
    {
    	  switch (adPosition)
    	  {
    	  case 1: //top-left
    		  me.mAdGravity = (Gravity.TOP|Gravity.LEFT);
    		  break;
    	  case 2: //top-center
    		  me.mAdGravity = (Gravity.TOP|Gravity.CENTER_HORIZONTAL);
    		  break;
    	  case 3: //top-right 
    		  me.mAdGravity = (Gravity.TOP|Gravity.RIGHT);
    		  break;
    	  case 4: //bottom-left
    		  me.mAdGravity = (Gravity.BOTTOM|Gravity.LEFT);
    		  break;
    	  case 5: //bottom-center
    		  me.mAdGravity = (Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
    		  break;
    	  case 6: //bottom right
    		  me.mAdGravity = (Gravity.BOTTOM|Gravity.RIGHT);
    		  break; 
    	  }
    
    	 
    	  me.mHandler.sendEmptyMessage(me.MSG_RESET_BANNER_POSITION);
    }
    
    /**
     * Built with the no-argument Handler constructor while the activity is constructed, so it is
     * bound to that thread's looper and every case runs there; the static bridge methods only post
     * to it.
     */
    private final Handler mHandler = new Handler() {
        	@Override
    	    public void handleMessage(Message msg) {
    	        switch (msg.what) {
    	        case MSG_SHOW_ADS_BANNER:
    	        	showBanner();
    	            break;
    	        case MSG_HIDE_ADS_BANNER:
    	        	hideBanner();
    	        	break;
    	        case MSG_ADS_START_BANNER:
    	        	startBanner(msg);
    	        	break;
    	        case MSG_ADS_REFRESH_BANNER:
    	        	refreshBanner();
    	        	break;
    	            
			case MSG_SHOW_ADS_MORE:
				showMore();
    			break;
			case MSG_SHOW_ADS_INTERSTITIAL:
				showInterstitial();
				break;
			// Both exit codes end the process at once through showExitDialog.
			case MSG_SHOW_EXIT_DLG:
				showExitDialog();
    			break;
			case MSG_EXIT:
				showExitDialog();
				break;	
			case MSG_SHOW_OFFERWALL:
				showOfferWall();
				break;	
			case MSG_BUY_CONSUMABLE_ITEM:
				onBuyItemConsumable(msg.arg1);
				break;
			case MSG_BUY_NON_CONSUMABLE_ITEM:
				onBuyItemNonConsumable(msg.arg1);
				break;
			case MSG_BUY_NON_CONSUMABLE_ITEM_FINISHED:
				// we need to call it on cocos2d-x thread
			       Log.d(TAG, "nativeBuyNonConsumableItemFinishedCallback called by mHandler");
				final int itemID = msg.arg1;
				// Any non-zero arg2 counts as success.
				final boolean isSuccessful = msg.arg2 != 0;
				me.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						nativeBuyNonConsumableItemFinishedCallback(itemID, isSuccessful);
					}
				});
				break;
			case MSG_BUY_CONSUMABLE_ITEM_FINISHED:
			        // we need to call it on cocos2d-x thread
			        Log.d(TAG, "nativeBuyConsumableItemFinishedCallback called by mHandler");
				final int itemID2 = msg.arg1;
				final boolean isSuccessful2 = msg.arg2 != 0;
				me.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						nativeBuyConsumableItemFinishedCallback(itemID2, isSuccessful2);
					}
				});

				break;

			case MSG_RESET_BANNER_POSITION:
				mBannerManager.resetBannerPosition(mAdGravity);//正在显示的广告与此对齐
				break;
			case MSG_SHOW_ADS_MORE_WEB:
				showMoreWeb();
				break;
    	        default:
    	            break;
    	        }
    	    }

    };
    
    
    /**
     * Every should-request and should-display query answers true. A dismissed interstitial is
     * cached again for the same location, and a failed More Apps load falls back to the web page
     * through MSG_SHOW_ADS_MORE_WEB.
     */
    private ChartboostDelegate chartBoostDelegate = new ChartboostDelegate() {
    	
    	@Override
    	public boolean shouldDisplayInterstitial(String location) {
    		Log.i(TAG, "SHOULD DISPLAY INTERSTITIAL '" + location + "'?");

    		return true;
    	}

    @Override
			public boolean shouldRequestInterstitial(String location) {
    	Log.i(TAG, "SHOULD REQUEST INSTERSTITIAL '" + location + "'?");
    	return true;
    	}
    
   	@Override
   	public void didCacheInterstitial(String location) {
   		Log.i(TAG, "INTERSTITIAL '" + location + "' CACHED");
   	}
   	
   	public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) 
    {
    	Log.i(TAG, "INTERSTITIAL '" + location + "' REQUEST FAILED"+error.toString());
    }

   	public void didDismissInterstitial(String location) 
   	{//点击X关闭广告时的回调
   		// Caching right after dismissal prepares the next interstitial for that location, such as
   		// the one requested in onStart.
   		cb.cacheInterstitial(location);
   		
   		Log.i(TAG, "INTERSTITIAL '" + location + "' DISMISSED");
   	}
   	

   	public void didCloseInterstitial(String location) 
    {
    	Log.i(TAG, "INSTERSTITIAL '" + location + "' CLOSED");
    }

    public void didClickInterstitial(String location) 
    {
    	Log.i(TAG, "DID CLICK INTERSTITIAL '" + location + "'");
    }

    public void didShowInterstitial(String location)
    {
    	Log.i(TAG, "INTERSTITIAL '" + location + "' SHOWN");
    }

    @Override
    public boolean shouldDisplayLoadingViewForMoreApps() {
    	return true;
    }
    
    @Override
    public boolean shouldRequestMoreApps() {
    	return true;
    }

    @Override
    public boolean shouldDisplayMoreApps() {
    	Log.i(TAG, "SHOULD DISPLAY MORE APPS?");

    	return true;
    	
    }

    @Override
    public void didFailToLoadMoreApps(CBError.CBImpressionError error) {
    	Log.i(TAG, "MORE APPS REQUEST FAILED:"+error.toString()+" Now we show the web version");

    	
    	// Posted rather than called directly, so showMoreWeb starts its activity on the handler's
    	// thread.
    	me.mHandler.sendEmptyMessage(me.MSG_SHOW_ADS_MORE_WEB);
    	
    }

    @Override
    public void didCacheMoreApps() {
    	Log.i(TAG, "MORE APPS CACHED");
    }
    
    @Override
    public void didDismissMoreApps() {
    	Log.i(TAG, "MORE APPS DISMISSED");

    }

    @Override
    public void didCloseMoreApps() {
    	Log.i(TAG, "MORE APPS CLOSED");
        
    }

    @Override
    public void didClickMoreApps() {
    	Log.i(TAG, "MORE APPS CLICKED");

    }

    @Override
    public void didShowMoreApps() {
    	Log.i(TAG, "MORE APPS SHOWED");
		
    }
    
	@Override
	public boolean shouldRequestInterstitialsInFirstSession() {
		return true;
	}
	
	@Override
	public void didFailToRecordClick(String uri,

	CBError.CBClickError error) {

	}

	@Override
	public boolean shouldPauseClickForConfirmation(

	Chartboost.CBAgeGateConfirmation callback) {

		// Returning false lets clicks go ahead without a confirmation pause.
		return false;

	}
    
    };
    
    @Override
    protected void onStart() {
      super.onStart();
      // cb.onStart follows super.onStart, and an interstitial is then requested on every start,
      // including a return from the background.
      cb.onStart(this);
      cb.showInterstitial();
    }
	@Override
	protected  void onStop() {
      super.onStop();
    // Notify Chartboost session end.
	  cb.onStop(this);
	}
    
    /**
     * Banner2Manager is resumed after the base class here and paused before it in onPause.
     */
    public void onResume() {
    	super.onResume();
    	
    	 if(mBannerManager!=null)
         	mBannerManager.onResume();

    }
    
    public void onPause() {
    	 if(mBannerManager!=null)
         	mBannerManager.onPause();
        super.onPause();
    }
   
    //////////////////////////
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
    	Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
    	// RGB565, the default Exynos4 rendering 5,6,5 setting
    	glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
    	return glSurfaceView;
    }
    //////////////////////////
    
    public void showBanner()
    {
    	Log.v("", "showBanner called");
    	
    	this.mBannerManager.showBanner();
    	
    }
    
    public void startBanner(Message msg)
    {
    	Log.v("", "startBanner called");
    	try {
    		// arg1 carries the banner type and obj the ad unit ID set by CPP_startBanner; any
    		// exception, such as from a non-String obj, is printed and ignored.
    		this.mBannerManager.startBanner(msg.arg1,(String) msg.obj,mAdGravity);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    public void refreshBanner()
    {
    	// Only logs, so MSG_ADS_REFRESH_BANNER has no further effect.
    	Log.v("", "refreshBanner called");
    }
    
    public void hideBanner()
    {    	
    	Log.v("", "hideBanner called");
    	this.mBannerManager.hideBanner();
    }
    
    public void showMore()
    {	
    	Log.v(TAG, "showMore called");
    
    	// The version string play asks Chartboost for More Apps, and any other value opens the web
    	// page directly; if Chartboost fails to load, its delegate falls back to the web page as
    	// well.
    	if(CURRENTVERSION.equalsIgnoreCase("play"))
    	{
    		 cb.showMoreApps();
    	}
    	else {
    		showMoreWeb();
    	}
    }
    
    public void showMoreWeb(){
		try {
			 Log.v(TAG, "start to load more page");
			 Intent intent = new Intent();
			 
			 // Produces MOREURL?gameid=<id>&ver=<version>&model=<model>&l=<country>; a null
			 // country is added as the text null, and failures such as a locale with no
			 // three-letter code are only logged.
			 String finalUrl = MOREURL+ "?gameid="+MYGAMEID+"&ver="+CURRENTVERSION+"&model="+Build.MODEL+"&l="+getLocale(this);
			 intent.putExtra("url", finalUrl);
	        // Feature2Activity receives the address through the url extra.
	        intent.setClass(this, Feature2Activity.class);
			startActivity(intent);
		} catch (Exception e){
			Log.v(TAG, "exception!"+e.getMessage());
		}
    }

    public void showInterstitial()
    {
    	Log.v(TAG, "showInterstitial called");
    	cb.showInterstitial();
    }
    
    
    public void showExitDialog()
    {
    	// Ends the process immediately with status 0; no dialog is shown and activity callbacks
    	// such as onDestroy do not run first.
    	System.exit(0);
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	Log.v("", "onKeyDown");
    	// Only logs, so key handling, including Back, is left to the base class.
    	return super.onKeyDown(keyCode, event);
    }
    
    
    public static void CPP_showExitDialog()
    {
    	
    	// Posts to the handler, which ends the process the same way CPP_exit does.
    	me.mHandler.sendEmptyMessage(me.MSG_SHOW_EXIT_DLG);
    	
    }
    
    
    public static void CPP_exit()
    {
    	me.mHandler.sendEmptyMessage(me.MSG_EXIT);
    }
    
    public static void CPP_showOfferWall()
    {
    	me.mHandler.sendEmptyMessage(me.MSG_SHOW_OFFERWALL);
    }
    
    
	public static void CPP_startBanner()
	{
		//show an ad now.
		int nBannerType = 1;
		
		// Type 1 goes in arg1, 0 in arg2 and ADMOBID as obj; ADMOBID is read at posting time, so
		// onCreate must already have filled it.
		Message msg = me.mHandler.obtainMessage(me.MSG_ADS_START_BANNER, nBannerType, 0, ADMOBID);

		me.mHandler.sendMessage(msg);
	}
	
	
	public static void CPP_refreshBanner()
	{
		me.mHandler.sendEmptyMessage(me.MSG_ADS_REFRESH_BANNER);
	}
	
	
	public static void CPP_showBanner()
	{
		Log.v("", "CPP_showBanner invoked");
		me.mHandler.sendEmptyMessage(me.MSG_SHOW_ADS_BANNER);
	}
    
    public static void CPP_hideBanner()
    {
    	me.mHandler.sendEmptyMessage(me.MSG_HIDE_ADS_BANNER);
    }
    
    public static void CPP_showMore()
    {
    	me.mHandler.sendEmptyMessage(me.MSG_SHOW_ADS_MORE);
    }
    
    
    public static void CPP_showInterstitial()
    {
    	me.mHandler.sendEmptyMessage(me.MSG_SHOW_ADS_INTERSTITIAL);
    }
    
   
    
  
    
    
    /**
     * Returns the SIM operator code from TelephonyManager, or null when the service is unavailable
     * or the call throws.
     */
    public static String getSimOperator(Context ctx){
    	 String ret = null;
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) { 
                ret = tm.getSimOperator();
            } 
        } catch (Exception e) { 
            // This means we can't get operator       
         } 
           return ret;
     }
    
     /**
      * Returns the three-letter ISO country of the configuration locale, for example USA for
      * en_US, or null if any link in the chain is null; getISO3Country throws
      * MissingResourceException when no three-letter code exists.
      */
     public String getLocale(Context context) {
         String ret = null;
         if( context != null &&
             context.getResources() != null &&
             context.getResources().getConfiguration() != null &&
             context.getResources().getConfiguration().locale != null ) {
             ret = context.getResources().getConfiguration().locale.getISO3Country();
        }
        return ret;
    }

  
  
    /**
     * Shows the MobileCore offer wall and finishes the activity once the callback confirms,
     * whatever the confirmation type; errors are only printed.
     */
    public void showMobileCoreExit(){
    	try {
            CallbackResponse res = new CallbackResponse() {  
                @Override  
                public void onConfirmation(TYPE arg0) {  
                      finishMe();  
                }  
            };
           
            MobileCore.showOfferWall(this, res);//exit mobile core ads  
		} catch (Exception e) {
			e.printStackTrace();
		}  	
    }

     /**
      * The callback ignores the confirmation, so the game keeps running underneath the offer wall;
      * errors are only printed.
      */
     private void showOfferWall(){
		Log.v("", "showOfferWall invoked");
    	
    		try {
                CallbackResponse res = new CallbackResponse() {  
                    @Override  
                    public void onConfirmation(TYPE arg0) {  
                           //也可以根据这里的ui不可用来暂停游戏
                    }  
                };
               
                
				MobileCore.showOfferWall(this, res);
			} catch (Exception e) {
				e.printStackTrace();
			}  	
	}
    
	/**
	 * Returns the configuration string for a PARAMETER_ key.
	 */
	public static native String nativeGetID(int parameter);

	/**
	 * Both are called only from Runnables that mHandler passes to runOnGLThread, so native code
	 * gets purchase results on its GL thread.
	 */
	public static native void nativeBuyConsumableItemFinishedCallback(int itemID, boolean isSuccessful);
	public static native void nativeBuyNonConsumableItemFinishedCallback(int itemID, boolean isSuccessful);
	
	
 
}
