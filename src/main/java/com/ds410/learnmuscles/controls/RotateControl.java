/*
 * A zoomable, pannable image view built on RotationImageView: horizontal drags call rotateTo,
 * vertical flicks step pages, pinches zoom, and a tap on release looks up a MapInfo for the
 * touched point of the current page. onTouchEvent passes every event to a ScaleGestureDetector,
 * whose listener multiplies mScaleFactor; the move handler folds that factor into mScale and
 * clamps the offset through updateCanvasPosition. dispatchDraw applies mScale and the offset
 * before drawing the children. Touch gestures are ignored until an initialize overload has stored
 * the page array and set mLoaded.
 */
package com.ds410.learnmuscles.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.ds410.learnmuscles.MainActivity;
import com.ds410.learnmuscles.core.MapInfo;
import com.ds410.learnmuscles.core.OnHitTestedListener;
import com.ds410.learnmuscles.core.RotationImageView;

public class RotateControl extends RotationImageView {
	private boolean mLoaded = false;
	private float mMinZoom = 1.0f;
	private float mMaxZoom = 5.0f;
	/**
	 * Zoom change gathered by the detector and not yet applied; the pinch branch multiplies it
	 * into mScale and resets it to 1.
	 */
	private float mScaleFactor = 1.0f;
	/**
	 * Total zoom; mMinZoom and mMaxZoom bound it only through the check in the pinch branch.
	 */
	private float mScale = 1.0f;
	/**
	 * Canvas offset in view pixels, kept within [-layout size * (mScale - mMinZoom), 0] by
	 * updateCanvasPosition.
	 */
	private float mTranslateX = 0; 
	private float mTranslateY = 0;
	private float mLayoutWidth;
	private float mLayoutHeight;
	private boolean mIsHitTestEnable = true;
	private boolean mIsZoomEnable = true;
	private boolean mIsManipulationXEnable = true;
	private boolean mIsManipulationYEnable = false;
	
	private ScaleGestureDetector mDetector;
	private String[] mPage;
	private OnHitTestedListener mHitTestedListener;
	
	/**
	 * Gesture locks: once a move sets one, the other gesture kinds stay blocked until the next
	 * down resets them.
	 */
	private boolean mIsFlicking;
	private boolean mIsRotating;
	private boolean mIsZooming;
	/**
	 * True right after a down or up, so the next move only records start points instead of acting.
	 */
	private boolean mIsNewPointer;
	private PointF mOldPointer1;
	private PointF mOldPointer2;
	
	
	
	public RotateControl(Context context) {
		super(context);
		mDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
	}
	
	public RotateControl(Context context, AttributeSet attrs){
		super(context, attrs);
		mDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
	}
	
	public void setIsHitTestEnable(boolean value) {
		this.mIsHitTestEnable = value;
	}
	
	public void setIsZoomEnable(boolean value) {
		this.mIsZoomEnable = value;
	}
	
	public void setIsManipulationXEnable(boolean value) {
		this.mIsManipulationXEnable = value;
	}
	
	public void setIsManipulationYEnable(boolean value) {
		this.mIsManipulationYEnable = value;
	}
	
	public void setOnHitTestedListener(OnHitTestedListener listener) {
		this.mHitTestedListener = listener;
	}
	
	/**
	 * page is indexed by step index for hit-test lookups; mLoaded is set after super.initialize,
	 * so touches are ignored until loading finishes.
	 */
	public void initialize(String moduleName, int frameCount, int[] frames, String[] page){
		mPage = page;
		super.initialize(moduleName, frameCount, frames);
		mLoaded = true;
	}
	
	public void initialize(int frameCount, int frameHeight, int[] frames, String[] page)
	{
		mPage = page;
		super.initialize(frameCount, frameHeight, frames);
		mLoaded = true;
	}
	
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	    @Override
	    public boolean onScale(ScaleGestureDetector detector) {
	    	// Factors multiply across callbacks, e.g. 1.1 then 1.2 give 1.32 until the pinch
	    	// branch applies it.
	    	mScaleFactor *= detector.getScaleFactor();
	    	return true;
	    }
	}
	
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
    	// Cached for the offset limits in updateCanvasPosition.
    	mLayoutWidth = this.getWidth();
    	mLayoutHeight = this.getHeight();
    }
		
	public void dispatchDraw(Canvas canvas) {
	 	canvas.save(Canvas.MATRIX_SAVE_FLAG);
    	// Scaling about the offset point and then translating maps content point p to screen s*p +
    	// t, which the hit test inverts.
    	canvas.scale(mScale, mScale, mTranslateX, mTranslateY);
    	canvas.translate(mTranslateX, mTranslateY);  
	 	super.dispatchDraw(canvas);
	 	canvas.restore();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event, even before loading, so mScaleFactor can build up early.
		mDetector.onTouchEvent(event);
		if(mLoaded){
			float x1, x2, y1, y2;
			x1 = event.getX(0);
			y1 = event.getY(0);
			// ACTION_MASK drops the pointer index bits so pointer down and up events match their
			// cases.
			switch(event.getAction()& MotionEvent.ACTION_MASK)
			{
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
				{
					// Returning false on a down when every manipulation is off tells Android this
					// view does not want the rest of the gesture.
					if(mIsManipulationXEnable || mIsManipulationYEnable || mIsZoomEnable){
						mIsRotating = false;
						mIsZooming = false;
						mIsFlicking = false;	
						mIsNewPointer = true;
					}else{
						return false;
					}
					
					break;
				}
				case MotionEvent.ACTION_MOVE:
				{
					if(mIsManipulationXEnable || mIsManipulationYEnable || mIsZoomEnable){
						//zoom
						if((event.getPointerCount() > 1) && !mIsRotating && !mIsFlicking && mIsZoomEnable) {
							x2 = event.getX(1);
							y2 = event.getY(1);
							// A pending zoom outside the range is not applied; below the minimum
							// the view resets, e.g. mScale 1.2 with factor 0.8 gives 0.96 < 1, and
							// above the maximum the factor is kept so pinching back in can bring
							// it under.
							if((mScaleFactor * mScale > mMaxZoom) || (mScaleFactor * mScale < mMinZoom)){
								if(mScaleFactor * mScale < mMinZoom)
								{
									mScaleFactor = 1.0f;
									mScale = 1.0f;
									mTranslateX = 0.0f;
									mTranslateY = 0.0f;
								}
								break;
							}
							
							if(mIsNewPointer) {
								mOldPointer1 = new PointF(x1, y1);
								mOldPointer2 = new PointF(x2, y2);
								mIsNewPointer = false;
								return false;
							}
							
							mIsZooming = true;
							
							PointF newPointer1 = new PointF(x1,y1);
							PointF newPointer2 = new PointF(x2,y2);
							
							float dx = Math.abs(newPointer1.x - mOldPointer1.x) + Math.abs(newPointer2.x - mOldPointer2.x);
							float dy = Math.abs(newPointer1.y - mOldPointer1.y) + Math.abs(newPointer2.y - mOldPointer2.y);
							
							// Under 1 px of combined movement is skipped, and mScaleFactor keeps
							// building until a larger move applies it.
							if((Math.abs(dx) + Math.abs(dy)) < 1.0f)
								return false;
							
							// The delta is computed from the old offset and pending factor before
							// mScale changes.
							PointF delta = getTranslationDelta(newPointer1, newPointer2, mOldPointer1, mOldPointer2, new PointF(mTranslateX, mTranslateY), mScaleFactor);
							
							mScale = mScale * mScaleFactor;
							
							updateCanvasPosition(delta);
							
							mScaleFactor = 1.0f;
							mOldPointer1 = newPointer1;
							mOldPointer2 = newPointer2;
						}
						else // translate
						{
							if(mIsNewPointer){
								mOldPointer1 = new PointF(event.getX(0), event.getY(0));
								mIsNewPointer = false;
								return false;
							}
							
							// Above about 1.05 zoom one finger pans; nearer 1 it rotates or
							// flicks.
							if(mScale > 1.05){
								float dx = x1 - mOldPointer1.x;
								float dy = y1 - mOldPointer1.y;
								
								// A 20 px dead zone stops small jitters from panning until a pan
								// or pinch has set mIsZooming.
								if((Math.abs(dx) + Math.abs(dy) < 20.0f) && !mIsZooming)
									return true;
								
								PointF delta = new PointF(dx, dy);
								
								if((Math.abs(dx) + Math.abs(dy)) < 0.5f)
									return true;
								
								updateCanvasPosition(delta);
								mOldPointer1 = new PointF(x1, y1);
								
								// Marks the gesture as manipulation so the release skips hit
								// testing and later moves skip the dead zone.
								mIsZooming = true;
								
								break;
							
							}
							else		
							{
								if(!mIsZooming)
								{
									float dx = x1 - mOldPointer1.x;
									float dy = y1 - mOldPointer1.y;
									
									if((Math.abs(dx) + Math.abs(dy) < 20.0f) && !mIsRotating)
										return true;
									
									// The start point moves only after the dead zone is passed, so
									// small moves add up.
									mOldPointer1 = new PointF(event.getX(0), event.getY(0));
									// A flick needs |dy| > 1.5|dx|, e.g. dx 10 and dy 20 gives 20
									// > 15; mIsFlicking then allows one step per gesture, and
									// dragging down goes to the next step.
									if(Math.abs(dy) > Math.abs(dx * 1.5) && !mIsRotating && !mIsFlicking && mIsManipulationYEnable)	//scroll
									{
										mIsFlicking = true;
										if(dy >= 0)
											goToNextStep();
										else
											goToPreviousStep();
										
									}else if(mIsManipulationXEnable && !mIsFlicking){
										mIsRotating = true;
										rotateTo(-dx);
									}
								}
								break;
							}
						}
						break;
					}else{
						return false;
					}
				}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
				{	this.setRotateForever(false);
					mIsNewPointer = true;
					// A release after rotating calls finishRotate; otherwise it is a tap candidate
					// for the hit test.
					if(!mIsRotating && getCurrentStepIndex() >= 0){
						if(!mIsHitTestEnable){
							return false;
						}
						if(!mIsZooming && !mIsRotating && !mIsFlicking && isCanHitTest() && event.getPointerCount() == 1 && mPage != null){
							Drawable drawable = imageView.getDrawable();
							if(drawable != null){
								Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
								
								int canvasWidth, canvasHeight, bitmapWidth, bitmapHeight, newWidth, newHeight, bitmapX, bitmapY;
								double x, y, scale_x, scale_y;
								float controlPositionX, controlPositionY;
								canvasWidth = this.getWidth();
								canvasHeight = this.getHeight();
								// When filling both axes the bitmap is treated as view sized,
								// giving scale 1 on each axis.
								bitmapWidth = (mIsFillX && mIsFillY) ? canvasWidth : bitmap.getWidth();
								bitmapHeight = (mIsFillX && mIsFillY) ? canvasHeight : bitmap.getHeight(); 
								
								scale_x = canvasWidth / (double) bitmapWidth;
								scale_y = canvasHeight / (double) bitmapHeight;
								
								// Fit-center: e.g. view 1000x800 and bitmap 500x500 give scales 2
								// and 1.6, an 800x800 image, bitmapX 100 and bitmapY 0.
								newWidth = (int) (bitmapWidth * Math.min(scale_x, scale_y));
								newHeight = (int) (bitmapHeight * Math.min(scale_x, scale_y));
								
								if(scale_x > scale_y){
									bitmapX = (canvasWidth - newWidth) / 2;
									bitmapY = 0;
								}else{
									bitmapY = (canvasHeight - newHeight) / 2;
									bitmapX = 0;	
								}
								
								// Inverts the drawing transform: p = (screen - t) / s.
								controlPositionX = x1 / mScale - mTranslateX / mScale;
								controlPositionY = y1 / mScale - mTranslateY / mScale;
								
								// touch position as a percentage of the displayed image, one decimal place
								x = Math.round((controlPositionX - bitmapX) / newWidth * 1000.0f) / 10.0;
								// Example: controlPositionX 350, bitmapX 100 and newWidth 800 give
								// 250/800*1000 = 312.5, rounded to 313, so x is 31.3.
								y = Math.round((controlPositionY - bitmapY) / newHeight * 1000.0f) / 10.0;
								
								String page = mPage[getCurrentStepIndex()];
								
								MapInfo map = MainActivity.getMapInfoDataStore().GetMapInfoByHitTest(x,y,page);
								
								if(map != null && mHitTestedListener != null){
									mHitTestedListener.onEvent(map);
									// A match returns without invalidate, after the listener has
									// been given the MapInfo.
									return false;
								}
							}
						}
					}else{
						finishRotate();
					}
					break;
				}
			}
		}
		// Redraws after each handled event so the new scale and offset show.
		invalidate();
		return true;
	}
	
	/**
	 * Clamps so the scaled content always covers the view, e.g. width 1000, scale 2 and min 1
	 * allow x offsets from -1000 to 0, putting the content's right edge at 1000.
	 */
	private void updateCanvasPosition(PointF delta) {
		float newTranslateX, newTranslateY, maxNegativeTranslateX, maxNegativeTranslateY;
		newTranslateX = mTranslateX + delta.x;
		newTranslateY = mTranslateY + delta.y;
		
		maxNegativeTranslateX = -mLayoutWidth * (mScale - mMinZoom);
		maxNegativeTranslateY = -mLayoutHeight * (mScale - mMinZoom);
		
		if(newTranslateX > 0)
			newTranslateX = 0;
		
		if(newTranslateX < maxNegativeTranslateX)
			newTranslateX = maxNegativeTranslateX;
		
		if(newTranslateY > 0)
			newTranslateY = 0;
		
		if(newTranslateY < maxNegativeTranslateY)
			newTranslateY = maxNegativeTranslateY;
		
		mTranslateX = newTranslateX;
		mTranslateY = newTranslateY;
	}

	/**
	 * Scales each old finger's offset to the content by the pending factor, averages the two, and
	 * returns the offset change, so the point under the fingers' midpoint stays put; e.g. fingers
	 * at 100 and 300, offset 0 and factor 2 give -200.
	 */
	private PointF getTranslationDelta(PointF newPointer1, PointF newPointer2, PointF oldPointer1, PointF oldPointer2, PointF translate, float scale) {
		PointF newCenterToUse = new PointF();
		newCenterToUse.x = newPointer1.x + ((translate.x - oldPointer1.x) * scale);
		newCenterToUse.y = newPointer1.y + ((translate.y - oldPointer1.y) *  scale);
		   
		PointF newCenter2ToUse = new PointF();
		newCenter2ToUse.x = newPointer2.x + ((translate.x - oldPointer2.x) * scale);
		newCenter2ToUse.y = newPointer2.y + ((translate.y - oldPointer2.y) * scale);
		
		PointF avgNewCenter = new PointF();
		avgNewCenter.x = (newCenterToUse.x + newCenter2ToUse.x) / 2;
		avgNewCenter.y = (newCenterToUse.y + newCenter2ToUse.y) / 2;
				
		PointF newTranslate = new PointF();
		newTranslate.x = avgNewCenter.x - translate.x;
		newTranslate.y = avgNewCenter.y - translate.y;
		return newTranslate;
	}
	
	private boolean isCanHitTest(){
		return getCurrentStepIndex() >= 0 && mIsHitTestEnable && mPage != null;
	}
}
