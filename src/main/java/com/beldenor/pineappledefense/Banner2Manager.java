/*
 * Places a single AdMob banner in the game's FrameLayout and passes visibility, position and
 * lifecycle calls on to it. startBanner must come first: its first call creates the AdView and
 * adds it at the given gravity, and later calls only load a fresh ad into that same view. Before
 * that, mAdView is null and every other method does nothing.
 */
package com.beldenor.pineappledefense;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

// Shows the AdMob banner over the game's layout.
public class Banner2Manager {
    private final Activity mActivity;
    private final FrameLayout mLayout;
    private AdView mAdView;

    public Banner2Manager(Activity activity, FrameLayout layout, Handler handler) {
        this.mActivity = activity;
        this.mLayout = layout;
    }

    public void startBanner(int type, String adUnitId, int gravity) {
        // A repeat call keeps the existing view, so the layout never holds two banners, and the ad
        // unit and gravity passed to later calls have no effect.
        if (mAdView == null) {
            mAdView = new AdView(mActivity);
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId(adUnitId);
            mLayout.addView(mAdView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, gravity));
        }
        mAdView.loadAd(new AdRequest.Builder().build());
    }

    public void showBanner() {
        if (mAdView != null) mAdView.setVisibility(View.VISIBLE);
    }

    public void hideBanner() {
        if (mAdView != null) mAdView.setVisibility(View.GONE);
    }

    public void resetBannerPosition(int gravity) {
        if (mAdView != null) {
            // The cast holds because startBanner added the view with FrameLayout.LayoutParams.
            // Setting them back makes the layout apply the new gravity.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mAdView.getLayoutParams();
            params.gravity = gravity;
            mAdView.setLayoutParams(params);
        }
    }

    public void onPause() {
        if (mAdView != null) mAdView.pause();
    }

    public void onResume() {
        if (mAdView != null) mAdView.resume();
    }

    public void onDestroy() {
        if (mAdView != null) mAdView.destroy();
    }
}
