/*
 * Supplies a Fragment on demand through its single getFragment method.
 */
package com.belrovik.onetouch.common.utils;

import android.support.v4.app.Fragment;

public interface FragmentFactory {
    Fragment getFragment();
}
