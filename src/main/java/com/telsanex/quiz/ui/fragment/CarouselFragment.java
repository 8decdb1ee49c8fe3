/*
 * Shows a home screen made of a rotating carousel of pages, a header with two tab buttons, and two
 * horizontal lists of themes and friends. setupViews configures the pager and both lists once the
 * views are bound. onActivityCreated then restarts the carousel and theme loaders and, with a
 * Facebook session, fetches friends. Loader results reach populateFromCursor, which turns each row
 * into a bean through a JSON string and hands the list to setCarouselItems, setThemes or
 * setFriends. The header slides in and out with headerHidden guarding each direction, and the
 * current page's background zooms with it. Page changes move the enlarged indicator dot and track
 * a page view.
 */
package com.telsanex.quiz.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telsanex.android.ui.fragment.BaseFragment;
import com.telsanex.android.ui.view.TypeFaceButton;
import com.telsanex.android.utils.StatUtils;
import com.telsanex.quiz.R;
import com.telsanex.quiz.data.DataService;
import com.telsanex.quiz.data.SimpleCallback;
import com.telsanex.quiz.data.beans.CarouselItem;
import com.telsanex.quiz.data.beans.Theme;
import com.telsanex.quiz.data.beans.User;
import com.telsanex.quiz.data.storage.QuizzContract;
import com.telsanex.quiz.ui.activity.MainActivity;
import com.telsanex.quiz.ui.adapter.DividerItemDecoration;
import com.telsanex.quiz.ui.adapter.RecyclerViewFriendsAdapter;
import com.telsanex.quiz.ui.adapter.RecyclerViewThemesAdapter;
import com.telsanex.quiz.ui.view.SmoothInterpolator;

import java.util.ArrayList;
import java.util.List;

public class CarouselFragment extends BaseFragment implements LoaderManager.LoaderCallbacks {

    private static final String TAG = "TAG";

    /**
     * These view fields are filled by CarouselFragment$$ViewInjector.inject and set back to null
     * by its reset, so they are only usable between the two calls.
     */
    RecyclerView recyclerViewThemes;
    RecyclerView recyclerViewFriends;

    TypeFaceButton btnThemes;
    TypeFaceButton btnFriends;
    ProgressBar progress;

    ViewPager pager;

    RelativeLayout container;
    LinearLayout indicatorLayout;
    /**
     * One indicator dot per carousel item, indexed like pager positions; setCarouselItems rebuilds
     * the array.
     */
    View[] indicators;

    /**
     * Backing list for the pager adapter; it is created empty in setupViews and replaced whole by
     * setCarouselItems.
     */
    List<CarouselItem> carouselItems;
    /**
     * Selected page position and index of the enlarged dot; onPageSelected still reads it as the
     * previous page before overwriting it.
     */
    int currentPage;

    /**
     * Header slide distance in pixels, read in setupViews from a dimension resource.
     */
    private int headerOffset;
    /**
     * True while the header sits at translation 0; showHeader and hideHeader act only when they
     * flip this flag, so repeated calls replay no animation.
     */
    private boolean headerHidden;
    RecyclerView.Adapter themesAdapter;
    RecyclerView.Adapter friendsAdapter;
    private List<User> friends = new ArrayList<>();
    private List<Theme> themes = new ArrayList<>();
    /**
     * Zoom added to the selected page background: 1 + 0.06 gives 1.06.
     */
    float scaleDelta = 0.06f;
    /**
     * Taken off the zoom while the header is hidden: 1.06 - 0.02 gives 1.04.
     */
    private float scaleShrink = 0.02f;
    /**
     * Milliseconds. Header slides use the whole value, while the page zoom-in and the drawable
     * transitions use half, 250.
     */
    int animationDuration = 500;

    /**
     * The loader is passed along with the cursor so populateFromCursor can tell the queries apart
     * by loader id.
     */
    @Override
    public void onLoadFinished(Loader loader, Object dataCursor) {
        populateFromCursor(loader, (Cursor) dataCursor);
    }

    @Override
    protected void setupViews() {

        headerOffset = getResources().getDimensionPixelSize(R.dimen.header_offset);

        // The pager is configured only while it has no adapter, so a second setupViews call adds
        // no second page-change or touch listener.
        if (pager.getAdapter() == null) {
            carouselItems = new ArrayList<>();
            pager.setAdapter(new FragmentStatePagerAdapter(getFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    Fragment fragment = Fragment.instantiate(getActivity(), CarouselPageFragment.class.getName());
                    Bundle bundle = new Bundle();
                    // Each page gets its item serialized to JSON under the "bean" argument key.
                    bundle.putString("bean", new Gson().toJson(carouselItems.get(position)));
                    fragment.setArguments(bundle);
                    return fragment;
                }

                @Override
                public int getCount() {
                    return carouselItems.size();
                }

                @Override
                public int getItemPosition(Object object) {
                    // A new carousel list rebuilds every page, so none shows an old item.
                    return POSITION_NONE;
                }
            });

            // Pages use RotationPageTransformer at 90 degrees with reversed drawing order. Two
            // pages on each side are kept alive, and children may draw outside their bounds, so
            // rotated backgrounds are not cut off.
            pager.setPageTransformer(true, new RotationPageTransformer(90));
            pager.setOffscreenPageLimit(2);
            pager.setClipChildren(false);

            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(final int position) {
                    super.onPageSelected(position);

                    // Shrinks the old dot back to scale 1 and grows the new one to 2 at the same
                    // time; indicators[currentPage] still names the previous page because
                    // currentPage changes only further down.
                    AnimatorSet set = new AnimatorSet();
                    set.play(ObjectAnimator.ofFloat(indicators[currentPage], "scaleX", 1))
                            .with(ObjectAnimator.ofFloat(indicators[currentPage], "scaleY", 1))
                            .with(ObjectAnimator.ofFloat(indicators[position], "scaleX", 2))
                            .with(ObjectAnimator.ofFloat(indicators[position], "scaleY", 2));
                    set.start();

                    // instantiateItem returns the fragment the adapter already holds for this
                    // position, or creates one, so the selected page's background can be animated.
                    final CarouselPageFragment carouselPageFragment = (CarouselPageFragment) pager.getAdapter()
                            .instantiateItem(pager, position);

                    // set to normal other fragments
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // After 20 ms, each index below the pager's child count other than the
                            // selected one gets a zero-length scale from 1 to 1, which returns
                            // those backgrounds to their unscaled size.
                            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1, 1, 1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                            scaleAnimation.setDuration(0);
                            for (int i=0; i<pager.getChildCount(); i++) {
                                if (i != position) {
                                    CarouselPageFragment fragment = (CarouselPageFragment) pager.getAdapter().instantiateItem(pager, i);
                                    if (fragment != null && fragment.findView(R.id.background) != null)
                                        fragment.findView(R.id.background).startAnimation(scaleAnimation);
                                }
                            }
                        }
                    }, 20);

                    // Zooms the selected background from 1 to 1.06 about its centre over 250 ms
                    // and keeps the final scale once the animation ends.
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1 + scaleDelta, 1, 1 + scaleDelta, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                    scaleAnimation.setInterpolator(new SmoothInterpolator());
                    scaleAnimation.setDuration(animationDuration / 2);
                    scaleAnimation.setFillAfter(true);
                    carouselPageFragment.findView(R.id.background).startAnimation(scaleAnimation);

                    currentPage = position;

                    // The tracked page name is the page-view string resource followed by "/" and
                    // the position.
                    StatUtils.trackPage(getResources().getString(R.string.ga_page_view) + "/" + position);
                }
            });

            // Any touch on the pager brings the header back; returning false leaves the event to
            // the pager, so swiping still works.
            pager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    showHeader();
                    return false;
                }
            });
        }

        // Each list gets a horizontal layout, and each adapter receives this fragment's own list,
        // which setThemes and setFriends later refill in place.
        configureRecyclerView(recyclerViewThemes);
        configureRecyclerView(recyclerViewFriends);

        themesAdapter = new RecyclerViewThemesAdapter(getActivity(), themes);
        recyclerViewThemes.setAdapter(themesAdapter);
        friendsAdapter = new RecyclerViewFriendsAdapter(getActivity(), friends);
        recyclerViewFriends.setAdapter(friendsAdapter);

        // Forcing the flag to true makes the following showHeader run in full: the header slides
        // to headerOffset and both tab buttons are unselected.
        headerHidden = true;
        showHeader();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restarting runs the carousel and theme queries afresh on each activity creation, and
        // both results come back through onLoadFinished.
        LoaderManager loaderManager = getLoaderManager();
        if (loaderManager != null) {
            // carousel and theme loaders
            loaderManager.restartLoader(1234565449, null, this);
            loaderManager.restartLoader(1234565447, null, this);
        }

        // Friends are fetched only with a Facebook session. Success appends a placeholder with id
        // "-1", and an error shows a list holding only that placeholder, so the friends list ends
        // with it either way.
        if (DataService.getInstance().isFacebookConnected()) {
            DataService.getInstance().fetchFacebookFriends(null,
                    new SimpleCallback<List<User>>() {
                        @Override
                        public void onSuccess(List<User> friendList) {
                            super.onSuccess(friendList);
                            Gson gson = new Gson();
                            User placeholder = gson.fromJson("{id:\"-1\", displayName:\"Voir tous mes amis\"}", User.class);
                            friendList.add(placeholder);
                            setFriends(friendList);
                        }
                    },
                    new SimpleCallback<String>() {
                        @Override
                        public void onError(String string) {
                            List<User> users = new ArrayList<>();
                            Gson gson = new Gson();
                            User placeholder = gson.fromJson("{id:\"-1\", displayName:\"Voir tous mes amis\"}", User.class);
                            users.add(placeholder);
                            setFriends(users);
                        }
                    }
            );
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts a view of the page that was selected when the fragment was left, on every resume.
        StatUtils.trackPage(getResources().getString(R.string.ga_page_view) + "/" + currentPage);
    }

    /**
     * Gives one list a horizontal linear layout starting at item 0, a fixed size, default item
     * animations and horizontal dividers.
     */
    private void configureRecyclerView(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.scrollToPosition(0);
        recyclerView.setLayoutManager(layoutManager);
        // list properties
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.HORIZONTAL));
    }

    /**
     * Needs setupViews to have run first, since it reads carouselItems and the pager adapter.
     */
    public void setCarouselItems(List<CarouselItem> items) {
        // don't refresh if the same carousel
        List<String> oldIds = new ArrayList<>();
        for (CarouselItem item : carouselItems)
            oldIds.add(item.id);

        // A refresh happens only when some new id is missing from the old list. With old ids a, b,
        // c, a new list a, b is ignored while a, d is applied, and an empty list never refreshes.
        boolean needRefresh = false;
        for (CarouselItem item : items)
            if (!oldIds.contains(item.id)) {
                needRefresh = true;
                break;
            }

        if (!needRefresh)
            Log.w(TAG, "setup carousel : no need to refresh");
        else {

            container.setBackgroundColor(getResources().getColor(android.R.color.black));

            carouselItems = items;

            // The dots are rebuilt from scratch: the layout is emptied, and each non-null item
            // gets a square dot of the size dimension with 8 px side margins, in list order.
            indicators = new View[carouselItems.size()];
            indicatorLayout.removeAllViews();
            int itemSize = getResources().getDimensionPixelSize(R.dimen.size);
            int index = 0;
            for (CarouselItem item : carouselItems) {
                if (item != null) {
                    View dot = new View(getActivity());
                    dot.setBackgroundResource(R.drawable.circle_carousel_indicator);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
                    params.leftMargin = 8;
                    params.rightMargin = 8;
                    indicators[index++] = dot;
                    indicatorLayout.addView(dot, params);
                }
            }
            AnimatorSet set = new AnimatorSet();
            // currentPage must be a valid index in the new list, since its dot is enlarged to 2; a
            // shorter list brings it back to its last page, as the pager does.
            currentPage = Math.min(currentPage, carouselItems.size() - 1);
            set.play(ObjectAnimator.ofFloat(indicators[currentPage], "scaleX", 2))
                    .with(ObjectAnimator.ofFloat(indicators[currentPage], "scaleY", 2));
            set.start();

            // Together with POSITION_NONE in the adapter, this drops every current page and builds
            // each one again through getItem from the new list.
            pager.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Clears and refills the list object that setupViews handed to the themes adapter, rather than
     * assigning a new list, then notifies that adapter. It must not run before setupViews, while
     * themesAdapter is still null.
     */
    public void setThemes(List<Theme> newThemes) {
        themes.clear();
        themes.addAll(newThemes);
        themesAdapter.notifyDataSetChanged();
    }

    /**
     * Same in-place refill for the friends list and its adapter.
     */
    public void setFriends(List<User> newFriends) {
        friends.clear();
        friends.addAll(newFriends);
        friendsAdapter.notifyDataSetChanged();
    }

    /**
     * Switches to the themes list. The progress bar shows only while themes is empty, which stops
     * once any theme query returns rows because a placeholder is always appended. Both tab buttons
     * are then restyled and the header is hidden.
     */
    public void showQuizz(View view) {

        progress.setVisibility(themes.size() > 0 ? View.GONE : View.VISIBLE);
        recyclerViewThemes.setVisibility(View.VISIBLE);
        recyclerViewFriends.setVisibility(View.INVISIBLE);

        btnThemes.setSelectedTab(false);
        btnThemes.refreshDrawableState();
        btnFriends.setSelectedTab(true);
        btnFriends.refreshDrawableState();
        hideHeader();

        // log stats for showQuizz
        StatUtils.trackEvent(R.string.ga_menu, R.string.ga_category_action, R.string.ga_quizz_action);
    }

    public void showFriends(View view) {

        // Without the connection, the lists stay as they are. MainActivity gets
        // openDrawer and a toast is shown, and the event is still tracked.
        if (DataService.getInstance().isFacebookConnected()) {
            progress.setVisibility(friends.size() > 0 ? View.GONE : View.VISIBLE);
            recyclerViewFriends.setVisibility(View.VISIBLE);
            recyclerViewThemes.setVisibility(View.INVISIBLE);

            btnThemes.setSelectedTab(true);
            btnThemes.refreshDrawableState();
            btnFriends.setSelectedTab(false);
            btnFriends.refreshDrawableState();
            hideHeader();
        }
        else{
            // The drawer is opened only when the host activity is a MainActivity; the toast is
            // shown either way.
            Activity activity = getActivity();
            if (activity!=null && activity instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity)activity;
                mainActivity.openDrawer();
            }
            Toast.makeText(getActivity(), "Merci d'utiliser Facebook pour vous connecter à vos amis ...", Toast.LENGTH_SHORT).show();
        }

        // log stats for showFriends
        StatUtils.trackEvent(R.string.ga_menu, R.string.ga_category_action, R.string.ga_friends_action);
    }

    /**
     * Does nothing if the header is already hidden. Otherwise slides it from headerOffset to 0 and,
     * when there is a page, eases the current background from 1.06 to 1.04.
     */
    private void hideHeader() {
        if (!headerHidden) {
            headerHidden = true;
            // Slides the header from headerOffset back to 0 over 500 ms.
            Animator animator = ObjectAnimator.ofFloat(findView(R.id.header), "translationY", headerOffset, 0);
            animator.setDuration(animationDuration);
            animator.setInterpolator(new SmoothInterpolator());
            animator.start();
            // Only touches the background when the pager holds a page, as showHeader.
            if (pager.getChildCount() == 0) {
                return;
            }
            // Asking the adapter for the current position yields the visible page's fragment,
            // whose background is animated.
            CarouselPageFragment carouselPageFragment = (CarouselPageFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
            ImageView background = (ImageView) carouselPageFragment.findView(R.id.background);
            if (background != null) {
                // A TransitionDrawable background runs its transition forward over 250 ms; other
                // drawables only get the scale.
                if (background.getDrawable() instanceof TransitionDrawable)
                    ((TransitionDrawable) background.getDrawable()).startTransition(animationDuration / 2);
                ScaleAnimation scaleAnimation = new ScaleAnimation(1 + scaleDelta, 1 + scaleDelta - scaleShrink, 1 + scaleDelta, 1 + scaleDelta - scaleShrink, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                scaleAnimation.setDuration(animationDuration);
                scaleAnimation.setFillAfter(true);
                background.startAnimation(scaleAnimation);
            }
        }
    }

    /**
     * Mirror of hideHeader: it does nothing while the header is shown. Otherwise it slides the
     * header from 0 to headerOffset, reverses the background transition, eases the current
     * background from 1.04 back to 1.06, and clears the selected state of both tab buttons.
     */
    final void showHeader() {
        if (headerHidden) {
            headerHidden = false;
            Animator animator = ObjectAnimator.ofFloat(findView(R.id.header), "translationY", 0, headerOffset);
            animator.setDuration(animationDuration);
            animator.setInterpolator(new SmoothInterpolator());
            animator.start();
            // Only touches the background when the pager holds a page, as hideHeader.
            if (pager.getChildCount() > 0) {
                CarouselPageFragment carouselPageFragment = (CarouselPageFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
                ImageView background = (ImageView) carouselPageFragment.findView(R.id.background);
                if (background != null) {
                    if (background.getDrawable() instanceof TransitionDrawable)
                        ((TransitionDrawable) background.getDrawable()).reverseTransition(animationDuration / 2);
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1 + scaleDelta - scaleShrink, 1 + scaleDelta, 1 + scaleDelta - scaleShrink, 1 + scaleDelta, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                    scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                    scaleAnimation.setDuration(animationDuration);
                    scaleAnimation.setFillAfter(true);
                    background.startAnimation(scaleAnimation);
                }
            }
            btnThemes.setSelectedTab(false);
            btnFriends.setSelectedTab(false);
            btnThemes.refreshDrawableState();
            btnFriends.refreshDrawableState();
        }
    }

    /**
     * Builds the query for one of three loader ids, named by the comment beside each check; any
     * other id gets null.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {

        CursorLoader cursorLoader = null;

        if (id == 1234565445) { // users

            Uri uri = QuizzContract.UserTable.getContentUri();

            String projection[] = new String[]{
                    "id",
                    "name",
                    "cover_url",
                    "avatar_url",
                    "level",
                    "xp",
                    "xp_next"
            };

            // WHERE
            String selection = "main_user=?";
            // Selects users whose main_user column is "0", newest first.
            String[] selectionArgs = {"0"};

            // ORDER BY
            String sortOrder = "user.timestamp DESC";

            cursorLoader = new CursorLoader(getActivity(), uri, projection, selection, selectionArgs, sortOrder);

        } else if (id == 1234565447) { // themes

            Uri uri = QuizzContract.ThemeTable.getContentUri();

            String projection[] = new String[]{
                    "id",
                    "name",
                    "cover_url",
                    "icon_url"
            };

            // WHERE
            String selection = "id_parent is null";

            // ORDER BY
            String sortOrder = "theme.timestamp DESC";

            // Selects only top-level themes, those with a null id_parent, newest first.
            cursorLoader = new CursorLoader(getActivity(), uri, projection, selection, null, sortOrder);
        }
        else if (id == 1234565449) { // carousel
            Uri uri = QuizzContract.CarouselTable.getContentUri();

            String projection[] = new String[]{
                    "id",
                    "id_theme",
                    "title",
                    "subtitle",
                    "button_title",
                    "icon_url",
                    "background_url",
                    "type"
            };

            // WHERE
            String selection = null;
            // Selects every carousel row, ordered by type descending.
            String[] selectionArgs = null;

            // ORDER BY
            String sortOrder = "carousel.type DESC";

            cursorLoader = new CursorLoader(getActivity(), uri, projection, selection, selectionArgs, sortOrder);
        }

        return cursorLoader;
    }

    /**
     * Column indexes follow the projection order in onCreateLoader. Text columns are JSON-quoted,
     * so quotes in them cannot break the document and a null column stays null. An empty cursor
     * leaves the current list unchanged and adds no placeholder.
     */
    public void populateFromCursor(Loader<Cursor> cursorLoader, Cursor cursor) {

        Gson gson = new Gson();

        // Dispatches on the id the loader was restarted with.
        if (cursorLoader.getId() == 1234565445) {
            List<User> newFriends = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    String jsonUser = "{playerId:" + gson.toJson(cursor.getString(0)) + ", displayName:" + gson.toJson(cursor.getString(1)) + ", coverViewUrl:" + gson.toJson(cursor.getString(2)) + ", avatarImageUrl:" + gson.toJson(cursor.getString(3)) + ", level:" + cursor.getInt(4) + "\", xp:\"" + cursor.getInt(5) + "\", nextLevelXp:\"" + cursor.getInt(6) + "\"}";
                    User user = gson.fromJson(jsonUser, User.class);
                    // skip the local user, placeholder names and users without avatar
                    if (!user.getId().equals(DataService.getInstance().getUserId()) && !user.getDisplayName().startsWith("0.") && !TextUtils.isEmpty(user.getAvatar()) && !"null".equals(user.getAvatar())) {
                        newFriends.add(user);
                        // The size check follows the add, so the loop stops once 11 users are
                        // kept; with the placeholder, the list holds at most 12.
                        if (newFriends.size() > 10)
                            break;
                    }
                } while (cursor.moveToNext());

                User placeholder = gson.fromJson("{id:\"-1\", displayName:\"Voir tous mes amis\"}", User.class);
                newFriends.add(placeholder);
                setFriends(newFriends);
            }
        } else if (cursorLoader.getId() == 1234565447) {
            List<Theme> newThemes = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    String jsonTheme = "{_id:" + gson.toJson(cursor.getString(0)) + ", name:" + gson.toJson(cursor.getString(1)) + ", backgroundUrl:" + gson.toJson(cursor.getString(2)) + ", iconUrl:" + gson.toJson(cursor.getString(3)) + "}";
                    newThemes.add(gson.fromJson(jsonTheme, Theme.class));
                } while (cursor.moveToNext());
                // Every theme row is kept, and the placeholder with id "-1" closes the list.
                Theme placeholder = gson.fromJson("{_id:\"-1\", name:\"Voir toutes les catégories\"}", Theme.class);
                newThemes.add(placeholder);
                setThemes(newThemes);
            }
        } else if (cursorLoader.getId() == 1234565449) {
            List<CarouselItem> newItems = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    String jsonItem = "{id:" + gson.toJson(cursor.getString(0)) + ", themeId:" + gson.toJson(cursor.getString(1)) + ", title:" + gson.toJson(cursor.getString(2)) + ", subtitle:" + gson.toJson(cursor.getString(3)) + ", buttonTitle:" + gson.toJson(cursor.getString(4)) + ", icon:" + gson.toJson(cursor.getString(5)) + ", background:" + gson.toJson(cursor.getString(6)) + ", type:" + gson.toJson(cursor.getString(7)) + "}";
                    newItems.add(gson.fromJson(jsonItem, CarouselItem.class));
                } while (cursor.moveToNext());
                // No placeholder is added here, and setCarouselItems may still ignore the list
                // when all its ids are already shown.
                setCarouselItems(newItems);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (loader.getId() == 1234565445)
            Log.d(TAG, "cursor user list reset");
        else if (loader.getId() == 1234565447)
            Log.d(TAG, "cursor theme list reset");
        else if (loader.getId() == 1234565449)
            Log.d(TAG, "cursor carousel reset");
    }

    /**
     * Keeps pages stacked in one place and swings each page's background around a pivot below it,
     * fading pages as they move away from the centre.
     */
    public class RotationPageTransformer implements ViewPager.PageTransformer {

        private float pivotDepth;
        private int rotationAngle;
        private float minAlpha;

        /**
         * Uses a minAlpha of 0.5.
         */
        public RotationPageTransformer(int rotationAngle) {
            this(rotationAngle, .5f);
        }

        public RotationPageTransformer(int rotationAngle, float minAlpha) {
            this.rotationAngle = rotationAngle;
            // Pivot depth below the background as a fraction of its width: for 90 degrees,
            // tan(45°)/2 = 0.5, so the pivot sits half a width under the bottom edge.
            pivotDepth = (float) Math.tan(Math.toRadians(rotationAngle / 2)) / 2;
            this.minAlpha = minAlpha;
        }

        @Override
        public void transformPage(View view, float position) {

            View background = view.findViewById(R.id.background_container);

            // RELATIVE MOVE
            view.setTranslationX(view.getWidth() * -position);

            // Page alpha falls linearly with distance: position -0.25 gives 0.75, and a page at or
            // beyond one page away is invisible.
            if (position <= -1.0F || position >= 1.0F) {
                view.setAlpha(0.0f);
            } else if (position == 0.0F) {
                view.setAlpha(1.0f);
            } else {
                // position is between -1.0F & 0.0F OR 0.0F & 1.0F
                view.setAlpha(1.0f - Math.abs(position));
            }

            int w = background.getWidth();
            int h = background.getHeight();

            background.setPivotX(w / 2f);
            // The pivot is centred horizontally and placed at h + w × pivotDepth vertically; a 400
            // × 600 background at 90 degrees gives (200, 800).
            background.setPivotY(h + w * pivotDepth);

            // Beyond one page on either side, the background is reset to no rotation and hidden.
            if (position < -1f) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                background.setRotation(0);
                background.setAlpha(0);

            } else if (position <= 1) { // [-1,1]
                // Within one page of the centre, the background shifts another width against the
                // position and rotates by (180 - angle) × position. At 90 degrees and position 0.5
                // that is 45°, with alpha max(0.5, 1 - 0.5/3) ≈ 0.83; at ±1 the alpha is about
                // 0.67.
                background.setTranslationX(w * -position);
                background.setRotation((180 - rotationAngle) * position);

                background.setAlpha(Math.max(minAlpha, 1 - Math.abs(position) / 3f));

            } else { // (1,+Infinity]
                background.setRotation(0);
                background.setAlpha(0);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_carousel;
    }
}
