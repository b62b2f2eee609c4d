/*
 * Runs a spelling quiz where the user types the name of the muscle shown in an image, with quiz
 * state held in an IQuiz built from the launching intent's extras. The Check button works as a
 * toggle on mIsWaitingNextQuestion: the first press grades the text through Assert, and the next
 * press calls loadQuestionUI to show the following question. Assert moves the quiz to the next
 * question right away, so loadQuestionUI always reads the question that is about to be asked. When
 * timer is true, an AsyncTask fills a progress bar and then submits an empty answer. At game over,
 * dialogs offer a retry or saving the missed muscle ids to favorites.
 */
package com.ds410.learnmuscles;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ds410.learnmuscles.core.IQuiz;
import com.ds410.learnmuscles.core.MuscleQuiz;
import com.ds410.learnmuscles.core.QuizQuestion;

import java.util.ArrayList;
import java.util.Collection;

public class QuizSpellActivity extends Activity {

	EditText mETAnswer;
	ImageView mImgQuestion;
	View mLayoutRoot;
	View mLayoutDown;
	TextView mTvScore, mTvScoreMax, mTvTotalQuestion, mTvCorrectAnswer;
	Button mBtnCheck;
	ProgressBar pb_timer;
	ViewGroup mTapContinue;
	/**
	 * True after an answer is graded and before the next question is loaded; Assert and the Check
	 * button both branch on it.
	 */
	private boolean mIsWaitingNextQuestion = false;
	private IQuiz mQuiz;
	UpdateTimerTask mTask;
	boolean timer;
	MediaPlayer mMediaPlayer;

	public String getNameQuiz() {
		return mQuiz.getNameQuiz();
	}

	public float getScorePercent() {
		return mQuiz.getScorePercent();
	}

	public int getTotalQuestion() {
		return mQuiz.getTotalQuestion();
	}

	public int getCurrentQuestionIndex() {
		return mQuiz.getCurrentQuestionIndex();
	}

	/**
	 * Counts the current question as not yet left, e.g. 10 total with index 3 gives 7.
	 */
	public int getQuestionsLeft() {
		return mQuiz.getTotalQuestion() - mQuiz.getCurrentQuestionIndex();
	}

	public int getScore() {
		return mQuiz.getScore();
	}

	public boolean getIsSaveScore() {
		return mQuiz.getIsSaveScore();
	}

	public boolean getIsGameOver() {
		return mQuiz.getIsGameOver();
	}

	public String getQuestion() {
		return mQuiz.getCurrentQuestion().getQuestion();
	}

	public Collection<QuizQuestion> getWrongQuestions() {
		return mQuiz.getWrongQuestions();
	}

	public String getImage() {
		return mQuiz.getCurrentQuestion().getImage();
	}

	public ArrayList<String> getAnswers() {
		return mQuiz.getCurrentQuestion().getAnswers();
	}

	public boolean IsCorrect(String answer) {
		return mQuiz.isCorrect(answer);
	}

	public void NextQuestion() {
		mQuiz.nextQuestion();
		loadQuestionUI();
	}

	/**
	 * Grades one answer, then switches the UI into the "Continue" state until loadQuestionUI runs.
	 */
	public void Assert(String ans_text) {
		// Stops a second grading when the timer finishes after the user has already checked, or
		// the reverse.
		if (mIsWaitingNextQuestion)
			return;

		mIsWaitingNextQuestion = true;
		mBtnCheck.setText("Continue");
		
		mETAnswer.setEnabled(false);

		if (!mQuiz.solve(ans_text)) {
			// The id and image must be read before nextQuestion below, because after that the
			// current question is the next one.
			mMissedQuestion.add(mQuiz.getCurrentQuestion().getId());
			mETAnswer.setTextColor(Color.RED);
			mETAnswer.setBackgroundResource(R.drawable.textfield_selected_red);
			mTapContinue.setVisibility(View.VISIBLE);
			// Play the pronunciation of the missed muscle
			int resID = getResources().getIdentifier(getImage() + "audio", "raw", getPackageName());
			// Only one player is kept; the previous one is stopped and released before a new one
			// replaces the field.
			if(mMediaPlayer != null)
			{
				mMediaPlayer.stop();
				mMediaPlayer.release();
			}
			if(ApplicationSettings.getVoice())
			{
				mMediaPlayer = MediaPlayer.create(this, resID);
				mMediaPlayer.start();
			}
			
		} else {
			mETAnswer.setBackgroundResource(R.drawable.textfield_selected_green);
			mETAnswer.setTextColor(Color.GREEN);
		}
		// Advancing here means the score and index shown by the next loadQuestionUI already
		// include this answer.
		mQuiz.nextQuestion();
	}

	/**
	 * Missed ids are collected across the session for the favorites dialog.
	 */
	int mRightCount = 0;
	int mWrongCount;
	Handler UIHandler = new Handler();
	ArrayList<String> mMissedQuestion = new ArrayList<String>();

	public void loadQuestionUI() {

		mTvScore.setText(Integer.toString(getScore()) + " ");
		mTvScoreMax.setText(" " + Integer.toString(getCurrentQuestionIndex()));
		mTvTotalQuestion.setText(Integer.toString(getQuestionsLeft()) + " ");
		// Set when the question loads, so after Assert advances the quiz this text still names the
		// answer to the question on screen.
		mTvCorrectAnswer.setText(mQuiz.getCurrentQuestion().getCorrectAnswers().get(0));
		mTapContinue.setVisibility(View.GONE);

		if (!getIsGameOver()) {
			int resID = getResources().getIdentifier(getImage(), "drawable", getPackageName());
			mImgQuestion.setImageBitmap(MainActivity.getDataStreamProvider().getBitmapFromDrawable(getResources(), resID));
			mETAnswer.setTextColor(Color.BLACK);
			mETAnswer.setText("");
			mETAnswer.setEnabled(true);
			mETAnswer.setBackgroundResource(android.R.drawable.edit_text);
			mBtnCheck.setText("Check");
			// Clearing the flag re-arms the Check button for grading.
			mIsWaitingNextQuestion = false;
			if (timer) {
				mTask = new UpdateTimerTask();
				mTask.execute();
			}

		} else {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Your Score : " + Math.round(getScorePercent()) + "%");
			builder.setMessage("You got " + getScore() + " correct out of " + getTotalQuestion());
			builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					// Resets the quiz, but mMissedQuestion keeps its entries from earlier rounds.
					mQuiz.Initialize();
					loadQuestionUI();
				}
			});

			builder.setNegativeButton("Quit", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int which) {

					AlertDialog.Builder builder = new AlertDialog.Builder(QuizSpellActivity.this);
					builder.setMessage("Add missed muscles to favorites?");
					builder.setPositiveButton("Add to favorites", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							addToFavorites(false);
							Toast.makeText(QuizSpellActivity.this, "Added to favorites", Toast.LENGTH_SHORT).show();
							onBackPressed();
						}
					});

					builder.setNeutralButton("Replace favorites", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							addToFavorites(true);
							Toast.makeText(QuizSpellActivity.this, "Replaced favorites", Toast.LENGTH_SHORT).show();
							onBackPressed();
						}
					});

					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							onBackPressed();
						}
					});

					builder.setCancelable(false);
					AlertDialog dialog = builder.create();
					dialog.show();
				}

			});

			// Not cancelable, so the user must pick Try Again or Quit.
			builder.setCancelable(false);
			AlertDialog dialog = builder.create();
			dialog.show();

		}
	}

	/**
	 * Joins ids with a trailing ";". With favorites "a" and missed [b, c], append gives "a;b;c;",
	 * while replace gives "b;c;", or "" if nothing was missed.
	 */
	private void addToFavorites(boolean replace) {
		String listMissedQuestion = "";

		for (String s : mMissedQuestion) {
			listMissedQuestion += s + ";";
		}

		if (!replace) {
			listMissedQuestion = ApplicationSettings.getFavorites() + ";" + listMissedQuestion;
		}
		ApplicationSettings.setFavorites(listMissedQuestion);
	}

	@Override
	protected void onDestroy() {
		// Frees the last pronunciation player, if one was created.
		if(mMediaPlayer != null){
			mMediaPlayer.stop();
			mMediaPlayer.release();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// With no extras the activity returns without setting a layout.
		if (bundle == null) {
			return;
		}
		setContentView(R.layout.activity_quizspell);
		String topic = bundle.getString("Topic");
		String location = bundle.getString("Location");
		String numberQuestion = bundle.getString("NumberQuestion");
		mQuiz = new MuscleQuiz(MainActivity.getMuscleDataStore(), topic, location, numberQuestion);
		
		// An empty quiz leaves before any view is looked up or loaded.
		if(getTotalQuestion() == 0)
		{
			onBackPressed();
			return;
		}

		pb_timer = (ProgressBar) findViewById(R.id.pbTimer);
		mTapContinue = (ViewGroup) findViewById(R.id.text_tapToContinue);
		mTvScore = (TextView) findViewById(R.id.tvScore);
		mTvScoreMax = (TextView) findViewById(R.id.tvScoreMax);
		mTvTotalQuestion = (TextView) findViewById(R.id.tvTotalQuestion);

		mImgQuestion = (ImageView) findViewById(R.id.question);
		mETAnswer = (EditText) findViewById(R.id.etAnswer);
		mLayoutRoot = findViewById(R.id.layoutRootSpellQuiz);
		mLayoutDown = findViewById(R.id.layoutDown);
		mTvCorrectAnswer = (TextView) findViewById(R.id.tvCorrectAnswer);
		mBtnCheck = (Button) findViewById(R.id.btnCheck);

		mImgQuestion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mETAnswer.getWindowToken(), 0);
			}
		});
		
		findViewById(R.id.btnCheck).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mIsWaitingNextQuestion) {
					String ans_text = mETAnswer.getText().toString();
					// An empty field is ignored, so the user cannot skip by pressing Check.
					if(ans_text == null || ans_text.isEmpty())
					{
						return;
					}
					Assert(ans_text);
				} else {
					loadQuestionUI();
				}

			}
		});
		
		findViewById(R.id.btnBackQuiz).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancels the running countdown so it does not submit an answer after the user
				// leaves.
				if (timer)
					mTask.cancel(true);
				onBackPressed();
			}
		});

		// Resize the bottom spacer to the height hidden by the soft keyboard
		mLayoutRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				mLayoutRoot.getWindowVisibleDisplayFrame(r);

				int screenHeight = mLayoutRoot.getHeight();
				// With a root height of 1800 and a visible frame from 0 to 1000, the keyboard
				// height is 800, and the spacer is set to 800.
				int keypadHeight = screenHeight - (r.bottom - r.top);

				ViewGroup.LayoutParams params = mLayoutDown.getLayoutParams();
				// Returning early matters because requestLayout fires this listener again, and
				// unchanged heights would otherwise loop.
				if (params.height == keypadHeight)
					return;
				params.height = keypadHeight;
				mLayoutDown.setLayoutParams(params);
				mLayoutDown.requestLayout();
			}
		});
		if (timer)
			pb_timer.setVisibility(View.VISIBLE);
		else
			pb_timer.setVisibility(View.GONE);

		loadQuestionUI();
	}

	/**
	 * Counts from 0 to 100 in steps of 2 every 100 ms, about five seconds per question.
	 */
	class UpdateTimerTask extends AsyncTask<Void, Integer, String> {

		int myProgress;

		@Override
		protected void onPreExecute() {
			// Reset here because each question runs a new task instance.
			myProgress = 0;
		}

		@Override
		protected String doInBackground(Void... params) {
			while (myProgress < 100) {
				myProgress += 2;
				publishProgress(myProgress);
				SystemClock.sleep(100);
				// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so no timeout
				// answer is submitted.
				if (this.isCancelled()) {
					break;
				}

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
			// Submits an empty answer as a timeout. Assert ignores it if the question was already
			// graded.
			Assert("");
		}

	}
}
