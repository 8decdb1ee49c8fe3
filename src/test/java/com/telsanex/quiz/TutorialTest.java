/*
 * Follows the tutorial that Main opens after a first guest sign-up, and the Tag Manager callbacks
 * the app registers. The first two tests go through the launcher, Login and Main into the
 * tutorial, page through it and leave it by Back or by the quit button. Each checks the tutorial's
 * read flag in DataService. The third reaches into the Google Tag Manager container by reflection
 * to fire a function-call tag and a macro, checking that the web page activity opens and that the
 * feedback macro turns true.
 */
package com.telsanex.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.telsanex.android.utils.ContainerHolderSingleton;
import com.telsanex.quiz.data.DataService;
import com.telsanex.quiz.ui.activity.MainActivity;
import com.telsanex.quiz.ui.activity.TutoActivity;
import com.telsanex.quiz.ui.activity.WebviewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    @Rule
    public final AppHost host = new AppHost();

    /** Guest sign-up from the launcher; Main then opens the unread tutorial. */
    private TutoActivity signUpToTutorial() {
        host.launch();
        LoginActivity login = host.waitFor(LoginActivity.class, 10000);
        ((EditText) login.findViewById(R.id.et_login)).setText("Zoé");
        // Submits with the form's button, where SignInTest uses the keyboard action.
        login.findViewById(R.id.btn_go_login_guest).performClick();
        return host.waitFor(TutoActivity.class, 10000);
    }

    @Test
    public void tutorialShowsItsPagesAndExitingMarksItRead() {
        TutoActivity tuto = signUpToTutorial();
        ViewPager pager = tuto.findViewById(R.id.pager);
        ViewGroup dots = tuto.findViewById(R.id.indicator_layout);
        // The pager has five pages with one indicator dot each. The current page's dot is scaled
        // to 2 and the others sit at 1, which is how the waits below tell which page is current.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, dots.getChildCount());
        host.waitFor("the first dot to grow", () -> dots.getChildAt(0).getScaleX() == 2, 2000);
        assertTrue(AppHost.texts(tuto).contains("Bienvenue sur Qwiz !"));

        pager.setCurrentItem(1);
        host.waitFor("the second dot to grow", () -> dots.getChildAt(1).getScaleX() == 2 && dots.getChildAt(0).getScaleX() == 1, 2000);
        assertTrue(AppHost.texts(tuto).contains("Choisissez un thème"));
        // Paging alone does not mark the tutorial read.
        assertFalse(DataService.getInstance().isTutorialRead());

        // Back leaves the tutorial for Main and sets the read flag.
        tuto.onBackPressed();
        Activity main = host.waitFor(MainActivity.class, 5000);
        assertTrue(DataService.getInstance().isTutorialRead());

        // After Main is finished the app is relaunched. With the flag stored, Main must still be
        // the current activity after a further 1000 of running, so the tutorial did not come back.
        main.finish();
        host.launch();
        main = host.waitFor(MainActivity.class, 10000);
        host.run(1000);
        assertSame(main, host.current());

        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("qwiz://about")).setClassName(AppHost.app(), MainActivity.class.getName()));
        host.waitFor("the version", () -> AppHost.texts(host.current()).contains("v1.0 bêta"), 5000);
    }

    @Test
    public void lastItemPageOffersToQuitBeforeTheEndPage() {
        TutoActivity tuto = signUpToTutorial();
        ViewPager pager = tuto.findViewById(R.id.pager);
        // Index 2 shows no quit button. Index 3, the last page before the end page, shows it.
        pager.setCurrentItem(2);
        // A short run lets the pager settle before checking that no quit button is shown yet.
        host.run(100);
        assertNull(shownQuitButton(pager));
        pager.setCurrentItem(3);
        host.waitFor("the quit button", () -> shownQuitButton(pager) != null, 2000);
        assertTrue(AppHost.texts(tuto).contains("Vous êtes prêt, à vous de jouer !"));

        // The quit button also leads to Main and marks the tutorial read.
        shownQuitButton(pager).performClick();
        host.waitFor(MainActivity.class, 5000);
        assertTrue(DataService.getInstance().isTutorialRead());
    }

    /**
     * The pager also keeps neighbouring pages as children, so every child is searched and only a
     * visible quit button counts. Returns null when none is shown.
     */
    private static View shownQuitButton(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View quit = pager.getChildAt(i).findViewById(R.id.tuto_quit_btn);
            if (quit != null && quit.getVisibility() == View.VISIBLE) {
                return quit;
            }
        }
        return null;
    }

    @Test
    public void tagManagerOpensFormsAndAnswersMacros() throws Exception {
        host.launch();
        // The app keeps its ContainerHolder in a private static field that is filled once the
        // container is ready; holder() gives null until then.
        host.waitFor("the Tag Manager container", () -> holder() != null, 5000);
        Container container = holder().getContainer();

        // showForm with a url must open WebviewActivity on that url with its progress view still
        // visible.
        call(container, "Container$zzb", "showForm", params("url", host.server().getBaseUrl() + "/form"));
        WebviewActivity web = host.waitFor(WebviewActivity.class, 5000);
        assertEquals(host.server().getBaseUrl() + "/form", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.findViewById(R.id.progress).getVisibility());

        // feedbackShowed answers "false" before any feedback, and "true" once the feedback tag
        // (here with triggered set) has opened the poll page.
        assertEquals("false", call(container, "Container$zza", "feedbackShowed", new HashMap<>()));
        call(container, "Container$zzb", "feedback", params("url", host.server().getBaseUrl() + "/poll", "triggered", "true"));
        host.waitFor("the poll", () -> (host.server().getBaseUrl() + "/poll").equals(
                shadowOf((WebView) host.current().findViewById(R.id.webview)).getLastLoadedUrl()), 5000);
        assertEquals("true", call(container, "Container$zza", "feedbackShowed", new HashMap<>()));
    }

    /**
     * Reads the private static field by reflection and wraps any reflective failure in an
     * IllegalStateException, so callers need not declare it.
     */
    private static ContainerHolder holder() {
        try {
            Field field = ContainerHolderSingleton.class.getDeclaredField("containerHolder");
            field.setAccessible(true);
            return (ContainerHolder) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Pairs the arguments as key, value, key, value; e.g. params("url", u, "triggered", "true")
     * gives {url=u, triggered=true}. An odd count throws ArrayIndexOutOfBoundsException when the
     * last value is read.
     */
    private static Map<String, Object> params(String... keysAndValues) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /**
     * The host's part of Google's container service: runs a function-call tag (Container$zzb) or
     * macro (Container$zza) through the container's own dispatcher, which calls the callback
     * registered under that name.
     */
    private static Object call(Container container, String dispatcher, String name, Map<String, Object> params) throws Exception {
        // Loads the dispatcher class by its nested name and builds it around the container.
        // setAccessible lifts the access checks on its constructor and on zzc before zzc(name,
        // params) is invoked; its return value is passed back.
        Class<?> type = Class.forName("com.google.android.gms.tagmanager." + dispatcher);
        Constructor<?> constructor = type.getDeclaredConstructor(Container.class);
        constructor.setAccessible(true);
        Method zzc = type.getMethod("zzc", String.class, Map.class);
        zzc.setAccessible(true);
        return zzc.invoke(constructor.newInstance(container), name, params);
    }
}
