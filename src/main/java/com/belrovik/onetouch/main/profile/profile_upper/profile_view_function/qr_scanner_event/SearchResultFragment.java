/*
 * Shows the records returned by a QR scan search in a selectable list and sends the chosen
 * records' IDs to the server in one update. The search response arrives as a serialized fragment
 * argument and is read in onCreateView. initView wires the back, select-all and update buttons,
 * and initData then builds the adapter and attaches it. Selection state lives in the adapter's
 * isSelectedList, and getSelectItemIdList reads it at send time. A successful update hands the
 * result to the fragment tagged "EventListFragment" and pops two back-stack entries.
 */
package com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.qr_scanner_event;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetScanSearchResultResponse;
import com.belrovik.onetouch.common.model.apiresponse.ScanQRCodeEventResponse;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.FragmentFactory;
import com.belrovik.onetouch.common.view.OpenSansButton;
import com.belrovik.onetouch.common.view.OpenSansTextView;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the parsed search response and the adapter whose selection flags decide which record IDs
 * are sent.
 */
public class SearchResultFragment extends _AbstractMainFragment {


    private SearchResultAdapter mAdapter;
    private RecyclerView recyclerView;
    private OpenSansButton tv_update;
    private GetScanSearchResultResponse response;
    
    
    
    
    /**
	 * factory creating this fragment
	 */
	public static FragmentFactory getFragmentFactory(){

		return new FragmentFactory() {

			@Override
			public Fragment getFragment() {
				return newInstance();
			}
		};

	}
	
	/**
	 * static constructor for creating this fragment
	 */
	public static Fragment newInstance() {
		Fragment fragment = new SearchResultFragment();
		Bundle args = new Bundle();
		
		fragment.setArguments(args);
		return fragment;
	}

    /**
     * Stores the response under the "response" key, which onCreateView reads back.
     */
    public static Fragment newInstance(GetScanSearchResultResponse response) {
        Fragment fragment = new SearchResultFragment();
        Bundle args = new Bundle();

        //arguments
        args.putSerializable("response", response);
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
	 * constructor
	 */
	public SearchResultFragment() {}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.search_result_fragment, null);

		
		// initView must run before initData, because initData uses the recyclerView and tv_update
		// that initView looks up.
		if(getArguments().getSerializable("response") != null)
		{
			response =(GetScanSearchResultResponse)getArguments().getSerializable("response");
		}
		setQREventPage(true);
		setQREventHideBackBtn(false);
		initView(rootView);
		initData();
		return rootView;
	}


	
	@Override
	protected int getSectionForUpdateUI() {
		return 0;
	}

	@Override
	protected boolean isDetailPage() {
		return false;
	}

	public void initView(ViewGroup rootView)
	{
		((ImageView) rootView.findViewById(R.id.navi_back_button))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						getFragmentManager().popBackStack();
					}
				});
		recyclerView = (RecyclerView)rootView.findViewById(R.id.rv_main);
		((OpenSansTextView) rootView.findViewById(R.id.tv_select_all)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds one true flag per result, so the list matches the adapter's rows index
				// for index. With no results it stays empty and nothing gets selected. The adapter
				// this uses is created in initData, which runs right after initView.
				List<Boolean> isSelectedList = new ArrayList<>();
				for (int i = 0;response != null && response.result != null && i<response.result.size();i++)
				{
					isSelectedList.add(true);
				}
				mAdapter.isSelectedList = isSelectedList;
				mAdapter.notifyDataSetChanged();
				tv_update.setBackgroundColor(getResources().getColor(R.color.blue));
				tv_update.setClickable(true);
			}
		});
		tv_update= (OpenSansButton)rootView.findViewById(R.id.tv_update);
		// The update click handler is attached only when results exist. With none, the button is
		// greyed here and does nothing when tapped.
		if (response != null && response.result != null && response.result.size() > 0)
			tv_update.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateBtnClick();
				}
			});
		else {
			tv_update.setBackgroundColor(getResources().getColor(R.color.c_FFC4C4C4));

		}
	}

	public void initData()
	{
		mAdapter = new SearchResultAdapter();
		// The adapter reports whether any row is selected, and the update button is turned blue
		// and clickable or grey and unclickable to match.
		mAdapter.setOnItemClickListener(new SearchResultAdapter.OnItemClickListener() {
			@Override
			public void OnClickListener(boolean isClickAble) {
				if (isClickAble)
				{
					tv_update.setBackgroundColor(getResources().getColor(R.color.blue));
					tv_update.setClickable(true);
				}
				else
				{
					tv_update.setBackgroundColor(getResources().getColor(R.color.c_FFC4C4C4));
					tv_update.setClickable(false);
				}
			}
		});
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(linearLayoutManager);
		mAdapter.context = getContext();
		// The adapter is attached only for a non-empty result, with every row starting unselected.
		if (response != null && response.result!=null&& response.result.size()>0)
		{
			mAdapter.listDate = response.result;
			List<Boolean> isSelectedList = new ArrayList<>();
			for (int i = 0;i<response.result.size();i++)
			{
				isSelectedList.add(false);
			}
			mAdapter.isSelectedList = isSelectedList;
			recyclerView.setAdapter(mAdapter);
		}
		// The button starts disabled whatever the data, so nothing can be sent until something is
		// selected.
		tv_update.setBackgroundColor(getResources().getColor(R.color.c_FFC4C4C4));
		tv_update.setClickable(false);
	}

	public void updateBtnClick()
	{
		apiUpdateByScan();
	}

	public void apiUpdateByScan()
	{
		showLoadingDialog();
		// eventId and qrCode stay empty strings unless an EventListFragment is in the fragment
		// manager. If several are present, the last one in the list supplies both values.
		String qrCodeEventDetailList = getSelectItemIdList();
		String eventId = "";
		String qrCode = "";
		List<Fragment> list = getFragmentManager().getFragments();
		for (Fragment fragment: list
			 ) {
			if(fragment instanceof EventListFragment) {
				eventId = ((EventListFragment) fragment).getEventId();
				qrCode = ((EventListFragment) fragment).getQrCode();
			}
		}
		APIService.updateByScan(SearchResultFragment.this, new APIService.VolleyCallback() {
			@Override
			public void onResponse(Object result,String methodName) {
				closeLoadingDialog();
				Log.d("updateByScan",":"+result.toString());
				// The tagged EventListFragment receives the server result so it can refresh
				// itself.
				Fragment fragment = getFragmentManager().findFragmentByTag("EventListFragment");
				if(fragment instanceof EventListFragment) {
					((EventListFragment) fragment).searchResultBackUpdate((ScanQRCodeEventResponse)result);
				}

				// Popping twice leaves this page and the page beneath it.
				getFragmentManager().popBackStack();
				getFragmentManager().popBackStack();
			}

			@Override
			public void onRequestStart() {

			}

			@Override
			public void onError(String error, int event) {
				closeLoadingDialog();
				Log.d("updateByScan",":"+error+","+event);
				alert(error);
			}
		},getToken(),getUserCode(),eventId,qrCodeEventDetailList,qrCode);
	}



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Collects the numeric event_detail_id of each selected row as a JSON array. For example,
     * flags [true,false,true] with IDs "12","7","40" give "[12,40]". It reads the adapter attached
     * to recyclerView, so it relies on initData having set that adapter.
     */
    public String getSelectItemIdList()
    {
        List<Integer> list = new ArrayList<>();
        SearchResultAdapter mAdapter = (SearchResultAdapter)recyclerView.getAdapter();
        for(int i = 0;i<mAdapter.isSelectedList.size();i++)
        {
            if(mAdapter.isSelectedList.get(i))
            {
                list.add(Integer.parseInt(mAdapter.listDate.get(i).event_detail_id));
            }
        }
        return new Gson().toJson(list).toString();
    }
    
}
