/*
 * Tests FolderActivity, which lists the videos in AudioToVideo under external storage.
 * startWithTwoVideos writes two real mp4 files and a text file, so the list must leave the
 * non-video out. The tests drive the play and share buttons and the delete dialog from both its
 * button and a long press. They also cover the missing and empty folder and the ad banner's
 * visibility for each network state.
 */
package com.LorlaRel.AudioVideoMerge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FolderActivityTest {

    /** The device's media store, as far as this screen uses it: it keeps what it is asked to delete. */
    public static class MediaRows extends ContentProvider {
        /**
         * Each delete is recorded as "uri selection firstArg", the form the delete test builds its
         * expected entry in; every delete reports one row removed.
         */
        final List<String> deleted = new ArrayList<>();

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            deleted.add(uri + " " + selection + " " + args[0]);
            return 1;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // No rows are served; the tests only watch deletes.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final File dir = new File(Environment.getExternalStorageDirectory(), "AudioToVideo");

    private FolderActivity startWithTwoVideos() throws Exception {
        String video = Support.video(dir, "a.mp4", 1, true);
        // The second video is a byte copy of the first, which saves a second ffmpeg run; notes.txt
        // must not appear, so the list count stays 2.
        Files.copy(new File(video).toPath(), new File(dir, "b.mp4").toPath());
        new File(dir, "notes.txt").createNewFile();
        FolderActivity activity = Robolectric.buildActivity(FolderActivity.class).setup().get();
        // Runs posted work, such as filling the list, before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private View row(FolderActivity activity, int position) {
        // getChildAt counts visible rows, which matches the list position here because both rows
        // fit and the list is not scrolled.
        return ((ListView) activity.findViewById(R.id.gridView1)).getChildAt(position);
    }

    private String name(View row) {
        return ((TextView) row.findViewById(R.id.textslide)).getText().toString();
    }

    @Test
    public void listsTheVideosAndOpensThem() throws Exception {
        FolderActivity activity = startWithTwoVideos();
        ListView list = activity.findViewById(R.id.gridView1);
        assertEquals(2, list.getCount());
        // Compared as sets because the listing order is not fixed by the test.
        assertEquals(new HashSet<>(Arrays.asList("a.mp4", "b.mp4")),
                new HashSet<>(Arrays.asList(name(row(activity, 0)), name(row(activity, 1)))));
        assertNotNull(((ImageView) row(activity, 0).findViewById(R.id.slide)).getDrawable());

        View row = row(activity, 1);
        row.findViewById(R.id.play).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Play hands an external viewer a content Uri from the app's FileProvider under "videos/".
        // The flags must be exactly the read grant.
        assertEquals("content://com.LorlaRel.AudioVideoMerge.myfileprovider/videos/" + name(row), view.getData().toString());
        assertEquals("video/mp4", view.getType());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags());

        row.findViewById(R.id.share).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
        // The share button must open VideoPlayer with the plain file path rather than a content
        // Uri.
        assertEquals(new File(dir, name(row)).getPath(), player.getStringExtra("filenew"));
    }

    @Test
    public void deleteAsksThenCancelKeepsAndOkDeletes() throws Exception {
        // Registered under the media store authority before the activity starts, so the screen's
        // deletes reach MediaRows.
        MediaRows media = Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        FolderActivity activity = startWithTwoVideos();
        ListView list = activity.findViewById(R.id.gridView1);
        File first = new File(dir, name(row(activity, 0)));

        row(activity, 0).findViewById(R.id.delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.doYouWantToDelete), shadowOf(dialog).getMessage());
        // The neutral button cancels: the file and both rows stay.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.exists());
        assertEquals(2, list.getCount());

        // A long press raises the same question; OK then deletes the file, drops its row, and
        // clears its media store entry.
        list.getOnItemLongClickListener().onItemLongClick(list, row(activity, 0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.exists());
        assertEquals(1, list.getCount());
        // Exactly one delete, selecting the Files collection's row whose _data equals the deleted
        // file's path.
        assertEquals(Arrays.asList(MediaStore.Files.getContentUri("external") + " _data=? " + first), media.deleted);
    }

    @Test
    public void emptyOrMissingFolderShowsAnEmptyList() throws Exception {
        // The folder does not exist yet: the list is empty and no Snackbar appears.
        FolderActivity activity = Robolectric.buildActivity(FolderActivity.class).setup().get();
        assertEquals(0, ((ListView) activity.findViewById(R.id.gridView1)).getCount());
        assertNull(Support.snackbarText(activity));

        dir.mkdirs();
        activity = Robolectric.buildActivity(FolderActivity.class).setup().get();
        assertEquals(0, ((ListView) activity.findViewById(R.id.gridView1)).getCount());
        // An existing but empty folder shows the "No Video Store" Snackbar.
        assertEquals("No Video Store", Support.snackbarText(activity));
    }

    @Test
    public void bannerShowsOnlyWhenMobileOrWifiIsConnected() throws Exception {
        String video = Support.video(dir, "a.mp4", 1, true);
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // a Wi-Fi-only tablet has no mobile network to report on
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        for (NetworkInfo.State wifi : new NetworkInfo.State[]{NetworkInfo.State.DISCONNECTED, NetworkInfo.State.CONNECTED}) {
            // The detailed state is taken from the simple state's name, so DISCONNECTED and
            // CONNECTED map across.
            shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.valueOf(wifi.name()), ConnectivityManager.TYPE_WIFI, 0, true, wifi));
            for (Class<? extends Activity> screen : Arrays.asList(FolderActivity.class, Extractmusic.class, Trimonly.class)) {
                // One intent serves all three screens; the two editors need the "path" extra to
                // open.
                Activity activity = Robolectric.buildActivity(screen, new Intent().putExtra("path", video)).setup().get();
                // With mobile reporting nothing, Wi-Fi decides on its own: visible only when
                // connected, otherwise GONE.
                assertEquals(wifi == NetworkInfo.State.CONNECTED ? View.VISIBLE : View.GONE,
                        activity.findViewById(R.id.adView).getVisibility());
            }
        }
    }
}
