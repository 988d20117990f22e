/*
 * Runs a screen that lists other apps fetched from two remote XML documents and opens their store
 * pages. onCreate builds the views hidden, then a background task fills a PromoWallParser into the
 * shared promoParser field. Back on the UI thread, the task shows a single featured app if the
 * parser marked one and fills the recycler from the parser's four parallel lists, or shows the
 * empty-list text when parsing failed. Taps on rows and on the featured button open the stored
 * market link with a view intent. Ad callbacks place a banner and route the back key through an
 * interstitial before finishing.
 */
package com.alrerex.pfsingleportrait.promotion;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.alrerex.pfsingleportrait.R;
import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;
import com.wamslib.manager.ProviderManager;

import java.io.IOException;
import java.net.MalformedURLException;

public class PromoWall extends WAMSActivity implements View.OnClickListener,
        PromoWallRecyclerAdapter.ListViewClickListener {
    
    // Banner holder
    RelativeLayout BannerHolder;

    // Xml parsers
    PromoWallParser promoParser;

    // Recycler view variables
    RecyclerView promoRecycler;
    /**
     * Created in onPostExecute after a successful parse; it stays null until then.
     */
    PromoWallRecyclerAdapter promoRecyclerAdapter;
    TextView emptyListTextView;
    ImageView backButton;

    // One app variables
    RelativeLayout oneAppLayout;
    /**
     * Child layer of the featured-app area; the image, title and button below are looked up inside
     * it.
     */
    View oneAppView;
    ImageView onePromoGraphicImage;
    TextView oneAppTitle;
    LinearLayout oneButton;

    // Universal image loader for the one app promotion
    DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_wall);
        // initialize must run after setContentView, since it looks up views in the inflated
        // layout, and before the task starts, because the task's callbacks touch those views.
        initialize();

        // The task starts once per onCreate, so a recreated activity fetches the lists again.
        new DownloadCrossPromotionApps().execute();
    }

    void initialize() {

        // Banner holder
        BannerHolder = (RelativeLayout) findViewById(R.id.BannerHolder);
        // Back button
        backButton = (ImageView) findViewById(R.id.promo_back_button);
        backButton.setOnClickListener(this);

        // Recycler view init
        emptyListTextView = (TextView) findViewById(R.id.emptyListText);
        promoRecycler = (RecyclerView) findViewById(R.id.promo_recycler);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        promoRecycler.setHasFixedSize(true);
        promoRecycler.setLayoutManager(llm);
        promoRecycler.setItemAnimator(new DefaultItemAnimator());
        // The list and the empty text both start hidden; the task decides which one to show.
        promoRecycler.setVisibility(View.GONE);
        emptyListTextView.setVisibility(View.GONE);

        oneAppLayout = (RelativeLayout) findViewById(R.id.promo_app);
        // Stays hidden unless the one-app branch of the task succeeds.
        oneAppLayout.setVisibility(View.GONE);
        oneAppView = findViewById(R.id.one_app_promo_layer);
        onePromoGraphicImage = (ImageView) oneAppView
                .findViewById(R.id.one_app_promo_feature);
        oneAppTitle = (TextView) oneAppView.findViewById(R.id.one_app_title);
        oneButton = (LinearLayout) oneAppView.findViewById(R.id.one_app_button);
    }

    @Override
    public void onClick(View v) {
        // The back arrow goes through onBackPressed so it gets the same interstitial handling as
        // the hardware key.
        switch (v.getId()) {
            case R.id.promo_back_button:
                this.onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void listViewClickListener(View v, int position) {
        try {
            // Trying to start Goole Play Store in order to show the
            // application's
            // page
            // If the user has PlayStore installed on his device
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // position indexes appMarketLinks, which holds the rows in the same order as the
            // titles, icons and categories handed to the adapter, so row 3 opens the fourth
            // collected link.
            intent.setData(Uri.parse(promoParser.appMarketLinks.get(position)));
            Log.v("LINK_TEST", promoParser.appMarketLinks.get(position));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(
                    getApplicationContext(),
                    "Error while starting Google Play Store, please try again later!",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds one per entry of appMarketLinks, so the result equals that list's size; promoParser
     * must already be set.
     */
    int getNubmerOfElements(String cat) {
        int counter = 0;

        for (int i = 0; i < promoParser.appMarketLinks.size(); ++i) {
            counter++;
        }
        return counter;
    }

    /**
     * Fetches and parses the promotion documents off the UI thread, returning 1 on success and -1
     * when parseXML threw, then builds the views from promoParser on the UI thread.
     */
    class DownloadCrossPromotionApps extends
            AsyncTask<Integer, Integer, Integer> {
        /**
         * Progress dialog shown for the whole fetch; created in onPreExecute and cleared in
         * onPostExecute.
         */
        ProgressDialog dialog;

        // Crashing option, this parameter is used to check if there is an
        // exception
        String errorMessage = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            emptyListTextView.setVisibility(View.GONE);
            // Shows the list area while loading; onPostExecute hides it again if parsing fails.
            promoRecycler.setVisibility(View.VISIBLE);

            dialog = new ProgressDialog(PromoWall.this, 0);
            dialog.setMessage("Loading application list...");
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            dialog.setCancelable(false);
            dialog.setIndeterminate(true);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Result is 1 only when parseXML returned, which requires at least one collected app;
            // otherwise the else branch shows the empty text and the featured app stays hidden as
            // initialize left it.
            if (result == 1) {
                // One app promotion
                if ((promoParser != null) && (promoParser.oneAppExists == 1)) {
                    try {
                        // The image loader gets a 1 * 1024 * 1024 = 1,048,576 byte LRU memory
                        // cache and hash-code file names for its disk cache before the featured
                        // graphic is displayed.
                        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                                PromoWall.this).memoryCache(
                                new LruMemoryCache(1 * 1024 * 1024))
                                .discCacheFileNameGenerator(
                                        new HashCodeFileNameGenerator())
                                .build();
                        ImageLoader.getInstance().init(config);

                        // Image options for undeline image
                        options = new DisplayImageOptions.Builder()
                                .showImageOnLoading(R.drawable.loading)
                                .showImageForEmptyUri(R.drawable.loading)
                                .showImageOnFail(R.drawable.loading)
                                .cacheInMemory(true).build();

                        ImageLoader.getInstance().displayImage(
                                promoParser.onePromoGraphic,
                                onePromoGraphicImage, options);

                        oneAppTitle.setText(promoParser.oneTitle);
                        oneButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(
                                        Intent.ACTION_VIEW);

                                // oneMarketLink is read at tap time from whichever parser
                                // promoParser holds then.
                                intent.setData(Uri
                                        .parse(promoParser.oneMarketLink));
                                try {
                                    // Trying to start Goole Play Store in order
                                    // to
                                    // show the application's page
                                    // If the user has PlayStore installed on
                                    // his device
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "Error while starting Google Play Store, please try again later!",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        oneAppLayout.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        oneAppLayout.setVisibility(View.GONE);
                    }
                } else
                    oneAppLayout.setVisibility(View.GONE);
                // end of the promo one app

                if ((promoParser != null)
                        && (promoParser.appCategories != null)
                        && (promoParser.appTitles != null)) {
                    // The four lists go to the adapter together; the parser appends to them in
                    // step, so they have equal length.
                    try {
                        promoRecyclerAdapter = new PromoWallRecyclerAdapter(
                                getApplicationContext(), PromoWall.this,
                                promoParser.appTitles, promoParser.appIconLinks,
                                promoParser.appMarketLinks,
                                promoParser.appCategories);
                        promoRecycler.setAdapter(promoRecyclerAdapter);

                        emptyListTextView.setVisibility(View.GONE);
                        promoRecycler.setVisibility(View.VISIBLE);
                    }
                    catch (Exception e) {
                        // Keeps the exception text, or a fixed label when the message is null; the
                        // recycler then gets no adapter.
                        if (e.getMessage() != null)
                            errorMessage = e.getMessage();
                        else if (e instanceof NullPointerException)
                            errorMessage = "NullPointerException";
                        else if (e instanceof IOException)
                            errorMessage = "IOException";
                        else if (e instanceof MalformedURLException)
                            errorMessage = "MalformedURLException";
                        else
                            errorMessage = "Exception";
                    }
                }
            } else {
                Log.v("VISIBILITY_TEST", "don't show!");

                emptyListTextView.setVisibility(View.VISIBLE);
                promoRecycler.setVisibility(View.GONE);
            }

            // Dismiss progress dialog if it is not null

            if (dialog != null) {
                // Dismissed only if still showing, and the field is cleared afterward so it no
                // longer holds the dialog.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // A new parser on each run, so lists never carry over from an earlier task.
            promoParser = new PromoWallParser(PromoWall.this);
            try {
                promoParser.parseXML();
            } catch (Exception e) {
                // Same labelling as in onPostExecute: the exception text if there is one,
                // otherwise a fixed name.
                if (e.getMessage() != null)
                    errorMessage = e.getMessage();
                else if (e instanceof NullPointerException)
                    errorMessage = "NullPointerException";
                else if (e instanceof IOException)
                    errorMessage = "IOException";
                else if (e instanceof MalformedURLException)
                    errorMessage = "MalformedURLException";
                else
                    errorMessage = "Exception";
                // Covers the empty-list case too, since parseXML throws when no app was collected.
                return -1;
            }
            return 1;

        }

    }

    /**
     * Empty handlers, so these ad-framework start events cause nothing on this screen.
     */
    @Override
    public void onAppStartReady(boolean needsDownload) {

    }

    @Override
    public void onAppStartLoaded(int spinId, ProviderManager mng) {

    }

    @Override
    public void onAppStartAllFailed() {

    }

    @Override
    public void onWAMSBannerReady(String bannerAnchor) {
        Log.e("Banner", "Loaded");
        // Requests a banner for the anchor named by the Banner string; a null result leaves the
        // holder as it was.
        View banner = WAMS.getInstance().addBanner(this,
                this.getString(R.string.Banner));
        if (banner != null) {
            // Clearing first keeps a single banner in the holder when this callback fires more
            // than once.
            BannerHolder.removeAllViews();
            BannerHolder.addView(banner);
        }
    }

    /**
     * showInterstitial returns false when no ad is shown, and the activity then closes at once;
     * when an ad is shown, closing waits for onInterstitialClose.
     */
    @Override
    public void onBackPressed() {
        // Check if an interstitial ad has been loaded
        if (!WAMS.getInstance().showInterstitial(this,
                getString(R.string.Back), this)) {

            // If no interstitial ad has been shown close the activity
            finish();
        }
    }

    @Override
    public void onInterstitialClose(String anchor) {
        // Only the close of the ad shown under the Back anchor, matched ignoring case, finishes
        // the activity; other anchors are ignored.
        if (anchor.equalsIgnoreCase(getString(R.string.Back))) {
            finish();
        }
    }
}
