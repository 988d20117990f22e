/*
 * Robolectric tests for the launcher screen. launch() checks that the package's launch intent
 * names HomeScreenActivity and builds that activity from the intent. The tests check the three
 * buttons and the three dynamic shortcuts. They also time the loading overlay by idling for set
 * spans, including across a pause and resume.
 */
package com.alrerex.pfsingleportrait;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.View;

import com.alrerex.pfsingleportrait.promotion.PromoWall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import static com.alrerex.pfsingleportrait.AppFixtures.idleFor;
import static com.alrerex.pfsingleportrait.AppFixtures.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private ActivityController<HomeScreenActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails early if the launcher entry names another activity, since every test builds
        // HomeScreenActivity.
        assertEquals(HomeScreenActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(HomeScreenActivity.class, launch).setup();
    }

    @Test
    public void buttonsOpenTheirScreensShortcutsAreSetAndBackFinishes() {
        HomeScreenActivity home = launch().get();
        // Each click is checked before the next one, so a button that starts nothing or the wrong
        // screen fails at its own step.
        home.findViewById(R.id.btnStart).performClick();
        assertEquals(ChooseImagesActivity.class.getName(), nextStarted(home));
        home.findViewById(R.id.btnMyWork).performClick();
        assertEquals(MyWorkActivity.class.getName(), nextStarted(home));
        home.findViewById(R.id.btnMoreApps).performClick();
        assertEquals(PromoWall.class.getName(), nextStarted(home));

        // Keying by id makes the checks independent of the order getDynamicShortcuts returns. A
        // duplicate id would collapse into one entry and fail the size check.
        Map<String, Intent> shortcuts = new HashMap<>();
        for (ShortcutInfo shortcut : home.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            shortcuts.put(shortcut.getId(), shortcut.getIntent());
        }
        assertEquals(3, shortcuts.size());
        assertEquals(HomeScreenActivity.class.getName(), shortcuts.get("id0").getComponent().getClassName());
        assertEquals(PromoWall.class.getName(), shortcuts.get("id1").getComponent().getClassName());
        // id2 opens the channel link from resources by action and data, not by naming a component.
        assertEquals(Intent.ACTION_VIEW, shortcuts.get("id2").getAction());
        assertEquals(home.getString(R.string.link_to_channel), shortcuts.get("id2").getDataString());

        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void loadingScreenStaysForTheLoadingTimeThenGoes() {
        HomeScreenActivity home = launch().get();
        View loading = home.findViewById(R.id.loading_holder);
        // Still visible 2900 ms in and gone 3900 ms in, so the loading time lies between these
        // bounds.
        idleFor(2900);
        assertEquals(View.VISIBLE, loading.getVisibility());
        idleFor(1000);
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void timePausedDoesNotCountAndComingBackHandsOverToTheOneSecondTimer() {
        ActivityController<HomeScreenActivity> controller = launch();
        View loading = controller.get().findViewById(R.id.loading_holder);
        idleFor(1000);
        // 1000 ms run before the pause, and the 10000 ms spent paused must not count toward hiding
        // the overlay.
        controller.pause();
        idleFor(10000);
        assertEquals(View.VISIBLE, loading.getVisibility());

        controller.resume();
        // After resume the overlay goes between 900 and 1100 ms, a one-second timer. This is
        // sooner than the at least 1900 ms the first timer would still have had left.
        idleFor(900);
        assertEquals(View.VISIBLE, loading.getVisibility());
        idleFor(200);
        assertEquals(View.GONE, loading.getVisibility());
        // The buttons still work after that handover.
        controller.get().findViewById(R.id.btnStart).performClick();
        assertEquals(ChooseImagesActivity.class.getName(), nextStarted(controller.get()));
    }
}
