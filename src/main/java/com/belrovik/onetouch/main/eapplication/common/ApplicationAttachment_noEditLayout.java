/*
 * Shows attachments as rows in a drag-capable list. Each row has a thumbnail, a numbered label and
 * the attachment name, and tapping a row opens the attachment. The layout and its inner adapter
 * share one list. setList replaces the list's contents without redrawing, so notifyDataSetChanged
 * must be called afterwards. The read-only, sort and delete setters each store a flag and refresh,
 * while every bound row hides its delete button and drag handle.
 */
package com.belrovik.onetouch.main.eapplication.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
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

public class ApplicationAttachment_noEditLayout extends LinearLayout {

    DragListView lv_detail;

    /**
     * Backing store shared with the adapter through setItemList, so getList hands out the same
     * list the rows are drawn from. It is non-null by the time init builds the adapter, because
     * field initializers run before the constructor body.
     */
    List<Attachment> list = new ArrayList<>();

    Adapter adapter;

    boolean isReadOnly = false;

    boolean allowSort = false;

    boolean allowDel = false;

    /**
     * 自定义接口，删除附件时回调
     */
    public interface OnItemDeletedListener{
        void OnUpdated(int position);
    }

    public ApplicationAttachment_noEditLayout(Context context) {
        super(context);
        init();
    }

    public ApplicationAttachment_noEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ApplicationAttachment_noEditLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        // Inflating with this as the root attaches the layout to this view, so findViewById finds
        // the list inside the inflated content.
        lv_detail = (DragListView) LayoutInflater.from(getContext()).inflate(R.layout.application_attachment_layout,this).findViewById(R.id.lv_detail);
        lv_detail.setLayoutManager(new LinearLayoutManager(getContext()));

        lv_detail.getRecyclerView().addItemDecoration(new RecyclerViewSpaceDecoration(DP.pixelToDp(1,getContext()), true));

        adapter = new Adapter();
        lv_detail.setAdapter(adapter, false);

        // Rows may only be dragged up or down, never sideways.
        lv_detail.setCanDragHorizontally(false);
    }

    public void setOnItemDeletedListener(OnItemDeletedListener onItemDeletedListener) {
        this.onItemDeletedListener = onItemDeletedListener;
    }

    OnItemDeletedListener onItemDeletedListener;

    public List<Attachment> getList() {
        return list;
    }

    /**
     * Copies the caller's elements into the shared list instead of keeping the caller's list, so
     * later changes to the argument are not seen. The rows redraw only after notifyDataSetChanged.
     */
    public void setList(List<? extends Attachment> list) {
        this.list.clear();
        this.list.addAll(list);
    }

    /**
     * 重新设置适配器中绑定的 list，并且调用该方法
     */
    public void notifyDataSetChanged(){
        adapter.notifyDataSetChanged();
    }

    /**
     * Attachment 是否可编辑
     * @param isReadOnly 是否可编辑，true为不可删除，false为可删除
     */
    public void setIsReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
        adapter.notifyDataSetChanged();
    }

    /**
     * Attachment 是否可排序
     */
    public void setAllowSort(boolean allowSort) {
        this.allowSort = allowSort;
        adapter.notifyDataSetChanged();
    }

    /**
     * 是否允许删除
     */
    public void setAllowDel(boolean allowDel){
        this.allowDel = allowDel;
        adapter.notifyDataSetChanged();
    }

    class Adapter extends DragItemAdapter<Attachment,Adapter.ViewHolder>{
        public Adapter() {
            super();
            // Stable ids let the list track rows across refreshes and drags; the ids themselves
            // come from getItemId below.
            setHasStableIds(true);
            setItemList(list);
        }

        @Override
        public Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.application_attachment_layout_lv_item,parent,false);
            return new Adapter.ViewHolder(view);
        }

        @Override
        public long getItemId(int position) {
            // The id is the item's hashCode, so two attachments with equal hash codes report the
            // same id.
            return list.get(position).hashCode();
        }

        @Override
        public void onBindViewHolder(final Adapter.ViewHolder holder, final int position) {
            super.onBindViewHolder(holder, position);

            // attachment为所需操作的行（图片）
            final _Attachment attachment = list.get(position);

            /**
             * 如果当前为不可编辑状态，则不能删除，隐藏删除按钮
             */
            if (isReadOnly){
                holder.img_delete.setVisibility(View.GONE);
            }

            /**
             * 加载附件缩略图
             */
            attachment.getIcon(getContext(), new _Attachment.OnIconLoadedListener() {
                @Override
                public void OnLoaded(Bitmap bitmap) {
                    // The bitmap arrives through this listener rather than as a return value of
                    // getIcon.
                    holder.img_thumbnail.setImageBitmap(bitmap);
                }
            });
            // Numbering is one-based: position 0 shows "Attachment #1" and position 2 shows
            // "Attachment #3".
            holder.tv_priority.setText("Attachment #" + (position + 1));
            holder.tv_attachment_path.setText(attachment.getName());

            // Both the drag handle and the delete button are set to GONE here for every row, after
            // the read-only check above, so neither shows whatever the flags hold.
            holder.img_handler.setVisibility(View.GONE);
            holder.img_delete.setVisibility(View.GONE);

            // 点击打开附件
            holder.view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view's context is cast to MainActivity, so this layout must be hosted in
                    // that activity or a click throws ClassCastException.
                    attachment.open((MainActivity) getContext());
                }
            });
        }

        class ViewHolder extends DragItemAdapter.ViewHolder{
            View view;
            ImageView img_delete;
            ImageView img_thumbnail;
            TextView tv_priority;
            TextView tv_attachment_path;
            ImageView img_handler;

            ViewHolder(View itemView) {
                // img_handler is registered as the drag handle, and the false argument leaves
                // dragging by long press turned off.
                super(itemView,R.id.img_handler, false);
                this.view = itemView;
                img_delete = (ImageView) view.findViewById(R.id.img_delete);
                img_thumbnail = (ImageView) view.findViewById(R.id.img_thumbnail);
                tv_priority = (TextView) view.findViewById(R.id.tv_priority);
                tv_attachment_path = (TextView) view.findViewById(R.id.tv_attachment_path);
                img_handler = (ImageView) view.findViewById(R.id.img_handler);
            }
        }


    }

}
