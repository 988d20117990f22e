/*
 * Robolectric tests for ShareActivity, started with a 40×40 PNG's path in the tmpPath extra. The
 * generic share button sends that file as image/png. A button for an app that is not installed
 * only shows a toast. With no active network, the share button shows the no-internet toast and
 * starts nothing.
 */
package com.alrerex.pfsingleportrait;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private File work;
    private ShareActivity share;

    @Before
    public void setUp() throws Exception {
        work = AppFixtures.photo("tmp.png", 40, 40);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("tmpPath", work.getAbsolutePath());
        share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    @Test
    public void shareButtonSendsTheFileWithItsMimeType() {
        share.findViewById(R.id.imgShare).performClick();
        Intent send = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // EXTRA_STREAM is the file: Uri of the very path passed in tmpPath.
        assertEquals(Uri.fromFile(work), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void appThatIsNotInstalledGetsNothing() {
        // Robolectric's package manager has no Facebook app installed by default, so this takes
        // the not-installed branch.
        share.findViewById(R.id.imgFacebook).performClick();
        assertEquals("Facebook is not installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(share).getNextStartedActivity());
    }

    @Test
    public void offlineShowsTheNoInternetToast() {
        // A null active network is the offline case; the toast must come before any intent is
        // started.
        shadowOf((ConnectivityManager) share.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        share.findViewById(R.id.imgShare).performClick();
        assertEquals(share.getString(R.string.text_toast_no_internet), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(share).getNextStartedActivity());
    }
}
