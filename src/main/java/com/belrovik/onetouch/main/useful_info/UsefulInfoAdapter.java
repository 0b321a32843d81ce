/*
 * Binds a fixed three-row RecyclerView of contact cards from a settings response: row 0 is the ITS
 * helpdesk, row 1 the feedback contact and row 2 the HR helpdesk. Every row uses one layout with a
 * title, an e-mail line and a phone line, and a tapped e-mail or phone value is opened through
 * OneTouchHelper. onBindViewHolder first makes all three parts visible, then the setter for that
 * row fills the text and hides what the row does not use.
 */
package com.belrovik.onetouch.main.useful_info;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetSettingResponse;
import com.belrovik.onetouch.common.model.internal.UsefulInfo;
import com.belrovik.onetouch.common.utils.OneTouchHelper;

public class UsefulInfoAdapter extends RecyclerView.Adapter<UsefulInfoAdapter.Rvholder> {
    private Context context;
    /**
     * Public and read at bind time and again on each tap, so a new value affects rows bound or
     * tapped afterwards; when null, onBindViewHolder leaves rows as inflated.
     */
    public GetSettingResponse response;

    public UsefulInfoAdapter(Context context, GetSettingResponse response) {
        this.context = context;
        this.response = response;
    }


    @Override
    public Rvholder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Rvholder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.useful_info_header_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Rvholder holder, int position) {
        if(holder instanceof Rvholder) {
            if(response != null) {
                if(response.usefulInfoLabel != null) {
                    UsefulInfo usefulInfoLabel = response.usefulInfoLabel;
                    // Fixed positions of the three cards; they must stay below getItemCount.
                    int itsHelpdesk = 0;
                    int feedback = 1;
                    int hrHelpDesk = 2;

                    // Reset first because holders are recycled: a holder that last showed the HR
                    // row fully hidden, or the feedback row without a phone, would otherwise keep
                    // those parts gone at another position.
                    holder.tv_title.setVisibility(View.VISIBLE);
                    holder.llEmail.setVisibility(View.VISIBLE);
                    holder.llPhone.setVisibility(View.VISIBLE);

                    if (position == itsHelpdesk) {
                        setItsHelpdesk(holder, usefulInfoLabel.itsHelpdesk);
                    } else if (position == feedback) {
                        setFeedback(holder, usefulInfoLabel.onetouchFeedback);
                    } else if (position == hrHelpDesk) {
                        setHrHelpdesk(holder, usefulInfoLabel.hrHelpdesk);
                    }
                }
            }
        }
    }

    /**
     * Returns the default type, so all rows share one view type and one layout.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    class Rvholder extends RecyclerView.ViewHolder {
        TextView tv_title;

        TextView tv_email_name;
        TextView tv_email_value;

        TextView  tv_phone_name;
        TextView  tv_phone_value;

        LinearLayout llEmail, llPhone;

        Rvholder(View itemView) {
            super(itemView);

            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_email_name = (TextView) itemView.findViewById(R.id.tv_email_name);
            tv_email_value = (TextView) itemView.findViewById(R.id.tv_email_value);
            tv_phone_name = (TextView) itemView.findViewById(R.id.tv_phone_name);
            tv_phone_value = (TextView) itemView.findViewById(R.id.tv_phone_value);

            llEmail = (LinearLayout) itemView.findViewById(R.id.llEmail);
            llPhone = (LinearLayout) itemView.findViewById(R.id.llPhone);
        }
    }

    @Override
    public int getItemCount() {
        // Fixed at three to match the row positions in onBindViewHolder, whether or not response
        // is set.
        return 3;
    }

    /**
     * The only row that shows a phone line; title, e-mail and phone are each set only when their
     * value is non-null.
     */
    private void setItsHelpdesk(Rvholder holder, String itsHelpdesk) {
        if(itsHelpdesk != null) {
            holder.tv_title.setText(itsHelpdesk);
        }

        if(response.supportEmail != null) {
            holder.tv_email_value.setText(response.supportEmail);
            holder.tv_email_value.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads response when tapped, so it uses whatever support e-mail response
                    // holds at that moment.
                    OneTouchHelper.openEmail(context, response.supportEmail);
                }
            });
        }
        if(response.supportTel != null) {
            holder.tv_phone_value.setText(response.supportTel);
            holder.tv_phone_value.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OneTouchHelper.openTel(context, response.supportTel);
                }
            });
        }
    }

    /**
     * Shows the feedback e-mail and hides the phone line, for which this row has no value.
     */
    private void setFeedback(Rvholder holder, String feedback) {
        if(feedback != null) {
            holder.tv_title.setText(feedback);
        }

        if(response.feedbackEmail != null) {
            holder.tv_email_value.setText(response.feedbackEmail);
            holder.tv_email_value.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OneTouchHelper.openEmail(context, response.feedbackEmail);
                }
            });
        }
        holder.llPhone.setVisibility(View.GONE);
    }

    private void setHrHelpdesk(Rvholder holder, String hrHelpdesk) {

        // the whole HR section is hidden when no HR e-mail is configured
        if (TextUtils.isEmpty(response.hrWorkdayEmail)) {
            holder.tv_title.setVisibility(View.GONE);
            holder.llPhone.setVisibility(View.GONE);
            holder.llEmail.setVisibility(View.GONE);
        } else {
            // With hrWorkdayEmail set, the row shows the title, that e-mail with a tap-to-email
            // listener, and hides the phone line.
            if(hrHelpdesk != null) {
                holder.tv_title.setText(hrHelpdesk);
            }

            if(response.hrWorkdayEmail != null) {
                holder.tv_email_value.setText(response.hrWorkdayEmail);
                holder.tv_email_value.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        OneTouchHelper.openEmail(context, response.hrWorkdayEmail);
                    }
                });
            }
            holder.llPhone.setVisibility(View.GONE);
        }
    }
}
