/*
 * Lists the muscles of one page, named by the "Page" extra, in the order the muscle store's
 * getByPageSortSpecial gives. The page string serves three purposes: it is the screen title, the
 * store query and the "Page" extra of each detail Intent. This keeps the detail screen's swipes in
 * the same sequence as this list. onCreate finishes before it builds any views when the extra is
 * missing.
 */
package com.ds410.learnmuscles;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ds410.learnmuscles.adapter.MuscleAdapter;
import com.ds410.learnmuscles.core.Muscle;
import com.ds410.learnmuscles.event.OnItemClickedListener;

import java.util.ArrayList;

/**
 * Lists the muscles of one body region ("Page" extra) in the page's own order. A tap opens the
 * detail screen with the same page, so its swipes follow this list.
 */
public class ListLocationActivity extends Activity {

    String mPage;
    ArrayList<Muscle> mListMuscle;
    MuscleAdapter mMuscleAdapter;
    ListView mLvListLocation;
    TextView mTvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listlocation);

        Bundle bundle = this.getIntent().getExtras();
        // Without a page there is nothing to list.
        if (bundle == null || bundle.getString("Page") == null) {
            this.finish();
            return;
        }
        // Read only after the null check above, so mPage is never null once initializeLayout runs.
        mPage = bundle.getString("Page");
        initializeLayout();
    }

    void initializeLayout() {
        mTvTitle = (TextView) findViewById(R.id.tvTitleListLocation);
        mLvListLocation = (ListView) findViewById(R.id.lvListLocation);
        // The raw page string is the title as it stands; for example, the "Face" page shows
        // "Face".
        mTvTitle.setText(mPage);

        findViewById(R.id.btnBackListLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Copied into a list of this screen's own, so the adapter works on a separate copy of the
        // store's result.
        mListMuscle = new ArrayList<>(MainActivity.getMuscleDataStore().getByPageSortSpecial(mPage));

        mMuscleAdapter = new MuscleAdapter(this, mListMuscle);
        mMuscleAdapter.setIsItemClick(true);
        mMuscleAdapter.setOnItemClickedListener(new OnItemClickedListener() {
            @Override
            public void onEvent(Object object) {
                Muscle muscle = (Muscle) object;
                Intent intent = new Intent(ListLocationActivity.this, MuscleDetailActivity.class);
                intent.putExtra("Id", muscle.getId());
                // The detail screen receives the page rather than an id list, so its swipes run
                // through the same muscles, in the same order, as these rows.
                intent.putExtra("Page", mPage);
                startActivity(intent);
            }
        });
        mLvListLocation.setAdapter(mMuscleAdapter);
    }
}
