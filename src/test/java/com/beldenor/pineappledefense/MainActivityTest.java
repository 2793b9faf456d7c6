/*
 * Checks MainActivity under Robolectric: a full-screen start with a Cocos2dxGLSurfaceView, the
 * banner calls, the more-games page, the offer-wall exit and the SIM operator lookup. The static
 * CPP_ methods are called directly, and the main looper is idled before each check, as their
 * effect is expected only after posted tasks run.
 */
package com.beldenor.pineappledefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets a freshly set-up
     * activity.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final ViewGroup content = activity.findViewById(android.R.id.content);

    /**
     * Runs the tasks posted to the main looper; the CPP_ calls are checked only after this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsFullScreenWithNativeSettingsAndGlView() {
        assertEquals("play", MainActivity.CURRENTVERSION);
        assertEquals("http://localhost/more", MainActivity.MOREURL);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
    }

    @Test
    public void bannerStartsAtGravityMovesHidesAndShows() {
        MainActivity.CPP_startBanner();
        idle();
        // The test expects the banner as the content view's last child, added on top of the game's
        // layout.
        AdView banner = (AdView) content.getChildAt(content.getChildCount() - 1);
        assertEquals("admob-banner-unit", banner.getAdUnitId());
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);

        // The test expects position 6 to become BOTTOM|RIGHT on the same view, which is moved, not
        // replaced.
        MainActivity.CPP_resetBannerPosition(6);
        idle();
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);

        MainActivity.CPP_hideBanner();
        idle();
        assertEquals(View.GONE, banner.getVisibility());
        MainActivity.CPP_showBanner();
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    private String moreUrlShown() {
        MainActivity.CPP_showMore();
        idle();
        // The next started activity must be Feature2Activity. Building it from that same intent
        // checks that its WebView loads exactly the url extra.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Feature2Activity.class.getName(), started.getComponent().getClassName());
        Feature2Activity page = Robolectric.buildActivity(Feature2Activity.class, started).setup().get();
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(started.getStringExtra("url"), shadowOf(webView).getLastLoadedUrl());
        return started.getStringExtra("url");
    }

    @Test
    public void showMoreOpensTheMorePageWhenNoMoreAppsLoadAndInOtherVersions() {
        // The expected query ends with the device model and the three-letter country code of the
        // locale.
        String query = "&model=" + Build.MODEL + "&l=" + activity.getResources().getConfiguration().locale.getISO3Country();
        assertEquals("http://localhost/more?gameid=pineappledefense&ver=play" + query, moreUrlShown());

        // CURRENTVERSION is read when the url is built, so changing it changes the ver parameter
        // of the next url.
        MainActivity.CURRENTVERSION = "web";
        assertEquals("http://localhost/more?gameid=pineappledefense&ver=web" + query, moreUrlShown());
    }

    @Test
    public void offerWallExitFinishesTheActivity() {
        // Expected to finish the activity directly.
        activity.showMobileCoreExit();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void simOperatorIsRead() {
        TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // getSimOperator should return the value set on the shadow unchanged.
        shadowOf(tm).setSimOperator("31026");
        assertEquals("31026", MainActivity.getSimOperator(activity));
    }
}
