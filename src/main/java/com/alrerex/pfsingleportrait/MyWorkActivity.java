/*
 * Shows the user's saved images in a grid and lets each one be deleted or shared. onCreate loads
 * the file paths and names into two parallel lists, hands both to AdapterMyWork, and sets a span
 * lookup so that items of view type 1 fill a whole row. A tap stores the item position and opens
 * DialogDeleteShare; the dialog callback then deletes through the adapter or opens ShareActivity
 * with the image path. Leaving the screen goes through a Back interstitial and finishes either at
 * once or when that interstitial closes.
 */
package com.alrerex.pfsingleportrait;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrerex.pfsingleportrait.adapter.AdapterMyWork;
import com.alrerex.pfsingleportrait.customComponents.DialogDeleteShare;
import com.alrerex.pfsingleportrait.helper.ImageHelper;
import com.alrerex.pfsingleportrait.interfaces.DialogClickListener;
import com.alrerex.pfsingleportrait.interfaces.RecyclerClickListener;
import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;
import com.wamslib.manager.ProviderManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class MyWorkActivity extends WAMSActivity implements RecyclerClickListener, DialogClickListener {
    private RelativeLayout BannerHolder;
    ArrayList<String> filePaths = new ArrayList<>();
    ArrayList<String> fileNames = new ArrayList<>();
    AdapterMyWork adapterMyWork;
    DialogDeleteShare mDialogDeleteShare;
    /**
     * Index of the last tapped item, written by onItemClickListener and read by
     * onDialogButtonClick, so the dialog acts on the item that opened it.
     */
    private int position;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_work);

        Typeface face = Typeface.createFromAsset(getAssets(), getString(R.string.font_name));
        TextView textView = (TextView) findViewById(R.id.txtTittle);
        textView.setTypeface(face);

        // The lists are filled before the adapter is built, so the grid starts with the folder's
        // current contents.
        getFromSdcard();

        mDialogDeleteShare = new DialogDeleteShare(this, this);

        BannerHolder = (RelativeLayout) findViewById(R.id.BannerHolder);

        adapterMyWork = new AdapterMyWork(this, this, filePaths, fileNames);

        // With 2 columns, a type-1 item gets span 2 and takes the row to itself, while every other
        // item gets span 1 and shares its row with one more.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 1 takes both columns
                switch (adapterMyWork.getItemViewType(position)) {
                    case 1:
                        return 2;
                    default:
                        return 1;
                }
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerMyWork);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapterMyWork);


        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // When showInterstitial returns false the activity closes now; otherwise
        // onInterstitialClose finishes it on the Back action.
        if (!WAMS.getInstance().showInterstitial(this, getString(R.string.Back), this)) {
            System.gc();
            finish();
        }

    }

    @Override
    public void onInterstitialClose(String actionID) {
        if (actionID.equalsIgnoreCase(getString(R.string.Back))) {
            System.gc();
            finish();
        }
    }

    public void getFromSdcard() {
        // Saved work is read from the folder that ImageHelper.saveBitmap writes to.
        File dir = ImageHelper.workFolder(this);
        // A missing folder, or a null listFiles result, leaves both lists empty. The two lists
        // stay index-aligned, one entry per file, sorted by name: saved names carry the save
        // time, so the newest comes last and the adapter shows it first.
        if (dir.isDirectory()) {
            File[] listFile = dir.listFiles();
            if (listFile != null) {
                Arrays.sort(listFile);
                for (File aListFile : listFile) {
                    filePaths.add(aListFile.getAbsolutePath());
                    fileNames.add(aListFile.getName());
                }
            }
        }
    }

    @Override
    public void onItemClickListener(View v, int position, int type) {
        mDialogDeleteShare.show();
        this.position = position;
    }

    @Override
    public void onDialogButtonClick(View v, int type) {
        // Delete hands the stored position to the adapter, while share reads filePaths at that
        // same index.
        if (v.getId() == R.id.imgDelete) {
            adapterMyWork.deleteFile(position);
        } else if (v.getId() == R.id.imgShare) {
            // ShareActivity receives the image path in the tmpPath extra.
            Intent intent = new Intent(this, ShareActivity.class);
            intent.putExtra("tmpPath", filePaths.get(position));
            startActivity(intent);
        }
        // The dialog closes after any click, including one on a view that matches neither id.
        mDialogDeleteShare.dismiss();
    }

    @Override
    public void onAppStartLoaded(int i, ProviderManager providerManager) {

    }

    @Override
    public void onAppStartAllFailed() {

    }

    @Override
    public void onAppStartReady(boolean b) {

    }

    @Override
    public void onWAMSBannerReady(String actionID) {
        Log.e("Banner", "Loaded");

        View banner = WAMS.getInstance().addBanner(this, getString(R.string.Banner));
        if (banner != null) {
            BannerHolder.removeAllViews();
            BannerHolder.addView(banner);
        }
    }
}
