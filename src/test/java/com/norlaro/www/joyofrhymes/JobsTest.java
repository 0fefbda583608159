/*
 * Drives MainActivity under Robolectric against a local HTTP catalogue that serves stubs/catalogue
 * on port 8642. It checks the card list, catalogue sync, offline behaviour, streaming, downloading
 * and the unlock purchase. Tests seed rows through one DBHelper on the application context before
 * open() launches the activity, so the rows are in place when the activity's sync asks for changes
 * since the last update time DBHelper reports. AppStart's helpers wait for background work and
 * fetch cards, started() reads the next activity the app launched, and player() builds
 * VideoViewAndroid from that intent.
 */
package com.norlaro.www.joyofrhymes;

import static com.norlaro.www.joyofrhymes.AppStart.card;
import static com.norlaro.www.joyofrhymes.AppStart.settle;
import static com.norlaro.www.joyofrhymes.AppStart.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.norlaro.www.joyofrhymes.activity.MainActivity;
import com.norlaro.www.joyofrhymes.activity.VideoViewAndroid;
import com.norlaro.www.joyofrhymes.database.DBHelper;
import com.norlaro.www.joyofrhymes.model.DatabaseModelData;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import billing.BillingService;
import catalogue.CatalogueServer;

/** The jobs of ../shared/JOBS.md, each from MainActivity with the catalogue stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * Root of the server started in startCatalogue, so this port and the one passed to
     * CatalogueServer.start must agree; store() builds each seeded row's video and image URLs from
     * it.
     */
    private static final String SERVER = "http://127.0.0.1:8642/";
    private HttpServer server;
    private Application app;
    private DBHelper db;

    @Before
    public void startCatalogue() throws Exception {
        server = CatalogueServer.start(new File("stubs/catalogue"), 8642);
        app = RuntimeEnvironment.getApplication();
        db = new DBHelper(app);
    }

    @After
    public void stopCatalogue() {
        server.stop(0);
        // paid is a static field in BillingService, so without this reset a test that pays would
        // leave every later test paid.
        BillingService.setPaid(false);
    }

    private MainActivity open() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // settle() lets CatalogueSync finish and then runs its onPostExecute on the main looper,
        // so the adapter already holds the synced rows when a test asserts.
        settle();
        return activity;
    }

    private void store(String id, String updatedAt, String download, String path) {
        // Seeded rows get status "1", created_at equal to updated_at and an empty deleted_at; the
        // image URL names missing<id>.png, and the first test expects such a card to fall back to
        // ic_default_image.
        db.insertVideoDatabase(id, "Stored " + id, SERVER + "rhyme" + id + ".mp4", SERVER + "missing" + id + ".png",
                "1", updatedAt, updatedAt, "", download, path);
    }

    private void offline() {
        // With no active network, MainActivity's onCreate check sees null and starts no sync; in
        // the streaming test this is set mid-play to make the player show its no-internet overlay.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private List<String> ids() {
        List<String> ids = new ArrayList<>();
        for (DatabaseModelData row : db.getAllData()) {
            ids.add(row.getDbVideoId());
        }
        return ids;
    }

    private Intent started() {
        // getNextStartedActivity removes the intent it returns, so successive calls give
        // successive launches, and it returns null when nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    private VideoViewAndroid player(Intent intent) {
        return Robolectric.buildActivity(VideoViewAndroid.class, intent).setup().get();
    }

    @Test
    public void openShowsOneCardPerRowWithItsImage() throws Exception {
        // A 2000 timestamp puts no lower bound on the sync, so card 0 is the seeded row with the
        // failed image and card 1 is a synced row whose image loaded at 160 pixels wide.
        store("9", "2000-01-01 00:00:00", "not_downloaded", "");
        MainActivity activity = open();

        RecyclerView list = activity.findViewById(R.id.main_recycler_view);
        assertEquals(5, list.getAdapter().getItemCount());
        ImageView failed = card(activity, 0).findViewById(R.id.main_image_view);
        assertEquals(R.drawable.ic_default_image, shadowOf(failed.getDrawable()).getCreatedFromResId());
        ImageView loaded = card(activity, 1).findViewById(R.id.main_image_view);
        assertNotEquals(R.drawable.ic_default_image, shadowOf(loaded.getDrawable()).getCreatedFromResId());
        assertEquals(160, ((BitmapDrawable) loaded.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void syncAsksSinceLastUpdateRefreshesKeepsDownloadsAndDropsInactive() throws Exception {
        // Seeded with updates on 2026-01-15 and 2026-01-20, the expected ids 3, 2, 4 show row 3
        // updated in place, rows 2 and 4 added as not_downloaded and row 5 dropped.
        store("3", "2026-01-15 00:00:00", "downloaded", "/stored/joyofrhyme3");
        store("5", "2026-01-20 00:00:00", "not_downloaded", "");
        MainActivity activity = open();

        // Entry 1 changed before 2026-01-20, so it is not sent; entry 5 is no longer active.
        assertEquals(List.of("3", "2", "4"), ids());
        DatabaseModelData refreshed = db.getAllData().get(0);
        assertEquals("Humpty Dumpty", refreshed.getDbVideoName());
        assertEquals("downloaded", refreshed.getDbVideoDownload());
        assertEquals("/stored/joyofrhyme3", refreshed.getDbVideoDownloadPath());
        assertEquals("not_downloaded", db.getAllData().get(1).getDbVideoDownload());
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.main_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void offlineShowsStoredListAndPlaysOnlyDownloads() throws Exception {
        store("1", "2000-01-01 00:00:00", "downloaded", "/stored/joyofrhyme1");
        store("2", "2000-01-01 00:00:00", "not_downloaded", "");
        offline();
        MainActivity activity = open();
        assertEquals(List.of("1", "2"), ids());

        // Row 2 is not downloaded, so while offline both its play and its download button must
        // show the no-internet dialog and launch nothing.
        card(activity, 1).findViewById(R.id.main_play).performClick();
        assertNoInternetDialogCloses();
        card(activity, 1).findViewById(R.id.main_download).performClick();
        assertNoInternetDialogCloses();
        assertNull(started());

        // Row 1 is downloaded, so it plays offline from its stored path rather than a URL.
        card(activity, 0).findViewById(R.id.main_play).performClick();
        VideoView video = player(started()).findViewById(R.id.VideoView);
        assertEquals("/stored/joyofrhyme1", shadowOf(video).getVideoPath());
    }

    private void assertNoInternetDialogCloses() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void playStreamsAndPlayerReturnsToTheList() throws Exception {
        MainActivity activity = open();
        card(activity, 0).findViewById(R.id.main_play).performClick();
        // Starting playback finishes the list activity, and started() then yields the intent that
        // opens VideoViewAndroid.
        assertTrue(activity.isFinishing());
        ActivityController<VideoViewAndroid> controller = Robolectric.buildActivity(VideoViewAndroid.class, started()).setup();
        VideoViewAndroid player = controller.get();

        AlertDialog buffering = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(buffering instanceof ProgressDialog && buffering.isShowing());
        assertEquals("Twinkle Twinkle Little Star", shadowOf(buffering).getTitle());
        VideoView video = player.findViewById(R.id.VideoView);
        assertEquals(SERVER + "rhyme1.mp4", shadowOf(video).getVideoURIString());
        // The test fires the prepared listener itself; the player must then dismiss the buffering
        // dialog, which is titled with the video name, and start playback.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertFalse(buffering.isShowing());
        assertTrue(video.isPlaying());

        // Completion and back press each launch MainActivity again and finish the player.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(player.isFinishing());
        player.onBackPressed();
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());

        // Once the player is gone, its connectivity poll is gone too.
        controller.destroy();
        offline();
        // The wait plus settle gives any connectivity check the player scheduled time to run;
        // after destroy the overlay must still be hidden.
        Thread.sleep(1500);
        settle();
        assertFalse(shown(player.getWindow().getDecorView(), R.id.main_no_internet));
    }

    @Test
    public void lostNetworkWhileStreamingShowsOverlayThatReturnsToTheList() throws Exception {
        MainActivity activity = open();
        card(activity, 0).findViewById(R.id.main_play).performClick();
        VideoViewAndroid player = player(started());
        offline();
        // Up to 40 settle rounds let the player notice the lost network; once the overlay shows,
        // the buffering dialog must be gone.
        for (int i = 0; i < 40 && !shown(player.getWindow().getDecorView(), R.id.main_no_internet); i++) {
            settle();
        }
        assertTrue(shown(player.getWindow().getDecorView(), R.id.main_no_internet));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        player.findViewById(R.id.main_ok_button).performClick();
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(player.isFinishing());
    }

    @Test
    public void downloadStoresTheFileMarksTheRowAndPlaysIt() throws Exception {
        MainActivity activity = open();
        card(activity, 0).findViewById(R.id.main_download).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        settle();

        // The download is expected under the app's data directory as
        // files/joyofrhyme/joyofrhyme<id>, byte for byte equal to the served file.
        String path = app.getApplicationInfo().dataDir + "/files/joyofrhyme/joyofrhyme1";
        assertArrayEquals(Files.readAllBytes(new File("stubs/catalogue/rhyme1.mp4").toPath()),
                Files.readAllBytes(new File(path).toPath()));
        DatabaseModelData row = db.getAllData().get(0);
        assertEquals("downloaded", row.getDbVideoDownload());
        assertEquals(path, row.getDbVideoDownloadPath());
        VideoView video = player(started()).findViewById(R.id.VideoView);
        assertEquals(path, shadowOf(video).getVideoPath());

        // A freshly opened list hides the download layout for a row marked downloaded.
        assertFalse(shown(card(open(), 0), R.id.main_layout_download));
    }

    @Test
    public void lockWhileUnpaidShowsTheBillingMessageAndStaysLocked() throws Exception {
        MainActivity activity = open();
        card(activity, 2).findViewById(R.id.main_image_lock).performClick();
        settle();

        // The toast text is the IabException message from BillingService, naming the item that was
        // asked for.
        assertEquals("Purchase of joy_of_rhymes_unlock_all failed: not paid", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(card(activity, 2), R.id.main_image_lock));
        // While unpaid, card 3 keeps its play and download layout hidden as well.
        assertFalse(shown(card(activity, 3), R.id.main_down_play_layout));
    }

    @Test
    public void lockAfterPaymentOpensEveryCardForGood() throws Exception {
        BillingService.setPaid(true);
        MainActivity activity = open();
        card(activity, 3).findViewById(R.id.main_image_lock).performClick();
        settle();

        // Both the activity that bought the unlock, re-listed by showList, and a newly opened one,
        // which relies on the preference saved in onClickOfLockInList, must show cards 0 to 3
        // open.
        for (MainActivity shown : new MainActivity[]{activity, open()}) {
            for (int i = 0; i < 4; i++) {
                assertFalse(shown(card(shown, i), R.id.main_image_lock));
                assertTrue(shown(card(shown, i), R.id.main_down_play_layout));
            }
        }
    }
}
