// Stand-in for android-wheel's OnWheelScrollListener (kankan.wheel, not served here): told when a
// drag of a WheelView starts and when the wheel has settled on an item.
package kankan.wheel.widget;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
