/*
 * A FrameLayout that wraps an inflated search layout holding an AutoCompleteTextView, a clear
 * button and an optional magnifier icon. Layout attributes are read first and decide whether the
 * magnifier shows and which drawable the clear button uses; setup then inflates the views and init
 * wires the listeners. Typing toggles the clear button and forwards each new text to
 * onTextChanged. Pressing search or Enter, or tapping clear, sends the current text to
 * onSearchEditorActionPressed. Every listener checks the callback on each event, so it can be set
 * at any time.
 */
package com.belrovik.onetouch.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovik.onetouchuat.R;

public class SearchView extends FrameLayout {

    public interface SearchViewCallback {
        public void onSearchEditorActionPressed(String query);
        public void onTextChanged(String query);
    }
    SearchViewCallback mSearchViewCallback;
    AutoCompleteTextView searchBar;
    ImageView searchClear;
    ImageView img_magnifier;

    /**
     * Filled by setupIcon before setup runs, so init sees the XML values. The one-argument
     * constructor skips setupIcon, which leaves the magnifier hidden and the clear button with the
     * layout's own image.
     */
    boolean hasIcon = false;
    Drawable drawable_icon;

    public SearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupIcon(attrs);
        setup();
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupIcon(attrs);
        setup();
    }

    public SearchView(Context context) {
        super(context);
        setup();
    }

    private void setupIcon(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs,
                R.styleable.SearchView);
        // Missing attributes give false and null, which hide the magnifier and keep the layout's
        // clear icon.
        hasIcon = ta.getBoolean(8, false);
        drawable_icon = ta.getDrawable(9);
        ta.recycle();
    }

    private void setup() {
        View view = LayoutInflater.from(getContext()).inflate(com.belrovik.onetouch.R.layout
                .search_view, null);
        searchBar = (AutoCompleteTextView) view.findViewById(com.belrovik.onetouch.R.id
                .searchview_edittext);
        searchClear = (ImageView) view.findViewById(com.belrovik.onetouch.R.id.searchview_clear);
        img_magnifier = (ImageView) view.findViewById(com.belrovik.onetouch.R.id.img_magnifier);


        this.addView(view);

        init();
    }

    public void setSearchBarInputType(int type) {
        searchBar.setInputType(type);
    }

    public void setHint(String hint) {
        searchBar.setHint(hint);
    }

    public void setText(String text) {
        searchBar.setText(text);
    }

    public String getText() {
        return searchBar.getText().toString();
    }

    public AutoCompleteTextView get_AutoCompleteTextView() {
        return searchBar;
    }

    public void setSearchViewCallback(SearchViewCallback searchViewCallback) {
        mSearchViewCallback = searchViewCallback;
    }

    /**
     * setup already calls this. Calling it again adds a second text watcher, so each text change
     * would reach the callback twice.
     */
    public void init() {
        if (hasIcon) {
            img_magnifier.setVisibility(View.VISIBLE);
        }else{
            img_magnifier.setVisibility(View.GONE);
        }

        if (drawable_icon != null) {
            searchClear.setImageDrawable(drawable_icon);
        }

        searchBar.setOnEditorActionListener(new TextView
                .OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Hardware keys deliver a down and an up event; rejecting everything but down
                // makes one press search once. A null event, as an IME action sends, skips this
                // check.
                if (event != null&& event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                // Passes for the search action, a null event or the Enter key. Example:
                // IME_ACTION_DONE with a null event passes and still triggers a search.
                if (actionId != EditorInfo.IME_ACTION_SEARCH && event !=
                        null && event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                    return false;
                }
                if (mSearchViewCallback != null) {
                    mSearchViewCallback.onSearchEditorActionPressed
                            (searchBar.getText().toString());
                }
                return true;
            }
        });
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE rather than GONE keeps the button's space in the layout, so the input
                // does not shift as it appears and disappears.
                if (searchBar.getText().toString().isEmpty() == true) {
                    searchClear.setVisibility(View.INVISIBLE);
                } else {
                    searchClear.setVisibility(View.VISIBLE);
                }
                if (mSearchViewCallback != null)
                    mSearchViewCallback.onTextChanged(searchBar.getText()
                            .toString());
            }
        });

        searchClear.setVisibility(View.INVISIBLE);
        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") first runs afterTextChanged, which hides the button and sends "" to
                // onTextChanged; the empty query is then also sent to onSearchEditorActionPressed.
                searchBar.setText("");
                if (mSearchViewCallback != null)
                    mSearchViewCallback.onSearchEditorActionPressed(searchBar
                            .getText().toString());
            }
        });
    }
}
