package com.beldenor.pineappledefense;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

// Starts the game as Android does, with the Play Store's billing stand-in to bind to, and prints its log.
// Run by the README's start command alone.
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void start() throws InterruptedException {
        ShadowLog.stream = System.out;
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), new BillingServiceStandIn());
        Robolectric.buildActivity(MainActivity.class).setup();
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
