/*
 * Lets the user crop one picture to a square, turn it in 90-degree steps and save it, then hands
 * the saved path back to the calling screen. On API 23 and above it checks both storage
 * permissions first, and Init runs only once they are granted, so every view field stays null
 * until then. Init decodes the image named by the "path" extra, corrects its EXIF orientation and
 * stores the screen size in shared preferences. Done starts AsyncHelperSave, which writes the crop
 * off the UI thread and sets the result. Leaving goes through onBackPressed, where an interstitial
 * may appear and its close callback then finishes the screen.
 */
package com.alrerex.pfsingleportrait;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.theartofdev.edmodo.cropper.CropImageView;
import com.alrerex.pfsingleportrait.customComponents.DialogExit;
import com.alrerex.pfsingleportrait.helper.ImageHelper;
import com.alrerex.pfsingleportrait.interfaces.DialogClickListener;
import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;
import com.wamslib.manager.ProviderManager;

import java.io.IOException;

public class CropImageActivity extends WAMSActivity implements View.OnClickListener, DialogClickListener {

    private ImageView imgBack, imgRotateLeft, imgRotateRight;
    private Button btnDone;
    private CropImageView mCropImageView;
    private DialogExit dialogExit;
    private RelativeLayout BannerHolder;
    /**
     * Screen size in pixels, zero until Init reads the display metrics; checkRotation uses it as
     * the decode bounds, so it must be set before the image loads.
     */
    private int SCREEN_WIDTH = 0, SCREEN_HEIGHT = 0;
    private ProgressDialog mProgressDialog;
    /**
     * Running rotation in degrees, never wrapped: four right taps leave it at 360, which is passed
     * on unchanged.
     */
    private int angle = 0;
    /**
     * True when leaving should skip the exit dialog; Done, the dialog's Ok button and a successful
     * save set it, and the back arrow clears it.
     */
    private boolean okPressed = false;

    /**
     * One request code serves every permission request, and onRequestPermissionsResult acts on
     * this code only.
     */
    private static int PERMISSION_REQUEST = 0;
    /**
     * Index 0 is read and index 1 is write, so permissions[0] and permissions[1] in the result
     * follow this order.
     */
    private static String[] PERMISSION_LIST = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);

//Android M
        Log.e("PERMISSION", "ON CREATE");
        // Runtime permissions exist only from API 23; older devices grant them at install, so Init
        // runs at once.
        if (Build.VERSION.SDK_INT >= 23) {
            // Both permissions must already be held to skip the request; if either is missing,
            // both are requested.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.e("PERMISSION", "INIT");
                Init();
                return;
            }
            Log.e("PERMISSION", "REQUEST");
            // The screen stays empty for now; Init runs later from onRequestPermissionsResult once
            // both are granted.
            requestPermissions();
            return;
        }
        Log.e("PERMISSION", "INIT");
        Init();


    }

    private void Init() {
        this.mCropImageView = (CropImageView) findViewById(R.id.cropImageView);
        // A 1:1 ratio keeps the crop frame square.
        mCropImageView.setAspectRatio(1, 1);
        // The activity is both context and listener, so the dialog's buttons call back into
        // onDialogButtonClick.
        this.dialogExit = new DialogExit(this, this, 1);
        this.BannerHolder = (RelativeLayout) findViewById(R.id.BannerHolder);
        Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.font_name));
        TextView textView = (TextView) findViewById(R.id.txtTittle);
        textView.setTypeface(typeface);
        this.imgBack = (ImageView) findViewById(R.id.imgBack);
        this.imgBack.setOnClickListener(this);
        this.imgRotateLeft = (ImageView) findViewById(R.id.imgRotateLeft);
        this.imgRotateLeft.setOnClickListener(this);
        this.imgRotateRight = (ImageView) findViewById(R.id.imgRotateRight);
        this.imgRotateRight.setOnClickListener(this);
        this.btnDone = (Button) findViewById(R.id.btnDone);
        this.btnDone.setOnClickListener(this);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.SCREEN_WIDTH = displayMetrics.widthPixels;
        this.SCREEN_HEIGHT = displayMetrics.heightPixels;
        // Width and height go to the "SCREEN_SIZE" preferences as two separate edits, each applied
        // asynchronously.
        getSharedPreferences("SCREEN_SIZE", MODE_PRIVATE).edit().putInt("WIDTH", SCREEN_WIDTH).apply();
        getSharedPreferences("SCREEN_SIZE", MODE_PRIVATE).edit().putInt("HEIGHT", SCREEN_HEIGHT).apply();
        try {
            // A missing path, a failed decode or running out of memory all land in the catch
            // below.
            this.mCropImageView.setImageBitmap(checkRotation(getIntent().getStringExtra("path")));
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            Toast.makeText(this, "Error loading image!", Toast.LENGTH_SHORT).show();
            // finish only schedules the close, so the rest of Init still runs and the progress
            // dialog is still created.
            finish();
        }
        this.mProgressDialog = new ProgressDialog(this);
        this.mProgressDialog.setMessage(getString(R.string.text_progress_dialog_message));
        this.mProgressDialog.setCancelable(false);
    }


    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST) {
            // Only a two-entry result with a denial is handled here; any other length falls
            // through to the grant check below and does nothing. The request is repeated after
            // the rationale checks, unless neither permission may be asked for again.
            if (grantResults.length == 2 && (grantResults[0] == PackageManager.PERMISSION_DENIED || grantResults[1] == PackageManager.PERMISSION_DENIED)) {
                // After a denial, a false rationale for both permissions means the user asked not
                // to be prompted again, so only the settings screen can grant them.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1])) {
                        AlertDialog.Builder adb = new AlertDialog.Builder(this);
                        adb.setTitle(getString(R.string.permission_have_to));
                        adb.setNegativeButton("Settings", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent settingsIntent = new Intent();
                                settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                settingsIntent.setData(Uri.parse("package:" + getPackageName()));
                                // The app's settings page opens in its own task and is kept out of
                                // history and recents.
                                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(settingsIntent);
                            }
                        });
                        adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Ok only closes the dialog; Init has not run, so dialogExit is
                                // still null and a back press leaves at once.
                                dialog.cancel();
                            }
                        });
                        AlertDialog dialogA = adb.create();
                        dialogA.show();
                        return;
                    }
                }
                requestPermissions();
                return;
            }
            // Reached only when the denial branch did not match, so with two entries both
            // permissions are granted here.
            if (grantResults.length == 2 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                Init();
            }
        }
    }

    /**
     * If either permission has a rationale to show, a dialog asks first: Ok requests both, Cancel
     * finishes the screen. Otherwise the request goes out right away.
     */
    private void requestPermissions() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setTitle(getString(R.string.permission_have_to));
            adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(CropImageActivity.this, PERMISSION_LIST, PERMISSION_REQUEST);
                }
            });
            adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            AlertDialog dialogA = adb.create();
            // Not cancelable, so the user must either allow the request or leave.
            dialogA.setCancelable(false);
            dialogA.show();
            Log.e("PERMISSION", "SHOW DIALOG");
            return;
        }
        ActivityCompat.requestPermissions(this, PERMISSION_LIST, PERMISSION_REQUEST);
        Log.e("PERMISSION", "REQUEST AGAIN");

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                this.okPressed = false;
                // With okPressed false, onBackPressed shows the exit dialog instead of leaving.
                onBackPressed();
                return;
            case R.id.btnDone:
                this.okPressed = true;
                // The crop is taken on the UI thread, and only the file write runs in the
                // background.
                new AsyncHelperSave().execute(this.mCropImageView.getCroppedImage());
                return;
            case R.id.imgRotateRight:

                // The value is absolute: right, right, then left gives 90, 180, then 90.
                this.angle += 90;
                this.mCropImageView.setRotatedDegrees(this.angle);
                return;
            case R.id.imgRotateLeft:

                this.angle -= 90;
                this.mCropImageView.setRotatedDegrees(this.angle);
                return;
            default:
                return;
        }
    }

    /**
     * The type argument is ignored. btnNo only closes the dialog, and btnOk sets okPressed so that
     * onBackPressed takes the leaving path.
     */
    public void onDialogButtonClick(View v, int type) {
        if (v.getId() == R.id.btnNo) {
            this.dialogExit.dismiss();
        } else if (v.getId() == R.id.btnOk) {
            this.okPressed = true;
            onBackPressed();
        }
    }

    public void onDestroy() {
        // Both dialogs are dismissed here so neither stays attached to a destroyed window.
        super.onDestroy();
        if (this.dialogExit != null) {
            this.dialogExit.dismiss();
        }
        if (this.mProgressDialog != null) {
            this.mProgressDialog.dismiss();
        }
    }

    /**
     * okPressed chooses between leaving and asking. When it is false, the exit dialog is shown and
     * the screen stays. Without the dialog, because Init never ran, the screen leaves.
     */
    public void onBackPressed() {
        if (this.okPressed || this.dialogExit == null) {
            // Finish right away only when no interstitial is shown; otherwise onInterstitialClose finishes.
            if (WAMS.getInstance().showInterstitial(this, getString(R.string.Back), this)) {
                return;
            }
            System.gc();
            Runtime.getRuntime().gc();
            finish();
            return;
        }
        this.dialogExit.show();
    }

    @Override
    public void onInterstitialClose(String actionID) {
        // Only the close of the interstitial shown for the Back action finishes the screen; the
        // name is matched ignoring case.
        if (actionID.equalsIgnoreCase(getString(R.string.Back))) {
            System.gc();
            Runtime.getRuntime().gc();
            finish();
        }
    }

    @Override
    public void onWAMSBannerReady(String bannerId) {
        Log.e("Banner", "Loaded");
        // The banner is looked up by the Banner string rather than the bannerId given; on null the
        // holder keeps its current content.
        View v = WAMS.getInstance().addBanner(this, getString(R.string.Banner));
        if (v != null) {
            this.BannerHolder.removeAllViews();
            this.BannerHolder.addView(v);
        }

    }

    @Override
    public void onAppStartLoaded(int index, ProviderManager scope) {

    }

    @Override
    public void onAppStartAllFailed() {

    }

    @Override
    public void onAppStartReady(boolean valid) {

    }

    /**
     * Decodes the image within the screen bounds, then rotates it by its EXIF orientation. If the
     * tag is missing, ORIENTATION_NORMAL is used. If EXIF cannot be read, the rotation stays 0 and
     * the image is used as decoded.
     */
    private Bitmap checkRotation(String myPath) {
        // The screen size from Init is passed as the bounds for decoding.
        Bitmap bitmap = ImageHelper.decodeSampledBitmapFromFile(myPath, this.SCREEN_WIDTH, this.SCREEN_HEIGHT);
        int rotation = 0;
        try {
            rotation = ImageHelper.exifToDegrees(new ExifInterface(myPath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
            Log.e("rotation", String.valueOf(rotation));
        } catch (IOException e) {
            e.printStackTrace();
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // For 90 or 270 degrees the result swaps its sides, so an 800x600 decode with rotation 90
        // comes out 600x800; the true flag filters the scaled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Saves the crop in the background; the result is the helper's return value, or the string
     * "Error" on any failure.
     */
    private class AsyncHelperSave extends AsyncTask<Bitmap, Void, String> {

        protected String doInBackground(Bitmap... params) {
            String result;
            try {
                // Any exception or out-of-memory error during the save becomes "Error", which
                // onPostExecute checks.
                result = ImageHelper.saveBitmapAppFolder(params[0], CropImageActivity.this, "resultImage.jpeg");
            } catch (Exception | OutOfMemoryError e) {
                result = "Error";
            }
            return result;
        }

        protected void onPreExecute() {
            // The progress dialog shows before the work starts and, having been made
            // non-cancelable in Init, cannot be closed while the save runs.
            CropImageActivity.this.mProgressDialog.show();
        }

        protected void onPostExecute(String result) {
            // On failure the result is RESULT_CANCELED and the screen finishes without an
            // interstitial. The progress dialog is closed in onDestroy.
            if (result.equals("Error")) {
                Intent resultIntent = new Intent();
                CropImageActivity.this.setResult(RESULT_CANCELED, resultIntent);
                CropImageActivity.this.finish();
                return;
            }
            Intent resultIntent = new Intent();
            resultIntent.putExtra("resultImage", result);
            // RESULT_OK returns the saved path under "resultImage".
            CropImageActivity.this.setResult(RESULT_OK, resultIntent);
            CropImageActivity.this.mCropImageView.getCroppedImage().recycle();
            CropImageActivity.this.mProgressDialog.dismiss();
            // Setting okPressed makes onBackPressed skip the exit dialog and go straight to the
            // interstitial or finish.
            CropImageActivity.this.okPressed = true;
            CropImageActivity.this.onBackPressed();
        }
    }
}
