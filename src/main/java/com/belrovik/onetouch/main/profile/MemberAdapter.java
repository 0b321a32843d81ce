/*
 * Lists members with avatar, name and job title, optionally with a follow toggle. The adapter
 * never changes follow state itself. A tap reports the member and the requested new state to the
 * OnFollowClickListener, and the caller updates the data and refreshes. It also implements
 * SectionIndexer with fixed A to Z sections that all map to the first row.
 */
package com.belrovik.onetouch.main.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.MemberInfo;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;

import java.util.List;

public class MemberAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * Null until setOnFollowClickListener is called, and taps are ignored while it is null.
     */
    OnFollowClickListener mOnFollowClickListener;
    Context mcontext;
    LayoutInflater inflater;
    List<MemberInfo> memberList;
    String token;
    boolean isSmallLayout;
    boolean isShowFollow;
    String myMemberID;
    /**
     * Defaults to empty, so the from.equals check in getView also works when the six-argument
     * constructor is used.
     */
    String from = "";


    public MemberAdapter(Context context, String token, List<MemberInfo> memberList, boolean isSmallLayout, boolean isShowFollow, String myMemberID) {
        mcontext = context;
        inflater = LayoutInflater.from(context);
        this.memberList = memberList;
        this.token = token;
        this.isSmallLayout = isSmallLayout;
        this.isShowFollow = isShowFollow;
        this.myMemberID = myMemberID;
    }

    public MemberAdapter(Context context, String token, List<MemberInfo> memberList, boolean isSmallLayout, boolean isShowFollow, String myMemberID, String from) {
        this(context, token, memberList, isSmallLayout, isShowFollow, myMemberID);
        this.from = from;
    }

    public void setOnFollowClickListener(OnFollowClickListener listener) {
        this.mOnFollowClickListener = listener;
    }

    @Override
    public int getCount() {
        return memberList.size();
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
        // The layout is fixed per adapter by isSmallLayout, so a recycled view always has the
        // matching layout and the same child ids.
        if (convertView == null) {
            if (isSmallLayout) {
                convertView = inflater.inflate(R.layout.member_list_item_small, null);
            } else {
                convertView = inflater.inflate(R.layout.member_list_item, null);
            }

        }

        final MemberInfo member = memberList.get(position);

        ImageView pic = (ImageView) convertView.findViewById(R.id.member_item_pic);
        TextView name = (TextView) convertView.findViewById(R.id.member_item_name);
        TextView description = (TextView) convertView.findViewById(R.id.member_item_description);
        ImageView follow = (ImageView) convertView.findViewById(R.id.member_item_follow);
        // profile_image is used when present; otherwise the image field is used.
        // PROFILE_ICON_DEFAULT is passed as the default drawable.
        if (member.profile_image != null)
            UrlImageViewHelper.setUrlDrawable(pic, APIService.getFileUrl(token, member.profile_image), Constants.PROFILE_ICON_DEFAULT);
        else
            UrlImageViewHelper.setUrlDrawable(pic, APIService.getFileUrl(token, member.image), Constants.PROFILE_ICON_DEFAULT);
        name.setText(member.name);
        description.setText(member.job_title);

        // The toggle is hidden on the row for myMemberID. member.id must be non-null for this
        // comparison.
        if (isShowFollow && !member.id.equals(myMemberID)) {
            follow.setVisibility(View.VISIBLE);
            follow.setSelected(member.is_follow);
            follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // view.isSelected() is the current follow state, so the callback receives its
                    // inverse. For example, a selected, followed icon reports false, meaning
                    // unfollow.
                    if (mOnFollowClickListener != null)
                        mOnFollowClickListener.onFollowClick(member, !view.isSelected());
                }
            });
        } else {
            follow.setVisibility(View.GONE);
        }

        // In the question screen every row shows the ask icon, unselected, regardless of
        // isShowFollow or the member id.
        if (from.equals("QuestionFragment")){
            follow.setImageResource(R.drawable.selector_ask_question);
            follow.setVisibility(View.VISIBLE);
            follow.setSelected(false);
        }
        return convertView;
    }

    public interface OnFollowClickListener {
        void onFollowClick(MemberInfo member, boolean follow);
    }

    @Override
    public int getPositionForSection(int section) {
        // 如果索引等于 －1 直接返回第一条数据的索引
        if (section < 0) {
            return 0;
        }
        // 未按字母查找，总是返回第一条数据
        for (int i = 0; i < getCount(); i++) {
            {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int arg0) {
        return 0;
    }

    private String mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    // 如果不继承SectionIndexer 就不需要下面的代码 返回26个字母为Sections
    @Override
    public Object[] getSections() {
        // Builds the 26 one-letter strings "A" to "Z" anew on each call.
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++) {
            sections[i] = String.valueOf(mSections.charAt(i));
        }
        return sections;
    }
}
