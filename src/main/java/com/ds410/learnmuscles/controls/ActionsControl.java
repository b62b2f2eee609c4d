/*
 * Turns a touch on the actions image into a region. It then shows a single-choice dialog listing
 * that region's actions, and picking one opens ActionDetailActivity for that action. The map info
 * store hit-tests the touch against "actions" regions using percent coordinates, and the action
 * store supplies the actions by region id. Both constructors inflate the same layout into this
 * view before attaching the listener.
 */
package com.ds410.learnmuscles.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.ds410.learnmuscles.ActionDetailActivity;
import com.ds410.learnmuscles.MainActivity;
import com.ds410.learnmuscles.R;
import com.ds410.learnmuscles.core.Action;
import com.ds410.learnmuscles.core.MapInfo;

import java.util.ArrayList;

public class ActionsControl extends LinearLayout {
	Context mContext;

	public ActionsControl(Context context) {
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.control_actions, this, true);
		initializeLayout();

	}

	public ActionsControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.control_actions, this, true);
		initializeLayout();

	}

	void initializeLayout() {
		View layoutAction = findViewById(R.id.layoutAction);
		// No touch action type is checked here, so each event that reaches this listener goes
		// through the hit test and may show a dialog. Returning false leaves the event unconsumed
		// by this listener.
		layoutAction.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				AlertDialog.Builder builderSingle = new AlertDialog.Builder(
						mContext);
				final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
						mContext, android.R.layout.select_dialog_singlechoice);

				// touch position as a percentage of the view size
				float xOffset = (event.getX() / v.getWidth()) * 100;
				float yOffset = (event.getY() / v.getHeight()) * 100;
				MapInfo hitTestInfo = MainActivity.getMapInfoDataStore()
						.GetMapInfoByHitTest(xOffset, yOffset, "actions");
				// A touch outside every region, or on a region with no actions, shows nothing.
				if (hitTestInfo == null)
					return false;

				ArrayList<Action> actions = MainActivity.getActionDataStore()
						.getByType(hitTestInfo.getId());

				if (actions == null || actions.size() == 0)
					return false;

				// The dialog rows are the action ids themselves, so the row text read back at the
				// click is the id sent on.
				for (Action action : actions)
					arrayAdapter.add(action.getId());

				builderSingle.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				builderSingle.setAdapter(arrayAdapter,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// which is the index of the tapped row in the adapter.
								String actionId = arrayAdapter.getItem(which);

								Intent actionDetailIntent = new Intent(
										mContext, ActionDetailActivity.class);
								actionDetailIntent.putExtra("Id", actionId);
								mContext.startActivity(actionDetailIntent);

							}
						});
				AlertDialog dialog = builderSingle.create();
				// The window is sized to its content and centred before the dialog is shown.
				Window window = dialog.getWindow();
				window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				window.setGravity(Gravity.CENTER);
				dialog.show();

				return false;
			}

		});
	}
}
