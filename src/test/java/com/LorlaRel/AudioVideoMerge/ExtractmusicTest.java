/*
 * Robolectric tests of Extractmusic on real three-second clips made by Support.video. The music
 * button must run in the background and write an mp3 to AudioToVideo_Music. It then scans the mp3
 * and opens VideoPlayer on it. A silent clip must end in the failure toast. Back must ask before
 * leaving, and destroying the screen must clear its queued progress callback.
 */
package com.LorlaRel.AudioVideoMerge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.SeekBar;
import android.widget.VideoView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

import Jni.VideoUitls;

@RunWith(RobolectricTestRunner.class)
public class ExtractmusicTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<Extractmusic> screen;

    /**
     * Passes the "path" extra the way MainActivity would. The controller is kept so a test can
     * drive the later lifecycle steps.
     */
    private Extractmusic start(boolean sound) throws Exception {
        String video = Support.video(tmp.getRoot(), "clip.mp4", 3, sound);
        screen = Robolectric.buildActivity(Extractmusic.class, new Intent().putExtra("path", video)).setup();
        return screen.get();
    }

    @Test
    public void musicButtonWritesTheSoundAsMp3AndOpensIt() throws Exception {
        final Extractmusic activity = start(true);
        // The seek bar's maximum follows the clip length in milliseconds, here 3000 give or take
        // 50.
        assertEquals(3000, ((SeekBar) activity.findViewById(R.id.progress)).getMax(), 50);
        assertEquals(ShadowVideoView.START, shadowOf((VideoView) activity.findViewById(R.id.video)).getCurrentVideoState());

        activity.findViewById(R.id.music).performClick();
        assertTrue(activity.progressDialog.isShowing());
        // Extraction finishes on another thread, so the looper is pumped until the player start is
        // queued.
        Support.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals(1, player.getIntExtra("value", 0));
        File mp3 = new File(player.getStringExtra("filenew"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "AudioToVideo_Music"), mp3.getParentFile());
        // "Audio", eight digits, then three dash-separated two-digit groups, then ".mp3".
        assertTrue(mp3.getName().matches("Audio\\d{8}-\\d\\d-\\d\\d-\\d\\d\\.mp3"));
        // getDuration is in microseconds; dividing by 1e6 gives seconds, which must be 3 within
        // 0.2.
        assertEquals(3.0, VideoUitls.getDuration(mp3.getPath()) / 1e6, 0.2);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(mp3.getPath()));
        // The dialog must have shown the processing message and be dismissed by the time the
        // player is opened.
        assertTrue(shadowOf(activity.progressDialog).getMessage().toString().startsWith("Processing.. "));
        assertFalse(activity.progressDialog.isShowing());
    }

    @Test
    public void videoWithoutSoundEndsInTheFailureToast() throws Exception {
        Extractmusic activity = start(false);
        activity.findViewById(R.id.music).performClick();
        Support.await(() -> ShadowToast.getTextOfLatestToast() != null);
        // A clip with no audio stream must produce this string, dismiss the dialog and open no
        // player.
        assertEquals(activity.getString(R.string.failedToExtractMusic), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.progressDialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backAsksBeforeLeavingAndTheProgressLoopEnds() throws Exception {
        Extractmusic activity = start(true);
        Support.assertBackAsks(activity);
        // After a full teardown, progressTask must no longer be queued on the handler, or it would
        // keep firing for a destroyed screen.
        screen.pause().stop().destroy();
        assertFalse(activity.handler.hasCallbacks(activity.progressTask));
    }
}
