/*
 * Preview screen for a finished collage video, whose file path arrives in the "videoPath" extra.
 * From here the user can play or stop the video, save a timestamped copy into the photo folder,
 * share that copy, or add a sound. To add a sound, a ringtone is picked, its content URI is
 * resolved to a file path, and FFMpegDecoder merges it into a new mp4 under .temp while a lock
 * overlay is shown. When the merge finishes, videoPath switches to the new file and plays. The
 * shouldStart flag keeps onResume from restarting the old video while the merge runs.
 */
package com.zentenia.app_videocollage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quatalia.combinevideo.FFMpegDecoder;
import com.quatalia.videocollage.R;
import com.zentenia.core.MarketingHelper;
import com.zentenia.core.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PreviewActivity extends Activity {

	private ImageView back;
	private ImageView next;
	private ImageView btnPlay;
	private ImageView btnAddSound;
	private ImageView imgSaveHdr;
	private ImageView imgShareHdr;
	private View shareMenu;
	private ProgressBar bar; 
	
	private VideoView videoView;
	private String videoPath;
	
	private AdView adView;
	private View lockScreen;

	private boolean isPreview = false;
	/**
	 * Cleared when a sound is picked, because onResume runs again on return from the picker. Set
	 * back to true in the merge callback.
	 */
	private boolean shouldStart = true;

	
	/**
	 * Matches the picker's result in onActivityResult.
	 */
	private static final int SOUND_REQUEST_CODE = 5;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_preview);
		Intent intent = getIntent();
		videoPath = intent.getStringExtra("videoPath");
		initViews();
	}

	
	private void initViews() {
		back = (ImageView) findViewById(R.id.activity_document_touch_back);
		next = (ImageView) findViewById(R.id.activity_document_touch_next);
		btnPlay = (ImageView) findViewById(R.id.btnPlay);
		btnAddSound = (ImageView) findViewById(R.id.btnAddSound);
		imgShareHdr = (ImageView) findViewById(R.id.imgShareHdr);
		imgSaveHdr = (ImageView) findViewById(R.id.imgSaveHdr);
		shareMenu = findViewById(R.id.shareMenu);
		bar = (ProgressBar) findViewById(R.id.activity_document_touch_bar);
		lockScreen = findViewById(R.id.lockScreen);
		videoView = (VideoView) findViewById(R.id.videoView);
		adView = (AdView) findViewById(R.id.adView);

		// Unlike the main screen, the banner is made visible before the ad loads.
		if (!IsAdsHidden()) {
			adView.setVisibility(View.VISIBLE);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}

		back.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self(), MainActivity.class);				
				startActivity(intent);
				finish();
			}
		});
		
		next.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Only INVISIBLE switches to VISIBLE; VISIBLE or GONE both switch to INVISIBLE.
				if(shareMenu.getVisibility() == View.INVISIBLE)
					shareMenu.setVisibility(View.VISIBLE);
				else
					shareMenu.setVisibility(View.INVISIBLE);
			}
		});
				
		btnAddSound.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
		        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
		        // A null existing URI means the picker starts with nothing preselected.
		        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Parcelable) null);
		        PreviewActivity.this.startActivityForResult(intent, SOUND_REQUEST_CODE);
			}
		});
		
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {          
            public void onCompletion(MediaPlayer mp) {
               // At the end of playback the video is paused at the 5000 ms position and the play
               // icon comes back, matching the stop branch of btnPlay.
               videoView.pause();
               videoView.seekTo(5000);
               btnPlay.setImageResource(R.drawable.btn_play);
            }
        });
		
		btnPlay.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (videoView != null) {
					// Stopping only pauses. Playing goes through setVideo, which reloads the path
					// and starts over.
					if (videoView.isPlaying()) {						
						videoView.pause();
						videoView.seekTo(5000);
						btnPlay.setImageResource(R.drawable.btn_play);
					} else {
						videoView.bringToFront();
						videoView.requestFocus();
						setVideo();
						btnPlay.setImageResource(R.drawable.btn_stop);				
					}
				}
				
			}
		});
		
		imgSaveHdr.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				shareMenu.setVisibility(View.INVISIBLE);
				String photoFolder = Utils.getFolderPath(getString(R.string.photoFolder));
				// The name has second resolution (collage_yyyyMMdd_HHmmss_video.mp4), so two saves
				// in the same second target the same file.
				String currentDateandTime = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());				
				String name = "collage_" + currentDateandTime + "_video.mp4";
				String outputFile = photoFolder + "/" + name;
				
				CollageActivity.copyFile(videoPath, outputFile);
				Toast.makeText(self(), "Saved", Toast.LENGTH_SHORT).show();
			}
		});

		imgShareHdr.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				shareMenu.setVisibility(View.INVISIBLE);
				String photoFolder = Utils.getFolderPath(getString(R.string.photoFolder));
				String currentDateandTime = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());				
				String name = "collage_" + currentDateandTime + "_video.mp4";
				String outputFile = photoFolder + "/" + name;
				
				CollageActivity.copyFile(videoPath, outputFile);
				
				Intent share = new Intent(Intent.ACTION_SEND);
				share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    share.setType("video/mp4");
			    share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + outputFile));		    	
			    startActivity(share);
			}
		});
	}	
	
	
	/**
	 * Replays from the start on first show and on each return, unless a sound merge is in
	 * progress.
	 */
	public void onResume() {
		super.onResume();
		if (shouldStart) {						
			setVideo();
		}
	}

	private void setVideo() {
		// Nothing plays when the path is the empty string.
		if (!videoPath.equals("")) {
			videoView.setVideoPath(videoPath);
			videoView.bringToFront();
			videoView.requestFocus();
			videoView.showContextMenu();
			videoView.start();
			isPreview = false;
		}
	}
		
	
	private Context self() {
		return this;
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(PreviewActivity.this, MainActivity.class);				
		startActivity(intent);
		finish();
	}
	
	
	/**
	 * Differs from MainActivity: here the stored remove-ads flag counts, while the calendar unlock
	 * and the promo app do not.
	 */
	public boolean IsAdsHidden() {
		return !getResources().getBoolean(R.bool.show_ads) || isFullVersion()
				|| SettingsHelper.getBoolean(this, MainActivity.REMOVE_ADS_PUCHASE_ID, false) || MarketingHelper.isTrialPeriod(this);
	}
	
	protected boolean isFullVersion() {
		return getPackageName().contains("full");
	}
	
	@SuppressWarnings("deprecation")
	public int getProcImageViewHeight(){		 
        return this.getWindowManager().getDefaultDisplay().getHeight();
	}
	
	@SuppressWarnings("deprecation")
	public int getProcImageViewWidth(){
		 return this.getWindowManager().getDefaultDisplay().getWidth();
	}
	
	/**
	 * Pauses playback and brings the overlay and progress bar in front of the video until
	 * unlockScreen runs.
	 */
	private void lockScreen() {
		videoView.pause();
		btnPlay.setImageResource(R.drawable.btn_play);
		lockScreen.bringToFront();
		lockScreen.setVisibility(View.VISIBLE);
		bar.bringToFront();
		bar.setVisibility(View.VISIBLE);
	}
	
	private void unlockScreen() {
		lockScreen.setVisibility(View.INVISIBLE);
		bar.setVisibility(View.INVISIBLE);
	}
	
	protected String getFlurryKey() {
		return getString(R.string.flurryApiKey);
	}
	
	private String getRealPathFromURI(Uri contentUri) {
		// Reads the DATA column of the first row the content URI returns.
		String[] proj = { MediaStore.Images.Media.DATA };
        CursorLoader loader = new CursorLoader(getApplicationContext(), contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        cursor.close();
        return path;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {		
		// A cancelled picker or any other request code is ignored. shouldStart is cleared even
		// when the returned URI is null, so autoplay on resume then stays off.
		if (resultCode == Activity.RESULT_OK && requestCode == SOUND_REQUEST_CODE) {
			shouldStart = false;
			
			Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			if (uri != null) {
				String soundPath = getRealPathFromURI(uri);
												
				String photoFolder = Utils.getFolderPath(getString(R.string.photoFolder));
				// Merged videos go to a .temp subfolder of the photo folder, not beside saved
				// collages.
				photoFolder +="/.temp";
				String currentDateandTime = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());				
				String name = "sound_video" + currentDateandTime + ".mp4";
				String outputFile = photoFolder + "/" + name;
				
				// A fixed name, so each merge reuses the same trimmed sound file.
				String tempTrimSound = photoFolder + "/" + "trim_sound" +".mp3";
				
				lockScreen();
				FFMpegDecoder.addSoundToVideo(self(), soundPath, tempTrimSound, videoPath, outputFile, new FFMpegDecoder.OnConvert() {					
					@Override
					public void onFinish(String path) {
						unlockScreen();
						shouldStart = true;
						// The merged file replaces videoPath, so later saves, shares and further
						// sound merges use it.
						videoPath = path;
						setVideo();
					}
				});				
			}			
		}
	}	
}
