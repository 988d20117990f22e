/*
 * Shows a two-column grid of frames and, once one is picked, either returns its position to the
 * caller or opens EditorActivity with it, depending on the boolean "editor" extra read at
 * creation. Picking a frame and pressing back each first ask the ad library for an interstitial
 * under an action string. When showInterstitial returns false the action runs at once; otherwise
 * it is deferred to onInterstitialClose, which matches the same action strings. A banner view is
 * swapped into BannerHolder whenever the library reports one ready.
 */
package com.alrerex.pfsingleportrait;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrerex.pfsingleportrait.adapter.AdapterFrame;
import com.alrerex.pfsingleportrait.interfaces.RecyclerClickListener;
import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;
import com.wamslib.manager.ProviderManager;

public class ChooseFrameActivity extends WAMSActivity implements RecyclerClickListener
{
    /**
     * Last clicked adapter position, set before the interstitial is requested so
     * onInterstitialClose can still send it after the ad is dismissed.
     */
    private int position;
    /**
     * True when this screen is started to change the frame of an open editor; the pick is then
     * returned as a result instead of launching a new editor.
     */
    private boolean editor = false;
    RelativeLayout BannerHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_frame);

        // Defaults to false, so a caller that sends no extra gets a fresh EditorActivity on pick.
        editor = getIntent().getBooleanExtra("editor", false);

        BannerHolder = (RelativeLayout)findViewById(R.id.BannerHolder);

        Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.font_name));
        TextView textView = (TextView) findViewById(R.id.txtTittle);
        textView.setTypeface(typeface);

        final AdapterFrame adapterFrame = new AdapterFrame(this, this);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2) ;
        gridLayoutManager.setSpanSizeLookup( new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // view type 1 spans the whole row, everything else takes one column
                int spanSize = 1;
                // The adapter decides the type per position: if position 0 has type 1 it fills the
                // row alone, and positions 1 and 2 with other types share the next row.
                switch (adapterFrame.getItemViewType(position)) {
                    case 1:
                        spanSize = 2;
                        break;
                    default:
                        break;
                }
                return spanSize;
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerFrames);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapterFrame);

        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onItemClickListener(View v, int position, int type) {
        this.position = position;
        // A false return means no ad is shown, so the selection is handled here; when it returns
        // true, the same work is done in onInterstitialClose under the Selected action.
        if (!WAMS.getInstance().showInterstitial(ChooseFrameActivity.this, getString(R.string.Selected), ChooseFrameActivity.this)) {
            if (editor) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("position", this.position);
                // With editor set, RESULT_OK carries the position back to the activity that
                // started this one for a result.
                setResult(Activity.RESULT_OK, resultIntent);
            } else {
                Intent intent = new Intent(ChooseFrameActivity.this, EditorActivity.class);
                intent.putExtra("position", this.position);
                startActivity(intent);
            }
            System.gc();
            // finish runs after both branches, so this chooser does not stay behind the editor or
            // its caller.
            finish();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back is deferred the same way, under the Back action id.
        if(!WAMS.getInstance().showInterstitial(ChooseFrameActivity.this, getString(R.string.Back), ChooseFrameActivity.this)) {
            System.gc();
            finish();
        }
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
    public void onInterstitialClose(String actionId) {
        // Compared case-insensitively against the same resource strings passed to
        // showInterstitial; any other action id is ignored.
        if(actionId.equalsIgnoreCase(getString(R.string.Back))) {
            System.gc();
            finish();
        } else if(actionId.equalsIgnoreCase(getString(R.string.Selected))) {
            // Repeats the onItemClickListener branch, using the position saved before the ad
            // opened.
            if (editor) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("position", this.position);
                setResult(Activity.RESULT_OK, resultIntent);
            } else {
                Intent intent = new Intent(ChooseFrameActivity.this, EditorActivity.class);
                intent.putExtra("position", this.position);
                startActivity(intent);
            }
            System.gc();
            finish();
        }
    }

    @Override
    public void onWAMSBannerReady(String s) {
        Log.e("Banner", "Loaded");
        // A null banner leaves whatever BannerHolder already shows; a non-null one replaces its
        // previous children.
        View banner_view = WAMS.getInstance().addBanner(this, getString(R.string.Banner));

        if(banner_view != null) {
            BannerHolder.removeAllViews();
            BannerHolder.addView(banner_view);
        }
    }
}
