/*
 * Plays an mp4 named by the Video extra from the app's videos folder on external storage, with the
 * standard media controls.
 */
package com.ds410.learnmuscles;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.Locale;

public class VideoMediaActivity extends Activity {
	String mVideo;
	Handler UIHandler;
	VideoView mVideoView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videomedia);
		Bundle extras = getIntent().getExtras();
		// Without extras the layout is shown but no video is loaded.
		if (extras == null) {
			return;
		}
		
		mVideo = extras.getString("Video");
		UIHandler = new Handler();		
		initializeLayout();
	}
	
	void initializeLayout() {
		mVideoView = (VideoView)this.findViewById(R.id.videoView);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		MediaController mc = new MediaController(this);
		mVideoView.setMediaController(mc);
		// The name is lowercased, e.g. "Biceps" plays videos/biceps.mp4 in the Android/data folder
		// named after the package.
		mVideoView.setVideoPath(Environment.getExternalStorageDirectory() + "/Android/data/"+getPackageName()+"/videos/" + mVideo.toLowerCase(Locale.getDefault()) + ".mp4");
		mVideoView.requestFocus();
		mVideoView.start();
	}
}
