/*
 * Wires the header icons to the info, settings and muscle list screens. It also maps releases on
 * the locations image to screens. A release is hit-tested against "locations" regions using
 * percent coordinates. The region "overview", in any letter case, opens OverviewActivity. Any
 * other region opens ListLocationActivity and passes the region id as "Page". Both constructors
 * inflate the same layout and then attach these listeners.
 */
package com.ds410.learnmuscles.controls;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.LinearLayout;

import com.ds410.learnmuscles.InfoActivity;
import com.ds410.learnmuscles.ListLocationActivity;
import com.ds410.learnmuscles.ListMusclesActivity;
import com.ds410.learnmuscles.MainActivity;
import com.ds410.learnmuscles.OverviewActivity;
import com.ds410.learnmuscles.R;
import com.ds410.learnmuscles.SettingsActivity;
import com.ds410.learnmuscles.core.MapInfo;

import java.util.Locale;

public class LocationsControl extends LinearLayout{
	Context mContext;
	public LocationsControl(Context context) {
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.control_locations, this, true);
        initializeLayout();
		
	}
	
	public LocationsControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.control_locations, this, true);
        initializeLayout();
		
	}
	
	void initializeLayout()
	{
		View ivInfo = findViewById(R.id.ivInfo);
		ivInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent infoIntent = new Intent(mContext, InfoActivity.class);
				mContext.startActivity(infoIntent);
				
			}
		});
		
		View ivSetting = findViewById(R.id.ivSetting);
		ivSetting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent settingIntent = new Intent(mContext, SettingsActivity.class);
				mContext.startActivity(settingIntent);				
			}
		});
		
		View ivSearch = findViewById(R.id.ivSearch);
		ivSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent listIntent = new Intent(mContext, ListMusclesActivity.class);
				mContext.startActivity(listIntent);
			}
		});
		
		View imageView = findViewById(R.id.layoutLocations);
		
		// Returning true consumes every event, including ACTION_DOWN. Without that, Android would
		// not deliver the later ACTION_UP of the gesture to this listener.
		imageView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the release acts, so a press-and-drag never opens a screen twice.
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
				
				// A touch at x 150 on a 300-pixel-wide view gives 50. This keeps the hit test
				// independent of the view's size.
				float xOffset = (event.getX() / v.getWidth()) * 100;
				float yOffset = (event.getY() / v.getHeight()) * 100;
				MapInfo hitTestInfo = MainActivity.getMapInfoDataStore().GetMapInfoByHitTest(xOffset, yOffset, "locations");
				if (hitTestInfo == null)
					return false;
				else
				{
					// The click sound plays only when the release lands on a region.
					v.playSoundEffect(SoundEffectConstants.CLICK);
					// Lowercasing makes the match case-insensitive, so "Overview" and "OVERVIEW"
					// both open the overview screen.
					if (hitTestInfo.getId().toLowerCase(Locale.getDefault()).equals("overview")) {
						Intent overviewIntent = new Intent(mContext, OverviewActivity.class);
						mContext.startActivity(overviewIntent);
					} else {
						Intent locationIntent = new Intent(mContext, ListLocationActivity.class);
						locationIntent.putExtra("Page", hitTestInfo.getId());
						mContext.startActivity(locationIntent);
					}
				}
				}
				
				return true;
			}
		});
	}
}
