/*
 * A full-screen search page that lists project IDs, asks the server for matches as the user types,
 * and hands the tapped item to the caller before closing itself. newInstance sets the title,
 * starting list and callback, and onCreateView binds views, wires the search box and list, then
 * shows the starting list. Each text change calls the project-code search API with the key. The
 * response replaces LIST_FULL, and filter rebuilds the shown list from it, keeping only ProjectID
 * items whose name contains the key, ignoring case. The adapter draws rows from that filtered
 * list.
 */
package com.belrovik.onetouch.main.eapplication.etravel.revamp.application.division;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.ProjectID;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.view.SearchView;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.ArrayList;
import java.util.List;

public class ProjectIdSearchFragmentFragment<T> extends _AbstractMainFragment {

	TextView tv_search_title;
	SearchView searchview;
	ListView lv_detail;
	Adapter adapter = new Adapter();

	/**
	 * newInstance stores the caller's list object itself, so the clear and addAll in the response
	 * handler change that same list.
	 */
	protected List<T> LIST_FULL = new ArrayList<>();
	/**
	 * The filtered subset the adapter shows and the item click reads from.
	 */
	protected List<T> list = new ArrayList<>();

	protected OnItemSelectedListener onItemSelectedListener;

	String title; // 搜尋匡上方title
	/**
	 * Uses a set of parameters to create a new class instance
	 * 
	 * @param title
	 *            Search上方Title
	 * @param LIST_FULL
	 *            full list to search in
	 * @param listener
	 *            callback
	 */
	public static <T> Fragment newInstance(String title, List<T> LIST_FULL, OnItemSelectedListener listener) {
		ProjectIdSearchFragmentFragment<T> f = new ProjectIdSearchFragmentFragment<>();
		f.LIST_FULL = LIST_FULL;
		f.title = title;
		f.onItemSelectedListener = listener;

		return f;
	}

	public interface OnItemSelectedListener<T> {
		void OnSelected(T t);
	}

	@Override
	protected boolean isDetailPage() {
		return true;
	}

	@Override
	protected boolean isMenuDisplay() {
		return false;
	}

	@Override
	protected int getSectionForUpdateUI() {
		return Constants.SECTION_TRAVEL_CLAIM;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.project_id_search_fragment, null);
		findViewById(root);
		initView();
		initData();
		return root;
	}

	protected void findViewById(ViewGroup root) {
		this.tv_search_title = (TextView) root.findViewById(R.id.tv_search_title);
		this.searchview = (SearchView) root.findViewById(R.id.searchview);
		this.lv_detail = (ListView) root.findViewById(R.id.lv_detail);
	}

	/**
	 * An empty key or an empty LIST_FULL copies every item; otherwise the first item's type picks
	 * the filter.
	 */
	private synchronized void filter(String text) {
		list.clear();
		if (text.isEmpty() || LIST_FULL.size() <= 0) {
			list.addAll(LIST_FULL);
		} else {
			initFilterByType(LIST_FULL, text);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * When the first item is not a ProjectID, nothing is added and the shown list stays empty.
	 */
	private void initFilterByType(List<T> LIST_FULL, String text) {
		T t = LIST_FULL.get(0);

		if (t instanceof ProjectID) {
			handleCountryFilter(text);
		}
	}

	/**
	 * Keeps the items whose name contains the text, ignoring case
	 * 
	 * @param text
	 */
	private void handleCountryFilter(String text) {
		for (T t : LIST_FULL) {
			ProjectID e = (ProjectID) t;
			// Key "AB" matches the name "Cab" but not "Alpha Beta", since only contiguous text
			// counts.
			if (e.name.toLowerCase().contains(text.toLowerCase())) {
				list.add(t);
			}
		}
	}

	protected void initData() {
		filter("");
	}

	protected void initView() {
		// Both branches set the same title.
		if (LIST_FULL.size() > 0) {
			T t = LIST_FULL.get(0);

			if (t instanceof ProjectID) {
				tv_search_title.setText(title);
			} 
			
			
		} else {
			tv_search_title.setText(title);
		}

		searchview.setHint(getString(R.string.search_contact));
		searchview.setSearchViewCallback(new SearchView.SearchViewCallback() {
			@Override
			public void onTextChanged(String text) {
				// An empty LIST_FULL sends the typed key as is. Non-ProjectID lists send
				// an empty key until at least 2 characters are typed.
				if (LIST_FULL.size() > 0) {
					T t = LIST_FULL.get(0);
					if (t instanceof ProjectID) {
						apiSearchListByKey(text);
					} else {
						if (text.length() < 2) {
							apiSearchListByKey("");
						}else{
							apiSearchListByKey(text);
						}
					}
				} else {
					apiSearchListByKey(text);
				}
			}

			@Override
			public void onSearchEditorActionPressed(String text) {
				hideKeyboard();
			}
		});

		// Posting defers focus and the forced keyboard until after the current message, once the
		// view is laid out.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				searchview.get_AutoCompleteTextView().requestFocus();
				// Active keyboard
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		});

		lv_detail.setAdapter(adapter);
		lv_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Returns the item from the filtered list, because the adapter's getItem gives
				// null; the listener has no null check.
				onItemSelectedListener.OnSelected(list.get(position));
				FragmentHelper.closeTopFragment(getActivity());
			}
		});

		lv_detail.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				// Returning false lets the list still handle the touch for scrolling and clicks.
				return false;
			}
		});
	}

	private void apiSearchListByKey( final String key) {
		// The key is captured so each response is filtered by the key that was sent with it.
		APIService.getTravelAppProjectCodeByKey(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
			@Override
			public void onResponse(Object response, String message) {
				try {
					// A failed cast or filter is caught and printed, and nothing else happens.
					ArrayList<ProjectID> list = (ArrayList<ProjectID>) response;
					LIST_FULL.clear();
					LIST_FULL.addAll((List<T>) list);
					filter(key);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		}), getToken(), key);
	}

	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			View root = LayoutInflater.from(getContext()).inflate(R.layout.application_division_search_fragment_lv_item, null);

			TextView tv_name = (TextView) root.findViewById(R.id.tv_name);

			T t = list.get(position);

			// Rows whose item is not a ProjectID keep the layout's default text.
			if (t instanceof ProjectID) {
				ProjectID p = (ProjectID) list.get(position);
				tv_name.setText(p.name);
			} 
			return root;
		}

	}
}
