/*
 * Lists friends in a RecyclerView, each row showing a name, an avatar loaded through DataService's
 * image loader, and a cover fetched by Picasso at a fixed size. A click on the final row calls
 * navigateTo(4) on MainActivity; a click on any other row opens ThemesActivity for that friend
 * with a local provider. The listener is attached once per created view and looks up the row
 * position at click time, so it stays correct after the view is rebound.
 */
package com.telsanex.quiz.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsanex.android.utils.StringUtils;
import com.telsanex.android.utils.UiUtils;
import com.telsanex.quiz.R;
import com.telsanex.quiz.data.DataService;
import com.telsanex.quiz.data.beans.User;
import com.telsanex.quiz.ui.activity.MainActivity;
import com.telsanex.quiz.ui.activity.ThemesActivity;
import com.telsanex.quiz.ui.view.ProfileView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RecyclerViewFriendsAdapter extends RecyclerView.Adapter<RecyclerViewFriendsAdapter.ListItemViewHolder> {

    Context context;
    List<User> friends;

    private int coverWidth;
    private int coverHeight;

    public RecyclerViewFriendsAdapter(Context context, List<User> modelData) {
        // A null list is rejected because the count, the binding and the click handler all read it
        // without checks.
        if ( null == modelData )
            throw new IllegalArgumentException("modelData must not be null");

        this.context = context;
        this.friends = modelData;
        // Cover sizes are read once and passed to formatImageUrl for every row.
        coverWidth = context.getResources().getDimensionPixelSize(R.dimen.friend_cover_width);
        coverHeight = context.getResources().getDimensionPixelSize(R.dimen.friend_cover_height);
    }

    public ListItemViewHolder createItemViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend, parent, false);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // parent is cast to RecyclerView to ask for the clicked view's current position.
                final int position = ((RecyclerView) parent).getChildPosition(view);

                // last item : navigate to a main tab
                if ( position == friends.size() - 1 ) {
                    // The last entry acts as a link rather than a friend: with 5 entries, position
                    // 4 navigates and positions 0 to 3 open themes. Nothing happens if the context
                    // is not a MainActivity.
                    if ( context instanceof MainActivity ) {
                        ((MainActivity) context).navigateTo(4);
                    }
                }
                else {
                    final User friend = friends.get(position);

                    // launch user's themes
                    final Intent i = new Intent(view.getContext(), ThemesActivity.class);
                    i.putExtra("provider", "local");
                    i.putExtra("playerId", friend.getId());
                    // Started from the clicked view's context, not from the context stored in the
                    // adapter.
                    view.getContext().startActivity(i);
                }
            }
        });
        return new ListItemViewHolder(itemView);
    }

    public void bindItem(ListItemViewHolder holder, int position) {
        final User friend = friends.get(position);

        // name
        holder.nameView.setText(friend.getDisplayName());

        // avatar
        if ( StringUtils.isEmpty(friend.getAvatar()) || "null".equals(friend.getAvatar()) ) ;
        holder.profileView.setImageUrl(friend.getAvatar(), DataService.getInstance().getImageLoader());

        // cover
        Picasso.with(context).load(UiUtils.formatImageUrl(context, friend.getCover(), coverWidth, coverHeight)).into(holder.coverView);
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ListItemViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        // The count includes the last entry, which the click handler treats as a link.
        return friends.size();
    }

    /**
     * Looks up the three child views once per inflated row so that binding does not search again.
     */
    public static final class ListItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ProfileView profileView;
        ImageView coverView;

        public ListItemViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.name);
            profileView = (ProfileView) view.findViewById(R.id.profile);
            coverView = (ImageView) view.findViewById(R.id.cover);
        }
    }
}
