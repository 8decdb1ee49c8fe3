/*
 * Starts the app from its launcher entry under Robolectric in three states: a fresh install, a
 * launch left and returned to, and a guest session already stored. Each test checks which screen
 * the splash hands over to.
 */
package com.telsanex.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.telsanex.quiz.data.DataService;
import com.telsanex.quiz.data.LoginUtils;
import com.telsanex.quiz.ui.activity.MainActivity;
import com.telsanex.quiz.ui.activity.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the launcher activity shows the version, then opens Login or Main. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void freshInstallLeadsToLogin() {
        SplashActivity splash = (SplashActivity) host.launch();
        // The splash label is "v1.0" followed by the beta suffix resource.
        assertEquals("v1.0" + splash.getString(R.string.splash_beta),
                ((TextView) splash.findViewById(R.id.splash_logo)).getText().toString());
        host.waitFor(LoginActivity.class, 10000);
    }

    @Test
    public void leavingTheSplashAndComingBackStillOpensLogin() {
        host.launch();
        // Leaving while the splash is showing and coming back must still end on Login.
        host.leaveAndReturn();
        host.waitFor(LoginActivity.class, 10000);
    }

    @Test
    public void storedSessionLeadsToMain() {
        // Signs up directly through LoginUtils with a null callback, skipping the Login screen.
        // The tutorial is then marked read so that Main is not covered by it.
        LoginUtils.signUpGuest(AppHost.app(), "Zoé", null);
        host.waitFor("the session", () -> DataService.getInstance().isConnected(), 10000);
        DataService.getInstance().setTutorialRead(true);
        assertTrue(host.launch() instanceof SplashActivity);
        host.waitFor(MainActivity.class, 10000);
    }
}
