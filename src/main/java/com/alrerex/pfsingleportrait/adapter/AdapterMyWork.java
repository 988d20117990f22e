/*
 * Shows the user's saved works as image thumbnails, newest first, and inserts one native ad row at
 * a computed slot once the ad library reports a loaded ad. The adapter reads filePaths in reverse,
 * so display position 0 shows the last stored path. Every bind and click converts between display
 * position and stored index, and subtracts one more for positions past the ad slot. nativeAd and
 * nativePosition are shared by getItemCount, getItemViewType, binding and clicks, so all four
 * shift together when the ad arrives or a work is deleted. Clicks report the stored index to the
 * listener with code 3, and deleteFile expects that same stored index.
 */
package com.alrerex.pfsingleportrait.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AdapterMyWork extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements WAMSNativeListener {


    /**
     * Parallel lists in stored order: entry i of fileNames belongs to entry i of filePaths, and
     * only filePaths is read for display.
     */
    private ArrayList<String> filePaths, fileNames;
    private Context mContext;
    private RecyclerClickListener mRecyclerClickListener;


    private ImageLoaderConfiguration loaderConfiguration;
    private DisplayImageOptions loaderDisplayOptions;
    private ImageLoader imageLoader;

    public static final int NATIVE_AD = 1;
    /**
     * Null until onWAMSNativeReady supplies an ad; while it is null no ad row exists and positions
     * map straight to works.
     */
    private NativeAd nativeAd = null;
    public static final int CUSTOM_VIEW = 2;

    /**
     * Display position of the ad row, recomputed from the work count; it only matters while
     * nativeAd is non-null.
     */
    private int nativePosition;


    public AdapterMyWork(Context mContext, RecyclerClickListener mRecyclerClickListener, ArrayList<String> filePaths, ArrayList<String> fileNames) {
        this.mContext = mContext;
        this.mRecyclerClickListener = mRecyclerClickListener;
        this.filePaths = filePaths;
        this.fileNames = fileNames;

        loaderConfiguration = new ImageLoaderConfiguration.Builder(mContext).build();

        // Thumbnails are neither kept in memory nor on disk, and EXIF orientation is applied so
        // photos show upright.
        loaderDisplayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();

        // Configures the shared ImageLoader singleton with this adapter's context before the
        // instance is fetched for use.
        ImageLoader.getInstance().init(loaderConfiguration);


        imageLoader = ImageLoader.getInstance();

        // The slot is set before the ad request, so a quick callback already finds nativePosition
        // ready.
        updateNativePosition();

        // Registers this adapter as the listener; the loaded ad comes back through
        // onWAMSNativeReady.
        WAMS.getInstance().loadNative(this);
    }


    /**
     * Holds one work thumbnail; its click turns the display position back into a stored index.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView mImageView;

        MyViewHolder(View view) {
            super(view);
            mImageView = view.findViewById(R.id.imgFrame);
            mImageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            if (nativeAd == null) {
                // With no ad, display position p maps to stored index size-1-p: with 4 works,
                // tapping position 0 reports index 3, the newest file.
                mRecyclerClickListener.onItemClickListener(view, filePaths.size() - 1 - getAdapterPosition(), 3);
            } else {
                if (getAdapterPosition() < nativePosition) {
                    mRecyclerClickListener.onItemClickListener(view, filePaths.size() - 1 - getAdapterPosition(), 3);
                } else if (getAdapterPosition() > nativePosition) {
                    // Past the ad row one position belongs to the ad, so the index is size-p: with
                    // 5 works and the slot at 2, position 3 reports index 2. A tap exactly at the
                    // slot matches neither branch and reports nothing.
                    mRecyclerClickListener.onItemClickListener(view, filePaths.size() - getAdapterPosition(), 3);
                }
            }
        }
    }

    /**
     * Views of the ad row: the container, title, media, call-to-action button and AdChoices
     * holder.
     */
    private class MyAdViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout adClick;
        TextView adTitle, adButton;
        MediaView adImage;
        RelativeLayout adChoise;

        MyAdViewHolder(View view) {
            super(view);
            adClick = view.findViewById(R.id.list_native_click);
            adTitle = view.findViewById(R.id.list_native_title);
            adImage = view.findViewById(R.id.list_native_media);
            adButton = view.findViewById(R.id.list_native_cta);
            adChoise = view.findViewById(R.id.list_native_choise);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder;
        // Any view type other than NATIVE_AD falls back to the work layout.
        switch (viewType) {
            case NATIVE_AD:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_native_ad, parent, false);
                viewHolder = new MyAdViewHolder(view);
                break;
            case CUSTOM_VIEW:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frame_item, parent, false);
                viewHolder = new MyViewHolder(view);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frame_item, parent, false);
                viewHolder = new MyViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (nativeAd == null) {
            // This cast holds because getItemViewType returns NATIVE_AD only at the slot while an
            // ad exists.
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            imageLoader.displayImage(
                    Uri.decode(Uri.fromFile(new File(filePaths.get(filePaths.size() - 1 - position))).toString()),
                    myViewHolder.mImageView, loaderDisplayOptions
            );

        } else {
            // With 5 works and the slot at 2, positions 0 and 1 show indices 4 and 3, position 2
            // is the ad, and positions 3 to 5 show indices 2, 1 and 0.
            if (position > nativePosition) {
                MyViewHolder myViewHolder = (MyViewHolder) holder;
                imageLoader.displayImage(
                        Uri.decode(Uri.fromFile(new File(filePaths.get(filePaths.size() - position))).toString()),
                        myViewHolder.mImageView, loaderDisplayOptions
                );
            } else if (position < nativePosition) {
                MyViewHolder myViewHolder = (MyViewHolder) holder;
                imageLoader.displayImage(
                        Uri.decode(Uri.fromFile(new File(filePaths.get(filePaths.size() - 1 - position))).toString()),
                        myViewHolder.mImageView, loaderDisplayOptions
                );
            } else {
                MyAdViewHolder viewHolderAd = (MyAdViewHolder) holder;
                String title = nativeAd.getAdTitle();
                // Titles over 35 characters are cut to 32 plus an ellipsis, so a 40-character
                // title ends up 35 long.
                if (title.length() > 35) {
                    title = title.substring(0, 32) + "...";
                }
                viewHolderAd.adTitle.setText(title);


                // If the ad's media can't be attached, the error is logged and the rest of the ad
                // still binds.
                try {
                    viewHolderAd.adImage.setNativeAd(nativeAd);
                } catch (Exception e) {
                    Log.e("NATIVE_TEST", "Can not load ad icon for error: " + e.toString());
                }

                viewHolderAd.adButton.setText(nativeAd.getAdCallToAction());

                List<View> clickAbleView = new ArrayList<>();
                clickAbleView.add(viewHolderAd.adImage);
                clickAbleView.add(viewHolderAd.adButton);
                // The whole ad container is registered, with the media and the button as its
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

    /**
     * position indexes filePaths directly, in stored order rather than display order. The lists
     * change only if the file was actually deleted, and fileNames is kept parallel by removing the
     * same index.
     */
    public void deleteFile(int position) {
        // A failed delete also skips the toast and the refresh, so the grid keeps showing the
        // file.
        File file = new File(filePaths.get(position));
        boolean deleted = file.delete();
        if (deleted) {
            filePaths.remove(position);
            fileNames.remove(position);
            // The count changed, so the ad slot is recomputed.
            updateNativePosition();

            Toast.makeText(mContext, mContext.getString(R.string.toast_deleted), Toast.LENGTH_SHORT).show();
            // Full refresh, because removing a work shifts every later position and may move the
            // ad slot.
            notifyDataSetChanged();
        }
    }

    /**
     * Picks the ad slot from the item count. With one work the ad goes after it (position 1); with
     * none it sits at 0. For more works the slot comes from a string resource that must hold an
     * integer, or parseInt throws; past the last work, the ad goes after it.
     */
    private void updateNativePosition() {
        if (filePaths.size() > 1) {
            nativePosition = Math.min(Integer.parseInt(mContext.getString(R.string.native_position_my_work)), filePaths.size());
        } else if (filePaths.size() == 1) {
            nativePosition = 1;
        } else {
            nativePosition = 0;
        }
    }

    @Override
    public int getItemCount() {
        if (nativeAd != null) {
            // One extra row for the ad.
            return filePaths.size() + 1;
        } else {
            return filePaths.size();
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
        if (nativeAd != null) {
            // The old ad is detached from the views it was registered on before it is replaced.
            nativeAd.unregisterView();
        }
        nativeAd = WAMS.getInstance().getNativeAd(mContext, mContext.getString(R.string.Native));
        // The item count grows by one when the first ad arrives, and every position past the slot
        // shifts, so all rows are rebound.
        notifyDataSetChanged();
    }
}
