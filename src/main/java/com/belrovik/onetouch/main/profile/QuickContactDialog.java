/*
 * Bottom-anchored dialog with a transparent window that shows a user's avatar and name and a list
 * of contact entries fetched for that user's id. The constructor runs init, which lays out the
 * window, binds views, fills the header and starts the request. The dialog only becomes visible
 * once the success callback has installed the list adapter and calls show(). Tapping an entry
 * passes its action and dial value to ContactActionHelper.
 */
package com.belrovik.onetouch.main.profile;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.Contact;
import com.belrovik.onetouch.common.model.internal.RelatedUser;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.ContactActionHelper;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.main.MainActivity;

import java.util.ArrayList;

public class QuickContactDialog extends Dialog {

    MainActivity mainActivity;
    RelatedUser _user;

    ImageView iv_icon;
    TextView tv_name;
    ListView lv_contact;

    public QuickContactDialog(Context context, RelatedUser user) {
        super(context);
        // The context must be a MainActivity, which supplies the token and hosts the callback; any
        // other context throws ClassCastException here.
        mainActivity = (MainActivity) context;
        _user = user;
        init();
    }

    private void init() {
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.quick_contact_dialog);
        getWindow().getAttributes().gravity = Gravity.BOTTOM;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Runs after setContentView, because the ids only resolve inside the inflated layout.
        findViewById();
        initView();
        getQuickContact();
    }


    private void findViewById() {
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        tv_name = (TextView) findViewById(R.id.tv_name);
        lv_contact = (ListView) findViewById(R.id.lv_contact);
    }

    private void initView() {
        UrlImageViewHelper.setUrlDrawable(iv_icon, APIService.getAvatarUrl(mainActivity.getToken(), _user.avatarId), Constants.PROFILE_ICON_DEFAULT);
        tv_name.setText(_user.name);
    }

    private void getQuickContact() {
        APIService.getQuickContact(mainActivity, new DefaultVolleyCallback(mainActivity, new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response_CLass, String raw_json) {

                // The callback hands over the parsed response as a plain Object, which is taken
                // here to be the contact list.
                final ArrayList<Contact> list = (ArrayList<Contact>) response_CLass;
                lv_contact.setAdapter(new BaseAdapter() {
                    @Override
                    public int getCount() {
                        return list.size();
                    }

                    @Override
                    public Object getItem(int position) {
                        return null;
                    }

                    @Override
                    public long getItemId(int position) {
                        return 0;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        final Contact contact = list.get(position);
                        // A fresh row is inflated for each position rather than reusing
                        // convertView.
                        View itemView = LayoutInflater.from(mainActivity).inflate(R.layout.quick_contact_dialog_lv_item,null);
                        ImageView iv_type = (ImageView)itemView.findViewById(R.id.iv_type);
                        TextView tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                        TextView tv_value = (TextView) itemView.findViewById(R.id.tv_value);

                        // The icon is loaded from the link with no default drawable.
                        UrlImageViewHelper.setUrlDrawable(iv_type,contact.icon_link);
                        tv_name.setText(contact.name);
                        tv_value.setText(contact.value);
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // getContext() resolves to the dialog's own context, since
                                // BaseAdapter has no such method.
                                ContactActionHelper.open(getContext(),contact.action,contact.dial_value);
                            }
                        });
                        return itemView;
                    }
                });
                // Only the success path calls show(), so the dialog appears only when the request
                // succeeds.
                show();
            }
        }),mainActivity.getToken(),_user.userId);
    }
}
