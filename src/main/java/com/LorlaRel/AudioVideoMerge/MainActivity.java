/*
 * Starts the app's three jobs from the launcher. onCreate stores the display size in static fields
 * before wiring the buttons. "myvideos" opens FolderActivity directly. Trim and extract first open
 * the system video picker with a request code; onActivityResult then turns the picked media Uri
 * into a file path and starts Trimonly or Extractmusic with it.
 */
package com.LorlaRel.AudioVideoMerge;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * The launcher: records the screen size, which Trimonly reads, and offers the app's three tasks.
 * Trim and extract first let the user pick a video and pass its file path in the "path" extra.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Written on every onCreate and left at 0 until MainActivity has been created once, so a
     * screen reading it needs this activity to have run first.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * onActivityResult sends every code other than PICK_FOR_TRIM to Extractmusic, so these two
     * values must stay distinct.
     */
    static final int PICK_FOR_TRIM = 1;
    static final int PICK_FOR_MUSIC = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        findViewById(R.id.trim).setOnClickListener(this);
        findViewById(R.id.extract).setOnClickListener(this);
        findViewById(R.id.myvideos).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.myvideos) {
            startActivity(new Intent(this, FolderActivity.class));
            return;
        }
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        // Any button other than trim reaching this point is extract, so it gets PICK_FOR_MUSIC.
        startActivityForResult(pick, view.getId() == R.id.trim ? PICK_FOR_TRIM : PICK_FOR_MUSIC);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without a Uri starts nothing.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The picker answers with a media Uri; the screens want the file path behind it.
        Cursor cursor = getContentResolver().query(data.getData(),
                new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        if (cursor == null) {
            return;
        }
        // An empty cursor or a null DATA value leaves path null, and then no screen is started.
        String path = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        if (path != null) {
            Intent intent = new Intent(this, requestCode == PICK_FOR_TRIM ? Trimonly.class : Extractmusic.class);
            intent.putExtra("path", path);
            startActivity(intent);
        }
    }
}
