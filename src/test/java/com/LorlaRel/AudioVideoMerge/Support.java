/*
 * Creates real test media with the ffmpeg and ffprobe tools and registers what a device would read
 * from it with Robolectric's shadows. Tests call video first, then drive screens and use await and
 * snackbarText to watch work that arrives through the main looper. assertBackAsks checks the
 * shared exit question on any screen.
 */
package com.LorlaRel.AudioVideoMerge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import Jni.VideoUitls;

/** Real media made with ffmpeg, and what a device would read from it registered with the shadows. */
final class Support {

    /**
     * Overwrites any existing file. It makes a 160x120, 25 fps test pattern lasting the given
     * seconds, adds a sine tone only when sound is true, and returns the path.
     */
    static String video(File dir, String name, int seconds, boolean sound) throws Exception {
        dir.mkdirs();
        String path = new File(dir, name).getPath();
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error",
                "-f", "lavfi", "-i", "testsrc=size=160x120:rate=25:duration=" + seconds));
        if (sound) {
            cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=duration=" + seconds));
        }
        // a key frame each second, as cameras make them
        cmd.addAll(Arrays.asList("-c:v", "libx264", "-g", "25", "-pix_fmt", "yuv420p", path));
        run(cmd.toArray(new String[0]));

        // getDuration is in microseconds, and the retriever's duration metadata is a millisecond
        // string. A 3 s clip gives about "3000".
        long durationMs = VideoUitls.getDuration(path) / 1000;
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        // The player shadow gets the same duration, and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
        File png = File.createTempFile("frame", ".png");
        // Only the first frame is extracted, through a temporary png that is deleted after
        // decoding.
        run("ffmpeg", "-y", "-v", "error", "-i", path, "-frames:v", "1", png.getPath());
        Bitmap frame = BitmapFactory.decodeFile(png.getPath());
        png.delete();
        ShadowMediaMetadataRetriever.addFrame(path, 1, frame);
        // Registered at the exact times VideoTimelineView asks for: durationMs * 1000 * i / 8 µs.
        // For 3000 ms these are 0, 375000 and so on up to 2625000.
        for (int i = 0; i < 8; i++) {
            ShadowMediaMetadataRetriever.addFrame(path, durationMs * 1000 * i / 8, frame);
        }
        return path;
    }

    static void run(String... cmd) throws Exception {
        // inheritIO shows the tool's errors in the test output; any non-zero exit fails the test.
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    /** Runs the main looper until done holds, as work from other threads arrives. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 600 rounds of 50 ms, about 30 s, before the final assertion fails.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static String snackbarText(Activity activity) {
        // Idling first lets a Snackbar that was just posted appear; returns null when none is
        // shown.
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Back only shows the question; the Snackbar's OK leaves. */
    static void assertBackAsks(Activity activity) {
        activity.onBackPressed();
        assertEquals("Do you want to exit?", snackbarText(activity));
        assertFalse(activity.isFinishing());
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertTrue(activity.isFinishing());
    }
}
