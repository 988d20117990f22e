/*
 * Binds two parallel lists, titles and icon URLs, to rows of the promo_item layout and loads each
 * icon through the ImageLoader singleton that the constructor initializes. The row count comes
 * from titles alone, so iconLinks must be at least as long. A row click goes straight from its
 * holder to the listener, carrying the holder's current adapter position.
 */
package com.alrerex.pfsingleportrait.promotion;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrerex.pfsingleportrait.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * The cross-promotion list: each row shows an app's icon and title, and a click reports the row's
 * position to the listener.
 */
public class PromoWallRecyclerAdapter extends RecyclerView.Adapter<PromoWallRecyclerAdapter.AppViewHolder> {

    /**
     * The position is read when the click happens; RecyclerView gives NO_POSITION (-1) for a row
     * that was removed or that waits for a layout pass.
     */
    public interface ListViewClickListener {
        void listViewClickListener(View v, int position);
    }

    private final Context context;
    private final ListViewClickListener listener;
    private final ArrayList<String> titles;
    private final ArrayList<String> iconLinks;

    /**
     * The given list objects are kept as they are, so later changes the caller makes to titles or
     * iconLinks show up at the next bind.
     */
    public PromoWallRecyclerAdapter(Context context, ListViewClickListener listener, ArrayList<String> titles,
                                    ArrayList<String> iconLinks, ArrayList<String> marketLinks, ArrayList<String> categories) {
        this.context = context;
        this.listener = listener;
        this.titles = titles;
        this.iconLinks = iconLinks;
        // As in the other adapters: the first configuration stays, a repeat init is ignored.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context).build());
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, RecyclerView adds the row itself, while the parent still
        // supplies the layout params for the row's root.
        return new AppViewHolder(LayoutInflater.from(context).inflate(R.layout.promo_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        holder.title.setText(titles.get(position));
        ImageLoader.getInstance().displayImage(iconLinks.get(position), holder.icon);
    }

    @Override
    public int getItemCount() {
        // Only titles is counted; a position past the end of iconLinks would throw in
        // onBindViewHolder.
        return titles.size();
    }

    /**
     * An inner, non-static class, so that onClick can reach the adapter's listener.
     */
    class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView title;

        AppViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.promo_item_icon);
            title = (TextView) itemView.findViewById(R.id.promo_item_title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The adapter position is used, not the position at bind time, so a row that has moved
            // since it was bound reports where it is now.
            listener.listViewClickListener(v, getAdapterPosition());
        }
    }
}
