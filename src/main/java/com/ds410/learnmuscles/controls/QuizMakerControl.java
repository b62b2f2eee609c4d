/*
 * Lets the user build a quiz from three radio groups: location, topic and number of questions.
 * Start reads the text of each checked button. When the location is Favorites, Start first
 * collects the distinct favourite muscles and stops with a dialog if there are fewer than four.
 * Otherwise it plays a starting sound and opens QuizSpellActivity for the "name spell" topic, or
 * QuizTextActivity for any other topic. The three labels are passed along as extras.
 */
package com.ds410.learnmuscles.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ds410.learnmuscles.ApplicationSettings;
import com.ds410.learnmuscles.ListFavoritesActivity;
import com.ds410.learnmuscles.MainActivity;
import com.ds410.learnmuscles.QuizSpellActivity;
import com.ds410.learnmuscles.QuizTextActivity;
import com.ds410.learnmuscles.R;
import com.ds410.learnmuscles.core.Muscle;

import java.util.ArrayList;
import java.util.Locale;

public class QuizMakerControl extends LinearLayout{
	Context mContext;
	RadioGroup mRgLocation;
	RadioGroup mRgTopic;
	RadioGroup mRgNumberQuestion;
	
	/**
	 * Kept in a field so that the next Start can release the previous player before creating a new
	 * one.
	 */
	MediaPlayer mMediaPlayer;
	/**
	 * Each group must have a checked button, and its label text is what later reaches the quiz
	 * screen.
	 */
	String getLocation() {
        RadioButton rb = (RadioButton)findViewById(mRgLocation.getCheckedRadioButtonId());
        return rb.getText().toString();
    }
	
	String getTopic() {
        RadioButton rb = (RadioButton)findViewById(mRgTopic.getCheckedRadioButtonId());
        return rb.getText().toString();
    }
	
	String getNumberQuestion() {
        RadioButton rb = (RadioButton)findViewById(mRgNumberQuestion.getCheckedRadioButtonId());
        return rb.getText().toString();
    }
	
	public QuizMakerControl(Context context) {
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.control_quizmaker, this, true);
        initializeLayout();
		
	}
	
	public QuizMakerControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.control_quizmaker, this, true);
        initializeLayout();
	}
	
	public void initializeLayout()
	{
		// These fields must be set before any getter runs, which is why initializeLayout is called
		// from both constructors.
		mRgLocation = (RadioGroup) findViewById(R.id.rgLocation);
        mRgTopic = (RadioGroup) findViewById(R.id.rgTopic);
        mRgNumberQuestion = (RadioGroup) findViewById(R.id.rgNumberQuestion);
        
        mRgLocation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Plays a click sound whenever the checked button changes. The other two groups do
				// the same.
				group.playSoundEffect(SoundEffectConstants.CLICK);
			}
        });

        mRgTopic.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				group.playSoundEffect(SoundEffectConstants.CLICK);
				
			}
		});

        mRgNumberQuestion.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				group.playSoundEffect(SoundEffectConstants.CLICK);
			}
		});

        // Choosing the Favorites location also opens the favourites list right away.
        findViewById(R.id.rbLocationFavorites).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent favoritesIntent = new Intent(mContext,
                                ListFavoritesActivity.class);
                        mContext.startActivity(favoritesIntent);
                    }
                });

        findViewById(R.id.btnStart).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String topic = getTopic();
                        String location = getLocation();
                        String numberQuestion = getNumberQuestion();

                        // This is an exact, case-sensitive match on the button label. The topic,
                        // by contrast, is compared in lower case.
                        if (location.equals("Favorites")) {
                            String strFavorites = ApplicationSettings
                                    .getFavorites();
                            // The limit of -1 keeps trailing empty entries, so "a;b;" splits into
                            // "a", "b" and "". Ids that getById does not resolve return null and
                            // are skipped.
                            String[] arrFavorites = strFavorites.split(";", -1);

                            ArrayList<Muscle> arrMuscles = new ArrayList<Muscle>();
                            for (int i = 0; i < arrFavorites.length; i++) {
                                Muscle muscle = MainActivity
                                        .getMuscleDataStore().getById(
                                                arrFavorites[i]);
                                // Duplicates, as judged by Muscle.equals, are dropped. So
                                // favourites "a;a;b" give only two muscles.
                                if (muscle != null
                                        && !arrMuscles.contains(muscle))
                                    arrMuscles.add(muscle);
                            }

                            // With fewer than four muscles, the method returns after showing the
                            // dialog. No sound plays and no quiz starts.
                            if (arrMuscles.size() < 4) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        mContext);
                                builder.setTitle("Not enough favorites!");
                                builder.setMessage("You must pick at least 4 favorite items, or choose another location");
                                // The negative button sends the user to the favourites list so
                                // they can add more, then closes the dialog.
                                builder.setNegativeButton("Favorites",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                Intent favoritesIntent = new Intent(
                                                        mContext,
                                                        ListFavoritesActivity.class);
                                                mContext.startActivity(favoritesIntent);
                                                dialog.dismiss();
                                            }
                                        });

                                builder.setPositiveButton("Close",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                // The dialog cannot be cancelled, so the user must pick one of the
                                // two buttons.
                                builder.setCancelable(false);
                                AlertDialog dialog = builder.create();
                                Window window = dialog.getWindow();
                                window.setLayout(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                window.setGravity(Gravity.CENTER);
                                dialog.show();
                                return;
                            }
                        }

                        // Releases the earlier player so that only one player is held at a time.
                        if (mMediaPlayer != null)
                            mMediaPlayer.release();
                        mMediaPlayer = MediaPlayer.create(mContext,
                                R.raw.startingquiz);
                        mMediaPlayer.start();

                        Intent quizIntent = null;
                        // A topic label of "Name Spell" lowercases to "name spell" and opens the
                        // spelling quiz. Every other topic opens the text quiz.
                        if (topic.toLowerCase(Locale.getDefault()).equals(
                                "name spell")) {
                            quizIntent = new Intent(mContext,
                                    QuizSpellActivity.class);
                        } else {
                            quizIntent = new Intent(mContext,
                                    QuizTextActivity.class);
                        }

                        // The extras are the raw button labels, so the number of questions is sent
                        // as a string.
                        quizIntent.putExtra("Topic", topic);
                        quizIntent.putExtra("Location", location);
                        quizIntent.putExtra("NumberQuestion", numberQuestion);

                        mContext.startActivity(quizIntent);
                    }
                });
	}

}
