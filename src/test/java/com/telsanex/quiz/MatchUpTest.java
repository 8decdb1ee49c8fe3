/*
 * Follows the path from a theme choice to a game. themesList signs up, runs the first sync and
 * opens the drawer's themes section; tap clicks a theme by id; and each test then waits in turn
 * for SubThemesActivity, ChooseOpponentActivity, MatchUpActivity and GameActivity. Server
 * behaviour (question count, bots refusing challenges, maintenance) is set before acting, since
 * the app reads it only as it goes.
 */
package com.telsanex.quiz;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telsanex.quiz.data.QuizHelper;
import com.telsanex.quiz.data.beans.Theme;
import com.telsanex.quiz.data.beans.User;
import com.telsanex.quiz.ui.activity.ChooseOpponentActivity;
import com.telsanex.quiz.ui.activity.FriendsActivity;
import com.telsanex.quiz.ui.activity.GameActivity;
import com.telsanex.quiz.ui.activity.MainActivity;
import com.telsanex.quiz.ui.activity.MatchUpActivity;
import com.telsanex.quiz.ui.activity.SubThemesActivity;
import com.telsanex.quiz.ui.fragment.ThemesFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MatchUpTest {

    @Rule
    public final AppHost host = new AppHost();

    @Before
    public void setUp() {
        // Runs after the rule has set up the host, so every game in these tests is built from one
        // question.
        host.server().setTotalQuestions(1);
    }

    /** Signs up as a guest from the launcher, runs the first sync and opens the drawer's themes list. */
    static ListView themesList(AppHost host) {
        MainActivity main = host.signUpAsGuest("Zoé");
        host.runRequestedSyncs(10000);
        ((ListView) main.findViewById(R.id.drawer_list)).performItemClick(null, 3, 3);
        // Waits until the themes fragment is shown, its view is created and its list has rows,
        // since the themes arrive with the sync.
        host.waitFor("the themes", () -> themes(main) != null && themes(main).getCount() > 0, 10000);
        return themes(main);
    }

    private static ListView themes(Activity main) {
        Fragment shown = main.getFragmentManager().findFragmentByTag("CURRENT_FRAG");
        // Null until the shown fragment is a ThemesFragment with its view created; callers poll
        // until it is not null.
        return shown instanceof ThemesFragment && shown.getView() != null ? (ListView) shown.getView().findViewById(R.id.lv) : null;
    }

    static void tap(ListView list, String themeId) {
        for (int i = 0; i < list.getCount(); i++) {
            // Every item is cast to Theme, so any other item type in the adapter throws; if no id
            // matches, the AssertionError names the missing theme.
            if (themeId.equals(((Theme) list.getItemAtPosition(i)).getId())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no theme " + themeId);
    }

    @Test
    public void themeWithSubThemesThenRandomOpponentReachesGame() {
        tap(themesList(host), "cinema");
        SubThemesActivity sub = host.waitFor(SubThemesActivity.class, 5000);
        // Sub-theme views are tagged with their theme id and appear only after loading, hence the
        // wait before the lookup.
        host.waitFor("the sub-themes", () -> sub.getWindow().getDecorView().findViewWithTag("cinema-series") != null, 5000);
        sub.getWindow().getDecorView().findViewWithTag("cinema-series").performClick();
        ChooseOpponentActivity choose = host.waitFor(ChooseOpponentActivity.class, 5000);
        assertEquals("cinema-series", choose.getIntent().getStringExtra("themeId"));
        // Calls the button handler directly with a null view to start a game against a random
        // opponent.
        choose.startGame(null);
        host.waitFor(MatchUpActivity.class, 5000);
        // MatchUp must open first; the game follows within 15 seconds once an opponent is found.
        host.waitFor(GameActivity.class, 15000);
    }

    /** The defy button of the friend's row in a shown friends list. */
    private static View defyButton(View view, String userId) {
        // Only a shown ListView is searched for the row; its children cover the visible rows only,
        // so child i maps to adapter position getFirstVisiblePosition() + i.
        if (view instanceof ListView && view.isShown()) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
                if (item instanceof User && userId.equals(((User) item).getId())) {
                    return list.getChildAt(i).findViewById(R.id.btnDefy);
                }
            }
        }
        // Otherwise searches depth-first through children and returns the first match, or null
        // when the tree has none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = defyButton(((ViewGroup) view).getChildAt(i), userId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void friendChallengeLaunchesWithFriendIdThenPlaysAsync() {
        // With bots refusing challenges, the challenged friend never answers, which brings up the
        // waiting panel below.
        host.server().setBotsAcceptChallenges(false);
        tap(themesList(host), "geo");
        host.waitFor(ChooseOpponentActivity.class, 5000).chooseOpponent(null);
        FriendsActivity friends = host.waitFor(FriendsActivity.class, 5000);
        ((ViewPager) friends.findViewById(R.id.viewPager)).setCurrentItem(1);
        View root = friends.getWindow().getDecorView();
        // The friend's row exists only once the list has loaded, so the button is looked up again
        // after the wait.
        host.waitFor("Alice's row", () -> defyButton(root, "u1") != null, 10000);
        defyButton(root, "u1").performClick();

        MatchUpActivity matchUp = host.waitFor(MatchUpActivity.class, 5000);
        // The challenge counts as sent only when the server holds a notification for the friend
        // whose payload names the challenger and the chosen theme.
        host.waitFor("the challenge at the server", () -> host.server().getNotifications("u1").stream().anyMatch(n ->
                "Zoé".equals(((Map<?, ?>) n.get("payload")).get("playerDisplayName"))
                        && "geo".equals(((Map<?, ?>) n.get("payload")).get("themeId"))), 10000);
        // The friend does not answer: the waiting panel shows after maxWait, and the game goes on alone.
        host.waitFor("the waiting panel", () -> matchUp.findViewById(R.id.waitingLayout).isShown(), 5000);
        // Choosing to play alone from the waiting panel.
        matchUp.goAsync(matchUp.findViewById(R.id.waitingLayout));
        GameActivity game = host.waitFor(GameActivity.class, 15000);
        // An asynchronous game hides the opponent's score.
        assertEquals(View.GONE, game.findViewById(R.id.opponent_score).getVisibility());
    }

    @Test
    public void maintenanceClosesMatchUpWithItsMessage() {
        // With the server in maintenance, MatchUp closes right after opening.
        host.server().setMaintenance(true);
        tap(themesList(host), "geo");
        host.waitFor(ChooseOpponentActivity.class, 5000).startGame(null);
        // Polls for the return to Main together with a toast, since the toast alone may show
        // before MatchUp closes.
        host.waitFor("MatchUp to open and close", () -> host.current() instanceof MainActivity && ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals(QuizHelper.getErrorMessage(QuizHelper.EVENT.MAINTAIN), ShadowToast.getTextOfLatestToast());
    }
}
