package com.telsanex.quiz;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app as its users do, under Robolectric: the stand-in server, then the Application and
 * the MAIN/LAUNCHER activity from the manifest; runs the main looper in real time (with the
 * host's part: activities started, requested syncs run), then prints the screen reached with its
 * texts and saves a picture of it. Run: mvn test -Dtest=Launcher [-Dlaunch.seconds=8]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void launch() throws Exception {
        long seconds = Long.getLong("launch.seconds", 8);
        host.launch();
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            host.run(200);
            host.runRequestedSyncs(10000);
        }
        Activity activity = host.current();
        File picture = new File("target/launcher.png");
        AppHost.screenshot(activity, picture);
        System.out.println("Screen reached: " + activity.getClass().getName());
        for (String text : AppHost.texts(activity)) {
            System.out.println("  " + text);
        }
        System.out.println("Picture: " + picture.getAbsolutePath());
    }
}
