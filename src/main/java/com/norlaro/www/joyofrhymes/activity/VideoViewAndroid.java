/*
 * Plays one rhyme video, either streamed from a URL or played from a local file, chosen by the
 * intent extras the adapter sends. A buffering dialog that can't be cancelled stays up until the
 * VideoView reports it is prepared, and then playback starts. When the video ends, when the user
 * presses back, or when the user taps OK on the no-internet overlay, the code starts MainActivity
 * and finishes this activity. For streamed videos only, a timer checks connectivity once a second
 * and shows the overlay the first time no active network is found; onDestroy cancels that timer.
 */
package com.norlaro.www.joyofrhymes.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.norlaro.www.joyofrhymes.R;

import java.util.Timer;
import java.util.TimerTask;

public class VideoViewAndroid extends Activity {
    VideoView videoview;
    /**
     * videoDownload is "not_downloaded" for streamed videos, and any other value makes onCreate
     * play the local file in videoDownloadPath instead.
     */
    String videoURL, videoName, videoDownload, videoDownloadPath;
    ProgressDialog pDialog;
    /**
     * Set by the timer thread once the no-internet overlay has been posted; after that, each later
     * tick does nothing.
     */
    Boolean overlayShown = false;
    /**
     * Created only on the streaming branch, so it stays null for local playback, which is why
     * onDestroy checks it first.
     */
    Timer myTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_view_android);

        // Get video url
        Intent intent = getIntent();
        // These keys match the extras written by the adapter's play button and by its
        // post-download launch.
        videoURL = intent.getStringExtra("mainVideoUrl");
        videoName = intent.getStringExtra("mainVideoName");
        videoDownload = intent.getStringExtra("mainVideoDownload");
        videoDownloadPath = intent.getStringExtra("mainVideoDownloadPath");

        // Find your VideoView in your video_view_android.xml layout
        videoview = findViewById(R.id.VideoView);

        // Create a progressbar
        pDialog = new ProgressDialog(VideoViewAndroid.this);
        pDialog.setTitle(videoName);
        pDialog.setMessage("Buffering...");
        pDialog.setIndeterminate(false);
        // Can't be cancelled, so it stays until onPrepared, the catch block or the overlay
        // dismisses it.
        pDialog.setCancelable(false);
        pDialog.show();

        // Any exception during setup, such as a missing videoDownload extra making equals fail,
        // dismisses the dialog so it doesn't block the screen.
        try {
            // Start the MediaController
            MediaController mediacontroller = new MediaController(VideoViewAndroid.this);
            mediacontroller.setAnchorView(videoview);
            // Get the URL from String VideoURL
            Uri video = Uri.parse(videoURL);

            // Only streamed playback needs the network, so connectivity polling starts on this
            // branch alone.
            if (videoDownload.equals("not_downloaded")) {
                checkForInternet();
                videoview.setMediaController(mediacontroller);
                videoview.setVideoURI(video);
            } else {
                videoview.setMediaController(mediacontroller);
                videoview.setVideoPath(videoDownloadPath);
            }

        } catch (Exception e) {
            pDialog.dismiss();
            e.printStackTrace();
        }

        videoview.requestFocus();
        // The VideoView prepares in the background, so this callback runs later and is where the
        // dialog closes and playback begins.
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // Close the progress bar and play the video
            public void onPrepared(MediaPlayer mp) {
                pDialog.dismiss();
                videoview.start();
            }
        });
        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Intent mainIntent = new Intent(VideoViewAndroid.this, MainActivity.class);
                startActivity(mainIntent);
                finish();
            }
        });
    }

    /**
     * Instead of only finishing, it starts MainActivity again, because the adapter finished the
     * list activity before it opened this player.
     */
    public void onBackPressed() {
        Intent mainIntent = new Intent(VideoViewAndroid.this, MainActivity.class);
        startActivity(mainIntent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myTimer != null) {
            myTimer.cancel();
        }
    }

    /**
     * Polls connectivity every 1000 ms, starting immediately, until the player is destroyed.
     * overlayShown limits the overlay to one appearance, and its view changes are posted to a UI
     * thread rather than run on the timer thread.
     */
    private void checkForInternet() {
        myTimer = new Timer();
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!overlayShown) {

                    // 0 means getActiveNetworkInfo returned null, that is, there is no active
                    // network.
                    if (checkInternetConnectivity() == 0) {
                        if (videoDownload.equals("not_downloaded")) {

                            MainActivity.getInstance().runOnUiThread(new Runnable() {
                                public void run() {
                                    pDialog.dismiss();
                                    RelativeLayout mainNoInternet = findViewById(R.id.main_no_internet);
                                    mainNoInternet.setVisibility(View.VISIBLE);
                                    ImageButton mainOkButton = findViewById(R.id.main_ok_button);
                                    mainOkButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent mainIntent = new Intent(VideoViewAndroid.this, MainActivity.class);
                                            startActivity(mainIntent);
                                            finish();
                                        }
                                    });
                                }
                            });
                            // The flag is set right after posting and before the posted runnable
                            // runs, so a second tick can't post the overlay again.
                            overlayShown = true;
                        }
                    }
                }
            }
        }, 0, 1000);
    }

    /**
     * Returns 0 when there is no active network and 1 otherwise; it doesn't check whether that
     * network is actually connected.
     */
    private int checkInternetConnectivity() {
        int internetConnection;
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() == null) {
            internetConnection = 0;
        } else {
            internetConnection = 1;
        }
        return internetConnection;
    }

}
