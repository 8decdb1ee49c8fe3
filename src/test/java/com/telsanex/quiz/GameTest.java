package com.telsanex.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
        // JUnit runs the rule's before() ahead of @Before, so the server already exists here. Two
        // questions keep each game short.
        host.server().setTotalQuestions(2);
    }

    /** Signs up, picks a theme and a random opponent: the bot's game starts. */
    private GameActivity startGame() {
        MatchUpTest.tap(MatchUpTest.themesList(host), "geo");
        // ChooseOpponentActivity's startGame is called directly, with a null view.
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
        // Clicking inside the polled condition answers each question as it comes. The first answer
        // is tapped only while it is enabled and carries a tag, and polling stops once the result
        // screen is on top.
        host.waitFor("the result screen", () -> {
            View first = host.current().findViewById(R.id.b1);
            if (first != null && first.isEnabled() && first.getTag() != null) {
                first.performClick();
            }
            return host.current() instanceof ResultActivity;
        }, 30000);
        ResultActivity result = (ResultActivity) host.current();

        // The server's first finished-game record holds a players list with each player's id,
        // display name and total score.
        Map<String, Object> end = host.server().getFinishedGames().get(0);
        String me = DataService.getInstance().getUserId();
        String mine = null;
        String other = null;
        String otherName = null;
        for (Object player : (List<?>) end.get("players")) {
            // String.valueOf turns the numeric totals into text so they compare with what the
            // screens show.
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
        // The finished game activity is still referenced here, so its header can be read after the
        // result screen replaced it.
        assertEquals(otherName + " " + other, text(game, R.id.opponent_pseudo) + " " + text(game, R.id.opponent_score));
        List<?> winners = (List<?>) end.get("winnersIds");
        // If the user is not among the winners, the title is the losing one. If the user shares
        // the win, as in a list of two winners, the title is the effort one. A sole winner gets
        // the bravo title.
        int title = !winners.contains(me) ? R.string.title_loose : winners.size() > 1 ? R.string.title_effort : R.string.title_bravo;
        assertEquals(result.getString(title), text(result, R.id.txt_mainStatus));
    }

    /** The main player's mark (seat 0, left) is green for a right answer; the opponent's (seat 1, right) red for a wrong one. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void answerMarksAreGreenWhenRightAndRedWhenWrong() {
        // The button is built outside any activity and laid out by hand at 200 by 100 pixels, so
        // every pixel is known.
        AnswerButton button = new AnswerButton(AppHost.app());
        button.layout(0, 0, 200, 100);
        button.setState(0, true);
        button.setState(1, false);
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        button.draw(new Canvas(bitmap));
        // x is the middle of the left seat's bar, the inset plus half the bar's width. With an
        // inset of 10 and a bar of 8, x would be 14 and the mirrored sample for the right seat
        // would be 185.
        int x = button.getResources().getDimensionPixelSize(R.dimen.quiz_answer_move_inset)
                + button.getResources().getDimensionPixelSize(R.dimen.quiz_answer_bar) / 2;
        assertEquals(button.getResources().getColor(R.color.quiz_answer_true), bitmap.getPixel(x, 50));
        assertEquals(button.getResources().getColor(R.color.quiz_answer_false), bitmap.getPixel(199 - x, 50));
    }

    /** On a draw (ResultActivity's sample result) the status, message and score stand out from the gold behind them. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawResultTextsStandOutFromTheGold() {
        // Started with no game data, ResultActivity shows its sample result, which is a draw, so
        // the status is the effort title.
        ResultActivity result = (ResultActivity) host.start(new Intent(AppHost.app(), ResultActivity.class));
        assertEquals(result.getString(R.string.title_effort), text(result, R.id.txt_mainStatus));
        Bitmap bitmap = AppHost.picture(result);
        View status = result.findViewById(R.id.txt_mainStatus);
        for (int id : new int[] {R.id.txt_mainStatus, R.id.txt_mainMessage, R.id.txt_totalScore}) {
            // Behind the status is its own background, just inside its stroke; behind the others, the layout that holds them.
            View behind = id == R.id.txt_mainStatus ? status : (View) status.getParent();
            int[] at = new int[2];
            behind.getLocationInWindow(at);
            // The sample is taken 5 pixels inside the top-left corner of the view behind the text,
            // clear of any stroke on its edge.
            int background = bitmap.getPixel(at[0] + 5, at[1] + 5);
            int textColor = ((TextView) result.findViewById(id)).getCurrentTextColor();
            // A ratio of at least 3 is required. The failure message is the view's resource name.
            assertTrue(result.getResources().getResourceEntryName(id), contrast(textColor, background) >= 3);
        }
    }

    /**
     * The ratio runs from 1 for equal colors to 21 for black on white, since (1 + 0.05) / (0 +
     * 0.05) = 21.
     */
    private static double contrast(int first, int second) {
        double a = luminance(first) + 0.05;
        double b = luminance(second) + 0.05;
        return Math.max(a, b) / Math.min(a, b);
    }

    private static double luminance(int color) {
        double[] channels = {Color.red(color), Color.green(color), Color.blue(color)};
        for (int i = 0; i < 3; i++) {
            // The channels are doubles, so the division keeps fractions. Values up to 0.03928 are
            // scaled linearly and the rest go through the 2.4 power curve, which makes white 1.0
            // and black 0.
            double c = channels[i] / 255;
            channels[i] = c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
        }
        return 0.2126 * channels[0] + 0.7152 * channels[1] + 0.0722 * channels[2];
    }

    @Test
    public void opponentLeavingClosesGameWithItsMessage() {
        // The bot leaves at question 1, and the game then returns to the main screen with the
        // PLAYER_LOST message as a toast.
        host.server().setBotLeavesAtQuestion(1);
        startGame();
        host.waitFor("the game to close", () -> host.current() instanceof MainActivity, 20000);
        assertEquals(QuizHelper.getErrorMessage(QuizHelper.EVENT.PLAYER_LOST), ShadowToast.getTextOfLatestToast());
    }

    /** Back while the question is read: the game closes, and nothing it had pending runs after. */
    @Test
    public void leavingDuringAQuestionClosesTheGame() {
        host.server().setReadingTime(1000);
        GameActivity game = startGame();
        host.waitFor("the question", () -> game.findViewById(R.id.tv_question).isShown(), 15000);
        game.onBackPressed();
        // Running 1500 ms, past the 1000 ms reading time, gives any callback left pending by the
        // game a chance to fire before the check.
        host.run(1500);
        assertTrue(host.current() instanceof MainActivity);
    }

    /** With no game loaded, GameActivity plays TestSocket's scripted game (its delays run on a faster clock here). */
    @Test
    public void testSocketGameRunsToItsEnd() {
        // With no game loaded, GameActivity falls back to TestSocket's scripted game.
        host.start(new Intent(AppHost.app(), GameActivity.class));
        host.waitFor("the result screen", () -> {
            // Each poll also advances the looper by 500 ms of its own clock, so the script's
            // delays pass faster than real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return host.current() instanceof ResultActivity;
        }, 30000);
        ResultActivity result = (ResultActivity) host.current();
        // The scripted game ends 150 to 100 in the user's favor, which gives the bravo title.
        assertEquals("150 - 100", text(result, R.id.txt_totalScore));
        assertEquals(result.getString(R.string.title_bravo), text(result, R.id.txt_mainStatus));
    }
}
