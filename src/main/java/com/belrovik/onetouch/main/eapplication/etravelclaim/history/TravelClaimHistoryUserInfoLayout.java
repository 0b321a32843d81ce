/*
 * Shows a person header of avatar, reference number, name, job title and company, each filled by
 * separate update methods so a caller can set only the parts it has. The avatar is loaded from a
 * URL built from the hosting MainActivity's token and the staff id, with
 * Constants.PROFILE_ICON_DEFAULT as the fallback drawable. The long-press callback is attached
 * only to the reference number, and only during an update that sets that number, so
 * setLongClickCallback must be called first.
 */
package com.belrovik.onetouch.main.eapplication.etravelclaim.history;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.Favourite;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.main.MainActivity;

public class TravelClaimHistoryUserInfoLayout extends LinearLayout {
    ImageView iv_icon;
    TextView
        tv_ref_no,
        tv_name,
        tv_company,
        tv_job_title;

    View.OnLongClickListener longClickListener;

    public void setLongClickCallback(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public TravelClaimHistoryUserInfoLayout(Context context) {
        super(context);
        init();
    }

    public TravelClaimHistoryUserInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TravelClaimHistoryUserInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.travel_claim_history_user_info_layout, this);
        tv_ref_no = (TextView) layout.findViewById(R.id.tv_ref_no);
        iv_icon = (ImageView) layout.findViewById(R.id.iv_icon);
        tv_name = (TextView) layout.findViewById(R.id.tv_name);
        tv_job_title = (TextView) layout.findViewById(R.id.tv_job_title);
        tv_company = (TextView) layout.findViewById(R.id.tv_company);
    }


    /**
     * Sets the reference text as given. If no callback has been set yet, this call gives the field
     * no long-press handler.
     */
    public void update(String ref_no) {
        tv_ref_no.setText(ref_no);
        if (longClickListener != null) {
            tv_ref_no.setOnLongClickListener(longClickListener);
        }
    }

    /**
     * getContext must return the MainActivity, or the cast throws. When showRefNo is false, the
     * reference text and its handler are left untouched. The company is never set here.
     */
    public void update(Favourite favourite, boolean showRefNo) {
        String url = APIService.getAvatarUrl(((MainActivity) getContext()).getToken(), favourite.staffId);
        UrlImageViewHelper.setUrlDrawable(iv_icon, url, Constants.PROFILE_ICON_DEFAULT);
        if (showRefNo) {
            tv_ref_no.setText(favourite.staffId);
            if (longClickListener != null) {
                tv_ref_no.setOnLongClickListener(longClickListener);
            }
        }
        tv_name.setText(favourite.name);
        tv_job_title.setText(favourite.jobTitle);
    }

    /**
     * Refreshes only the avatar and the job title. The name and the company come from
     * updateInfoName and updateCompanyName.
     */
    public void updateInfo(Favourite favourite) {
        String url = APIService.getAvatarUrl(((MainActivity) getContext()).getToken(), favourite.staffId);
        UrlImageViewHelper.setUrlDrawable(iv_icon, url, Constants.PROFILE_ICON_DEFAULT);
        tv_job_title.setText(favourite.jobTitle);
    }

    public void updateCompanyName(String companyName) {
        tv_company.setText(companyName);
    }

    public void updateInfoName(String name) {
        tv_name.setText(name);
    }

}
