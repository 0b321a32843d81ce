/*
 * Base for fragments nested inside an _AbstractMainFragment; the token and alerts come from the
 * parent fragment, which must be of that type.
 */
package com.belrovik.onetouch.main;

import android.support.v4.app.Fragment;

public class _AbstractMainSubFragment extends Fragment {
    public _AbstractMainFragment getMainFragment() {
        return (_AbstractMainFragment) getParentFragment();
    }

    public String getToken() {
        return getMainFragment().getToken();
    }

    public void alert(String message) {
        getMainFragment().alert(message);
    }
}
