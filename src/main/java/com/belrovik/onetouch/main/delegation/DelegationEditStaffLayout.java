/*
 * Shows either the chosen staff member's card or an add prompt, and opens a staff search screen to
 * pick one. init(activity, isNew) must run before setStaff or any click, because updateView and
 * the listeners use the activity. A picked person is held in pendingStaff until the server's
 * validateDelegation answers true; only then does the person become staff, and otherwise staff is
 * cleared.
 */
package com.belrovik.onetouch.main.delegation;

import android.content.Context;
import android.support.v4.app.Fragment;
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
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main.eapplication.etravel.TravelApprovalSearchFragment;

public class DelegationEditStaffLayout extends LinearLayout {
    LinearLayout ll_staff;
    ImageView iv_profile;
    TextView tv_name;
    TextView tv_job_title;
    TextView tv_company;
    TextView tv_add;
    ImageView iv_arrow;
    MainActivity activity;
    boolean isNew;

    public DelegationEditStaffLayout(Context context) {
        super(context);
        init();
    }

    public DelegationEditStaffLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DelegationEditStaffLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this. Passing this as the root attaches the inflated children
     * directly to this layout.
     */
    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.delegation_edit_staff_layout, this);

        ll_staff = (LinearLayout) view.findViewById(R.id.ll_staff);
        iv_profile = (ImageView) view.findViewById(R.id.iv_profile);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_job_title = (TextView) view.findViewById(R.id.tv_job_title);
        tv_company = (TextView) view.findViewById(R.id.tv_company);
        tv_add = (TextView) view.findViewById(R.id.tv_add);
        iv_arrow = (ImageView) view.findViewById(R.id.iv_arrow);
    }

    public void init(MainActivity activity, boolean isNew) {
        this.activity = activity;
        this.isNew = isNew;

        initView();
    }

    /**
     * staff is the confirmed choice returned by getStaff. pendingStaff waits for the server's
     * answer.
     */
    Favourite staff;
    Favourite pendingStaff;
    public void setStaff(Favourite staff) {
        this.staff = staff;

        updateView();
    }

    public Favourite getStaff() {
        return staff;
    }

    /**
     * The avatar URL is built from the activity's token and the avatarId, with a default icon. The
     * arrow appears only for new delegations, where tapping the card opens the search again.
     */
    private void updateView () {
        if (staff != null) {
            tv_add.setVisibility(View.GONE);
            ll_staff.setVisibility(View.VISIBLE);

            UrlImageViewHelper.setUrlDrawable(iv_profile, APIService.getAvatarUrl(activity.getToken(), staff.avatarId), Constants.PROFILE_ICON_DEFAULT);
            tv_name.setText(staff.name);
            tv_job_title.setText(staff.jobTitle);
            tv_company.setText(staff.companyName);

            if (isNew) {
                iv_arrow.setVisibility(View.VISIBLE);
            } else {
                iv_arrow.setVisibility(View.GONE);
            }
        } else {
            // show select staff
            tv_add.setVisibility(View.VISIBLE);
            ll_staff.setVisibility(View.GONE);
        }
    }

    private void initView() {
        tv_add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing staff at once means a save made during validation fails with the
                // no-staff error instead of using the new pick.
                Fragment fragment = DelegationEditStaffSearchFragment.newInstance(new TravelApprovalSearchFragment.OnUserSelectListener() {
                    @Override
                    public void onSelect(Favourite favourite) {
                        DelegationEditFragment.onDataChanged();
                        staff = null;
                        pendingStaff = favourite;
                        validateDelegation(favourite.staffId);
                    }
                });
                FragmentHelper.startChildFragment(activity, fragment);
            }
        });

        // Only new delegations can change staff by tapping the card. For an existing one the card
        // has no listener, and tv_add is hidden while a staff member is shown.
        if (isNew) {
            ll_staff.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_add.performClick();
                }
            });
        }
    }

    /**
     * The response is cast to Boolean: true accepts pendingStaff and false clears the choice. An
     * error also clears it after the default error handling. In every case the view is redrawn.
     */
    private void validateDelegation(String staffId) {
        APIService.validateDelegation(activity, new DefaultVolleyCallback(activity, new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String message) {
                if (((Boolean) response)) {
                    staff = pendingStaff;
                } else {
                    staff = null;
                }
                updateView();
            }
        }) {
            @Override
            public void onError(String message, int statusCode) {
                super.onError(message, statusCode);
                staff = null;
                updateView();
            }
        }, activity.getToken(), staffId);
    }
}
