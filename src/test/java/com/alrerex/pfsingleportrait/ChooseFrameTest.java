/*
 * Checks the two ways the frame grid hands back a choice. Opened with editor=false, a click starts
 * EditorActivity with the frame's index and finishes. Opened with editor=true, a click starts
 * nothing and finishes with RESULT_OK and the index.
 */
package com.alrerex.pfsingleportrait;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChooseFrameTest {

    private ChooseFrameActivity open(boolean fromEditor) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseFrameActivity.class).putExtra("editor", fromEditor);
        ChooseFrameActivity screen = Robolectric.buildActivity(ChooseFrameActivity.class, intent).setup().get();
        // Runs the posted main-looper work so the RecyclerView lays out its rows;
        // findViewHolderForAdapterPosition returns null for a row that is not laid out.
        AppFixtures.idle();
        return screen;
    }

    private static void clickFrame(Activity screen, int position) {
        RecyclerView frames = screen.findViewById(R.id.recyclerFrames);
        // The click goes to the imgFrame view inside the row, not to the row itself.
        frames.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imgFrame).performClick();
    }

    @Test
    public void gridShowsEveryFrameAndTheSecondOpensTheEditorOnIt() {
        ChooseFrameActivity screen = open(false);
        RecyclerView frames = screen.findViewById(R.id.recyclerFrames);
        // The frames_num string resource holds the expected frame count as text.
        assertEquals(Integer.parseInt(screen.getString(R.string.frames_num)), frames.getAdapter().getItemCount());
        clickFrame(screen, 1);
        Intent editor = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        // The default of -1 makes a missing extra fail instead of matching position 0.
        assertEquals(1, editor.getIntExtra("position", -1));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void openedFromTheEditorItReturnsThePosition() {
        ChooseFrameActivity screen = open(true);
        clickFrame(screen, 2);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(2, shadowOf(screen).getResultIntent().getIntExtra("position", -1));
        assertTrue(screen.isFinishing());
    }
}
