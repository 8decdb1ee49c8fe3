package com.telsanex.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.telsanex.quiz.data.DataService;
import com.telsanex.quiz.data.QuizHelper;
import com.telsanex.quiz.ui.activity.ChooseOpponentActivity;
import com.telsanex.quiz.ui.activity.GameActivity;
import com.telsanex.quiz.ui.activity.MainActivity;
import com.telsanex.quiz.ui.activity.ResultActivity;
import com.telsanex.quiz.ui.view.AnswerButton;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    @Rule
    public final AppHost host = new AppHost();

    @Before
    public void setUp() {
        host.server().setTotalQuestions(2);
    }

    /** Signs up, picks a theme and a random opponent: the bot's game starts. */
    private GameActivity startGame() {
        MatchUpTest.tap(MatchUpTest.themesList(host), "geo");
        host.waitFor(ChooseOpponentActivity.class, 5000).startGame(null);
        return host.waitFor(GameActivity.class, 15000);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A whole game through QuizSocket/QuizHelper: each question answered with its first answer. */
    @Test
    public void wholeGameAgainstBotEndsOnResultWithServerTotals() {
        GameActivity game = startGame();
        host.waitFor("the result screen", () -> {
            View first = host.current().findViewById(R.id.b1);
            if (first != null && first.isEnabled() && first.getTag() != null) {
                first.performClick();
            }
            return host.current() instanceof ResultActivity;
        }, 30000);
        ResultActivity result = (ResultActivity) host.current();

        Map<String, Object> end = host.server().getFinishedGames().get(0);
        String me = DataService.getInstance().getUserId();
        String mine = null;
        String other = null;
        String otherName = null;
        for (Object player : (List<?>) end.get("players")) {
            String total = String.valueOf(((Map<?, ?>) player).get("totalScore"));
            if (me.equals(((Map<?, ?>) player).get("playerId"))) {
                mine = total;
            } else {
                other = total;
                otherName = (String) ((Map<?, ?>) player).get("displayName");
            }
        }
        assertEquals(mine + " - " + other, text(result, R.id.txt_totalScore));
        // The game's header: each name beside its own total.
        assertEquals("Zoé " + mine, text(game, R.id.player_pseudo) + " " + text(game, R.id.player_score));
        assertEquals(otherName + " " + other, text(game, R.id.opponent_pseudo) + " " + text(game, R.id.opponent_score));
        List<?> winners = (List<?>) end.get("winnersIds");
        int title = !winners.contains(me) ? R.string.title_loose : winners.size() > 1 ? R.string.title_effort : R.string.title_bravo;
        assertEquals(result.getString(title), text(result, R.id.txt_mainStatus));
    }

    /** The main player's mark (seat 0, left) is green for a right answer; the opponent's (seat 1, right) red for a wrong one. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void answerMarksAreGreenWhenRightAndRedWhenWrong() {
        AnswerButton button = new AnswerButton(AppHost.app());
        button.layout(0, 0, 200, 100);
        button.setState(0, true);
        button.setState(1, false);
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        button.draw(new Canvas(bitmap));
        int x = button.getResources().getDimensionPixelSize(R.dimen.quiz_answer_move_inset)
                + button.getResources().getDimensionPixelSize(R.dimen.quiz_answer_bar) / 2;
        assertEquals(button.getResources().getColor(R.color.quiz_answer_true), bitmap.getPixel(x, 50));
        assertEquals(button.getResources().getColor(R.color.quiz_answer_false), bitmap.getPixel(199 - x, 50));
    }

    @Test
    public void opponentLeavingClosesGameWithItsMessage() {
        host.server().setBotLeavesAtQuestion(1);
        startGame();
        host.waitFor("the game to close", () -> host.current() instanceof MainActivity, 20000);
        assertTrue(ShadowToast.showedToast(QuizHelper.getErrorMessage(QuizHelper.EVENT.PLAYER_LOST)));
    }

    /** With no game loaded, GameActivity plays TestSocket's scripted game (its delays run on a faster clock here). */
    @Test
    public void testSocketGameRunsToItsEnd() {
        host.start(new Intent(AppHost.app(), GameActivity.class));
        host.waitFor("the result screen", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return host.current() instanceof ResultActivity;
        }, 30000);
        ResultActivity result = (ResultActivity) host.current();
        assertEquals("150 - 100", text(result, R.id.txt_totalScore));
        assertEquals(result.getString(R.string.title_bravo), text(result, R.id.txt_mainStatus));
    }
}
