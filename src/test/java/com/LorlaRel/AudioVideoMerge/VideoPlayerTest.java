/*
 * Starts VideoPlayer under Robolectric with a file path in the "filenew" extra and checks that its
 * VideoView was given that same path and told to start.
 */
package com.LorlaRel.AudioVideoMerge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void playsTheFileNamedByFilenew() throws Exception {
        String video = Support.video(tmp.getRoot(), "clip.mp4", 1, true);
        // setup() runs create, start and resume, so the view is checked only after the activity's
        // startup callbacks have run.
        VideoPlayer activity = Robolectric.buildActivity(VideoPlayer.class,
                new Intent().putExtra("filenew", video)).setup().get();
        ShadowVideoView view = shadowOf((VideoView) activity.findViewById(R.id.video));
        assertEquals(video, view.getVideoPath());
        // The shadow reports START only if start() was the last playback call on the view, so a
        // later pause or stop in the activity would fail this.
        assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
    }
}
