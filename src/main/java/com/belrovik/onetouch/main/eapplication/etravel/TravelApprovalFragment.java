/*
 * Lets the user build an ordered list of up to six approvers, reorder it by dragging, remove
 * entries after a confirmation, and hand the list back. The list given to newInstance is edited in
 * place by adds, removes and swaps, and submitting passes that same list to the listener before
 * closing the page. Adding opens the search page and appends the chosen person unless their staff
 * ID is already in the list. A data-set observer turns the add button grey once the list holds as
 * many entries as SORTING has labels. The list and listener live only in fields, because the
 * argument bundle is left empty.
 */
package com.belrovik.onetouch.main.eapplication.etravel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.Favourite;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.main._AbstractMainFragment;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;
import com.nhaarman.listviewanimations.util.Swappable;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class TravelApprovalFragment extends _AbstractMainFragment {

	/**
	 * Its length (six) caps how many approvers can be added. Every row but the last takes the
	 * label at its index, and the last row always takes the final label.
	 */
	public static String[] SORTING = new String[] { "First", "Second", "Third", "Fourth", "Fifth", "Final" };

	TextView btn_submit;
	TextView btn_approvals_add;
	DynamicListView lv_approvals;
	/**
	 * Shared with the caller and read directly by the adapter, so any change here is visible to
	 * both.
	 */
	List<Favourite> _list;
	OnApprovalChangeListener _onApprovalChangeListener;

	public static Fragment newInstance(List<Favourite> list, OnApprovalChangeListener _OnPriorityChangeListener) {
		Fragment f = new TravelApprovalFragment();
		((TravelApprovalFragment) f).setOnApprovalChangeListener(_OnPriorityChangeListener);
		((TravelApprovalFragment) f).setList(list);

		Bundle bundle = new Bundle();
		f.setArguments(bundle);

		return f;
	}

	public void setOnApprovalChangeListener(OnApprovalChangeListener listener) {
		this._onApprovalChangeListener = listener;
	}

	public void setList(List<Favourite> list) {
		this._list = list;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views must be found before the adapter is attached, and the adapter must exist before
		// setListener registers its observer on it.
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.travel_approval_fragment, null);
		initView(root);
		setListviewAdapter();
		setListener();

		return root;
	}

	private void initView(ViewGroup root) {
		btn_submit = (TextView) root.findViewById(R.id.btn_submit);
		btn_approvals_add = (TextView) root.findViewById(R.id.btn_approvals_add);
		lv_approvals = (DynamicListView) root.findViewById(R.id.lv_approvals);
	}

	private void setListviewAdapter() {
		lv_approvals.setAdapter(adapter);
		// Sets the starting drag state. An empty list has a count of 0, not 1, so drag stays
		// enabled for it.
		onItemAddRemoce();
	}

	private void setListener() {
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				check_and_submit();

			}
		});
		btn_approvals_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// When the list already holds six approvers the tap does nothing.
				if (_list.size() < SORTING.length) {
					Fragment f = TravelApprovalSearchFragment.newInstance(new TravelApprovalSearchFragment.OnUserSelectListener() {

						@Override
						public void onSelect(Favourite fav) {
							boolean isFound = false;

							// Duplicates are matched by staffId equality only. A null staffId on
							// an existing entry would throw here.
							for (Iterator<Favourite> iterator = _list.iterator(); iterator.hasNext();) {
								Favourite f = iterator.next();
								if (f.staffId.equals(fav.staffId)) {
									isFound = true;
									break;
								}
							}

							if (!isFound) {
								_list.add(fav);
								adapter.notifyDataSetChanged();
								// Re-checks drag because the count may have moved between one and
								// more.
								onItemAddRemoce();
							} else {
								alert(getString(R.string.travel_approval_error_exist));
							}
						}
					});
					FragmentHelper.startChildFragment(getActivity(), f);

				}

			}
		});
		// Fires on every notifyDataSetChanged from adds, removes and swaps. The button colour
		// stays as laid out until the first change.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();

				// Only an exactly full list greys the button, so it turns white again after any
				// removal.
				if (_list.size() == SORTING.length) {
					btn_approvals_add.setTextColor(Color.GRAY);
				} else {
					btn_approvals_add.setTextColor(Color.WHITE);
				}
			}
		});
	}

	/**
	 * Drag is switched off for a single row, since there is nothing to swap. Otherwise the row's
	 * img_handler view becomes the drag handle.
	 */
	private void onItemAddRemoce() {
		if (adapter.getCount() == 1) {
			lv_approvals.disableDragAndDrop();
		} else {
			lv_approvals.enableDragAndDrop();
			lv_approvals.setDraggableManager(new TouchViewDraggableManager(R.id.img_handler));
		}
	}

	/**
	 * Created with the fragment, before any view exists. It reads _list only when the list view
	 * asks for rows.
	 */
	TravelApprovalAdapter adapter = new TravelApprovalAdapter();

	class TravelApprovalAdapter extends BaseAdapter implements Swappable {

		@Override
		public int getCount() {
			return _list.size();
		}

		@Override
		public Object getItem(int position) {
			return _list.get(position);
		}

		@Override
		public long getItemId(int position) {

			// Ids come from each item's hashCode, and hasStableIds reports them as stable, so an
			// id follows its item when rows are swapped.
			return getItem(position).hashCode();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call and ignores convertView.
			View v = LayoutInflater.from(getContext()).inflate(R.layout.travel_approval_listview_item, null);
			final ImageView img_delete = (ImageView) v.findViewById(R.id.img_delete);
			TextView tv_priority = (TextView) v.findViewById(R.id.tv_priority);
			TextView tv_approval_path = (TextView) v.findViewById(R.id.tv_approval_path);
			final ImageView img_handler = (ImageView) v.findViewById(R.id.img_handler);

			// the last approver in the list is always labelled as the final one
			if (position == _list.size() - 1) {
				// With three approvers the labels read First, Second and Final. With one approver,
				// that single row reads Final.
				tv_priority.setText(SORTING[SORTING.length - 1] + " Approver");

			} else {
				tv_priority.setText(SORTING[position] + " Approver");

			}

			tv_approval_path.setText(_list.get(position).name);
			// Hides the drag handle when there is only one row, matching onItemAddRemoce turning
			// drag off.
			if (getCount() == 1) {
				img_handler.setVisibility(View.INVISIBLE);

			} else {
				img_handler.setVisibility(View.VISIBLE);
			}

			img_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(getContext()).setMessage(getString(R.string.travel_btn_approval_remove_dialog)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Removes by the position captured when this row was bound. The drag
							// state is then rechecked because the count changed.
							_list.remove(position);
							notifyDataSetChanged();
							onItemAddRemoce();
							dialog.dismiss();
						}
					}).setNegativeButton(getString(R.string.cancel_uc), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
				}
			});

			return v;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public void swapItems(int positionOne, int positionTwo) {
			// Called by the list view while dragging. The swap reorders the shared list itself,
			// and that order becomes the approval order on submit.
			Collections.swap(_list, positionOne, positionTwo);
			notifyDataSetChanged();

		}

	}

	/**
	 * An empty list shows an error and blocks the save.
	 */
	public void check_and_submit() {
		if (_list.size() == 0) {
			alert(getString(R.string.travel_approval_empty_error));
		} else {
			on_success();
		}
	}

	public void on_success() {
		// Hands over the same list instance the caller passed in, then closes this page.
		_onApprovalChangeListener.onSave(_list);
		FragmentHelper.closeTopFragment(getActivity());
	}

	@Override
	protected int getSectionForUpdateUI() {
		return Constants.SECTION_TRAVEL_APPLICATION;
	}

	public interface OnApprovalChangeListener {
		public void onSave(List<Favourite> list);
	}

	@Override
	protected boolean isDetailPage() {
		return true;
	}
}
