/*
 * Turns a touch press and release into horizontal swipe callbacks on a NavigationListener,
 * requiring movement of more than half the view's width; vertical movement over half the height is
 * only logged.
 */
package com.jf.shapingdiet.free.model;

import android.view.MotionEvent;
import android.view.View;

public final class SwipeListener implements View.OnTouchListener{

	private float startX, startY, endX, endY;
	private NavigationListener listener;
	private int thresholdX = 0, thresholdY = 0;
	private View view;

	public SwipeListener(View activityView, NavigationListener swipeListener){
		this.listener = swipeListener;
		this.view = activityView;
	}

	/**
	 * Only press and release are consumed; other actions return false. xDiff is start minus end,
	 * so a negative value means the finger moved right. Example: width 1080 gives threshold 540,
	 * and a press at 900 released at 200 gives xDiff 700 and a right-to-left swipe.
	 */
	public final boolean onTouch(View view, MotionEvent motionEvent) {
		boolean consumed = false;
		
		switch(motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startX = motionEvent.getX();
				startY = motionEvent.getY();
				
				consumed = true;
				
				break;
			
			case MotionEvent.ACTION_UP:
				endX = motionEvent.getX();
				endY = motionEvent.getY();
				
				thresholdX = this.view.getWidth()/2;
				thresholdY = this.view.getHeight()/2;
				
				float xDiff = startX - endX;
				float yDiff = startY - endY;
				
				if(Math.abs(xDiff) > thresholdX) {
					if(xDiff < 0) {
						LogUtil.info("LeftToRightSwipe!");
						listener.onLeftToRightSwipe();
					} else if(xDiff > 0) {
						LogUtil.info("RightToLeftSwipe!");
						listener.onRightToLeftSwipe();
					}
				} else {
					LogUtil.info("Swipe was only " + Math.abs(xDiff) + " long, need at least " + thresholdX);
					
					if(Math.abs(yDiff) > thresholdY) {
						if(yDiff < 0) {
							LogUtil.info("onTopToBottomSwipe!");
						} else if(yDiff > 0) {
							LogUtil.info("onBottomToTopSwipe!");
						}
					} else LogUtil.info("Swipe was only " + Math.abs(yDiff) + " long, need at least " + thresholdY);
				}
				
				consumed = true;
				
				break;
		}
		
		return consumed;
	}

}
