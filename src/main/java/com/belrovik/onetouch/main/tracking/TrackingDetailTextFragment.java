/*
 * A full-page editor for one text value. It shows a title and the starting text, and on save it
 * closes itself and passes the edited text to the listener given to newInstance. Any edit marks
 * the page dirty and clears MainActivity.canLeave. Pressing back while dirty asks for
 * confirmation, and only a confirmed discard sets canLeave back to true before closing.
 * newInstance sets these values on fields rather than in arguments.
 */
package com.belrovik.onetouch.main.tracking;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;

/**
 * A simple {@link Fragment} subclass.
 */
public class TrackingDetailTextFragment extends _AbstractMainFragment {
    TextView tv_save;
    TextView tv_title;
    ImageView navi_back_button;
    EditText et_text;
    String title;
    String orgString;
    OnItemUpdatedListener onItemUpdatedListener;
    /**
     * Set by the first edit and never reset. It decides whether back shows the discard prompt.
     */
    boolean hasChange = false;

    /**
     * title becomes the header text and orgString the starting text of the editor.
     */
    public static Fragment newInstance(String title, String orgString, OnItemUpdatedListener onItemUpdatedListener) {
        TrackingDetailTextFragment frag = new TrackingDetailTextFragment();
        frag.title = title;
        frag.orgString = orgString;
        frag.onItemUpdatedListener = onItemUpdatedListener;

        return frag;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.tracking_detail_text_fragment, null);

        findViewById(rootView);
        initView();

        return rootView;
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_TRACKING;
    }

    protected void findViewById(ViewGroup root) {
        tv_save = (TextView)root.findViewById(R.id.tv_save);
        tv_title = (TextView)root.findViewById(R.id.tv_title);
        navi_back_button = (ImageView)root.findViewById(R.id.navi_back_button);
        et_text = (EditText)root.findViewById(R.id.et_text);
    }


    protected void initView() {
        tv_title.setText(title);
        et_text.setText(orgString);

        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving skips the unsaved-change prompt: the page closes, then the listener
                // receives the current text, changed or not.
                FragmentHelper.closeTopFragment(getActivity());
                onItemUpdatedListener.OnUpdated(et_text.getText().toString());
            }
        });

        navi_back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The watcher is added only after setText above, so loading the original text does not
        // trigger onDataChanged. Typing the text back to its original value still counts as a
        // change.
        et_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onDataChanged();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

        });
    }

    private void onDataChanged() {
        // Runs on every keystroke. canLeave is a static flag on MainActivity, so clearing it is
        // visible app-wide until the discard prompt sets it back.
        hasChange = true;
        MainActivity.canLeave = false;
    }

    @Override
    protected boolean onBackPressed() {
        // Returns true after showing the prompt and false when nothing changed. Choosing No leaves
        // the page and the flags as they are; Yes restores canLeave and closes the page.
        if(hasChange) {
            new AlertDialog.Builder(getContext())
                .setMessage(R.string.tracking_back_warning)
                    .setNegativeButton(getContext().getString(R.string.no), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            MainActivity.canLeave = true;
                            FragmentHelper.closeTopFragment(getActivity());
                            dialog.dismiss();
                        }
                    }).create().show();
            return true;
        }
        else
            return false;
    }
    @Override
    protected boolean isDetailPage() {
        return true;
    }
    @Override
    protected boolean isMenuDisplay() {
        return false;
    }

    public interface OnItemUpdatedListener {
        void OnUpdated(String data);
    }
}
