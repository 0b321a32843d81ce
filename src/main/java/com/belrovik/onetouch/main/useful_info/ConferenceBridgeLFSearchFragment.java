/*
 * A SearchFragment variant that closes itself when a Favourite is tapped and hands that item to a
 * caller-supplied listener. The factories store a starting keyword in the arguments under
 * "prefilledKeyword"; the one-argument form stores an empty string. The listener is set on the
 * instance and not saved in the arguments.
 */
package com.belrovik.onetouch.main.useful_info;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrovik.onetouch.common.model.internal.Favourite;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.main.search.SearchFragment;

public class ConferenceBridgeLFSearchFragment extends SearchFragment {

    OnUserSelectListener _onUserSelectListener;
    public interface OnUserSelectListener {
        public void onSelect(Favourite item);
    }


    public static Fragment newInstance(OnUserSelectListener onUserSelectListener, String value) {
        Fragment f = new ConferenceBridgeLFSearchFragment();
        ((ConferenceBridgeLFSearchFragment) f).setOnUserSelectListener(onUserSelectListener);
        Bundle args = new Bundle();
        args.putString("prefilledKeyword", value);
        f.setArguments(args);
        return f;
    }

    public static Fragment newInstance(OnUserSelectListener onUserSelectListener) {
        Fragment f = new ConferenceBridgeLFSearchFragment();
        ((ConferenceBridgeLFSearchFragment) f).setOnUserSelectListener(onUserSelectListener);
        Bundle args = new Bundle();
        args.putString("prefilledKeyword", "");
        f.setArguments(args);
        return f;
    }

    /**
     * Can be called again to replace the listener. Passing null means taps only close the screen.
     */
    public void setOnUserSelectListener(OnUserSelectListener onUserSelectListener) {
        this._onUserSelectListener = onUserSelectListener;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }

    @Override
    public void onUserItemClick(Favourite item) {
        // The listener lives only in a field, so it is gone if the system recreated this
        // fragment; in that case the screen just closes.
        FragmentHelper.closeTopFragment(getActivity());
        // The screen is closed first, then the listener is told, in that order.
        if (_onUserSelectListener != null) {
            _onUserSelectListener.onSelect(item);
        }
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_HELPDESK;
    }
}
