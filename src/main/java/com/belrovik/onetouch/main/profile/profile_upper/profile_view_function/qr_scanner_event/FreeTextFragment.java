/*
 * Lets the user type free text for one search field and hands it back through an OnSaveListener.
 * The arguments may carry the field, whose name becomes the top bar title, and a previous value to
 * show in the editor. Save passes the text to the listener and then pops back to the caller, while
 * back pops without saving. The caller must set the listener for the text to go anywhere.
 */
package com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.qr_scanner_event;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.utils.FragmentFactory;
import com.belrovik.onetouch.common.view.OpenSansEditText;
import com.belrovik.onetouch.common.view.OpenSansTextView;
import com.belrovik.onetouch.main._AbstractMainFragment;

public class FreeTextFragment extends _AbstractMainFragment {
    /**
     * Receives the text on save; if it is null, the text is discarded and the screen still closes.
     */
    public OnSaveListener listener;

    public void setOnSaveListener(OnSaveListener onSaveListener){
        this.listener = onSaveListener;
    }

    public ImageView back_btn;
    public OpenSansEditText et_free_text_context;
    public OpenSansTextView tv_save_btn;
    public OpenSansTextView top_bar_title;


    public static Fragment newInstance() {
        FreeTextFragment fragment = new FreeTextFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The field is stored under the key "date" whatever kind of field it is, and init_date reads
     * it back from that key.
     */
    public static Fragment newInstance(FieldForSearch shipDate) {
        FreeTextFragment fragment = new FreeTextFragment();
        Bundle args = new Bundle();
        args.putSerializable("date", shipDate);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Also stores the current value so the editor opens with it.
     */
    public static Fragment newInstance(FieldForSearch shipDate, String fieldValue) {
        FreeTextFragment fragment = new FreeTextFragment();
        Bundle args = new Bundle();
        args.putSerializable("date", shipDate);
        args.putString("inputText",fieldValue);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Makes the variant with no arguments, which shows no field title.
     */
    public static FragmentFactory getFragmentFactory() {
        return new FragmentFactory() {
            @Override
            public Fragment getFragment() {
                return newInstance();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.free_text_fragment, null);

        this.setQREventPage(true); // hide top nav bar and show the qr top bar
        this.setQREventHideBackBtn(false); // show the top qr bar back button

        // Views must be found before init_date, which writes to them.
        init_view(contentView);
        init_date();
        return contentView;
    }


    public void init_view(ViewGroup v) {
        this.back_btn = (ImageView) v.findViewById(R.id.navi_back_button);
        this.et_free_text_context = (OpenSansEditText) v.findViewById(R.id.et_free_text_context);
        this.tv_save_btn = (OpenSansTextView) v.findViewById(R.id.tv_save);
        this.top_bar_title = (OpenSansTextView) v.findViewById(R.id.top_bar_title);

    }

    public void init_date() {

        if (this.getArguments().getSerializable("date") != null) {

            FieldForSearch ship_date = (FieldForSearch) this.getArguments().getSerializable("date");
            this.top_bar_title.setText(ship_date.name);

            // Style-number fields get a hint about entering values separated by commas; the code
            // match ignores case.
            if("TECH2_STYLE_NO".equalsIgnoreCase(ship_date.code)){
                this.et_free_text_context.setHint("Input the exact Style Number and separate by a comma for multiple values. \n e.g. YCWIN19-106,VELOUR02");
            }
        }

        // A missing value leaves the editor empty so the hint shows.
        if (this.getArguments().getString("inputText") != null) {
            String initText = this.getArguments().getString("inputText");
            this.et_free_text_context.setText(initText);
        }

        this.back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        this.tv_save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the pop, so the caller gets the text while this
                // fragment is still on the stack.
                if(listener!=null){
                    listener.OnSaveListener(et_free_text_context.getText().toString());
                }
                getFragmentManager().popBackStack();
            }
        });
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    protected int getSectionForUpdateUI() {
        return 0;
    }

    @Override
    protected boolean isDetailPage() {
        return false;
    }

    /**
     * Callback that receives the entered text exactly as typed, with no trimming.
     */
    public interface OnSaveListener{
        void OnSaveListener(String s);
    }
}
