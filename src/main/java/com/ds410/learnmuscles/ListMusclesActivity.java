/*
 * Shows the muscle list, sorted and filtered by the search box, next to a strip of first letters
 * that jumps the list to the first muscle with that letter, and opens a detail screen for a tapped
 * muscle. onCreate and each edit of the search box go through loadListMuscle. It asks the shared
 * muscle store held by MainActivity for matches, sorts them, rebuilds the letter strip and its
 * touch handler, and installs a new adapter. The letter list and the index list are built in step,
 * so entry k of one always pairs with entry k of the other. The touch handler maps a finger height
 * onto that pairing.
 */
package com.ds410.learnmuscles;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ds410.learnmuscles.adapter.MuscleAdapter;
import com.ds410.learnmuscles.core.Muscle;
import com.ds410.learnmuscles.event.OnItemClickedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ListMusclesActivity extends Activity {

    MuscleAdapter mMuscleAdapter;
    ListView mLvMuscle;

    LinearLayout mLayoutAnphaBeta;
    EditText mEtSearchMuscle;
    /**
     * Current search result in display order; it is rebuilt on each search and handed to the
     * adapter, so positions here are the list's positions.
     */
    ArrayList<Muscle> mListMuscle;
    /**
     * First characters found in mListMuscle, in order of first appearance; the strip gets one
     * label per entry.
     */
    ArrayList<String> mListAnphaBeta;
    /**
     * For the entry of mListAnphaBeta at the same index, the position in mListMuscle of the first
     * muscle starting with that character.
     */
    ArrayList<Integer> mListIndexAnphaBeta;

    /**
     * Used to defer list scrolling until the current touch event has been handled.
     */
    Handler UIHandler;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_listmuscles);
        initializeLayout ();
    }

    void initializeLayout ()
    {
        UIHandler = new Handler();
        mLvMuscle = (ListView) findViewById (R.id.lvMuscle);
        mLayoutAnphaBeta = (LinearLayout) findViewById (R.id.layoutAnphaBeta);
        mEtSearchMuscle = (EditText) findViewById (R.id.etSearchMuscle);
        findViewById (R.id.btnBackListMuscles).setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                onBackPressed();
            }
        });

        // Every edit, including clearing the box, reloads the whole list with the full current
        // text; beforeTextChanged and onTextChanged do nothing.
        mEtSearchMuscle.addTextChangedListener (new TextWatcher() {
            @Override
            public void beforeTextChanged (CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged (CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged (Editable editable) {
                loadListMuscle (mEtSearchMuscle.getText().toString());
            }
        });
        // Initial fill with an empty query; what an empty query returns is decided by the store's
        // onSearch.
        loadListMuscle ("");
    }

    /**
     * Replaces rather than updates: the three lists, the strip's child views and the adapter are
     * all created anew on each call, so nothing from the previous search survives.
     */
    private void loadListMuscle (String textSearch)
    {
        //*** Load list muscle from data ***
        mListMuscle = new ArrayList<> (MainActivity.getMuscleDataStore().onSearch (textSearch));
        mListAnphaBeta = new ArrayList<>();
        mListIndexAnphaBeta = new ArrayList<>();

        // The sort ignores case but the grouping below does not, e.g. ids arm, Abs, back sort as
        // Abs, arm, back and give strip entries A, a, b.
        Collections.sort (mListMuscle, new Comparator<Muscle>() {
            @Override
            public int compare (Muscle muscle, Muscle t1) {
                return muscle.getId().compareToIgnoreCase (t1.getId());
            }
        });

        //*** Load AnphaBeta content & selectedIndex ***
        for (int i = 0; i < mListMuscle.size(); i++)
        {
            // charAt(0) needs a non-empty id; the character is made a one-letter string so
            // contains can compare it.
            String anphaBeta = "" + mListMuscle.get (i).getId().charAt (0);
            // Only the first muscle for each character records its index, e.g. sorted ids Abs,
            // Arm, Back give letters A, B with indices 0, 2.
            if ( !mListAnphaBeta.contains (anphaBeta))
            {
                mListAnphaBeta.add (anphaBeta);
                mListIndexAnphaBeta.add (i);
            }
        }

        //*** Show anphaBeta for selecting ***
        mLayoutAnphaBeta.removeAllViews();
        for (String text : mListAnphaBeta)
        {
            TextView txtAnphaBeta = new TextView (this);
            txtAnphaBeta.setText (text);
            txtAnphaBeta.setGravity(Gravity.CENTER);
            txtAnphaBeta.setTextColor (Color.BLACK);
            txtAnphaBeta.setPadding (getResources().getDimensionPixelSize(R.dimen.marginBasex2), 0, getResources().getDimensionPixelSize(R.dimen.marginBasex2), 0);
            txtAnphaBeta.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension (R.dimen.textMedium));
            // Zero height with weight 1 gives every label an equal share of the strip's height,
            // matching the equal-slice division in the touch handler.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, 0);
            lp.weight = 1;
            txtAnphaBeta.setLayoutParams (lp);
            mLayoutAnphaBeta.addView (txtAnphaBeta);
        }
        // Set again on each reload; it reads the lists through the fields, so it always sees the
        // latest search.
        mLayoutAnphaBeta.setOnTouchListener (new View.OnTouchListener() {
            @Override
            public boolean onTouch (View v, MotionEvent event) {
                int action = event.getAction();
                switch (action & MotionEvent.ACTION_MASK){
                    case MotionEvent.ACTION_DOWN: {
                        float currentX = event.getX (0);
                        float currentY = event.getY (0);
                        // Equal slices of the strip's height: with 5 letters and a 500 px tall
                        // strip, y = 230 gives 230 * 5 / 500 = 2.3, truncated to index 2; a y
                        // slightly above the top, such as -10, truncates to 0.
                        int selectedIndex = (int) (currentY * mListAnphaBeta.size() / v.getHeight());
                        // Rejects touches outside the strip's width, beyond its last slice, or
                        // when the letter list is empty (index 0 fails size > 0).
                        if (mListIndexAnphaBeta.size() > selectedIndex && selectedIndex >= 0 && currentX >= 0 && currentX <= v.getWidth())
                        {
                            final int indexMuscle = mListIndexAnphaBeta.get (selectedIndex);
                            // Grey marks an active drag; ACTION_UP restores white.
                            mLayoutAnphaBeta.setBackgroundColor (Color.GRAY);
                            // setSelection runs after this touch event has been handled rather
                            // than inside it.
                            UIHandler.post (new Runnable() {
                                @Override
                                public void run () {
                                    mLvMuscle.setSelection (indexMuscle);
                                }
                            });
                        }
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_DOWN:
                        break;
                    // Same mapping as ACTION_DOWN, so dragging along the strip keeps moving the
                    // list to the letter under the finger.
                    case MotionEvent.ACTION_MOVE: {
                        float currentX = event.getX (0);
                        float currentY = event.getY (0);
                        int selectedIndex = (int) (currentY * mListAnphaBeta.size() / v.getHeight());
                        if (mListIndexAnphaBeta.size() > selectedIndex && selectedIndex >= 0 && currentX >= 0 && currentX <= v.getWidth())
                        {
                            final int indexMuscle = mListIndexAnphaBeta.get (selectedIndex);
                            mLayoutAnphaBeta.setBackgroundColor (Color.GRAY);
                            UIHandler.post (new Runnable() {
                                @Override
                                public void run () {
                                    mLvMuscle.setSelection (indexMuscle);
                                }
                            });
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        mLayoutAnphaBeta.setBackgroundColor (Color.WHITE);
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                }
                // Consuming every event, ACTION_DOWN included, keeps the later MOVE and UP events
                // of the gesture coming to this listener.
                return true;
            }
        });

        //*** ListView muscle and event onItemClick ***
        mMuscleAdapter = new MuscleAdapter (this, mListMuscle, new ArrayList<Muscle>(), mListIndexAnphaBeta);
        mMuscleAdapter.setIsItemClick (true);
        // Tapping a muscle opens MuscleDetailActivity with its id under the extra key "Id".
        mMuscleAdapter.setOnItemClickedListener (new OnItemClickedListener() {
            @Override
            public void onEvent (Object object) {
                Muscle muscle = (Muscle) object;
                Intent intent = new Intent (ListMusclesActivity.this, MuscleDetailActivity.class);
                intent.putExtra("Id", muscle.getId());
                startActivity (intent);
            }
        });
        mLvMuscle.setAdapter (mMuscleAdapter);
    }
}
