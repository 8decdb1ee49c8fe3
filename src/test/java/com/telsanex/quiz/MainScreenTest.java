/*
 * Drives the main screen that a guest reaches after sign-up, through the AppHost rule, which
 * launches the app, runs the looper and requested syncs, and waits for activities or conditions.
 * Each test first calls signIn, then acts on MainActivity's views. It checks the outcome through
 * the fragment tagged "CURRENT_FRAG", the Tag Manager data layer, the DataService singleton or the
 * host's server. The tests cover the synced carousel, drawer navigation, deep links, carousel
 * refresh after content provider writes, and the vibrate switch.
 */
package com.telsanex.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.ComponentCallbacks2;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.tagmanager.TagManager;
import com.telsanex.android.core.CustomApplication;
import com.telsanex.quiz.data.DataService;
import com.telsanex.quiz.data.beans.CarouselItem;
import com.telsanex.quiz.data.storage.QuizzContract;
import com.telsanex.quiz.ui.activity.MainActivity;
import com.telsanex.quiz.ui.activity.MatchUpActivity;
import com.telsanex.quiz.ui.activity.TutoActivity;
import com.telsanex.quiz.ui.fragment.AboutFragment;
import com.telsanex.quiz.ui.fragment.CarouselFragment;
import com.telsanex.quiz.ui.fragment.FriendsFragment;
import com.telsanex.quiz.ui.fragment.GamesFragment;
import com.telsanex.quiz.ui.fragment.HomeFragment;
import com.telsanex.quiz.ui.fragment.ThemesFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    /**
     * JUnit builds a new rule instance for each test method, so every test below starts from
     * launch and signs in anew.
     */
    @Rule
    public final AppHost host = new AppHost();

    /** Guest sign-up from the launcher, through the first-run tutorial, to Main. */
    private MainActivity signIn() {
        return host.signUpAsGuest("Zoé");
    }

    /**
     * Returns the fragment shown in main's content under the tag "CURRENT_FRAG", or null while no
     * fragment is added under that tag, as findFragmentByTag does.
     */
    private Fragment section(MainActivity main) {
        return main.getFragmentManager().findFragmentByTag("CURRENT_FRAG");
    }

    @Test
    public void showsStoredUserAndCarouselFromSync() {
        MainActivity main = signIn();
        // The carousel texts come from the sync, so the wait below times out unless requested
        // syncs are run first.
        host.runRequestedSyncs(10000);
        host.waitFor("the carousel", () -> AppHost.texts(main).contains("Le tour du monde en 5 questions"), 5000);
        assertEquals("Zoé", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        assertEquals("Niveau 1", ((TextView) main.findViewById(R.id.user_level)).getText().toString());

        View play = null;
        for (View view : main.findViewById(R.id.pager).getTouchables()) {
            if (view.getId() == R.id.btn_item_action && view.isShown()) {
                play = view;
            }
        }
        // The play button's tag holds the CarouselItem it was bound to, so its theme id can be
        // compared after the click.
        CarouselItem item = (CarouselItem) play.getTag();
        play.performClick();
        host.waitFor(MatchUpActivity.class, 5000);
        // The check holds only if the click stored this item's theme id in the DataService
        // singleton on its way to MatchUpActivity.
        assertEquals(item.themeId, DataService.getInstance().getThemeId());
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        MainActivity main = signIn();
        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        // Indexed by drawer position: positions 0 to 4 and 8 show a fragment, while 5 to 7 show
        // none; events gives the data layer event expected at positions 5 and 6, and position 7 is
        // tried separately below.
        Class<?>[] sections = {CarouselFragment.class, GamesFragment.class, HomeFragment.class, ThemesFragment.class,
                FriendsFragment.class, null, null, null, AboutFragment.class};
        String[] events = {null, null, null, null, null, "addQuestionFormRequested", "feedbackFormRequested"};
        // Starting at 8 and ending the fragment positions at 0 makes each click change the shown
        // section, so a wait cannot pass on a section left over from the previous click.
        for (int i : new int[] {8, 4, 3, 2, 1, 0, 5, 6}) {
            drawer.performItemClick(drawer.getChildAt(i), i, i);
            if (sections[i] != null) {
                host.waitFor(sections[i].getSimpleName(), () -> sections[i].isInstance(section(main)), 5000);
            } else {
                // Entries without a fragment only push an event, so a short run lets it land
                // before the data layer's "event" key is read.
                host.run(100);
                assertEquals(events[i], TagManager.getInstance(main).getDataLayer().get("event"));
            }
        }
        // the footer under the entries (the login button) is no entry that the list may click
        assertFalse(drawer.getAdapter().isEnabled(drawer.getCount() - 1));

        // Position 7 leaves Main for the tutorial rather than swapping a fragment.
        drawer.performItemClick(drawer.getChildAt(7), 7, 7);
        host.waitFor(TutoActivity.class, 5000);
        // Main stopped last, as the tutorial came up: a memory trim now does not mean the app is hidden
        AppHost.app().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertFalse(CustomApplication.inBackground);
    }

    @Test
    public void deepLinksOpenFriendsAppTabAndAddFriend() {
        MainActivity main = signIn();
        // Sends a friends deep link as an external app would, without naming MainActivity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("qwiz://friends/qwiz"));
        // The target is the first activity the package manager resolves for the link from the
        // manifest; get(0) throws if none matches.
        link.setClassName(main, main.getPackageManager().queryIntentActivities(link, 0).get(0).activityInfo.name);
        host.start(link);
        host.waitFor("the friends screen", () -> section(main) instanceof FriendsFragment, 5000);
        // Page 1 of the friends pager is the tab the link selects.
        assertEquals(1, ((ViewPager) section(main).getView().findViewById(R.id.viewPager)).getCurrentItem());
        // the link is taken once: home chosen after it stays on coming back
        main.navigateTo(0);
        host.waitFor("home", () -> section(main) instanceof CarouselFragment, 5000);
        // If the link intent were read again on resume, the friends section would come back and
        // the next check would fail.
        host.leaveAndReturn();
        host.run(200);
        assertTrue(section(main) instanceof CarouselFragment);

        // The add-friend link goes straight to MainActivity; its last path segment names the
        // friend to add.
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("qwiz://add-friend/david")).setClass(main, MainActivity.class));
        host.waitFor("the toast", () -> "david a été ajouté à vos amis".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // The friend must be stored at the server under the signed-up user's id, not only shown in
        // the toast.
        assertTrue(host.server().getFriendIds(host.server().findUserIdByDisplayName("Zoé")).contains("u4"));
    }

    @Test
    public void carouselTakesATabBeforeItsRowsThenQuotedAndFewerRows() {
        MainActivity main = signIn();
        main.findViewById(R.id.button_categories).performClick();
        host.step();
        host.runRequestedSyncs(10000);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // Three pages are the three carousel items stored by the first sync.
        host.waitFor("the carousel", () -> pager.getAdapter().getCount() == 3, 5000);
        // Leaves the last of three pages current, so the drop to a single item happens while a
        // page that will vanish is shown.
        pager.setCurrentItem(2);
        host.run(100);

        // one new item in place of the three, and a theme, with quotes in their texts
        ContentResolver resolver = AppHost.app().getContentResolver();
        // Deletes every carousel row but c1, then rewrites c1's id and title, leaving exactly one
        // row, c8.
        resolver.delete(QuizzContract.CarouselTable.getContentUri(), "id<>?", new String[] {"c1"});
        ContentValues item = new ContentValues();
        item.put("id", "c8");
        item.put("title", "Le \"grand\" quiz");
        resolver.update(QuizzContract.CarouselTable.getContentUri(), item, "id=?", new String[] {"c1"});
        ContentValues theme = new ContentValues();
        theme.put("id", "culte");
        theme.put("name", "Cinéma \"culte\"");
        theme.put("timestamp", System.currentTimeMillis());
        // The wait below passes only once the screen re-reads the provider after these writes,
        // with the quote characters shown unchanged.
        resolver.insert(QuizzContract.ThemeTable.getContentUri(), theme);
        host.waitFor("the quoted texts", () -> AppHost.texts(main).containsAll(Arrays.asList("Le \"grand\" quiz", "Cinéma \"culte\"")), 5000);
        assertEquals(1, pager.getAdapter().getCount());
    }

    @Test
    public void vibrateSwitchIsStored() {
        MainActivity main = signIn();
        // Reading the stored value first lets the test hold whichever default the preference
        // starts with.
        boolean before = DataService.getInstance().isVibrateAccepted();
        main.findViewById(R.id.switch_vibrate).performClick();
        assertEquals(!before, DataService.getInstance().isVibrateAccepted());
    }
}
