/*
 * Robolectric tests, with native graphics so that views draw real pixels, drive EditorActivity
 * through photo placement, gestures, filters, overlays, saving, leaving and sharing. setUp stores
 * a 100×100 photo's path under MY_PREF/bitmapPath and starts the editor on frame position 0. It
 * keeps the image area, which every pixel check screenshots. anchor works out where a frame's
 * anchor lands once the frame is scaled to cover that area, and assertPhotoAt samples the
 * screenshot 20 px around such a point. drag, pinch and clickItem feed in input as a user would,
 * so each check follows real touch and click handling.
 */
package com.alrerex.pfsingleportrait;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrerex.pfsingleportrait.customComponents.DialogExit;
import com.alrerex.pfsingleportrait.helper.ImageHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.alrerex.pfsingleportrait.AppFixtures.assertColor;
import static com.alrerex.pfsingleportrait.AppFixtures.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
    private EditorActivity editor;
    /**
     * The image area, relativeImagesHolder. Both the screenshots and the anchor maths use its
     * laid-out size, so it must be read after setup and idle.
     */
    private View images;

    @Before
    public void setUp() throws Exception {
        AppFixtures.grantStorage();
        AppFixtures.runAsyncTasksInline();
        File photo = AppFixtures.photo("cropped.png", 100, 100);
        // Written with commit(), which is synchronous, before the activity is built, so the path
        // is stored before the editor starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("MY_PREF", 0).edit().putString("bitmapPath", photo.getAbsolutePath()).commit();
        // Position 0 is the first frame; anchor(0) later reads the matching frame1 array.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class).putExtra("position", 0);
        editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        // Drains queued main-thread work before the image area is looked up and measured.
        idle();
        images = editor.findViewById(R.id.relativeImagesHolder);
    }

    /** Frame position's anchor in the image area: the frame covers the area, centred. */
    private int[] anchor(int position) {
        Resources res = editor.getResources();
        int[] size = res.getIntArray(R.array.frame_size);
        // frame1, frame2 and so on hold each frame's anchor as (x, y) in frame_size units.
        // position is zero-based, so position 2 reads frame3.
        int[] at = res.getIntArray(res.getIdentifier("frame" + (position + 1), "array", editor.getPackageName()));
        // Taking the larger ratio makes the frame cover the area. For a 400×300 area and a 200×100
        // frame, scale = max(2, 3) = 3, giving a 600×300 frame that overflows by 200 px across.
        float scale = Math.max((float) images.getWidth() / size[0], (float) images.getHeight() / size[1]);
        int width = (int) (size[0] * scale), height = (int) (size[1] * scale);
        // The anchor is scaled into the frame, minus half the overflow because the frame is
        // centred. In that example an anchor at (100, 50) maps to 600*100/200 - 100 = 200 and
        // 300*50/100 - 0 = 150. Integer division truncates, so results can be a pixel short.
        return new int[]{width * at[0] / size[0] - (width - images.getWidth()) / 2, height * at[1] / size[1] - (height - images.getHeight()) / 2};
    }

    /** The photo's four quadrants lie around (x, y), left and right swapped when mirrored. */
    private void assertPhotoAt(int x, int y, boolean mirrored) {
        Bitmap shot = ImageHelper.getBitmapFromView(images);
        // Mirroring swaps which side the red/green and blue/yellow quadrants sit on, so the two
        // offsets trade places. Each sample lands in its quadrant only while the photo reaches
        // more than 20 px from its centre.
        int left = mirrored ? x + 20 : x - 20, right = mirrored ? x - 20 : x + 20;
        assertColor(Color.RED, shot.getPixel(left, y - 20));
        assertColor(Color.BLUE, shot.getPixel(right, y - 20));
        assertColor(Color.GREEN, shot.getPixel(left, y + 20));
        assertColor(Color.YELLOW, shot.getPixel(right, y + 20));
    }

    /** The photo view that the editor adds to relativeHolder. */
    private View sticker() {
        // Index 0 relies on the photo being the holder's first child.
        return ((ViewGroup) editor.findViewById(R.id.relativeHolder)).getChildAt(0);
    }

    /**
     * Sends down, move and up for one pointer, in that order and 10 ms apart. The test expects the
     * sticker to shift by exactly the finger's offset.
     */
    private void drag(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** Two fingers on a line through (x, y), moving from halfFrom to halfTo away from it. */
    private void pinch(View view, float x, float y, float halfFrom, float halfTo) {
        long now = SystemClock.uptimeMillis();
        // PointerProperties ids default to 0, so only the second finger needs its id set.
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        // halves[i] is the half-gap at step i: down and pointer-down use halfFrom, move and
        // pointer-up use halfTo. With 80 and 20 the fingers close from 160 px apart to 40.
        float[] halves = {halfFrom, halfFrom, halfTo, halfTo};
        // A pointer action carries the index of the finger it concerns above
        // ACTION_POINTER_INDEX_SHIFT; index 1 marks the second finger going down and up.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = x - halves[i];
            at[1].x = x + halves[i];
            at[0].y = at[1].y = y;
            // The first event carries one pointer and the rest carry two, matching a second finger
            // joining after the first.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i, actions[i], i == 0 ? 1 : 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    private void clickItem(int recyclerId, int position) {
        RecyclerView list = editor.findViewById(recyclerId);
        // Works only for rows already bound: findViewHolderForAdapterPosition gives null for an
        // unbound position, and the chained call then throws.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imgFilter).performClick();
        idle();
    }

    @Test
    public void photoSitsAtTheFrameAnchorMovesWithTheFingerMirrorsAndFollowsANewFrame() {
        // The photo starts centred on frame 0's anchor. A (30, 25) drag moves it by the same
        // amount, and mirroring flips it in place.
        int[] at = anchor(0);
        assertPhotoAt(at[0], at[1], false);

        drag(sticker(), at[0], at[1], at[0] + 30, at[1] + 25);
        assertPhotoAt(at[0] + 30, at[1] + 25, false);

        editor.findViewById(R.id.imgMirror).performClick();
        assertPhotoAt(at[0] + 30, at[1] + 25, true);

        editor.findViewById(R.id.imgChangeFrame).performClick();
        Intent chooseFrame = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(ChooseFrameActivity.class.getName(), chooseFrame.getComponent().getClassName());
        assertTrue(chooseFrame.getBooleanExtra("editor", false));
        // The chosen frame comes back as an activity result with position 2, so the photo must
        // move to that frame's anchor and stay mirrored.
        shadowOf(editor).receiveResult(chooseFrame, Activity.RESULT_OK, new Intent().putExtra("position", 2));
        int[] next = anchor(2);
        // Frame 2's anchor must lie below the dragged spot, so the last check proves the photo
        // followed the new frame rather than staying put.
        assertTrue(next[1] > at[1] + 25);
        assertPhotoAt(next[0], next[1], true);
    }

    @Test
    public void twoFingersPinchThePhotoSmaller() {
        int[] at = anchor(0);
        // 60 px left of the anchor is in the red quadrant before the pinch. After the fingers end
        // a quarter as far apart, the photo should have shrunk past this point, leaving white
        // background there.
        int outside = at[0] - 60;
        assertColor(Color.RED, ImageHelper.getBitmapFromView(images).getPixel(outside, at[1] - 20));
        pinch(sticker(), at[0], at[1], 80, 20);
        assertPhotoAt(at[0], at[1], false);
        assertColor(Color.WHITE, ImageHelper.getBitmapFromView(images).getPixel(outside, at[1] - 20));
    }

    @Test
    public void filterItemMovesTheMarkAndThePhotoTakesTheRenderedBitmap() {
        Bitmap before = ImageHelper.getBitmapFromView(images);
        // Opens the filter list, whose row 2 is then clicked.
        editor.findViewById(R.id.imgFilter).performClick();
        clickItem(R.id.recyclerFilter, 2);
        RecyclerView filters = editor.findViewById(R.id.recyclerFilter);
        assertEquals(View.VISIBLE, filters.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imgFilterSel).getVisibility());
        // Checking row 0 as well shows that the mark moved rather than a second one being added.
        assertEquals(View.GONE, filters.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgFilterSel).getVisibility());
        // the GPU stand-in renders no shader: the photo comes back as it went in
        assertTrue(before.sameAs(ImageHelper.getBitmapFromView(images)));
    }

    @Test
    public void overlayItemShowsTheOverlayAndItemZeroHidesIt() {
        editor.findViewById(R.id.imgOverlay).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.recyclerOverlay).getVisibility());
        // Lets the overlay list bind its rows before clickItem looks them up.
        idle();
        clickItem(R.id.recyclerOverlay, 1);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.imgBigOverlay).getVisibility());
        clickItem(R.id.recyclerOverlay, 0);
        // Item 0 hides the overlay as INVISIBLE, not GONE, so the view keeps its layout space.
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.imgBigOverlay).getVisibility());
    }

    @Test
    public void saveAsksFirstThenAddsAWorkThatMyWorkListsAndBackLeaves() {
        editor.findViewById(R.id.imgSave).performClick();
        // The cast fails if the latest dialog is not a DialogExit, so this also checks the dialog
        // type.
        DialogExit ask = (DialogExit) ShadowDialog.getLatestDialog();
        assertEquals("Save current work?", ((TextView) ask.findViewById(R.id.dialog_exit_tittle)).getText().toString());
        ask.findViewById(R.id.btnOk).performClick();
        // Lets the save finish before the folder is listed.
        idle();
        // Works are saved under Pictures/<app name> on external storage, the folder MyWorkTest
        // fills by hand. Exactly one file means exactly one save.
        File works = new File(Environment.getExternalStorageDirectory(), "Pictures/" + editor.getString(R.string.app_name));
        assertEquals(1, works.listFiles().length);
        assertEquals(editor.getString(R.string.text_toast_save_message), ShadowToast.getTextOfLatestToast());

        // After a save, back finishes at once with no dialog, unlike backAsksToLeaveAndOkFinishes.
        // A freshly started MyWorkActivity must then list the saved work.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        MyWorkActivity myWork = Robolectric.setupActivity(MyWorkActivity.class);
        assertEquals(1, ((RecyclerView) myWork.findViewById(R.id.recyclerMyWork)).getAdapter().getItemCount());
    }

    @Test
    public void backAsksToLeaveAndOkFinishes() {
        // With nothing saved, back only shows the dialog; the activity finishes once OK is
        // clicked.
        editor.onBackPressed();
        DialogExit ask = (DialogExit) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertFalse(editor.isFinishing());
        ask.findViewById(R.id.btnOk).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void shareOpensTheShareScreenWithAPngOfTheImageArea() {
        editor.findViewById(R.id.imgShare).performClick();
        // Lets the PNG be written before the started intent is read.
        idle();
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // decodeFile sets options.outMimeType from the file's content, not its name. The PNG must
        // match the image area's size exactly.
        Bitmap png = BitmapFactory.decodeFile(share.getStringExtra("tmpPath"), options);
        assertEquals("image/png", options.outMimeType);
        assertEquals(images.getWidth(), png.getWidth());
        assertEquals(images.getHeight(), png.getHeight());
    }
}
