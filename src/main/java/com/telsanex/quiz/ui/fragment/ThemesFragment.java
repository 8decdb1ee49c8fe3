/*
 * Lists the top-level quiz themes, newest first, and opens the next screen when one is tapped. A
 * CursorLoader reads the rows from the theme content provider. Each row becomes a Theme by
 * building a small JSON object and parsing it with Gson, and the results replace the contents of
 * the themes list in place. That list is read both by ThemesAdapter, which draws a title and a
 * Picasso-loaded cover per row, and by the click listener, which hands the tapped theme's id to
 * startGame.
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
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.telsanex.android.ui.fragment.BaseFragment;
import com.telsanex.android.utils.ScreenUtils;
import com.telsanex.android.utils.StatUtils;
import com.telsanex.android.utils.UiUtils;
import com.telsanex.quiz.R;
import com.telsanex.quiz.data.beans.Theme;
import com.telsanex.quiz.data.storage.QuizzContract;
import com.telsanex.quiz.ui.activity.ChooseOpponentActivity;
import com.telsanex.quiz.ui.activity.MatchUpActivity;
import com.telsanex.quiz.ui.activity.SubThemesActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ThemesFragment extends BaseFragment implements LoaderManager.LoaderCallbacks {

    ListView listView;

    private int itemWidth;
    private int itemHeight;
    private ThemesAdapter adapter;
    List<Theme> themes = new ArrayList<>();

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The callbacks are declared without a type, so the result arrives as Object and is cast
        // to the Cursor a CursorLoader delivers.
        onThemesLoaded(loader, (Cursor) data);
    }

    @Override
    protected void setupViews() {
        // Rows span the full screen width, rounded to whole pixels, and take a fixed height from
        // resources; both values size each row and the cover image requested for it.
        itemWidth = Math.round(ScreenUtils.getScreenWidth(getActivity()));
        itemHeight = getResources().getDimensionPixelSize(R.dimen.theme_height);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startGame(themes.get(position).getId());
            }
        });
        listView.setAdapter(adapter = new ThemesAdapter(getActivity(), R.layout.theme_item, themes));
    }


    @Override
    public void onResume() {
        super.onResume();
        StatUtils.trackPage(getTitle());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LoaderManager lm = getLoaderManager();
        if (lm != null) {
            // restartLoader drops any existing loader with this id and runs a fresh query, so the
            // list is reloaded each time the activity is created again.
            lm.restartLoader(1234565447, null, this);
        }
    }
    @Override
    public Loader onCreateLoader(int id, Bundle bundle) {
        Loader loader = null;
        if (id == 1234565447) {
            Uri uri = QuizzContract.ThemeTable.getContentUri();
            // onThemesLoaded reads these columns by position, 0 to 3, so their order here must
            // stay in step with it.
            String[] projection = new String[]{
                    "id",
                    "name",
                    "cover_url",
                    "icon_url"
            };

            // Only rows without a parent are listed; rows with one are the sub-themes that
            // startGame checks for. timestamp DESC puts the newest theme first.
            loader = new CursorLoader(getActivity(), uri, projection, "id_parent is null", null, "theme.timestamp DESC");
        }
        return loader;
    }


    public void onThemesLoaded(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == 1234565447) {
            Gson gson = new Gson();
            List<Theme> themes = new ArrayList<>();
            // An empty cursor empties the list.
            if (data.moveToFirst()) {
                // Example: a row (7, "Sport", null, null) becomes {_id:"7", name:"Sport",
                // backgroundUrl:null, iconUrl:null}.
                do {
                    // values are JSON-quoted so quotes or backslashes in them cannot break the document
                    String themeJson = "{_id:" + gson.toJson(String.valueOf(data.getString(0)))
                            + ", name:" + gson.toJson(data.getString(1))
                            + ", backgroundUrl:" + gson.toJson(data.getString(2))
                            + ", iconUrl:" + gson.toJson(data.getString(3)) + "}";
                    // A null name or image column stays a JSON null, not the text "null".
                    Theme theme = gson.fromJson(themeJson, Theme.class);
                    themes.add(theme);
                } while (data.moveToNext());
            }
            updateThemes(themes);
        }

    }


    private void updateThemes(List<Theme> themes) {
        // The list is cleared and refilled in place because ArrayAdapter keeps the list it was
        // given and the click listener reads this field too; assigning a new list would leave the
        // adapter showing the old rows.
        this.themes.clear();
        this.themes.addAll(themes);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Nothing needs releasing here: the adapter holds Theme objects copied out of the cursor,
        // not the cursor itself.
        if (loader.getId() == 1234565447) {
            //does nothing
        }
    }

    public String getTitle() {
        return getString(R.string.stats_theme);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_theme;
    }

    public class ThemesAdapter extends ArrayAdapter<Theme> {

        public ThemesAdapter(Context context, int resource, List<Theme> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The view is inflated without a parent, so the layout's own size params are not
                // applied; the next line sets the row size explicitly.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.theme_item, null);
                convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
                ViewHolder holder = new ViewHolder(convertView);
                convertView.setTag(holder);
                // The text size is set only when a row view is first made, and recycled rows keep
                // it. The dimension is already in pixels, hence COMPLEX_UNIT_PX.
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.theme_text_size));
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            Theme theme = getItem(position);
            holder.title.setText(theme.getName());
            // The URL is formatted for the row's width and height. Picasso cancels any earlier
            // request into the same recycled ImageView, so an old row's late image does not land
            // here.
            Picasso.with(getActivity())
                    .load(UiUtils.formatImageUrl(getActivity(), theme.getCoverUrl(), itemWidth, itemHeight))
                    .into(holder.cover);
            return convertView;
        }
    }


    /**
     * ButterKnife.inject fills title and cover; the holder is kept as the view's tag so recycled
     * rows skip the lookup.
     */
    static class ViewHolder {
        TextView title;
        ImageView cover;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    public void startGame(String themeId) {
        Intent gameIntent;
        Cursor subThemes = getActivity().getContentResolver().query(QuizzContract.ThemeTable.getContentUri(),
                new String[]{"id"}, "id_parent=?", new String[]{themeId}, null);
        boolean hasSubThemes = subThemes != null && subThemes.getCount() > 0;
        if (subThemes != null) {
            subThemes.close();
        }
        // A theme with sub-themes lists them first (SubThemesActivity then goes on as below, with
        // the same extras). A playerId extra means the opponent is already known, so the game goes
        // straight to match-up with all incoming extras forwarded. Otherwise an opponent is chosen
        // first.
        if (hasSubThemes) {
            gameIntent = new Intent(getActivity(), SubThemesActivity.class);
            gameIntent.putExtras(getActivity().getIntent());
            gameIntent.putExtra("parent_id", themeId);
        } else if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().hasExtra("playerId")) {
            gameIntent = new Intent(getActivity(), MatchUpActivity.class);
            gameIntent.putExtras(getActivity().getIntent());
        } else {
            gameIntent = new Intent(getActivity(), ChooseOpponentActivity.class);
        }
        // This is put after putExtras, so it replaces any themeId copied from the incoming intent.
        gameIntent.putExtra("themeId", themeId);
        startActivity(gameIntent);
    }
}
