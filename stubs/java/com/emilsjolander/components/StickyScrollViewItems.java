// Stand-in for StickyScrollViewItems (com.emilsjolander.components, not served here): its
// StickyScrollView is a plain ScrollView. The code only scrolls it (setScrollY) and tags no child
// as sticky, so nothing is pinned. StickyScrollView is a nested class, so layouts name it
// "com.emilsjolander.components.StickyScrollViewItems$StickyScrollView".
package com.emilsjolander.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public final class StickyScrollViewItems {
    private StickyScrollViewItems() {
    }

    public static class StickyScrollView extends ScrollView {
        public StickyScrollView(Context context) {
            super(context);
        }

        public StickyScrollView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
