/*
 * Robolectric tests that drive the photo gallery and the activities list against a local
 * SchoolServer stub. A fresh stub is started before each test and stopped after it. Each test
 * signs in through the TestApp helpers, opens its screen from a home tile, and polls with waitFor
 * until the asynchronous loads land. The record helper then checks the shown rows against the
 * stub's JSON data, read while holding the server's lock. One test stops the stub and restarts it
 * on the same port, to show that a gallery page that failed to load is asked for again on a later
 * scroll.
 */
package com.niit.parentapp;

import static com.niit.parentapp.TestApp.click;
import static com.niit.parentapp.TestApp.row;
import static com.niit.parentapp.TestApp.text;
import static com.niit.parentapp.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.niit.parentapp.activity.GalleryActivity;
import com.niit.stub.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivitiesTest {
    private SchoolServer server;

    @Before
    public void startServer() throws Exception {
        // The test that must restart the server on the same address reads the bound port back with
        // port() instead of relying on this argument.
        server = SchoolServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs in and taps the home screen's tile; returns the screen it opens. */
    private Activity open(String tile) {
        Activity home = TestApp.home(server);
        TestApp.tile(home, tile);
        return TestApp.next(home);
    }

    /** The school's (else the first student's) record under key whose field has this value. */
    private JsonObject record(String key, String field, String value) {
        // The stub's JSON tree is shared with the server, so it is walked only while holding the
        // server's monitor, as every other read and write of server data in these tests does.
        synchronized (server) {
            JsonObject school = server.data().getAsJsonObject("school");
            // Always the first user's first student, matching the signed-in account that
            // TestApp.home uses.
            JsonObject student = server.data().getAsJsonArray("users").get(0).getAsJsonObject()
                    .getAsJsonArray("students").get(0).getAsJsonObject();
            // The school wins: if the school object has the key at all, the student's array is
            // never searched. For example, "gallery" is looked up only among the school's records
            // when the school has a gallery array.
            for (JsonElement e : (school.has(key) ? school : student).getAsJsonArray(key)) {
                if (e.getAsJsonObject().get(field).getAsString().equals(value)) {
                    return e.getAsJsonObject();
                }
            }
        }
        // Reached only after the lock is released and no element's field equalled the value; the
        // failure message carries all three arguments.
        throw new AssertionError("no " + key + " with " + field + " " + value);
    }

    @Test
    public void galleryLoadsMoreAlbumsOnScrollAndAThumbnailOpensThePagerWithPreviousNextAndClose() {
        Activity screen = open("Photo Gallery");
        RecyclerView albums = screen.findViewById(R.id.rvGallery);
        // three pages of two albums from page 0; each scroll to the end asks for the next
        waitFor(() -> {
            albums.scrollToPosition(albums.getAdapter().getItemCount() - 1);
            return albums.getAdapter().getItemCount() == 5;
        });
        // A set is used so that the check ignores the order in which the albums come back.
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < 5; i++) {
            shown.add(text(row(albums, i), R.id.tvHeader));
        }
        assertEquals(Set.of("Annual Day rehearsals", "Science Exhibition", "Sports Day", "Independence Day",
                "Field trip to Bannerghatta"), shown);

        View album = row(albums, 0);
        // An album's server record is found by matching its header text against the record's
        // description field.
        JsonObject data = record("gallery", "description", text(album, R.id.tvHeader));
        RecyclerView thumbnails = album.findViewById(R.id.rvImage);
        assertEquals(data.getAsJsonArray("photos").size(), thumbnails.getAdapter().getItemCount());
        // Tapping the second thumbnail (index 1) should open the pager dialog at that same index.
        row(thumbnails, 1).findViewById(R.id.ivImageGallery).performClick();
        Dialog pager = ShadowDialog.getLatestDialog();
        ViewPager photos = pager.findViewById(R.id.vp_picture_gallery);
        assertEquals(thumbnails.getAdapter().getItemCount(), photos.getAdapter().getCount());
        assertEquals(1, photos.getCurrentItem());
        // Two "previous" taps from index 1 end on 0, so the second tap on the first photo leaves
        // the pager where it is.
        pager.findViewById(R.id.iv_privious_picture).performClick();
        pager.findViewById(R.id.iv_privious_picture).performClick();
        assertEquals(0, photos.getCurrentItem());
        pager.findViewById(R.id.iv_next_picture).performClick();
        assertEquals(1, photos.getCurrentItem());
        // The close icon must dismiss the dialog, not just hide the pager.
        pager.findViewById(R.id.iv_cancle).performClick();
        assertFalse(pager.isShowing());
    }

    @Test
    @Config(qualifiers = "h240dp")
    public void aGalleryPageLostToANetworkFailureComesOnTheNextScroll() throws Exception {
        TestApp.home(server);
        // The activity is only created here, so the first page can load while the later lifecycle
        // steps, and the layout they bring, are held back.
        ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class).create();
        RecyclerView albums = gallery.get().findViewById(R.id.rvGallery);
        // Page 1 is asked for once page 0's albums are laid out on the (short) screen: the server
        // goes before that, then comes back for the next scroll.
        waitFor(() -> albums.getAdapter().getItemCount() == 2);
        // The dialog shown so far is remembered so the wait below can tell a later dialog from it.
        Dialog first = ShadowDialog.getLatestDialog();
        // Saved so the restarted stub listens where the app already sends requests.
        int port = server.port();
        server.stop();
        // Finishing the lifecycle lays the list out, which asks for page 1 from the stopped
        // server.
        gallery.start().postCreate(null).resume().visible();
        // Done once a newer dialog has appeared and been dismissed, meaning the failed request has
        // finished.
        waitFor(() -> ShadowDialog.getLatestDialog() != first && !ShadowDialog.getLatestDialog().isShowing());

        server = SchoolServer.start(port);
        waitFor(() -> {
            // Small scrolls, repeated on each poll, give the list the chance to ask again for the
            // lost page and then the last one, reaching five albums.
            albums.scrollBy(0, 100);
            return albums.getAdapter().getItemCount() == 5;
        });
    }

    @Test
    public void activityRowsExpandOneAtATimeAndSeeMoreAppendsTheNextPage() {
        Activity screen = open("Activities");
        RecyclerView rows = screen.findViewById(R.id.rvActivities);
        View first = row(rows, 0);
        // The first page holds eight activities, and every row starts collapsed.
        assertEquals(8, rows.getAdapter().getItemCount());
        assertEquals(View.GONE, first.findViewById(R.id.ll_details).getVisibility());
        first.findViewById(R.id.ivDetails).performClick();
        // The row is looked up again after the click rather than reusing the earlier view
        // reference.
        first = row(rows, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.ll_details).getVisibility());
        JsonObject data = record("activities", "activityName", text(first, R.id.tvActivity));
        assertEquals(data.get("activityDescription").getAsString(), text(first, R.id.tvRemarks));

        // Expanding the second row must collapse the first: only one row is open at a time.
        row(rows, 1).findViewById(R.id.ivDetails).performClick();
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.ll_details).getVisibility());
        assertEquals(View.VISIBLE, row(rows, 1).findViewById(R.id.ll_details).getVisibility());

        click(screen, R.id.tv_seeMore);
        // The next page adds a single row, nine in all, after which see-more is hidden because
        // nothing is left.
        waitFor(() -> rows.getAdapter().getItemCount() == 9);
        assertEquals(View.GONE, screen.findViewById(R.id.tv_seeMore).getVisibility());
    }
}
