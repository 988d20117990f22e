/*
 * Robolectric tests for the saved-works list, with storage granted in setUp before any activity
 * starts. saveTwo places two 20×20 PNGs named Work_<number>.png in Pictures/<app name> on external
 * storage. open() starts MyWorkActivity and idles, and clickFirst taps row 0's frame and returns
 * the dialog that opens. The tests cover ordering with sharing, deleting, and the case with no
 * folder.
 */
package com.alrerex.pfsingleportrait;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyWorkTest {
    /**
     * setUp only builds this path; the folder exists only if a test creates it.
     */
    private File works;

    @Before
    public void setUp() {
        AppFixtures.grantStorage();
        works = new File(Environment.getExternalStorageDirectory(),
                "Pictures/" + RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }

    private MyWorkActivity open() {
        MyWorkActivity myWork = Robolectric.setupActivity(MyWorkActivity.class);
        AppFixtures.idle();
        return myWork;
    }

    /** Clicks the first row and returns the delete/share dialog it opens. */
    private Dialog clickFirst(MyWorkActivity myWork) {
        RecyclerView list = myWork.findViewById(R.id.recyclerMyWork);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgFrame).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private File[] saveTwo() throws Exception {
        // Nothing else creates the folder before the activity runs, so it is made here.
        works.mkdirs();
        File older = AppFixtures.photo("older.png", 20, 20), newer = AppFixtures.photo("newer.png", 20, 20);
        // saved[1], with the larger number in its name, is the work the tests expect in row 0.
        File[] saved = {new File(works, "Work_1700000000000.png"), new File(works, "Work_1700000005000.png")};
        // renameTo returns false rather than throwing when a move fails, so its result must be
        // asserted.
        assertTrue(older.renameTo(saved[0]) && newer.renameTo(saved[1]));
        return saved;
    }

    @Test
    public void newestWorkComesFirstAndShareOpensIt() throws Exception {
        File[] saved = saveTwo();
        MyWorkActivity myWork = open();
        Dialog dialog = clickFirst(myWork);
        dialog.findViewById(R.id.imgShare).performClick();
        Intent share = shadowOf(myWork).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // Share hands over the saved file's own path as tmpPath, the extra ShareTest starts
        // ShareActivity with, and closes the dialog.
        assertEquals(saved[1].getAbsolutePath(), share.getStringExtra("tmpPath"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void deleteRemovesTheFileAndItsRow() throws Exception {
        File[] saved = saveTwo();
        MyWorkActivity myWork = open();
        clickFirst(myWork).findViewById(R.id.imgDelete).performClick();
        // Only the clicked row's file is removed: the newer one goes, the older stays, and the
        // adapter drops to one row.
        assertFalse(saved[1].exists());
        assertTrue(saved[0].exists());
        assertEquals(1, ((RecyclerView) myWork.findViewById(R.id.recyclerMyWork)).getAdapter().getItemCount());
        assertEquals(myWork.getString(R.string.toast_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoFolderTheListIsEmpty() {
        // The folder must be absent for this to exercise the no-folder path.
        assertFalse(works.exists());
        MyWorkActivity myWork = open();
        assertEquals(0, ((RecyclerView) myWork.findViewById(R.id.recyclerMyWork)).getAdapter().getItemCount());
    }
}
