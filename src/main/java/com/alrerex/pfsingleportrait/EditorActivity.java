/*
 * Lets the user fit a saved photo into a chosen decorative frame, adjust it with GPU filters, lay
 * an overlay on top, mirror it, and save or share the composed picture. On creation it reads the
 * frame index from the launching intent and the photo path from shared preferences, then waits for
 * the first layout pass: GetFrameDimensions measures the area above the footer and calls
 * ObserverFinisher, which scales and crops the frame through SetFrame and places the photo at that
 * frame's anchor. Filter and overlay choices arrive through onItemClickListener, while the left
 * and right buttons step adjustment values that ApplyFilter rebuilds from the untouched source
 * bitmap. Saving and sharing render the image holder view on background tasks, with storage
 * permissions requested first when saving without them, and leaving goes through a confirmation
 * dialog and an interstitial before the activity finishes.
 */
package com.alrerex.pfsingleportrait;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrerex.pfsingleportrait.adapter.AdapterFilters;
import com.alrerex.pfsingleportrait.adapter.AdapterOverlay;
import com.alrerex.pfsingleportrait.customComponents.DialogExit;
import com.alrerex.pfsingleportrait.customComponents.StickerImage;
import com.alrerex.pfsingleportrait.helper.ImageHelper;
import com.alrerex.pfsingleportrait.interfaces.DialogClickListener;
import com.alrerex.pfsingleportrait.interfaces.ObserverListener;
import com.alrerex.pfsingleportrait.interfaces.RecyclerClickListener;
import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;
import com.wamslib.manager.ProviderManager;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFalseColorFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSmoothToonFilter;

public class EditorActivity extends WAMSActivity implements View.OnClickListener, ObserverListener, DialogClickListener, RecyclerClickListener {

    LinearLayout linearFooter, linearFilterHolder;
    RelativeLayout relativeValuesChanger;
    RecyclerView recyclerFilter, recyclerOverlay;
    ImageView imgBigOverlay;
    /**
     * Both dialogs report to this activity; onDialogButtonClick treats number 2 as the save dialog
     * and 1 as the exit dialog, matching the third constructor argument used in Init.
     */
    private DialogExit dialogSaveWork, dialogExit;
    /**
     * bmpImage is the unfiltered source photo, and every ApplyFilter starts from it so effects
     * never stack. bmpFrame is replaced by its scaled and cropped version in SetFrame.
     */
    private Bitmap bmpImage, bmpFrame;
    /**
     * size holds the reference dimensions frames are designed in (array frame_size), and positions
     * holds the current frame's photo anchor in those same units; SetFrame maps the anchor onto
     * the scaled bitmap.
     */
    private int[] size, positions;
    /**
     * x and y are the photo origin in view pixels, computed in SetFrame. position is the 0-based
     * frame index, while the frame resources are numbered from 1.
     */
    private int x = 0, y = 0, position = 0;
    private RelativeLayout mRelativeLayout, relativeImagesHolder, BannerHolder;
    private StickerImage mStickerImage;
    private ImageView imgFrame, imgChangeFrame, imgMirror, imgFilter, imgOverlay, imgSave, imgShare;
    private ProgressDialog mProgressDialog;
    /**
     * Size of the editing area, known only after the first layout pass: the screen width, and the
     * screen height minus the footer.
     */
    private int viewWidth, viewHeight;
    private TextView mTextView;
    /**
     * Height of the filter panel, measured after layout and used as the slide distance for both
     * the panel and the footer. It stays 0 until the measurement runs.
     */
    private int animateHeight = 0;
    private ArrayList<GPUImageFilter> mGPUImageFilters;


    /**
     * Both permissions are requested together, so onRequestPermissionsResult expects exactly two
     * results.
     */
    private static String PERMISSION_LIST[] = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static int PERMISSION_REQUEST = 0;
    /**
     * False while a storage permission is missing; onDialogButtonClick checks it before saving.
     */
    private boolean appIsUsable;

    /**
     * These limits only apply until SetValues runs; it overwrites every min, max and step with the
     * ranges used in adjustable-value mode.
     */
    private float min_value_brightness = 0.5f, min_value_gama = 0.5f, min_value_saturation = 0.5f, min_value_contrast = 0.5f, min_value_hue = -30.f;

    /**
     * Starting values that the left and right buttons step from; ApplyFilter feeds all five into
     * the adjustment chain.
     */
    private float current_value_brightness = 0.0f, current_value_gama = 1.0f, current_value_saturation = 1.0f, current_value_contrast = 1.0f, current_value_hue = 0.0f;

    private float max_value_brightness = 0.5f, max_value_gama = 0.5f, max_value_saturation = 0.5f, max_value_contrast = 0.5f, max_value_hue = 30.0f;

    private float step_brightness = 0.5f, step_gama = 0.5f, step_saturation = 0.5f, step_contrast = 0.5f, step_hue = 5.0f;

    /**
     * Signed number of steps each value has moved from its start, shown in mTextView instead of
     * the raw float. For example, contrast raised from 1.0 to 2.0 shows 2.
     */
    private int counter_brightness = 0, counter_gama = 0, counter_saturation = 0, counter_contrast = 0, counter_hue = 0;

    /**
     * In preset mode this is an index into mGPUImageFilters. In adjustable mode it selects the
     * value the buttons change: 0 contrast, 1 gamma, 2 brightness, 3 saturation, 4 hue.
     */
    private int positionFilter = 0;

    /**
     * Set to this activity in Init; the layout listener in GetFrameDimensions reports through it.
     */
    private ObserverListener mObserverListener;
    /**
     * Once true (after a save or a confirmed exit), the back key skips the exit dialog and goes
     * straight to the interstitial and finish.
     */
    private boolean saveClicked = false;

    /**
     * When the system says a rationale should be shown for either storage permission, an
     * explanation dialog comes first and its Ok button makes the request. Otherwise both
     * permissions are requested at once. The answer arrives in onRequestPermissionsResult.
     */
    private void requestPermissions() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setTitle(getString(R.string.permission_have_to));
            adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    ActivityCompat.requestPermissions(EditorActivity.this, PERMISSION_LIST, PERMISSION_REQUEST);
                }
            });
            AlertDialog dialogA = adb.create();
            dialogA.show();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setTitle(getString(R.string.permission_have_to));

            adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    ActivityCompat.requestPermissions(EditorActivity.this, PERMISSION_LIST, PERMISSION_REQUEST);
                }
            });
            AlertDialog dialogA = adb.create();
            dialogA.show();

        } else {
            ActivityCompat.requestPermissions(this, PERMISSION_LIST, PERMISSION_REQUEST);
        }

    }

    /**
     * A denial of either permission keeps saving disabled. An empty result array, as when the
     * request is interrupted, matches neither branch and changes nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST) {
            if (grantResults.length == 2 &&
                    (grantResults[0] == PackageManager.PERMISSION_DENIED || grantResults[1] == PackageManager.PERMISSION_DENIED)) {
                appIsUsable = false;
                // "Never ask again" was chosen: offer to open the app settings instead
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1])) {

                    AlertDialog.Builder adb = new AlertDialog.Builder(this);
                    adb.setTitle(getString(R.string.permission_have_to));

                    // Opens this app's system details screen, where storage access can still be
                    // granted after the prompt has been turned off.
                    adb.setNegativeButton("Settings", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent settingsIntent = new Intent();
                            settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            settingsIntent.setData(Uri.parse("package:" + getPackageName()));
                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivity(settingsIntent);
                        }
                    });
                    adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog dialogA = adb.create();
                    dialogA.show();
                }
            } else if (grantResults.length == 2 &&
                    (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                // Reaching here means neither result was denied, so both permissions are granted,
                // and the save that triggered the request runs right away.
                Log.v("PERMISSION_TEST", "wams instantiate 1");
                appIsUsable = true;
                new AsyncSaveBitmap().execute(relativeImagesHolder, null, null);
            }
        }

    }
    /**
     * Runtime permissions are checked only on API 23 and later; older versions grant them at
     * install, so saving is enabled there. Init must follow setContentView because it looks up
     * views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        if (Build.VERSION.SDK_INT >= 23 &&(ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            appIsUsable = false;
        } else {
            appIsUsable = true;
        }
        Init();
    }

    /**
     * Builds the whole editor state. The launching intent must carry an int "position" extra. When
     * "bitmapPath" is missing, decodeFile gets the fallback path and returns null if no image can
     * be decoded from it.
     */
    private void Init() {
        dialogSaveWork = new DialogExit(this, this, 2);
        dialogExit = new DialogExit(this, this, 1);
        imgFrame = (ImageView) findViewById(R.id.imgFrame);
        imgChangeFrame = (ImageView) findViewById(R.id.imgChangeFrame);
        imgChangeFrame.setOnClickListener(this);
        imgFilter = (ImageView) findViewById(R.id.imgFilter);
        imgFilter.setOnClickListener(this);
        imgOverlay = (ImageView) findViewById(R.id.imgOverlay);
        imgOverlay.setOnClickListener(this);
        imgSave = (ImageView) findViewById(R.id.imgSave);
        imgSave.setOnClickListener(this);
        imgShare = (ImageView) findViewById(R.id.imgShare);
        imgShare.setOnClickListener(this);
        imgMirror = (ImageView) findViewById(R.id.imgMirror);
        imgMirror.setOnClickListener(this);
        mTextView = (TextView) findViewById(R.id.txtCounter);

        relativeValuesChanger = (RelativeLayout) findViewById(R.id.relativeValueChanger);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.text_progress_dialog_message));
        mProgressDialog.setCancelable(false);
        mObserverListener = this;
        position = getIntent().getExtras().getInt("position");
        size = getResources().getIntArray(getResources().getIdentifier("frame_size", "array", getPackageName()));
        // Frame resources are 1-based: position 0 loads array frame1 and drawable big_frame_1.
        positions = getResources().getIntArray(getResources().getIdentifier("frame" + (position + 1), "array", getPackageName()));
        bmpFrame = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("big_frame_" + (position + 1), "drawable", getPackageName()));
        SharedPreferences preferences = getSharedPreferences("MY_PREF", MODE_PRIVATE);
        String imagePath = preferences.getString("bitmapPath", "a");
        bmpImage = BitmapFactory.decodeFile(imagePath);
        linearFilterHolder = (LinearLayout) findViewById(R.id.linearFilterHolder);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.relativeHolder);
        relativeImagesHolder = (RelativeLayout) findViewById(R.id.relativeImagesHolder);
        BannerHolder = (RelativeLayout) findViewById(R.id.BannerHolder);
        linearFooter = (LinearLayout) findViewById(R.id.linearFooter);
        // Both helpers only register layout listeners, so the frame is placed later, once the
        // views have real sizes.
        GetFrameDimensions();
        GetAnimatedHeight();

        // The photo lives in a StickerImage that fills mRelativeLayout; filters replace its
        // drawable, and the frame code moves its origin.
        mStickerImage = new StickerImage(this);

        mStickerImage.SetDrawable(bmpImage);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mRelativeLayout.addView(mStickerImage, params);
        findViewById(R.id.imgLeft).setOnClickListener(this);
        findViewById(R.id.imgRight).setOnClickListener(this);
        findViewById(R.id.imgNoFilter).setOnClickListener(this);
        AdapterFilters adapterFilters = new AdapterFilters(this, this);
        recyclerFilter = (RecyclerView) findViewById(R.id.recyclerFilter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerFilter.setLayoutManager(linearLayoutManager);
        recyclerFilter.setAdapter(adapterFilters);
        AdapterOverlay adapterOverlay = new AdapterOverlay(this, this);
        recyclerOverlay = (RecyclerView) findViewById(R.id.recyclerOverlay);
        LinearLayoutManager overlayLayoutManager = new LinearLayoutManager(this);
        overlayLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerOverlay.setLayoutManager(overlayLayoutManager);
        recyclerOverlay.setAdapter(adapterOverlay);
        recyclerOverlay.setVisibility(View.GONE);
        imgBigOverlay = (ImageView) findViewById(R.id.imgBigOverlay);
        // type_of_filters picks the mode. A value of 0 uses the preset filter list and hides the
        // value changer. Any other value uses adjustable values, starting on contrast, and
        // SetValues(0) sets the ranges before the first button press.
        if (Integer.parseInt(getString(R.string.type_of_filters)) == 0) {
            relativeValuesChanger.setVisibility(View.GONE);
            InitFilters();
        } else {
            SetValues(0);
        }
    }

    /**
     * List order defines the index that onItemClickListener passes to ApplyFilter. Index 0 is the
     * base GPUImageFilter, which draws the image unchanged and so acts as the no-effect entry.
     */
    private void InitFilters() {
        mGPUImageFilters = new ArrayList<>();
        mGPUImageFilters.add(new GPUImageFilter());
        mGPUImageFilters.add(new GPUImageGaussianBlurFilter());
        mGPUImageFilters.add(new GPUImageSepiaFilter());
        mGPUImageFilters.add(new GPUImageGrayscaleFilter());
        mGPUImageFilters.add(new GPUImageSharpenFilter(1));
        mGPUImageFilters.add(new GPUImageHueFilter());
        mGPUImageFilters.add(new GPUImageContrastFilter(3.f));
        mGPUImageFilters.add(new GPUImageSmoothToonFilter());
        mGPUImageFilters.add(new GPUImageEmbossFilter());
        mGPUImageFilters.add(new GPUImageKuwaharaFilter());
        mGPUImageFilters.add(new GPUImageSketchFilter());

        // Each false-color filter takes two RGB colors, three components in 0 to 1 per color, and
        // dark and light tones of the photo are mapped between them.
        mGPUImageFilters.add(new GPUImageFalseColorFilter(.44f, .43f, .62f, .87f, .97f, .79f));
        mGPUImageFilters.add(new GPUImageFalseColorFilter(.69f, 0, .09f, .31f, 1, .22f));
        mGPUImageFilters.add(new GPUImageFalseColorFilter(0, .26f, .8f, 1, 1, .25f));
        mGPUImageFilters.add(new GPUImageFalseColorFilter(.65f, 0, .52f, 1, 1, .25f));
        mGPUImageFilters.add(new GPUImageFalseColorFilter(0, 0, 0, 0, 1, .4f));

        mGPUImageFilters.add(new GPUImageFalseColorFilter(0, 0, 0, 0, .98f, 1));
        mGPUImageFilters.add(new GPUImageFalseColorFilter(0, 0, 0, 1, .36f, .97f));
        mGPUImageFilters.add(new GPUImageFalseColorFilter(.12f, 1, 0, .26f, .01f, .57f));
        mGPUImageFilters.add(new GPUImageFalseColorFilter(1, .28f, 0, .26f, .01f, .57f));

        mGPUImageFilters.add(new GPUImageColorInvertFilter());
    }

    /**
     * Called from the first layout pass once viewWidth and viewHeight exist. SetFrame must run
     * first because it computes the x and y the photo is then placed at.
     */
    @Override
    public void ObserverFinisher() {
        SetFrame();
        mStickerImage.SetXY(x, y);

    }

    /**
     * Scales the frame to cover the editing area, crops its center to exactly viewWidth by
     * viewHeight, and derives the photo origin. For example, a 1000x2000 frame in a 1080x1700 area
     * is scaled by 1.08 to 1080x2160, then cropped by 230 pixels at the top and the bottom.
     */
    private void SetFrame() {
        float scaleRatio = CheckDimensions(bmpFrame.getWidth(), bmpFrame.getHeight(), viewWidth, viewHeight);
        if (scaleRatio != 1) {
            bmpFrame = Bitmap.createScaledBitmap(bmpFrame, (int) (bmpFrame.getWidth() * scaleRatio), (int) (bmpFrame.getHeight() * scaleRatio), true);
        }
        // The anchor is scaled from design units to bitmap pixels, multiplying before dividing to
        // keep integer precision. With size[0] 1000, positions[0] 200 and a 1080-wide frame, x is
        // 216.
        x = (bmpFrame.getWidth() * positions[0]) / size[0];
        y = (bmpFrame.getHeight() * positions[1]) / size[1];
        // The sizes before cropping are kept so the anchor can be shifted by what the crop
        // removes.
        int oldWidth = bmpFrame.getWidth();
        int oldHeight = bmpFrame.getHeight();
        // Takes a viewWidth by viewHeight window centered in the scaled frame; each offset is half
        // the surplus in that direction.
        if (bmpFrame.getHeight() >= viewHeight) {
            bmpFrame = Bitmap.createBitmap(bmpFrame, (bmpFrame.getWidth() - viewWidth) / 2, (bmpFrame.getHeight() - viewHeight) / 2, viewWidth, viewHeight);
        } else {
            bmpFrame = Bitmap.createBitmap(bmpFrame, (bmpFrame.getWidth() - viewWidth) / 2, (bmpFrame.getHeight() - viewHeight) / 2, viewWidth, viewHeight);
        }
        // The frame view is placed at the top of its parent at its natural size, showing the
        // cropped bitmap as is.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imgFrame.setLayoutParams(params);

        imgFrame.setImageBitmap(bmpFrame);
        // shift the photo position by the amount cropped from each side
        x = x - (oldWidth - bmpFrame.getWidth()) / 2;
        // In the example above, y drops by (2160 - 1700) / 2 = 230, while x stays the same because
        // the width was not cropped.
        y = y - (oldHeight - bmpFrame.getHeight()) / 2;
    }

    /**
     * Returns the factor that makes the frame cover the view in both directions. When both sides
     * are at least the view's, the larger of the two shrink ratios is taken, so one side lands
     * exactly on the view and the other overhangs: 2000x3000 into 1000x1200 gives max(0.5, 0.4) =
     * 0.5, that is 1000x1500. When both sides are smaller, the larger enlarge ratio is taken the
     * same way. When only one side exceeds the view, the other side's ratio, at least 1, is used.
     * Equal sizes give 1, which SetFrame treats as no scaling.
     */
    private float CheckDimensions(int frameWidth, int frameHeight, int viewWidth, int viewHeight) {
        float scaleRatio = 1;
        if (frameWidth >= viewWidth && frameHeight >= viewHeight) {
            float newScaleWidth = (float) viewWidth / frameWidth;
            float newScaleHeight = (float) viewHeight / frameHeight;
            scaleRatio = Math.max(newScaleWidth, newScaleHeight);
        } else if (frameWidth <= viewWidth && frameHeight <= viewHeight) {
            float newScaleWidth = (float) viewWidth / frameWidth;
            float newScaleHeight = (float) viewHeight / frameHeight;
            scaleRatio = Math.max(newScaleWidth, newScaleHeight);
        } else if (frameWidth > viewWidth && frameHeight <= viewHeight) {
            scaleRatio = (float) viewHeight / frameHeight;
        } else if (frameHeight > viewHeight && frameWidth <= viewWidth) {
            scaleRatio = (float) viewWidth / frameWidth;
        }
        return scaleRatio;

    }

    /**
     * A fresh GPUImage is built from bmpImage on every call, so results never build on an earlier
     * filtered image. In preset mode filterIndex picks from mGPUImageFilters. In adjustable mode
     * filterIndex is not read and all five current values are chained, so moving one value keeps
     * the others. Rendering runs synchronously on the calling thread, and the result replaces the
     * sticker's drawable.
     */
    private void ApplyFilter(int filterIndex) {
        GPUImage mGPUImage = new GPUImage(this);
        mGPUImage.setImage(bmpImage);
        if (Integer.parseInt(getString(R.string.type_of_filters)) == 0) {
            mGPUImage.setFilter(mGPUImageFilters.get(filterIndex));
        } else {
            // The group applies the adjustments in sequence: contrast, then gamma, brightness,
            // saturation and finally hue, each working on the previous output.
            ArrayList<GPUImageFilter> mFilterList = new ArrayList<>();
            mFilterList.add(new GPUImageContrastFilter(current_value_contrast));
            Log.e("Filters", "Counter Contrast Filter Apply: " + counter_contrast);
            mFilterList.add(new GPUImageGammaFilter(current_value_gama));
            Log.e("Filters", "Counter Gama Filter Apply: " + counter_gama);
            mFilterList.add(new GPUImageBrightnessFilter(current_value_brightness));
            Log.e("Filters", "Counter Brightness Filter Apply: " + counter_brightness);
            mFilterList.add(new GPUImageSaturationFilter(current_value_saturation));
            Log.e("Filters", "Counter Saturation Filter Apply: " + counter_saturation);
            mFilterList.add(new GPUImageHueFilter(current_value_hue));
            Log.e("Filters", "Counter Hue Filter Apply: " + counter_hue);
            mGPUImage.setFilter(new GPUImageFilterGroup(mFilterList));
        }
        mStickerImage.SetDrawable(mGPUImage.getBitmapWithFilterApplied());
    }

    /**
     * Shows the step counter of the chosen adjustment and sets the ranges the left and right
     * buttons respect. The parameter hides the frame field of the same name and is the adjustment
     * index 0 to 4 here; any other value leaves the text unchanged.
     */
    private void SetValues(int position) {
        Log.e("Filters", "Set Values Called");
        switch (position) {
            case 0:
                mTextView.setText(String.valueOf(counter_contrast));
                break;
            case 1:
                mTextView.setText(String.valueOf(counter_gama));
                break;
            case 2:
                mTextView.setText(String.valueOf(counter_brightness));
                break;
            case 3:
                mTextView.setText(String.valueOf(counter_saturation));
                break;
            case 4:
                mTextView.setText(String.valueOf(counter_hue));
                break;
        }
        // Ranges measured from the starting values: contrast 0.5 to 4 in steps of 0.5 (1 step
        // down, 6 up from 1.0), gamma 0.5 to 3 (1 down, 4 up), brightness -0.5 to 0.5 in steps of
        // 0.125 (4 each way), saturation 0 to 2 in steps of 0.25 (4 each way), and hue -30 to 30
        // in steps of 5 (6 each way).
        min_value_contrast = 0.5f;
        max_value_contrast = 4.f;
        step_contrast = 0.5f;
        min_value_gama = 0.5f;
        max_value_gama = 3.0f;
        step_gama = 0.5f;
        min_value_brightness = -0.5f;
        max_value_brightness = 0.5f;
        step_brightness = 0.125f;
        min_value_saturation = 0.f;
        max_value_saturation = 2.f;
        step_saturation = 0.25f;
        min_value_hue = -30.0f;
        max_value_hue = 30.0f;
        step_hue = 5.0f;
    }

    /**
     * Dispatches every tap on the editor's buttons by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgChangeFrame:
                // Request code 4444 ties the frame picker's answer to onActivityResult; the picker
                // is told it was opened from the editor.
                Intent intent = new Intent(this, ChooseFrameActivity.class);
                intent.putExtra("editor", true);
                startActivityForResult(intent, 4444);
                break;
            case R.id.imgFilter:
                recyclerOverlay.setVisibility(View.GONE);
                recyclerFilter.setVisibility(View.VISIBLE);
                if (Integer.parseInt(getString(R.string.type_of_filters)) == 1) {
                    relativeValuesChanger.setVisibility(View.VISIBLE);
                }
                // Slides the footer down by the panel height, and once that animation ends slides
                // the filter panel from its hidden offset back to its laid-out position.
                linearFooter.animate().translationY(animateHeight).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        linearFilterHolder.animate().translationY(0).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);

                            }
                        });
                    }
                });
                break;
            case R.id.imgOverlay:
                // The overlay list shares the same panel; only the visible list differs, and the
                // value changer is hidden here.
                recyclerFilter.setVisibility(View.GONE);
                recyclerOverlay.setVisibility(View.VISIBLE);
                relativeValuesChanger.setVisibility(View.GONE);
                linearFooter.animate().translationY(animateHeight).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        linearFilterHolder.animate().translationY(0).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);

                            }
                        });
                    }
                });
                break;
            case R.id.imgMirror:
                mStickerImage.ChangeFliped();
                break;
            case R.id.imgSave:
                // Saving first asks for confirmation; the actual save starts in
                // onDialogButtonClick.
                dialogSaveWork.show();
                break;
            case R.id.imgShare:
                // Sharing writes a temporary image and opens ShareActivity; see
                // AsyncSaveBitmapShare.
                new AsyncSaveBitmapShare().execute(relativeImagesHolder, null, null);
                break;
            case R.id.imgLeft:
                // Lowers the selected value by one step while it is above its minimum and counts
                // down, then re-renders even if the limit blocked the change. For example,
                // contrast at 1.0 goes to 0.5 with counter -1, and the next press is ignored
                // because 0.5 is not above 0.5.
                switch (positionFilter) {
                    case 0:
                        if (current_value_contrast > min_value_contrast) {
                            current_value_contrast = current_value_contrast - step_contrast;
                            counter_contrast--;
                            mTextView.setText(String.valueOf(counter_contrast));
                            Log.e("Filters", "Counter Contrast: " + counter_contrast);
                        }
                        break;
                    case 1:
                        if (current_value_gama > min_value_gama) {
                            current_value_gama = current_value_gama - step_gama;
                            counter_gama--;
                            mTextView.setText(String.valueOf(counter_gama));
                            Log.e("Filters", "Counter Gama: " + counter_gama);
                        }
                        break;
                    case 2:
                        if (current_value_brightness > min_value_brightness) {
                            current_value_brightness = current_value_brightness - step_brightness;
                            counter_brightness--;
                            mTextView.setText(String.valueOf(counter_brightness));
                            Log.e("Filters", "Counter Brightness: " + counter_brightness);
                        }
                        break;
                    case 3:
                        if (current_value_saturation > min_value_saturation) {
                            current_value_saturation = current_value_saturation - step_saturation;
                            counter_saturation--;
                            mTextView.setText(String.valueOf(counter_saturation));
                            Log.e("Filters", "Counter Saturation: " + counter_saturation);
                        }
                        break;
                    case 4:
                        if (current_value_hue > min_value_hue) {
                            current_value_hue = current_value_hue - step_hue;
                            counter_hue--;
                            mTextView.setText(String.valueOf(counter_hue));
                            Log.e("Filters", "Counter Hue: " + counter_hue);
                        }
                        break;
                }
                ApplyFilter(positionFilter);
                break;
            case R.id.imgRight:
                // Mirrors the left button: raises the value while it is below its maximum. For
                // example, hue at 25 goes to 30 with counter 6, and further presses change
                // nothing.
                switch (positionFilter) {
                    case 0:
                        if (current_value_contrast < max_value_contrast) {
                            current_value_contrast = current_value_contrast + step_contrast;
                            counter_contrast++;
                            mTextView.setText(String.valueOf(counter_contrast));
                            Log.e("Filters", "Counter Contrast: " + counter_contrast);
                        }
                        break;
                    case 1:
                        if (current_value_gama < max_value_gama) {
                            current_value_gama = current_value_gama + step_gama;
                            counter_gama++;
                            mTextView.setText(String.valueOf(counter_gama));
                            Log.e("Filters", "Counter Gama: " + counter_gama);
                        }
                        break;
                    case 2:
                        if (current_value_brightness < max_value_brightness) {
                            current_value_brightness = current_value_brightness + step_brightness;
                            counter_brightness++;
                            mTextView.setText(String.valueOf(counter_brightness));
                            Log.e("Filters", "Counter Brightness: " + counter_brightness);
                        }
                        break;
                    case 3:
                        if (current_value_saturation < max_value_saturation) {
                            current_value_saturation = current_value_saturation + step_saturation;
                            counter_saturation++;
                            mTextView.setText(String.valueOf(counter_saturation));
                            Log.e("Filters", "Counter Saturation: " + counter_saturation);
                        }
                        break;
                    case 4:
                        if (current_value_hue < max_value_hue) {
                            current_value_hue = current_value_hue + step_hue;
                            counter_hue++;
                            mTextView.setText(String.valueOf(counter_hue));
                            Log.e("Filters", "Counter Hue: " + counter_hue);
                        }
                        break;
                }
                ApplyFilter(positionFilter);
                break;
            case R.id.imgNoFilter:
                // Reverses the open animation: the panel slides down by its own height, then the
                // footer returns to 0.
                linearFilterHolder.animate().translationY(animateHeight).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        linearFooter.animate().translationY(0).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);

                            }
                        });
                    }
                });
                break;
        }
    }

    /**
     * Waits for layout so the filter panel has a real height, stores it, and moves the panel down
     * by that amount so it starts hidden. The open and close animations reuse this distance. The
     * listener removes itself on API 16 and later, where removeOnGlobalLayoutListener exists.
     */
    private void GetAnimatedHeight() {
        final ViewTreeObserver observer = linearFilterHolder.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        linearFilterHolder.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    animateHeight = linearFilterHolder.getHeight();
                    linearFilterHolder.setTranslationY(animateHeight);
                }
            });
        }
    }

    /**
     * The first layout of the footer gives its height, from which the editing area is sized. The
     * image holder is then resized to that area below the banner, and ObserverFinisher is
     * notified, since SetFrame depends on these sizes.
     */
    private void GetFrameDimensions() {
        final ViewTreeObserver observer = linearFooter.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        linearFooter.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    viewWidth = displayMetrics.widthPixels;
                    // For example, a 1080x1920 screen and a 220-pixel footer give a 1080x1700
                    // editing area.
                    viewHeight = displayMetrics.heightPixels - linearFooter.getHeight();
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.BannerHolder);
                    relativeImagesHolder.setLayoutParams(layoutParams);
                    mObserverListener.ObserverFinisher();
                }
            });
        }
    }

    /**
     * Handles the frame picker's answer by loading the new frame the same way Init does, reusing
     * the view sizes from the first layout. SetFrame recomputes x and y, and the sticker gets the
     * new origin through ResetXY. Any result other than RESULT_OK keeps the current frame.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4444 && resultCode == RESULT_OK) {
            position = data.getExtras().getInt("position");
            size = getResources().getIntArray(getResources().getIdentifier("frame_size", "array", getPackageName()));
            positions = getResources().getIntArray(getResources().getIdentifier("frame" + (position + 1), "array", getPackageName()));
            imgFrame = (ImageView) findViewById(R.id.imgFrame);
            bmpFrame = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("big_frame_" + (position + 1), "drawable", getPackageName()));
            SetFrame();
            mStickerImage.ResetXY(x, y);
        }
    }

    /**
     * Dismisses the progress dialog so a dialog still showing from a running task is not left
     * attached to the destroyed window.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mProgressDialog != null) mProgressDialog.dismiss();
    }

    /**
     * Number 2 is the save dialog and 1 the exit dialog. Each dialog is dismissed whichever of its
     * buttons was pressed.
     */
    @Override
    public void onDialogButtonClick(View v, int dialogNumber) {
        if (dialogNumber == 2) {
            if (v.getId() == R.id.btnOk) {
                // Without permissions the request is made instead, and after a grant
                // onRequestPermissionsResult starts the same save.
                if (appIsUsable)
                    new AsyncSaveBitmap().execute(relativeImagesHolder, null, null);
                else
                    requestPermissions();
            }
            dialogSaveWork.dismiss();
        } else if (dialogNumber == 1) {
            if (v.getId() == R.id.btnOk) {
                // Setting the flag first makes onBackPressed take its leaving branch instead of
                // reopening this dialog.
                saveClicked = true;
                onBackPressed();
            }
            dialogExit.dismiss();
        }
    }

    /**
     * The activity is left only after a save or a confirmed exit; otherwise the exit dialog asks.
     * If showInterstitial returns false, finishing happens at once; otherwise it waits for
     * onInterstitialClose with the same Back caller name.
     */
    @Override
    public void onBackPressed() {
        if (saveClicked) {
            if (!WAMS.getInstance().showInterstitial(this, getString(R.string.Back), this)) {
                System.gc();
                finish();
            }
        } else
            dialogExit.show();
    }

    /**
     * Only the Back interstitial ends the activity; the one shown after a save closes without
     * further action.
     */
    @Override
    public void onInterstitialClose(String callerName) {
        if (callerName.equalsIgnoreCase(getString(R.string.Back))) {
            System.gc();
            finish();
        }
    }

    /**
     * Captures the view passed as the first parameter as a bitmap in the background and saves it
     * through ImageHelper. The non-cancelable progress dialog covers the screen from onPreExecute
     * until onPostExecute. Callers pass two trailing nulls, which are never read.
     */
    private class AsyncSaveBitmap extends AsyncTask<View, Void, Void> {


        @Override
        protected Void doInBackground(View... params) {
            Bitmap image = ImageHelper.getBitmapFromView(params[0]);
            ImageHelper.saveBitmap(image, EditorActivity.this);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mProgressDialog.dismiss();
            // After a save, the back key leaves without the exit dialog; the SaveShare
            // interstitial shown next does not finish the activity when closed.
            saveClicked = true;
            Toast.makeText(EditorActivity.this, getString(R.string.text_toast_save_message), Toast.LENGTH_SHORT).show();
            WAMS.getInstance().showInterstitial(EditorActivity.this, getString(R.string.SaveShare), EditorActivity.this);
        }
    }

    /**
     * Captures the view like AsyncSaveBitmap but writes it as tmp.png in the app folder and
     * returns that path. onPostExecute passes the path to ShareActivity as the "tmpPath" extra.
     */
    private class AsyncSaveBitmapShare extends AsyncTask<View, Void, String> {


        @Override
        protected String doInBackground(View... params) {
            Bitmap image = ImageHelper.getBitmapFromView(params[0]);
            return ImageHelper.saveBitmapAppFolder(image, EditorActivity.this, "tmp.png");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            mProgressDialog.dismiss();
            Intent shareActivity = new Intent(EditorActivity.this, ShareActivity.class);
            shareActivity.putExtra("tmpPath", path);
            startActivity(shareActivity);
        }
    }

    /**
     * The three app-start callbacks are required by WAMSActivity; this screen takes no action on
     * them.
     */
    @Override
    public void onAppStartReady(boolean isLaunch) {

    }

    @Override
    public void onAppStartLoaded(int index, ProviderManager pm) {

    }

    @Override
    public void onAppStartAllFailed() {

    }

    /**
     * holderType 1 is treated as a filter choice and 2 as an overlay choice. In preset mode a
     * filter choice renders at once; in adjustable mode it only switches which value the arrows
     * change, and the image is redrawn on the next arrow press.
     */
    @Override
    public void onItemClickListener(View v, int position, int holderType) {
        if (holderType == 1) {
            positionFilter = position;
            if (Integer.parseInt(getString(R.string.type_of_filters)) == 0) {
                ApplyFilter(positionFilter);
            } else {
                SetValues(positionFilter);
            }
        } else if (holderType == 2) {
            // Overlay position 0 hides the overlay. Position n loads drawable overlay_n directly,
            // with no +1 offset unlike frames, so position 3 shows overlay_3.
            if (position == 0)
                imgBigOverlay.setVisibility(View.INVISIBLE);
            else {
                imgBigOverlay.setImageBitmap(BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("overlay_" + position, "drawable", getPackageName())));
                imgBigOverlay.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Replaces the holder's contents with the new banner view; a null view leaves any current
     * banner in place.
     */
    @Override
    public void onWAMSBannerReady(String callerName) {
        View bannerView = WAMS.getInstance().addBanner(this, getString(R.string.Banner));
        if (bannerView != null) {
            BannerHolder.removeAllViews();
            BannerHolder.addView(bannerView);
        }
    }
}
