/*
 * Shows a fixed search error screen inflated from its layout, holding no arguments or state of its
 * own, and reports itself to the main fragment base class as part of the search section and as a
 * detail page.
 */
package com.belrovik.onetouch.main.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.main._AbstractMainFragment;

public class SearchErrorFragment extends _AbstractMainFragment {
    ImageView backButton;

    public static Fragment newInstance() {
        SearchErrorFragment fragment = new SearchErrorFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.search_error_fragment, null);

        return root;
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_SEARCH;
    }

    @Override
    protected boolean isDetailPage() {
        // Always true here, unlike the search fragment, which is a detail page only when it is
        // started with a keyword.
        return true;
    }
}
