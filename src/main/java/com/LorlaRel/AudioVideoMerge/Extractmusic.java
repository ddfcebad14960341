/*
 * Plays the video named by the launching Intent's "path" extra and, when asked, saves its audio
 * track as an MP3 in an external-storage folder before opening the result in VideoPlayer. Playback
 * progress comes from a 50 ms handler loop: updateProgress reposts progressTask for as long as
 * playing is true, and the play button, the completion listener, the music button and onDestroy
 * start or stop that loop. Extraction runs prepareOutput, which shows the dialog and picks
 * outputFile, then runFfmpeg, whose listener callbacks pass dialog updates and the result to the
 * UI thread. A banner ad is shown only when a network is connected, and an interstitial is shown
 * after a successful extraction if it has loaded.
 */
package com.LorlaRel.AudioVideoMerge;

import Jni.FFmpegCmd;
import Jni.VideoUitls;

import VideoHandle.OnEditorListener;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.LorlaRel.AudioVideoMerge.utils.MediaScanner;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class Extractmusic extends Activity implements OnClickListener {

    File musicDir;
    /**
     * Target MP3 chosen by prepareOutput; runFfmpeg and its success callback read it, so
     * prepareOutput must run first.
     */
    File outputFile;
    String[] ffmpegCommand;
    SeekBar seekBar;
    ImageView playButton;
    VideoView videoView;
    Handler handler;
    Runnable progressTask;
    /**
     * Decides whether updateProgress posts itself again, so clearing it ends the progress loop
     * after one more update.
     */
    boolean playing = false;
    TextView timeLabel;
    String videoPath;
    public ProgressDialog progressDialog;
    InterstitialAd interstitialAd;
    boolean connected=false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videotomp3);


        final AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID").addTestDevice(getString(R.string.testDeviceId))
                .build();
        mAdView.loadAd(adRequest);

        // Loaded at start so that it can be ready by the time an extraction succeeds; it is shown
        // only then.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.add_idntra));
        AdRequest interstitialRequest = new AdRequest.Builder().addTestDevice(getString(R.string.testDeviceId))
                .build();
        interstitialAd.loadAd(interstitialRequest);
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // The banner stays visible only when the mobile or Wi-Fi network reports CONNECTED. Any
        // other state counts as offline, as does a network type the device lacks (null info).
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean is3G=mobile!=null&&mobile.getState()==NetworkInfo.State.CONNECTED;
        boolean isWifi=wifi!=null&&wifi.getState()==NetworkInfo.State.CONNECTED;

        if(is3G||isWifi)
        {
            connected=true;
            mAdView.setVisibility(View.VISIBLE);
        }
        else
        {
            connected=false;
            mAdView.setVisibility(View.GONE);
        }
        ImageView back=(ImageView)findViewById(R.id.back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        timeLabel = (TextView) findViewById(R.id.righttext);
        progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);

        // Pauses playback and stops the progress loop before extracting, so the bar and time label
        // stay still behind the progress dialog.
        findViewById(R.id.music).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playButton.setVisibility(View.VISIBLE);
                    playing = false;
                    handler.removeCallbacks(progressTask);
                }

                prepareOutput();

            }
        });

        seekBar = (SeekBar) findViewById(R.id.progress);

        // Created on the main thread, so progressTask runs there and can touch the views.
        handler = new Handler();

        playButton = (ImageView) findViewById(R.id.play);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.start();
                playing = true;
                playButton.setVisibility(View.GONE);
                updateProgress();
            }
        });

        videoView = (VideoView) findViewById(R.id.video);

        videoPath = getIntent().getStringExtra("path");
        progressTask = new Runnable() {
            @Override
            public void run() {
                updateProgress();
            }
        };
        // The bar's range is the duration in milliseconds, the same unit as getCurrentPosition, so
        // positions map straight onto it.
        seekBar.setMax(getDuration(videoPath));
        videoView.setVideoPath(videoPath);

        // Playback starts at once, and the loop is started along with it so the bar moves from the
        // first frame.
        videoView.start();
        playing = true;
        updateProgress();
        playButton.setVisibility(View.GONE);

        // At the end of the video the play button returns and the loop stops; pressing play
        // restarts from the current position.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playButton.setVisibility(View.VISIBLE);
                playing = false;
                handler.removeCallbacks(progressTask);
            }
        });
    }

    /**
     * Copies the current playback position to the seek bar and the hh:mm:ss label, then schedules
     * itself again through progressTask while playing is true.
     */
    private void updateProgress() {
        if (videoView != null) {
            seekBar.setProgress(videoView.getCurrentPosition());
            timeLabel.setText(formatTime(videoView.getCurrentPosition()));
        }

        // Keep polling the playback position while the video is playing
        if (playing)
            handler.postDelayed(progressTask, 50);
    }

    /**
     * Reads the container's duration metadata, in milliseconds, and narrows it to int; if the file
     * has no duration entry, Long.parseLong gets null and throws NumberFormatException.
     */
    public int getDuration(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        String time = retriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            // The retriever is released before parsing, so a parse error does not leave it open.
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return (int) Long.parseLong(time);
    }

    /**
     * Each field takes the remainder after the larger unit; for 3,725,000 ms the hours are 1, the
     * minutes are 62 − 60 = 2 and the seconds are 3725 − 3720 = 5, giving "01:02:05".
     */
    public String formatTime(int timeInMilliSeconds) {
        return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(timeInMilliSeconds),
                TimeUnit.MILLISECONDS.toMinutes(timeInMilliSeconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeInMilliSeconds)),
                TimeUnit.MILLISECONDS.toSeconds(timeInMilliSeconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMilliSeconds))
        );
    }

    /**
     * Shows a progress dialog that cannot be cancelled, makes sure the output folder exists, names
     * the file with a timestamp and starts the conversion.
     */
    public void prepareOutput() {

        progressDialog.setMessage("Extracting music..");
        progressDialog.setCancelable(false);
        progressDialog.show();

        String storagePath = Environment
                .getExternalStorageDirectory().toString();


        try {
            musicDir = new File(storagePath + "/"
                    + "AudioToVideo_Music");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // mkdir creates only this last folder level, and its result is not checked.
        if (!musicDir.exists()) {
            musicDir.mkdir();
        }


        // The name holds the date and a 24-hour clock time, e.g. "Audio20260307-15-15-42.mp3".
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        final SimpleDateFormat timeFormat = new SimpleDateFormat("HH-mm-ss");
        String formattedDate = dateFormat.format(new Date());
        String formattedTime = timeFormat.format(new Date());
        String filenameToSave = "Audio" + formattedDate + "-" + formattedTime + ".mp3";
        // Two extractions in the same second get the same name, and ffmpeg's -y flag makes the
        // second overwrite the first.
        outputFile = new File(musicDir, filenameToSave);

        runFfmpeg();
    }

    /**
     * Runs the ffmpeg command with the source's duration and a listener; every callback first
     * checks isDestroyed on API 17 and later, so nothing touches the UI once the screen is gone,
     * and it does its UI work through runOnUiThread.
     */
    public void runFfmpeg() {
        try {
            // Drop the video stream and encode the audio as 44.1 kHz stereo 256k MP3
            ffmpegCommand = new String[]{"ffmpeg", "-y", "-i", videoPath, "-strict", "experimental", "-vn", "-ar", "44100", "-ac", "2", "-ab", "256k", "-f", "mp3", outputFile.getPath()};

            // -y lets ffmpeg replace an existing file at outputFile without asking.
            FFmpegCmd.exec(ffmpegCommand, VideoUitls.getDuration(videoPath), new OnEditorListener() {
                @Override
                public void onSuccess() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (isDestroyed()) {
                            return;
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // The new file is handed to MediaScanner, and VideoPlayer then gets
                            // its path under "filenew" along with "value" = 1.
                            MediaScanner.getInstance().scanFile(Extractmusic.this, outputFile.getPath());
                            Intent intent = new Intent(Extractmusic.this,VideoPlayer.class);
                            intent.putExtra("filenew",outputFile.getPath());
                            intent.putExtra("value",1);
                            startActivity(intent);

                            // Shown only if already loaded; an ad that is still loading is skipped
                            // rather than waited for.
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            }
                        }
                    });
                }

                @Override
                public void onFailure() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (isDestroyed()) {
                            return;
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(Extractmusic.this, R.string.failedToExtractMusic, Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onProgress(float progress) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (isDestroyed()) {
                            return;
                        }
                    }
                    // Progress arrives as a fraction: 0.473 becomes 47, and values above 1.0 give
                    // more than 100 and are dropped.
                    final int percent = (int) (progress * 100);
                    if (percent > 100) return;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setMessage("Processing.. " + percent + "%");
                            System.out.println("Progress: " + percent);
                        }
                    });
                }

            });
        } catch (Throwable e) {
            e.printStackTrace();
            progressDialog.dismiss();
            Toast.makeText(this, R.string.failedToExtractMusic, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Back alone only shows a snackbar; the activity is left only if its OK action is tapped,
     * which runs the normal back handling.
     */
    @Override
    public void onBackPressed(){
        Snackbar.make(seekBar, "Do you want to exit?",Snackbar.LENGTH_LONG).setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Extractmusic.super.onBackPressed();
            }
        }).setActionTextColor(ContextCompat.getColor(Extractmusic.this,R.color.colorAccent)).show();


    }

    @Override
    public void onClick(View view) {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the 50 ms progress loop, which would otherwise go on after the screen is gone.
        handler.removeCallbacks(progressTask);
    }

    /**
     * Restarts playback and the loop whenever the screen comes back, such as on return from
     * VideoPlayer after an extraction, but only if the video is not already playing.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!videoView.isPlaying()) {
            videoView.start();
            playing = true;
            updateProgress();
            playButton.setVisibility(View.GONE);
        }
    }

}
