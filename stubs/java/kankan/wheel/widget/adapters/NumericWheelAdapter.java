// Stand-in for android-wheel's NumericWheelAdapter (kankan.wheel, not served here): the whole
// numbers from min to max as WheelView items, each written with format (String.format) when one
// is given. An item is the layout set with setItemResource, its text going into the TextView set
// with setItemTextResource; without them an item is a plain TextView.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class NumericWheelAdapter {
    private final Context mContext;
    private final int mMin;
    private final int mMax;
    private final String mFormat;
    private int mItemResource;
    private int mItemTextResource;

    public NumericWheelAdapter(Context context, int min, int max) {
        this(context, min, max, null);
    }

    public NumericWheelAdapter(Context context, int min, int max, String format) {
        mContext = context;
        mMin = min;
        mMax = max;
        mFormat = format;
    }

    public void setItemResource(int itemResource) {
        mItemResource = itemResource;
    }

    public void setItemTextResource(int itemTextResource) {
        mItemTextResource = itemTextResource;
    }

    public int getItemsCount() {
        return mMax - mMin + 1;
    }

    /**
     * The view showing item index, made anew or filled into convertView (an earlier item view).
     */
    public View getItem(int index, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            if (mItemResource != 0) {
                view = LayoutInflater.from(mContext).inflate(mItemResource, parent, false);
            } else {
                TextView text = new TextView(mContext);
                text.setGravity(Gravity.CENTER);
                view = text;
            }
        }
        TextView text = (TextView) (mItemTextResource != 0 ? view.findViewById(mItemTextResource) : view);
        int value = mMin + index;
        text.setText(mFormat != null ? String.format(mFormat, value) : Integer.toString(value));
        return view;
    }
}
