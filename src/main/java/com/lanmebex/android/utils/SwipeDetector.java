/*
 * Turns touch events on a view into drag and fling callbacks that subclasses override. onTouch
 * hands each event to a GestureDetectorCompat that has this object as its listener. That detector
 * calls onScroll and onFling, which store the events and their deltas for the hooks to read.
 * panningDirection is shared state: the first scroll past the minimum distance locks it, and
 * onTouch clears it to None when the finger lifts, firing a resume or cancel hook after a
 * horizontal drag.
 */
package com.lanmebex.android.utils;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class SwipeDetector extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener, Consts.UtilsConst {

	protected MotionEvent e1;
	protected MotionEvent e2;
	protected float velocityX;
	protected float velocityY;
	protected float deltaX;
	protected float deltaY;
	protected float dragDist2;

	private int width;
	private int height;
	private int halfWidth;
	private int halfHeight;

	/**
	 * Minimal distance to be travelled during a swipe
	 */
	private float swipeMinDistance;
	private float swipeThresholdVelocity;
	/**
	 * Stored squared so onScroll needs no square root; e.g. a panMinDist of 10 gives 100, so a
	 * drag of (6, 8) passes.
	 */
	private final float panMinDistance2;

	protected View origin;
	private boolean tapDetected;

	public final GestureDetectorCompat detector;

	/**
	 * Any value other than None or Vertical, Blocked included, takes the horizontal branch in
	 * onScroll and the cancel path on release.
	 */
	public static enum PanningDirection {
		None,
		LeftToRight,
		RightToLeft,
		Vertical,
		Blocked
	}


	public PanningDirection panningDirection = PanningDirection.None;

	public static final boolean debug = false;

	public SwipeDetector(Context context, final float panMinDist, final float swipeMinDist, final float swipeThresholdVel) {
		detector = new GestureDetectorCompat(context, this);
		this.swipeMinDistance = swipeMinDist;
		this.panMinDistance2 = panMinDist * panMinDist;
		this.swipeThresholdVelocity = swipeThresholdVel;
		// width and height are still zero here, so all size fields start at zero until
		// setDimensions is called with real sizes.
		setDimensions(this.width, this.height);
	}

	public void setDimensions(final int w, final int h) {
		width = w;
		height = h;
		halfWidth = w / 2;
		halfHeight = h / 2;
	}

	/**
	 * Horizontal wins: its hook fires when both |deltaX| and |velocityX| reach their minimums, and
	 * only otherwise is the vertical pair tested. With minimum 100 and threshold 200, dx 150 at vx
	 * 300 calls handleSwipeLeftToRight, while dx 50, dy -120, vy -400 calls
	 * handleSwipeBottomToTop.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean result = false;
		Log.d("SWIPE", "Flinging");
		if (detector == null) {
			return result;
		}
		this.e1 = e1;
		this.e2 = e2;
		this.velocityX = velocityX;
		this.velocityY = velocityY;
		deltaX = e2.getX() - e1.getX();
		deltaY = e2.getY() - e1.getY();
		Log.d("SwipeDetector", String.format("Swipe dx: %f dy: %f", deltaX, deltaY));
		if (Math.abs(deltaX) < swipeMinDistance
				|| Math.abs(velocityX) < swipeThresholdVelocity) {
			if (!(Math.abs(deltaY) < swipeMinDistance
					|| Math.abs(velocityY) < swipeThresholdVelocity))
			{
				if (deltaY > 0) result = this.handleSwipeTopToBottom();
				else result = this.handleSwipeBottomToTop();
			} else {
				Log.d("SwipeDetector", "Swipe insignificant");
			}
		} else {
			if (deltaX > 0) result = this.handleSwipeLeftToRight();
			else result = this.handleSwipeRightToLeft();
		}
		return result;
	}


	public boolean isLeftToRight() {
		return deltaX > 0;
	}

	public boolean isMostlyHorizontal(float dx, float dy){
		return Math.abs(dx) > Math.abs(dy);
	}

	/**
	 * The first call past the distance check only locks the direction, and later calls run a pan
	 * hook. For nonzero deltaX the hook follows the locked direction, not the current sign: a
	 * RightToLeft drag dragged back past its start still calls handlePanRightToLeft. deltaX of
	 * exactly zero always runs the right-to-left hook.
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (e1 == null || e2 == null)
		{
			return false;
		}
		this.e1 = e1;
		this.e2 = e2;
		deltaX = e2.getX() - e1.getX();
		deltaY = e2.getY() - e1.getY();
		dragDist2 = (deltaX * deltaX + deltaY * deltaY);


		if (dragDist2 < panMinDistance2) {
			Log.d("SWIPE", String.format("DISTANCE THRESHOLD NOT MET is %f vs %f", dragDist2, panMinDistance2));
			return false;
		}
		boolean didPan = false;
		switch (panningDirection) {
		case None:
			if (isMostlyHorizontal(deltaX, deltaY)) {
				if (isLeftToRight()) {
					this.panningDirection = PanningDirection.LeftToRight;
				} else {
					this.panningDirection = PanningDirection.RightToLeft;
				}
				Log.d("SWIPE", String.format("Switched panning to: %s", this.panningDirection));
				didPan = true;

			} else {
				panningDirection = PanningDirection.Vertical;
				Log.d("SWIPE", "Panning from None to Vertical");
			}
			break;
		case Vertical:
			Log.d("SWIPE", "Panning Vertical");
			break;
		default:
			Log.d("SWIPE", "Doing horizontal drag");
			if (isLeftToRight()) {
				if(deltaX > 0 && panningDirection == PanningDirection.RightToLeft){
					didPan = this.handlePanRightToLeft();
				}else{
					didPan = this.handlePanLeftToRight();
				}
			} else {
				if(deltaX < 0 && panningDirection == PanningDirection.LeftToRight){
					didPan = this.handlePanLeftToRight();
				}else{
					didPan = this.handlePanRightToLeft();
				}
			}
			break;
		}
		return didPan;
	}

	protected void handleMenuPanResume(){};
	protected void handlePanHorizontalCancelled(){};
	protected boolean handlePanLeftToRight(){
		return false;
	};
	protected boolean handlePanRightToLeft(){
		return false;
	};

	protected boolean handleSwipeLeftToRight() {
		return false;
	}

	protected boolean handleSwipeRightToLeft() {
		return false;
	}

	protected boolean handleSwipeTopToBottom() {
		return false;
	}

	protected boolean handleSwipeBottomToTop() {
		return false;
	}

	/**
	 * A vertical pan passes through first. A release that ends any other locked direction is
	 * handled before the detector sees it, so onFling does not run for it. Only then does the
	 * event reach the detector.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		origin = v;
		if (this.panningDirection == PanningDirection.Vertical &&
				(event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP)) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				this.panningDirection = PanningDirection.None;
			}
			return false;  // Don't consume, leave the event train so that the view pans
		}
		if (event.getAction() == MotionEvent.ACTION_UP){
			
			if(this.panningDirection == PanningDirection.RightToLeft){
				// A release past a tenth of the width resumes; e.g. width 1080 needs |deltaX|
				// above 108.
				if(Math.abs(deltaX) > width * .1f){
					this.handleMenuPanResume();	
				}else{
					this.handlePanHorizontalCancelled();	
				}
				this.panningDirection = PanningDirection.None;
				return true;
			}else if (this.panningDirection != PanningDirection.None){
				this.panningDirection = PanningDirection.None;
				this.handlePanHorizontalCancelled();
				return true;
			}
		}
		boolean didConsume  = detector.onTouchEvent(event);
		// Moves count as consumed whenever the drag is not vertical, including before any
		// direction is locked.
		if ((this.panningDirection != PanningDirection.Vertical &&
			event.getAction() == MotionEvent.ACTION_MOVE) || didConsume ) {
			return true;
		}else{
			return false;
		}

	}
}
