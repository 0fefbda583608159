package com.norlaro.www.joyofrhymes.activity;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norlaro.www.joyofrhymes.R;
import com.norlaro.www.joyofrhymes.adapter.AdapterRecyclerView;
import com.norlaro.www.joyofrhymes.database.DBHelper;
import com.norlaro.www.joyofrhymes.util.IabException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import billing.BillingService;

/**
 * The launcher. Shows one card per stored video, syncs the catalogue from the server when online
 * and then shows the list again. Keeps itself for getInstance(), which the cards and the player
 * use.
 */
public class MainActivity extends Activity {
    private static final String PURCHASE_ITEM = "joy_of_rhymes_unlock_all";
    private static MainActivity instance;
    RecyclerView recyclerView;
    DBHelper dbHelper;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);
        recyclerView = findViewById(R.id.main_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        dbHelper = new DBHelper(this);
        showList();

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() != null) {
            new CatalogueSync().execute(getString(R.string.server_url));
        }
    }

    // The adapter gets the application context as its Context and this activity as its Activity.
    private void showList() {
        recyclerView.setAdapter(new AdapterRecyclerView(dbHelper.getAllData(), getApplicationContext(), this));
    }

    /**
     * Asks the billing service for the unlock. Once it is bought, every card opens, now and on
     * later starts; else the billing result's message is shown and the locks stay.
     */
    public void onClickOfLockInList() {
        try {
            BillingService.purchase(PURCHASE_ITEM);
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString("joy_of_rhymes_preference_purchase_name", "purchase_item_confirmed").apply();
            showList();
        } catch (IabException e) {
            Toast.makeText(this, e.getResult().getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fetches the videos changed since the last stored update: a known video id is refreshed and
     * keeps its download, a new one is stored as not downloaded. Then the list is shown again.
     */
    private class CatalogueSync extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... serverUrl) {
            try {
                URL url = new URL(serverUrl[0] + "?updated_at=" + URLEncoder.encode(dbHelper.getLastUpdateTime(), "UTF-8"));
                InputStream input = url.openStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte data[] = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    body.write(data, 0, count);
                }
                input.close();

                JSONArray videos = new JSONArray(body.toString("UTF-8"));
                for (int i = 0; i < videos.length(); i++) {
                    JSONObject video = videos.getJSONObject(i);
                    String id = video.getString("id"), name = video.getString("name"),
                            videoUrl = video.getString("video_url"), imageUrl = video.getString("image_url"),
                            status = video.getString("status"), createdAt = video.getString("created_at"),
                            updatedAt = video.getString("updated_at"), deletedAt = video.getString("deleted_at");
                    if (dbHelper.checkVideoExsistOrNot(id)) {
                        dbHelper.updateVideoDatabaseFromServer(id, name, videoUrl, imageUrl, status, createdAt, updatedAt, deletedAt);
                    } else {
                        dbHelper.insertVideoDatabase(id, name, videoUrl, imageUrl, status, createdAt, updatedAt, deletedAt,
                                "not_downloaded", "");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            showList();
        }
    }
}
