package com.ds410.learnmuscles;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * A plain screen telling how to use the app; the text is in activity_info.
 */
public class InfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        initializeLayout();
    }

    void initializeLayout() {
        findViewById(R.id.btnBackInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
