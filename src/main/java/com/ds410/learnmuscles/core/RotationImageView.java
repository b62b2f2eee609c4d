package com.ds410.learnmuscles.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ds410.learnmuscles.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * ROTATIONIMAGEVIEW CLASS *
 */
public class RotationImageView extends RelativeLayout
{
	/**
	 * Shows one frame of an image sequence and animates between frames; mSteps holds the frame
	 * indices where rotation stops.
	 */
	private int 					mCurrentImageIndex 	= 0;
	private int[] 					mSteps;
	private int 					mStepNext 			= 0;
	private int 					mStepPrevious 		= 0;
	private Timer					rotateTimer;
	/**
	 * Timestamps are millisecond-of-minute (0 to 59999) built from Calendar and wrap to 0 each
	 * minute.
	 */
	private int 					currentTimestamp;
	private int 					nextTimestamp;
	private boolean 				mIsRotateNext 		= true;
	private String 					mPath;
	private Bitmap 					mBitmap;
	private int 					mTotalImages;
	public ImageView 				imageView;
	private boolean 				mIsLoadResourceFile = false;
	private Handler 				uiHandler 			= new Handler();
	private OnFinishedRotateEventListener mFinishRotateListener;
	private boolean 				mRotateForever 	= false;
	private boolean 				mIsRevert 		= false;
	/**
	 * Frame duration in milliseconds; rotateRunnable divides by it, so it must not be 0.
	 */
	private int 					mMiliSecondInFrame 	= 30;
	protected boolean 				mIsFillX 			= true;
	protected boolean 				mIsFillY 			= false;
	
	        public RotationImageView(Context context)
		{
		    super(context);
		    initComponent(context);
		    
		}

	
        public RotationImageView(Context context, AttributeSet attributeSet)
		{
		    super(context, attributeSet);
		    initComponent(context);
		    
		}
		
		public String getPath()
		{
			return mPath;
		}
		
		public int[] getSteps()
		{
			return mSteps;
		}
		
		public int getCurrentImageIndex(){	
			return mCurrentImageIndex;
		}
		
		/**
		 * Null steps report 0, so finishRotate treats the view as resting on a step; -1 means
		 * between steps.
		 */
		public int getCurrentStepIndex()
		{
		    if (mSteps==null)
		        return 0;
		    
		    for (int i=0; i<mSteps.length;i++)
		    {
		        if (mCurrentImageIndex == mSteps[i])
		        {
		            return i;
		        }
		    }
		    
		    return -1;
		}
		
		public void setRotateForever(boolean value)
		{
			mRotateForever = value;
			if (value == true)
			{
			    // Starts movement so finishRotate has a timer to run. With forever set,
			    // rotateRunnable never stops at a step.
			    rotateTo(-3);
			    finishRotate();
		    }
        }

        public void setIsRevertEnable(boolean isRevertEnable)
		{
			mIsRevert = isRevertEnable;
		}
		public int getMiliSecondInFrame()
		{
			return mMiliSecondInFrame;
		}

		public void setMiliSecondInFrame(int miliSecondInFrame)
		{
			mMiliSecondInFrame = miliSecondInFrame;
		}
		

	
		public void setFillType(boolean isFillX, boolean isFillY)
		{
			mIsFillX = isFillX;
			mIsFillY = isFillY;
			
			// Only both-axis fill stretches with FIT_XY. Single-axis fill uses FIT_START and is
			// sized in onSizeChanged.
			if (mIsFillX && mIsFillY)//Fill All, large fill bigger
			{
				imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			else // keep origin  size and start layout
			{
				imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
				imageView.setScaleType(ImageView.ScaleType.FIT_START);
			}
				
		}
		
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh)
		{
			super.onSizeChanged(w, h, oldw, oldh);
			
			
			Drawable d = imageView.getDrawable();
			if (d!=null)
			{
				// The drawable comes from setImageBitmap in rotateToIndex, so it is a
				// BitmapDrawable.
				Bitmap bmp = ((BitmapDrawable) d).getBitmap();
				int imgWidth = bmp.getWidth();
				int imgHeight = bmp.getHeight();
				
				double ratioW = w/(double)imgWidth;
				double ratioH = h/(double)imgHeight;
				
				// Scales both sides by one ratio to keep the aspect. E.g. view width 1080 and
				// image 540x720 give ratio 2 and layout 1080x1440.
				if (mIsFillX && !mIsFillY)
					imageView.setLayoutParams(new RelativeLayout.LayoutParams((int)Math.ceil(imgWidth*ratioW),(int)Math.ceil(imgHeight*ratioW)));	
				else if (mIsFillY && !mIsFillX)
					imageView.setLayoutParams(new RelativeLayout.LayoutParams((int)Math.ceil(imgWidth*ratioH),(int)Math.ceil(imgHeight*ratioH)));	
			}	
		}
		
		/** 
		 *  Assign function to listener. This function will callback while rotate complete
		 *  Do not assign time consuming operation in this function
		 * @param listener
		 */		
		public void setFinishedRotateListener(OnFinishedRotateEventListener listener) {
		    this.mFinishRotateListener = listener;
	    }
		
		private void initComponent(Context context)
		{
			View view = LayoutInflater.from(context).inflate(
					R.layout.control_rotationimageview, null, false);
			addView(view);

			imageView = (ImageView) findViewById(R.id.imageView);
			// Created here so cancel calls made before any rotation have a Timer.
			rotateTimer = new Timer();
		}
		
		public void initialize(String path, int totalImages,int[] steps)
		{
			mIsLoadResourceFile = true;
			mSteps = steps;
			mPath = path;
			mTotalImages = totalImages;

			// rotateToIndex takes the modulo by mTotalImages, so totalImages of 0 throws
			// ArithmeticException.
			rotateToIndex(mCurrentImageIndex);
		}

		/**
		 * 
		 * @param resourceID
		 *            Resource ID of first image
		 * @param totalImages
		 *            Number of images
		 * @param steps
		 *            Array of step image indices
		 */
		protected void initialize(int resourceID, int totalImages, int[] steps)
		{

			mSteps = steps;
			// In resource mode, frames are consecutive resource ids starting at resourceID.
			mPath = String.valueOf(resourceID);

			mTotalImages = totalImages;

			rotateToIndex(mCurrentImageIndex);
		}

		/**
		 * Expects ascending steps and returns the first pair bracketing the current frame: i+1
		 * going forward, i going back. With steps {0,90,180,270}, frame 100 gives next 2 and
		 * previous 1. Frame 300 brackets nothing, giving next 0 and previous 3. On a step, the pair
		 * it ends going forward, or starts going back, is passed over: frame 90 gives next 2 and
		 * previous 0, and frame 0 gives previous 3.
		 */
		private int getIndexStep(boolean isNextStep)
		{
			// Use for single step: Tim step gan nhat

			// Loop to find surrounding steps
			int index = 0;
			for (int i = 0; i < mSteps.length - 1; i++)
			{
				// TH1: 0--------------270---------360
				if ((mSteps[i] <= mCurrentImageIndex)
						&& (mSteps[i + 1] >= mCurrentImageIndex)
						&& (mSteps[isNextStep ? i + 1 : i] != mCurrentImageIndex))
				{
					index = (isNextStep) ? (i + 1) % mSteps.length : i
							% mSteps.length;
					break;
				}

				// TH2: 0--270---------------------360
				if (!isNextStep)
					index = mSteps.length - 1;
			}

			return index;
		}

		private void startTimer()
		{
			// A cancelled java.util.Timer cannot be rescheduled, so each start needs a new one.
			rotateTimer = new Timer();
			rotateTimer.scheduleAtFixedRate(new TimerTask()
			{

				@Override
				public void run()
				{
					// Runs on the timer thread; drawing is posted to uiHandler.
					updateGUI();
				}
			}, 0, 70);
		}

		private void updateGUI()
		{
			Calendar cal = Calendar.getInstance();
			nextTimestamp = cal.get(Calendar.MILLISECOND) + 1000
					* cal.get(Calendar.SECOND);

			// Xu ly voi infinity
			if (currentTimestamp > nextTimestamp)
			{
				// Handles the minute wrap. E.g. current 59950 and next 20 become -50, keeping
				// the difference positive.
				currentTimestamp -= 60000;
			}

			// Xu ly voi finity
			if (currentTimestamp + Math.max(60, mMiliSecondInFrame) < nextTimestamp)
				uiHandler.post(rotateRunnable);
		}

		// Using for animate and find suitable step
		private Runnable rotateRunnable = new Runnable()
		{

			@Override
			public void run()
			{
				// Check stop point
				int countFrame = (nextTimestamp - currentTimestamp)
						/ mMiliSecondInFrame;

				if (mIsRotateNext)
				{
					// Stops when the target step lies among the frames just crossed, then snaps
					// exactly onto it.
					if (checkContainStep(mCurrentImageIndex, mCurrentImageIndex
							+ countFrame, mStepNext) && (!mRotateForever))
					{
						rotateTimer.cancel();

						// Rotate to next step
						mCurrentImageIndex = mSteps[mStepNext];
						rotateToIndex(mCurrentImageIndex);
						currentTimestamp = 0;

						// Raise "Finish Rotate" event
						if (mFinishRotateListener != null)
						{
							// Runs on the thread that owns uiHandler, inside the posted runnable.
							mFinishRotateListener.onEvent(mIsRotateNext);
						}
						return;
					}
					else
					{
						mCurrentImageIndex = (mCurrentImageIndex + countFrame)
								% mTotalImages;
					}
				}
				else
				{
					// Kiem tra xem co gap buoc tiep theo khong,
					// de cho rotate struc dung tai do va qua buoc moi xem text
					// Khong ve buoc
					if (checkContainStep(mCurrentImageIndex, mCurrentImageIndex
							- countFrame, mStepPrevious)
							&& (!mRotateForever))
					{
						rotateTimer.cancel();

						// Rotate to previous step
						mCurrentImageIndex = mSteps[mStepPrevious];
						rotateToIndex(mCurrentImageIndex);
						currentTimestamp = 0;

						// Raise "Finish Rotate" event
						if (mFinishRotateListener != null)
						{
							mFinishRotateListener.onEvent(mIsRotateNext);
						}
						return;
					}
					else
					{
						// Adding mTotalImages keeps the result non-negative while countFrame does
						// not exceed the frame count.
						mCurrentImageIndex = (mCurrentImageIndex - countFrame + mTotalImages)
								% mTotalImages;
					}
				}// endif : checkContainStep

				// The baseline moves only when frames were advanced, so elapsed time keeps
				// accumulating otherwise.
				currentTimestamp = nextTimestamp;
				try
				{
					rotateToIndex(mCurrentImageIndex);
				}
				catch (Exception e)
				{
				}
			}
		};

		/***
		 * Rotate to index which you want
		 * 
		 * @param index
		 */
		private void rotateToIndex(int index)
		{
			// its possible to param like -1. Handle it
			index = (index + mTotalImages) % mTotalImages;
			// Accepts indices down to -mTotalImages; e.g. -1 with 36 frames becomes 35.
			mCurrentImageIndex = index;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inDither = false; // Disable Dithering mode
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			// The previous frame is recycled before decoding the next.
			if (mBitmap != null)
				mBitmap.recycle();

			if (mIsLoadResourceFile)
			{
				// Files are named path plus a 1-based, three-digit frame number; frame 0 loads
				// path + "001.jpg".
				mBitmap = BitmapFactory.decodeFile(mPath + String.format("%03d.jpg", mCurrentImageIndex + 1), options);
			}
			else
			{
				InputStream is = getResources().openRawResource(
						Integer.parseInt(mPath) + index);
				BitmapFactory.Options options1 = new BitmapFactory.Options();
				options1.inJustDecodeBounds = true;

				BitmapFactory.decodeResource(getResources(),
						Integer.parseInt(mPath) + index, options1);

				int imageHeight = options.outHeight;
				int imageWidth = options.outWidth;

				mBitmap = BitmapFactory.decodeStream(is, new Rect(0, 0,
						imageWidth, imageHeight), options);
				try
				{
					is.close();
				}
				catch (IOException e)
				{
				}
			}

			if (imageView == null)
				return;
			
			imageView.setImageBitmap(mBitmap);// Set bitmap for image view

			// Refresh image view while changing resource
			imageView.invalidate();

			imageView.requestLayout();// Refresh Image View to remove old bitmap
		}

		private boolean checkContainStep(int from, int to, int step)
		{
			int minIndex = Math.min(from, to);
			int maxIndex = Math.max(from, to);

			// Places the step in the block of mTotalImages holding each end. E.g. total 36, step
			// 0, frames 34 to 38: 36 >= 34 and 0 <= 38, so it matches.
			if (maxIndex / mTotalImages * mTotalImages + mSteps[step] >= minIndex
					&& minIndex / mTotalImages * mTotalImages + mSteps[step] <= maxIndex)
			{
				return true;
			}
			return false;
		}

		public void goToNextStep()
		{
			// Jumps straight to the step without animation or a listener call.
			rotateTimer.cancel();

			mStepNext = getIndexStep(true);
			rotateToIndex(mSteps[mStepNext]);
		}

		public void goToPreviousStep()
		{
			rotateTimer.cancel();

			mStepPrevious = getIndexStep(false);
			rotateToIndex(mSteps[mStepPrevious]);
		}

		/**
		 * Base on timestamp to smooth image view
		 * 
		 */
		public void rotateNextStep()
		{
			mIsRotateNext = true;
			// Moves one frame first so finishRotate does not return early when already on a step.
			mCurrentImageIndex = (mCurrentImageIndex + 1) % mTotalImages;

			Calendar cal = Calendar.getInstance();
			currentTimestamp = cal.get(Calendar.MILLISECOND) + 1000
					* cal.get(Calendar.SECOND);

			finishRotate();
		}

	    public void rotateBackStep()
		{
			mIsRotateNext = false;
			mCurrentImageIndex = (mCurrentImageIndex - 1 + mTotalImages) % mTotalImages;

			Calendar cal = Calendar.getInstance();
			currentTimestamp = cal.get(Calendar.MILLISECOND) + 1000
					* cal.get(Calendar.SECOND);

			finishRotate();
		}

		/**
		 * Base on timestamp to smooth image view
		 * 
		 * @param speedDegree
		 */
		public void rotateTo(float speedDegree)
		{
			// Revert flips the drag direction.
			if (mIsRevert)
				speedDegree = -speedDegree;

			// Ignore movements below the minimum threshold
			if (speedDegree > -1 && speedDegree < 1)
				return;

			Calendar cal = Calendar.getInstance();
			nextTimestamp = cal.get(Calendar.MILLISECOND) + 1000
					* cal.get(Calendar.SECOND);

			 currentTimestamp = (currentTimestamp > nextTimestamp) ? (currentTimestamp -60000)
			 :currentTimestamp;

			// Rotate xong mói rotate tiep duoc.
			if (currentTimestamp + 60 < nextTimestamp)
			{
				// At most one move per 60 ms; faster calls are dropped.
				currentTimestamp = nextTimestamp;

				int sign = (speedDegree > 0) ? 1 : -1;
				mIsRotateNext = speedDegree > 0;

				// Clamp frame step between 3 and 6 frames
				int minFrame = 3;
				int maxFrame = 6;
				// E.g. 1.4 rounds to 1 and clamps to 3; 9 clamps to 6; -4.6 moves 5 frames
				// backward.
				int frameStep = Math.round(Math.abs(speedDegree));
				frameStep = Math.max(minFrame, Math.min(maxFrame, frameStep));

				int countFrame = sign * frameStep;
				mCurrentImageIndex = (mCurrentImageIndex + countFrame + mTotalImages)
						% mTotalImages;
				rotateToIndex(mCurrentImageIndex);
			}
		}

		public void finishRotate()
		{
			// Expectation1: Neu dang o step =>> k lam gi
			// Expectation2: Neu chua dung step =>> keep at current ImageIndex
			rotateTimer.cancel();

			// Neu da tim dung step, khong rotate tiep nua
			if (getCurrentStepIndex() >= 0)
			    return;
			// -- 1. Bat dau do
			boolean isInsertPositiveStep = false;
			for (int i = 0; i < mSteps.length; i++)
			{
				if (mSteps[i] == mCurrentImageIndex)
				{
					isInsertPositiveStep = true;
					break;
				}
			}
			if (isInsertPositiveStep)
				return;

			// -- 2. update next step, che do phai hien thi text message
			if (mIsRotateNext)
				mStepNext = getIndexStep(mIsRotateNext);
			else
				mStepPrevious = getIndexStep(mIsRotateNext);

			Calendar cal = Calendar.getInstance();
			// Baseline for the first countFrame in rotateRunnable.
			currentTimestamp = cal.get(Calendar.MILLISECOND) + 1000 * cal.get(Calendar.SECOND);
			
			startTimer();
			
		}

		public void setStartImageIndex(int startImageIndex)
		{
			mCurrentImageIndex = startImageIndex;

			// Snaps from the given frame toward the nearest step in the last rotation direction.
			finishRotate();
		}
		
		/***
		 * Call this method when object effected
		 */
		public void cancelTimer()
		{
			if (rotateTimer!=null)
				rotateTimer.cancel();
		}
	}
