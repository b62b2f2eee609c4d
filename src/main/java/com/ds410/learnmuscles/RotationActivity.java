/*
 * Shows a frame sequence in RotateControl that the user can turn horizontally and zoom, with hit
 * testing turned off. The Id extra, lowercased, plus "001" names the first drawable, and the
 * TotalImage frames are split into an anchor every 50 frames. A single rotateNextStep is posted to
 * run after onCreate returns.
 */
package com.ds410.learnmuscles;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.ds410.learnmuscles.controls.RotateControl;

import java.util.Locale;

public class RotationActivity extends Activity {
	RotateControl mRotateControl;
	Handler UIHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rotation);
		Bundle extras = getIntent().getExtras();
		// Without extras the screen closes at once.
		if (extras == null) {
			this.finish();
			return;
		}
			
		mRotateControl = (RotateControl)findViewById(R.id.controlrotate);
		String idImage = extras.getString("Id").toLowerCase(Locale.getDefault());
		int totalImage = extras.getInt("TotalImage");
		int resId = getResources().getIdentifier(idImage + "001", "drawable", getPackageName());
		// One anchor per full 50 frames, e.g. 200 frames give anchors 0, 49, 99 and 149.
		int length = totalImage/50;
		int[] listAnchors = new int[length];
		listAnchors[0] = 0;
		for(int i = 1 ; i < length;i++){
			listAnchors[i] = i*50-1;
		}
		mRotateControl.initialize(resId, totalImage, listAnchors, null);
		mRotateControl.setIsManipulationXEnable(true);
		mRotateControl.setIsManipulationYEnable(false);
		mRotateControl.setIsZoomEnable(true);
		mRotateControl.setIsHitTestEnable(false);
		
		this.findViewById(R.id.btnBackRotationActivity).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		
		UIHandler = new Handler();
		UIHandler.post(new Runnable() {
			
			@Override
			public void run() {
				mRotateControl.rotateNextStep();
			}
		});
	}
}
