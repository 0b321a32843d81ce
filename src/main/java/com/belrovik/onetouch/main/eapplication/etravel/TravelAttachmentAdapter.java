/*
 * Binds a list of attachments to rows that show a thumbnail, a numbered label and the file name,
 * reusing rows through a holder stored in each row's tag. The list belongs to the caller: drag
 * swaps reorder it directly. Deletion works differently. It only reports the row index to a
 * listener after the user confirms, and leaves removing the item and refreshing the rows to the
 * owner.
 */
package com.belrovik.onetouch.main.eapplication.etravel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.Attachment;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;
import com.nhaarman.listviewanimations.util.Swappable;

import java.util.Collections;
import java.util.List;

public class TravelAttachmentAdapter extends BaseAdapter implements Swappable {
	LayoutInflater inflater;
	List<Attachment> _list;
	Context _context;

	public TravelAttachmentAdapter(Context ctx, List<Attachment> list) {
		_context = ctx;
		inflater = LayoutInflater.from(ctx);
		_list = list;
	}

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

		// Row ids are taken from each attachment's hashCode and reported as stable, so an id stays
		// with its attachment across swaps.
		return getItem(position).hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already holds its views in the tag, so the lookups run only when a row is
		// first inflated.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.travel_attachment_listview_item, null);
			holder = new ViewHolder();

			holder.img_delete = (ImageView) convertView.findViewById(R.id.img_delete);
			holder.img_thumbnail = (ImageView) convertView.findViewById(R.id.img_thumbnail);
			holder.tv_priority = (TextView) convertView.findViewById(R.id.tv_priority);
			holder.tv_attachment_path = (TextView) convertView.findViewById(R.id.tv_attachment_path);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Attachment item = _list.get(position);

		holder.img_thumbnail.setImageBitmap(item.thumbnail);

		// Numbers follow the current position, not the attachment. An item dragged from the third
		// row to the top becomes "Attachment #1".
		holder.tv_priority.setText("Attachment #" + (position + 1));

		// Shows only the last path segment, so "docs/trip/receipt.jpg" gives "receipt.jpg". Java's
		// split drops trailing empty strings, so "docs/trip/" gives "trip".
		String[] name = item.path.split("/");
		holder.tv_attachment_path.setText(name[name.length - 1]);

		// Set again on every bind because a recycled row may now stand for a different position.
		holder.img_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(_context).setMessage(_context.getString(R.string.travel_btn_attachments_remove_dialog)).setPositiveButton(_context.getString(R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With no listener set, confirming just closes the dialog and nothing is
						// removed.
						if (onItemDeleteListener != null) {
							onItemDeleteListener.OnSuccess(position);
						}
						dialog.dismiss();
					}
				}).setNegativeButton(_context.getString(R.string.cancel_uc), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
			}
		});

		return convertView;
	}

	public class ViewHolder {
		public ImageView img_delete;
		public ImageView img_thumbnail;
		public TextView tv_priority;
		public TextView tv_attachment_path;
	}

	@Override
	public boolean hasStableIds() {

		return true;
	}

	@Override
	public void swapItems(int from, int to) {
		// Called during drag. It reorders the caller's list in place and refreshes, which also
		// renumbers the labels.
		Collections.swap(_list, from, to);
		notifyDataSetChanged();
	}

	/**
	 * Receives the row position, boxed as an Integer, once a delete is confirmed.
	 */
	OnStatusChangedListener onItemDeleteListener;

	public void setOnItemDeleteListener(OnStatusChangedListener l) {
		this.onItemDeleteListener = l;
	}
}
