/*
 * Renders one contact as a white row with the name in the app's configured heading colour and the
 * value. Tapping the value hands the contact's action and dial value to ContactActionHelper.
 */
package com.belrovik.onetouch.main.profile;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.Contact;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.ContactActionHelper;

public class ContactView extends LinearLayout {

    Contact _contact;

    public ContactView(Context context, Contact contact) {
        super(context);
        _contact = contact;
        init();
    }

    protected void init() {
        setBackgroundColor(getResources().getColor(R.color.white));
        LayoutInflater.from(getContext()).inflate(R.layout.contact_view, this);

        final TextView tv_name = (TextView) findViewById(R.id.tv_name);
        TextView tv_value = (TextView) findViewById(R.id.tv_value);

        tv_name.setText(_contact.name);
        // headingColor must be a string Color.parseColor accepts, such as "#RRGGBB"; otherwise
        // parsing throws IllegalArgumentException.
        tv_name.setTextColor(Color.parseColor(Constants.APP_SETTING.appearance.headingColor));
        // An empty value is shown as "-". value must be non-null because isEmpty is called on it.
        tv_value.setText(_contact.value.isEmpty() ? "-" : _contact.value);
        tv_value.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ContactActionHelper.open(ContactView.this.getContext(),_contact.action,_contact.dial_value);
            }
        });
    }

}
