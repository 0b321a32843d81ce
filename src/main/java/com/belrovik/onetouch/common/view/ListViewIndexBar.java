/*
 * Draws a vertical bar of letter labels for a sorted list of strings and reports which list
 * position a touch points to. updateStringList maps each letter A–Z to the first entry whose first
 * character sorts at or after it, then draws as many letters as fit the bar's height and installs
 * the touch listener. A touch or scroll stores its coordinates, and selectIndex turns the y
 * coordinate into a letter and passes that letter's position to the IndexListener.
 * updateStringList must run before any touch is handled, because it creates the gesture detector
 * and the index list.
 */
package com.belrovik.onetouch.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ListViewIndexBar extends LinearLayout
{
    private GestureDetector mGestureDetector;
    /**
     * Static, so the last touch position is shared by every instance of the bar.
     */
    private static float sideIndexY;
    private static float sideIndexX;
    private ArrayList<SectionIndex> indexList;
    private IndexListener mIndexListener;
    /**
     * Step between the drawn letters; 1 means all 26 letters are drawn.
     */
    private int mSpreadIndex = 1;
    /**
     * Matches one digit, which getPrefix uses to file entries that start with a number under "#".
     */
    Pattern numberPattern = Pattern.compile("[0-9]");

    public ListViewIndexBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.setOrientation(VERTICAL);
    }

    public ListViewIndexBar(Context context)
    {
        super(context);
        this.setOrientation(VERTICAL);
    }

    public ListViewIndexBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.setOrientation(VERTICAL);
    }

    public void setIndexListener(IndexListener indexListener)
    {
        mIndexListener = indexListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        Log.d("ListViewIndexBar", "onTouchEvent");
        if (mGestureDetector.onTouchEvent(ev))
        {
            return true;
        }
        return false;
    }

    private String getPrefix(String string)
    {
        // The string must be non-empty, because substring(0, 1) on an empty string throws.
        if (numberPattern.matcher(string.substring(0, 1)).matches())
        {
            return "#";
        }
        else
        {
            return string.substring(0,1);
        }
    }

    public void updateStringList(List<String> mDataStringList)
    {
        mGestureDetector = new GestureDetector(getContext(), new SideIndexGestureListener());
        indexList = new ArrayList<SectionIndex>();
        final String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        for (int i = 0; i < 26; i++)
        {
            SectionIndex sectionIndex = new SectionIndex();
            sectionIndex.prefix = String.valueOf(alphabet.charAt(i));
            sectionIndex.position = -1;
            indexList.add(sectionIndex);
        }
        for (int i = 0; i < mDataStringList.size(); i++)
        {
            String prefixString = getPrefix(mDataStringList.get(i));
            for (SectionIndex sectionIndex : indexList)
            {
                // Each letter takes the first entry whose prefix it sorts at or before. For
                // ["Apple", "Cat"], A gets 0, B and C get 1, and D–Z stay -1. The comparison is
                // case-sensitive: "#" sorts before every letter and never matches, while a
                // lowercase prefix sorts after Z and matches all remaining letters.
                if (sectionIndex.position == -1 && sectionIndex.prefix.compareTo(prefixString) <= 0)
                {
                    sectionIndex.position = i;
                }
            }
        }
        for (SectionIndex sectionIndex : indexList)
        {
            // Letters with no matching entry point at the last entry, which is -1 for an empty
            // list.
            if (sectionIndex.position == -1)
                sectionIndex.position = mDataStringList.size() - 1;
        }

        for (SectionIndex sectionIndex : indexList)
        {
        }
        // The old labels are cleared before the empty check, so an empty list leaves the bar
        // blank.
        this.removeAllViews();

        if (mDataStringList.size() < 1)
            return;

        double eachHeight = 20;
        // Integer height over 20 px rows: a 200 px bar allows 10 labels. Before layout the height
        // is 0, so the halving below reaches 0 and every letter is drawn.
        double listLimitationSize = Math.floor(getHeight() / eachHeight);
        int listSize = indexList.size();

        // Halve the number of visible letters until they fit the bar's height
        while (listSize > listLimitationSize) {
            listSize /= 2;
        }

        int spreadIndex = 1;
        if (listSize > 0) {
            // For a 200 px bar, 26 halves to 13 and then 6, so the step is 26 / 6 = 4 and A, E, I,
            // M, Q, U and Y are drawn.
            spreadIndex = indexList.size() / listSize;
        }
        mSpreadIndex = spreadIndex;

        for (int i = 0; i < indexList.size(); i += spreadIndex)
        {
            TextView sideIndexTextView = new TextView(getContext());
            sideIndexTextView.setText(indexList.get(i).prefix);
            sideIndexTextView.setGravity(Gravity.CENTER);
            sideIndexTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.text_xsmall));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            sideIndexTextView.setLayoutParams(params);
            this.addView(sideIndexTextView);
        }
        this.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Coordinates are stored for selectIndex and for later scroll deltas; returning
                // true consumes the touch.
                sideIndexX = event.getX();
                sideIndexY = event.getY();

                selectIndex();
                return true;
            }
        });
    }

    public void selectIndex()
    {
        // Divides by the letters drawn, each row standing for every spreadIndex-th entry.
        double eachHeight = (double)getHeight() / (double)getChildCount();
        // The cast applies before the multiply: (int) of y over the row height gives the row, and
        // the row times mSpreadIndex gives the index into the list. For a 280 px bar with 7 rows
        // of 40 px, y = 130 gives row 3 and index 12, which is "M".
        int indexNow = (int) (sideIndexY / eachHeight) * mSpreadIndex;
        // Rejects positions past the last letter, such as a touch below the bar.
        if (indexNow < indexList.size() && indexNow >= 0)
        {
            if (mIndexListener != null)
            {
                mIndexListener.onIndexSeleted(indexList.get(indexNow).position,
                        indexList.get(indexNow).prefix);
            }
        }

    }

    class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY)
        {
            // onScroll distances are the previous position minus the current one, so subtracting
            // them keeps following the finger; negative coordinates are not looked up.
            sideIndexX = sideIndexX - distanceX;
            sideIndexY = sideIndexY - distanceY;

            if (sideIndexX >= 0 && sideIndexY >= 0)
            {
                selectIndex();
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    public interface IndexListener
    {
        /**
         * position is the index of the first entry at or after prefix in the list last given to
         * updateStringList.
         */
        void onIndexSeleted(int position, String prefix);
    }

    private class SectionIndex {
        /**
         * One of the letters A–Z, with the list position it jumps to.
         */
        String prefix;
        int position;
    }

}
