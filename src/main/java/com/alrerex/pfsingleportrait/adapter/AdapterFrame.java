/*
 * Lists frame thumbnails from drawables named "frame_1" onward. Once a WAMS native ad is ready,
 * that ad becomes one extra row at the position read from native_position_frame. The constructor
 * requests the ad, and onWAMSNativeReady stores it and refreshes the list. After that,
 * getItemCount adds one row and getItemViewType marks the ad row. Binding and clicks shift
 * positions around the ad row, so each frame keeps its drawable number and the listener gets a
 * frame index that ignores the ad. Taps on frames reach the RecyclerClickListener with code 3.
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
import com.facebook.ads.MediaView;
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

public class AdapterFrame extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements WAMSNativeListener {

    public static final int NATIVE_AD = 1;
    public static final int CUSTOM_VIEW = 2;

    private Context mContext;
    private RecyclerClickListener mRecyclerClickListener;
    private ImageLoaderConfiguration loaderConfiguration;
    private DisplayImageOptions loaderDisplayOptions;
    private ImageLoader imageLoader;

    /**
     * Adapter position reserved for the ad row while nativeAd is set. Its string resource must
     * hold an integer or the constructor throws.
     */
    private int nativePosition;
    /**
     * Stays null until the first onWAMSNativeReady. Whether it is null switches item count, view
     * types, binding and click mapping between the plain layout and the layout that includes the
     * ad.
     */
    private NativeAd nativeAd = null;

    public AdapterFrame(Context mContext, RecyclerClickListener mRecyclerClickListener) {
        this.mContext = mContext;
        this.mRecyclerClickListener=mRecyclerClickListener;

        this.loaderConfiguration = new ImageLoaderConfiguration.Builder(mContext).build();
        this.loaderDisplayOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).considerExifParams(true).build();

        ImageLoader.getInstance().init(loaderConfiguration);
        imageLoader = ImageLoader.getInstance();

        nativePosition = Integer.parseInt(mContext.getString(R.string.native_position_frame));
        WAMS.getInstance().loadNative(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,  int viewType) {
        View mView;
        switch (viewType) {
            case NATIVE_AD:
                mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_native_ad, parent, false);
                return new MyAdViewHolder(mView);

            case CUSTOM_VIEW:
                mView= LayoutInflater.from(parent.getContext()).inflate(R.layout.frame_item, parent, false);
                return new MyViewHolder(mView);

            // getItemViewType only returns the two constants, so this branch mirrors CUSTOM_VIEW.
            default:
                mView= LayoutInflater.from(parent.getContext()).inflate(R.layout.frame_item, parent, false);
                return new MyViewHolder(mView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Without an ad, position p shows frame_(p+1); for example, position 0 shows frame_1.
        if (nativeAd == null) {

            MyViewHolder myViewHolder= (MyViewHolder)holder;

            imageLoader.displayImage("drawable://" +
                    mContext.getResources().getIdentifier("frame_"+(position+1) , "drawable", mContext.getPackageName()), myViewHolder.mImageView, loaderDisplayOptions);

        } else {
            //IF THE AD IS SHOWED
            if (position > nativePosition) {

                MyViewHolder myViewHolder= (MyViewHolder)holder;

                // Rows after the ad shift by one. With nativePosition 2, position 3 shows frame_3,
                // the frame that position 2 shows when there is no ad.
                imageLoader.displayImage("drawable://" +
                        mContext.getResources().getIdentifier("frame_"+position , "drawable", mContext.getPackageName()), myViewHolder.mImageView, loaderDisplayOptions);


            } else if (position < nativePosition) {

                MyViewHolder myViewHolder= (MyViewHolder)holder;

                // Rows before the ad keep the plain mapping of position p to frame_(p+1).
                imageLoader.displayImage("drawable://" +
                        mContext.getResources().getIdentifier("frame_"+(position+1) , "drawable", mContext.getPackageName()), myViewHolder.mImageView, loaderDisplayOptions);


            } else {
                //IF THE CURRENT NATIVE AD THE BIND IT
                MyAdViewHolder viewHolderAd = (MyAdViewHolder) holder;
                // A title longer than 35 characters becomes its first 32 characters plus "...", so
                // a 40-character title shows as exactly 35 characters.
                String adTitleStr = nativeAd.getAdTitle();
                if (adTitleStr.length() > 35) {
                    adTitleStr = adTitleStr.substring(0, 32) + "...";
                }

                // Set the Text.
                viewHolderAd.adTitle.setText(adTitleStr);
                try {
                    viewHolderAd.adImage.setNativeAd(nativeAd);
                } catch (Exception e) {
                    Log.e("NATIVE_TEST", "Can not load ad icon for error: " + e.toString());
                }
                viewHolderAd.adButton.setText(nativeAd.getAdCallToAction());

                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(viewHolderAd.adImage);
                clickableViews.add(viewHolderAd.adButton);
                // Only the media view and the call-to-action text are clickable. adClick is the
                // container registered for the ad.
                nativeAd.registerViewForInteraction(viewHolderAd.adClick, clickableViews);

                View adChoicesView = new AdChoicesView(mContext, nativeAd, true);
                if (adChoicesView != null) {
                    // Clearing first stops repeated binds from stacking several AdChoices views in
                    // the same container.
                    viewHolderAd.adChoise.removeAllViews();
                    viewHolderAd.adChoise.addView(adChoicesView);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        if(nativeAd !=null) {
                // One extra row holds the ad; for example, frames_num 20 gives 21 rows.
                return Integer.parseInt(mContext.getString(R.string.frames_num))+1;
        } else {
            return Integer.parseInt(mContext.getString(R.string.frames_num));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Testing nativeAd as well keeps nativePosition an ordinary frame row until an ad has
        // arrived.
        if (position == nativePosition && nativeAd!=null) {
            return NATIVE_AD;
        } else return CUSTOM_VIEW;
    }

    private class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView mImageView;

        MyViewHolder(View itemView) {
            super(itemView);
            mImageView =(ImageView) itemView.findViewById(R.id.imgFrame);
            mImageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reported indices are zero-based frame numbers. Without an ad, or before the ad row,
            // the adapter position is passed unchanged. After the ad row, one is subtracted, so
            // with nativePosition 2 a tap on position 5 (frame_5) reports 4, the same index that
            // frame_5 has without the ad.
            if(nativeAd==null) {
                mRecyclerClickListener.onItemClickListener(view, getAdapterPosition(), 3);
            }else if(getAdapterPosition()<nativePosition){
                mRecyclerClickListener.onItemClickListener(view, getAdapterPosition(), 3);
            } else if(getAdapterPosition()>nativePosition){
                mRecyclerClickListener.onItemClickListener(view, getAdapterPosition()-1, 3);
            }
        }
    }

    private class MyAdViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout adClick;
        RelativeLayout adChoise;
        TextView adTitle;
        MediaView adImage;
        TextView adButton;

        MyAdViewHolder(View view) {
            super(view);
            adClick = (RelativeLayout) view.findViewById(R.id.list_native_click);
            adTitle = (TextView) view.findViewById(R.id.list_native_title);
            adImage = (MediaView) view.findViewById(R.id.list_native_media);
            adButton = (TextView) view.findViewById(R.id.list_native_cta);
            adChoise = (RelativeLayout) view.findViewById(R.id.list_native_choise);
        }
    }

    @Override
    public void onWAMSNativeReady(String placementId) {
        // The previously held ad is detached from its registered views before it is replaced.
        if (nativeAd != null) {
            nativeAd.unregisterView();
        }
        nativeAd = WAMS.getInstance().getNativeAd(mContext,mContext.getString(R.string.Native));
        // A full refresh is needed because both the item count and the view type at nativePosition
        // change.
        notifyDataSetChanged();
    }
}
