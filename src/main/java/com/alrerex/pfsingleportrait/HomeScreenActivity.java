/*
 * Runs the start screen. Three buttons open the image picker, the saved-work list and the promo
 * wall. A loading overlay stays up until the start interstitial is shown or a timer whose length
 * comes from the loading_time_ms resource runs out. The WAMS callbacks and the two countdown
 * timers share showAppStart, inFocus and mProviderManager. A start ad that loads while the screen
 * is in front and still waiting is shown at once; otherwise its provider is kept for the
 * one-second timer that onResume starts after a pause. Banner and native ad callbacks fill their
 * holders, and a back press can go through an exit interstitial before the activity finishes.
 */
package com.alrerex.pfsingleportrait;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.alrerex.pfsingleportrait.customComponents.CountDownTimer;
import com.alrerex.pfsingleportrait.helper.ImageHelper;
import com.alrerex.pfsingleportrait.promotion.PromoWall;
import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;
import com.wamslib.manager.ProviderManager;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFalseColorFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSmoothToonFilter;

public class HomeScreenActivity extends WAMSActivity implements View.OnClickListener {
    Button btnMyWork, btnStart, btnMoreApps;

    AVLoadingIndicatorView avi;
    /**
     * Long loading timer. Its onFinish ends the wait for the start ad and fades the overlay out;
     * onPause pauses it, and onResume either resumes it or cancels it in favour of the second
     * timer.
     */
    CountDownTimer mCountDownTimer;

    /**
     * One-second timer that initLoading builds but does not start; only onResume starts it.
     */
    CountDownTimer mCountDownTimerSecond = null;
    /**
     * True while the start interstitial may still be shown; it is cleared when that ad is shown or
     * when either timer finishes.
     */
    boolean showAppStart = true;
    RelativeLayout loadingHolder;
    boolean wasPaused = false;

    /**
     * Follows onResume and onPause; onAppStartLoaded shows the start ad at once only while this is
     * true.
     */
    boolean inFocus = true;

    RelativeLayout NativeHolder;
    RelativeLayout BannerHolder;
    ImageLoader imageLoader;
    /**
     * Provider passed to onAppStartLoaded when its ad could not be shown right away; the second
     * timer shows the ad from it, and it stays null if no such load came.
     */
    ProviderManager mProviderManager;
    /**
     * Latest native ad from onWAMSNativeReady, kept so onResume can draw it again; while it is
     * null, createNativeAd hides the native holder.
     */
    NativeAd nativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);

        Typeface face = Typeface.createFromAsset(getAssets(), getString(R.string.font_name));

        btnStart = (Button) findViewById(R.id.btnStart);
        btnStart.setOnClickListener(this);
        btnStart.setTypeface(face);

        btnMyWork = (Button) findViewById(R.id.btnMyWork);
        btnMyWork.setOnClickListener(this);
        btnMyWork.setTypeface(face);

        btnMoreApps = (Button) findViewById(R.id.btnMoreApps);
        btnMoreApps.setOnClickListener(this);
        btnMoreApps.setTypeface(face);

        NativeHolder = (RelativeLayout) findViewById(R.id.relativeNativeSmall);
        BannerHolder = (RelativeLayout) findViewById(R.id.BannerHolder);

        WAMS.getInstance().init(this, this, this);
        WAMS.getInstance().setShowLog(true);

        // The loader must be configured before createNativeAd runs, since that method loads the ad
        // icon through it.
        initImageLoader();

        initLoading();

        createShortcuts();

    }

    /**
     * Publishes three launcher shortcuts on API 25 and up, where ShortcutManager exists; older
     * versions get none. setDynamicShortcuts replaces the whole dynamic set, so running this on
     * each onCreate keeps the fixed ids id0 to id2 without adding copies.
     */
    private void createShortcuts(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1){


            ShortcutManager shortcutManager;

            shortcutManager = getSystemService(ShortcutManager.class);

            ShortcutInfo shortcutOpenApp = new ShortcutInfo.Builder(this,"id0")
                    .setShortLabel(getString(R.string.shortcut_text_open_app_short))
                    .setLongLabel(getString(R.string.shortcut_text_open_app,getString(R.string.app_name)))
                    .setIcon(Icon.createWithResource(this, R.drawable.ic_open_app))
                    .setIntent(new Intent(Intent.ACTION_MAIN, Uri.EMPTY, getApplicationContext(),
                            HomeScreenActivity.class))
                    .build();

            ShortcutInfo shortcutMoreApps = new ShortcutInfo.Builder(this,"id1")
                    .setShortLabel(getString(R.string.shortcut_text_more_kb_short))
                    .setLongLabel(getString(R.string.shortcut_text_more_kb))
                    .setIcon(Icon.createWithResource(this, R.drawable.ic_more_apps))
                    .setIntent(new Intent(Intent.ACTION_MAIN, Uri.EMPTY, getApplicationContext(),
                            PromoWall.class))
                    .build();

            // This shortcut opens a URL from a string resource with ACTION_VIEW, so whichever app
            // handles that link receives it instead of this app.
            ShortcutInfo shortcutLinkToChannel = new ShortcutInfo.Builder(this,"id2")
                    .setShortLabel(getString(R.string.shortcut_text_open_channel_short))
                    .setLongLabel(getString(R.string.shortcut_text_open_channel))
                    .setIcon(Icon.createWithResource(this, R.drawable.ic_channel_link))
                    .setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_to_channel))))
                    .build();

            ArrayList<ShortcutInfo> shortcuts = new ArrayList<>();

            shortcuts.add(shortcutOpenApp);
            shortcuts.add(shortcutMoreApps);
            shortcuts.add(shortcutLinkToChannel);

            shortcutManager.setDynamicShortcuts(shortcuts);

        }

    }

    /**
     * Renders a preview for each filter. The filter_0 drawable is decoded and scaled once to 200
     * by 200 pixels, then run through each of the 20 filters in list order, and each result is
     * saved to the app folder as filter_1.png to filter_20.png. The list order therefore fixes
     * which file shows which effect; inserting a filter renumbers every file after it.
     */
    private void CreateFilterImages(){
        ArrayList<GPUImageFilter> mGPUImageFilters = new ArrayList<>();
        mGPUImageFilters.add(new GPUImageGaussianBlurFilter());
        mGPUImageFilters.add(new GPUImageSepiaFilter());
        mGPUImageFilters.add(new GPUImageGrayscaleFilter());
        mGPUImageFilters.add(new GPUImageSharpenFilter(1.0f));
        mGPUImageFilters.add(new GPUImageHueFilter());
        mGPUImageFilters.add(new GPUImageContrastFilter(3.0f));
        mGPUImageFilters.add(new GPUImageSmoothToonFilter());
        mGPUImageFilters.add(new GPUImageEmbossFilter());
        mGPUImageFilters.add(new GPUImageKuwaharaFilter());
        mGPUImageFilters.add(new GPUImageSketchFilter());

        mGPUImageFilters.add(new GPUImageFalseColorFilter(0.44f,0.43f,0.62f,0.87f,0.97f,0.79f));
        mGPUImageFilters.add(new GPUImageFalseColorFilter(0.69f,0f,0.09f,0.31f,1f,0.22f));
        mGPUImageFilters.add(new GPUImageFalseColorFilter(0f,0.26f,0.80f,1f,1f,0.25f));
        mGPUImageFilters.add(new GPUImageFalseColorFilter(0.65f,0f,0.52f,1f,1f,0.25f));

        mGPUImageFilters.add(new GPUImageFalseColorFilter(0f,0f,0f,0f,1f,0.40f));
        mGPUImageFilters.add(new GPUImageFalseColorFilter(0f,0f,0f,0f,0.98f,1f));
        mGPUImageFilters.add(new GPUImageFalseColorFilter(0f,0f,0f,1f,0.36f,0.97f));
        mGPUImageFilters.add(new GPUImageFalseColorFilter(0.12f,1f,0f,0.26f,0.01f,0.57f));
        mGPUImageFilters.add(new GPUImageFalseColorFilter(1f,0.28f,0f,0.26f,0.01f,0.57f));
        mGPUImageFilters.add(new GPUImageColorInvertFilter());

        Bitmap bmp = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.filter_0),200,200,true);

        // Counting from 1 makes the file names start at filter_1 while the list is read at i - 1;
        // on the last pass, i = 20 reads index 19.
        for(int i = 1;i<=mGPUImageFilters.size();i++){
            GPUImage gpuImage = new GPUImage(this);
            gpuImage.setImage(bmp);
            gpuImage.setFilter(mGPUImageFilters.get(i-1));
            ImageHelper.saveBitmapAppFolder(gpuImage.getBitmapWithFilterApplied(), this, "filter_"+i+".png");
            Log.e("TAG","Image: "+i);
        }


    }

    private void initLoading() {

        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        avi.show();

        loadingHolder = (RelativeLayout) findViewById(R.id.loading_holder);

        // The duration is parsed from a string resource, so a value that is not a number throws
        // during onCreate. onTick does nothing, so the 1000 ms tick interval has no visible
        // effect; only onFinish matters.
        mCountDownTimer = new CountDownTimer(Integer.parseInt(getString(R.string.loading_time_ms)), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                showAppStart = false;
                avi.hide();
                // The overlay fades to transparent over 500 ms and is set to GONE only after the
                // fade ends.
                loadingHolder.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        loadingHolder.setVisibility(View.GONE);
                    }
                });
                Log.e("TICK", "FINISH");
            }
        };
        mCountDownTimer.start();

        // Created here but started only by onResume, when the activity returns from a pause while
        // showAppStart is still true.
        mCountDownTimerSecond = new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                avi.hide();

                // With a stored provider the start ad is shown, and the overlay is left for
                // onInterstitialClose to hide on the Start action. Without one, the overlay is
                // hidden at once.
                if (mProviderManager != null) {
                    WAMS.getInstance().showInterstitialAtStart(HomeScreenActivity.this, HomeScreenActivity.this, mProviderManager);
                } else {
                    loadingHolder.setVisibility(View.GONE);
                }

                showAppStart = false;
            }
        };
    }

    /**
     * Configures the ImageLoader singleton with disk caching, EXACTLY_STRETCHED scaling, ARGB_8888
     * bitmaps and a weak-reference memory cache whose bitmaps the garbage collector may reclaim.
     */
    private void initImageLoader() {
        // universal image loader
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder
                (this)
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache());

        ImageLoaderConfiguration config = builder.build();

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    @Override
    public void onClick(View v) {
        // Each button opens its screen on top of this one; click ids not listed here do nothing.
        switch (v.getId()) {
            case R.id.btnStart:
                startActivity(new Intent(HomeScreenActivity.this, ChooseImagesActivity.class));
                break;
            case R.id.btnMyWork:
                startActivity(new Intent(HomeScreenActivity.this, MyWorkActivity.class));
                break;
            case R.id.btnMoreApps:
                startActivity(new Intent(HomeScreenActivity.this, PromoWall.class));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A false result means no exit ad is showing, so WAMS is shut down and the activity closes
        // now. On true, finishing is left to onInterstitialClose with the Exit action.
        if (!WAMS.getInstance().showInterstitial(this, getString(R.string.Exit), this)) {
            WAMS.getInstance().finish();
            finish();
        }
    }

    /**
     * Builds the small native ad view and swaps it into NativeHolder, or hides the holder when
     * there is no ad. Both onResume and onWAMSNativeReady call it, and removeAllViews keeps only
     * the newest copy in the holder.
     */
    private void createNativeAd(NativeAd nativeAd) {
        if (nativeAd != null && NativeHolder != null) {

            LayoutInflater inflater = (LayoutInflater) this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout nativeContainer = (RelativeLayout) inflater.inflate(R.layout.native_add_small, null);
            ImageView nativeIcon = (ImageView) nativeContainer.findViewById(R.id.main_native_icon);
            // A failure while loading the icon is only logged; the title and button are still
            // filled and the ad is still shown.
            try {
                imageLoader.displayImage(nativeAd.getAdIcon().getUrl(), nativeIcon);
            } catch (Exception e) {
                Log.e("NATIVE_TEST", "Can not load ad icon for error: " + e.toString());
            }
            TextView nativeText = (TextView) nativeContainer.findViewById(R.id.main_native_title);
            String titleText = nativeAd.getAdTitle();
            // Long titles are cut to 32 characters plus an ellipsis, 35 in all. A 40-character
            // title becomes its first 32 characters followed by "...", while a title of exactly 35
            // characters stays whole.
            if (titleText.length() > 35)
                titleText = titleText.substring(0, 32) + "...";
            nativeText.setText(titleText);
            TextView nativeButton = (TextView) nativeContainer.findViewById(R.id.main_native_cta_text);
            String buttonText = nativeAd.getAdCallToAction();
            // The call-to-action text follows the same rule with a limit of 25: the first 22
            // characters plus "...".
            if (buttonText.length() > 25)
                buttonText = buttonText.substring(0, 22) + "...";
            nativeButton.setText(buttonText);

            RelativeLayout nativeAdCallToAction = (RelativeLayout) nativeContainer.findViewById(R.id.main_native_cta_holder);
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeIcon);
            clickableViews.add(nativeAdCallToAction);

            RelativeLayout nativeAdClick = (RelativeLayout) nativeContainer.findViewById(R.id.main_native_click);

            // main_native_click is registered as the ad view, and the ad SDK treats only the icon
            // and the call-to-action holder as clickable.
            nativeAd.registerViewForInteraction(nativeAdClick,clickableViews);

            View nativeChoiseView = new AdChoicesView(HomeScreenActivity.this, nativeAd, true);
            RelativeLayout chView = (RelativeLayout) nativeContainer.findViewById(R.id.choise_holder);
            if (nativeChoiseView != null) {
                // The AdChoices view replaces anything already in choise_holder.
                chView.removeAllViews();
                chView.addView(nativeChoiseView);
            }

            NativeHolder.removeAllViews();
            NativeHolder.setVisibility(View.VISIBLE);
            NativeHolder.addView(nativeContainer);

        } else {
            if (NativeHolder != null) NativeHolder.setVisibility(View.GONE);
            Log.v("NATIVE_TEST", "object NOT received");
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Draws the stored native ad again after a return; if none has arrived yet, the holder is
        // hidden.
        createNativeAd(nativeAd);

        Log.e("TAG", "On Resume");

        Log.e("TAG", "wasPaused: " + wasPaused);
        Log.e("TAG", "showAppStart: " + showAppStart);

        inFocus = true;

        // A true wasPaused means the activity is returning from a pause rather than starting.
        // If the start interstitial is still pending, the long loading timer is dropped and a
        // one-second timer decides instead: it shows a stored provider's interstitial or hides the
        // loading screen.
        if (showAppStart && wasPaused) {

            Log.e("TAG", "Second Counter Started");

            mCountDownTimer.cancel();
            mCountDownTimerSecond.start();

        } else if (mCountDownTimer != null && wasPaused) {
            mCountDownTimer.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        inFocus = false;
        Log.e("TAG", "On Pause");
        // Setting wasPaused here is what lets the next onResume tell a return from the first
        // start.
        if (mCountDownTimer != null) {
            mCountDownTimer.pause();
            wasPaused = true;
        }
        // A pending one-second timer must not show the start ad while away; onResume starts it
        // afresh.
        if (mCountDownTimerSecond != null) {
            mCountDownTimerSecond.pause();
        }
    }

    @Override
    public void onInterstitialClose(String actionId) {
        // Every closed interstitial arrives here, told apart by its action id. Start hides the
        // loading overlay; Exit shuts down WAMS, asks for garbage collection and finishes; any
        // other id does nothing.
        if (actionId.equalsIgnoreCase(getString(R.string.Start))) {
            loadingHolder.setVisibility(View.GONE);

        } else if (actionId.equalsIgnoreCase(getString(R.string.Exit))) {
            WAMS.getInstance().finish();
            System.gc();
            Runtime.getRuntime().gc();
            finish();
        }
    }

    @Override
    public void onAppStartLoaded(int i, ProviderManager providerManager) {
        // The ad is shown at once only if the start wait is still on and the activity is in front.
        // The long timer is then cancelled and the flag cleared. Otherwise the provider is kept
        // for the second timer.
        if (showAppStart && inFocus) {
            avi.hide();
            WAMS.getInstance().showInterstitialAtStart(this, this, providerManager);
            mCountDownTimer.cancel();
            showAppStart = false;
        } else {
            mProviderManager = providerManager;
        }
    }

    @Override
    public void onAppStartAllFailed() {

    }

    @Override
    public void onWAMSReady(boolean b) {
    }

    @Override
    public void onAppStartReady(boolean b) {

        // Call StartApp only if onAppStartReady == true
        if (b) {
            WAMS.getInstance().loadInterstitialAtStart(this, this);
        }
    }

    @Override
    public void onWAMSBannerReady(String actionID) {
        Log.e("Banner", "Loaded");

        // If addBanner returns null, any banner already in the holder stays; otherwise the new
        // banner replaces it.
        View banner = WAMS.getInstance().addBanner(this, getString(R.string.Banner));
        if (banner != null) {
            BannerHolder.removeAllViews();
            BannerHolder.addView(banner);
        }
    }


    @Override
    public void onWAMSNativeReady(String actionID) {
        // The ad is stored in a field so onResume can draw it again, and it is drawn at once as
        // well.
        nativeAd = WAMS.getInstance().getNativeAd(this, getString(R.string.Native));
        createNativeAd(nativeAd);
    }
}
