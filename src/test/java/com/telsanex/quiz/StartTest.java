package com.telsanex.quiz;

import static org.junit.Assert.assertTrue;

import com.telsanex.quiz.ui.activity.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void freshInstallLeadsToLogin() {
        assertTrue(host.launch() instanceof SplashActivity);
        host.waitFor(LoginActivity.class, 10000);
    }
}
