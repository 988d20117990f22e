/*
 * Shows the image whose path arrives in the launching intent's "tmpPath" extra and lets the user
 * send it through a general share button or through four buttons that each target one specific app
 * package. Every share button first checks for a network connection, and the app-specific ones
 * also check that the target package is installed, before ShareImage builds an ACTION_SEND intent
 * whose MIME type comes from the file extension. When a share returns, a WAMS interstitial for the
 * SaveShare placement is requested. Leaving the screen goes through an interstitial for the Back
 * placement, and the screen finishes either at once or when that ad closes. A WAMS banner is put
 * into BannerHolder once it is ready.
 */
package com.alrerex.pfsingleportrait;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;
import com.wamslib.manager.ProviderManager;

import java.io.File;

public class ShareActivity extends WAMSActivity implements View.OnClickListener{
    private RelativeLayout BannerHolder;
    private ImageView imgPreview,imgShare,imgFacebook,imgInstagram,imgTwitter,imgViber;
    /**
     * Read once in Init and used both for the preview and for every share intent.
     */
    private String filePath;
    /**
     * Lets onActivityResult tell the return from a share target apart from other results.
     */
    private static final int SHARE_REQUEST_CODE = 123456;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        Init();
    }

    private void Init(){
        // getExtras() is dereferenced directly, so this activity must be started with an extras
        // bundle.
        filePath=getIntent().getExtras().getString("tmpPath");

        BannerHolder=(RelativeLayout) findViewById(R.id.BannerHolder);

        imgPreview=(ImageView) findViewById(R.id.imgPreview);
        imgPreview.setImageBitmap(BitmapFactory.decodeFile(filePath));

        imgFacebook=(ImageView) findViewById(R.id.imgFacebook);
        imgFacebook.setOnClickListener(this);

        imgInstagram=(ImageView) findViewById(R.id.imgInstagram);
        imgInstagram.setOnClickListener(this);

        imgTwitter=(ImageView) findViewById(R.id.imgTwitter);
        imgTwitter.setOnClickListener(this);

        imgViber=(ImageView) findViewById(R.id.imgViber);
        imgViber.setOnClickListener(this);

        imgShare=(ImageView) findViewById(R.id.imgShare);
        imgShare.setOnClickListener(this);

        findViewById(R.id.imgBack).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imgBack:
                onBackPressed();
                break;

            case R.id.imgShare:
                if(isOnline()){
                    // An empty package name makes ShareImage leave the intent unrestricted, so any
                    // app that accepts the type can handle it.
                    ShareImage("",filePath);
                } else {
                    Toast.makeText(this,getString(R.string.text_toast_no_internet), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.imgFacebook:
                if(isOnline()) {
                    // The package is checked first because an intent limited by setPackage to an
                    // absent app finds no activity. ShareImage would then only show its generic
                    // error toast.
                    if (appInstalledOrNot("com.facebook.katana")) {
                        ShareImage("com.facebook.katana", filePath);
                    } else {
                        Toast.makeText(this,"Facebook is not installed", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this,getString(R.string.text_toast_no_internet), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.imgInstagram:
                if(isOnline()) {
                    if (appInstalledOrNot("com.instagram.android")) {
                        ShareImage("com.instagram.android", filePath);
                    } else {
                        Toast.makeText(this,"Instagram is not installed", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this,getString(R.string.text_toast_no_internet), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.imgTwitter:
                if(isOnline()) {
                    if (appInstalledOrNot("com.twitter.android")) {
                        ShareImage("com.twitter.android", filePath);
                    } else {
                        Toast.makeText(this,"Twitter is not installed", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this,getString(R.string.text_toast_no_internet), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.imgViber:
                if(isOnline()) {
                    if (appInstalledOrNot("com.viber.voip")) {
                        ShareImage("com.viber.voip", filePath);
                    } else {
                        Toast.makeText(this,"Viber is not installed", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this,getString(R.string.text_toast_no_internet), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // When showInterstitial returns false, the screen closes here. Otherwise closing waits for
        // onInterstitialClose with the same Back placement.
        if(!WAMS.getInstance().showInterstitial(this,getString(R.string.Back),this)){
            System.gc();
            finish();
        }
    }

    @Override
    public void onInterstitialClose(String placementId) {
        // Only the Back placement finishes the activity. Closing the SaveShare ad shown after a
        // share leaves the user on this screen.
        if(placementId.equalsIgnoreCase(getString(R.string.Back))) {
            System.gc();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SHARE_REQUEST_CODE) {
            // resultCode is not checked, so this runs after a cancelled share as well as a
            // completed one.
            WAMS.getInstance().showInterstitial(this,getString(R.string.SaveShare),this);
        }
    }

    private void ShareImage( String packageName, String filePath) {
        try {
            File myFile=new File(filePath);
            final Intent shareIntent = new Intent();
            // Without a package the intent is resolved by the system among all apps handling
            // ACTION_SEND for the type.
            if(!packageName.equals("")) {
                shareIntent.setPackage(packageName);
            }
            shareIntent.setAction(Intent.ACTION_SEND);
            // Example: "/dir/photo.JPG" gives the extension "jpg", which MimeTypeMap maps to
            // "image/jpeg".
            shareIntent.setType(getMimeType(myFile.getPath()));
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(myFile));
            startActivityForResult(shareIntent, SHARE_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Error while sharing!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * NameNotFoundException means the package is not installed.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            // Only whether this call throws matters here. The returned info is discarded.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    public String getMimeType(String filePath) {
        String type = null;
        String extension = getFileExtensionFromUrl(filePath);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    public String getFileExtensionFromUrl(String url) {
        // lastIndexOf takes the final dot, so "pic.edit.PNG" yields "png". Lowercasing matches the
        // lowercase keys MimeTypeMap uses.
        int dotPos = url.lastIndexOf('.');
        if(dotPos >= 0) {
            return url.substring(dotPos + 1).toLowerCase();
        }
        // A path without a dot gives an empty string rather than null.
        return "";
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as online. When there is no active network,
        // netInfo is null and the result is false.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * These WAMS callbacks are left empty. This screen reacts only to banner readiness and
     * interstitial close.
     */
    @Override
    public void onAppStartLoaded(int successProviderIndex, ProviderManager successProvider) {

    }

    @Override
    public void onAppStartAllFailed() {

    }

    @Override
    public void onAppStartReady(boolean needToLoad) {
        
    }

    @Override
    public void onWAMSBannerReady(String placementId) {
        Log.e("Banner","Loaded");
        // The banner for the Banner placement replaces anything already in BannerHolder. A null
        // banner leaves the holder unchanged.
        View banner = WAMS.getInstance().addBanner(this,getString(R.string.Banner));
        if(banner!=null){
            BannerHolder.removeAllViews();
            BannerHolder.addView(banner);
        }
    }
}
