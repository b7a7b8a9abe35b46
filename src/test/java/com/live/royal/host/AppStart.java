package com.live.royal.host;

import android.app.Activity;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README, "Start"): runs the app from its launcher under Robolectric, then the
 * steps of -Dsteps (comma-separated: "id" or "words" clicks the view of that id or that shows those
 * words, "id=text" types into it), prints the screen it lands on and writes it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Activity screen = AppHost.start();
        for (String step : System.getProperty("steps", "").split(",")) {
            if (step.contains("=")) {
                AppHost.type(screen, step.substring(0, step.indexOf('=')).trim(), step.substring(step.indexOf('=') + 1));
            } else if (!step.trim().isEmpty()) {
                screen = AppHost.click(screen, step.trim());
            }
            // A screen that closed leaves the last one opened before it shown.
            if (screen.isFinishing()) {
                for (Activity shown : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
                    screen = shown.isFinishing() ? screen : shown;
                }
            }
        }
        System.out.println(AppHost.screen(screen));
        AppHost.png(screen, new File("target/screen.png"));
    }
}
