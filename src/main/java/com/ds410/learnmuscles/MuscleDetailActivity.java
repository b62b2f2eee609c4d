/*
 * Shows one muscle at a time, with its image, text details, audio clip and notes, and lets the
 * user swipe through a filtered muscle list. onCreate reads the intent extras and picks an image
 * scale. initializeLayout then builds the muscle list and a matching list of drawable ids, wires
 * the listeners and posts the first setMuscle call. mCurrentMuscleIndex is shared by the swipe
 * handler, setMuscle and the note dialog, so it decides both what is shown and which muscle a note
 * is saved to. Notes live in ApplicationSettings as one newline-joined string per muscle id, and
 * loadNote turns that string back into TextViews.
 */
package com.ds410.learnmuscles;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ds410.learnmuscles.core.Muscle;

import java.util.ArrayList;
import java.util.Locale;

public class MuscleDetailActivity extends Activity {

    /**
     * mId is the muscle shown first; mPage optionally limits the list to one page. Both come from
     * the intent extras.
     */
    String mId, mPage;
    /**
     * Optional set of ids to keep; when it is null, every muscle from the chosen source is kept.
     */
    ArrayList<String> mListMuscleId;
    /**
     * Index into mListMusclesPage; it stays 0 when mId is not in the filtered list.
     */
    int mCurrentMuscleIndex;
    /**
     * mScaleImage is passed to the bitmap loader and drops to 0.5 on small screens; mLastX holds
     * the x position of the last ACTION_DOWN.
     */
    float mScaleImage = 1, mLastX;
    
    Handler UIHandler;
    
    ArrayList<Muscle> mListMusclesPage;
    /**
     * Parallel to mListMusclesPage: each index refers to the same muscle, and the entry is 0 when
     * no drawable matches the image name.
     */
    ArrayList<Integer> mListRDrawableMuscle;
    
    TextView mTvTitle;
    Button mBtnInfoMuscleDetail;
    ViewGroup mLayoutNotes;
    
    ImageView mIvMuscle;
    View mLayoutMuscleInfo, mBtnAudio, mBtnAddNote;
    TextView mTvMuscleAction, mTvMuscleComments, mTvMuscleInsertion, mTvMuscleNerve, mTvMuscleOrigin;
    /**
     * Player for the current muscle's clip, replaced on each setMuscle; it can be null because
     * MediaPlayer.create returns null when creation fails.
     */
    MediaPlayer mMpMuscle;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_muscledetail);

        Bundle bundle = this.getIntent().getExtras();
        // Without extras there is no muscle id to show, so the activity closes before any view is
        // wired.
        if (bundle == null) {
            this.finish();
            return;
        }
        mId = bundle.getString("Id");
        if (bundle.containsKey("Page")) {
            mPage = bundle.getString("Page");
        }
        if (bundle.containsKey("ListMuscleId")) {
            mListMuscleId = (ArrayList<String>) bundle.getSerializable("ListMuscleId");
        }

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Converts pixels to dp; for example, 720x1280 px at density 2 gives 360x640 dp, and since
        // the smaller side (360) is at most 480, images are loaded at half size.
        float screenWidth = metrics.widthPixels / metrics.density;
        float screenHeight = metrics.heightPixels / metrics.density;
        if (Math.min(screenWidth, screenHeight) <= 480) {
            mScaleImage = 0.5f;
        }

        initializeLayout();
    }

    @Override
    protected void onDestroy() {
        // The player holds native resources, so it is stopped and released before the activity
        // goes away.
        if (mMpMuscle != null) {
            mMpMuscle.stop();
            mMpMuscle.release();
        }
        super.onDestroy();
    }

    void initializeLayout() {
        UIHandler = new Handler();
        MainActivity.getMuscleDataStore().getById(mId);
        
        mListRDrawableMuscle = new ArrayList<Integer>();
        
        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mBtnInfoMuscleDetail = (Button) findViewById(R.id.btnInfoMuscleDetail);

        mIvMuscle = (ImageView) findViewById(R.id.ivMuscle);

        mTvMuscleAction = (TextView) findViewById(R.id.tvMuscleAction);
        mTvMuscleComments = (TextView) findViewById(R.id.tvMuscleComments);
        mTvMuscleInsertion = (TextView) findViewById(R.id.tvMuscleInsertion);
        mTvMuscleNerve = (TextView) findViewById(R.id.tvMuscleNerve);
        mTvMuscleOrigin = (TextView) findViewById(R.id.tvMuscleOrigin);
        
        mLayoutMuscleInfo = findViewById(R.id.layoutMuscleInfo);
        mBtnAudio = findViewById(R.id.btnMuscleAudio);        
        mBtnAddNote = findViewById(R.id.btnMuscleAddNote);        
        mLayoutNotes = (ViewGroup) findViewById(R.id.layoutNotes);
        
        mListMusclesPage = new ArrayList<Muscle>();
        
        ArrayList<Muscle> listMuscles;
        // A null or empty page uses every muscle; otherwise the page's specially sorted list is
        // used.
        if (mPage == null || mPage.isEmpty()) {
            listMuscles = new ArrayList<Muscle>(MainActivity.getMuscleDataStore().getAll());
        } else {
            listMuscles = new ArrayList<Muscle>(MainActivity.getMuscleDataStore().getByPageSortSpecial(mPage));
        }        
        for (Muscle m : listMuscles) {
            // Only filters when an id list was passed; an empty id list therefore leaves
            // mListMusclesPage empty.
            if (mListMuscleId != null && !mListMuscleId.contains(m.getId())) {
                continue;
            }
            mListMusclesPage.add(m);
        }
        
        for (int i = 0; i < mListMusclesPage.size(); i++){
            Muscle mus = mListMusclesPage.get(i);
            // Android resource names are lowercase, so the image name is lowercased before looking
            // up the drawable by name.
            String musImage = mus.getImage().toLowerCase(Locale.getDefault());
            int rDrawableImage = getResources().getIdentifier(musImage, "drawable", getPackageName());
            mListRDrawableMuscle.add(rDrawableImage);
            // The current index follows the requested muscle's position in the filtered list, not
            // in the full store.
            if (mus.getId().equals(mId)) {
                mCurrentMuscleIndex = i;
            }
        }

        findViewById(R.id.btnBackMuscleDetail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mBtnInfoMuscleDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button label always names the view that a tap will switch to.
                if (mLayoutMuscleInfo.getVisibility() == View.VISIBLE) {
                    mBtnInfoMuscleDetail.setText("Info");
                    mLayoutMuscleInfo.setVisibility(View.GONE);
                    mIvMuscle.setVisibility(View.VISIBLE);
                } else {
                    mBtnInfoMuscleDetail.setText("Image");
                    mLayoutMuscleInfo.setVisibility(View.VISIBLE);
                    mIvMuscle.setVisibility(View.GONE);
                    // Auto voice only plays when switching to the info text, not when returning to
                    // the image.
                    if (mMpMuscle != null && ApplicationSettings.getAutoVoice()) {
                        mMpMuscle.start();
                    }
                }
            }
        });
        
        // Horizontal swipe switches to the next or previous muscle
        findViewById(R.id.layoutMuscle).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastX = event.getX();
                    return true;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                    float currentX = event.getX();
                    // Uses an 8-pixel dead zone; for example, a swipe from x=100 to x=150 passes
                    // 108 < 150 and advances. With 5 muscles, index 4 wraps to 0.
                    boolean slideLeftToRight = mLastX + 8 < currentX;
                    if (slideLeftToRight) {
                        mCurrentMuscleIndex = (mCurrentMuscleIndex + 1) % mListMusclesPage.size();                        
                    }
                    // The + size keeps the modulo non-negative: with 5 muscles, index 0 becomes (0
                    // - 1 + 5) % 5 = 4.
                    boolean slideRightToLeft = mLastX - 8 > currentX;
                    if (slideRightToLeft) {
                        mCurrentMuscleIndex = (mCurrentMuscleIndex - 1 + mListMusclesPage.size()) % mListMusclesPage.size();
                    }
                    // setMuscle runs even after a tap with no movement, which reloads the same
                    // muscle and restarts its player.
                    UIHandler.post(new Runnable(){
                        @Override
                        public void run() {
                            setMuscle(mCurrentMuscleIndex);
                        }
                    });
                    return false;
                default:
                    // Returning true for ACTION_DOWN and the other actions keeps the gesture
                    // coming to this listener, so the UP event arrives.
                    return true;
                }
            }
        });
        
        mBtnAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMpMuscle != null) {
                    mMpMuscle.start();
                }
            }
        });

        mBtnAddNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogNote(null);
            }
        });

        // The first muscle is shown through the handler, so it runs after onCreate has finished
        // rather than inside it.
        UIHandler.post(new Runnable(){
            @Override
            public void run() {
                setMuscle(mCurrentMuscleIndex);
            }
        });
    }
    
    /**
     * A null tv opens the dialog in add mode; otherwise it edits the note shown in that TextView.
     */
    private void showDialogNote(final TextView tv) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(false);

        final EditText etNote = new EditText(this);
        etNote.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        etNote.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.textMediumLarge));
        // A single-line input keeps Enter from inserting a newline, which would split the note
        // when it is stored. setHorizontallyScrolling(false) still lets the text wrap across the
        // seven lines.
        etNote.setSingleLine(true);
        etNote.setLines(7);
        etNote.setHorizontallyScrolling(false);
        etNote.setImeOptions(EditorInfo.IME_ACTION_DONE);
        
        if (tv == null) {
            alertDialog.setTitle("Add Note");
        } else {
            alertDialog.setTitle("Edit Note");
            etNote.setText(tv.getText());
        }
        etNote.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        alertDialog.setView(etNote);
        
        alertDialog.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The note goes to the muscle shown when Done is pressed.
                String muscleId = mListMusclesPage.get(mCurrentMuscleIndex).getId();
                if (tv == null) {
                    String muscleNote = ApplicationSettings.getNote(muscleId);
                    // Appends as a new line; loadNote skips any blank lines this join leaves
                    // behind.
                    ApplicationSettings.setNote(muscleId, muscleNote + "\n" + etNote.getText());
                } else {
                    tv.setText(etNote.getText());
                    // After editing, the stored string is rebuilt from every note view in order.
                    // An edit to blank text is then dropped by loadNote, which deletes that note.
                    String allText = "";
                    for (int i = 0; i < mLayoutNotes.getChildCount(); i++) {
                        if (mLayoutNotes.getChildAt(i) instanceof TextView) {
                            allText += ((TextView)mLayoutNotes.getChildAt(i)).getText() + "\n";
                        }
                    }
                    ApplicationSettings.setNote(muscleId, allText);
                }
                // Rebuilds the note views from the stored string so they match what was saved.
                loadNote(muscleId);
                dialog.cancel();
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        
        // The window attributes are set after show(), widening the dialog to the full screen
        // width.
        AlertDialog alertDialogWithSize = alertDialog.show();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = alertDialogWithSize.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }
    
    private void setMuscle(int index) {
        Muscle muscle = mListMusclesPage.get(index);
        if (muscle == null) {
            return;
        }
        
        // The previous muscle's player is released before a new one replaces it.
        if (mMpMuscle != null) {
            mMpMuscle.stop();
            mMpMuscle.release();
        }
        // The audio resource name is the lowercased image name plus "audio"; for example, image
        // "Biceps" gives raw "bicepsaudio". A missing resource leaves mMpMuscle null, so the audio
        // button does nothing.
        int rawId = getResources().getIdentifier(muscle.getImage().toLowerCase(Locale.getDefault()) + "audio", "raw", getPackageName());
        mMpMuscle = MediaPlayer.create(this, rawId);

        mIvMuscle.setImageBitmap(MainActivity.getDataStreamProvider().getBitmapFromDrawable(getResources(), mListRDrawableMuscle.get(index), mScaleImage));

        mTvMuscleAction.setText(muscle.getAction());
        mTvMuscleComments.setText(muscle.getComments());
        mTvMuscleInsertion.setText(muscle.getInsertion());
        mTvMuscleNerve.setText(muscle.getNerve());
        mTvMuscleOrigin.setText(muscle.getOrigin());
        
        mTvTitle.setText(muscle.getName());
        
        loadNote(muscle.getId());        
    }

    private void loadNote(String muscleId) {
        // Each stored line becomes one clickable TextView; blank or whitespace-only lines are
        // skipped.
        String[] arrNote = ApplicationSettings.getNote(muscleId).split("\n");
        // The container is cleared first, so repeated calls do not stack duplicate note views.
        mLayoutNotes.removeAllViews();
        for (String note : arrNote) {
            if (note.trim().isEmpty()) {
                continue;
            }
            TextView tv = new TextView(this);
            tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Long notes are cut to one line with an ellipsis; tapping opens the edit dialog,
            // where the full text can be changed.
            tv.setSingleLine(true);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.textMediumLarge));
            tv.setBackgroundResource(R.drawable.background_button_base);
            tv.setTextColor(Color.BLACK);
            tv.setText(note);
            int padding = (int) getResources().getDimension(R.dimen.marginBase);
            tv.setPadding(padding, padding, padding, padding);
            tv.setClickable(true);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialogNote((TextView) v);
                }
            });
            mLayoutNotes.addView(tv);
        }
    }    
}
