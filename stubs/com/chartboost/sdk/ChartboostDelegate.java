// Stand-in for the Chartboost ad SDK: what the app is asked and told about its ads.
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

public interface ChartboostDelegate {
    boolean shouldDisplayInterstitial(String location);

    boolean shouldRequestInterstitial(String location);

    void didCacheInterstitial(String location);

    void didFailToLoadInterstitial(String location, CBError.CBImpressionError error);

    boolean shouldDisplayLoadingViewForMoreApps();

    boolean shouldRequestMoreApps();

    boolean shouldDisplayMoreApps();

    void didFailToLoadMoreApps(CBError.CBImpressionError error);

    void didCacheMoreApps();

    void didDismissMoreApps();

    void didCloseMoreApps();

    void didClickMoreApps();

    void didShowMoreApps();

    boolean shouldRequestInterstitialsInFirstSession();

    void didFailToRecordClick(String uri, CBError.CBClickError error);

    boolean shouldPauseClickForConfirmation(Chartboost.CBAgeGateConfirmation callback);
}
