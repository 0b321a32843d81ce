/*
 * Provides a pull-to-refresh header for the SmartRefreshLayout library: an arrow, a progress
 * spinner and a centred column with a status line and a last-updated line. The constructor builds
 * these views in code, reads sizes from the library's ClassicsHeader attributes, sets default
 * padding and seeds the last-updated time. The library then drives it through onStateChanged,
 * which swaps the status text and arrow rotation, and through onStartAnimator and onFinish, which
 * run and stop the progress drawable and stamp a new update time. The time is saved in shared
 * preferences only when the host is not a FragmentActivity already holding fragments.
 */
package com.belrovik.onetouch.common.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import com.belrovik.onetouch.R;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.internal.ProgressDrawable;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ClassicsHeader extends LinearLayout implements RefreshHeader {
    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        setGravity(Gravity.CENTER);

        mLastUpdateText = new OpenSansTextView(context);
        mLastUpdateText.setTextColor(0xFF7C7C7C);


        // This string is also the date pattern for the last-updated text; it sits in a static
        // field, so each new header overwrites it for all.
        REFRESH_HEADER_UPDATE = getContext().getString(R.string.pulltorefresh_last_update);
        mCenterLayout = new LinearLayout(context);
        mCenterLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mCenterLayout.setOrientation(LinearLayout.VERTICAL);

        // Locale.ENGLISH makes the markers come out as AM and PM, which setLastUpdateTime then
        // lower-cases.
        mLastUpdateFormat = new SimpleDateFormat(REFRESH_HEADER_UPDATE, Locale.ENGLISH);

        DensityUtil density = new DensityUtil();

        // Reads the library's own ClassicsHeader attributes, so the srl attributes of the stock
        // header apply here; the array is recycled once the sizes are read.
        final TypedArray ta = context.obtainStyledAttributes(attrs, com.scwang.smartrefresh.layout.R.styleable.ClassicsHeader);
        LinearLayout.LayoutParams lpLastUpdateText = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpLastUpdateText.topMargin = ta.getDimensionPixelSize(com.scwang.smartrefresh.layout.R.styleable.ClassicsHeader_srlTextTimeMarginTop, density.dip2px(0));
        // The centre column takes the framework widget_frame id so the LEFT_OF rules on the arrow
        // and progress views can refer to it.
        mCenterLayout.setId(android.R.id.widget_frame);
        mLastUpdateText.setId(ID_TEXT_UPDATE);
        mLastUpdateText.setVisibility(VISIBLE);
        LinearLayout.LayoutParams lpHeaderText = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mHeaderText = new OpenSansTextView(context);
        mHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_14));

        mProgressDrawable = new ProgressDrawable();
        mArrowView = new ImageView(context);
        mProgressView = new ImageView(context);
        mProgressView.setImageDrawable(mProgressDrawable);
        mArrowView.setImageDrawable(getResources().getDrawable(R.drawable.default_ptr_flip));
        RelativeLayout.LayoutParams lpArrow = new RelativeLayout.LayoutParams(density.dip2px(20), density.dip2px(20));
        lpArrow.addRule(RelativeLayout.CENTER_VERTICAL);
        lpArrow.addRule(RelativeLayout.LEFT_OF, android.R.id.widget_frame);
        addView(mArrowView, lpArrow);
        // A fixed 20dp gap sits between the arrow and the centre column.
        addView(new Space(context), DensityUtil.dp2px(20), DensityUtil.dp2px(20));

        mCenterLayout.addView(mHeaderText, lpHeaderText);
        RelativeLayout.LayoutParams lpCenter = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpCenter.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mCenterLayout, lpCenter);
        // The progress view starts from a copy of the arrow's parameters, so it is 20dp square
        // with the same rules unless the attributes below change it.
        RelativeLayout.LayoutParams lpProgress = new RelativeLayout.LayoutParams((ViewGroup.LayoutParams) lpArrow);
        lpProgress.addRule(RelativeLayout.CENTER_VERTICAL);
        lpProgress.addRule(RelativeLayout.LEFT_OF, android.R.id.widget_frame);
        addView(mProgressView, lpProgress);
        // Attributes read later override earlier ones. If both srlDrawableArrowSize and
        // srlDrawableSize are set, srlDrawableSize wins for the arrow.
        lpArrow.rightMargin = ta.getDimensionPixelSize(com.scwang.smartrefresh.layout.R.styleable.ClassicsHeader_srlDrawableMarginRight, density.dip2px(20));
        // The progress view always takes the arrow's right margin.
        lpProgress.rightMargin = lpArrow.rightMargin;
        lpArrow.width = ta.getLayoutDimension(com.scwang.smartrefresh.layout.R.styleable.ClassicsHeader_srlDrawableArrowSize, lpArrow.width);
        lpArrow.height = ta.getLayoutDimension(com.scwang.smartrefresh.layout.R.styleable.ClassicsHeader_srlDrawableArrowSize, lpArrow.height);
        lpProgress.width = ta.getLayoutDimension(com.scwang.smartrefresh.layout.R.styleable.ClassicsHeader_srlDrawableProgressSize, lpProgress.width);
        lpProgress.height = ta.getLayoutDimension(com.scwang.smartrefresh.layout.R.styleable.ClassicsHeader_srlDrawableProgressSize, lpProgress.height);
        lpArrow.width = ta.getLayoutDimension(com.scwang.smartrefresh.layout.R.styleable.ClassicsHeader_srlDrawableSize, lpArrow.width);
        lpArrow.height = ta.getLayoutDimension(com.scwang.smartrefresh.layout.R.styleable.ClassicsHeader_srlDrawableSize, lpArrow.height);
        lpProgress.width = ta.getLayoutDimension(com.scwang.smartrefresh.layout.R.styleable.ClassicsHeader_srlDrawableSize, lpProgress.width);
        lpProgress.height = ta.getLayoutDimension(com.scwang.smartrefresh.layout.R.styleable.ClassicsHeader_srlDrawableSize, lpProgress.height);
        ta.recycle();
        // Added after the attribute reads, the last-updated line sits below the status text in the
        // centre column.
        mCenterLayout.addView(mLastUpdateText, lpLastUpdateText);
        // Each padding that is zero gets a 20dp default, and the final values are kept in
        // mPaddingTop and mPaddingBottom; XML with 8dp top and no bottom gives 8dp above and 20dp
        // below.
        if (getPaddingTop() == 0) {
            if (getPaddingBottom() == 0) {
                setPadding(getPaddingLeft(), mPaddingTop = density.dip2px(20), getPaddingRight(), mPaddingBottom = density.dip2px(20));
            } else {
                setPadding(getPaddingLeft(), mPaddingTop = density.dip2px(20), getPaddingRight(), mPaddingBottom = getPaddingBottom());
            }
        } else {
            if (getPaddingBottom() == 0) {
                setPadding(getPaddingLeft(), mPaddingTop = getPaddingTop(), getPaddingRight(), mPaddingBottom = density.dip2px(20));
            } else {
                mPaddingTop = getPaddingTop();
                mPaddingBottom = getPaddingBottom();
            }
        }
        setMinimumHeight(DensityUtil.dp2px(60));

        try {
            // A FragmentActivity host that already holds fragments just shows the current time and
            // returns before mShared is set, so nothing is read or saved; any error here falls
            // through to the preferences path.
            if (context instanceof FragmentActivity) {
                FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();
                if (manager != null) {
                    List<Fragment> fragments = manager.getFragments();
                    if (fragments != null && fragments.size() > 0) {
                        setLastUpdateTime(new Date());
                        return;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Suffixing the context's class name gives each activity class its own stored time; the
        // first run falls back to the current time.
        KEY_LAST_UPDATE_TIME = KEY_LAST_UPDATE_TIME + context.getClass().getName();
        mShared = context.getSharedPreferences("ClassicsHeader", Context.MODE_PRIVATE);
        setLastUpdateTime(new Date(mShared.getLong(KEY_LAST_UPDATE_TIME, System.currentTimeMillis())));
    }

    /**
     * Sets the time and its displayed text, and persists it when preferences are in use and the
     * view is not in the layout editor; it returns this so calls chain.
     */
    public ClassicsHeader setLastUpdateTime(Date time) {
        mLastTime = time;
        mLastUpdateText.setText(mLastUpdateFormat.format(time).replace("AM", "am").replace("PM", "pm"));
        if (mShared != null && !isInEditMode()) {
            mShared.edit().putLong(KEY_LAST_UPDATE_TIME, time.getTime()).apply();
        }
        return this;
    }


    @Override
    public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }

    @Override
    public void onStartAnimator(RefreshLayout layout, int height, int maxDragHeight) {
        mProgressDrawable.start();
    }

    /**
     * Stops the spinner and marks the refresh done; the library takes the returned 10 as the
     * length in milliseconds of the finish phase.
     */
    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        mProgressDrawable.stop();
        mProgressView.setVisibility(View.INVISIBLE);

        // Both constructor paths set mLastTime, so this stamps the current time and saves it when
        // mShared is set.
        if (mLastTime != null) {
            setLastUpdateTime(new Date());
        }
        mHeaderText.setText(getContext().getString(R.string.pulltorefresh_updated));
        return 10;
    }

    @Override
    public void onPulling(float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public void onReleasing(float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public void onReleased(RefreshLayout layout, int height, int maxDragHeight) {
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // None and PullDownToRefresh show the pull prompt with the arrow back at 0 degrees;
        // ReleaseToRefresh turns it to 180; Refreshing hides both arrow and progress view. Other
        // states leave the views as they are.
        switch (newState) {

            case None:
            case PullDownToRefresh:
                mHeaderText.setText(getContext().getString(R.string.pulltorefresh_pulling));
                mArrowView.setVisibility(VISIBLE);
                mProgressView.setVisibility(INVISIBLE);

                mArrowView.animate().rotation(0);
                break;
            case Refreshing:
                mHeaderText.setText(getContext().getString(R.string.pulltorefresh_refreshing));

                mProgressView.setVisibility(INVISIBLE);
                mArrowView.setVisibility(INVISIBLE);

                break;
            case ReleaseToRefresh:
                mHeaderText.setText(getContext().getString(R.string.pulltorefresh_release));

                mArrowView.animate().rotation(180);
                break;
        }
    }

    @Override
    public View getView() {
        return this;//真实的视图就是自己，不能返回null
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    public static final byte ID_TEXT_UPDATE = 4;//最后更新文本的id
    public static String REFRESH_HEADER_UPDATE;

    protected LinearLayout mCenterLayout;
    protected OpenSansTextView mLastUpdateText;
    protected SharedPreferences mShared;
    protected DateFormat mLastUpdateFormat;
    protected Date mLastTime;



    /**
     * Base key for the stored time; the constructor appends the context class name.
     */
    protected String KEY_LAST_UPDATE_TIME = "LAST_UPDATE_TIME";
    /**
     * The constructor replaces these with the padding it actually applies, in pixels.
     */
    protected int mPaddingTop = 20, mPaddingBottom = 20;

    private OpenSansTextView mHeaderText;
    private ImageView mArrowView, mProgressView;
    private ProgressDrawable mProgressDrawable;
}
