/*
 * Drives the sign-in screen end to end under Robolectric against the host's test server. It covers
 * a guest sign-up, an empty guest name, a Facebook sign-in and a Facebook connect that the server
 * refuses. Each test opens Login through the launcher and acts on its views. It then checks the
 * outcome in three places: the DataService session, the server's records and the main-user row
 * that SyncAdapter reads from storage.
 */
package com.telsanex.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.telsanex.quiz.data.DataService;
import com.telsanex.quiz.data.beans.User;
import com.telsanex.quiz.data.sync.SyncAdapter;
import com.telsanex.quiz.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Rule
    public final AppHost host = new AppHost();

    @Before
    public void setUp() {
        // Main would open the tutorial (job 15) on top at first start.
        DataService.getInstance().setTutorialRead(true);
    }

    /**
     * Launches the app from its launcher entry and returns the Login activity the splash hands
     * over to, so each test starts where a user would.
     */
    private LoginActivity openLogin() {
        host.launch();
        return host.waitFor(LoginActivity.class, 10000);
    }

    /**
     * The stored row can lag behind the session, so it is polled until it carries the expected
     * display name rather than read once.
     */
    private User waitForMainUser(String displayName) {
        host.waitFor("the main user row", () -> {
            User user = SyncAdapter.readMainUser(AppHost.app());
            return user != null && displayName.equals(user.getDisplayName());
        }, 10000);
        // Read again because the condition lambda cannot hand its User out; by now the row has
        // already matched.
        return SyncAdapter.readMainUser(AppHost.app());
    }

    /** A guest name with the characters that structure JSON: it reaches the server and the header as typed. */
    private static final String NAME = "Zoé \"Zozo\", {la 1re}: \\o/";

    @Test
    public void guestSignUpReachesMainWithUserStored() {
        LoginActivity login = openLogin();
        View form = login.findViewById(R.id.main_container);
        // The form starts pushed down (translation above zero). The guest button slides it to
        // zero, so waiting for zero shows the slide finished before any typing.
        assertTrue(form.getTranslationY() > 0);
        login.findViewById(R.id.btn_login_guest).performClick();
        host.waitFor("the form to slide in", () -> form.getTranslationY() == 0, 5000);
        EditText field = login.findViewById(R.id.et_login);
        field.setText(NAME);
        // Submits from the keyboard's Done action, not the submit button, so this test covers the
        // editor-action path of the form.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);

        MainActivity main = host.waitFor(MainActivity.class, 10000);
        // The server is searched by the exact typed NAME, so a match also shows the name arrived
        // unaltered. The same id must then appear in the session and in the stored row.
        String userId = host.server().findUserIdByDisplayName(NAME);
        assertEquals(userId, DataService.getInstance().getUserId());
        assertTrue(DataService.getInstance().isConnected());
        assertFalse(DataService.getInstance().getGuestToken().isEmpty());
        assertEquals(userId, waitForMainUser(NAME).getId());
        // The drawer header is polled as well, because it fills in after Main has started.
        host.waitFor("the drawer header", () -> NAME.equals(((TextView) main.findViewById(R.id.user_name)).getText().toString()), 5000);
        // Last, the server must hold at least one push device token for this user.
        host.waitFor("the push channel", () -> !host.server().getDeviceTokens(userId).isEmpty(), 10000);
    }

    @Test
    public void emptyNameShowsErrorAndSendsNothing() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.btn_login_guest).performClick();
        View submit = login.findViewById(R.id.btn_go_login_guest);
        // With the guest form open and nothing typed, submitting must put the required-field error
        // on the field. The submit button must stay visible and its progress view stay gone, so no
        // request is under way.
        submit.performClick();

        assertEquals(login.getString(R.string.error_activity_field_required),
                ((EditText) login.findViewById(R.id.et_login)).getError().toString());
        assertEquals(View.VISIBLE, submit.getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.progress_guest).getVisibility());
    }

    @Test
    public void facebookSignInReachesMain() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.btn_login).performClick();
        // Completes the Facebook login as the account "Camille Durand"; the server then knows the
        // user by that display name.
        host.facebookLogin("Camille Durand", 10000);

        host.waitFor(MainActivity.class, 10000);
        // Both the app's Facebook flag and the Facebook SDK's current token must be set after a
        // successful connect.
        assertTrue(DataService.getInstance().isFacebookConnected());
        assertNotNull(AccessToken.getCurrentAccessToken());
        String userId = host.server().findUserIdByDisplayName("Camille Durand");
        assertEquals(userId, DataService.getInstance().getUserId());
        assertEquals(userId, waitForMainUser("Camille Durand").getId());
    }

    @Test
    public void refusedFacebookConnectLogsOut() {
        // Set before launching, so the connect that follows the Facebook login is already refused.
        host.server().setRefuseFacebookConnect(true);
        LoginActivity login = openLogin();
        View button = login.findViewById(R.id.btn_login);
        button.performClick();
        host.facebookLogin("Camille Durand", 10000);

        // The toast is the first sign the failure was handled. The checks after it expect the
        // screen reset for a retry (button enabled, spinner gone) and the sign-in fully undone: no
        // Facebook token, no connected flag, an empty user id, and Login still current.
        host.waitFor("the error toast", () -> login.getString(R.string.toast_connect_exception)
                .equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(button.isEnabled());
        assertEquals(View.GONE, login.findViewById(R.id.progress_fb).getVisibility());
        assertNull(AccessToken.getCurrentAccessToken());
        assertFalse(DataService.getInstance().isFacebookConnected());
        assertEquals("", DataService.getInstance().getUserId());
        assertTrue(host.current() instanceof LoginActivity);
    }
}
