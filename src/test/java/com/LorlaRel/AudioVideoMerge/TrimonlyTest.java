/*
 * Tests Trimonly on a real ten-second clip with a key frame each second. Dragging the timeline
 * sets the range labels. The tick writes a Trim file in AudioToVideo that starts on the key frame
 * before the chosen start, keeps both streams, and opens in VideoPlayer. An unreadable source must
 * end in the error Snackbar. Ranges of two seconds or less, and the whole video, must be refused
 * without writing anything.
 */
package com.LorlaRel.AudioVideoMerge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import Jni.VideoUitls;

@RunWith(RobolectricTestRunner.class)
public class TrimonlyTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final File outputDir = new File(Environment.getExternalStorageDirectory(), "AudioToVideo");

    /** Started from the launcher's screen, with the TextureView's surface handed over as a device would. */
    private Trimonly start() throws Exception {
        String video = Support.video(tmp.getRoot(), "clip.mp4", 10, true);
        // MainActivity is built first so the static screen size that Trimonly reads is set.
        Robolectric.buildActivity(MainActivity.class).setup();
        Trimonly activity = Robolectric.buildActivity(Trimonly.class, new Intent().putExtra("path", video)).setup().get();
        TextureView texture = activity.findViewById(R.id.mTextureView);
        // Robolectric creates no surface, so the listener is called by hand; the player must be
        // playing afterwards.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 160, 120);
        assertTrue(activity.mediaPlayer.isPlaying());
        return activity;
    }

    /** Drags on the timeline from one fraction of its width to another. */
    private void drag(Trimonly activity, float from, float to) {
        View timeline = activity.findViewById(R.id.video_timeline_view);
        int width = timeline.getWidth();
        // The down event picks the handle nearer from, and the move carries it to to. drag(0,
        // 0.25) takes the left handle, because 0 is below the midpoint 0.5. y = 5 keeps the touch
        // inside the view.
        timeline.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from * width, 5, 0));
        timeline.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, to * width, 5, 0));
        timeline.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to * width, 5, 0));
    }

    private String text(Trimonly activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String probe(File file, String... entries) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffprobe", "-v", "error", "-of", "csv=p=0"));
        cmd.addAll(Arrays.asList(entries));
        cmd.add(file.getPath());
        // csv=p=0 prints bare values one per line; trim drops the final newline.
        return new String(new ProcessBuilder(cmd).start().getInputStream().readAllBytes()).trim();
    }

    private void confirm(Trimonly activity) {
        activity.findViewById(R.id.correct).performClick();
        // Runs work the click posts with a delay of up to 300 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void tickTrimsTheChosenRangeFromAKeyFrameAndOpensIt() throws Exception {
        final Trimonly activity = start();
        drag(activity, 0, 0.25f);
        drag(activity, 1, 0.7f);
        // 0.25 of 10 s is 2.5 s, shown truncated as 00:00:02; 0.7 of 10 s is 7 s.
        assertEquals("00:00:02", text(activity, R.id.lefttext));
        assertEquals("00:00:07", text(activity, R.id.righttext));

        confirm(activity);
        Support.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
        File trimmed = new File(player.getStringExtra("filenew"));
        assertEquals(outputDir, trimmed.getParentFile());
        assertTrue(trimmed.getName().matches("Trim\\d{8}-\\d\\d-\\d\\d-\\d\\d\\.mp4"));
        // 2.5 s lies between the key frames at 2 s and 3 s: the cut starts at 2 s
        assertEquals(5.0, VideoUitls.getDuration(trimmed.getPath()) / 1e6, 0.3);
        // Both streams are kept, video first.
        assertEquals("video\naudio", probe(trimmed, "-show_entries", "stream=codec_type"));
        // %+#1 reads only the first video packet, whose flags must begin with K, a key frame.
        assertTrue(probe(trimmed, "-select_streams", "v", "-show_entries", "packet=flags", "-read_intervals", "%+#1").startsWith("K"));
    }

    @Test
    public void aVideoThatCannotBeReadEndsInTheErrorSnackbar() throws Exception {
        final Trimonly activity = start();
        // The source is emptied after playback started, so only the trim step fails.
        new FileOutputStream(activity.videoPath).close();
        drag(activity, 0, 0.4f);
        confirm(activity);
        Support.await(() -> "Error in trimming Video!".equals(Support.snackbarText(activity)));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void refusesARangeOfTwoSecondsOrLessAndTheWholeVideo() throws Exception {
        Trimonly activity = start();
        // Without a drag the range is 0 to 1, the whole video.
        confirm(activity);
        assertEquals("Size of original video is selected, no need to trim!", Support.snackbarText(activity));

        drag(activity, 0, 0.4f);
        // 0.4 to 0.55 of 10 s is 4 s to 5.5 s, only 1.5 s long.
        drag(activity, 1, 0.55f);
        confirm(activity);
        assertEquals("Length of range selected is too small!", Support.snackbarText(activity));
        // Neither refusal may write a file into the output folder.
        assertEquals(0, outputDir.list().length);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        Support.assertBackAsks(start());
    }
}
