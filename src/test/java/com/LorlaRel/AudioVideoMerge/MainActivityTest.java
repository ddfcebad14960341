/*
 * Tests the launcher screen. The app's launch intent must resolve to MainActivity, whose onCreate
 * stores the display size. Trim and extract must open the picker and forward the picked video's
 * file path to Trimonly or Extractmusic. "myvideos" must open FolderActivity, and a cancelled pick
 * must start nothing.
 */
package com.LorlaRel.AudioVideoMerge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher entry, so this assertion checks the
        // manifest as well.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    @Test
    public void launcherStartsEachJob() throws Exception {
        MainActivity activity = launch();
        // Prints what the screen shows: this test is the README's start command.
        ViewGroup screen = (ViewGroup) activity.findViewById(R.id.trim).getParent();
        for (int i = 0; i < screen.getChildCount(); i++) {
            System.out.println("[" + ((TextView) screen.getChildAt(i)).getText() + "]");
        }
        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        // The statics must equal the display metrics after onCreate.
        assertEquals(display.widthPixels, MainActivity.screenWidth);
        assertEquals(display.heightPixels, MainActivity.screenHeight);

        // The media store names the file of a new video; a real one is made there for the picker.
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DISPLAY_NAME, "clip.mp4");
        Uri picked = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        Cursor cursor = activity.getContentResolver().query(picked, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        cursor.moveToFirst();
        File file = new File(cursor.getString(0));
        cursor.close();
        // A real video is written at the path the media store reported, so the path the screen
        // forwards names a playable file.
        String video = Support.video(file.getParentFile(), file.getName(), 1, true);
        ShadowActivity shadow = shadowOf(activity);
        // Each row pairs a button id with the screen it must end in.
        for (Object[] job : new Object[][]{{R.id.trim, Trimonly.class}, {R.id.extract, Extractmusic.class}}) {
            activity.findViewById((Integer) job[0]).performClick();
            Intent pick = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            // Delivers the picked Uri to onActivityResult under the request code the pick was
            // started with.
            shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
            Intent started = shadow.getNextStartedActivity();
            assertEquals(((Class<?>) job[1]).getName(), started.getComponent().getClassName());
            // The forwarded path must be the media store's DATA value for the picked row.
            assertEquals(video, started.getStringExtra("path"));
        }

        activity.findViewById(R.id.myvideos).performClick();
        assertEquals(FolderActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelledPickStartsNothing() {
        MainActivity activity = launch();
        activity.findViewById(R.id.trim).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // A cancelled result with no data must return early.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
