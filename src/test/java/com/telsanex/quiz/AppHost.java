package com.telsanex.quiz;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.SyncResult;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.FacebookActivity;

import com.telsanex.quiz.data.sync.GenericAccountService;
import com.telsanex.quiz.data.sync.SyncService;
import com.telsanex.quiz.stub.server.StandInServer;
import com.telsanex.quiz.ui.activity.MainActivity;
import com.telsanex.quiz.ui.activity.TutoActivity;

import org.junit.rules.ExternalResource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * The host's part of Android that Robolectric leaves out: it starts the activities that the app
 * asks for (one task, a back stack, results back to the caller), runs the main looper in real
 * time, and runs requested syncs through SyncService's adapter. Used by the tests and the launcher.
 * As a rule, it also starts each test like a new process: the app's singletons are cleared after
 * each test, before Robolectric creates the next Application.
 */
public class AppHost extends ExternalResource {

    private static final long STEP_MS = 20;
    private static final String ACCOUNT_TYPE = "com.telsanex.quiz.account";
    private static final String AUTHORITY = "com.telsanex.quiz.provider";

    static {
        System.setProperty("javax.xml.parsers.SAXParserFactory", NamespaceSaxParserFactory.class.getName());
    }

    private StandInServer server;
    private final List<Entry> stack = new ArrayList<>();
    private final List<Intent> otherApps = new ArrayList<>();

    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    /** Starts the stand-in server (fast game timings) before each test or launch. */
    @Override
    protected void before() {
        server = StandInServer.start();
        server.setFastTimings();
    }

    public StandInServer server() {
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the MAIN/LAUNCHER activity of the manifest, as the home screen does. */
    public Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(app(), found.get(0).activityInfo.name);
        return start(main);
    }

    /** Starts an activity from outside the app (a link, a notification). */
    public Activity start(Intent intent) {
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
        app().startActivity(intent);
        step();
        return current();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T current(Class<T> type) {
        Activity activity = current();
        return type.isInstance(activity) ? (T) activity : null;
    }

    /** Runs the main looper in real time for the given time. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
            sleep();
        }
    }

    /** Runs the main looper in real time until the condition holds; fails after the timeout. */
    public void waitFor(String what, BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        step();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what + " (on " + current() + ")");
            }
            sleep();
            step();
        }
    }

    /** Waits until the given activity is on top. */
    public <T extends Activity> T waitFor(Class<T> type, long timeoutMillis) {
        waitFor(type.getSimpleName(), () -> type.isInstance(current()), timeoutMillis);
        return current(type);
    }

    /** One step: due tasks of the main looper, then the activities asked for or finished. */
    public void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        boolean changed = true;
        while (changed) {
            changed = startRequested() | removeFinished();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The user leaves the app (home, screen off) and comes back: the top activity stops, then resumes. */
    public void leaveAndReturn() {
        stack.get(stack.size() - 1).controller.pause().stop().restart().resume();
        step();
    }

    /** Starts, on top of the stack, each activity that the app asked for since the last step. */
    private boolean startRequested() {
        List<ShadowActivity.IntentForResult> requests = new ArrayList<>();
        ShadowActivity.IntentForResult request;
        while ((request = shadowOf(app()).getNextStartedActivityForResult()) != null) {
            requests.add(0, request);
        }
        shadowOf(app()).clearNextStartedActivities();
        for (ShadowActivity.IntentForResult each : requests) {
            open(each.intent, each.requestCode);
        }
        return !requests.isEmpty();
    }

    /** The intents that name no activity of this app (share, mail, chooser), left to other apps. */
    public List<Intent> otherAppIntents() {
        return otherApps;
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) {
        if (intent.getComponent() == null || !app().getPackageName().equals(intent.getComponent().getPackageName())) {
            otherApps.add(intent);
            return;
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No activity for " + intent, e);
        }
        Activity caller = current();
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Entry entry : new ArrayList<>(stack)) {
                entry.controller.get().finish();
            }
            removeFinished();
            caller = null;
        }
        Entry existing = null;
        for (Entry entry : stack) {
            if (type.isInstance(entry.controller.get())) {
                existing = entry;
            }
        }
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                || launchMode(type) == ActivityInfo.LAUNCH_SINGLE_TOP;
        if (existing != null && ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                || (singleTop && existing == stack.get(stack.size() - 1)))) {
            for (int i = stack.size() - 1; stack.get(i) != existing; i--) {
                stack.get(i).controller.get().finish();
            }
            removeFinished();
            existing.controller.pause().newIntent(intent).resume();
            return;
        }
        // As Android orders it: the caller pauses, the new activity comes up, then the caller stops.
        ActivityController<? extends Activity> below = caller != null ? stack.get(stack.size() - 1).controller.pause() : null;
        stack.add(new Entry(Robolectric.buildActivity(type, intent).setup(), caller, requestCode));
        if (below != null) {
            below.stop();
        }
    }

    private static int launchMode(Class<? extends Activity> type) {
        try {
            return app().getPackageManager().getActivityInfo(new ComponentName(app(), type), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            return ActivityInfo.LAUNCH_MULTIPLE;
        }
    }

    /** Destroys the finished activities, hands their results back and resumes the one below. */
    private boolean removeFinished() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            Activity activity = entry.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            changed = true;
            boolean top = i == stack.size() - 1;
            stack.remove(i);
            if (top) {
                entry.controller.pause();
            }
            entry.controller.stop().destroy();
            if (entry.caller != null && entry.requestCode >= 0 && stack.contains(entryOf(entry.caller))) {
                shadowOf(entry.caller).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(),
                        shadowOf(activity).getResultIntent());
            }
            if (top && !stack.isEmpty()) {
                stack.get(stack.size() - 1).controller.restart().resume();
            }
        }
        return changed;
    }

    private Entry entryOf(Activity activity) {
        for (Entry entry : stack) {
            if (entry.controller.get() == activity) {
                return entry;
            }
        }
        return null;
    }

    private static void sleep() {
        try {
            Thread.sleep(STEP_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Keeps every sync request in order (Robolectric's own record keeps only the last extras), so
     * that the host runs each one as the sync manager would. Registered in robolectric.properties.
     */
    @Implements(ContentResolver.class)
    public static class SyncRequests extends ShadowContentResolver {
        static final List<Bundle> pending = new ArrayList<>();

        @Implementation
        protected static void requestSync(Account account, String authority, Bundle extras) {
            synchronized (pending) {
                pending.add(new Bundle(extras));
            }
            ShadowContentResolver.requestSync(account, authority, extras);
        }
    }

    /**
     * Runs the syncs that the app requested, as the sync manager would: binds SyncService and,
     * calling as the system, starts its adapter through the binder for each request in turn,
     * waiting for each to finish.
     */
    public void runRequestedSyncs(long timeoutMillis) {
        Account account = GenericAccountService.getAccount(ACCOUNT_TYPE);
        while (true) {
            Bundle extras;
            synchronized (SyncRequests.pending) {
                if (SyncRequests.pending.isEmpty()) {
                    return;
                }
                extras = SyncRequests.pending.remove(0);
            }
            SyncService service = Robolectric.setupService(SyncService.class);
            ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter")));
            CountDownLatch done = new CountDownLatch(1);
            ShadowBinder.setCallingUid(Process.SYSTEM_UID);
            try {
                adapter.startSync(new ISyncContext.Stub() {
                    @Override
                    public void sendHeartbeat() {
                    }

                    @Override
                    public void onFinished(SyncResult result) {
                        done.countDown();
                    }
                }, AUTHORITY, account, extras);
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            } finally {
                ShadowBinder.setCallingUid(Process.myUid());
            }
            waitFor("the sync to finish", () -> done.getCount() == 0, timeoutMillis);
        }
    }

    /** From the launcher, signs up a guest on the login screen and leaves the first-run tutorial. */
    public MainActivity signUpAsGuest(String name) {
        launch();
        LoginActivity login = waitFor(LoginActivity.class, 10000);
        login.findViewById(R.id.btn_login_guest).performClick();
        ((EditText) login.findViewById(R.id.et_login)).setText(name);
        login.findViewById(R.id.btn_go_login_guest).performClick();
        waitFor(TutoActivity.class, 10000).exitTutorial(null);
        return waitFor(MainActivity.class, 10000);
    }

    /**
     * The user's part on the Facebook stand-in's login screen: waits for it, types the Facebook
     * name and confirms; the screen then signs in at the stand-in server and closes.
     */
    public void facebookLogin(String name, long timeoutMillis) {
        Activity screen = waitFor(FacebookActivity.class, timeoutMillis);
        ((EditText) screen.findViewById(android.R.id.edit)).setText(name);
        screen.findViewById(android.R.id.button1).performClick();
        waitFor("the Facebook login screen to close", () -> !(current() instanceof FacebookActivity), timeoutMillis);
    }

    /** The texts that the activity shows, in view order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file (needs GraphicsMode NATIVE). */
    public static void screenshot(Activity activity, File file) throws IOException {
        Bitmap bitmap = picture(activity);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Draws the activity's window into a bitmap (needs GraphicsMode NATIVE). */
    public static Bitmap picture(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Ends the activities, then clears the app's singletons, as a new process would have them. */
    @Override
    protected void after() {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = stack.size() - 1; i >= 0; i--) {
            try {
                stack.get(i).controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
        stack.clear();
        SyncRequests.pending.clear();
        server.stop();
        for (String[] field : SINGLETONS) {
            try {
                Field f = Class.forName(field[0]).getDeclaredField(field[1]);
                f.setAccessible(true);
                f.set(null, f.getType() == boolean.class ? false : null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static final String[][] SINGLETONS = {
            {"com.telsanex.quiz.data.DataService", "instance"},
            {"com.telsanex.quiz.data.QuizHelper", "instance"},
            {"com.telsanex.quiz.data.QuizHelper", "testMode"},
            {"com.telsanex.quiz.data.sync.SyncService", "syncAdapter"},
            {"com.telsanex.quiz.util.BlurUtils", "instance"},
            {"com.telsanex.android.utils.StatUtils", "instance"},
            {"com.telsanex.android.utils.ContainerHolderSingleton", "containerHolder"},
            {"com.facebook.AccessToken", "currentAccessToken"},
            {"com.facebook.login.LoginManager", "instance"},
            {"com.urbanairship.UAirship", "sharedAirship"},
            {"com.at.ATTag", "instance"},
            {"com.mobileapptracker.MobileAppTracker", "instance"},
    };

    /** Host's part: Android's SAX parser reports local names, the JVM's only when namespace-aware (AndroidSVG reads them). */
    public static class NamespaceSaxParserFactory extends SAXParserFactory {
        private final SAXParserFactory factory = SAXParserFactory.newDefaultInstance();

        public NamespaceSaxParserFactory() {
            factory.setNamespaceAware(true);
        }

        @Override
        public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
            return factory.newSAXParser();
        }

        @Override
        public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
            factory.setFeature(name, value);
        }

        @Override
        public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
            return factory.getFeature(name);
        }
    }
}
