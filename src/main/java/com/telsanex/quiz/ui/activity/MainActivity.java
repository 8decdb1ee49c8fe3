package com.telsanex.quiz.ui.activity;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.google.gson.Gson;
import com.mobileapptracker.MobileAppTracker;
import com.telsanex.android.core.CustomApplication;
import com.telsanex.android.ui.activity.PlayServicesActivity;
import com.telsanex.android.ui.view.TypeFaceTextView;
import com.telsanex.quiz.R;
import com.telsanex.android.utils.SocialUtils;
import com.telsanex.android.utils.StatUtils;
import com.telsanex.android.utils.TypeFaceUtils;
import com.telsanex.android.utils.UiUtils;
import com.telsanex.quiz.LoginActivity;
import com.telsanex.quiz.data.DataService;
import com.telsanex.quiz.data.LoginUtils;
import com.telsanex.quiz.data.SimpleCallback;
import com.telsanex.quiz.data.beans.CarouselItem;
import com.telsanex.quiz.data.beans.Menu;
import com.telsanex.quiz.data.beans.Notification;
import com.telsanex.quiz.data.beans.Theme;
import com.telsanex.quiz.data.beans.User;
import com.telsanex.quiz.data.storage.QuizzContract;
import com.telsanex.quiz.data.sync.SyncUtils;
import com.telsanex.quiz.ui.fragment.AboutFragment;
import com.telsanex.quiz.ui.fragment.CarouselFragment;
import com.telsanex.quiz.ui.fragment.FriendsFragment;
import com.telsanex.quiz.ui.fragment.GamesFragment;
import com.telsanex.quiz.ui.fragment.HomeFragment;
import com.telsanex.quiz.ui.fragment.ThemesFragment;
import com.telsanex.quiz.util.LogUtils;
import com.squareup.picasso.Picasso;
import com.urbanairship.google.PlayServicesUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends PlayServicesActivity implements LoaderManager.LoaderCallbacks{

    private static final String logTag = "TAG-" +  MainActivity.class.getSimpleName();

    /**
     * Drawer position of the fragment section last shown. Activity entries (tutorial and the two
     * web entries) never change it, so the back button and the re-click check still refer to the
     * last fragment section.
     */
    int currentPosition;
    /**
     * Set in onCreateOptionsMenu and null until the options menu exists, which is why the
     * notification callback checks it before changing the icon.
     */
    MenuItem toggleMenuItem;
    /**
     * Tracks whether headerTransition is in its forward state, so openSection calls
     * startTransition or reverseTransition only on a real change.
     */
    boolean transitionShown;

    //synchronized with drawer menu
    final String[] fragmentClassNames = {
            CarouselFragment.class.getName(),
            GamesFragment.class.getName(),
            HomeFragment.class.getName(),
            ThemesFragment.class.getName(),
            FriendsFragment.class.getName(),
            WebviewActivity.class.getName(),
            WebviewActivity.class.getName(),
            TutoActivity.class.getName(),
            AboutFragment.class.getName(),
    };

    LoginButton loginButton;
    /**
     * Receives Facebook login and dialog results; onActivityResult must forward to it for the
     * callbacks to fire.
     */
    private CallbackManager callbackManager;
    /**
     * Looked up by class name in getFragment; it is created in onCreate before the first
     * navigateTo.
     */
    private Map<String,Fragment> fragmentCache;
    /**
     * Snapshot of CustomApplication.inBackground taken at creation and cleared by the first
     * onResume, so the reload there runs once for that snapshot.
     */
    private boolean reloadOnResume;
    /**
     * Toolbar background, cast to TransitionDrawable; openSection flips it between its two layers
     * over 500 ms.
     */
    private TransitionDrawable headerTransition;
    
    MobileAppTracker mobileAppTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Captured before anything else in onCreate runs; onResume consumes it.
        reloadOnResume = CustomApplication.inBackground;

        super.onCreate(savedInstanceState);

        // Fade in the content
        if(getIntent() != null && LoginActivity.class.getName().equals(getIntent().getStringExtra("origin")))
            overridePendingTransition(R.anim.slide_in_bottom_silent, R.anim.no_fade);
        else
            overridePendingTransition(R.anim.fade_in_quick, R.anim.fade_out_slow);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getActionBarTitle());

        headerTransition = (TransitionDrawable) toolbar.getBackground();
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The two string ids are the open and close accessibility descriptions. The overrides only
        // add analytics events on top of the default icon handling.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name) {

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                StatUtils.trackEvent(R.string.event_category_nav, R.string.event_action_action_bar, R.string.event_label_drawer_close);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                StatUtils.trackEvent(R.string.event_category_nav, R.string.event_action_action_bar, R.string.event_label_drawer_open);
            }
        };
        // Set the drawer toggle as the DrawerListener
        drawerLayout.setDrawerListener(mDrawerToggle);

        getSupportActionBar().setHomeButtonEnabled(true);
        // Aligns the toolbar drawer icon with whether the drawer is open right now.
        mDrawerToggle.syncState();

        drawerList = (ListView) findViewById(R.id.drawer_list);
        // The order of the parsed menu items must match fragmentClassNames and the position
        // constants.
        final Menu menu = new Gson().fromJson(getString(R.string.drawer_menu),Menu.class);
        View inflatedView = getLayoutInflater().inflate(R.layout.drawer_footer,null);
        // Not selectable: the footer is no menu entry.
        drawerList.addFooterView(inflatedView, null, false);
        // Because a footer exists, the ListView wraps this adapter in a HeaderViewListAdapter,
        // which openSection unwraps to reach DrawerAdapter. The footer sits after the menu items,
        // so menu positions 0 to 8 are unchanged.
        drawerList.setAdapter(new DrawerAdapter(this, R.layout.drawer_list_item, menu.items));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Tapping the current entry does not rebuild the section, but the drawer still
                // closes.
                if(position != currentPosition){
                    navigateTo(position);
                }

                // Closing is posted 75 ms later on the main thread, after navigation has already
                // started.
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawerLayout.closeDrawer(Gravity.START);
                    }
                },75);
            }
        });


        //facebook public profile synchro if needed
        loginButton = (LoginButton) inflatedView.findViewById(R.id.login_button);
        // The same three permissions are requested by the forced re-login below.
        loginButton.setReadPermissions(Arrays.asList(new String[] { "email", "public_profile", "user_friends"}));
        callbackManager = CallbackManager.Factory.create();

        loginButton.registerCallback(callbackManager, new LoginUtils.SimpleFacebookCallback(this) {
            @Override
            public void onSuccess(LoginResult result) {
                handleLoginResult(result);
            }

            public void handleLoginResult(LoginResult result) {
                // Passes the new token to LoginUtils, then disables the button so it cannot be
                // tapped again. The visibility update then hides it, since the SDK now holds a
                // current token.
                LoginUtils.onFacebookLogin(getApplicationContext(),
                        result.getAccessToken().getToken());

                loginButton.setEnabled(false);
                updateLoginButtonVisibility();
            }
        });

        updateLoginButtonVisibility();

        // Stored state says Facebook is connected and a token is saved, but the SDK has no current
        // token, so a login is started to restore the SDK session. Its result returns through
        // onActivityResult.
        if (AccessToken.getCurrentAccessToken() == null && DataService.getInstance().isFacebookConnected() && !TextUtils.isEmpty(DataService.getInstance().getFacebookToken())) {
            LogUtils.logTagged(logTag,"Should force connect !");
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(new String[]{"email", "public_profile", "user_friends"}));

        }

        // Create a new Loader the current profile and call bindUser to display
        LoaderManager loaderManager = getLoaderManager();
        if(loaderManager != null){
            // restartLoader discards any earlier loader with this id, so each creation queries the
            // user row again. The callbacks go to onCreateLoader and onLoadFinished.
            loaderManager.restartLoader(USER_LOADER, null, this);
        }

        // Sets up the sync account before onResume may request theme and carousel syncs.
        SyncUtils.initAccount(this);

        fragmentCache = new HashMap<>();
        // launch home fragment on instanciated
        navigateTo(0);

        // OPTION switches bindings
        ((Switch) findViewById(R.id.switch_vibrate)).setChecked(DataService.getInstance().isVibrateAccepted());
        ((Switch)findViewById(R.id.switch_notif)).setChecked(DataService.getInstance().isNotificationsAccepted());

        // bind analytics
        initAnalytics();

        sendRegistrationIdToServer();

        // The tutorial opens on top of section 0. It starts an activity after a delay and leaves
        // currentPosition at 0.
        if(!DataService.getInstance().isTutorialRead()){
            navigateTo(TUTO_POSITION);
        }

        if (PlayServicesUtils.isGooglePlayStoreAvailable()) {
            PlayServicesUtils.handleAnyPlayServicesError(this);
        }
    }

    /**
     * Shows the login button only while the Facebook SDK has no current access token. It runs at
     * creation, after login success and for each bound user row.
     */
    final void updateLoginButtonVisibility() {
        loginButton.setVisibility(AccessToken.getCurrentAccessToken() != null ? View.GONE : View.VISIBLE);
    }

    /**
     * Called once from onCreate, so mobileAppTracker is set before onPostResume uses it.
     */
    private void initAnalytics() {
        AppEventsLogger.activateApp(this, getString(R.string.com_facebook_app_id));

        MobileAppTracker.init(getApplicationContext(),getString(R.string.mobileapptracking_advertiser_id),getString(R.string.mobileapptracking_conversion_key));
        mobileAppTracker = MobileAppTracker.getInstance();

        // getAdvertisingIdInfo blocks on Play Services and must not run on the main thread, so the
        // lookup runs on a plain background thread. The tracker receives either the advertising id
        // or the Android id.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                    final String adId = adInfo.getId();
                    mobileAppTracker.setGoogleAdvertisingId(adId,adInfo.isLimitAdTrackingEnabled());
                } catch (Exception e) {
                    // fall back to the Android id when the advertising id is unavailable
                    mobileAppTracker.setAndroidId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                }
            }
        }).start();
    }


    /**
     * Does nothing while drawerLayout has not yet been bound in onCreate.
     */
    public void openDrawer() {

        if (drawerLayout != null)  {
            drawerLayout.openDrawer(Gravity.START);
        }

    }

    /**
     * Runs when this activity receives a new intent, before the following onResume. A tagGTM extra
     * pushes one endGame event and is removed. setIntent then makes the new intent the one that
     * onPostResume reads.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent.hasExtra("tagGTM")){
            TagManager tagManager = TagManager.getInstance(this);
            DataLayer dataLayer = tagManager.getDataLayer();
            dataLayer.push("event", "endGame");
            intent.removeExtra("tagGTM");
        }
        setIntent(intent);
    }

    /**
     * Runs on every resume. It refreshes the notification star, then consumes one-shot navigation
     * requests carried by the current intent, then reports a tracker session.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();

        //refresh notifications count
        DataService.getInstance().fetchNotifications(new DataService.Callback() {
            @Override
            public void onError(Object result) {
                onNotificationsEmpty((List<Notification>)result);
            }

            @Override
            public void onSuccess(Object result) {
                showNotificationBadge((List<Notification>)result);
            }

            // Skipped while the options menu does not exist yet. A list of size 0 shows the empty
            // star and anything larger shows the filled one; the error path leaves the icon
            // unchanged.
            public void showNotificationBadge(List<Notification> list){
                if(toggleMenuItem != null){
                    setNotificationIcon(list.size() > 0);
                }
            }

            public void onNotificationsEmpty(List<Notification> list){

            }
        }, 0, true);

        // Launch the rights section with wanted behavior
        final Intent intent = getIntent();
        if (intent != null) {
            Bundle b;
            // Each extra is removed after use so the request is not replayed on the next resume
            // with the same intent. gameEnded takes precedence over chooseTheme when both are set.
            if (intent.getBooleanExtra("gameEnded", false)) {
                b = new Bundle();
                b.putBoolean("gameEnded", true);
                openSection(HISTORY_PAGER_POSITION, b);
                intent.removeExtra("gameEnded");
            }else if(intent.getBooleanExtra("chooseTheme", false)){
                navigateTo(THEMES_POSITION);
                intent.removeExtra("chooseTheme");
            }

            final String dataString = intent.getDataString();

            final String PROTOCOL = "qwiz://";
            if (!TextUtils.isEmpty(dataString) && dataString.startsWith(PROTOCOL)) {
                final Uri res = Uri.parse(dataString);
                // A link is followed once, not again on every later resume.
                intent.setData(null);
                final String path = res.getHost();
                LogUtils.logTagged(logTag,"Deeplink : " + path);

                b = new Bundle();
                // A host that matches no case navigates nowhere, though the data has already been
                // cleared.
                switch (path) {
                    case "themes":
                        navigateTo(THEMES_POSITION);
                        break;
                    case "home":
                        navigateTo(0);
                        break;
                    case "stats":
                        // stats maps to position 2, the HomeFragment entry, not to HOME_POSITION.
                        navigateTo(2);
                        break;
                    case "challenges":
                       // Any other last segment, or none, opens the plain games section.
                       if("history".equals(res.getLastPathSegment())){
                            b.putBoolean("gameEnded", true);
                            openSection(HISTORY_PAGER_POSITION, b);
                            intent.removeExtra("gameEnded");
                        }else {
                            navigateTo(HISTORY_PAGER_POSITION);
                        }
                        break;
                    case "friends":
                        if("qwiz".equals(res.getLastPathSegment())){
                            b.putBoolean("friendsQwiz", true);
                            openSection(FRIENDS_POSITION, b);
                            intent.removeExtra("friendsQwiz");
                        }else
                            navigateTo(FRIENDS_POSITION);
                        break;
                    case "add-question":
                        // These three repeat the data reset made above. None of them swaps a
                        // fragment: 5 and 6 only push a Tag Manager event, and 7 launches
                        // TutoActivity.
                        intent.setData(null);
                        navigateTo(ADDQUESTION_POSITION);
                        break;
                    case "poll":
                        intent.setData(null);
                        navigateTo(POLL_POSITION);
                        break;
                    case "tutorial":
                        intent.setData(null);
                        navigateTo(TUTO_POSITION);
                        break;
                    case "about":
                        navigateTo(ABOUT_POSITION);
                        break;
                    case "add-friend":
                        final String userName = res.getPath().replaceAll("/", "");

                        // The request is asynchronous. Either outcome shows a toast naming the
                        // user and then clears the activity intent.
                        DataService.getInstance().addFriend(userName, new SimpleCallback() {
                            @Override
                            public void onError(Object result) {
                                showAddFriendFailure(((User)result));
                            }

                            @Override
                            public void onSuccess(Object result) {
                                showAddFriendSuccess(((User) result));
                            }

                            public void showAddFriendSuccess( User user) {
                                // Calls SimpleCallback's own handling first, then shows the toast.
                                super.onSuccess(user);
                                Toast.makeText(MainActivity.this, getString(R.string.toast_friend_added,userName), Toast.LENGTH_SHORT).show();
                                setIntent(null);
                            }

                            public void showAddFriendFailure(User user) {
                                super.onError(user);
                                Toast.makeText(MainActivity.this, getString(R.string.toast_friend_allready_added,userName), Toast.LENGTH_SHORT).show();
                                setIntent(null);
                            }
                        });
                        break;
                }
            }
        }

        // Runs on every post-resume, after any deep link has been handled.
        mobileAppTracker.setReferralSources(this);
        mobileAppTracker.measureSession();
    }


    /**
     * Expects onCreateOptionsMenu to have run; the notification callback checks toggleMenuItem
     * before calling this.
     */
    public void setNotificationIcon(boolean on){
        toggleMenuItem.setIcon((on ? R.drawable.star : R.drawable.star_empty));
    }

    /**
     * Opens a section with no fragment arguments.
     */
    public void navigateTo(int index){
        openSection(index, null);
    }

    /**
     * Dispatches on the class at the index, which must lie within 0 to 8. TutoActivity starts that
     * activity after 250 ms. WebviewActivity entries only push a Tag Manager event chosen by
     * index. Anything else is a fragment swapped into main_content, and only that branch updates
     * currentPosition, the header and the drawer highlight.
     */
    public void openSection(int index, Bundle args) {

        // activity instead of fragments
        if(TutoActivity.class.getName().equals(fragmentClassNames[index])){
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(MainActivity.this,TutoActivity.class));
                }
            },250);

        } else if(WebviewActivity.class.getName().equals(fragmentClassNames[index])){
            if(index == ADDQUESTION_POSITION){
                TagManager tagManager = TagManager.getInstance(this);
                DataLayer dataLayer = tagManager.getDataLayer();
                dataLayer.push("event", "addQuestionFormRequested");
            }else if(index == POLL_POSITION){
                TagManager tagManager = TagManager.getInstance(this);
                DataLayer dataLayer = tagManager.getDataLayer();
                dataLayer.push("event", "feedbackFormRequested");
            }
        }else {

            // Friends, games and home-fragment sections (positions 4, 1 and 2) show the header's
            // second layer; positions 0, 3 and 8 return to the first. Example: going from 0 to 1
            // starts the transition, 1 to 4 leaves it as is, and 4 to 3 reverses it.
            if(FriendsFragment.class.getName().equals(fragmentClassNames[index])
                    || GamesFragment.class.getName().equals(fragmentClassNames[index])
                    || HomeFragment.class.getName().equals(fragmentClassNames[index])){
                if(!transitionShown){
                    headerTransition.startTransition(500);
                    transitionShown = true;
                }
            }else if(transitionShown){
                headerTransition.reverseTransition(500);
                transitionShown = false;
            }

            // update the main content by replacing fragments
            currentPosition = index;
            Fragment frag = getFragment(index);
            // Non-null arguments replace the fragment's arguments; null leaves them as they were.
            if (args != null) {
                frag.setArguments(args);
            }

            // update selected item
            ((DrawerAdapter) ((HeaderViewListAdapter) drawerList.getAdapter()).getWrappedAdapter()).setSelectedPosition(index);

            // Replacing under tag CURRENT_FRAG removes the previous section. The commit is
            // asynchronous, so the swap happens after this method returns.
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(
                            R.animator.fragment_fade_in,
                            R.animator.fragment_fade_out)
                    .replace(R.id.main_content, frag, "CURRENT_FRAG")
                    .commit();
        }
    }

    /**
     * Returns the fragment stored under the class name if there is one. Otherwise it builds a new
     * instance by reflection from the name, which needs a public no-argument constructor.
     */
    private Fragment getFragment(int index) {
        final String name  = fragmentClassNames[index];
        Fragment frag = fragmentCache.get(name);
        return frag != null ? frag : Fragment.instantiate(getApplicationContext(), fragmentClassNames[index]);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads when CustomApplication.inBackground was true at creation or is true now. It
        // upgrades the user and requests theme and carousel syncs.
        if (reloadOnResume || CustomApplication.inBackground) {
            reloadOnResume = false;

            LoginUtils.upgradeUser(this);

            SyncUtils.requestThemesSync();
            SyncUtils.requestCarouselSync();
        }
    }

    /**
     * Takes a View so it can serve as a click handler; it only shows the info overlay.
     */
    public void showInfo(View view){
        findViewById(R.id.overlay_info).setVisibility(View.VISIBLE);
    }

    public void hideInfo(View view){
        findViewById(R.id.overlay_info).setVisibility(View.GONE);
    }


    /**
     * Back first closes the info overlay. From any other fragment section it returns to section 0,
     * and only from section 0 does it fall through to the default behaviour.
     */
    @Override
    public void onBackPressed() {
        if(findViewById(R.id.overlay_info).getVisibility() == View.VISIBLE){
            findViewById(R.id.overlay_info).setVisibility(View.GONE);
        }else if(currentPosition != HOME_POSITION){
            navigateTo(HOME_POSITION);
        }else
            super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.global, menu);

        // Kept so setNotificationIcon can swap its icon later.
        toggleMenuItem = menu.findItem(R.id.action_toggle);
        return true;
    }

    /**
     * action_toggle opens the games section and logs it. home is consumed here without action, and
     * anything else goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_toggle:
                goChallenges(null);
                StatUtils.trackEvent(R.string.event_category_nav, R.string.event_action_action_bar, R.string.event_label_challenges);
                break;
            case android.R.id.home:
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Calling overridePendingTransition right after finish sets the exit animation for this
     * finish.
     */
    @Override
    public void finish() {
        super.finish();
        // Fade out the content
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }


    /**
     * Forwarding to callbackManager lets the login button and the share or message dialogs receive
     * their results.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Adapter for the drawer rows; the row at selectedPosition is drawn in bold.
     */
    private class DrawerAdapter extends ArrayAdapter<com.telsanex.quiz.data.beans.MenuItem> {

        int selectedPosition;

        public DrawerAdapter(Context context, int resource, List<com.telsanex.quiz.data.beans.MenuItem> objects) {
            super(context, resource, objects);
        }

        /**
         * notifyDataSetChanged redraws the visible rows so the bold face moves to the new entry.
         */
        public void setSelectedPosition(int position){
            selectedPosition = position;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so the icon, title and typeface are all set again below and
            // nothing carries over from the row's previous item.
            View row = convertView;

            if(row == null){
                row = getLayoutInflater().inflate(R.layout.drawer_list_item,null);
            }
            com.telsanex.quiz.data.beans.MenuItem item = getItem(position);

            ((ImageView)row.findViewById(R.id.img_menu_icon))
                    .setImageResource(UiUtils.getDrawableId(getContext(),item.icon));

            TypeFaceTextView tvTitle = (TypeFaceTextView)row.findViewById(R.id.text_menu_title);

            // Both branches set a typeface because a recycled row may still carry the bold face of
            // the previously selected item. A null typeface from TypeFaceUtils leaves the current
            // one in place.
            if(tvTitle != null) {
                tvTitle.setText(item.title);

                Typeface typeface;
                if(selectedPosition == position){
                    typeface = TypeFaceUtils.getTypeface(getApplicationContext(),"Cantarell-Bold.ttf");
                    if(typeface != null){
                        tvTitle.setTypeface(typeface);
                    }
                }else{
                    typeface = TypeFaceUtils.getTypeface(getApplicationContext(),"Cantarell-Regular.ttf");
                    if(typeface != null){
                        tvTitle.setTypeface(typeface);
                    }
                }

            }

            return row;
        }


    }

    /**
     * Generic share of an add-friend invitation.
     */
    public void shareFriends(View view){
        SocialUtils.shareAddFriend(this);
    }

    /**
     * Acts only when Facebook is connected. It tries the message dialog, then the share dialog,
     * and falls back to the generic share when neither could be shown.
     */
    public void inviteFriends(View view){
        if(DataService.getInstance().isFacebookConnected()){
            final String message = getString(R.string.default_sharing_message_android);
            if(!SocialUtils.showMessageDialog(this,callbackManager, message)){
                if(!SocialUtils.showShareDialog(this, callbackManager, message)){
                    SocialUtils.shareAddFriend(this);
                }
            }
        }
    }

    public void goProfile(View view) {
        Intent intent = new Intent(this, ProfileActivity.class);
        startActivity(intent);
    }

    /**
     * Accepts null, as onOptionsItemSelected passes.
     */
    public void goChallenges(View view) {
        navigateTo(HISTORY_PAGER_POSITION);
    }

    /**
     * Builds a mailto: link to the suggestion address with an encoded subject made of the topic
     * string and the app version, then hands it to ACTION_SENDTO. If the package lookup fails,
     * versionName stays empty and the subject is only the topic plus a space.
     */
    public void goSuggest(View view) {

        String versionName ="";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = versionName + " v" + pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String email = getString(R.string.mail_suggest);
        String subject = getString(R.string.mail_suggest_topic) + " " + versionName;

        StringBuilder mailUri = new StringBuilder("mailto:" + Uri.encode(email));
        if (subject != null)
            mailUri.append("?subject=" + Uri.encode(subject));

        final String uri = mailUri.toString();
        Intent sendIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse(uri));
        startActivity(sendIntent);

        StatUtils.trackEvent(R.string.event_category_more, R.string.event_action_suggest, -1);
    }

    /**
     * A view tagged with a CarouselItem picks the target by type: theme goes to MatchUpActivity
     * and any other type to ChooseOpponentActivity. An untagged view goes to
     * ChooseOpponentActivity with the id of a new Theme.
     */
    public void startGame(View view) {
        final Class target;
        CarouselItem quiz = null;
        Object obj = view.getTag();
        if(obj != null && obj instanceof CarouselItem){
            quiz = ((CarouselItem)obj);
            target = "theme".equals( quiz.type ) ? MatchUpActivity.class : ChooseOpponentActivity.class;
        }else {
            target = ChooseOpponentActivity.class;
        }

        // DataService keeps the chosen theme id; the intent extra is added only when the item's id
        // is non-empty.
        DataService.getInstance().setThemeId(quiz != null ? quiz.themeId : new Theme().getId());
        Intent intent = new Intent(this, target);
        if(quiz != null && !TextUtils.isEmpty(quiz.themeId)){
            intent.putExtra("themeId",quiz.themeId);
        }
        startActivity(intent);

        StatUtils.trackEvent(R.string.event_category_nav, R.string.event_action_action_bar, R.string.event_label_start_new);
    }


    @Override
    public Loader onCreateLoader(int loaderId, Bundle bundle) {
        Loader loader = null;
        // Only USER_LOADER is served; any other id yields null.
        if(loaderId ==  USER_LOADER){
            final Uri contentUri = QuizzContract.UserTable.getContentUri();
            final String[] projection = new String[]{"id", "name", "cover_url", "avatar_url", "level", "xp", "xp_next", "xp_prev"};
            // Selects the row flagged as main user, with 1 bound to the placeholder.
            final String selection = "main_user=?";
            // Oldest first: bindUser binds every row, so the newest stays shown.
            final String sortOrder = "user.timestamp ASC";

            loader = new CursorLoader(this, contentUri, projection, selection, new String[]{"1"}, sortOrder);
        }
        return loader;
    }

    /**
     * Builds a User from each row and fills the header views: the avatar through Volley's image
     * loader, the cover through Picasso, then name, level and the XP bar.
     */
    public void bindUser(Loader<Cursor> loader, Cursor cursor) {

        //update cursor
        if (loader.getId() == USER_LOADER && cursor.moveToFirst()) {
            do {

                // Text columns are JSON-quoted (null stays null) so quotes in them cannot break the
                // document.
                Gson gson = new Gson();
                // Gson reads the unquoted field names leniently. Integer columns are written as
                // quoted strings into the User fields.
                User user = gson.fromJson("{playerId:" + gson.toJson(cursor.getString(0)) + ", displayName:" + gson.toJson(cursor.getString(1)) + ", coverViewUrl:" + gson.toJson(cursor.getString(2)) + ", avatarImageUrl:" + gson.toJson(cursor.getString(3)) + ", level:\"" + cursor.getInt(4) + "\", xp:\"" + cursor.getInt(5) + "\", nextLevelXp:\"" + cursor.getInt(6) + "\", previousLevelXp:\"" + cursor.getInt(7) + "\"}", User.class);

                final NetworkImageView userAvatar = (NetworkImageView) findViewById(R.id.user_avatar);
                userAvatar.setImageUrl(user.getAvatar(), DataService.getInstance().getImageLoader());

                final ImageView imgv = (ImageView) findViewById(R.id.user_cover);
                final Picasso picasso = Picasso.with(this);
                picasso.load(user.getCover()).into(imgv);

                ((TextView) findViewById(R.id.user_name)).setText(user.getDisplayName());
                ((TextView) findViewById(R.id.user_level)).setText(getString(R.string.user_level, user.level));

                // The span between the previous and next level is checked to be positive, so the
                // division below never divides by zero or by a negative span.
                final int diff = user.getNextLevelXPInt() - user.getXPPrevLevelInt();
                if(diff > 0){
                    ProgressBar progressBar = ((ProgressBar) findViewById(R.id.user_progress_bar));

                    final int max = getResources().getInteger(R.integer.progress_factor);
                    // XP gained within the level, scaled to progress_factor with integer division.
                    // Example: previous 100, current 150, next 200 and a factor of 1000 give
                    // (50*1000)/100 = 500.
                    final int progress = ((user.getXPInt() - user.getXPPrevLevelInt()) * max) / ((user.getNextLevelXPInt() - user.getXPPrevLevelInt()));

                    progressBar.setProgress(progress);

                }

                updateLoginButtonVisibility();


            } while (cursor.moveToNext());
        }
    }


    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The data is the cursor delivered by the CursorLoader for this loader.
        bindUser(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (loader.getId() == USER_LOADER) {

        }
    }

    /**
     * Saves the new switch state to DataService and logs the toggle.
     */
    public void onToggleVibrate(View view) {
        DataService.getInstance().setVibrateAccepted(((Switch) view).isChecked());
        if(((Switch) view).isChecked()){
        }

        StatUtils.trackEvent(R.string.event_category_parameters, R.string.event_action_vibrate, R.string.event_label_toggle);
    }

    /**
     * Saves the new switch state to DataService and logs the toggle.
     */
    public void onToggleNotif(View view) {
        DataService.getInstance().setNotificationsAccepted(((Switch) view).isChecked());
        if(((Switch) view).isChecked()){
        }

        StatUtils.trackEvent(R.string.event_category_parameters, R.string.event_action_notif, R.string.event_label_toggle);
    }



    /**
     * Loader id shared by restartLoader, onCreateLoader, bindUser and onLoaderReset.
     */
    final int USER_LOADER = 1234565446;

    private ListView drawerList;
    DrawerLayout drawerLayout;

    /**
     * These positions index both fragmentClassNames and the drawer list, so reordering the menu
     * means changing all of them together.
     */
    private static final int HOME_POSITION = 0;
    private static final int FRIENDS_POSITION = 4;
    private static final int HISTORY_PAGER_POSITION = 1;
    private static final int ADDQUESTION_POSITION = 5;
    private static final int POLL_POSITION = 6;
    private static final int TUTO_POSITION = 7;
    private static final int ABOUT_POSITION = 8;
    private static final int THEMES_POSITION = 3;
}
