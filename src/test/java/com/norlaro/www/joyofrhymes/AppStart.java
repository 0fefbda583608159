package com.norlaro.www.joyofrhymes;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norlaro.www.joyofrhymes.activity.MainActivity;
import com.norlaro.www.joyofrhymes.database.DBHelper;
import com.norlaro.www.joyofrhymes.model.DatabaseModelData;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import catalogue.CatalogueServer;

/**
 * The start: Robolectric is the host. Serves the sample catalogue from stubs/, launches MainActivity
 * as Android would, lets the sync finish and prints each card shown. It clicks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        HttpServer server = CatalogueServer.start(new File("stubs/catalogue"), 8642);
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            settle();
            List<DatabaseModelData> rows = new DBHelper(activity).getAllData();
            for (int i = 0; i < rows.size(); i++) {
                View card = card(activity, i);
                System.out.println("card " + (i + 1) + ": " + rows.get(i).getDbVideoName() + "; "
                        + (shown(card, R.id.main_image_lock) ? "locked" : "playable") + "; download button "
                        + (shown(card, R.id.main_down_play_layout) && shown(card, R.id.main_layout_download) ? "shown" : "not shown"));
            }
        } finally {
            server.stop(0);
        }
    }

    /** Lets the background tasks end, then runs what they left for the main thread. */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 200 && (i < 4 || pool.getActiveCount() > 0); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    /** The card at this position, scrolled into view. */
    public static View card(MainActivity activity, int position) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.main_recycler_view);
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static boolean shown(View parent, int id) {
        return parent.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
