/*
 * Plays the video whose path arrives in the "filenew" extra, starting as soon as the screen opens.
 */
package com.LorlaRel.AudioVideoMerge;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the file named by the "filenew" extra, with play and pause controls.
 */
public class VideoPlayer extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoplayer);

        VideoView videoView = (VideoView) findViewById(R.id.video);
        // The MediaController attaches play, pause and seek controls to the VideoView.
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("filenew"));
        videoView.start();
    }
}
