/*
 * Shows a list of attachments that can be reordered by dragging, opened with a tap and deleted
 * after confirmation. Deletion is only requested: the layout reports the row position to
 * OnItemDeletedListener, and the owner must change the list and call notifyDataSetChanged. setList
 * does not refresh either, so the owner calls notifyDataSetChanged after it. Row labels are
 * numbered from an offset set with setInitSize.
 */
package com.belrovik.onetouch.main.eapplication.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.Attachment;
import com.belrovik.onetouch.common.model.internal._Attachment;
import com.belrovik.onetouch.common.utils.DP;
import com.belrovik.onetouch.common.view.RecyclerViewSpaceDecoration;
import com.belrovik.onetouch.main.MainActivity;
import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.List;

public class ApplicationAttachmentLayout extends LinearLayout {
    Adapter adapter;
    DragListView lv_detail;
    List<Attachment> list = new ArrayList<>();
    boolean isReadOnly = false;
    /**
     * Controls only whether drag handles are shown; set through setAllowSort.
     */
    boolean allowSort = true;
    boolean allowDel = true;
    /**
     * Offset added to the number in each row label; starts at zero.
     */
    int intiSize = 0;

    public ApplicationAttachmentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ApplicationAttachmentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ApplicationAttachmentLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.application_attachment_layout, this);
        lv_detail = (DragListView) view.findViewById(R.id.lv_detail);

        lv_detail.setLayoutManager(new LinearLayoutManager(getContext()));
        lv_detail.getRecyclerView().addItemDecoration(new RecyclerViewSpaceDecoration(DP.pixelToDp(1, getContext()), true));
        adapter = new Adapter();
        lv_detail.setAdapter(adapter, false);
        // Dragging is limited to vertical moves in the vertical list.
        lv_detail.setCanDragHorizontally(false);
    }

    OnItemDeletedListener onItemDeletedListener;

    /**
     * Receives the adapter position of the row whose deletion the user confirmed.
     */
    public interface OnItemDeletedListener {
        public void OnUpdated(int position);
    }

    public void setOnItemDeletedListener(OnItemDeletedListener listener) {
        onItemDeletedListener = listener;
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    public List<Attachment> getList() {
        return list;
    }

    /**
     * Accepts a list of any Attachment subtype and copies its entries into the own list; the
     * adapter is not notified, so rows change only after notifyDataSetChanged.
     */
    public void setList(List<? extends Attachment> list) {
        this.list.clear();
        this.list.addAll(list);
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    class Adapter extends DragItemAdapter<Attachment, Adapter.ViewHolder> {
        public Adapter() {
            setHasStableIds(true);
            setItemList(list);
        }

        @Override
        public long getItemId(int position) {
            // Ids follow Attachment.hashCode.
            return list.get(position).hashCode();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.application_attachment_layout_lv_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            super.onBindViewHolder(holder, position);
            // Each Attachment is used as an _Attachment, which supplies the icon loading, the name
            // and the opening used below.
            final _Attachment item = list.get(position);

            // Read-only hides only the delete button; drag handles depend on allowSort and the
            // list size instead.
            if (isReadOnly)
                holder.img_delete.setVisibility(View.GONE);
            else
                holder.img_delete.setVisibility(View.VISIBLE);

            // The thumbnail is set from the callback rather than from a return value.
            item.getIcon(getContext(), new _Attachment.OnIconLoadedListener() {
                @Override
                public void OnLoaded(Bitmap bitmap) {
                    holder.img_thumbnail.setImageBitmap(bitmap);
                }
            });

            // The label is one-based and offset by intiSize; for example, intiSize 2 at position 0
            // shows "Attachment #3".
            holder.tv_priority.setText("Attachment #" + (intiSize + position + 1));
            holder.tv_attachment_path.setText(item.getName());

            holder.img_delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getContext())
                            .setMessage(getContext().getString(R.string.are_you_sure))
                            .setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the current position is reported. The row stays until the
                                    // owner updates the list and calls notifyDataSetChanged.
                                    int currentPosition = holder.getAdapterPosition();
                                    if (onItemDeletedListener != null && currentPosition != RecyclerView.NO_POSITION)
                                        onItemDeletedListener.OnUpdated(currentPosition);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                }
            });

            // A single row has nothing to reorder against, so its handle is hidden, as it is when
            // sorting is disallowed.
            if (list.size() == 1 || !allowSort)
                holder.img_handler.setVisibility(View.GONE);
            else
                holder.img_handler.setVisibility(View.VISIBLE);

            holder.view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a row opens the attachment captured at bind time through the hosting
                    // activity, which must be a MainActivity for the cast to succeed.
                    item.open((MainActivity) getContext());
                }
            });
        }

        class ViewHolder extends DragItemAdapter.ViewHolder {
            View view;
            ImageView img_delete;
            ImageView img_thumbnail;
            TextView tv_priority;
            TextView tv_attachment_path;
            ImageView img_handler;

            ViewHolder(final View itemView) {
                // Passes img_handler to the library as the view that starts a drag for this row.
                super(itemView, R.id.img_handler, false);
                view = itemView;
                img_delete = (ImageView) itemView.findViewById(R.id.img_delete);
                img_thumbnail = (ImageView) itemView.findViewById(R.id.img_thumbnail);
                tv_priority = (TextView) itemView.findViewById(R.id.tv_priority);
                tv_attachment_path = (TextView) itemView.findViewById(R.id.tv_attachment_path);
                img_handler = (ImageView) itemView.findViewById(R.id.img_handler);
            }
        }
    }

    /**
     * Rebinds every row, so the delete buttons follow the new mode.
     */
    public void setIsReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
        adapter.notifyDataSetChanged();
    }

    public void setAllowSort(boolean allowSort) {
        this.allowSort = allowSort;
        adapter.notifyDataSetChanged();
    }

    /**
     * Does not rebind rows, so new numbers appear only on the next bind, for example after
     * notifyDataSetChanged.
     */
    public void setInitSize(int intiSize) {
        this.intiSize = intiSize;
    }
}
