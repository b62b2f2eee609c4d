/*
 * A LinearLayout that inflates control_videos and wires six buttons, each starting
 * VideoMediaActivity with a "Video" extra naming a body region. Both constructors inflate before
 * initialize, because initialize looks the buttons up in the inflated layout.
 */
package com.ds410.learnmuscles.controls;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ds410.learnmuscles.R;
import com.ds410.learnmuscles.VideoMediaActivity;

public class VideosControl extends LinearLayout {
	/**
	 * Kept to build and start the intent; a non-Activity context would need
	 * FLAG_ACTIVITY_NEW_TASK, which is not set here.
	 */
	private Context mContext;
	
	public VideosControl(Context context) {
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot true adds the inflated views directly as children of this layout.
		inflater.inflate(R.layout.control_videos, this, true);
		initialize();
	}
	
	public VideosControl(Context context, AttributeSet attrs){
		super(context, attrs);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.control_videos, this, true);
		initialize();
	}
	
	private void initialize()
	{
		// Each lookup relies on its id existing in control_videos; otherwise setOnClickListener is
		// called on null.
		final View btnFace = this.findViewById(R.id.btnFace);
		btnFace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToVideoMedia("Face");
			}
		});
		
		final View btnArm = this.findViewById(R.id.btnArm);
		btnArm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToVideoMedia("Arm");
			}
		});
		
		final View btnTorso = this.findViewById(R.id.btnTorso);
		btnTorso.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToVideoMedia("Torso");
			}
		});
		
		final View btnLeg = this.findViewById(R.id.btnLeg);
		btnLeg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToVideoMedia("Leg");
			}
		});
		
		final View btnNerves = this.findViewById(R.id.btnNerves);
		btnNerves.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToVideoMedia("Nerves");
			}
		});
		
		final View btnFascia = this.findViewById(R.id.btnFascia);
		btnFascia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToVideoMedia("Fascia");
			}
		});
	}
	
	/**
	 * Each click starts a new activity with the region name stored under the key "Video".
	 */
	private void goToVideoMedia(String title)
	{
		Intent intent = new Intent(this.mContext, VideoMediaActivity.class);
		intent.putExtra("Video", title);
		mContext.startActivity(intent);
	}
}
