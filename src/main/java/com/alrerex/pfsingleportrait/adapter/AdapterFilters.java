/*
 * Fills a RecyclerView with filter thumbnails loaded from drawables looked up by name, and marks
 * which one is selected. The integer in the type_of_filters string resource picks the naming
 * scheme and the count. A value of 0 uses "filter_N" with filter_normal_num items. Any other
 * number uses "filter_face_N" with filter_color_num items, where N is the zero-based position. A
 * tap moves the selection marker and reports the new position to the RecyclerClickListener with
 * code 1.
 */
package com.alrerex.pfsingleportrait.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.alrerex.pfsingleportrait.R;
import com.alrerex.pfsingleportrait.interfaces.RecyclerClickListener;

public class AdapterFilters extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    Context mContext;
    RecyclerClickListener mRecyclerClickListener;
    ImageLoaderConfiguration loaderConfiguration;
    DisplayImageOptions loaderDisplayOptions;
    ImageLoader imageLoader;

    /**
     * Starts at 0, so the first thumbnail shows its marker before any tap.
     */
    private int current_position=0;

    public AdapterFilters(Context mContext, RecyclerClickListener mRecyclerClickListener) {
        this.mContext = mContext;
        this.mRecyclerClickListener=mRecyclerClickListener;
        this.loaderConfiguration = new ImageLoaderConfiguration.Builder(mContext).build();
        // With memory and disk caching off, every bind decodes the drawable again.
        this.loaderDisplayOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).considerExifParams(true).build();

        // Configures the process-wide ImageLoader singleton, which this adapter then uses for all
        // thumbnails.
        ImageLoader.getInstance().init(loaderConfiguration);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View sView = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_item, parent, false);
        return new MyViewHolder(sView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;

        if(Integer.parseInt(mContext.getString(R.string.type_of_filters))==0) {
            imageLoader.displayImage("drawable://" +
                    mContext.getResources().getIdentifier("filter_" + position, "drawable", mContext.getPackageName()), myViewHolder.mImageView, loaderDisplayOptions);
        } else {
            imageLoader.displayImage("drawable://" +
                    mContext.getResources().getIdentifier("filter_face_" + position, "drawable", mContext.getPackageName()), myViewHolder.mImageView, loaderDisplayOptions);
        }

        // The marker must be set or cleared on every bind because holders are recycled between
        // positions.
        if (position == current_position) {
            myViewHolder.mImageViewSel.setVisibility(View.VISIBLE);
        } else {
            myViewHolder.mImageViewSel.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        if(Integer.parseInt(mContext.getString(R.string.type_of_filters))==0) {
            return Integer.parseInt(mContext.getString(R.string.filter_normal_num));
        } else {
            return Integer.parseInt(mContext.getString(R.string.filter_color_num));
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView mImageView,mImageViewSel;

        public MyViewHolder(View itemView) {
            super(itemView);
            mImageView =(ImageView) itemView.findViewById(R.id.imgFilter);
            mImageView.setOnClickListener(this);
            mImageViewSel =(ImageView) itemView.findViewById(R.id.imgFilterSel);
        }

        @Override
        public void onClick(View view) {
            // The old row is refreshed first to hide its marker, then the new row to show it.
            // current_position changes between the calls so each rebind sees the right selection.
            notifyItemChanged(current_position);
            current_position = getAdapterPosition();
            notifyItemChanged(current_position);

            mRecyclerClickListener.onItemClickListener(view,current_position,1);
        }
    }
}
