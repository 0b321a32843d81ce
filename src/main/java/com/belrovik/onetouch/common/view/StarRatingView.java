/*
 * Draws a row or column of five star images with the first N lit, and can let the user tap a star
 * to set N. setStar rebuilds every child and records its arguments. Each star's click handler
 * calls setStar again with the stored orientation and padding, then notifies the RateStarListener.
 * No stars appear until setStar is called.
 */
package com.belrovik.onetouch.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.utils.DP;

import java.util.ArrayList;
import java.util.List;

public class StarRatingView extends LinearLayout {
	
	
	/**
	 * One drawable per position: lit star i uses entry i, not a shared image.
	 */
	List<Integer> LIST_RES_ON = new ArrayList<>();
	int RES_OFF;
	boolean mIsHorizontal;
	int mNumStars;
	boolean isRateStarEnable;
	int mPaddingPixel;

	public StarRatingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}
	
	public StarRatingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}
	
	public StarRatingView(Context context) {
		super(context);
		
		init();
	}
	
	public void init(){
		initRes();
		
		mNumStars = 0;
		mIsHorizontal = true;
		
		setOrientation(LinearLayout.HORIZONTAL);
	}
	
	private void initRes(){
		RES_OFF = R.drawable.star_rating_0;
		
		LIST_RES_ON.clear();
		LIST_RES_ON.add(R.drawable.star_rating_1);
		LIST_RES_ON.add(R.drawable.star_rating_2);
		LIST_RES_ON.add(R.drawable.star_rating_3);
		LIST_RES_ON.add(R.drawable.star_rating_4);
		LIST_RES_ON.add(R.drawable.star_rating_5);
	}
	
	/**
	 * Padding is stored unconverted and converted on each call, so a rebuild from a tap keeps the
	 * same padding. For example, 3 lights stars 0 to 2 with star_rating_1 to star_rating_3 and
	 * leaves 3 and 4 on star_rating_0.
	 */
	public void setStar(boolean isHorizontal, int numstars, int paddingPixel){// 0 ~ 5
		removeAllViews();
		if(isHorizontal)
			setOrientation(LinearLayout.HORIZONTAL);
		else
			setOrientation(LinearLayout.VERTICAL);
		
		int paddingPx = DP.dpToPixel(paddingPixel, getContext());
		
		for( int i = 0; i < 5; i++ ) {
			ImageView imgView;
			imgView = new ImageView(getContext());
			imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);

			if(i < numstars){
				imgView.setImageResource(LIST_RES_ON.get(i));
			}else{
				imgView.setImageResource(RES_OFF);
			}
			
			imgView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
			
			
			
			addView(imgView);
			
			// addView has just given the child LinearLayout params, so the cast holds; weight 1
			// splits the space evenly.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)imgView.getLayoutParams();
			params.weight = 1.0f;
			imgView.setLayoutParams(params);
			
			imgView.setTag(i);
			imgView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// isRateStarEnable starts false, so taps do nothing until
					// setRateStarEnable(true).
					if (!isRateStarEnable) return;
					
					// The tag holds the index, so tapping tag 2 rates 3.
					int numStars = ((int) v.getTag()) + 1;
					
					
					setStar(mIsHorizontal, numStars, mPaddingPixel);
					
					if (mRateStarListener != null) {
						mRateStarListener.onRateStar(numStars);
					}
				}
			});
		}
		
		mIsHorizontal = isHorizontal;
		mNumStars = numstars;
		mPaddingPixel = paddingPixel;
	}
	
	public void setRateStarEnable(boolean isEnable) {
		isRateStarEnable = isEnable;
	}
	
	public int getNumStars() {
		return mNumStars;
	}
	
	RateStarListener mRateStarListener;
	public void setRateStarListener(RateStarListener rateStarListener) {
		mRateStarListener = rateStarListener;
	}
	
	public interface RateStarListener {
		public void onRateStar(int numStar);
	}
	
	
}
