/*
 * Shows a ranked list of users fetched as friends, which may include the current user, with
 * pull-to-refresh. It lets the user add a friend by typing a QWIZ tag, remove one by long-pressing
 * a row, and challenge one from the row's button. loadFriends is the single fetch path: onResume,
 * a swipe, a successful add and a successful removal all call it. Its callbacks feed showFriends
 * and showMessage, which decide whether the list or the error text is visible and stop both
 * spinners. The friends list is shared state that the adapter renders and the row listeners index
 * by position, while flipViews turns the tag form over to a result panel and back.
 */
package com.telsanex.quiz.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.telsanex.android.ui.fragment.BaseFragment;
import com.telsanex.android.utils.StatUtils;
import com.telsanex.android.utils.UiUtils;
import com.telsanex.quiz.R;
import com.telsanex.quiz.data.DataService;
import com.telsanex.quiz.data.SimpleCallback;
import com.telsanex.quiz.data.beans.User;
import com.telsanex.quiz.ui.activity.MatchUpActivity;
import com.telsanex.quiz.ui.activity.ThemesActivity;
import com.telsanex.quiz.ui.listener.SimpleAnimatorListener;
import com.telsanex.quiz.ui.view.ProfileView;

import java.util.ArrayList;
import java.util.List;

public class FriendsQWIZFragment extends BaseFragment {
    /**
     * These are filled by the view injector and nulled by its reset, and the code below assumes
     * they are bound.
     */
    @InjectView(R.id.lv) ListView listView;
    @InjectView(R.id.tvError) TextView errorText;
    @InjectView(R.id.progress) ProgressBar progressBar;
    @InjectView(R.id.progressTag) ProgressBar tagProgressBar;
    @InjectView(R.id.tvAro) TextView aroText;
    @InjectView(R.id.swipeRefreshLayout) SwipeRefreshLayout swipeRefresh;
    @InjectView(R.id.etQwizTag) EditText qwizTagInput;
    @InjectView(R.id.layQwizTagForm) RelativeLayout qwizTagForm;
    @InjectView(R.id.layQwizTagSuccess) LinearLayout qwizTagSuccessLayout;
    @InjectView(R.id.layQwizTagFail) LinearLayout qwizTagFailLayout;
    @InjectView(R.id.tvTagResultFail) TextView tagResultFailText;
    @InjectView(R.id.tvTagResultSuccess) TextView tagResultSuccessText;
    /**
     * adapter is built in setupViews over the friends list itself. friends must therefore be
     * changed in place, never reassigned, for the list view to see new data.
     */
    FriendsListAdapter adapter;
    List<User> friends = new ArrayList<>();

    @Override
    protected void setupViews() {

        // List view
        listView.setAdapter(adapter = new FriendsListAdapter(getActivity(), R.layout.item_qwiz_friend, friends));

        // Pull to refresh
        swipeRefresh.setColorSchemeResources(R.color.accent_purple, R.color.accent_orange);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe reloads without showing progressBar, and showMessage stops the swipe
                // spinner on either result.
                loadFriends();
            }
        });

        // QWIZ Tag
        qwizTagInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action submits a tag. For any other action handled
                // stays false, so the default handling applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    UiUtils.hideKeyboard(v);
                    // The input stays deactivated while the request runs, and both callbacks
                    // activate it again.
                    qwizTagInput.setActivated(false);
                    tagProgressBar.setVisibility(View.VISIBLE);
                    // The tag spinner stands in for aroText until the flip animation ends, where
                    // flipViews swaps them back.
                    aroText.setVisibility(View.INVISIBLE);
                    final String qwizTag = v.getText().toString();
                    // Both result texts are filled before the request, so whichever panel flips in
                    // already names the typed tag.
                    tagResultFailText.setText(getString(R.string.add_friend_tag_fail, qwizTag));
                    tagResultSuccessText.setText(getString(R.string.add_friend_tag_success, qwizTag));
                    DataService.getInstance().addFriend(qwizTag, new SimpleCallback<User>() {
                        @Override
                        public void onSuccess(User data) {
                            super.onSuccess(data);
                            // On success the form flips to the success panel, and the list reloads
                            // so the new friend appears.
                            flipViews(qwizTagForm, qwizTagSuccessLayout, true);
                            loadFriends();
                            qwizTagInput.setActivated(true);
                            StatUtils.trackEvent(R.string.stats_category_friends, R.string.stats_action_add_friend, R.string.stats_label_success);
                        }

                        @Override
                        public void onError(User data) {
                            super.onError(data);
                            // A failure flips to the fail panel without reloading the list.
                            flipViews(qwizTagForm, qwizTagFailLayout, true);
                            qwizTagInput.setActivated(true);
                            StatUtils.trackEvent(R.string.stats_category_friends, R.string.stats_action_add_friend, R.string.stats_label_failure);
                        }
                    });
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // progressBar is shown only here, so the full spinner appears when the screen resumes but
        // not on a swipe or on reloads after an add or a removal; showMessage hides it.
        progressBar.setVisibility(View.VISIBLE);
        loadFriends();
        StatUtils.trackPage(getScreenName());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    final void loadFriends() {
        DataService.getInstance().fetchFriends(new SimpleCallback<List<User>>() {
            @Override
            public void onSuccess(List<User> data) {
                super.onSuccess(data);
                showFriends(data);
                // Passing null clears any earlier error and shows the list, even when the fetched
                // list is empty.
                showMessage(null);
            }

            @Override
            public void onError(List<User> data) {
                super.onError(data);
                // The screen may have been left before the request failed.
                if (isAdded()) {
                    showMessage(getString(R.string.friends_load_error));
                }
            }
        });
    }

    /**
     * The new data is copied into the existing list rather than replacing it, because the adapter
     * holds that list. notifyDataSetChanged then rebinds the visible rows.
     */
    private void showFriends(List<User> newFriends) {
        friends.clear();
        friends.addAll(newFriends);
        adapter.notifyDataSetChanged();
    }

    private void showMessage(String message) {
        progressBar.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
        // An empty or null message means success and shows the list. Otherwise the list is hidden
        // and only the message is visible.
        if (TextUtils.isEmpty(message)) {
            errorText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        else {
            listView.setVisibility(View.GONE);
            errorText.setText(message);
            errorText.setVisibility(View.VISIBLE);
        }
    }

    public String getScreenName() {
        return getString(R.string.page_friends_qwiz);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_friends_qwiz;
    }

    public class FriendsListAdapter extends ArrayAdapter<User> {
        public FriendsListAdapter(Context context, int layoutId, List<User> objects) {
            super(context, layoutId, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row's view and listeners are created only on first inflation. A recycled row keeps
            // its holder and listeners, so the listeners read the row position from the defy
            // button's tag instead of capturing position.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_qwiz_friend, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
                // This final copy lets the long-click listener reach this row's defy button.
                final ViewHolder rowHolder = holder;

                holder.defyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent;
                        // If the hosting activity was started with a themeId extra, the challenge
                        // goes straight to MatchUpActivity carrying all of that intent's extras;
                        // otherwise it opens ThemesActivity. In both cases provider and playerId
                        // are then added.
                        if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().hasExtra("themeId")) {
                            intent = new Intent(getContext(), MatchUpActivity.class);
                            intent.putExtras(getActivity().getIntent());
                        }
                        else {
                            intent = new Intent(getContext(), ThemesActivity.class);
                        }
                        intent.putExtra("provider", "local");
                        // The tag holds the position as text, set at each bind. For example, the
                        // third row carries "2" and picks friends.get(2).
                        intent.putExtra("playerId", friends.get(Integer.parseInt(v.getTag().toString())).getId());
                        startActivity(intent);
                        StatUtils.trackEvent(R.string.stats_category_game, R.string.stats_action_challenge, R.string.stats_label_friend_challenge);
                    }
                });
                holder.container.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Removal is keyed by QWIZ tag, and the list reloads only on success. The row
                        // is read from the defy button's tag, which each bind sets.
                        final User friend = adapter.getItem(Integer.parseInt(rowHolder.defyButton.getTag().toString()));
                        final String name = friend.getDisplayName();
                        DataService.getInstance().removeFriend(friend.getQwiztag(), new SimpleCallback<User>() {
                            @Override
                            public void onSuccess(User user) {
                                super.onSuccess(user);
                                loadFriends();
                                Toast.makeText(getActivity(), getString(R.string.friend_removed, name), Toast.LENGTH_SHORT).show();
                                StatUtils.trackEvent(R.string.stats_category_friends, R.string.stats_action_remove_friend, R.string.stats_label_success);
                            }

                            @Override
                            public void onError(User user) {
                                super.onError(user);
                                StatUtils.trackEvent(R.string.stats_category_friends, R.string.stats_action_remove_friend, R.string.stats_label_failure);
                            }
                        });
                        return false;
                    }
                });
            }
            // The holder is read back from the tag for new and recycled rows alike.
            holder = (ViewHolder) convertView.getTag();
            User user = getItem(position);
            // The rank is the one-based position, so the order returned by fetchFriends is the
            // ranking. Position 0 shows 1 with "er", and position 4 shows 5 with "e".
            holder.rankNoText.setText(String.valueOf(position + 1));
            holder.rankText.setText("e" + (position == 0 ? "r" : ""));
            holder.nameText.setText(user.getDisplayName());

            // The current user's own row gets the main default avatar and no defy button.
            // INVISIBLE rather than GONE keeps the button's space in the row.
            if (!user.getId().equals(DataService.getInstance().getUserId())) {
                holder.avatarView.setDefaultImageResId(R.drawable.default_avatar);
                holder.defyButton.setVisibility(View.VISIBLE);
            }
            else {
                holder.avatarView.setDefaultImageResId(R.drawable.default_avatar_main);
                holder.defyButton.setVisibility(View.INVISIBLE);
            }
            // A row without an avatar shows the default one, not the last row's.
            if (!TextUtils.isEmpty(user.getAvatar()) && !"null".equals(user.getAvatar())) {
                holder.avatarView.setImageUrl(user.getAvatar(), DataService.getInstance().getImageLoader());
            } else {
                // This branch is reached for an empty avatar or for the literal text "null" in the
                // data.
                holder.avatarView.setImageUrl(null, DataService.getInstance().getImageLoader());
            }
            // This is set on every bind, recycled or not, so both listeners see the row's current
            // position.
            holder.defyButton.setTag(String.valueOf(position));
            holder.levelText.setText(getString(R.string.user_level, user.level));
            return convertView;
        }
    }

    /**
     * Being static, the holder keeps no reference to the fragment. Its constructor fills the
     * fields from the row view.
     */
    static class ViewHolder {
        @InjectView(R.id.rankNo) TextView rankNoText;
        @InjectView(R.id.rank) TextView rankText;
        @InjectView(R.id.level) TextView levelText;
        @InjectView(R.id.name) TextView nameText;
        @InjectView(R.id.avatar) ProfileView avatarView;
        @InjectView(R.id.btnDefy) Button defyButton;
        @InjectView(R.id.layContainer) ViewGroup container;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Flips from current to next about the X axis. current turns 90° while shrinking to 0.7, then
     * next turns from the opposite 90° to 0 while growing back to 1. Each half takes 200 ms after a
     * 1000 ms delay, about 1.4 s in all. With doCallBack, the direction is mirrored, and 500 ms
     * after the end it flips back with doCallBack false, so it never repeats.
     */
    public void flipViews(final View current, final View next, final boolean doCallBack) {
        // next is shrunk before the set starts so that it already matches the scale its half
        // begins from, including during the 1000 ms delay.
        next.setScaleX(.7f);
        next.setScaleY(.7f);
        // With doCallBack true, current tips to -90 and next comes in from 90. The return call
        // with false uses 90 and -90, so the form comes back from the same angle it left at.
        ObjectAnimator outAnimator = ObjectAnimator.ofPropertyValuesHolder(
                current,
                PropertyValuesHolder.ofFloat("rotationX", 0f, doCallBack ? -90f : 90f),
                PropertyValuesHolder.ofFloat("scaleX", 1f, .7f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, .7f));
        // Accelerating out and decelerating in puts the fastest motion at the edge-on moment
        // between the two halves.
        outAnimator.setInterpolator(new AccelerateInterpolator());
        ObjectAnimator inAnimator = ObjectAnimator.ofPropertyValuesHolder(
                next,
                PropertyValuesHolder.ofFloat("rotationX", doCallBack ? 90f : -90f, 0f),
                PropertyValuesHolder.ofFloat("scaleX", .7f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", .7f, 1f));
        inAnimator.setInterpolator(new DecelerateInterpolator());
        AnimatorSet set = new AnimatorSet();
        set.setDuration(200);
        set.playSequentially(outAnimator, inAnimator);
        set.setStartDelay(1000);
        set.start();
        // Only the first flip attaches a listener. The return flip passes false, so it ends the
        // sequence and leaves the spinner and aroText alone.
        if (doCallBack) {
            set.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The tag spinner shown on submit is hidden only here, once the result panel
                    // is fully in view.
                    tagProgressBar.setVisibility(View.INVISIBLE);
                    aroText.setVisibility(View.VISIBLE);
                    // Flip back to the original view after a short pause
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            flipViews(next, current, false);
                        }
                    }, 500);
                }
            });
        }
    }
}
