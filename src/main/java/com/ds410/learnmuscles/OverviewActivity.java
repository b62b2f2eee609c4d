/*
 * Shows an overview image in a RotateControl that the user can zoom and tap, with horizontal and
 * vertical manipulation turned off. Tapping a mapped region opens MuscleDetailActivity for that
 * region's id. A button toggles the control between step 0 and the step reached by rotateNextStep.
 */
package com.ds410.learnmuscles;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.SoundEffectConstants;
import android.view.View;

import com.ds410.learnmuscles.controls.RotateControl;
import com.ds410.learnmuscles.core.MapInfo;
import com.ds410.learnmuscles.core.OnHitTestedListener;

public class OverviewActivity extends Activity {
    RotateControl mRotateControl;
    
    Handler UIHandler;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overview);
        
        UIHandler = new Handler();
        mRotateControl = (RotateControl) findViewById(R.id.controlrotate);
        int imageId = getResources().getIdentifier("overview001", "drawable", getPackageName());
        mRotateControl.initialize(imageId, 16, new int[]{0, 15}, new String[] {"overview1", "overview2"});
        mRotateControl.setIsManipulationXEnable(false);
        mRotateControl.setIsManipulationYEnable(false);
        mRotateControl.setIsZoomEnable(true);
        mRotateControl.setIsHitTestEnable(true);
        mRotateControl.setFillType(true, true);
        mRotateControl.setMiliSecondInFrame(70);
        // A null map means the tap hit no region and nothing happens. A hit plays a click and
        // passes only "Id", with no page or id list, so the detail screen can swipe through every
        // muscle in the store.
        mRotateControl.setOnHitTestedListener(new OnHitTestedListener() {
            @Override
            public void onEvent(MapInfo map) {
                if (map != null) {
                    mRotateControl.playSoundEffect(SoundEffectConstants.CLICK);
                    Intent intent = new Intent(OverviewActivity.this, MuscleDetailActivity.class);
                    intent.putExtra("Id", map.getId());
                    OverviewActivity.this.startActivity(intent);
                }
            }
        });
        
        findViewById(R.id.btnBackOverview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.btnRotation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The step check and rotation run through the handler's queue after the click
                // callback returns.
                UIHandler.post(new Runnable(){
                    @Override
                    public void run() {
                        // A negative step index makes the button do nothing.
                        if (mRotateControl.getCurrentStepIndex() < 0){
                            return;
                        }
                        // At step 0 the control rotates forward, and from any other step it
                        // rotates back, so repeated taps move it back and forth.
                        if (mRotateControl.getCurrentStepIndex() == 0) {
                            mRotateControl.rotateNextStep();
                        } else {
                            mRotateControl.rotateBackStep();
                        }
                    }
                });
            }
        });
    }
}
