/*
 * Shows an office's address in two text views, the main address and the local-language address,
 * with a seek bar that sets their font size in points. Construction inflates the layout into this
 * view, binds the children, wires the seek bar and applies the starting size. update_data fills in
 * the text for one office.
 */
package com.belrovik.onetouch.main.globaloffices;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.Office;
import com.belrovik.onetouch.common.utils.AppHelper;

public class GlobalOfficesAddressEnlargeView extends LinearLayout {
    /**
     * Smallest font size in points; seek bar progress is added to it, so the range 0 to MAX_RANGE
     * gives 10 to 30 pt.
     */
    private static final int BASE_INDEX = 10;
    private static final int MAX_RANGE = 20;

    public GlobalOfficesAddressEnlargeView(Context context) {
        super(context);
        init();
    }

    public GlobalOfficesAddressEnlargeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GlobalOfficesAddressEnlargeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.global_offices_address_enlarge_view, this);

        // The child views exist only after the inflate above, and init_view and init_data both use
        // the fields set here, so this call must come first.
        findViewById();
        init_view();
        init_data();
    }


    protected void findViewById() {
        tv_font_size = (TextView) findViewById(R.id.tv_font_size);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        tv_address_1 = (TextView) findViewById(R.id.tv_address_1);
        tv_address_2 = (TextView) findViewById(R.id.tv_address_2);
    }

    TextView tv_font_size;
    SeekBar seekBar;
    TextView tv_address_1, tv_address_2;

    private void init_view() {
        seekBar.setMax(MAX_RANGE);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 5 gives 15 pt, which appears both as the "15 pt" label and as
                // the size of both address texts.
                update_font_size(BASE_INDEX + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void init_data() {
        update_font_size(BASE_INDEX);
    }

    private void update_font_size(int index) {
        tv_font_size.setText(index + " pt");
        tv_address_1.setTextSize(TypedValue.COMPLEX_UNIT_PT, index);
        tv_address_2.setTextSize(TypedValue.COMPLEX_UNIT_PT, index);
    }

    /**
     * Example: name "HQ", floors "3F" and address "1 Road" give "HQ\n3F, 1 Road" for the first
     * text. Empty name or floors are skipped. The two addresses are always appended, so a null one
     * shows as the text "null".
     */
    public void update_data(Office office){
        String address = "";

        if (!AppHelper.isStringEmpty(office.office_name)){
            address += office.office_name + "\n";
        }

        if (!AppHelper.isStringEmpty(office.staff_floors)){
            address += office.staff_floors + ", ";
        }

        address += office.property_address;

        tv_address_1.setText(address);

        String address2 = "";
        if (!AppHelper.isStringEmpty(office.staff_floors)){
            address2 += office.staff_floors + ", ";
        }
        address2 += office.local_language_address;

        tv_address_2.setText(address2);

    }
}
