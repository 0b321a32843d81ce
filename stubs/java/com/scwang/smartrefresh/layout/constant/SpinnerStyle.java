// Stand-in for SmartRefreshLayout 1.x's SpinnerStyle (not served here): how the header moves;
// the stand-in layout moves the header along with the content, which is Translate.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate
}
