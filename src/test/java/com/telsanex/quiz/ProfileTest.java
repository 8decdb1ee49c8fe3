/*
 * Checks ProfileActivity, opened by openProfile after a guest sign-up and the first-run tutorial.
 * One test saves edited fields and reads the result back from the server's users endpoint, then
 * tries an empty name. The other confirms logout through the dialog and checks the session ends.
 */
package com.telsanex.quiz;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.telsanex.quiz.data.DataService;
import com.telsanex.quiz.ui.activity.ProfileActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void savingUpdatesTheServerAndARefusalToastsTheFailure() {
        ProfileActivity profile = openProfile();
        EditText name = (EditText) profile.findViewById(R.id.etDisplayName);
        name.setText("Zoé Blanc");
        ((EditText) profile.findViewById(R.id.etEmail)).setText("zoe@example.test");
        profile.goSave(null);
        host.waitFor("the saved toast", () -> "Profil enregistré".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // Looking the user up by the new name shows that the rename itself reached the server.
        String id = host.server().findUserIdByDisplayName("Zoé Blanc");
        // Reads the raw JSON of the users list for that id, so the stored email is checked at the
        // server rather than on screen.
        assertTrue(read(host.server().getBaseUrl() + "/users/list?userids[]=" + id).contains("\"email\":\"zoe@example.test\""));

        // An empty display name must end in the failure toast.
        name.setText("");
        profile.goSave(null);
        host.waitFor("the refusal toast", () -> "Impossible d'enregistrer votre profil.".equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    @Test
    public void confirmedLogoutClearsTheSessionAndShowsLogin() {
        ProfileActivity profile = openProfile();
        // Clicking the menu item through Robolectric's shadow opens a confirmation dialog; logout
        // waits for its positive button.
        shadowOf(profile).clickMenuItem(R.id.idActionLogout);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor(LoginActivity.class, 10000);
        assertFalse(DataService.getInstance().isConnected());
    }

    private static String read(String url) {
        // The "\\A" delimiter makes the whole body one token; an empty body makes next() throw,
        // and IOException is turned into an AssertionError that fails the test.
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs up as a guest, passes the first-run tutorial and opens the profile from the drawer header. */
    private ProfileActivity openProfile() {
        host.signUpAsGuest("Zoe").goProfile(null);
        ProfileActivity profile = host.waitFor(ProfileActivity.class, 10000);
        // The name field fills once the stored user is loaded; the tests edit it only after that.
        host.waitFor("the user shown", () -> ((TextView) profile.findViewById(R.id.etDisplayName)).getText().toString().equals("Zoe"), 10000);
        return profile;
    }
}
