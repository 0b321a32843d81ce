/*
 * Turns fling gestures into four direction callbacks on a listener, using distance and speed
 * limits that the constructor scales to screen density. A fling counts as horizontal when its
 * vertical drift stays within the off-path limit. Horizontal cases are tested before vertical
 * ones.
 */
package com.belrovik.onetouch.common.wrapper;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class MyGestureDetector  extends GestureDetector.SimpleOnGestureListener {
	private int REL_SWIPE_MIN_DISTANCE;
	private int REL_SWIPE_MAX_OFF_PATH;
	private int REL_SWIPE_THRESHOLD_VELOCITY;
	OnGestureChangedListener onGestureChangedListener;
	public MyGestureDetector(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Converts density-independent values to pixels as dp * densityDpi / 160, rounded: at
		// densityDpi 320 this gives a 120 px minimum distance, a 500 px off-path limit and 400
		// px/s velocity.
		REL_SWIPE_MIN_DISTANCE = (int)(60.0f * dm.densityDpi / 160.0f + 0.5);
		REL_SWIPE_MAX_OFF_PATH = (int)(250 * dm.densityDpi / 160.0f + 0.5);
		REL_SWIPE_THRESHOLD_VELOCITY = (int)(200 * dm.densityDpi / 160.0f + 0.5);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// With no listener set, the fling is left unconsumed.
		if(onGestureChangedListener==null)
			return false;

		if (Math.abs(e1.getY() - e2.getY()) <= REL_SWIPE_MAX_OFF_PATH) {
			// right to left swipe
			if (e1.getX() - e2.getX() > REL_SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {
				// A leftward movement (start x greater than end x) calls OnRight.
				onGestureChangedListener.OnRight();
				return true;
			} else if (e2.getX() - e1.getX() > REL_SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {
				onGestureChangedListener.OnLeft();
				return true;
			}
		}

		// Reached only when no horizontal swipe fired, so a diagonal fling that passes both tests
		// reports the horizontal direction.
		if (Math.abs(e1.getX() - e2.getX()) <= REL_SWIPE_MAX_OFF_PATH) {
			// bottom to top swipe
			if (e1.getY() - e2.getY() > REL_SWIPE_MIN_DISTANCE
					&& Math.abs(velocityY) > REL_SWIPE_THRESHOLD_VELOCITY) {
				// An upward movement calls OnUp; a downward one calls OnDown below.
				onGestureChangedListener.OnUp();
				return true;
			} else if (e2.getY() - e1.getY() > REL_SWIPE_MIN_DISTANCE
					&& Math.abs(velocityY) > REL_SWIPE_THRESHOLD_VELOCITY) {
				onGestureChangedListener.OnDown();
				return true;
			}
		}


		
		// Short or slow flings fall through and are reported as not consumed.
		return false;
	}
	
	public interface OnGestureChangedListener {
		public  void OnDown();
		public  void OnUp();
		public void OnRight();
		public void OnLeft() ;
	}
	
	public void setOnGestureChangedListener(OnGestureChangedListener listener){
		onGestureChangedListener=listener;
	}
	
	
}
