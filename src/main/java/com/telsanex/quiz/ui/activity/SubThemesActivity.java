/*
 * Lists the sub-themes of one parent theme below a parallax header that shows the parent. onCreate
 * reads the parent id, sets up the toolbar, header and adapter, and restarts two cursor loaders:
 * one for the parent theme row and one for themes whose id_parent matches. bindCursor turns each
 * row into a Theme through Gson and sends it, by loader id, to bindHeader or to setThemes. Each
 * row's play button carries its theme id as a tag, which startGame passes to the next screen.
 */
package com.telsanex.quiz.ui.activity;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telsanex.android.ui.activity.BaseActivity;
import com.telsanex.android.ui.view.parallax.AdvancedListView;
import com.telsanex.android.utils.ScreenUtils;
import com.telsanex.android.utils.UiUtils;
import com.telsanex.quiz.R;
import com.telsanex.quiz.data.beans.Theme;
import com.telsanex.quiz.data.storage.QuizzContract;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SubThemesActivity extends BaseActivity implements LoaderManager.LoaderCallbacks {

	@InjectView(R.id.lv)
	AdvancedListView listView;


	/*
	 * Extra
	 */

	private String parentId;

	/*
	 * Local
	 */
	private int screenWidth;
	private int itemWidth;

	/**
	 * The adapter holds this same list instance, so it must only be changed in place (as setThemes
	 * does), never reassigned.
	 */
	private List<Theme> themes;


	private View headerView;

	private SubThemeAdapter adapter;

	/**
	 * Raw Loader types are used here, so the result is cast to a Cursor before being handed on.
	 */
	@Override
	public void onLoadFinished(Loader loader, Object cursor) {
		bindCursor(loader, (Cursor) cursor);
	}

	@Override
	protected String getAppName() {
		// Uppercases using the device's default locale.
		return "Choisissez un sous-th\u00eame".toUpperCase(Locale.getDefault());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.slide_down, R.anim.hold);

		// Inject View
		ButterKnife.inject(this);

		// Toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getActionBarTitle());

		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);


		// parentId is bound into both queries and is null when the launching intent lacks
		// "parent_id".
		parentId = getIntent().getStringExtra("parent_id");

		screenWidth = Math.round(ScreenUtils.getScreenWidth(this));
		itemWidth = screenWidth / 6;

		themes = new ArrayList<>();

		headerView = getLayoutInflater().inflate(R.layout.header_subthemes, null);

		listView.addParallaxHeader(headerView);

		listView.setAdapter(adapter = new SubThemeAdapter(this, R.layout.item_subtheme, themes));

		LoaderManager loaderManager = getLoaderManager();

		if (loaderManager != null) {
			// restartLoader discards any earlier loader with the same id and queries again. The
			// two ids are the only ones onCreateLoader and bindCursor recognise.
			loaderManager.restartLoader(1234565448, null, this);
			loaderManager.restartLoader(1234565447, null, this);
		}
	}

	@Override
	public void finish() {
		super.finish();

		overridePendingTransition(R.anim.hold, R.anim.slide_up);
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// Any id other than the two recognised ones returns null.
		CursorLoader cursorLoader = null;

		if (id == 1234565447) {
			Uri themeUri = QuizzContract.ThemeTable.getContentUri();

			String[] columns = new String[]{
					"id",
					"name",
					"card_url",
					"icon_url"
			};
			// The parent id is passed as a selection argument rather than concatenated into the
			// clause.
			String selection = "id_parent=?";
			String[] selectionArgs = new String[]{
					parentId
			};
			// Sorts the newest timestamp first.
			String sortOrder = "theme.timestamp DESC";

			cursorLoader = new CursorLoader(this, themeUri, columns, selection, selectionArgs, sortOrder);
		} else if (id == 1234565448) {
			// This loader asks for the single theme row addressed by the parent id, with no
			// selection.
			Uri themeUri = QuizzContract.ThemeTable.buildItemUri(parentId);

			String[] columns = new String[]{
					"id",
					"name",
					"cover_url",
					"icon_url"
			};
			String sortOrder = "theme.timestamp DESC";

			cursorLoader = new CursorLoader(this, themeUri, columns, null, null, sortOrder);
		}

		return cursorLoader;
	}

	/**
	 * Each row is read by column position, so the index order must match the column arrays in
	 * onCreateLoader. An empty cursor changes neither the list nor the header.
	 */
	public void bindCursor(Loader<Cursor> loader, Cursor cursor) {
		Gson gson = new Gson();

		if (loader.getId() == 1234565447) {
			ArrayList<Theme> tmp_Themes = new ArrayList<>();

			if (cursor.moveToFirst()) {
				do {
					// Built as a JSON object so that quotes in the values stay escaped
					JsonObject themeJson = new JsonObject();
					// For a null column, String.valueOf yields the text "null", not a JSON null.
					themeJson.addProperty("_id", String.valueOf(cursor.getString(0)));
					themeJson.addProperty("name", String.valueOf(cursor.getString(1)));
					themeJson.addProperty("cardUrl", String.valueOf(cursor.getString(2)));
					themeJson.addProperty("iconUrl", String.valueOf(cursor.getString(3)));

					Theme theme = gson.fromJson(themeJson, Theme.class);

					tmp_Themes.add(theme);

				} while (cursor.moveToNext());

				// Only reached when the cursor had at least one row, so an empty result leaves the
				// previous list showing.
				setThemes(tmp_Themes);
			}
		} else if (loader.getId() == 1234565448) {
			if (cursor.moveToFirst()) {
				do {
					JsonObject themeJson = new JsonObject();
					themeJson.addProperty("_id", String.valueOf(cursor.getString(0)));
					themeJson.addProperty("name", String.valueOf(cursor.getString(1)));
					themeJson.addProperty("backgroundUrl", String.valueOf(cursor.getString(2)));
					themeJson.addProperty("iconUrl", String.valueOf(cursor.getString(3)));

					Theme theme = gson.fromJson(themeJson, Theme.class);

					// The header is bound once per row, so with several rows the last one is what
					// stays on screen.
					bindHeader(theme);
				} while (cursor.moveToNext());
			}
		}
	}

	/**
	 * The cover is requested at full screen width and the header-height dimension, using
	 * screenWidth worked out in onCreate.
	 */
	private void bindHeader(Theme theme) {
		// Title
		TextView textView = (TextView) headerView.findViewById(R.id.txt_title);

		textView.setText(theme.getName());
		// The size is given in raw pixels, taken from the fontsize_giant dimension.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.fontsize_giant));

		// Cover
		Picasso.with(this).load(UiUtils.formatImageUrl(this,theme.getCoverUrl(), screenWidth, getResources().getDimensionPixelSize(R.dimen.display_header_height))).into((ImageView) headerView.findViewById(R.id.img_cover));

		// Avatar
		Picasso.with(this).load(theme.getIconUrl()).into((ImageView) headerView.findViewById(R.id.img_avatar));
	}

	/**
	 * Clears and refills the list the adapter shares, then tells the adapter to redraw.
	 */
	private void setThemes(ArrayList<Theme> tmp_Themes) {
		themes.clear();
		themes.addAll(tmp_Themes);

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onLoaderReset(Loader loader) {
		if (loader.getId() == 1234565447) {
		}
	}

	/**
	 * The play button's tag holds the theme id set in getView. If the launching intent carried
	 * "playerId", all of its extras are copied to a match-up. Otherwise opponent choice opens.
	 * themeId is put last, so it replaces any copied themeId.
	 */
	public void startGame(View v) {
		String themeId = (String) v.getTag();

		Intent intent;
		if (getIntent() != null && getIntent().hasExtra("playerId")) { // Challenge activity
			intent = new Intent(this, MatchUpActivity.class);
			intent.putExtras(getIntent());
		} else {
			intent = new Intent(this, ChooseOpponentActivity.class);
		}

		intent.putExtra("themeId", themeId);
		startActivity(intent);
	}

	@Override
	protected String getScreenName() {
		return getString(R.string.gtm_screen_subthemes);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_subthemes;
	}

	/**
	 * A row is inflated only when no recycled view is given, and its ViewHolder is kept in the
	 * view's tag so recycled rows skip the lookups.
	 */
	public class SubThemeAdapter extends ArrayAdapter<Theme> {

		public SubThemeAdapter(Context context, int resource, List<Theme> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_subtheme, null);
				convertView.setTag(new ViewHolder(convertView));
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();

			Theme theme = getItem(position);

			holder.title.setText(theme.getName());
			// startGame reads this tag when the play button is clicked.
			holder.playButton.setTag(theme.getId());

			return convertView;
		}
	}

	/**
	 * Being static, a holder keeps no reference to the activity, and its constructor binds the
	 * row's views through its injector.
	 */
	static class ViewHolder {

		@InjectView(R.id.txt_title)
		TextView title;

		@InjectView(R.id.btn_play)
		Button playButton;

		public ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}
}
