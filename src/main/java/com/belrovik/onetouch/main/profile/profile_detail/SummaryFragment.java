/*
 * Shows a user's summary as an expandable list whose group headers float. newInstance stores the
 * user id in the arguments, and onCreateView reads it back and starts the summary request. The
 * request's callback builds a SummaryAdapter around the returned groups, installs it and opens the
 * first group. The inner adapter draws each group header from its separator text. Each child is
 * drawn either as a plain key/value row or as a row whose extra text opens and closes on tap, with
 * that state kept in the Summary object's isExpanding flag.
 */
package com.belrovik.onetouch.main.profile.profile_detail;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.Summary;
import com.belrovik.onetouch.common.model.internal.SummaryGroup;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.List;

public class SummaryFragment extends _AbstractMainFragment {

	/**
	 * Assigned in onCreateView before getSummary starts, so the response callback can install the
	 * adapter on it.
	 */
	FloatingGroupExpandableListView summaryListView;
    
    public static Fragment newInstance(String userId) {
    	SummaryFragment fragment = new SummaryFragment();
    	Bundle args = new Bundle();
		args.putString("userId", userId);
		fragment.setArguments(args);
		return fragment;
    }

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		ViewGroup fragmentView = (ViewGroup)inflater.inflate(R.layout.userdetails_summary_fragment, null);
		GALogger.logScreenName(getActivity(), "Summary");
		
		summaryListView = (FloatingGroupExpandableListView) fragmentView.findViewById(R.id.userdetails_summary_listview);
			
		// The id comes from the "userId" key that newInstance writes into the arguments.
		String userId = getArguments().getString("userId");
		getSummary(userId);
		
		return fragmentView;
	}
	
	private void getSummary(String userId) {
		// The loading dialog opens in onRequestStart and is closed in both onResponse and onError,
		// so either outcome dismisses it.
		APIService.getSummary(this, new APIService.VolleyCallback(){
			@Override
			public void onResponse(Object object, String description) {
				List<SummaryGroup> summaryList = (List<SummaryGroup>) object;
				// The response object is cast to a List of SummaryGroup. The adapter is wrapped
				// because the floating-group list view takes its adapter through
				// WrapperExpandableListAdapter.
				WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(new SummaryAdapter(getActivity(), summaryList));
				summaryListView.setAdapter(wrapperAdapter);
				
				// Opens the first group so its rows show without a tap.
				summaryListView.expandGroup(0);
				closeLoadingDialog();
			}
			@Override
			public void onError(String msg, int code) {
				closeLoadingDialog();
				// 103: login expired
				if(code==103)
					showLoginExpired();
			}
			@Override
			public void onRequestStart() {
				showLoadingDialog();
			}
		}, getToken(), userId);
	}
	
	/**
	 * Maps each SummaryGroup to a group header and each Summary in its list to a child row.
	 * getGroup and getChild return null, so rows are read straight from mSummaryGroupList by
	 * position.
	 */
	public class SummaryAdapter extends BaseExpandableListAdapter{
		private final Context mContext;
	    private final Object mlocks = new Object();
	    private final LayoutInflater mLayoutInflater;
		List<SummaryGroup> mSummaryGroupList;
		
		public SummaryAdapter(Context context, List<SummaryGroup> summaryGroupList) {
			super();
			this.mContext = context;
			mSummaryGroupList = summaryGroupList;
			mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getGroupCount() {
			return mSummaryGroupList.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are just positions, which matches hasStableIds returning false.
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, final boolean isExpanded, View view, final ViewGroup parent) {
			
	        // A header view passed back by the list is reused, and only its text and arrow state
	        // are reset.
	        if (view == null) {
	            view = mLayoutInflater.inflate(R.layout.general_header, parent, false);
	        }

	        TextView headerTextView = (TextView) view.findViewById(R.id.header_text);
	        ImageView ivExpand = (ImageView) view.findViewById(R.id.iv_expand);
	        	        
	        headerTextView.setText(mSummaryGroupList.get(groupPosition).separator);
	        ivExpand.setVisibility(View.VISIBLE);
	        // The arrow's selected state follows isExpanded, so its drawable can show the group as
	        // open or closed.
	        ivExpand.setSelected(isExpanded);
	        return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mSummaryGroupList.get(groupPosition).list.size();
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup parent) {
			
			synchronized(mlocks) {
				// Child rows ignore the passed view and inflate a fresh layout on each call. The
				// layout chosen depends on whether the Summary has expand text.
				final Summary summary = mSummaryGroupList.get(groupPosition).list.get(childPosition);
				View customView;
				
				if(summary.expand==null) {
			        customView = LayoutInflater.from(getActivity()).inflate(R.layout.userdetails_summary_list_item, null);
			        
			        TextView tvKey = (TextView) customView.findViewById(R.id.summary_key);
			        TextView tvValue = (TextView) customView.findViewById(R.id.summary_value);
			        
			        tvKey.setText(summary.name);
			        tvValue.setText(summary.value);
			        
			        // Plain rows alternate backgrounds: odd positions such as 1, 3 and 5 get light
			        // grey, and even ones keep the layout default.
			        if(childPosition%2!=0){
			        	customView.setBackgroundResource(R.color.light_grey);
			        }

				}else {
					customView = LayoutInflater.from(getActivity()).inflate(R.layout.userdetails_summary_list_item_with_expand, null);
					TextView tvKey = (TextView) customView.findViewById(R.id.summary_key);
					TextView tvValue = (TextView) customView.findViewById(R.id.summary_value);
					ImageView ivExpand = (ImageView) customView.findViewById(R.id.iv_expand);
					TextView tvExpand = (TextView) customView.findViewById(R.id.tv_expand);

					tvKey.setText(summary.name);
					tvValue.setText(summary.value);
					tvExpand.setText(summary.expand);
					
					// The extra text's visibility comes from the stored flag, so the open or
					// closed state survives each redraw.
					if(summary.isExpanding){
						ivExpand.setSelected(true);
						tvExpand.setVisibility(View.VISIBLE);
					}else{
						ivExpand.setSelected(false);
						tvExpand.setVisibility(View.GONE);
					}
					
					customView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// XOR with true flips the flag on the model. notifyDataSetChanged then
							// redraws the list, and the rebuilt row shows or hides the text
							// according to that flag.
							SummaryAdapter.this.mSummaryGroupList.get(groupPosition).list.get(childPosition).isExpanding ^= true;
							SummaryAdapter.this.notifyDataSetChanged();
						}
					});
					
					// consume clicks on the expanded text so the row does not collapse
					tvExpand.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
						}
					});
				}
				
				
		        return customView;
			}

		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children are not selectable. Expandable rows react through their own click listener
			// instead.
			return false;
		}
	}

	@Override
	protected int getSectionForUpdateUI() {
		// Returns section 0, whereas the volunteer editor returns Constants.SECTION_MYPROFILE.
		return 0;
	}

	@Override
	protected boolean isDetailPage() {
		return true;
	}
	
}
