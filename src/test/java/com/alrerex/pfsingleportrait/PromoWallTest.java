/*
 * Robolectric tests for PromoWall, whose data comes from the address in cross_promotion_link.
 * startServer runs Python's http.server over stubs/promo on that link's host and port, then waits
 * until a socket connects; stopServer ends the process after each test. One test checks the list
 * rows, the featured app and a row's market link against the served data. The other runs with no
 * server and expects the empty text in place of the list.
 */
package com.alrerex.pfsingleportrait;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alrerex.pfsingleportrait.promotion.PromoWall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.Socket;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PromoWallTest {
    /**
     * Set only by startServer, so stopServer does nothing for tests that never start one.
     */
    private Process server;

    @Before
    public void setUp() {
        AppFixtures.runAsyncTasksInline();
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.destroy();
            // waitFor() blocks until the process has exited, so the port is free before a later
            // test binds it.
            server.waitFor();
        }
    }

    /** The README's stand-in server for stubs/promo, on the address that cross_promotion_link names. */
    private void startServer() throws Exception {
        URL link = new URL(RuntimeEnvironment.getApplication().getString(R.string.cross_promotion_link));
        // Host and port come from the link itself, so the server listens where the link points.
        // Discarding the output keeps an unread pipe from filling and stalling the server.
        server = new ProcessBuilder("python3", "-m", "http.server", String.valueOf(link.getPort()),
                "--bind", link.getHost(), "--directory", "stubs/promo")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Tries up to 101 connections 100 ms apart, about ten seconds, then rethrows the last
        // failure. The first connect that succeeds shows the server is listening.
        for (int tries = 0; ; tries++) {
            try (Socket ignored = new Socket(link.getHost(), link.getPort())) {
                return;
            } catch (java.io.IOException notYet) {
                if (tries == 100) throw notYet;
                Thread.sleep(100);
            }
        }
    }

    private PromoWall open() {
        PromoWall wall = Robolectric.setupActivity(PromoWall.class);
        AppFixtures.idle();
        return wall;
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.promo_item_title)).getText().toString();
    }

    @Test
    public void listsTheOtherAppsAndTheFeaturedOneAndARowOpensItsLink() throws Exception {
        startServer();
        PromoWall wall = open();
        RecyclerView list = wall.findViewById(R.id.promo_recycler);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Sketch Camera", title(list, 0));
        assertEquals("Collage Maker", title(list, 1));
        assertEquals(View.VISIBLE, wall.findViewById(R.id.promo_app).getVisibility());
        assertEquals("Sticker Studio", ((TextView) wall.findViewById(R.id.one_app_title)).getText().toString());

        // Row 1 opens its app's store page: ACTION_VIEW on a market: link.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(wall).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("market://details?id=com.example.collagemaker", open.getDataString());
    }

    @Test
    public void withTheServerDownTheEmptyTextShowsInsteadOfTheList() {
        // No server is started here, so loading fails and the screen must fall back to the empty
        // text.
        PromoWall wall = open();
        assertEquals(View.VISIBLE, wall.findViewById(R.id.emptyListText).getVisibility());
        assertEquals(View.GONE, wall.findViewById(R.id.promo_recycler).getVisibility());
    }
}
