/*
 * Drives ChooseImagesActivity through its source dialog and the shadow activity's result queue.
 * Gallery and camera each start an activity for result, and the test hands results back by hand
 * with receiveResult. That result should start CropImageActivity, and the crop result should be
 * shown on screen and stored. Order matters: each getNextStartedActivityForResult takes the next
 * start still pending, so every started intent must be read before the next one.
 */
package com.alrerex.pfsingleportrait;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.alrerex.pfsingleportrait.customComponents.DialogTutorial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import static com.alrerex.pfsingleportrait.AppFixtures.grantStorage;
import static com.alrerex.pfsingleportrait.AppFixtures.nextStarted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChooseImagesTest {

    /**
     * Opens the dialog with imgAddImage, then clicks the given source view, imgGallery or
     * imgCamera, in the latest dialog shown.
     */
    private void choose(Activity screen, int source) {
        screen.findViewById(R.id.imgAddImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
    }

    /** Picks a photo in the gallery; returns the crop screen's request. */
    private Intent pickFromGallery(ChooseImagesActivity screen, Uri photo) {
        choose(screen, R.id.imgGallery);
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The gallery result carries only the photo's Uri as its data.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        return crop;
    }

    @Test
    public void pickedPhotoGoesThroughCropToTheScreenAndTheTutorialCanBeTurnedOff() throws Exception {
        grantStorage();
        ChooseImagesActivity screen = Robolectric.setupActivity(ChooseImagesActivity.class);
        File photo = AppFixtures.photo("picked.jpg", 80, 60);
        Intent crop = pickFromGallery(screen, Uri.fromFile(photo));
        // For a file Uri, the crop screen gets the file's own absolute path, with no copy made.
        assertEquals(photo.getAbsolutePath(), crop.getStringExtra("path"));

        // The crop screen's result is fed back with the same photo's path.
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("resultImage", photo.getAbsolutePath()));
        ImageView shown = screen.findViewById(R.id.imgUserImage);
        // The shown bitmap keeps the photo's width of 80 px.
        assertEquals(80, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        // The path is kept in the MY_PREF preferences under bitmapPath.
        assertEquals(photo.getAbsolutePath(), screen.getSharedPreferences("MY_PREF", 0).getString("bitmapPath", null));
        // The tutorial dialog comes up after the first cropped photo.
        Dialog tutorial = ShadowDialog.getLatestDialog();
        assertTrue(tutorial instanceof DialogTutorial);
        assertTrue(tutorial.isShowing());

        // Ticks the checkbox before closing with dialog_done_btn, so that the following pick
        // checks whether the tutorial comes back.
        tutorial.findViewById(R.id.cbxDialog).performClick();
        tutorial.findViewById(R.id.dialog_done_btn).performClick();
        assertFalse(tutorial.isShowing());
        shadowOf(screen).receiveResult(pickFromGallery(screen, Uri.fromFile(photo)), Activity.RESULT_OK,
                new Intent().putExtra("resultImage", photo.getAbsolutePath()));
        // After a second crop result, the tutorial that was turned off must still not be showing.
        assertFalse(tutorial.isShowing());
    }

    @Test
    public void photoFromAProviderWithoutAFilePathIsCopiedForTheCropScreen() throws Exception {
        grantStorage();
        ChooseImagesActivity screen = Robolectric.setupActivity(ChooseImagesActivity.class);
        File photo = AppFixtures.photo("shared.jpg", 80, 60);
        // A content Uri that has no file behind it.
        Uri shared = Uri.parse("content://photos.example/1");
        // the provider's row has no DATA column, as with a cloud-backed gallery item
        shadowOf(screen.getContentResolver()).setCursor(shared, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return -1; }
            // close does nothing, so the activity can close the cursor without failing.
            @Override public void close() { }
        });
        // The bytes the activity reads through the resolver for this Uri come from the photo file.
        shadowOf(screen.getContentResolver()).registerInputStream(shared, new FileInputStream(photo));
        String path = pickFromGallery(screen, shared).getStringExtra("path");
        // The crop screen's path must point to a new file holding a byte-for-byte copy of the
        // photo.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void doneNeedsACroppedPhotoThenOpensTheFrames() throws Exception {
        grantStorage();
        ChooseImagesActivity screen = Robolectric.setupActivity(ChooseImagesActivity.class);
        // Done with no cropped photo yet must show the toast and start nothing.
        screen.findViewById(R.id.btnDone).performClick();
        assertEquals(screen.getString(R.string.text_toast_message), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        File photo = AppFixtures.photo("picked.jpg", 80, 60);
        shadowOf(screen).receiveResult(pickFromGallery(screen, Uri.fromFile(photo)), Activity.RESULT_OK,
                new Intent().putExtra("resultImage", photo.getAbsolutePath()));
        screen.findViewById(R.id.btnDone).performClick();
        // Once a crop result has arrived, Done opens the frame grid.
        assertEquals(ChooseFrameActivity.class.getName(), nextStarted(screen));
    }

    @Test
    public void cameraAsksForStorageFirstThenHandsTheShotToTheCropScreen() {
        // The camera feature is reported as present, while storage is not yet granted.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ChooseImagesActivity screen = Robolectric.setupActivity(ChooseImagesActivity.class);
        choose(screen, R.id.imgCamera);
        // The camera choice must first ask for permissions instead of opening the camera.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertNotNull(request);
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());

        grantStorage();
        // The shadow only records permission requests, so the result is delivered by calling the
        // callback directly, with both permissions granted.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri's authority must be the app_id_string resource.
        assertEquals(screen.getString(R.string.app_id_string), output.getAuthority());

        // No data Intent is passed back with the camera's result, so the activity must find the
        // shot through the file it created.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        String path = crop.getStringExtra("path");
        assertTrue(path.endsWith(".jpg"));
        // The file must already exist, although nothing in the test wrote to it.
        assertTrue(new File(path).exists());
        // The provider Uri and the crop path must end in the same file name, so the camera and the
        // crop screen use the same file.
        assertTrue(output.getPath().endsWith(new File(path).getName()));
    }
}
