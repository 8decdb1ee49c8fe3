/*
 * Lists themes in a RecyclerView, each row showing a name and a Picasso-loaded cover sized from
 * the friend cover dimensions. A click on the final row calls navigateTo(3) on MainActivity; a
 * click on any other row opens ChooseOpponentActivity with that theme's id. The click position is
 * read from the RecyclerView when the click happens, so each listener, attached once per created
 * view, follows whichever row the view shows.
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

import com.telsanex.android.utils.UiUtils;
import com.telsanex.quiz.R;
import com.telsanex.quiz.data.beans.Theme;
import com.telsanex.quiz.ui.activity.ChooseOpponentActivity;
import com.telsanex.quiz.ui.activity.MainActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RecyclerViewThemesAdapter extends RecyclerView.Adapter<RecyclerViewThemesAdapter.ListItemViewHolder> {

    Context context;
    List<Theme> themes;

    private int coverWidth;
    private int coverHeight;

    public RecyclerViewThemesAdapter(Context context, List<Theme> modelData) {
        // Null is rejected because the count, the binding and the click handler all read the list
        // directly.
        if ( null == modelData )
            throw new IllegalArgumentException("modelData must not be null");

        this.context = context;
        this.themes = modelData;
        // Reuses the friend cover dimensions, so theme covers are requested at the same size as
        // friend covers.
        coverWidth = context.getResources().getDimensionPixelSize(R.dimen.friend_cover_width);
        coverHeight = context.getResources().getDimensionPixelSize(R.dimen.friend_cover_height);
    }

    public ListItemViewHolder createItemViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme, parent, false);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int position = ((RecyclerView) parent).getChildPosition(view);

                // last item : navigate to a main tab
                if ( position == themes.size() - 1 ) {
                    // As in the friends list, the last entry acts as a link: with 4 themes,
                    // position 3 navigates and 0 to 2 open ChooseOpponentActivity. Nothing happens
                    // if the context is not a MainActivity.
                    if ( context instanceof MainActivity ) {
                        ((MainActivity) context).navigateTo(3);
                    }
                }
                else {
                    // The intent is built from the adapter's context but started from the clicked
                    // view's context.
                    final Intent i = new Intent(context, ChooseOpponentActivity.class);
                    i.putExtra("themeId", themes.get(position).getId());
                    view.getContext().startActivity(i);
                }
            }
        });

        return new ListItemViewHolder(itemView);
    }

    public void bindItem(ListItemViewHolder holder, int position) {
        final Theme theme = themes.get(position);

        // name
        holder.nameView.setText(theme.getName());

        // cover
        Picasso.with(context)
         .load(UiUtils.formatImageUrl(context, theme.getCoverUrl(), coverWidth, coverHeight))
         .into(holder.coverView);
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
        return themes.size();
    }

    public static final class ListItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView badgeView;
        ImageView coverView;

        public ListItemViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.theme_name);
            badgeView = (ImageView) view.findViewById(R.id.badge);
            coverView = (ImageView) view.findViewById(R.id.theme_cover);
            // The badge is hidden for every row, and nothing in this adapter shows it again.
            badgeView.setVisibility(View.GONE);
        }
    }
}
