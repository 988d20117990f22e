/*
 * Opens each list screen with a single extra set to "none", clicks that screen's own back view and
 * checks that the activity is finishing. Only ShareActivity gets a different extra key, tmpPath.
 */
package com.alrerex.pfsingleportrait;

import android.app.Activity;
import android.content.Intent;

import com.alrerex.pfsingleportrait.promotion.PromoWall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

/** The ad stand-in shows no interstitial, so each screen's own back button leaves at once. */
@RunWith(RobolectricTestRunner.class)
public class BackTest {

    private static void assertBackLeaves(Class<? extends Activity> screen, int backButton, String extra) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(extra, "none");
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        activity.findViewById(backButton).performClick();
        // The screen's simple class name is the failure message, so a failure names the screen
        // that stayed open.
        assertTrue(screen.getSimpleName(), activity.isFinishing());
    }

    @Test
    public void everyListScreenLeavesByItsBackButton() {
        // With AsyncTasks run inline, background work started during setup() finishes before
        // setup() returns.
        AppFixtures.runAsyncTasksInline();
        assertBackLeaves(ChooseImagesActivity.class, R.id.imgBack, "unused");
        assertBackLeaves(ChooseFrameActivity.class, R.id.imgBack, "unused");
        assertBackLeaves(MyWorkActivity.class, R.id.imgBack, "unused");
        assertBackLeaves(ShareActivity.class, R.id.imgBack, "tmpPath");
        assertBackLeaves(PromoWall.class, R.id.promo_back_button, "unused");
    }
}
