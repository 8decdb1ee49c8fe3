package com.telsanex.quiz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telsanex.quiz.ui.activity.MainActivity;
import com.telsanex.quiz.ui.activity.MatchUpActivity;
import com.telsanex.quiz.ui.fragment.GamesChallengesFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChallengesTest {

    @Rule
    public final AppHost host = new AppHost();

    /** Signs up a guest from the launcher, leaves the first-run tutorial; returns the user's id. */
    static String signUp(AppHost host, String name) {
        host.signUpAsGuest(name);
        return host.server().findUserIdByDisplayName(name);
    }

    static Intent link(String uri) {
        // The explicit component makes AppHost.open treat the link as one of the app's own
        // activities. Without it, the intent would only be recorded in otherAppIntents.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClassName(AppHost.app(), MainActivity.class.getName());
    }

    /** The list of the games tab with the given type (0 challenges, 1 finished games). */
    ListView list(int type) {
        // Returns null while no tab of that type is attached, for example before the screen is
        // built; cards() accepts that null.
        for (Fragment fragment : host.current().getFragmentManager().getFragments()) {
            if (fragment instanceof GamesChallengesFragment && fragment.getArguments().getInt("type") == type) {
                return (ListView) fragment.getView().findViewById(R.id.lv);
            }
        }
        return null;
    }

    /** The list's card for the item at the given position, as its adapter makes it. */
    static View card(ListView list, int position) {
        // A null convertView makes the adapter inflate and bind a new card, so any position can be
        // read, on screen or not.
        return list.getAdapter().getView(position, null, list);
    }

    /** Each card's texts, in list order, once the list shows them. */
    static List<String> cards(ListView list, int... ids) {
        List<String> cards = new ArrayList<>();
        // An empty result comes back while the list is null or not yet laid out, even if the
        // adapter already has items. Callers poll on the size, so this counts as not ready yet.
        for (int i = 0; list != null && list.getChildCount() > 0 && i < list.getAdapter().getCount(); i++) {
            StringBuilder card = new StringBuilder();
            for (int id : ids) {
                // Fields are joined with " | " and the first one gets no prefix, so two ids give
                // "name | title". card() is called again for each id, which inflates a new view
                // every time.
                card.append(card.length() == 0 ? "" : " | ").append(((TextView) card(list, i).findViewById(id)).getText());
            }
            cards.add(card.toString());
        }
        return cards;
    }

    List<String> challenges() {
        return cards(list(0), R.id.challenge_name, R.id.txt_title);
    }

    @Test
    public void challengesAreListedAndIgnoringOneMarksItReadOnTheServer() {
        String me = signUp(host, "Zoé");
        // The test then expects two cards, so the list holds one challenge besides the one added
        // here.
        host.server().addChallenge("u1", me, "sport");
        host.start(link("qwiz://challenges"));
        host.waitFor("two challenges", () -> challenges().size() == 2, 5000);
        assertEquals(List.of("Alice | sport", "Chloé | cinéma"), challenges());

        // Ignoring the first card drops the count from two to one.
        card(list(0), 0).findViewById(R.id.btn_ignore).performClick();
        host.waitFor("the ignored card to go", () -> challenges().size() == 1, 5000);
        // A pull to refresh reloads from the server, which no longer lists the ignored challenge.
        String gameId = host.server().addChallenge("u2", me, "geo");
        // The list's parent is the SwipeRefreshLayout. Its listener is read by reflection and
        // called directly, which runs the same refresh as a pull without simulating touches.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) ((View) list(0).getParent());
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        host.waitFor("the refreshed list", () -> challenges().size() == 2, 5000);
        assertEquals(List.of("Bruno | géographie", "Chloé | cinéma"), challenges());

        // The first card is now the game added just before the refresh, so the play intent must
        // carry that game id and its theme.
        card(list(0), 0).findViewById(R.id.btn_play).performClick();
        Intent play = shadowOf(AppHost.app()).peekNextStartedActivity();
        assertEquals(MatchUpActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(gameId, play.getStringExtra("gameId"));
        assertEquals("geo", play.getStringExtra("themeId"));
    }

    @Test
    public void historyListsFinishedGamesWithTheirScores() {
        String me = signUp(host, "Zoé");
        host.server().addFinishedGame(me, 800, "u1", 400, "geo");
        host.server().addFinishedGame(me, 200, "u2", 600, "sport");
        host.start(link("qwiz://challenges/history"));
        // The history link selects the pager's second page as the screen starts.
        assertEquals(1, ((ViewPager) host.current().findViewById(R.id.pager)).getCurrentItem());
        host.waitFor("two finished games", () -> cards(list(1), R.id.challenge_name).size() == 2, 5000);
        // The game added second is listed first. Its score, status and replay label differ from
        // the won game's.
        assertEquals(List.of("Bruno | 200 - 600 | Defaite | Sport | Revanche", "Alice | 800 - 400 | Victoire | Géographie | Rejouer"),
                cards(list(1), R.id.challenge_name, R.id.score, R.id.status, R.id.txt_title, R.id.btn_replay));
        // The lost game's card is drawn on the red color and the won game's card on the blue one.
        assertEquals(AppHost.app().getColor(R.color.heart_red), ((CardView) card(list(1), 0).findViewById(R.id.cardView)).getCardBackgroundColor().getDefaultColor());
        assertEquals(AppHost.app().getColor(R.color.quizz_blue), ((CardView) card(list(1), 1).findViewById(R.id.cardView)).getCardBackgroundColor().getDefaultColor());

        card(list(1), 0).findViewById(R.id.btn_replay).performClick();
        Intent revenge = shadowOf(AppHost.app()).peekNextStartedActivity();
        assertEquals(MatchUpActivity.class.getName(), revenge.getComponent().getClassName());
        // The replay intent names the opponent and the theme of the lost game.
        assertEquals("u2", revenge.getStringExtra("playerId"));
        assertEquals("sport", revenge.getStringExtra("themeId"));
    }

    @Test
    public void aSecondPageLoadsWhenTwentyCameBack() {
        String me = signUp(host, "Zoé");
        // Together with the challenge already on the server, 24 more make 25, which is more than
        // one page of 20.
        for (int i = 0; i < 24; i++) {
            host.server().addChallenge("u4", me, "geo");
        }
        MainActivity main = host.current(MainActivity.class);
        // The toggle menu action leads to the challenges list without a deep link.
        shadowOf(main).clickMenuItem(R.id.action_toggle);
        host.waitFor("the first page", () -> list(0) != null && list(0).getAdapter().getCount() == 20, 5000);
        // Selecting position 19, the last item of the first page, brings the list's end into view.
        // The test then expects the next page to load, for 25 items in all.
        list(0).setSelection(19);
        host.waitFor("the second page", () -> list(0).getAdapter().getCount() == 25, 5000);
    }
}
