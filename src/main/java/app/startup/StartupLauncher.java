package app.startup;

import android.app.Activity;
import android.view.WindowManager;

public class StartupLauncher {
    // puts the starting activity into full screen
    public static void launchFull(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
