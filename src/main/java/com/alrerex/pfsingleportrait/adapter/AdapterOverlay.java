/*
 * Lists the overlay thumbnails for selection, marks the chosen one, and inserts a native ad row at
 * fixed position 3 once onWAMSNativeReady supplies an ad. The overlay count comes from a string
 * resource. Each thumbnail is a drawable found by the name overlay_small_ plus its overlay index.
 * current_position holds the selected adapter position with the ad row included, so binding
 * compares it with raw positions. Clicks subtract one past the ad before reporting the overlay
 * index with code 2. Adding or removing the ad shifts that stored selection so the same overlay
 * stays marked.
 */
package com.alrerex.pfsingleportrait.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.alrerex.pfsingleportrait.R;
import com.alrerex.pfsingleportrait.interfaces.RecyclerClickListener;
import com.wamslib.WAMS;
import com.wamslib.interfaces.WAMSNativeListener;

import java.util.ArrayList;
import java.util.List;

public class AdapterOverlay extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements WAMSNativeListener {

    /**
     * Adapter position of the selection, not overlay index; it starts on the first row.
     */
    private int current_position = 0;

    Context mContext;
    RecyclerClickListener mRecyclerClickListener;
    ImageLoaderConfiguration loaderConfiguration;
    DisplayImageOptions loaderDisplayOptions;
    ImageLoader imageLoader;

    public static final int NATIVE_AD = 1;
    /**
     * Null until onWAMSNativeReady supplies an ad; while null, positions are overlay indices.
     */
    private NativeAd nativeAd = null;
    public static final int CUSTOM_VIEW = 2;

    private int nativePosition;

    public AdapterOverlay(Context mContext, RecyclerClickListener mRecyclerClickListener) {
        this.mContext = mContext;
        this.mRecyclerClickListener = mRecyclerClickListener;


        loaderConfiguration = new ImageLoaderConfiguration.Builder(mContext).build();
        // Thumbnails are not cached in memory or on disk, and EXIF orientation is applied.
        loaderDisplayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();

        // Configures the shared ImageLoader singleton with this context, then keeps the instance.
        ImageLoader.getInstance().init(loaderConfiguration);
        imageLoader = ImageLoader.getInstance();

        // Fixed slot: when present, the ad sits after the first three overlays.
        nativePosition = 3;

    }


    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView mImageView, mImageViewSel;

        public MyViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.imgFilter);
            mImageView.setOnClickListener(this);
            mImageViewSel = itemView.findViewById(R.id.imgFilterSel);
        }

        @Override
        public void onClick(View view) {
            // Rebinding the old position and then the new one moves the highlight, because binding
            // shows mImageViewSel only where position equals current_position.
            notifyItemChanged(current_position);
            current_position = getAdapterPosition();
            notifyItemChanged(current_position);

            if (nativeAd == null) {
                mRecyclerClickListener.onItemClickListener(view, current_position, 2);
            } else {
                if (getAdapterPosition() < nativePosition) {
                    mRecyclerClickListener.onItemClickListener(view, current_position, 2);
                } else if (getAdapterPosition() > nativePosition) {
                    // Past the ad row the overlay index is one less: with the ad at 3, tapping
                    // position 5 reports overlay 4. A tap at the slot itself reports nothing.
                    mRecyclerClickListener.onItemClickListener(view, current_position - 1, 2);
                }
            }

        }
    }

    /**
     * Views of the ad row: the container, title, icon, call-to-action text and AdChoices holder.
     */
    private class MyAdViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout adClick;
        TextView adTitle, adButton;
        ImageView adImage;
        RelativeLayout adChoise;

        MyAdViewHolder(View view) {
            super(view);
            adClick = view.findViewById(R.id.main_native_click);
            adTitle = view.findViewById(R.id.main_native_title);
            adImage = view.findViewById(R.id.main_native_icon);
            adButton = view.findViewById(R.id.main_native_cta_text);
            adChoise = view.findViewById(R.id.choise_holder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case NATIVE_AD:

                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.overlay_native_ad, parent, false);
                viewHolder = new MyAdViewHolder(view);
                break;
            case CUSTOM_VIEW:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_item, parent, false);
                viewHolder = new MyViewHolder(view);
                break;
            // Any view type other than NATIVE_AD falls back to the overlay layout.
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_item, parent, false);
                viewHolder = new MyViewHolder(view);

                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (nativeAd == null) {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            imageLoader.displayImage(
                    "drawable://" + mContext.getResources().getIdentifier("overlay_small_" + position, "drawable", mContext.getPackageName()),
                    myViewHolder.mImageView, loaderDisplayOptions
            );

            if (position == current_position) {
                myViewHolder.mImageViewSel.setVisibility(View.VISIBLE);
            } else {
                myViewHolder.mImageViewSel.setVisibility(View.GONE);
            }

        } else {
            if (position > nativePosition) {
                MyViewHolder myViewHolder = (MyViewHolder) holder;
                // Past the ad the name uses position-1, so position 4 loads overlay_small_3, the
                // overlay pushed down by the ad.
                imageLoader.displayImage(
                        "drawable://" + mContext.getResources().getIdentifier("overlay_small_" + (position - 1), "drawable", mContext.getPackageName()),
                        myViewHolder.mImageView, loaderDisplayOptions
                );
                // The selection check uses the raw position, matching the adapter position that
                // onClick stores.
                if (position == current_position) {
                    myViewHolder.mImageViewSel.setVisibility(View.VISIBLE);
                } else {
                    myViewHolder.mImageViewSel.setVisibility(View.GONE);
                }
            } else if (position < nativePosition) {
                MyViewHolder myViewHolder = (MyViewHolder) holder;
                imageLoader.displayImage(
                        "drawable://" + mContext.getResources().getIdentifier("overlay_small_" + position, "drawable", mContext.getPackageName()),
                        myViewHolder.mImageView, loaderDisplayOptions
                );
                if (position == current_position) {
                    myViewHolder.mImageViewSel.setVisibility(View.VISIBLE);
                } else {
                    myViewHolder.mImageViewSel.setVisibility(View.GONE);
                }
            } else {
                MyAdViewHolder viewHolderAd = (MyAdViewHolder) holder;
                String title = nativeAd.getAdTitle();
                // Titles over 35 characters become 32 characters plus an ellipsis, 35 in all.
                if (title.length() > 35) {
                    title = title.substring(0, 32) + "...";
                }
                viewHolderAd.adTitle.setText(title);


                try {
                    // The ad icon is loaded from its URL through the shared loader; any exception
                    // is logged and the rest of the ad still binds.
                    imageLoader.displayImage(nativeAd.getAdIcon().getUrl(), viewHolderAd.adImage);
                } catch (Exception e) {
                    Log.e("NATIVE_TEST", "Can not load ad icon for error: " + e.toString());
                }

                viewHolderAd.adButton.setText(nativeAd.getAdCallToAction());

                List<View> clickAbleView = new ArrayList<>();
                clickAbleView.add(viewHolderAd.adImage);
                clickAbleView.add(viewHolderAd.adButton);
                // The whole ad container is registered, with the icon and the button as its
                // clickable views.
                nativeAd.registerViewForInteraction(viewHolderAd.adClick, clickAbleView);


                View adChoiceBtn = new AdChoicesView(mContext, nativeAd, true);

                if (adChoiceBtn != null) {
                    // Clearing first stops a recycled holder from stacking several AdChoices
                    // views.
                    viewHolderAd.adChoise.removeAllViews();
                    viewHolderAd.adChoise.addView(adChoiceBtn);
                }


            }
        }
    }

    @Override
    public int getItemCount() {
        if (nativeAd != null) {
            // The count is parsed from a string resource that must hold an integer, or parseInt
            // throws; the ad adds one row.
            return Integer.parseInt(mContext.getString(R.string.overlay_num)) + 1;
        } else {
            return Integer.parseInt(mContext.getString(R.string.overlay_num));
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == nativePosition && nativeAd != null) {
            return NATIVE_AD;
        } else {
            return CUSTOM_VIEW;
        }
    }

    @Override
    public void onWAMSNativeReady(String idAd) {
        // Whether an ad existed is captured before replacement, so the shift below can tell
        // whether the ad row appeared or vanished.
        boolean hadAd = nativeAd != null;
        if (hadAd) {
            nativeAd.unregisterView();
        }
        nativeAd = WAMS.getInstance().getNativeAd(mContext, mContext.getString(R.string.Native));
        // A selection at or past the slot moves with its overlay when the ad row comes or goes.
        if (hadAd != (nativeAd != null) && current_position >= nativePosition) {
            // With the ad at 3 and position 5 selected, losing the ad moves the selection to 4,
            // where that overlay then sits. Without an ad, a selection at 3 becomes 4 when the ad
            // arrives.
            current_position += hadAd ? -1 : 1;
        }
        // The row count and the positions past the slot may both have changed, so everything is
        // rebound.
        notifyDataSetChanged();
    }

}
