// Stand-in for the Chartboost ad SDK. There is no ad network here: each request asks the delegate
// whether to make it and, where it says yes, reports to the delegate that no ad could be loaded.
package com.chartboost.sdk;

import android.app.Activity;

import com.chartboost.sdk.Model.CBError;

public class Chartboost {
    private static final String DEFAULT_LOCATION = "Default";
    private static Chartboost sharedChartboost;
    private ChartboostDelegate delegate;

    public interface CBAgeGateConfirmation {
    }

    public static Chartboost sharedChartboost() {
        if (sharedChartboost == null) sharedChartboost = new Chartboost();
        return sharedChartboost;
    }

    public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
        this.delegate = delegate;
    }

    public void startSession() {
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void showInterstitial() {
        cacheInterstitial(DEFAULT_LOCATION);
    }

    public void cacheInterstitial(String location) {
        if (delegate.shouldRequestInterstitial(location)) {
            delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
        }
    }

    public void showMoreApps() {
        if (delegate.shouldRequestMoreApps()) {
            delegate.didFailToLoadMoreApps(CBError.CBImpressionError.NO_AD_FOUND);
        }
    }
}
