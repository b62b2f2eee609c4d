/*
 * Looks up one action in MainActivity's action store by the "Id" extra, then fills the name,
 * direction and info texts and lists the muscles involved. onCreate resolves the action before it
 * builds any views. If the extra is missing or the lookup gives null, it finishes and returns, so
 * initializeLayout can rely on mAction being set. The involved ids become Muscle objects through
 * MainActivity's muscle store, in the action's own order. A row tap passes the tapped id and the
 * whole id list on to MuscleDetailActivity.
 */
package com.ds410.learnmuscles;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ds410.learnmuscles.adapter.MuscleAdapter;
import com.ds410.learnmuscles.core.Action;
import com.ds410.learnmuscles.core.Muscle;
import com.ds410.learnmuscles.event.OnItemClickedListener;

import java.util.ArrayList;

/**
 * Shows one action ("Id" extra): name, direction, info and the muscles involved. A tap on a muscle
 * opens its detail screen, whose swipes stay among the involved muscles.
 */
public class ActionDetailActivity extends Activity {

    Action mAction;
    ArrayList<Muscle> mListMuscle;
    /**
     * Kept as a field so the click listener can send this same id list as the "ListMuscleId"
     * extra.
     */
    ArrayList<String> mListMuscleId;
    MuscleAdapter mMuscleAdapter;
    ListView mLvActionMuscles;
    TextView mTvActionName, mTvActionDirection, mTvActionInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actiondetail);

        Bundle bundle = this.getIntent().getExtras();
        // Both conditions are needed: getExtras() is null when the Intent carries no extras, and
        // getString is null when "Id" is absent.
        if (bundle != null && bundle.getString("Id") != null) {
            mAction = MainActivity.getActionDataStore().getById(bundle.getString("Id"));
        }
        // Without a known action there is nothing to show.
        if (mAction == null) {
            this.finish();
            return;
        }
        initializeLayout();
    }

    void initializeLayout() {
        mTvActionName = (TextView) findViewById(R.id.tvActionName);
        mTvActionDirection = (TextView) findViewById(R.id.tvActionDirection);
        mTvActionInfo = (TextView) findViewById(R.id.tvActionInfo);
        mLvActionMuscles = (ListView) findViewById(R.id.lvActionMuscles);

        findViewById(R.id.btnBackActionDetail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mTvActionName.setText(mAction.getName());
        mTvActionDirection.setText(mAction.getDirection());
        mTvActionInfo.setText(mAction.getInfo());

        // Each id gets one Muscle in the same position, so row i of the list shows the muscle for
        // the action's i-th id.
        mListMuscleId = mAction.getMusclesInvolved();
        mListMuscle = new ArrayList<>();
        for (String id : mListMuscleId) {
            mListMuscle.add(MainActivity.getMuscleDataStore().getById(id));
        }

        mMuscleAdapter = new MuscleAdapter(this, mListMuscle);
        // Switches the adapter to item taps; the tapped Muscle reaches the listener below as a
        // plain Object, which is cast back.
        mMuscleAdapter.setIsItemClick(true);
        mMuscleAdapter.setOnItemClickedListener(new OnItemClickedListener() {
            @Override
            public void onEvent(Object object) {
                Muscle muscle = (Muscle) object;
                Intent intent = new Intent(ActionDetailActivity.this, MuscleDetailActivity.class);
                intent.putExtra("Id", muscle.getId());
                // An ArrayList<String> is Serializable, so the whole id list travels as a single
                // extra.
                intent.putExtra("ListMuscleId", mListMuscleId);
                startActivity(intent);
            }
        });
        mLvActionMuscles.setAdapter(mMuscleAdapter);
    }
}
