/*
 * Shows three toggles bound to ApplicationSettings. Each starts from the stored value for auto
 * voice, instructions or voice, and each change is written straight back through its setter. The
 * Done button only goes back, since no pending change is held for saving.
 */
package com.ds410.learnmuscles;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

public class SettingsActivity extends Activity {
	Handler UIHandler;
	ToggleButton mTgAutoVoice, mTgVoice, mTgInstructions;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		UIHandler = new Handler();		
		initializeLayout();	
	}

	void initializeLayout() {
		mTgAutoVoice = (ToggleButton)findViewById(R.id.tgAutoVoice);
		mTgInstructions = (ToggleButton)findViewById(R.id.tgInstructions);
		mTgVoice = (ToggleButton)findViewById(R.id.tgVoice);
		
		// The checked states are set before the listeners are attached, so loading them writes
		// nothing back.
		mTgAutoVoice.setChecked(ApplicationSettings.getAutoVoice());
		mTgInstructions.setChecked(ApplicationSettings.getInstructions());
		mTgVoice.setChecked(ApplicationSettings.getVoice());
		
		findViewById(R.id.btnDoneSettings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		
		// Each listener stores its setting as soon as the toggle flips; QuizTextActivity reads the
		// voice setting when a wrong answer is scored.
		mTgAutoVoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				ApplicationSettings.setAutoVoice(isChecked);
			}
		});
		
		mTgVoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				ApplicationSettings.setVoice(isChecked);
			}
		});
		
		mTgInstructions.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				ApplicationSettings.setInstructions(isChecked);
			}
		});
			
	}
}
