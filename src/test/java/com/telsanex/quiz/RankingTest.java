package com.telsanex.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telsanex.quiz.data.storage.QuizzContract;
import com.telsanex.quiz.ui.activity.ThemesActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {

    @Rule
    public final AppHost host = new AppHost();

    /** Each ranking row as "rank name points", the own row marked "(me)" when coloured and without a defy button. */
    List<String> rows() {
        // Before the ranking screen is current, list is null and the result is empty, so waits on
        // the row count keep polling.
        ListView list = (ListView) host.current().findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            // Asking the adapter with a null convertView inflates a fresh row each time, so every
            // row is read without scrolling or layout.
            View row = list.getAdapter().getView(i, null, list);
            // The own row is marked by the win colour together with a hidden defy button; a
            // visible star adds " *".
            boolean own = coloured(row) && row.findViewById(R.id.cell_ranking_btn_defy).getVisibility() != View.VISIBLE;
            rows.add(text(row, R.id.scoring_row_rank) + " " + text(row, R.id.scoring_row_name) + " " + text(row, R.id.scoring_row_points)
                    + (own ? " (me)" : "") + (row.findViewById(R.id.ranking_star).getVisibility() == View.VISIBLE ? " *" : ""));
        }
        return rows;
    }

    static boolean coloured(View row) {
        // Any background other than a ColorDrawable counts as not coloured.
        return row.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) row.getBackground()).getColor() == AppHost.app().getColor(R.color.componentGisteokWin);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void rankingListsThePlayersInOrderAndDefyOpensTheThemes() {
        ChallengesTest.signUp(host, "Zoé");
        host.start(ChallengesTest.link("qwiz://stats"));
        host.waitFor("the ranking", () -> rows().size() == 5, 5000);
        // Players are listed by descending points, with the signed-in user last at 0 points and
        // marked as own.
        assertEquals(List.of("1 Alice 1450 *", "2 Bruno 900 *", "3 Chloé 420 *", "4 David 180 *", "5 Zoé 0 (me) *"), rows());

        ListView list = (ListView) host.current().findViewById(R.id.list);
        // Defying the row at position 1 opens ThemesActivity for that player, with provider
        // "local".
        list.getAdapter().getView(1, null, list).findViewById(R.id.cell_ranking_btn_defy).performClick();
        Activity themes = host.waitFor(ThemesActivity.class, 5000);
        assertEquals("u2", themes.getIntent().getStringExtra("playerId"));
        assertEquals("local", themes.getIntent().getStringExtra("provider"));
    }

    /** The own row's view recycled for Alice loses the own colour; a row's avatar draws on a canvas of its own. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void recycledOwnRowTurnsPlainAndAvatarsDraw() {
        ChallengesTest.signUp(host, "Zoé");
        host.start(ChallengesTest.link("qwiz://stats"));
        host.waitFor("the ranking", () -> rows().size() == 5, 5000);
        ListView list = (ListView) host.current().findViewById(R.id.list);
        View own = list.getAdapter().getView(4, null, list);
        assertTrue(coloured(own));
        // Reusing the own row's view for position 0 must reset the background, or the first row
        // would stay coloured.
        assertFalse(coloured(list.getAdapter().getView(0, own, list)));

        View avatar = own.findViewById(R.id.scoring_row_avatar);
        // Measuring and laying out at 80 by 80 gives the avatar a size; the test passes if drawing
        // on its own bitmap does not throw, under native graphics.
        avatar.measure(View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        avatar.layout(0, 0, 80, 80);
        avatar.draw(new Canvas(Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888)));
    }

    float weight(int id) {
        View bar = host.current().findViewById(id);
        // Returns -1 for a hidden bar, otherwise its LinearLayout weight.
        return bar.getVisibility() == View.VISIBLE ? ((LinearLayout.LayoutParams) bar.getLayoutParams()).weight : -1;
    }

    void storeStats(int games, int wins, int loses, int draws) {
        ContentValues values = new ContentValues();
        values.put("stats_games", games);
        values.put("stats_wins", wins);
        values.put("stats_loses", loses);
        values.put("stats_draws", draws);
        // Only the row with main_user 1, the signed-in user, is updated; the screen is expected to
        // refresh from this provider change.
        AppHost.app().getContentResolver().update(QuizzContract.UserTable.getContentUri(), values, "main_user=?", new String[] {"1"});
    }

    @Test
    public void statsBarWeightsFollowTheStoredVictoriesAndDefeats() {
        ChallengesTest.signUp(host, "Zoé");
        host.start(ChallengesTest.link("qwiz://stats"));
        host.waitFor("the stats", () -> "0".equals(text(host.current().getWindow().getDecorView(), R.id.home_games_played)), 5000);
        // With no games played, both bars are hidden.
        assertEquals(-1, weight(R.id.home_home_vs_exter_victory_global), 0);
        assertEquals(-1, weight(R.id.home_home_vs_exter_defeat_global), 0);

        // Draws are left out: 6 wins and 2 losses give 6/8 = 75 and 2/8 = 25.
        storeStats(10, 6, 2, 2);
        host.waitFor("the new stats", () -> "10".equals(text(host.current().getWindow().getDecorView(), R.id.home_games_played)), 5000);
        assertEquals(75, weight(R.id.home_home_vs_exter_victory_global), 0.01);
        assertEquals(25, weight(R.id.home_home_vs_exter_defeat_global), 0.01);

        // 4 wins and no losses give 100 and 0; the defeat bar stays visible with weight 0 instead
        // of -1, and the victory bar takes its own background.
        storeStats(4, 4, 0, 0);
        host.waitFor("the new stats", () -> "4".equals(text(host.current().getWindow().getDecorView(), R.id.home_games_played)), 5000);
        assertEquals(100, weight(R.id.home_home_vs_exter_victory_global), 0.01);
        assertEquals(0, weight(R.id.home_home_vs_exter_defeat_global), 0.01);
        assertEquals(R.drawable.gs_statsfavorisvictory,
                shadowOf(host.current().findViewById(R.id.home_home_vs_exter_victory).getBackground()).getCreatedFromResId());
    }

    @Test
    public void aFailedRankingFetchShowsTheEmptyView() {
        ChallengesTest.signUp(host, "Zoé");
        // With the server stopped before the link is opened, the ranking fetch fails.
        host.server().stop();
        host.start(ChallengesTest.link("qwiz://stats"));
        host.waitFor("the empty view", () -> host.current().findViewById(android.R.id.empty).isShown(), 5000);
        // The progress indicator must be gone once the empty view is shown.
        assertEquals(View.GONE, host.current().findViewById(R.id.progress).getVisibility());
    }
}
