/*
 * Plays a chosen video on a TextureView, lets the user mark a start and end on a timeline, and
 * cuts that range with mp4parser into a new MP4 in an AudioToVideo folder on external storage,
 * then opens VideoPlayer on the result. onCreate reads the path from the intent, sizes the view
 * from a decoded frame, and wires the timeline delegate, which pauses playback, seeks, and stores
 * startTime and endTime in milliseconds. The confirm button checks the range after a short delay
 * and runs TrimTask, whose background step calls trimVideo; onTrimFinished then resumes playback,
 * closes the shared streams and opens the player or shows an error. Playback state is shared
 * through playing, pausedByUser and the handler-posted progressUpdater, which polls the player
 * every 50 ms while it plays.
 */
package com.LorlaRel.AudioVideoMerge;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.LorlaRel.AudioVideoMerge.Model.VideoTimelineView;
import com.coremedia.iso.boxes.Container;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.googlecode.mp4parser.FileDataSourceImpl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.WritableByteChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Trimonly extends Activity implements TextureView.SurfaceTextureListener,View.OnClickListener {


    /**
     * Source video path from the intent extra "path", used by the player, the timeline, the
     * metadata reads and the trim.
     */
    String videoPath;
    /**
     * AudioToVideo folder under external storage, created in onCreate if missing; every trim
     * output is written here.
     */
    File outputDir;

    TextureView textureView;
    private String outputFolderPath;
    /**
     * Copied from MainActivity's static fields in onCreate, before readVideoDimensions uses them.
     */
    int screenHeight;
    int screenWidth;
    /**
     * Pixel size of one decoded frame; stays 0 when the frame cannot be read.
     */
    int originalWidth;
    int originalHeight;
    /**
     * Size given to textureView, computed in readVideoDimensions to fit the screen.
     */
    int videoWidth;
    int videoHeight;

    ImageView backButton;
    ImageView confirmButton;

    /**
     * Milliseconds, taken as timeline fraction times videoDuration; divided by 1000 before
     * trimVideo gets them.
     */
    float startTime;
    float endTime;


    TextView startTimeText;
    TextView endTimeText;

    SeekBar seekBar;

    MediaPlayer mediaPlayer;
    /**
     * Set whenever this code pauses the player; onResume reads and clears it.
     */
    boolean pausedByUser=false;

    Handler handler;
    Runnable progressUpdater;
    /**
     * Milliseconds between seek bar updates.
     */
    int progressUpdateDelay = 50;

    ProgressDialog progressDialog;

    /**
     * While true, updateProgress keeps reposting progressUpdater; clearing it ends the polling
     * chain.
     */
    boolean playing=false;

    ImageView playButton;
    /**
     * Null until a TrimTask names its output file.
     */
    String outputPath=null;

    boolean hasNetwork=false;

    /**
     * Full length in milliseconds from metadata, used to turn timeline fractions into times.
     */
    int videoDuration;

    /**
     * Loaded in onCreate and shown only after the player screen is started, and only if loading
     * has finished.
     */
    InterstitialAd interstitialAd;

    VideoTimelineView timelineView;

    /**
     * These three are opened by trimVideo on the background thread, which closes each output
     * stream once written, and closed by TrimTask on the main thread in onPreExecute and
     * onTrimFinished.
     */
    private FileDataSourceImpl dataSource = null;
    private FileOutputStream outputStream = null;
    private WritableByteChannel outputChannel = null;

    /**
     * Replaces the texture's layout params with a fixed w by h, centered in its parent.
     */
    private void setTextureSize(int w,int h)
    {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(

                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.addRule(RelativeLayout.END_OF);
        layoutParams.height=h;
        layoutParams.width=w;
        textureView.setLayoutParams(layoutParams);
    }

    /**
     * Setting the listener here makes onSurfaceTextureAvailable call preparePlayer, so onCreate
     * runs this after seekBar is found and the video size is read.
     */
    private void initViews()
    {
        playButton = (ImageView) findViewById(R.id.play);
        textureView=(TextureView)findViewById(R.id.mTextureView);
        textureView.setSurfaceTextureListener(this);
    }

    /**
     * Runs on TrimTask's background thread. Write failures are rethrown as RuntimeException, which
     * trim turns into false.
     */
    private void trimVideo(String inputFile,String outputFile,double startSeconds,double endSeconds)
    {
        Movie movie = null;
        try {

            dataSource = new FileDataSourceImpl(inputFile);



            movie = MovieCreator.build(dataSource);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // Keeps the source tracks, then empties the movie so that only cropped versions are added
        // back.
        List<Track> tracks = movie.getTracks();
        movie.setTracks(new LinkedList<Track>());
        // The caller passes startTime/1000 and endTime/1000, and the loop below compares them with
        // a running time built from delta divided by track.getTrackMetaData().getTimescale().
        double cropStart = startSeconds;
        double cropEnd = endSeconds;


        // A track with sync samples moves the start back to the last one at or before it, so the
        // cut begins with a frame that decodes on its own. Sync sample numbers count from 1.
        for (Track track : tracks) {
            if (track.getSyncSamples() != null) {
                double syncTime = 0;
                int sample = 0;
                for (long syncSample : track.getSyncSamples()) {
                    // sample is not reset between sync samples, so each duration is summed once.
                    // With 1 s samples and sync samples 1, 31 and 61, a start of 45 s sees times
                    // 0, 30 and 60 and keeps cropStart = 30. With several such tracks, the last
                    // track's value stands.
                    for (; sample < syncSample - 1; sample++)
                        syncTime += (double) track.getSampleDurations()[sample] / track.getTrackMetaData().getTimescale();
                    // Only the start is snapped; cropEnd keeps the requested end.
                    if (syncTime <= startSeconds)
                        cropStart = syncTime;
                }
            }
        }

        // Every track is cropped with the same cropStart and cropEnd, so audio and video cover the
        // same span.
        for (Track track : tracks){
            long currentSample = 0;
            double currentTime = 0;
            // These stay -1 when track.getSampleDurations() is empty, and are passed to CroppedTrack that way.
            long startSample = -1;
            long endSample = -1;

            // startSample ends as the last index whose running time is still at or before the
            // start, so the cut snaps back to that sample. endSample ends as the last index at or
            // before the end. The loop stops at the first index past the end. If every step added
            // 0.5, a start of 1.2 and an end of 3.0 would give startSample = 2 (time 1.0) and
            // endSample = 6 (time 3.0).
            for (int i = 0; i < track.getSampleDurations().length; i++) {
                long delta = track.getSampleDurations()[i];
                if (currentTime <= cropStart) {
                    //current trim start position
                    startSample = currentSample;
                }
                if (currentTime <= cropEnd) {
                    //current trim end position
                    endSample = currentSample;
                } else {
                    break;
                }
                currentTime += (double) delta / track.getTrackMetaData().getTimescale();

                currentSample++;
            }
            movie.addTrack(new CroppedTrack(track, startSample, endSample));

            // the movie is built and written again after each track is added
            Container out = new DefaultMp4Builder().build(movie);

            // FileOutputStream truncates the file on each pass, so the file left after the last
            // pass holds the movie with all cropped tracks.
            File f = new File(outputFile);
            try {
                outputStream = new FileOutputStream(f);
                outputChannel = outputStream.getChannel();
                try {
                    out.writeContainer(outputChannel);
                    // Closing the stream also closes its channel; the fields keep both for
                    // TrimTask to close again.
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Wrapping the error lets it escape the loop; trim catches it and reports
                    // failure.
                    throw new RuntimeException(e);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }

    }

    /**
     * Moves the seek bar to the player's position, which fits because startPlayback set the bar's
     * max to the player duration in milliseconds.
     */
    private void updateProgress()
    {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {

            seekBar.setProgress(mediaPlayer.getCurrentPosition());

        }


        // Reposts itself only while playing is set and the player runs, so a pause, completion or
        // release ends the chain.
        if (playing && mediaPlayer.isPlaying()) {
            handler.postDelayed(progressUpdater, progressUpdateDelay);
        }

    }


    /**
     * Pauses playback, starts VideoPlayer with the trimmed path under "filenew" and the value 1,
     * then shows the interstitial if it has loaded.
     */
    private void openPlayerScreen()
    {

        if(mediaPlayer!=null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            pausedByUser=true;
            playing=false;
            playButton.setVisibility(View.VISIBLE);
        }

        Intent intent = new Intent(this,VideoPlayer.class);
        intent.putExtra("filenew", outputPath);
        intent.putExtra("value", 1);
        startActivity(intent);

        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
    /**
     * Raw AsyncTask; the work reads the outer videoPath, startTime and endTime fields, not its
     * arguments.
     */
    private class TrimTask extends AsyncTask {

        private String inputPath;



        public TrimTask(String inPath) {

            inputPath = inPath;

        }

        /**
         * Returns true only when naming the file and trimming finish without an exception; any
         * exception gives false.
         */
        protected Boolean trim(String... paths) {

            try {

                try {

                    SimpleDateFormat date = new SimpleDateFormat("yyyyMMdd");
                    SimpleDateFormat time = new SimpleDateFormat("HH-mm-ss");
                    String formattedDate = date.format(new Date());
                    String formattedTime = time.format(new Date());
                    // The name uses the date and a 24-hour clock, for example
                    // Trim20260307-15-15-42.mp4. outputPath is written here on the background
                    // thread and read later in openPlayerScreen, after onPostExecute.
                    outputPath = outputDir + "/Trim" + formattedDate +"-"+ formattedTime + ".mp4";
                    trimVideo(videoPath, outputPath, startTime/1000.0f, endTime/1000.0f);



                }

                catch (Exception e)

                {

                    e.printStackTrace();
                    return false;

                }

                return true;

            }

            catch (Exception e)

            {

                Log.e("Log error", e.toString());

                return false;

            }

        }

        @Override
        protected Object doInBackground(Object[] args) {

            // The cast holds because execute is called with a String[], which varargs passes
            // through as the array itself.
            return trim((String[]) args);

        }

        @Override
        protected void onPostExecute(Object arg) {

            // Runs on the main thread with the Boolean from doInBackground.
            onTrimFinished((Boolean)arg);

        }



        @Override

        protected void onPreExecute() {

            super.onPreExecute();

            progressDialog.setMessage("Trimming Video..");
            progressDialog.show();
            // Not cancelable, so the dialog stays until onTrimFinished dismisses it.
            progressDialog.setCancelable(false);

            try
            {
                // Closes streams left from an earlier trim; on the first trim outputChannel is
                // null and the empty catch absorbs the resulting exception.
                if(outputChannel.isOpen()) {
                    outputChannel.close();
                    outputStream.close();
                }

            }
            catch (Exception e){}

        }

        /**
         * Resumes playback that confirm paused, closes the shared streams and the data source,
         * hides the dialog, then opens the player or reports failure.
         */
        protected void onTrimFinished(Boolean result) {
            if(mediaPlayer!=null&&!mediaPlayer.isPlaying())
            {

                mediaPlayer.start();
                playing=true;
                pausedByUser=false;
                playButton.setVisibility(View.GONE);

            }
            try {
                // These stay null when the first trim fails before they are opened.
                if (outputChannel != null) {
                    outputChannel.close();
                    outputStream.close();
                }
                if (dataSource != null)
                    dataSource.close();

            } catch (IOException e) {
                e.printStackTrace();
            }

            if(progressDialog.isShowing())
                progressDialog.dismiss();

            if(result) {

                openPlayerScreen();

            }

            else

            {
                Snackbar.make(seekBar, "Error in trimming Video!",Snackbar.LENGTH_SHORT ).show();

            }

        }

    }

    /**
     * Formats as hours:minutes:seconds with at least two digits each, dropping milliseconds. For
     * 3725000 ms: 1 hour, 62 - 60 = 2 minutes, 3725 - 3720 = 5 seconds, giving "01:02:05". Hours
     * are not wrapped, so 100 hours prints "100".
     */
    public String formatTime(int milliseconds) {
        return String.format("%02d:%02d:%02d",

                TimeUnit.MILLISECONDS.toHours(milliseconds),

                TimeUnit.MILLISECONDS.toMinutes(milliseconds) -

                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliseconds)),

                TimeUnit.MILLISECONDS.toSeconds(milliseconds) -

                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
    }


    /**
     * Reads the duration key, which is milliseconds as text. A missing value makes Long.parseLong
     * throw NumberFormatException, and the int cast keeps only the low 32 bits.
     */
    public int getVideoDuration(String path)
    {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(path);
        String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return (int) Long.parseLong(durationStr);
    }

    /**
     * Polling is removed only when the player was running; afterwards mediaPlayer is null, so the
     * null checks elsewhere return early.
     */
    public void releasePlayer()
    {
        if(mediaPlayer!=null) {
            if(mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                playing=false;
                handler.removeCallbacks(progressUpdater);
            }
            mediaPlayer.release();
            mediaPlayer=null;
        }
    }

    /**
     * Prepares synchronously on the calling thread, sizes the texture before attaching the
     * surface, and starts playback; any failure is only printed, leaving no playback.
     */
    public void preparePlayer(SurfaceTexture surface)
    {
        try {
            mediaPlayer=new MediaPlayer();
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.prepare();

            setTextureSize(videoWidth, videoHeight);

            Surface mySurface = new Surface(surface);
            mediaPlayer.setSurface(mySurface);
            startPlayback();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Resets the range to the whole video and starts polling. On completion the bar returns to 0,
     * the play button reappears and polling stops.
     */
    private void startPlayback()
    {
        playButton.setVisibility(View.GONE);
        seekBar.setMax(mediaPlayer.getDuration());
        seekBar.setProgress(0);
        startTime=0;
        endTime=getVideoDuration(videoPath);
        mediaPlayer.start();
        playing=true;
        updateProgress();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

                playButton.setVisibility(View.VISIBLE);
                seekBar.setProgress(0);
                seekBar.setMax(mediaPlayer.getDuration());
                playing=false;
                handler.removeCallbacks(progressUpdater);
            }
        });
    }

    /**
     * Pausing here marks pausedByUser so onResume restarts the player.
     */
    @Override
    protected void onPause() {
        if(mediaPlayer!=null)
        {

            if(mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                pausedByUser=true;
                playing=false;
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume ()
    {
        super.onResume();
        // On the first start the surface is not ready yet, mediaPlayer is still null, and both
        // branches return before touching it.
        playButton.setVisibility(View.GONE);

        // Both branches restart playback and the progress polling.
        if(pausedByUser)
        {
            if(mediaPlayer==null)
                return;
            mediaPlayer.start();
            playing=true;
            pausedByUser=false;
            updateProgress();
        }
        else
        {
            if(mediaPlayer==null)
                return;
            if(!mediaPlayer.isPlaying())
                mediaPlayer.start();
            playing=true;
            pausedByUser=false;
            updateProgress();

        }

        playButton.setVisibility(View.GONE);

    }

    /**
     * Fits the video into the screen minus 300 pixels of height. With a 1080x1920 frame on a
     * 1080x2000 screen, the space is 1080x1700: the height is too tall and the width fits, so the
     * result is 956x1700. A 1920x1080 frame fills the width instead: 1080x607.
     */
    public void readVideoDimensions(String path)
    {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
            Bitmap frame = mmr.getFrameAtTime();
            originalHeight = frame.getHeight();
            originalWidth = frame.getWidth();
            frame.recycle();
            mmr.release();
        } catch (Exception ex) {
        }

        // If the frame read failed, both sizes are 0, the ratios become NaN, and the else branch
        // yields a height of 0 after the int cast.
        float originalWidthFloat=originalWidth;
        float originalHeightFloat=originalHeight;
        float screenWidthFloat=screenWidth;
        float screenHeightFloat=screenHeight-300;
        float ratioW=originalWidthFloat/originalHeightFloat;
        float ratioH=originalHeightFloat/originalWidthFloat;
        float vWidth, vHeight;

        if(originalHeightFloat > screenHeightFloat && originalWidthFloat <= screenWidthFloat) {
            vHeight = screenHeightFloat;
            vWidth = ratioW * vHeight;
        } else {
            vWidth = screenWidthFloat;
            vHeight = ratioH*vWidth;
        }

        videoWidth=(int)vWidth;
        videoHeight=(int)vHeight;

    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
    {
        try {


            // The player is built only once a surface exists to draw into.
            preparePlayer(surface);

        }
        catch (Exception e)
        {
            e.printStackTrace();

        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onClick(View view){}

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below.
        setContentView(R.layout.trimonly);

        final AdView mAdView=(AdView)findViewById(R.id.adView);

        // Both requests mark the listed devices as test devices.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .addTestDevice(getString(R.string.testDeviceId))
                .build();
        mAdView.loadAd(adRequest);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.add_idntra));

        AdRequest interstitialRequest = new AdRequest.Builder()
                .addTestDevice(getString(R.string.testDeviceId))
                .build();
                interstitialAd.loadAd(interstitialRequest);

        ConnectivityManager connMgr = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        android.net.NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // The banner is shown only when mobile data or Wi-Fi reports CONNECTED. A network type the
        // device lacks has null info.
        if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) || (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED))
        {
            hasNetwork=true;
            mAdView.setVisibility(View.VISIBLE);
        }
        else
        {
            hasNetwork = false;
            mAdView.setVisibility(View.GONE);
        }

        videoPath=getIntent().getStringExtra("path");
        // Must be set before readVideoDimensions, which divides the screen area.
        screenWidth=MainActivity.screenWidth;
        screenHeight=MainActivity.screenHeight;
        readVideoDimensions(videoPath);
        String path = Environment.getExternalStorageDirectory().toString();

        seekBar = (SeekBar) findViewById(R.id.progress);
        outputDir = new File(path, "AudioToVideo");
        if (!outputDir.exists()) {
            //output folder missing, create it
            outputDir.mkdirs();

        }
        progressDialog = new ProgressDialog(this,R.style.AppCompatAlertDialogStyle);
        initViews();

        // startPlayback sets endTime to the full duration again once the player starts.
        endTime=getVideoDuration(videoPath);
        handler = new Handler();
        startTimeText=(TextView)findViewById(R.id.lefttext);
        endTimeText=(TextView)findViewById(R.id.righttext);
        startTime=0;
        videoDuration=getVideoDuration(videoPath);
        backButton=(ImageView)findViewById(R.id.back);

        endTimeText.setText(formatTime(videoDuration));



        confirmButton=(ImageView)findViewById(R.id.correct);
        outputFolderPath = Environment.getExternalStorageDirectory() + "/AudioToVideo";

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {

                    mediaPlayer.start();
                    playing = true;
                    pausedByUser=false;
                    playButton.setVisibility(View.GONE);
                    updateProgress();
                }

            }
        });

        // Both handlers treat progress as a fraction of videoDuration: 0.25 of a 40000 ms video
        // seeks to 10000 ms and sets the time to 10000.
        timelineView = (VideoTimelineView) findViewById(R.id.video_timeline_view);
        timelineView.setVideoPath(videoPath);
        timelineView.setDelegate(new VideoTimelineView.TimelineDelegate()
        {
            @Override
            public void onLeftProgressChanged(float progress) {
                if (mediaPlayer == null) {
                    return;
                }

                try {
                    // Dragging a handle pauses playback so the frame shown matches the handle.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        pausedByUser=true;
                        playing=false;
                        playButton.setVisibility(View.VISIBLE);
                    }

                    mediaPlayer.setOnSeekCompleteListener(null);
                    mediaPlayer.seekTo((int) (videoDuration*progress));
                } catch (Exception e) {

                }

                // The seek bar and times are taken from the view's stored progress, not the
                // argument.
                seekBar.setProgress((int)(timelineView.getLeftProgress()*videoDuration));

                startTime = timelineView.getLeftProgress() * videoDuration;
                startTimeText.setText(formatTime((int)startTime));

            }
            @Override
            public void onRightProgressChanged(float progress)
            {
                if (mediaPlayer == null) {
                    return;
                }
                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        pausedByUser=true;
                        playing=false;
                        playButton.setVisibility(View.VISIBLE);
                    }
                    mediaPlayer.setOnSeekCompleteListener(null);

                    mediaPlayer.seekTo((int) (videoDuration*progress));
                } catch (Exception e) {

                }
                seekBar.setProgress((int)(timelineView.getRightProgress()*videoDuration));
                endTime = timelineView.getRightProgress() * videoDuration;

                endTimeText.setText(formatTime((int)endTime));

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Both times are recomputed from the timeline at click time, so they match the
                // handles even if a delegate call was skipped.
                startTime=timelineView.getLeftProgress()*videoDuration;
                endTime=timelineView.getRightProgress()*videoDuration;

                if(mediaPlayer.isPlaying())
                {
                    mediaPlayer.pause();
                    pausedByUser = true;
                    playButton.setVisibility(View.VISIBLE);
                    playing = false;
                }

                // Runs the range checks 300 ms after the pause.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        // Trims only when the range differs from the whole video and spans more
                        // than 2000 ms. With 60000 ms and handles at 0.1 and 0.12, the span is
                        // 7200 - 6000 = 1200 ms, so the too-small message shows.
                        if(startTime>0||endTime<videoDuration)
                        {
                            if(endTime-startTime>2000)
                            {

                                TrimTask trimTask = new TrimTask(videoPath);
                                // The String[] argument is only there to satisfy the
                                // doInBackground cast.
                                trimTask.execute(new String[]{""});
                            }
                            else
                            {
                                Snackbar.make(confirmButton, "Length of range selected is too small!",Snackbar.LENGTH_SHORT ).show();

                            }

                        }
                        else
                        {
                            Snackbar.make(confirmButton, "Size of original video is selected, no need to trim!",Snackbar.LENGTH_SHORT ).show();

                        }

                    }

                },300);

            }

        });

        // updateProgress posts this runnable, so it is created here before the surface arrives and
        // playback polling begins.
        progressUpdater = new Runnable() {
            @Override
            public void run() {


                updateProgress();

            }
        };


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops polling and frees the player when the activity goes away.
        releasePlayer();

    }

    @Override
    public void onBackPressed()
    {
        // The back key only shows this prompt; the activity closes through the OK action.
        Snackbar snackbar = Snackbar.make(confirmButton, "Do you want to exit?", Snackbar.LENGTH_LONG)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Calls the Activity implementation directly, skipping this override so
                        // the prompt does not reappear.
                        Trimonly.super.onBackPressed();

                    }
                });
        snackbar.setActionTextColor(ContextCompat.getColor(this,R.color.colorAccent));
        snackbar.show();
    }

}
