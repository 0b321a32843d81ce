/*
 * Searchable picker over a list of E1 destinations. newInstance stores the caller's list, a title
 * and a listener. onCreateView then binds the views, wires the search box and the list, and calls
 * initData, whose filter("") leaves the list empty at first. Each text change filters LIST_FULL
 * into list, which the adapter reads. Tapping a row hands the matching entry of list to the
 * listener.
 */
package com.belrovik.onetouch.main.eapplication.generalclaim.claim;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.GeneralClaimE1Destination;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.view.SearchView;
import com.belrovik.onetouch.common.wrapper.DefaultBaseAdapter;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.ArrayList;
import java.util.List;

public class GeneralClaimClaimFragmentExpenseFragmentCustomerSearchFragment extends _AbstractMainFragment {
	TextView tv_title;
	SearchView searchview;
	ListView lv_detail;

	Adapter adapter = new Adapter();
	
	/**
	 * Held by reference, not copied, so changes the caller makes to its list show up on the next
	 * filter.
	 */
	protected List<GeneralClaimE1Destination> LIST_FULL = new ArrayList<GeneralClaimE1Destination>();
	/**
	 * The filtered subset the adapter shows. ListView positions index into this list, not into
	 * LIST_FULL.
	 */
	List<GeneralClaimE1Destination> list = new ArrayList<GeneralClaimE1Destination>();
	protected OnItemSelectedListener onItemSelectedListener;
	String title;

	
	public static Fragment newInstance(List<GeneralClaimE1Destination> LIST_FULL, String title, OnItemSelectedListener onItemSelectedListener) {
		GeneralClaimClaimFragmentExpenseFragmentCustomerSearchFragment f = new GeneralClaimClaimFragmentExpenseFragmentCustomerSearchFragment();
		f.LIST_FULL = LIST_FULL;
		f.title = title;
		f.onItemSelectedListener = onItemSelectedListener;		
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.application_division_search_fragment, null);

		findViewById(rootView);
		initView();
		initData();

		return rootView;
	}
	
	protected void findViewById(ViewGroup rootView) {
		tv_title = (TextView) rootView.findViewById(R.id.tv_title);
		
		searchview = (SearchView) rootView.findViewById(R.id.searchview);
		lv_detail = (ListView) rootView.findViewById(R.id.lv_detail);
	}
	
	protected void initView() {
		tv_title.setText(title);
		
		searchview.setHint(getString(R.string.search_contact));
		searchview.setSearchViewCallback(new SearchView.SearchViewCallback() {
			@Override
			public void onTextChanged(String inputText) {
				// Queries shorter than two characters clear the results
				if (inputText.length() < 2)
					filter("");
				else
					filter(inputText);
			}

			@Override
			public void onSearchEditorActionPressed(String v) {
			}
		});
		
		
		lv_detail.setAdapter(adapter);
		
		lv_detail.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// onItemSelectedListener is used without a null check, so newInstance must be
				// given one.
				onItemSelectedListener.OnSelected(list.get(position));
			}
			
		});
	}
	
	protected void initData() {
		filter("");
	}	
	
	
	/**
	 * A case-insensitive substring match against each item's toString(), the same text each row
	 * shows. For example, the query "AB" matches an item whose text is "xabc". An empty query
	 * leaves the list empty rather than showing every item. The parameter named country is simply
	 * the query.
	 */
	private synchronized void filter(String country) {
		list.clear();
		if (!country.isEmpty()) {			
			for(GeneralClaimE1Destination item : LIST_FULL) { 
				if (item.toString().toLowerCase().contains(country.toLowerCase())) {
					list.add(item);
				}
			}
		}
		// The adapter is notified even when the list was only cleared, so the view empties as
		// well.
		adapter.notifyDataSetChanged();
	}	
	
	class Adapter extends DefaultBaseAdapter<GeneralClaimE1Destination> {
		@Override
		public List<GeneralClaimE1Destination> getList() {
			return list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent,
				GeneralClaimE1Destination item) {

			// A new row view is inflated on every call, and the incoming convertView is not
			// reused.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.application_division_search_fragment_lv_item, null);
			
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			
			tv_name.setText(item.toString());
			
			return convertView;
		}
	};

	public interface OnItemSelectedListener {
		public void OnSelected(GeneralClaimE1Destination item);
	}
	
	@Override
	protected int getSectionForUpdateUI() {
		return Constants.SECTION_GENERAL_CLAIM;
	}

	@Override
	protected boolean isMenuDisplay() {
		return false;
	}
	
	@Override
	protected boolean isDetailPage() {
		return true;
	}
}
