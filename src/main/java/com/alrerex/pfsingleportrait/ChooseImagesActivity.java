/*
 * Lets the user pick one photo from the camera or gallery, sends it through CropImageActivity, and
 * shows the cropped result before moving on to ChooseFrameActivity. Both sources are reached from
 * DialogPickImage, which opens from the add button or a double tap on the image. Its button
 * callback checks the storage-permission flag; when the flag is false, it records the chosen
 * source in MODE_SELECTED and requests permissions, so onRequestPermissionsResult can open that
 * source. onActivityResult chains the three request codes: a gallery or camera result starts the
 * crop, and the crop result shows the image, stores its path in shared preferences and lets Done
 * proceed.
 */
package com.alrerex.pfsingleportrait;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrerex.pfsingleportrait.customComponents.DialogPickImage;
import com.alrerex.pfsingleportrait.customComponents.DialogTutorial;
import com.alrerex.pfsingleportrait.helper.ImageHelper;
import com.alrerex.pfsingleportrait.interfaces.DialogClickListener;
import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;
import com.wamslib.manager.ProviderManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ChooseImagesActivity extends WAMSActivity implements View.OnClickListener, DialogClickListener
{
    private ImageView imgUserImage;
    private ImageView imgAddImage;
    private ImageView imgBack;
    private Button btnDone;
    private DialogPickImage mDialogPickImage;
    private DialogTutorial mDialogTutorial;
    private Uri uri;
    /**
     * File path the camera is asked to write to; onActivityResult uses this path for the CAMERA
     * result rather than anything in the returned intent.
     */
    private String selectedPath;
    private int SCREEN_WIDTH = 0;
    private int SCREEN_HEIGHT = 0;
    private GestureDetector mGestureDetector;
    /**
     * Request codes that let onActivityResult tell the camera, gallery and crop results apart;
     * each must differ from the others.
     */
    private final int CAMERA = 1234;
    private final int GALLERY = 4321;
    private final int CROP = 99999;
    /**
     * Becomes true only after a cropped image is shown; it lets touches on the image be consumed
     * and lets Done go on to frame selection.
     */
    private boolean doubleTouch = false;
    /**
     * Whether both storage permissions are held; below API 23 it is true from the start, because
     * permissions are granted at install there.
     */
    private boolean appIsUsable;
    /**
     * Records which source to open once permissions come back: MODE_CAMERA or MODE_GALLERY.
     */
    private int MODE_SELECTED = MODE_CAMERA;

    /**
     * Requested together, so the result handler expects exactly two entries in this order.
     */
    private static String[] PERMISSION_LIST =
            {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
    /**
     * Request code passed back in onRequestPermissionsResult to recognise this request.
     */
    private static int PERMISSION_REQUEST = 0;
    private static final int MODE_CAMERA = 0;
    private static final int MODE_GALLERY = 1;

    private RelativeLayout BannerHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_images);

        // Runtime permission checks apply from API 23; read and write must both be granted for the
        // flag to be set.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                appIsUsable = true;
            } else {
                appIsUsable = false;
            }

        } else {
            appIsUsable = true;
        }

        Init();
    }

    private void Init() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        SCREEN_WIDTH = metrics.widthPixels;
        SCREEN_HEIGHT = metrics.heightPixels;

        BannerHolder = (RelativeLayout)findViewById(R.id.BannerHolder);

        Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.font_name));
        TextView textView = (TextView) findViewById(R.id.txtTittle);
        textView.setTypeface(typeface);

        mDialogPickImage = new DialogPickImage(this, this);
        mDialogTutorial = new DialogTutorial(this);

        imgUserImage = (ImageView) findViewById(R.id.imgUserImage);
        // Every touch goes to the gesture detector so a double tap reopens the picker; returning
        // doubleTouch consumes touches only once an image is shown. The detector is built just
        // after this, which works because no touch arrives before Init returns.
        imgUserImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mGestureDetector.onTouchEvent(event);
                return doubleTouch;
            }
        });
        mGestureDetector = new GestureDetector(ChooseImagesActivity.this, new GestureListener());

        imgAddImage = (ImageView) findViewById(R.id.imgAddImage);
        imgAddImage.setOnClickListener(this);

        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(this);

        btnDone = (Button) findViewById(R.id.btnDone);
        btnDone.setOnClickListener(this);
    }

    private void requestPermissions() {

        // This is true after an earlier denial without "don't ask again", so the user is told why
        // before the system prompt reappears.
        if (ActivityCompat.shouldShowRequestPermissionRationale(ChooseImagesActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(ChooseImagesActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

            AlertDialog.Builder adb =  new AlertDialog.Builder(this);
            adb.setTitle(getString(R.string.permission_have_to));
            adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(ChooseImagesActivity.this,
                            PERMISSION_LIST,
                            PERMISSION_REQUEST);
                }
            });
            AlertDialog dialogA = adb.create();
            dialogA.show();



        } else {

            // A first request or a permanently denied one goes straight to the system; a
            // permanently denied request comes back denied at once, and the result handler then
            // offers Settings.
            ActivityCompat.requestPermissions(ChooseImagesActivity.this,
                    PERMISSION_LIST,
                    PERMISSION_REQUEST);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode == PERMISSION_REQUEST) {
            // A denial of either permission counts as failure; a result with other than two
            // entries, such as the empty array of a cancelled request, changes nothing.
            if(grantResults.length == 2 && (grantResults[0] == PackageManager.PERMISSION_DENIED || grantResults[1] == PackageManager.PERMISSION_DENIED)) {
                appIsUsable = false;

                // permanently denied: offer to open the app settings
                if(!ActivityCompat.shouldShowRequestPermissionRationale(ChooseImagesActivity.this, permissions[0])
                        && !ActivityCompat.shouldShowRequestPermissionRationale(ChooseImagesActivity.this, permissions[1])) {

                    AlertDialog.Builder adb =  new AlertDialog.Builder(this);
                    adb.setTitle(getString(R.string.permission_have_to));

                    adb.setNegativeButton("Settings", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            Intent settingsIntent = new Intent();
                            // Opens this app's details page in system settings, where storage
                            // access can be granted by hand; the flags start it in its own task
                            // and keep it out of history and recents.
                            settingsIntent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            settingsIntent.setData(Uri.parse("package:" + getPackageName()));
                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivity(settingsIntent);
                        }
                    });

                    adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog dialogA = adb.create();
                    dialogA.show();
                }
            } else if(grantResults.length == 2 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                Log.v("PERMISSION_TEST", "wams instantiate 1");
                appIsUsable = true;
                if(MODE_SELECTED == MODE_CAMERA) {
                    OpenCamera();
                } else {
                    OpenGallery();
                }
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.imgBack:
                onBackPressed();
                break;
            case R.id.btnDone:
                // doubleTouch is set only after a cropped image arrives, so Done without an image
                // just shows a toast.
                if (doubleTouch)
                {
                    Intent intent = new Intent(ChooseImagesActivity.this, ChooseFrameActivity.class);
                    // With editor false, the frame chooser starts a new EditorActivity rather than
                    // returning a result.
                    intent.putExtra("editor", false);
                    startActivity(intent);
                }
                else
                {
                    Toast.makeText(ChooseImagesActivity.this, getString(R.string.text_toast_message), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.imgAddImage:
                mDialogPickImage.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDialogButtonClick(View v, int type) {
        // Camera and gallery share one pattern: open now if permission is held, otherwise remember
        // the source and request permission.
        if (v.getId() == R.id.imgCamera) {
            if(appIsUsable) {
                OpenCamera();
            } else {
                MODE_SELECTED = MODE_CAMERA;
                requestPermissions();
            }
        } else if (v.getId() == R.id.imgGallery) {
            if(appIsUsable) {
                OpenGallery();
            } else {
                MODE_SELECTED = MODE_GALLERY;
                requestPermissions();
            }
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown lets the detector go on to report the double tap.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            final float x = e.getX();
            final float y = e.getY();
            // A double tap on the shown image reopens the picker so the photo can be replaced.
            mDialogPickImage.show();

            Log.e("Double Tap", "Tapped at: (" + x + "," + y + ")");
            return true;
        }
    }

    public static boolean hasCamera(Context context) {
        // FEATURE_CAMERA refers to a rear-facing camera, so a device with only a front camera
        // reports false.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    private void OpenCamera() {
        try {

            if(hasCamera(ChooseImagesActivity.this)) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The capture goes into a file made by ImageHelper; its path is saved before
                // launching because the result is read from that file.
                File f = ImageHelper.createImageFile();
                selectedPath = f.getAbsolutePath();

                Uri cameraUri;
                if (Build.VERSION.SDK_INT >= 24) {
                    cameraUri = FileProvider.getUriForFile(ChooseImagesActivity.this, getString(R.string.app_id_string), f);
                } else {
                    cameraUri = Uri.fromFile(f);
                }

                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                startActivityForResult(cameraIntent, CAMERA);
            } else {
                Toast.makeText(ChooseImagesActivity.this, getString(R.string.noCamera), Toast.LENGTH_SHORT).show();
            }
            // The picker dialog closes whether or not a camera was found.
            mDialogPickImage.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(ChooseImagesActivity.this, "Error opening gallery", Toast.LENGTH_SHORT).show();
            // Any exception while preparing the capture ends the activity after the toast.
            finish();
        }
    }

    private void OpenGallery() {
        try {
            // ACTION_PICK on the external images collection returns the chosen item's content URI
            // in the result data.
            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setType("image/*");
            startActivityForResult(pickIntent, GALLERY);
            mDialogPickImage.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(ChooseImagesActivity.this, "Error opening gallery", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Reads the DATA column of the first row. A query that returns no cursor falls back to the
     * URI's own path. Without a row or a file path there, as for a cloud-backed item, the image is
     * copied into the app's folder and the copy's path is used.
     */
    private String getRealPathFromURI(Uri contentURI) throws IOException {
        Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) { // no provider row: fall back to the URI path
            return contentURI.getPath();
        } else {
            // A missing row and a missing DATA column both give a null path and go to the copy
            // branch; a provider offering only name and size columns, for example, yields idx -1.
            boolean hasRow = cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String _path = hasRow && idx >= 0 ? cursor.getString(idx) : null;
            cursor.close();
            if (_path == null) {
                // Each copy overwrites the same fixed file name, so only the latest pick is kept
                // there.
                File copy = new File(getExternalFilesDir(null), "pickedImage");
                // try-with-resources closes both streams even if copying fails, and the
                // IOException reaches the catch in onActivityResult.
                try (InputStream in = getContentResolver().openInputStream(contentURI);
                     OutputStream out = new FileOutputStream(copy)) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB blocks until read returns -1 at end of stream.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                _path = copy.getAbsolutePath();
            }
            return _path;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            Intent intent;

            // A cancelled pick or capture returns something other than RESULT_OK and matches no
            // branch, leaving the screen as it was.
            if (requestCode == GALLERY && resultCode == RESULT_OK) {
                if (data != null) {
                    Uri uri = data.getData();
                    intent = new Intent(ChooseImagesActivity.this, CropImageActivity.class);
                    // CropImageActivity receives a file path, not a URI, so the path is resolved,
                    // and the file copied if needed, before the crop starts.
                    intent.putExtra("path", getRealPathFromURI(uri));
                    startActivityForResult(intent, CROP);
                    Log.e("TEST", "GALLERY");
                }
            } else if (requestCode == CAMERA && resultCode == RESULT_OK) {
                intent = new Intent(ChooseImagesActivity.this, CropImageActivity.class);
                // The camera result is found through selectedPath, saved in OpenCamera, since the
                // file the camera wrote is already known.
                intent.putExtra("path", selectedPath);
                startActivityForResult(intent, CROP);
                Log.e("TEST", "CAMERA");
            } else if (requestCode == CROP && resultCode == RESULT_OK) {
                if (data != null) {
                    // Hiding the add button and setting doubleTouch mark an image as chosen, which
                    // enables Done and double-tap replacement.
                    imgAddImage.setVisibility(View.GONE);
                    doubleTouch = true;
                    imgUserImage.setImageBitmap(BitmapFactory.decodeFile(data.getExtras().getString("resultImage")));
                    SharedPreferences SP = getSharedPreferences("MY_PREF", MODE_PRIVATE);
                    // The cropped path is saved under bitmapPath in MY_PREF so it outlives this
                    // activity.
                    SP.edit().putString("bitmapPath", data.getExtras().getString("resultImage")).apply();
                    // The tutorial appears while SHOW_DIALOG is unset or true; that flag is not
                    // changed here.
                    if (SP.getBoolean("SHOW_DIALOG", true)) {
                        mDialogTutorial.show();
                    }

                }
            }
        } catch (Exception | OutOfMemoryError e) {
            // OutOfMemoryError is caught too, since decoding a full-size photo into a bitmap can
            // exhaust the heap; any failure ends the activity.
            e.printStackTrace();
            Toast.makeText(ChooseImagesActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            finish();
        }
        // Runs after the handling above, even after finish, so the superclass still sees every
        // result.
        super.onActivityResult(requestCode, resultCode, data);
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
    public void onWAMSBannerReady(String s) {
        Log.e("Banner", "Loaded");
        // Same banner swap as in the frame chooser: a null view leaves BannerHolder unchanged.
        View banner_view = WAMS.getInstance().addBanner(this, getString(R.string.Banner));

        if(banner_view != null) {
            BannerHolder.removeAllViews();
            BannerHolder.addView(banner_view);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back waits for any interstitial, and onInterstitialClose then finishes the activity
        // under the Back action id.
        if(!WAMS.getInstance().showInterstitial(ChooseImagesActivity.this, getString(R.string.Back), ChooseImagesActivity.this)) {
            System.gc();
            finish();
        }
    }

    @Override
    public void onInterstitialClose(String actionId) {
        // Only the Back action is handled, since this screen requests no other interstitial.
        if(actionId.equalsIgnoreCase(getString(R.string.Back))) {
            System.gc();
            finish();
        }
    }
}
