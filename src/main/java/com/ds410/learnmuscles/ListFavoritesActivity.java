/*
 * Shows every muscle from MainActivity's store, sorted by id, with the saved favorites
 * preselected. It parses the stored ";"-joined string into Muscle objects when the screen is
 * built. After that, the adapter owns the selection, and each change writes the adapter's joined
 * string back through ApplicationSettings. The saved value is therefore rewritten on every tap,
 * not when the screen closes.
 */
package com.ds410.learnmuscles;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ds410.learnmuscles.adapter.MuscleAdapter;
import com.ds410.learnmuscles.core.Muscle;
import com.ds410.learnmuscles.event.OnSelectionChangedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists every muscle sorted by id. A tap toggles the muscle as a favorite (shown red), and the
 * favorites are saved at once as the ";"-joined ids the quizzes read.
 */
public class ListFavoritesActivity extends Activity {

    MuscleAdapter mMuscleAdapter;
    ListView mLvListFavorites;
    ArrayList<Muscle> mListMuscle;
    /**
     * Handed to the adapter as its starting selection; what is saved later comes from the
     * adapter's getStringSelected, not from this list.
     */
    ArrayList<Muscle> mListSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listfavorites);
        initializeLayout();
    }

    void initializeLayout() {
        mLvListFavorites = (ListView) findViewById(R.id.lvListFavorites);
        findViewById(R.id.btnBackListFavorites).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Copied into a new list so the sort below leaves the store's own collection in its order.
        mListMuscle = new ArrayList<>(MainActivity.getMuscleDataStore().getAll());
        Collections.sort(mListMuscle, new Comparator<Muscle>() {
            @Override
            public int compare(Muscle muscle, Muscle t1) {
                // Case is ignored, so for example "abductor" and "Adductor" sort by letters alone,
                // and "abductor" comes first.
                return muscle.getId().compareToIgnoreCase(t1.getId());
            }
        });

        // Saved favorites start selected; unknown ids and repeats are skipped.
        mListSelected = new ArrayList<>();
        // When nothing is saved, the string is "" and the split gives one empty id; the null check
        // below drops it when the store has no such muscle.
        for (String id : ApplicationSettings.getFavorites().split(";")) {
            Muscle muscle = MainActivity.getMuscleDataStore().getById(id);
            if (muscle != null && !mListSelected.contains(muscle)) {
                mListSelected.add(muscle);
            }
        }

        mMuscleAdapter = new MuscleAdapter(this, mListMuscle, mListSelected);
        mMuscleAdapter.setOnSelectionChangedListener(new OnSelectionChangedListener() {
            @Override
            public void onEvent() {
                // Runs after every toggle, so the saved favorites always match what is shown.
                ApplicationSettings.setFavorites(mMuscleAdapter.getStringSelected());
            }
        });
        mLvListFavorites.setAdapter(mMuscleAdapter);
    }
}
