/*
 * Runs a multiple-choice muscle quiz: each question shows an image and four answer buttons, and a
 * tap scores the choice through the IQuiz built in onCreate. Assert tints the chosen button red
 * when it is wrong and the right one green, may play the muscle's audio, and advances the quiz at
 * once. A second later it shows a tap-to-continue overlay, and tapping that calls loadQuestionUI
 * to draw the next question. mIsWaitingNextQuestion stays set between scoring and redraw, so only
 * one answer counts per question. When the quiz is over, dialogs offer a retry or saving the
 * missed question ids to favorites.
 */
package com.ds410.learnmuscles;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ds410.learnmuscles.core.IQuiz;
import com.ds410.learnmuscles.core.MuscleQuiz;
import com.ds410.learnmuscles.core.QuizQuestion;

import java.util.ArrayList;
import java.util.Collection;

public class QuizTextActivity extends Activity {
	/**
	 * True from the moment an answer is scored until loadQuestionUI draws the next question;
	 * Assert ignores further answers while it is set.
	 */
	private boolean mIsWaitingNextQuestion = false;
	private IQuiz mQuiz;
	int mRightCount = 0;
	int mWrongCount;
	/**
	 * Four answer buttons; button i shows answer i of the current question, so indexOf on the
	 * answer list gives the button to tint.
	 */
	Button[] mBtnAnswers = new Button[4];
	TextView mTvScore;
	TextView mTvScoreMax;
	TextView mTvTotalQuestion;
	ImageView mImgQuestion;
	ViewGroup mTapContinue;
	MediaPlayer mMediaPlayer;
	/**
	 * Created with the activity, so its delayed runnables run on the UI thread.
	 */
	Handler UIHandler = new Handler();
	/**
	 * When true, each question starts an UpdateTimerTask countdown and the progress bar is shown.
	 */
	boolean timer;
	UpdateTimerTask mTask;
	ProgressBar pb_timer;
	/**
	 * Ids of questions answered wrong, in the order they were missed; addToFavorites joins them.
	 */
	ArrayList<String> mMissedQuestion = new ArrayList<String>(); 
		
	//Quiz Information
	public String getNameQuiz() {
		return this.mQuiz.getNameQuiz();
	}
	
	public float getScorePercent(){
		return this.mQuiz.getScorePercent();
	}
	
	public int getTotalQuestion() {
		return this.mQuiz.getTotalQuestion();
	}
	
	public int getCurrentQuestionIndex() {
		return this.mQuiz.getCurrentQuestionIndex();
	}
	
	/**
	 * Counts from the quiz's current index, e.g. 10 questions with index 3 leaves 7.
	 */
	public int getQuestionsLeft(){
		return this.mQuiz.getTotalQuestion() - this.mQuiz.getCurrentQuestionIndex();
	}
	
	public int getScore(){
		return this.mQuiz.getScore();
	}
	
	public boolean getIsSaveScore() {
		return this.mQuiz.getIsSaveScore();
	}
	
	public boolean getIsGameOver() {
		return this.mQuiz.getIsGameOver();
	}
	
	//Question Information
	public String getQuestion() {
		return this.mQuiz.getCurrentQuestion().getQuestion();
	}
	
	public Collection<QuizQuestion> getWrongQuestions() {
		return this.mQuiz.getWrongQuestions();
	}
	
	public String getImage() {
		return this.mQuiz.getCurrentQuestion().getImage();
	}

	public ArrayList<String> getAnswers() {
		return this.mQuiz.getCurrentQuestion().getAnswers();
	}
	
	public boolean IsCorrect(String answer) {
		return this.mQuiz.isCorrect(answer);
	}
	
	/**
	 * Advances and redraws in one step, unlike Assert, which advances but leaves the redraw to the
	 * tap-to-continue overlay.
	 */
	public void NextQuestion() {
		this.mQuiz.nextQuestion();
		loadQuestionUI();
	}	
	
	/**
	 * Scores one answer; the answer buttons call it with their text and the timer calls it with an
	 * empty string.
	 */
	public void Assert(String answer) {
		// The buttons are locked before the guard, so repeated taps during the feedback delay do
		// nothing; loadQuestionUI unlocks them.
		for(int i = 0 ; i < mBtnAnswers.length; i++)
			mBtnAnswers[i].setClickable(false);
		
		if(mIsWaitingNextQuestion)
			return;
		
		mIsWaitingNextQuestion = true;
		// Only the first correct answer is highlighted; it and the chosen answer are looked up by
		// their text in the shown answer list.
		String right_answer = this.mQuiz.getCurrentQuestion().getCorrectAnswers().get(0);
		boolean isCorrectAnswer = this.mQuiz.solve(answer);
		int offsetAnswer =  this.mQuiz.getCurrentQuestion().getAnswers().indexOf(answer);
		int rightAnswerIndex =  this.mQuiz.getCurrentQuestion().getAnswers().indexOf(right_answer);
		if(!isCorrectAnswer){
			mMissedQuestion.add(this.mQuiz.getCurrentQuestion().getId());
			// indexOf gives -1 for text that is on no button, such as the empty answer from the
			// timer, so in that case no button turns red.
			if(offsetAnswer > -1)
				mBtnAnswers[offsetAnswer].getBackground().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
			// The audio resource is named after the current image plus "audio", and it is read
			// before the quiz advances below.
			int resId = getResources().getIdentifier(this.getImage() + "audio", "raw", getPackageName());
			// Any earlier player is stopped and released before a new one replaces it.
			if(mMediaPlayer != null){
		        mMediaPlayer.stop();
		        mMediaPlayer.release();
			}
			// Audio plays only when the voice setting is on.
			if(ApplicationSettings.getVoice()){
				mMediaPlayer = MediaPlayer.create(QuizTextActivity.this, resId);
				mMediaPlayer.start();
			}
		} 
		mBtnAnswers[rightAnswerIndex].getBackground().setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
		// The overlay appears after one second, so the red and green feedback is seen first;
		// tapping it draws the next question.
		UIHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mTapContinue.setVisibility(View.VISIBLE);
			}
		}, 1000);
		
		// The quiz advances here, so getImage or getAnswers called after this point return the
		// next question.
		this.mQuiz.nextQuestion();
	}
	
	/**
	 * Redraws the score labels and then either the current question or, once the quiz is over, the
	 * results dialog.
	 */
	public void loadQuestionUI(){
		mTvScore.setText(Integer.toString(this.getScore()) + " ");
		mTvScoreMax.setText(" " + Integer.toString(this.getCurrentQuestionIndex()));
		mTvTotalQuestion.setText(Integer.toString(this.getQuestionsLeft()) + " ");
		for(int i = 0 ; i < mBtnAnswers.length; i++)
			mBtnAnswers[i].setClickable(true);
		
		// Needs the current question to supply at least four answers, one per button; each
		// button's tint from the last question is cleared.
		if(!this.getIsGameOver()){
			int resId = getResources().getIdentifier(this.getImage(), "drawable", getPackageName());
			mImgQuestion.setImageBitmap(MainActivity.getDataStreamProvider().getBitmapFromDrawable(getResources(), resId));
			for(int i = 0 ; i < mBtnAnswers.length; i++){
				mBtnAnswers[i].setText(this.getAnswers().get(i));
				mBtnAnswers[i].getBackground().setColorFilter(null);
			}
			// Lets Assert accept an answer for the new question.
			this.mIsWaitingNextQuestion = false;
			// A new task is built for each question because an AsyncTask instance can be executed
			// only once.
			if(timer){
				mTask = new UpdateTimerTask();
			    mTask.execute();
			}
		}
		else {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			// The percent is rounded, e.g. a score percent of 66.7 shows 67%.
			dialog.setTitle("Your Score : " + Math.round(this.getScorePercent()) + "%");
			dialog.setMessage("You got " + this.getScore() + " correct out of " + this.getTotalQuestion() );
			dialog.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					// A restart keeps mMissedQuestion, so ids from earlier attempts stay in the
					// list used for favorites.
					mQuiz.Initialize();
					loadQuestionUI();
				}
			});
			dialog.setNegativeButton("Quit", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					final AlertDialog.Builder dialog = new AlertDialog.Builder(QuizTextActivity.this);
					dialog.setMessage("Add missed muscles to favorites?");
					// Appends the missed ids to the stored favorites; the neutral button below
					// overwrites them instead.
					dialog.setPositiveButton("Add to favorites", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							addToFavorites(false);
							Toast.makeText(QuizTextActivity.this, "Added to favorites", Toast.LENGTH_SHORT).show();
							onBackPressed();
						}
					});
					dialog.setNeutralButton("Replace favorites", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							addToFavorites(true);
							Toast.makeText(QuizTextActivity.this, "Replaced favorites", Toast.LENGTH_SHORT).show();
							onBackPressed();
						}
					});
					dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							onBackPressed();
						}
					});
					// Neither dialog can be cancelled, so the user must pick a button to leave.
					dialog.setCancelable(false);
					dialog.create().show();
				}
			});
			dialog.setCancelable(false);
			dialog.create().show();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Releases the audio player that Assert may have left playing.
		if(mMediaPlayer != null){
			mMediaPlayer.stop();
			mMediaPlayer.release();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// Without extras the activity stays open with no layout and no quiz.
		if (extras == null) {
			return;
		}
		
		setContentView(R.layout.activity_quiztext);	
		String topicQuiz = extras.getString("Topic");
		String locationQuiz = extras.getString("Location");
		String numberQuestionQuiz = extras.getString("NumberQuestion");
		// The topic, location and question-count extras are all passed as strings to build the
		// quiz.
		mQuiz = new MuscleQuiz(MainActivity.getMuscleDataStore(), topicQuiz, locationQuiz, numberQuestionQuiz);
		// An empty quiz closes the screen before any views are bound.
		if(this.getTotalQuestion() == 0){
			this.onBackPressed();
			return;
		}
		pb_timer = (ProgressBar)this.findViewById(R.id.pbTimer);
		mTapContinue = (ViewGroup)this.findViewById(R.id.text_tapToContinue);
		mTvScore = (TextView)this.findViewById(R.id.tvScore);
		mTvScoreMax = (TextView)this.findViewById(R.id.tvScoreMax);
		mTvTotalQuestion = (TextView)this.findViewById(R.id.tvTotalQuestion);
		mImgQuestion = (ImageView)this.findViewById(R.id.question);
		mBtnAnswers[0] = (Button)this.findViewById(R.id.answer1);
		mBtnAnswers[1] = (Button)this.findViewById(R.id.answer2);
		mBtnAnswers[2] = (Button)this.findViewById(R.id.answer3);
		mBtnAnswers[3] = (Button)this.findViewById(R.id.answer4);

		// Tapping the image makes it fill the parent for three seconds and then restores it; the
		// image can't be clicked in between, so zooms don't overlap.
		mImgQuestion.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View view) {
				mImgQuestion.setClickable(false);
				UIHandler.post(new Runnable() {					
					@Override
					public void run() {
						zoomInImage();
						UIHandler.postDelayed(new Runnable(){
							@Override
							public void run() {
								zoomOutImage();
								mImgQuestion.setClickable(true);
							}
						}, 3000);
					}
				});
			}
		});
		
		mBtnAnswers[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Assert(mBtnAnswers[0].getText().toString());
			}
		});
		
		mBtnAnswers[1].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Assert(mBtnAnswers[1].getText().toString());
			}
		});
		
		mBtnAnswers[2].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Assert(mBtnAnswers[2].getText().toString());
			}
		});
		
		mBtnAnswers[3].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Assert(mBtnAnswers[3].getText().toString());
			}
		});
		
		// The countdown is cancelled first, so it can't reach onPostExecute and call Assert after
		// the screen is left.
		this.findViewById(R.id.btnBackQuiz).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(timer) 
					mTask.cancel(true);
				onBackPressed();
			}
		});
		
		mTapContinue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mTapContinue.setVisibility(View.GONE);
				loadQuestionUI();
			}
		});
		
		if(timer)
			pb_timer.setVisibility(View.VISIBLE);
		else
			pb_timer.setVisibility(View.GONE);
		
		loadQuestionUI();
	}
	
	private void zoomInImage() {
		// Weight 0 with MATCH_PARENT in both directions lets the image take the whole parent,
		// stretched by FIT_XY.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mImgQuestion.getLayoutParams();
		layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.weight = 0.0f;
        mImgQuestion.setScaleType(ImageView.ScaleType.FIT_XY);
        mImgQuestion.setLayoutParams(layoutParams);
        mImgQuestion.requestLayout();
	}
	
	private void zoomOutImage() {
		// Restores the weighted layout, with zero height and weight 1, and keeps the image's
		// aspect with FIT_CENTER.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mImgQuestion.getLayoutParams();
		layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.height = 0;
        layoutParams.weight = 1.0f;
        mImgQuestion.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mImgQuestion.setLayoutParams(layoutParams);
        mImgQuestion.requestLayout();
	}
	
	/**
	 * Joins the missed ids, each followed by ';', e.g. b and c give "b;c;". Without overrideFlag
	 * the stored favorites and a ';' are put first; with it the stored value is replaced, by an
	 * empty string when nothing was missed.
	 */
	private void addToFavorites(boolean overrideFlag) {
		String listMissedQuestion = "";
		for(String id: mMissedQuestion) {
			listMissedQuestion += id + ";";
		}
		if(!overrideFlag)
			listMissedQuestion = ApplicationSettings.getFavorites() + ";" + listMissedQuestion;
		ApplicationSettings.setFavorites(listMissedQuestion);
	}
	
	/**
	 * Adds 2 on each tick and sleeps 100 ms up to 100, so a full run publishes 50 updates in about
	 * five seconds; cancellation is checked after each sleep.
	 */
	class UpdateTimerTask extends AsyncTask<Void, Integer, String>{
		int myProgress;
		@Override
		protected void onPreExecute() {
			myProgress = 0;
		}
		
		@Override
		protected String doInBackground(Void... params) {
			while(myProgress < 100 ){
				myProgress+=2;
				publishProgress(myProgress);
				SystemClock.sleep(100);
				if(this.isCancelled())
					break;
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			pb_timer.setProgress(values[0]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Time ran out, so an empty answer is scored as the user's choice.
			Assert("");
		}
	}
}
