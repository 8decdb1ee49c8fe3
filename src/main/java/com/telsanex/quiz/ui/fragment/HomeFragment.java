/*
 * Shows the home screen: a ranking list fetched through DataService, and the main user's game
 * stats read from the local user table by a CursorLoader. setupViews starts the loader, wraps the
 * shared rankUsers list in an ArrayAdapter, then fetches the ranking, whose callback refills that
 * list and notifies the adapter. onLoadFinished hands the cursor to showUserStats, which turns
 * each row into JSON, parses it with Gson into a User, and fills the games count, points and a
 * victory/defeat bar. setupViews dereferences progressBar, listView and emptyView, so they must be
 * bound before it runs.
 */
package com.telsanex.quiz.ui.fragment;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.telsanex.android.ui.fragment.BaseFragment;
import com.telsanex.android.utils.StatUtils;
import com.telsanex.quiz.R;
import com.telsanex.quiz.data.DataService;
import com.telsanex.quiz.data.SimpleCallback;
import com.telsanex.quiz.data.beans.RankUser;
import com.telsanex.quiz.data.beans.User;
import com.telsanex.quiz.data.storage.QuizzContract;
import com.telsanex.quiz.ui.activity.MatchUpActivity;
import com.telsanex.quiz.ui.activity.ThemesActivity;
import com.telsanex.quiz.ui.view.ProfileView;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements LoaderManager.LoaderCallbacks {

    /**
     * Loader id passed to restartLoader and checked in every loader callback, so only this
     * fragment's own loader is handled.
     */
    private static final int HOME_LOADER = 1234565446;

    /**
     * Backing list of the adapter; the fetch callback must clear and refill this same object,
     * since the adapter keeps the reference it was built with.
     */
    List<RankUser> rankUsers = new ArrayList<>();
    ArrayAdapter<RankUser> adapter;

    ProgressBar progressBar;
    ListView listView;
    View emptyView;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void setupViews() {

        final LoaderManager loaderManager = getLoaderManager();
        if(loaderManager != null) {
            loaderManager.restartLoader(HOME_LOADER, null, this);
        }

        progressBar.setVisibility(View.VISIBLE);
        // Setup the adapter & listener.
        adapter = new ArrayAdapter<RankUser>(getActivity(), R.layout.cell_ranking, rankUsers) {
            // A row view, its holder and its challenge listener are created only when convertView
            // is null; every call below rebinds each field, so nothing from a recycled row's old
            // position survives.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.cell_ranking, null);
                    final ViewHolder holder = new HomeFragment.ViewHolder(convertView);
                    convertView.setTag(holder);
                    holder.btnDefy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent;
                            // When the hosting activity was started with a themeId extra, the
                            // challenge goes straight to MatchUpActivity with all of that intent's
                            // extras copied; otherwise ThemesActivity is opened.
                            if(getActivity()!= null && getActivity().getIntent()!= null && getActivity().getIntent().hasExtra("themeId")) {
                                intent = new Intent(getContext(), MatchUpActivity.class);
                                intent.putExtras(getActivity().getIntent());
                            } else {
                                intent = new Intent(getContext(), ThemesActivity.class);
                            }
                            intent.putExtra("provider", "local");
                            // The listener is attached once per row view, so the position comes
                            // from the button's tag at click time, e.g. a row rebound from
                            // position 2 to 7 holds "7" and picks rankUsers.get(7).
                            intent.putExtra("playerId", rankUsers.get(Integer.parseInt(view.getTag().toString())).user.getId());
                            startActivity(intent);

                            StatUtils.trackEvent(R.string.cat_menu_main, R.string.label_item_ranking, R.string.label_desc_challenge);
                        }
                    });


                }
                ViewHolder holder = (ViewHolder) convertView.getTag();
                RankUser rankUser = getItem(position);
                holder.rank.setText(String.valueOf(rankUser.rank));
                User user = rankUser.user;
                holder.name.setText(user.getDisplayName());
                holder.points.setText(user.xp);

                // Ranks 10 and below get the star and rank 11 does not; INVISIBLE keeps the star's
                // space in the row layout.
                holder.ivStar.setVisibility(rankUser.rank<=10?View.VISIBLE : View.INVISIBLE);

                // Specific style for main user.
                if (user.getId().equals(DataService.getInstance().getUserId())) {
                    convertView.setBackgroundColor(getResources().getColor(R.color.componentGisteokWin));
                    holder.btnDefy.setVisibility(View.INVISIBLE);
                } else {
                    // A recycled row may still carry the main user's colour.
                    convertView.setBackgroundColor(Color.TRANSPARENT);
                    holder.btnDefy.setVisibility(View.VISIBLE);
                }

                // A null avatar column reaches here as the text "null", so it is rejected as well
                // as an empty value; such a row shows the default avatar.
                if (!TextUtils.isEmpty(user.getAvatar()) && !"null".equals(user.getAvatar()))
                    holder.avatar.setImageUrl(user.getAvatar(), DataService.getInstance().getImageLoader());
                else
                    holder.avatar.setImageUrl(null, DataService.getInstance().getImageLoader());
                holder.btnDefy.setTag(String.valueOf(position));

                return convertView;
            }
        };
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        // setEmptyView shows the empty view at once because the list is still empty; hiding it
        // here keeps it out of sight while the fetch is pending and the progress bar shows.
        emptyView.setVisibility(View.INVISIBLE);

        // Fetch the ranking.
        DataService.getInstance().fetchRanking(DataService.getInstance().getUserId(), new SimpleCallback<List<RankUser>>() {
            // On success the spinner and the empty view are both removed, even if the returned
            // list is empty, and the adapter is told to redraw.
            @Override
            public void onSuccess(List<RankUser> rankUsers) {
                super.onSuccess(rankUsers);
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                HomeFragment.this.rankUsers.clear();
                HomeFragment.this.rankUsers.addAll(rankUsers);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(List<RankUser> rankUsers) {
                super.onError(rankUsers);
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        if (id == HOME_LOADER) {
            Uri userUri = QuizzContract.UserTable.getContentUri();
            final String[] USER_SELECTED_COLUMNS = new String[]{
                    "id",
                    "name",
                    "cover_url",
                    "avatar_url",
                    "level",
                    "xp",
                    "xp_next",
                    "xp_prev",
                    "stats_games",
                    "stats_wins",
                    "stats_loses",
                    "stats_draws"


            };
            // Only HOME_LOADER gets a query, any other id yields null; it selects rows flagged
            // main_user = 1, newest timestamp first, and the column order above fixes the indexes
            // 0 to 11 that showUserStats reads.
            cursorLoader = new CursorLoader(getActivity(),
                    userUri,
                    USER_SELECTED_COLUMNS,
                    "main_user=?",
                    new String[]{"1"},
                    "user.timestamp DESC");
        }

        return cursorLoader;
    }


    @Override
    public void onLoadFinished(Loader loader, Object cursor) {
        showUserStats(loader, (Cursor) cursor);
    }

    public void showUserStats(Loader<Cursor> loader, Cursor data) {

        if (loader.getId() != HOME_LOADER) return;

        // Each row is drawn into the same views, so with several rows the last one processed, the
        // oldest by timestamp, is what stays shown; an empty cursor changes nothing.
        if (data.moveToFirst()) {
            do {
                // Columns 8 to 11 are the stats_* counts; a null or empty value is written as "0"
                // below, since TextUtils.isEmpty treats null as empty.
                String statGamesTotal = data.getString(8);
                String statGamesWins = data.getString(9);
                String statGamesLose = data.getString(10);
                String statGamesDraw = data.getString(11);

                // Keys are unquoted, which Gson accepts because it parses leniently, and every
                // value is quoted, with Gson turning numeric text into the stats' int fields. A
                // null text column comes back from escapeJson as null and is concatenated as the
                // word null inside quotes.
                String userJson = "{" +
                        "playerId:\"" + escapeJson(data.getString(0)) + "\", " +
                        "displayName:\"" + escapeJson(data.getString(1)) + "\", " +
                        "coverViewUrl:\"" + escapeJson(data.getString(2)) + "\", " +
                        "avatarImageUrl:\"" + escapeJson(data.getString(3)) + "\", " +
                        "level:\""+ data.getInt(4) + "\", " +
                        "xp:\""+ data.getInt(5) + "\", " +
                        "nextLevelXp:\""+ data.getInt(6) + "\", " +
                        "previousLevelXp:\""+ data.getInt(7) + "\"," +
                        "stats: {" +
                        "   games: {" +
                        "      total:   \"" + (TextUtils.isEmpty(statGamesTotal)? String.valueOf(0):statGamesTotal) + "\"," +
                        "      victory: \"" + (TextUtils.isEmpty(statGamesWins)? String.valueOf(0):statGamesWins) + "\"," +
                        "      defeat:  \"" + (TextUtils.isEmpty(statGamesLose)? String.valueOf(0):statGamesLose) + "\"," +
                        "      draw:    \"" + (TextUtils.isEmpty(statGamesDraw)? String.valueOf(0):statGamesDraw) + "\"" +
                        "   }" +
                        "}" +
                        "}";

                User user = new Gson().fromJson(userJson, User.class);
                // Returns from the whole loop, not just this row, when no stats object was parsed.
                if (user.getStats() == null) {
                    return;
                }

                TextView statText = (TextView) findView(R.id.home_games_played);
                statText.setText(String.valueOf(user.getStats().total));

                statText = (TextView) findView(R.id.home_points);
                statText.setText(String.valueOf(user.xp));

                int totalGame = user.getStats().total;
                int victory = user.getStats().victory;
                int defeat = user.getStats().defeat;
                // Draws are taken out so the bar splits only decided games, e.g. 10 games with 2
                // draws gives 8.
                int nbGameWithResult = totalGame - user.getStats().draw;
                LinearLayout victoryGlobal = (LinearLayout) findView(R.id.home_home_vs_exter_victory_global);
                LinearLayout defeatGlobal = (LinearLayout) findView(R.id.home_home_vs_exter_defeat_global);
                View victoryView = findView(R.id.home_home_vs_exter_victory);
                View defeatView = findView(R.id.home_home_vs_exter_defeat);

                if (nbGameWithResult > 0) {
                    victoryGlobal.setVisibility(View.VISIBLE);
                    defeatGlobal.setVisibility(View.VISIBLE);

                    // With no victories the defeat bar gets its own drawable, else with no defeats
                    // the victory bar does; a split record leaves both backgrounds as they were.
                    if (victory == 0) {
                        defeatView.setBackgroundResource(R.drawable.gs_statsfavorisdefeat);
                    } else if (defeat == 0) {
                        victoryView.setBackgroundResource(R.drawable.gs_statsfavorisvictory);
                    }
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) victoryGlobal.getLayoutParams();
                    // Weights are percentages of decided games, e.g. 6 victories of 8 gives 75 and
                    // the defeat side 100 − 75 = 25, so the two always sum to 100.
                    params.weight = 100 * (float) victory / (float) nbGameWithResult;
                    victoryGlobal.setLayoutParams(params);
                    LinearLayout.LayoutParams defeatParams = (LinearLayout.LayoutParams) defeatGlobal.getLayoutParams();
                    defeatParams.weight = 100 - params.weight;
                    defeatGlobal.setLayoutParams(defeatParams);
                } else {
                    victoryGlobal.setVisibility(View.GONE);
                    defeatGlobal.setVisibility(View.GONE);

                }
            } while (data.moveToNext());
        }
    }

    // Escapes a value for use inside a quoted JSON string.
    private static String escapeJson(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes go first: escaping quotes first would add backslashes that this replace then
        // doubles, so a"b would become a\\"b and end the JSON string early.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // The cursor is never stored outside onLoadFinished, so a reset has nothing to release.
        if (loader.getId() != HOME_LOADER) return;

    }

    /**
     * Caches one ranking row's subviews and lives in the row view's tag, so recycled rows skip the
     * id lookups; ButterKnife.inject fills the fields from the row's ids.
     */
    static class ViewHolder {
        TextView rank;
        TextView name;
        TextView points;
        ProfileView avatar;
        Button btnDefy;
        ImageView ivStar;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
