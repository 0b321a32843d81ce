/*
 * Lets the user collect attachments up to a limit, reorder them by dragging and delete them, then
 * hands the list back on submit. It works on its own copy: setList clears and refills a private
 * ArrayList, so the caller's list is untouched until submit passes the copy to onSave. New
 * attachments come from a picker fragment and are appended one at a time. When the page opens with
 * no attachments it starts the picker at once. If the limit is above one, it first shows a notice
 * about the limit until the user chooses not to see it again. The protected steps let subclasses
 * change the layout or behaviour, and onCreateView runs them in a fixed order.
 */
package com.belrovik.onetouch.main.eapplication.etravel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.Attachment;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;
import com.belrovik.onetouch.common.utils.SPManager;
import com.belrovik.onetouch.main._AbstractMainFragment;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;

import java.util.ArrayList;
import java.util.List;

public class TravelAttachmentFragment extends _AbstractMainFragment {
	protected TextView btn_submit;
	protected TextView btn_attachments_add;
	protected DynamicListView lv_attachments;
	protected TravelAttachmentAdapter adapter;
	protected List<Attachment> _list = new ArrayList<>();
	protected OnStatusChangeListener _OnStatusChangeListener;
	/**
	 * Stays 1 unless set by newInstance or a subclass.
	 */
	protected int max_no = 1; // maximum attachments allowed

	public static Fragment newInstance(List<Attachment> list, OnStatusChangeListener _onStatusChangeListener, int max_no) {
		Fragment f = new TravelAttachmentFragment();
		((TravelAttachmentFragment) f).setOnStatusChangeListener(_onStatusChangeListener);
		((TravelAttachmentFragment) f).setList(list);
		((TravelAttachmentFragment) f).max_no = max_no;

		return f;
	}

	public void setOnStatusChangeListener(OnStatusChangeListener l) {
		this._OnStatusChangeListener = l;
	}

	public void setList(List<Attachment> list) {
		// Copies the items, so later edits here never reach the list the caller passed in.
		this._list.clear();
		this._list.addAll(list);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The order matters: views are found first, the adapter is attached to them, buttons are
		// wired, and only then may init_data open the picker.
		ViewGroup root = get_ViewGroup(inflater);
		initView(root);
		setListviewAdapter();
		setListener();
		init_data();
		return root;
	}

	protected ViewGroup get_ViewGroup(LayoutInflater inflater) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.travel_attachment_fragment, null);
		return root;
	}

	protected void initView(ViewGroup root) {
		btn_submit = (TextView) root.findViewById(R.id.btn_submit);
		btn_attachments_add = (TextView) root.findViewById(R.id.btn_attachments_add);
		lv_attachments = (DynamicListView) root.findViewById(R.id.lv_attachments);
	}

	protected void setListviewAdapter() {
		adapter = new TravelAttachmentAdapter(getActivity(), _list);
		adapter.setOnItemDeleteListener(new OnStatusChangedListener() {

			@Override
			public void OnSuccess(Object obj) {
				on_item_delete((Integer) obj);
			}
		});
		lv_attachments.setAdapter(adapter);
		// Drag is always enabled here, even with zero or one attachment.
		lv_attachments.enableDragAndDrop();
		lv_attachments.setDraggableManager(new TouchViewDraggableManager(R.id.img_handler));

	}

	protected void setListener() {
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				om_submit();

			}
		});
		btn_attachments_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openTravelAttachmentMediaPicker();
			}
		});

	}

	protected void init_data() {
		if (_list.size() == 0) {
			// With max_no of 1 the picker opens straight away. With max_no of 5 and the notice not
			// yet turned off, the notice comes first.
			if (SPManager.isClaimAttachmentAlert(getContext()) || max_no <= 1) {
				openTravelAttachmentMediaPicker();
			} else {
				popupMultiAttachmentAlert();
			}
		}
	}

	protected void om_submit() {
		if (_OnStatusChangeListener != null) {
			// With no listener set, submit just closes the page and discards the collected list.
			_OnStatusChangeListener.onSave(_list);
		}
		FragmentHelper.closeTopFragment(getActivity());
	}

	protected void popupMultiAttachmentAlert() {
		// The negative button is labelled OK and the positive one "do not show again". Both open
		// the picker, but only the positive one stores the preference that skips this notice
		// later. The message is formatted with max_no.
		new AlertDialog.Builder(getContext()).setMessage(getString(R.string.claim_attachment_max_alert, max_no)).setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				openTravelAttachmentMediaPicker();
				dialog.dismiss();
			}
		}).setPositiveButton(getString(R.string.do_not_show_again), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				openTravelAttachmentMediaPicker();
				SPManager.setClaimAttachmentAlert(getContext(), true);

				dialog.dismiss();
			}
		}).create().show();
	}

	protected void openTravelAttachmentMediaPicker() {

		// The remaining count is passed to the picker. Nothing in this fragment checks it when items
		// are added.
		Fragment f = TravelAttachmentMediaPicker.newInstance(new TravelAttachmentMediaPicker.OnStatusChangeListener() {

			@Override
			public void onSave(Attachment attachment) {
				on_item_add(attachment);
			}
		}, max_no - _list.size());
		// Added with a tag and no container view. For example, with max_no 5 and two attachments
		// already held, the picker receives 3.
		FragmentTransaction tran = getActivity().getSupportFragmentManager().beginTransaction();
		tran.add(f, "TravelAttachmentMediaPicker");
		tran.commit();
	}

	protected void on_item_add(Attachment attachment) {
		// Appends in the order the picker reports, and the new attachment shows up as the last
		// numbered row.
		_list.add(attachment);
		adapter.notifyDataSetChanged();
	}

	protected void on_item_delete(int position) {
		// The position comes from the adapter's confirmed delete, so it indexes the same list the
		// adapter shows.
		_list.remove(position);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected int getSectionForUpdateUI() {
		return Constants.SECTION_TRAVEL_APPLICATION;
	}

	public interface OnStatusChangeListener {
		public void onSave(List<Attachment> list);
	}

	@Override
	protected boolean isDetailPage() {
		return true;
	}

}
