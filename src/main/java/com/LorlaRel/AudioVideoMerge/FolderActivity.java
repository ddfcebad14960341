/*
 * Lists the .mp4 files in the AudioToVideo folder on external storage, one row each with a
 * thumbnail, the file name and three buttons, and lets the user open or delete them. videoNames is
 * the shared state: onCreate fills it, the adapter draws from the same list object, the listeners
 * look names up in it by row position, and confirmDelete removes entries from it. Each row button
 * finds its position by asking the ListView about the button's parent view. The row's play icon
 * hands the file to an outside viewer through ACTION_VIEW, the share icon opens it in VideoPlayer,
 * and the delete icon or a long press asks before deleting.
 */
package com.LorlaRel.AudioVideoMerge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.LorlaRel.AudioVideoMerge.utils.MediaImporter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class FolderActivity extends Activity {
	ListView listView;
	VideoListAdapter adapter;
	/**
	 * Set by the adapter's constructor and used by getView to get the layout inflater.
	 */
	Context context;
	String storagePath;
	LinearLayout parentLayout;
	String selectedPath;
	File videoDir;
	File[] videoFiles;
	String[] fileNames;
	/**
	 * Plain file names, not paths; full paths are rebuilt from storagePath each time one is
	 * needed.
	 */
	ArrayList<String> videoNames = new ArrayList<String>();
	ImageView backButton;
	boolean connected = false;

	public String getFileName(File f) {
		return f.getName();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.folder_actibity);


		listView = (ListView) findViewById(R.id.gridView1);
		storagePath = Environment.getExternalStorageDirectory().toString();
		parentLayout=(LinearLayout)findViewById(R.id.parent);
		videoDir = new File(storagePath + "/AudioToVideo");


		final AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("YOUR_TEST_DEVICE_ID").addTestDevice(getString(R.string.testDeviceId))
				.build();
		mAdView.loadAd(adRequest);

		ConnectivityManager cm =
				(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// A network type the device lacks, such as mobile data on a Wi-Fi-only tablet, has null info.
		android.net.NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		android.net.NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean is3G= mobile!=null&&mobile.getState()== android.net.NetworkInfo.State.CONNECTED;
		boolean isWifi=wifi!=null&&wifi.getState()== android.net.NetworkInfo.State.CONNECTED;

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
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// listFiles returns null when the folder is missing or cannot be read; the length check
		// below then throws, the catch swallows it, and the list stays empty with no snackbar.
		videoFiles = videoDir.listFiles(new FilenameFilter() {
			@SuppressLint("DefaultLocale")
			@Override
			public boolean accept(File dir, String name) {
				// The check ignores case, so "Clip.MP4" is listed as well.
				if(name.toLowerCase().endsWith(".mp4"))
				{
					return true;
				}
				return false;
			}
		});

		try {
			if (videoFiles.length > 0) {
				// Clearing first keeps a second fill from adding the same names twice.
				if (videoNames.size() > 0) {
					videoNames.clear();
				}
				for (File file : videoFiles) {
					videoNames.add(getFileName(file));
				}

				fileNames = videoDir.list();
			}
			else{
				Snackbar.make(parentLayout, "No Video Store", Snackbar.LENGTH_SHORT)
						.show();
			}
		} catch (Exception e) {


			e.printStackTrace();

		}

		// The adapter holds this same list, so removals show up once notifyDataSetChanged is
		// called.
		adapter = new VideoListAdapter(FolderActivity.this, videoNames);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

			}


		});
		// Returning true consumes the long press, so it does not also count as a normal item
		// click.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
				confirmDelete(view.getContext(),getString(R.string.doYouWantToDelete),position);
				return true;
			}
		});

	}


	/**
	 * The position is taken when the dialog is built, and OK turns it back into a path through
	 * videoNames; Cancel, on the neutral button, only closes the dialog.
	 */
	public void confirmDelete(Context viewContext,String msg,final int position){
		final AlertDialog dialog = new AlertDialog.Builder(viewContext,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						try{
							String name=videoNames.get(position);
							String videoPath = storagePath + "/AudioToVideo/"+name;
							boolean exists = (new File(videoPath)).exists();
							if (!exists) {

								// The row stays in the list when its file is already gone.
								Snackbar.make(parentLayout, "not exist", Snackbar.LENGTH_SHORT)
										.show();
							} else {

								final File file = new File(videoPath);
								// A file that could not be deleted keeps its media-store entry and row.
								if (!file.delete())
									return;
								// The media-store entry is removed only after the file itself has
								// been deleted.
								MediaImporter.getInstance().removeFromMediaStore(getContentResolver(),file);

								// Removing by index moves every later row up by one.
								videoNames.remove(position);

							}}catch (Exception e){
						}
						// This runs even when an exception was swallowed above, so the list redraws
						// after OK unless the file could not be deleted.
						adapter.notifyDataSetChanged();
						listView.invalidateViews();

					}
				});
		dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						dialog.dismiss();
					}
				});
		dialog.setMessage(msg);
		dialog.show();


	}


	/**
	 * Opens the chosen file in VideoPlayer; when the name lookup throws, selectedPath keeps
	 * whatever the last successful click stored.
	 */
	OnClickListener playListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			int pos = listView.getPositionForView((View) view
					.getParent());
			try {
				String name=videoNames.get(pos);
				selectedPath = storagePath + "/AudioToVideo/"+name;
			}
			catch(Exception e){

			}
			Intent intent = new Intent(FolderActivity.this,VideoPlayer.class);
			intent.putExtra("filenew", selectedPath);
			startActivity(intent);
		}
	};

	OnClickListener viewListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			int pos = listView.getPositionForView((View) view
					.getParent());
			String name=videoNames.get(pos);
			String videoPath = storagePath + "/AudioToVideo/"+name;
			final File file = new File(videoPath);

			// The raw-path data set here is replaced by setDataAndType below.
			final Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(videoPath));

			Uri videoURI;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				videoURI = Uri.fromFile(file);
			} else {
				videoURI = FileProvider.getUriForFile(FolderActivity.this, getApplicationContext().getPackageName() + ".myfileprovider", file);
			}

			// Lets the receiving viewer read the content URI without storage permission of its
			// own.
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(videoURI, "video/mp4");
			startActivity(intent);
			adapter.notifyDataSetChanged();
			listView.invalidateViews();
		}
	};

	/**
	 * Goes through the same confirmDelete path as a long press on the row.
	 */
	OnClickListener deleteListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			final int position = listView.getPositionForView((View) view.getParent());
			confirmDelete(view.getContext(),getString(R.string.doYouWantToDelete),position);

		}
	};



	/**
	 * Turns each name into a row; getItem and getItemId both return the position itself.
	 */
	public class VideoListAdapter extends BaseAdapter {

		ArrayList<String> names;
		private RequestOptions imageOptions;

		BitmapFactory.Options options;

		public VideoListAdapter(Context context,
								ArrayList<String> names) {
			this.names = names;
			FolderActivity.this.context = context;
			options = new BitmapFactory.Options();
			options.inSampleSize = 5;
			// Glide thumbnails are scaled to 150×150 and center-cropped, with the play icon shown
			// while each one loads.
			imageOptions = new RequestOptions()
					.override(150, 150)
					.centerCrop()
					.placeholder(R.mipmap.play);
		}

		@Override
		public int getCount() {
			return names.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a new row on every call and binds its thumbnail, name and three button listeners.
		 */
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View row;
			LayoutInflater inflater = (LayoutInflater) FolderActivity.this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.inflate,
					parent, false);

			ImageView thumbnail = (ImageView) row
					.findViewById(R.id.slide);

			TextView nameText = (TextView) row
					.findViewById(R.id.textslide);
			// Only the text after the last "/" is kept; a plain name such as "a.mp4" gives index
			// −1 + 1 = 0, so the whole name shows.
			nameText.setText(names.get(pos)
					.substring(names.get(pos).lastIndexOf("/") + 1));

			// Glide is given the video file's path and draws a frame from it as the thumbnail.
			Glide.with(FolderActivity.this)
					.load(storagePath + "/AudioToVideo/"+names.get(pos))
					.apply(imageOptions)
					.into(thumbnail);

			ImageView play = (ImageView) row
					.findViewById(R.id.play);
			ImageView share = (ImageView) row.findViewById(R.id.share);
			ImageView delete = (ImageView) row.findViewById(R.id.delete);


			play.setOnClickListener(viewListener);
			share.setOnClickListener(playListener);
			delete.setOnClickListener(deleteListener);

			return row;
		}
	}
}
