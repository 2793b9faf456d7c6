// Stand-in for the AdMob SDK's banner view. There is no ad network here: the banner is a plain
// placeholder of the banner's size, a solid bar that shows where the ad stands.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(255, 200, 0));
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void loadAd(AdRequest request) {
        setMinimumWidth(dp(adSize.width));
        setMinimumHeight(dp(adSize.height));
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
