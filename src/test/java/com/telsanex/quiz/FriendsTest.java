package com.telsanex.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telsanex.quiz.data.beans.User;
import com.telsanex.quiz.ui.activity.MainActivity;
import com.telsanex.quiz.ui.activity.TutoActivity;
import com.telsanex.quiz.ui.fragment.FriendsFBFragment;
import com.telsanex.quiz.ui.fragment.FriendsQWIZFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void friendsAreAddedByTagAndRemoved() {
        // The sign-up is done by hand instead of with signUpAsGuest, because openFriends leaves
        // the tutorial itself.
        host.launch();
        Activity login = host.waitFor(LoginActivity.class, 10000);
        login.findViewById(R.id.btn_login_guest).performClick();
        ((EditText) login.findViewById(R.id.et_login)).setText("Zoe");
        login.findViewById(R.id.btn_go_login_guest).performClick();
        View tab = openFriends(FriendsQWIZFragment.class);
        // A guest account gets no invite button.
        assertFalse(host.current().findViewById(R.id.btnInvite).isShown());
        // The expected order puts the signed-up user first in the list.
        host.waitFor("the friends list", () -> names(tab).equals(Arrays.asList("Zoe", "Alice", "Bruno")), 10000);

        search(tab, "david");
        // The panels flip by their X rotation, so waiting for faceUp also waits for the flip
        // animation to end.
        host.waitFor("the success panel", () -> faceUp(tab, R.id.layQwizTagSuccess), 10000);
        assertEquals("@david fait maintenant partie de vos amis", text(tab, R.id.tvTagResultSuccess));
        host.waitFor("David listed", () -> names(tab).contains("David"), 10000);
        // After a success, the form flips back so that another tag can be searched.
        host.waitFor("the form back", () -> faceUp(tab, R.id.layQwizTagForm), 10000);

        search(tab, "nobody");
        host.waitFor("the failure panel", () -> faceUp(tab, R.id.layQwizTagFail), 10000);
        assertEquals("Aucun joueur ne porte le tag @nobody", text(tab, R.id.tvTagResultFail));

        ((ListView) tab.findViewById(R.id.lv)).getChildAt(1).performLongClick();
        // The long press on row 1 removes that friend, and a toast confirms the removal.
        host.waitFor("Alice gone", () -> names(tab).equals(Arrays.asList("Zoe", "Bruno", "David")), 10000);
        assertEquals("Alice a été retiré de vos amis", ShadowToast.getTextOfLatestToast());

        // a row first inflated for Zoe, recycled for David: its long press removes David
        ListView list = (ListView) tab.findViewById(R.id.lv);
        list.getAdapter().getView(2, list.getChildAt(0), list).performLongClick();
        host.waitFor("David gone", () -> names(tab).equals(Arrays.asList("Zoe", "Bruno")), 10000);
    }

    @Test
    public void facebookTabListsTheFriendsWhoPlay() {
        host.launch();
        host.waitFor(LoginActivity.class, 10000).findViewById(R.id.btn_login).performClick();
        host.facebookLogin("Camille Durand", 10000);
        View tab = openFriends(FriendsFBFragment.class);
        // Once the user is signed in through Facebook, the invite button shows.
        assertTrue(host.current().findViewById(R.id.btnInvite).isShown());
        host.waitFor("the Facebook friends who play", () -> names(tab).containsAll(Arrays.asList("Alice", "Bruno")), 10000);

        // the Facebook dialogs cannot show here: the invitation falls back to the system share
        host.current().findViewById(R.id.btnInvite).performClick();
        // The step lets AppHost route the chooser intent, which names no app component, into
        // otherAppIntents.
        host.step();
        Intent chooser = host.otherAppIntents().get(0);
        // The chooser wraps the send intent in EXTRA_INTENT, and the shared text carries the
        // user's add-friend link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("add-friend.html?id=camilledurand"));
    }

    /** Past the first-run tutorial, opens the drawer's friends entry and returns the tab's view. */
    private View openFriends(Class<? extends Fragment> tab) {
        ((TutoActivity) host.waitFor(TutoActivity.class, 10000)).exitTutorial(null);
        MainActivity main = host.waitFor(MainActivity.class, 10000);
        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        // The friends entry is assumed to be drawer position 4, used for both the position and the
        // id.
        drawer.performItemClick(null, 4, 4);
        // The viewPager exists only once the friends section is in place, so its presence marks
        // the tabs as ready.
        host.waitFor("the friends tabs", () -> main.findViewById(R.id.viewPager) != null, 10000);
        // the tab pages are nested in the friends section
        for (Fragment fragment : main.getFragmentManager().findFragmentByTag("CURRENT_FRAG").getChildFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        // Fails here, and not later on a null view, when the section holds no tab of the asked
        // type.
        throw new AssertionError("no " + tab.getSimpleName());
    }

    private void search(View tab, String tag) {
        EditText field = (EditText) tab.findViewById(R.id.etQwizTag);
        // Masking keeps only the action bits of imeOptions, so other flags set there do not change
        // the action id that the editor listener receives.
        field.setText(tag);
        // the keyboard's action key sends the field's IME action
        field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
    }

    private static boolean faceUp(View tab, int id) {
        View panel = tab.findViewById(id);
        // A panel counts as face up only when it is shown and its X rotation has returned to
        // exactly 0, which excludes a panel caught mid-flip.
        return panel.isShown() && panel.getRotationX() == 0f;
    }

    private static String text(View tab, int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    private static List<String> names(View tab) {
        ListView list = (ListView) tab.findViewById(R.id.lv);
        List<String> names = new ArrayList<>();
        // Names come from the adapter's User items, so rows off screen count too. A hidden list
        // gives an empty result.
        for (int i = 0; list.isShown() && i < list.getAdapter().getCount(); i++) {
            names.add(((User) list.getAdapter().getItem(i)).getDisplayName());
        }
        return names;
    }
}
