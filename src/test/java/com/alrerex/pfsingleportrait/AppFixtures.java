/*
 * Static helpers shared by the Robolectric tests. They set up shadow state on the test application
 * and the main looper, and they build photos whose quadrant colours later checks compare through
 * assertColor. A test that needs AsyncTasks to run inline must call runAsyncTasksInline before the
 * activity starts its tasks.
 */
package com.alrerex.pfsingleportrait;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: permissions, photos, the main looper and colour checks. */
final class AppFixtures {

    /**
     * A private constructor, since the class holds only static helpers.
     */
    private AppFixtures() {
    }

    /**
     * Both storage permissions are granted on the shadow application, so permission checks against
     * them report granted.
     */
    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** AsyncTasks run in the calling thread; their onPostExecute waits for the main looper. */
    static void runAsyncTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void idle() {
        // Runs the tasks on the paused main looper that are already due; tasks posted with a delay
        // stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        // Moves the shadow clock forward by millis and runs every task that falls due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * A photo in four quadrants: red top left, blue top right, green bottom left, yellow bottom
     * right; saved as PNG, or JPEG for any other name.
     */
    static File photo(String name, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int[] colors = {Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW};
        for (int i = 0; i < 4; i++) {
            paint.setColor(colors[i]);
            // i % 2 picks the column and i / 2 picks the row. For i = 3 on a 200x100 photo, left =
            // 1*200/2 = 100 and top = 1*100/2 = 50, which is the yellow bottom-right quadrant.
            int left = i % 2 * width / 2, top = i / 2 * height / 2;
            canvas.drawRect(left, top, left + width / 2, top + height / 2, paint);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only a name ending exactly in lower-case .png gives PNG. Even at quality 100, JPEG
            // shifts colours a little, which is why assertColor has a tolerance.
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    static void assertColor(int expected, int actual) {
        // Sums the differences of the three colour channels and ignores alpha. Pure red against
        // (230, 30, 20) gives 25 + 30 + 20 = 75, which is under 90 and passes.
        int distance = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        // Masking with 0xFFFFFF drops alpha, so both colours print as six hex digits.
        assertTrue(String.format("expected #%06X, was #%06X", expected & 0xFFFFFF, actual & 0xFFFFFF), distance < 90);
    }

    static String nextStarted(Activity activity) {
        // If no activity was started, getNextStartedActivity is null and the call throws, which
        // fails the test.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
