/*
 * Binds rows from a list of DatabaseModelData to rhyme cards, hiding or locking content according
 * to a stored purchase status and handling the play and download buttons. The play button starts
 * VideoViewAndroid with four extras and finishes the host activity. When there is no network, only
 * downloaded videos play, and the others show a no-internet dialog. The download button runs
 * VideoDownloader, an AsyncTask that copies the video URL into a file under the app's data
 * directory and shows percentages in a progress dialog. When the last percentage is "100", it
 * marks the row downloaded through DBHelper and starts playback. The fields mainVideoId, mainID
 * and mainProgress carry values from the latest download click into the task's callbacks.
 */
package com.norlaro.www.joyofrhymes.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.norlaro.www.joyofrhymes.R;
import com.norlaro.www.joyofrhymes.activity.MainActivity;
import com.norlaro.www.joyofrhymes.activity.VideoViewAndroid;
import com.norlaro.www.joyofrhymes.database.DBHelper;
import com.norlaro.www.joyofrhymes.model.DatabaseModelData;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class AdapterRecyclerView extends RecyclerView.Adapter<AdapterRecyclerView.MyViewHolder> {

    private Context context;
    private Activity activity;
    private ArrayList<DatabaseModelData> arrayList;
    private int mainID;
    /**
     * mainVideoId names both the saved file and the database row to update; mainProgress holds the
     * last percentage string published by the running download.
     */
    private String mainVideoId, mainProgress;

    public AdapterRecyclerView() {

    }

    /* Constructor */
    public AdapterRecyclerView(ArrayList<DatabaseModelData> arrayList, Context context, Activity activity) {
        this.arrayList = arrayList;
        this.context = context;
        this.activity = activity;
    }

    // View holder class, where all view are initialized
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageButton mainPlayButton, mainDownloadButton;
        ImageView mainImageView, mainLockImage;
        RelativeLayout mainDownloadLayout, mainDownPlayLayout;

        public MyViewHolder(View view) {
            super(view);
            mainPlayButton = view.findViewById(R.id.main_play);
            mainDownloadButton = view.findViewById(R.id.main_download);
            mainImageView = view.findViewById(R.id.main_image_view);
            mainDownloadLayout = view.findViewById(R.id.main_layout_download);
            mainLockImage = view.findViewById(R.id.main_image_lock);
            mainDownPlayLayout = view.findViewById(R.id.main_down_play_layout);
        }
    }

    @Override
    public AdapterRecyclerView.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rhyme_card_view, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AdapterRecyclerView.MyViewHolder holder, final int position) {
        final DatabaseModelData modelVideoData = arrayList.get(position);

        final String dbVideoImageUrl = modelVideoData.getDbVideoImageUrl();
        final String mainVideoUrl = modelVideoData.getDbVideoUrl();

        // Hide the download option for videos already downloaded
        if (modelVideoData.getDbVideoDownload().equals("downloaded")) {
            holder.mainDownloadLayout.setVisibility(View.GONE);
        } else {
            holder.mainDownloadLayout.setVisibility(View.VISIBLE);
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // When the preference is missing, it falls back to "purchase_item_unconfirmed", so a fresh
        // install is treated as not purchased.
        String purchaseStat = pref.getString("joy_of_rhymes_preference_purchase_name", "purchase_item_unconfirmed");

        if (purchaseStat.equals("purchase_item_unconfirmed")) {
            // Without a purchase, only positions 0 and 1 are free; for example, position 2 shows
            // the lock and hides both play and download.
            if (position < 2) {
                holder.mainLockImage.setVisibility(View.GONE);
                holder.mainDownPlayLayout.setVisibility(View.VISIBLE);
            } else {
                holder.mainLockImage.setVisibility(View.VISIBLE);
                holder.mainDownPlayLayout.setVisibility(View.GONE);
            }
        } else if (purchaseStat.equals("purchase_item_confirmed")) {
            holder.mainLockImage.setVisibility(View.GONE);
            holder.mainDownPlayLayout.setVisibility(View.VISIBLE);
        }

        // A tap on the lock is handed to MainActivity through its static instance.
        holder.mainLockImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.getInstance().onClickOfLockInList();
            }
        });

        // Picasso loads the thumbnail in the background and shows ic_default_image if loading
        // fails.
        Picasso.with(context).load(dbVideoImageUrl).error(R.drawable.ic_default_image).into(holder.mainImageView);

        // Set click listener on mainPlayButton
        holder.mainPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When there is no network, downloaded videos still play from their local path,
                // and only streamed ones show the no-internet dialog.
                if (checkInternetConnectivity() == 0) {
                    if (modelVideoData.getDbVideoDownload().equals("not_downloaded")) {
                        dialogShowOnNoInternetConnect();
                    } else {
                        // The host activity is finished right after starting the player, so
                        // leaving the player relies on it starting MainActivity again.
                        Intent playIntent = new Intent(activity, VideoViewAndroid.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        playIntent.putExtra("mainVideoUrl", mainVideoUrl);
                        playIntent.putExtra("mainVideoName", modelVideoData.getDbVideoName());
                        playIntent.putExtra("mainVideoDownload", modelVideoData.getDbVideoDownload());
                        playIntent.putExtra("mainVideoDownloadPath", modelVideoData.getDbVideoDownloadPath());
                        context.startActivity(playIntent);
                        activity.finish();
                    }
                } else {
                    Intent playIntent = new Intent(activity, VideoViewAndroid.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    playIntent.putExtra("mainVideoUrl", mainVideoUrl);
                    playIntent.putExtra("mainVideoName", modelVideoData.getDbVideoName());
                    playIntent.putExtra("mainVideoDownload", modelVideoData.getDbVideoDownload());
                    playIntent.putExtra("mainVideoDownloadPath", modelVideoData.getDbVideoDownloadPath());
                    context.startActivity(playIntent);
                    activity.finish();
                }
            }
        });

        //Set click listener on mainDownloadButton
        holder.mainDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInternetConnectivity() == 0) {
                    dialogShowOnNoInternetConnect();
                } else {

                    // Kept in adapter fields because VideoDownloader reads them later in
                    // doInBackground and onPostExecute, so they hold the values from the most
                    // recent download click.
                    mainVideoId = modelVideoData.getDbVideoId();
                    mainID = modelVideoData.getRowId();

                    VideoDownloader videoDownloader = new VideoDownloader();
                    videoDownloader.execute(mainVideoUrl);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    private int checkInternetConnectivity() {
        int internetConnection;
        // Returns 0 when there is no active network and 1 otherwise, the same test the player uses
        // while streaming.
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() == null) {
            internetConnection = 0;
        } else {
            internetConnection = 1;
        }
        return internetConnection;
    }

    private void dialogShowOnNoInternetConnect() {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.internet_dialog);
        // A transparent window background lets only the drawing in internet_dialog show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageButton dialogButton = dialog.findViewById(R.id.dialog_button_ok);
        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Only the first URL parameter is used, progress values are percentage strings, and the result
     * is always null; success is judged from mainProgress instead.
     */
    public class VideoDownloader extends AsyncTask<String, String, String> {

        ProgressDialog progressBar;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Resetting it stops a "100" left from an earlier download from counting as success
            // for this one.
            mainProgress = null;
            progressBar = new ProgressDialog(activity);
            progressBar.setIndeterminate(false);
            progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressBar.setMessage("Downloading...");
            progressBar.setCancelable(false);
            progressBar.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                URL url = new URL(f_url[0]);
                // This connection is used only to read the content length; the bytes come from a
                // second stream opened by url.openStream.
                URLConnection conexion = url.openConnection();
                conexion.connect();

                // getContentLength returns -1 when the server doesn't send a length.
                int lenghtOfFile = conexion.getContentLength();

                InputStream input = new BufferedInputStream(url.openStream());
                File videoFolder = new File(context.getFilesDir(), "joyofrhyme");
                if (!videoFolder.exists()) {
                    videoFolder.mkdir();
                }

                // The file is built as dataDir + "/files/joyofrhyme/joyofrhyme" + id, for example
                // id "7" gives .../files/joyofrhyme/joyofrhyme7, the same path onPostExecute
                // stores in the database.
                File playVideo = new File(context.getApplicationInfo().dataDir + "/files/joyofrhyme/joyofrhyme" + mainVideoId);
                playVideo.createNewFile();

                OutputStream output = new FileOutputStream(playVideo);

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                // Without a content length the percentages never reach "100", so a finished read
                // reports it.
                if (lenghtOfFile < 0) {
                    publishProgress("100");
                }
            } catch (Exception e) {
                // An exception stops progress below "100", or leaves it null, so onPostExecute
                // reports "Download failed".
                e.printStackTrace();
            }
            return null;
        }

        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            progressBar.setProgress(Integer.parseInt(progress[0]));
            mainProgress = progress[0];
        }

        @Override
        protected void onPostExecute(String s) {
            progressBar.cancel();
            // Putting the literal first avoids calling equals on null when nothing was published,
            // such as an empty body or an early exception.
            if ("100".equals(mainProgress)) {
                DBHelper dbHelper = new DBHelper(context);
                // The path passed here must match the file written in doInBackground, or the
                // player would open a file that isn't there.
                if (dbHelper.updateVideoDatabase(mainVideoId, context.getApplicationInfo().dataDir + "/files/joyofrhyme" + "/joyofrhyme" + mainVideoId)) {
                    try {
                        Intent playIntent;
                        // The rows are read again so the intent carries the updated download flag
                        // and path, which sends the player to its local-file branch.
                        ArrayList<DatabaseModelData> arrayList = new DBHelper(context).getAllData();

                        for (int i = 0; i < arrayList.size(); i++) {
                            DatabaseModelData model = arrayList.get(i);
                            // Rows are matched by video id, and every matching row starts the
                            // player and finishes the host activity.
                            if (mainVideoId.equals(model.getDbVideoId())) {

                                playIntent = new Intent(activity, VideoViewAndroid.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                playIntent.putExtra("mainVideoUrl", model.getDbVideoUrl());
                                playIntent.putExtra("mainVideoName", model.getDbVideoName());
                                playIntent.putExtra("mainVideoDownload", model.getDbVideoDownload());
                                playIntent.putExtra("mainVideoDownloadPath", model.getDbVideoDownloadPath());
                                context.startActivity(playIntent);
                                activity.finish();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The file was saved but the database update returned false, so the row still
                    // shows as not downloaded.
                    Toast.makeText(context, "Not Update", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(context, "Download failed", Toast.LENGTH_LONG).show();
            }
        }
    }
}
