/*
 * Shows one of two paged card lists, pending challenge notifications or finished games, picked by
 * the "type" argument: 0 creates notifications, 1 creates games, and whichever list is non-null
 * steers every later branch. onResume and pull-to-refresh reload from offset 0, while onScroll
 * asks for the next page near the bottom. loadNotifications and loadGames share the loading and
 * endReached flags, so only one request runs at a time and paging stops after a short page. Both
 * callbacks end in finishLoading, which refreshes the adapter half a second later. The card
 * adapters fill reused ViewHolder rows and turn button taps into MatchUpActivity launches or a
 * dismissed notification.
 */
package com.telsanex.quiz.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.telsanex.android.ui.fragment.BaseFragment;
import com.telsanex.android.utils.DateUtils;
import com.telsanex.android.utils.ScreenUtils;
import com.telsanex.android.utils.StatUtils;
import com.telsanex.android.utils.UiUtils;
import com.telsanex.quiz.R;
import com.telsanex.quiz.data.DataService;
import com.telsanex.quiz.data.beans.GameEnd;
import com.telsanex.quiz.data.beans.Notification;
import com.telsanex.quiz.data.beans.Player;
import com.telsanex.quiz.ui.activity.MainActivity;
import com.telsanex.quiz.ui.activity.MatchUpActivity;
import com.telsanex.quiz.ui.view.ProfileView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class GamesChallengesFragment extends BaseFragment implements AbsListView.OnScrollListener {
	ListView listView;
	TextView errorStatus;
	ProgressBar progress;
	SwipeRefreshLayout swipeRefreshLayout;
	List<Notification> notifications;
	List<GameEnd> games;
	CardAdapter adapter;
	/**
	 * True from the start of a fetch until finishLoading, whether the fetch succeeded or failed;
	 * load calls and onScroll do nothing while it is set.
	 */
	boolean loading;
	/**
	 * Set when a page comes back with fewer than 20 items and cleared only by onResume and
	 * refresh, so scrolling stops asking for more until then.
	 */
	boolean endReached;
	private int screenWidth;
	private int coverHeight;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_games_challenges;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments().getInt("type") == 0)
			notifications = new ArrayList<>();
		else if(getArguments().getInt("type") == 1)
			games = new ArrayList<>();
		screenWidth = Math.round(ScreenUtils.getScreenWidth(getActivity()));
		// Cover images are requested at full screen width and one sixth of it in height, e.g. 1080
		// px wide gives 180 px.
		coverHeight = screenWidth / 6;
	}

	@Override
	protected void setupViews() {
		swipeRefreshLayout.setColorSchemeResources(R.color.accent_purple, R.color.accent_orange, R.color.quizz_blue, R.color.heart_red);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// endReached must be cleared first, otherwise a list that already hit its last
				// page would ignore the refresh.
				endReached = false;
				if(notifications != null)
					loadNotifications(true, true);
				else if(games != null)
					loadGames(true, true);
			}
		});
		// The adapter kept in the field is the one finishLoading and removeNotification notify
		// after the list changes.
		if(notifications != null)
			listView.setAdapter(adapter = new NotifAdapter(getActivity(), R.layout.item_game_text, notifications));
		else
			listView.setAdapter(adapter = new GameAdapter(getActivity(), R.layout.item_game_text, games));
		listView.setOnScrollListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The spinner shows on every resume and stays until the delayed task in finishLoading
		// hides it.
		progress.setVisibility(View.VISIBLE);
		errorStatus.setVisibility(View.GONE);
		if(notifications != null) {
			errorStatus.setText("Aucun défi reçu pour le moment !");
			endReached = false;
			// Resume passes forced as false while pull-to-refresh passes true; the flag goes
			// straight to DataService.
			loadNotifications(true, false);
		}
		else if(games != null) {
			errorStatus.setText("Aucune partie terminée, défiez vos amis !");
			endReached = false;
			loadGames(true, false);
		}
	}

	final void loadNotifications(final boolean reset, boolean forced) {
		if(!loading) {
			if(!endReached) {
				loading = true;
				// The offset is 0 on reset and otherwise the current list size, so the next page
				// starts right after the last item held.
				DataService.getInstance().fetchNotifications(new DataService.Callback() {
					@Override
					public void onSuccess(Object response) {
						addNotifications((List) response);
					}

					@Override
					public void onError(Object response) {
						onLoadFailed((List) response);
					}

					public void addNotifications(final List<Notification> notifList) {
						// A page shorter than 20 marks the end: with 40 items loaded, a reply of
						// 13 sets endReached, while a reply of exactly 20 lets another page be
						// fetched.
						if (notifList.size() < 20)
							endReached = true;
						// On reset the old items are cleared only once the reply arrives, so the
						// list keeps showing them while the request is in flight.
						if (reset)
							notifications.clear();
						notifications.addAll(notifList);
						finishLoading();
					}

					public void onLoadFailed(List<Notification> response) {
						// Failure leaves the list and endReached unchanged, so the next scroll
						// near the bottom retries the same offset.
						finishLoading();
					}
				}, reset ? 0 : notifications.size(), forced);
			}
		}
	}

	final void loadGames(final boolean reset, boolean forced) {
		if(!loading) {
			if(!endReached) {
				loading = true;
				DataService.getInstance().fetchGames(new DataService.Callback() {
					@Override
					public void onSuccess(Object response) {
						addGames((List) response);
					}

					@Override
					public void onError(Object response) {
						onLoadFailed((List) response);
					}

					public void addGames(List<GameEnd> gameList) {
						if(gameList.size() < 20)
							endReached = true;
						if(reset)
							games.clear();
						games.addAll(gameList);
						finishLoading();
					}

					public void onLoadFailed(List<GameEnd> response) {
						finishLoading();
					}
				}, reset ? 0 : games.size(), forced);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Triggers once the last visible row is within five of the end, e.g. first 12 plus 4
		// visible gives 16, which is at least 20 - 5; with an empty list 0 >= -5 also passes,
		// leaving the loading and endReached flags to block extra requests.
		boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount - 5;
		if(loadMore) {
			if(!loading) {
				if(notifications != null)
					loadNotifications(false, false);
				else if(games != null)
					loadGames(false, false);
			}
		}
	}

	final void finishLoading() {
		// loading is cleared at once so a new request may start, but the views change only after
		// the 500 ms delay on the main thread.
		loading = false;
		swipeRefreshLayout.setRefreshing(false);
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				progress.setVisibility(View.GONE);
				errorStatus.setVisibility(View.GONE);
				// The empty-state text is shown only for the list this fragment owns and only when
				// that list holds no items.
				if (notifications != null && notifications.isEmpty())
					errorStatus.setVisibility(View.VISIBLE);
				else if(games != null && games.isEmpty())
					errorStatus.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
			}
		}, 500);
	}

	private void removeNotification(String notificationId)
	{
			// The server is told before the local copy changes, with no callback, so the card
			// disappears whatever the reply.
			DataService.getInstance().markNotificationRead(notificationId, null);
			for (Notification notification : notifications) {
				if (!notificationId.equals(notification._id))
					continue;
				// The break right after removing is needed: going on with the for-each loop over a
				// list that has just shrunk could throw ConcurrentModificationException.
				notifications.remove(notification);
				// Tells MainActivity whether any notifications remain, e.g. removing the last one
				// turns its icon off.
				if (notifications != null && getActivity() != null && getActivity() instanceof MainActivity) {
					((MainActivity) getActivity()).setNotificationIcon(notifications.size() > 0);
				}
				break;
			}
			adapter.notifyDataSetChanged();
			finishLoading();
	}

	public class GameAdapter extends CardAdapter<GameEnd>{

		public GameAdapter(Context context, int resource, List<GameEnd> objects) {
			super(context, resource, objects);
		}

		@Override
		protected void bindView(View convertView, int position) {
			ViewHolder holder = (ViewHolder)convertView.getTag();
			GameEnd game = getItem(position);
			String opponentId = "";
			// Any player whose id differs from the signed-in user is taken as the opponent; if
			// several do, the last one fills the row.
			for(Player player : game.players){
				if(!DataService.getInstance().getUserId().equals(player.getId())) {
					opponentId = player.getId();
					holder.name.setText(player.getDisplayName());
					holder.avatar.setImageUrl(player.getAvatar(), DataService.getInstance().getImageLoader());
					holder.level.setText(getString(R.string.user_level, player.level));
				}
			}

			String score = "";
			Player firstPlayer = game.getPlayerById(DataService.getInstance().getUserId());
			Player secondPlayer = game.getPlayerById(opponentId);
			// The score reads user first, e.g. "7 - 5", and stays empty if either player is not
			// found by id.
			if (firstPlayer != null && secondPlayer != null)
				score = firstPlayer.getScore() + " - " + secondPlayer.getScore();

			boolean won = false;
			// won is true only when the user's id appears in winners; it picks the card colour,
			// the status text and the button label.
			for(String winnerId : game.winners){
				if(DataService.getInstance().getUserId().equals(winnerId)){
					won = true;
					break;
				}
			}
			holder.cardView.setCardBackgroundColor(getResources().getColor(won ? R.color.quizz_blue : R.color.heart_red));
			holder.score.setText(score);
			holder.title.setText(game.theme.getName());
			holder.status.setText(won ? "Victoire" : "Defaite");
			holder.replayButton.setText(won ? "Rejouer" : "Revanche");
			// tag holds opponent id, provider and theme id separated by "%%%"
			holder.replayButton.setTag(opponentId + "%%%local%%%" + game.theme.getId());
			holder.time.setText(DateUtils.getRelativeTime(game.endDate));
			Picasso.with(getContext())
					.load(UiUtils.formatImageUrl(getContext(), game.theme.getCardUrl(), screenWidth, coverHeight))
					.into(holder.cover);
		}

		@Override
		protected void initHolder(ViewHolder holder) {
			// initHolder runs once per inflated row, so the click listener is attached once and
			// reads the tag at click time, which bindView rewrites for whichever game the row now
			// shows.
			holder.ignoreButton.setVisibility(View.INVISIBLE);
			holder.playButton.setVisibility(View.INVISIBLE);
			holder.name.setTextColor(Color.WHITE);
			holder.title.setTextColor(Color.WHITE);
			holder.time.setTextColor(Color.WHITE);
			holder.level.setTextColor(Color.WHITE);
			holder.status.setTextColor(Color.WHITE);
			holder.replayButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Splitting the tag gives opponent id, the fixed "local" provider and theme
					// id; an empty opponent id still keeps its slot as an empty first element.
					String[] args = v.getTag().toString().split("%%%");
					Intent intent = new Intent(getActivity(), MatchUpActivity.class);
					intent.putExtra("playerId", args[0]);
					intent.putExtra("provider", args[1]);
					intent.putExtra("themeId", args[2]);
					startActivity(intent);
					StatUtils.trackEvent(R.string.stats_category_game, R.string.stats_action_challenge, R.string.stats_label_replay);
				}
			});
		}
	}

	public class NotifAdapter extends CardAdapter<Notification> {

		public NotifAdapter(Context context, int resource, List<Notification> objects) {
			super(context, resource, objects);
		}

		@Override
		protected void initHolder(ViewHolder holder) {
			// Challenge cards have no score, result or replay, so those views are hidden once per
			// row.
			holder.replayButton.setVisibility(View.GONE);
			holder.score.setVisibility(View.GONE);
			holder.status.setVisibility(View.INVISIBLE);
			holder.playButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] args = v.getTag().toString().split("%%%");
					Intent intent = new Intent(getActivity(), MatchUpActivity.class);
					intent.putExtra("gameId", args[0]);
					intent.putExtra("themeId", args[1]);
					intent.putExtra("notifId", args[2]);
					startActivity(intent);
					StatUtils.trackEvent(R.string.stats_category_game, R.string.stats_action_challenge, R.string.stats_label_challenge_accept);
				}
			});
			holder.ignoreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The ignore button's tag is the bare notification id set in bindView.
					removeNotification(v.getTag().toString());
					StatUtils.trackEvent(R.string.stats_category_game, R.string.stats_action_challenge, R.string.stats_label_challenge_ignore);
				}
			});
		}

		@Override
		protected void bindView(View convertView, int position) {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			Notification notification = getItem(position);
			holder.name.setText(notification.payload.playerDisplayName);
			holder.title.setText(notification.payload.themeName);
			if(!TextUtils.isEmpty(notification.payload.playerAvatar))
				holder.avatar.setImageUrl(notification.payload.playerAvatar, DataService.getInstance().getImageLoader());
			else
				holder.avatar.setImageUrl(null, DataService.getInstance().getImageLoader());
			// The cover falls back to the theme background when the notification has no theme
			// card.
			Picasso.with(getContext())
					.load(UiUtils.formatImageUrl(getContext(), TextUtils.isEmpty(notification.payload.themeCard) ? notification.payload.themeBackground : notification.payload.themeCard, screenWidth, coverHeight))
					.into(holder.cover);
			holder.time.setText(DateUtils.getRelativeTime(notification.created));
			// tag holds game id, theme id and notification id separated by "%%%"
			holder.playButton.setTag(notification.payload.gameId + "%%%" + notification.payload.themeId + "%%%" + notification._id);
			holder.ignoreButton.setTag(notification._id);
			holder.level.setText(getString(R.string.user_level, notification.payload.playerLevel));
		}
	}

	public abstract class CardAdapter<T> extends ArrayAdapter<T> {
		public CardAdapter(Context context, int resource, List<T> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				// Rows always come from item_game_card, and a view is inflated only when the list
				// has none to reuse.
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_game_card, null);
				//corner overlap prevention is turned off before Lollipop
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
					((CardView) convertView.findViewById(R.id.cardview)).setPreventCornerOverlap(false);
				// Holder creation, tag storage and initHolder happen once per new row, while
				// bindView runs on every call with the row's current item.
				ViewHolder vh = new ViewHolder(convertView);
				convertView.setTag(vh);
				initHolder(vh);
			}
			bindView(convertView, position);
			return convertView;
		}

		/**
		 * Does nothing by default; subclasses override it for per-row setup that does not depend
		 * on the item.
		 */
		protected void initHolder(ViewHolder holder){}
		protected abstract void bindView(View convertView, int position);
	}

	static class ViewHolder {
		TextView name;
		ProfileView avatar;
		TextView title;
		TextView level;
		TextView time;
		TextView status;
		TextView score;
		ImageView cover;
		Button replayButton;
		Button playButton;
		ImageButton ignoreButton;
		CardView cardView;

		/**
		 * The holder is filled once when its row is created, so later binds skip the id lookups.
		 */
		public ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}
}
