/*
 * Opens CropImageActivity on a 200x100 quadrant photo. setUp grants storage and runs AsyncTasks
 * inline, so a task's background work finishes on the test thread, while its onPostExecute waits
 * for AppFixtures.idle. Native graphics mode makes bitmaps decode and draw for real, so the colour
 * checks read actual pixels.
 */
package com.alrerex.pfsingleportrait;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;

import com.alrerex.pfsingleportrait.customComponents.DialogExit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static com.alrerex.pfsingleportrait.AppFixtures.assertColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageTest {
    private File photo;

    @Before
    public void setUp() throws Exception {
        AppFixtures.grantStorage();
        AppFixtures.runAsyncTasksInline();
        // The photo is wide: each quadrant is 100x50, with red in the top-left and yellow in the
        // bottom-right.
        photo = AppFixtures.photo("wide.jpg", 200, 100);
    }

    private CropImageActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class).putExtra("path", photo.getAbsolutePath());
        return Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
    }

    @Test
    public void doneReturnsTheSquareCutOfThePhotoAsTurnedByExifAndTheRotateButton() throws Exception {
        // the camera stood upright: the wide stored photo is shown turned a quarter to the right
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        // Marking the file ROTATE_90 makes the stored 200x100 photo display as 100 wide and 200
        // tall.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        CropImageActivity crop = open();
        // Rotating left takes back the quarter turn, so what is cropped is again the photo as
        // stored, 200x100.
        crop.findViewById(R.id.imgRotateLeft).performClick();
        crop.findViewById(R.id.btnDone).performClick();
        // Runs the posted work, including the save task's onPostExecute, which sets the result.
        AppFixtures.idle();

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        String path = shadowOf(crop).getResultIntent().getStringExtra("resultImage");
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap result = BitmapFactory.decodeFile(path, options);
        // The options are filled in by the decode, so outMimeType shows the saved result is a
        // JPEG.
        assertEquals("image/jpeg", options.outMimeType);
        // The square's side is the shorter side, 100, and it is cut from the middle, x 50 to 150.
        // Pixel (25, 25) of the result is (75, 25) of the stored photo, in the red quadrant; (75,
        // 75) of the result is (125, 75), in the yellow one.
        assertEquals(100, result.getWidth());
        assertEquals(100, result.getHeight());
        // turned back to wide, the middle square holds the photo's middle as it was stored
        assertColor(Color.RED, result.getPixel(25, 25));
        assertColor(Color.BLUE, result.getPixel(75, 25));
        assertColor(Color.GREEN, result.getPixel(25, 75));
        assertColor(Color.YELLOW, result.getPixel(75, 75));
        assertTrue(crop.isFinishing());
    }

    @Test
    public void backAsksBeforeLeaving() {
        CropImageActivity crop = open();
        crop.findViewById(R.id.imgBack).performClick();
        // Back does not finish at once: it shows DialogExit, and only its btnOk makes the screen
        // finish.
        DialogExit dialog = (DialogExit) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(!crop.isFinishing());
        dialog.findViewById(R.id.btnOk).performClick();
        assertTrue(crop.isFinishing());
    }

    @Test
    public void deniedForGoodItAsksOnceThenPointsToSettingsAndBackLeaves() {
        // Both storage permissions are denied before the screen opens, so it has to ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CropImageActivity crop = open();
        ShadowActivity.PermissionsRequest request = shadowOf(crop).getLastRequestedPermission();
        // The shadow only records the request, so the denial is delivered by calling the callback
        // directly.
        crop.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // assertSame shows that no second request was made after the denial.
        assertSame(request, shadowOf(crop).getLastRequestedPermission());
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(settings.isShowing());
        // Even after the alert's positive button is pressed, back must still make the screen
        // finish.
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        crop.onBackPressed();
        assertTrue(crop.isFinishing());
    }
}
