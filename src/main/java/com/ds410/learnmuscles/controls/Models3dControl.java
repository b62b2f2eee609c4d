/*
 * Wires the 3D models screen. One button starts the in-app purchase flow for the 3D model feature.
 * Each model button opens RotationActivity with a model id and an image count. The instructions
 * button shows a dialog explaining how to rotate and zoom. Both constructors inflate the same
 * layout and then call initializeLayout to attach the listeners.
 */
package com.ds410.learnmuscles.controls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ds410.learnmuscles.ApplicationConstant;
import com.ds410.learnmuscles.MainActivity;
import com.ds410.learnmuscles.R;
import com.ds410.learnmuscles.RotationActivity;

public class Models3dControl extends LinearLayout{
	Context mContext;
	
	public Models3dControl(Context context) {
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.control_models3d, this, true);
        initializeLayout();
		
	}
	
	public Models3dControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.control_models3d, this, true);
        initializeLayout();		
	}
	
	void initializeLayout()
	{
		Button btnPurchase = (Button) findViewById(R.id.btnPurchase);
		btnPurchase.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try 
				{
					// Clears the in-app billing helper's in-progress flag so the launch below is
					// not refused as a second operation. Any exception is logged under "IAP", and
					// the purchase is launched anyway.
					MainActivity.getIabHelper().flagEndAsync();
				}
				catch (Exception ex)
				{
					Log.e("IAP", ex.getMessage());
				}
				// The hosting context must be an Activity for this cast to work. The value 10001
				// is the request code that comes back with the purchase result, and the extra data
				// is empty.
				MainActivity.getIabHelper().launchPurchaseFlow((Activity)mContext, ApplicationConstant.getModel3DFeatureId(), 10001, 
						MainActivity.getPurchaseFinishedListener(), "");
			}
		});

		findViewById(R.id.btnAnkle).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Each model button passes its own id and image count. Ankle, Face and
						// Vertebrae use 100, Knee and Rotator use 200, and Hand and Pelvis use
						// 300.
						goToRotationActivity("Ankle", 100);
					}
				});

		findViewById(R.id.btnFace).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						goToRotationActivity("Face", 100);
					}
				});

		findViewById(R.id.btnHand).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						goToRotationActivity("Hand", 300);
					}
				});

		findViewById(R.id.btnKnee).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						goToRotationActivity("Knee", 200);
					}
				});

		findViewById(R.id.btnPelvis).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						goToRotationActivity("Pelvis", 300);
					}
				});
		
		findViewById(R.id.btnShoulder).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The shoulder button opens the model whose id is "Rotator".
						goToRotationActivity("Rotator", 200);
					}
				});

		findViewById(R.id.btnVertebrae).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						goToRotationActivity("Vertebrae", 100);
					}
				});

		findViewById(R.id.btnInstructions).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								mContext);
						builder.setTitle("Instructions");
						builder.setMessage("Swipe right and left to rotate the models. At each stop, zoom by a finger-spreading or a "
								+ "pinch. To resume rotating, zoom all the way out, and swipe a couple times to get it going");
						builder.setPositiveButton("Close",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						// Because the dialog cannot be cancelled, the back key does not close it
						// and only the Close button does.
						builder.setCancelable(false);
						AlertDialog dialog = builder.create();
						Window window = dialog.getWindow();
						window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						window.setGravity(Gravity.CENTER);
						dialog.show();
					}
				});
	}
	
	/**
	 * Sends the model id as the string extra "Id" and the image count as the int extra
	 * "TotalImage".
	 */
	void goToRotationActivity(String id, int totalImage) {
		Intent rotationIntent = new Intent(mContext, RotationActivity.class);
		rotationIntent.putExtra("Id", id);
		rotationIntent.putExtra("TotalImage", totalImage);
		mContext.startActivity(rotationIntent);
	}
}
