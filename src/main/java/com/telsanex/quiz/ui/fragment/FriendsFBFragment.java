/*
 * Shows the signed-in player's Facebook friends as a ranked list with a duel button on each row.
 * onResume builds the Graph "me" callback and fires the request; its result is parsed into a
 * FacebookUser whose id goes to DataService.fetchFacebookFriends, and the friends or the error
 * then reach the screen through updateUsers and showError. The users list is shared by the
 * adapter, updateUsers and the duel button's click handler, so it is only changed in place. A
 * cursor loader path can also fill the same list from the local user table, turning each row into
 * a User through JSON.
 */
package com.telsanex.quiz.ui.fragment;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telsanex.android.ui.fragment.BaseFragment;
import com.telsanex.android.utils.StatUtils;
import com.telsanex.quiz.R;
import com.telsanex.quiz.data.DataService;
import com.telsanex.quiz.data.SimpleCallback;
import com.telsanex.quiz.data.beans.FacebookUser;
import com.telsanex.quiz.data.beans.User;
import com.telsanex.quiz.data.storage.QuizzContract;
import com.telsanex.quiz.ui.activity.MatchUpActivity;
import com.telsanex.quiz.ui.activity.ThemesActivity;
import com.telsanex.quiz.ui.view.ProfileView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FriendsFBFragment extends BaseFragment implements LoaderManager.LoaderCallbacks{
    /**
     * The view fields are assigned by FriendsFBFragment$$ViewInjector and read by setupViews,
     * onResume and showError.
     */
    ListView listView;
    TextView errorView;
    ProgressBar progressBar;
    private FriendsListAdapter adapter;
    /**
     * Backing list of the adapter built in setupViews; because the adapter holds this instance,
     * updateUsers clears and refills it rather than assigning a new list.
     */
    List<User> users = new ArrayList<>();
    SwipeRefreshLayout swipeRefreshLayout;
    EditText qwizTagField;
    FrameLayout qwizTagLayout;

    @Override
    protected void setupViews() {
        listView.setAdapter(adapter = new FriendsListAdapter(getActivity(), R.layout.item_player, users));
        swipeRefreshLayout.setColorSchemeResources(
                R.color.secondary,
                R.color.primary);

        // A pull to refresh reissues the me request with whatever callback onResume last stored;
        // the spinner is stopped later in showError or bindUsers.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchFacebookUser();
            }
        });

        qwizTagLayout.setVisibility(View.GONE);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public Loader onCreateLoader(int id, Bundle bundle) {
        Loader result = null;
        // Only this loader id is handled; any other id yields a null loader. The projection order
        // fixes the column indexes bindUsers reads, 0 for id through 7 for xp_next, and rows come
        // newest first by timestamp.
        if(id == 1234565445){
            Uri uri = QuizzContract.UserTable.getContentUri();
            String[] projection = new String[] { "id", "name", "cover_url", "avatar_url", "main_user", "level", "xp", "xp_next" };
            result = new CursorLoader(getActivity(), uri, projection, null, null, "user.timestamp DESC");
        }
        return result;
    }
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        this.bindUsers(loader, (Cursor)data);
    }
    public void bindUsers(Loader<Cursor> cursorLoader,
                        Cursor data) {
        // Cursors from other loaders are ignored. When the cursor is empty, moveToFirst is false
        // and updateUsers is not called, so the list keeps what it showed before.
        if(cursorLoader.getId() == 1234565445){
            swipeRefreshLayout.setRefreshing(false);
            ArrayList result = new ArrayList();
            Gson gson = new Gson();
            if(data.moveToFirst()) {
                do {
                    // built property by property so that quotes in the values cannot break the JSON
                    JsonObject json = new JsonObject();
                    // String.valueOf turns a null column into the text "null"; a null avatar_url,
                    // for example, reaches the adapter as "null", which getView treats as no
                    // avatar.
                    json.addProperty("playerId", String.valueOf(data.getString(0)));
                    json.addProperty("displayName", String.valueOf(data.getString(1)));
                    json.addProperty("coverViewUrl", String.valueOf(data.getString(2)));
                    json.addProperty("avatarImageUrl", String.valueOf(data.getString(3)));
                    json.addProperty("mainUser", String.valueOf(data.getString(4)));
                    json.addProperty("level", String.valueOf(data.getInt(5)));
                    json.addProperty("xp", String.valueOf(data.getInt(6)));
                    json.addProperty("nextLevelXp", String.valueOf(data.getInt(7)));
                    result.add(gson.fromJson(json, User.class));
                } while (data.moveToNext());
                this.updateUsers(result);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Only logs: the list holds User objects copied out of the cursor, so nothing still refers
        // to the cursor once it is reset.
        if(loader.getId() == 1234565445) {
            Log.w("TAG", "cursor user list reset");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The spinner stays visible until showError runs, which both the success and the failure
        // paths below reach.
        progressBar.setVisibility(View.VISIBLE);
        // Rebuilt on each resume and cleared in onPause; fetchFacebookUser reads the field each
        // time it builds a request.
        meRequestCallback = new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject me, final GraphResponse response) {
                // A null user object means the me request gave no usable result, so the friends
                // request is never made.
                if (me == null) {
                    showError("Une erreur est survenue, veuillez réeesayer ultérieurement ...");
                } else {
                    Log.w("TAG", "JSONObject user : " + me);
                    Gson gson = new Gson();
                    FacebookUser user = gson.fromJson(me.toString(), FacebookUser.class);

                    // Success replaces the list and then calls showError with null, which hides
                    // the error text and shows the list; failure passes the message to showError,
                    // which hides the list instead.
                    DataService.getInstance().fetchFacebookFriends(user.getId(), new SimpleCallback<List<User>>() {
                        @Override
                        public void onSuccess(List<User> friends) {
                            super.onSuccess(friends);
                            updateUsers( friends );
                            showError(null);
                        }
                    }, new SimpleCallback<String>() {
                        @Override
                        public void onError(String errorMessage) {
                            // Handle Errors during loading
                            showError(errorMessage);
                        }
                    });
                }
            }
        };
        fetchFacebookUser();
        StatUtils.trackPage(getScreenName());
    }

    private GraphRequest.GraphJSONObjectCallback meRequestCallback;

    @Override
    public void onPause() {
        super.onPause();
        // Only requests built after this point are affected: a request already executing keeps the
        // callback reference it was created with.
        meRequestCallback = null;
    }

    /**
     * Called from onResume and from pull to refresh; executeAsync returns at once and the callback
     * runs when the response arrives.
     */
    final void fetchFacebookUser() {
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                meRequestCallback);
        request.executeAsync();
    }


    /**
     * Keeps the list instance the adapter was built on, clearing and refilling it before notifying
     * the adapter so the rows redraw.
     */
    private void updateUsers(List<User> newUsers) {
        users.clear();
        users.addAll(newUsers);
        adapter.notifyDataSetChanged();
    }

    /**
     * Ends both loading indicators whatever the outcome; a null or empty message means success,
     * any other text replaces the list with that message.
     */
    private void showError(String errorMessage) {
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        if (TextUtils.isEmpty(errorMessage) == true) {
            errorView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
            errorView.setText(errorMessage);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    public String getScreenName() {
        return getString(R.string.screen_facebook_friends);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_qwiz_friend;
    }


    public class FriendsListAdapter extends ArrayAdapter<User> {

        public FriendsListAdapter(Context context, int layoutId, List<User> users) {
            super(context, layoutId, users);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The click listener is attached only when a row is first inflated; recycled rows
            // reuse it, so it reads the row's position from the button tag set on each bind below
            // rather than capturing position.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_player, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);

                holder.defyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent;
                        // When the host activity was started with a themeId, the duel goes
                        // straight to MatchUpActivity carrying all the host's extras; otherwise
                        // the player first picks a theme in ThemesActivity.
                        if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().hasExtra("themeId")) {
                            intent = new Intent(getContext(), MatchUpActivity.class);
                            intent.putExtras(getActivity().getIntent());
                        } else {
                            intent = new Intent(getContext(), ThemesActivity.class);
                        }

                        intent.putExtra("provider", "local");
                        // The tag holds the position as text, e.g. "2" for the third row, which
                        // indexes users to get the challenged player's id.
                        intent.putExtra("playerId", users.get(Integer.parseInt(view.getTag().toString())).getId());
                        startActivity(intent);

                        StatUtils.trackEvent(R.string.category_profile, R.string.action_friendlyduel_start, R.string.label_facebook);
                    }
                });
            }

            holder = (ViewHolder) convertView.getTag();
            User item = getItem(position);
            holder.rankNo.setText(String.valueOf(position + 1));
            // Position 0 shows 1 with the suffix er, while position 2 shows 3 with the suffix e.
            holder.rank.setText("e" + (position == 0 ? "r" : ""));
            holder.name.setText(item.getDisplayName());

            // The main user's own row gets the main default avatar and no duel button; INVISIBLE
            // rather than GONE keeps the button's space in the row.
            if (!item.getId().equals(DataService.getInstance().getUserId())) {
                holder.avatar.setDefaultImageResId(R.drawable.default_avatar);
                holder.defyButton.setVisibility(View.VISIBLE);
            } else {
                holder.avatar.setDefaultImageResId(R.drawable.default_avatar_main);
                holder.defyButton.setVisibility(View.INVISIBLE);
            }
            // A row without an avatar shows the default one, not the last row's.
            if ( !TextUtils.isEmpty( item.getAvatar() ) && !"null".equals(item.getAvatar())){
                holder.avatar.setImageUrl(item.getAvatar(), DataService.getInstance().getImageLoader());
            } else {
                holder.avatar.setImageUrl(null, DataService.getInstance().getImageLoader());
            }
            // Rewritten on every bind so a recycled row's button points at its current position.
            holder.defyButton.setTag(String.valueOf(position));
            holder.level.setText( getString( R.string.profile_level, item.level ) );

            return convertView;
        }
    }

    /**
     * Static, so it holds no fragment reference; its fields are filled by
     * FriendsFBFragment$ViewHolder$$ViewInjector when the constructor injects the row view.
     */
    static class ViewHolder {
        TextView rankNo;
        TextView rank;
        TextView level;
        TextView name;
        ProfileView avatar;
        Button defyButton;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
