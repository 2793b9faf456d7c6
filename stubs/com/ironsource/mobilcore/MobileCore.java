// Stand-in for the MobileCore offer-wall SDK. There are no offers here: the wall closes at once
// and tells the callback so.
package com.ironsource.mobilcore;

import android.app.Activity;

public class MobileCore {
    public enum LOG_TYPE { PRODUCTION }

    public enum AD_UNITS { OFFERWALL }

    public static void init(Activity activity, String devHash, LOG_TYPE logType, AD_UNITS... adUnits) {
    }

    public static void showOfferWall(Activity activity, CallbackResponse callback) {
        callback.onConfirmation(CallbackResponse.TYPE.OFFERWALL_CLOSED);
    }
}
