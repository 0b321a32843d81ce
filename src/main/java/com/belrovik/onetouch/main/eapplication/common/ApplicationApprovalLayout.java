/*
 * Lets the user build an ordered list of approvers, each a Favourite, in a list whose rows can be
 * reordered by dragging. The add button opens a staff search fragment; a picked person is appended
 * unless their staffId is already present, and the list is capped at SORTING.length entries. Rows
 * can be deleted after a confirmation dialog or dragged by their handle, but only rows whose item
 * allows editing show those controls or accept drops. Changes go through updateView, which
 * refreshes the add button state, rebinds the rows and sets the list height by hand. The owner
 * hears of additions and removals through OnUpdatedListener and reads the result with getList.
 */
package com.belrovik.onetouch.main.eapplication.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.Favourite;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DP;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.view.RecyclerViewSpaceDecoration;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main.eapplication.etravel.TravelApprovalFragment;
import com.belrovik.onetouch.main.eapplication.etravel.TravelApprovalSearchFragment;
import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.List;

public class ApplicationApprovalLayout extends LinearLayout {
    /**
     * Only its length is used here, as the cap on approvers: six entries, so at most six people
     * can be added.
     */
    public static String[] SORTING = {"First", "Second", "Third", "Fourth", "Fifth", "Final"};

    MainActivity mainActivity;
    DragListView lv_detail;
    Adapter adapter;
    TextView tv_add;
    List<Favourite> list = new ArrayList<>();
    /**
     * When true, the add button is gone and rows show no delete or drag controls; set through
     * setIsReadOnly.
     */
    boolean isReadOnly = false;
    /**
     * Kept for its display density when computing the list height in updateView.
     */
    Context context;

    public ApplicationApprovalLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public ApplicationApprovalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ApplicationApprovalLayout(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        // Requires a MainActivity context, or the cast throws; the activity supplies the token for
        // avatars, alerts and child fragment navigation.
        mainActivity = (MainActivity) getContext();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.application_approval_layout, this);
        lv_detail = (DragListView) view.findViewById(R.id.lv_detail);
        tv_add = (TextView) view.findViewById(R.id.tv_add);

        lv_detail.setLayoutManager(new LinearLayoutManager(getContext()));
        lv_detail.getRecyclerView().addItemDecoration(new RecyclerViewSpaceDecoration(DP.pixelToDp(1, getContext()), true));
        adapter = new Adapter();
        lv_detail.setAdapter(adapter, false);
        // Dragging is limited to vertical moves, matching the vertical LinearLayoutManager set
        // above.
        lv_detail.setCanDragHorizontally(false);
        lv_detail.setDragListCallback(new DragListView.DragListCallbackAdapter() {
            @Override
            public boolean canDropItemAtPosition(int dropPosition) {
                return list.get(dropPosition).allowEdit;
            }
        });

        tv_add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cap is checked before the search opens: with six entries already present,
                // the user gets the warning dialog instead of the search screen.
                if (list.size() < SORTING.length) {
                    Fragment fragment = TravelApprovalSearchFragment.newInstance(new TravelApprovalSearchFragment.OnUserSelectListener() {
                        @Override
                        public void onSelect(Favourite item) {
                            // Duplicates are found by comparing staffId with equals, so every
                            // entry already in the list needs a non-null staffId.
                            boolean exist = false;
                            for (Favourite i : list){
                                if (i.staffId.equals(item.staffId)){
                                    exist = true;
                                    break;
                                }
                            }
                            if (exist){
                                mainActivity.alert(getContext().getString(R.string.travel_approval_error_exist));
                            } else {
                                // The listener fires only for a new person, not for a duplicate,
                                // and before the item is appended, so code in onUpdated still sees
                                // the old list.
                                if (onUpdatedListener != null)
                                    onUpdatedListener.onUpdated();
                                list.add(item);
                            }
                            // Runs in both branches, so a duplicate pick still refreshes the view.
                            updateView();
                        }
                    });
                    // The search screen is pushed as a child fragment; the choice comes back later
                    // through onSelect above.
                    FragmentHelper.startChildFragment(mainActivity, fragment);
                } else {
                    new AlertDialog.Builder(mainActivity)
                            .setMessage(R.string.application_travel_fragment_approvers_warning)
                            .setPositiveButton(mainActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                }
            }
        });
    }

    private void updateView() {
        // The add button takes its selected state once the cap is reached, for example selected
        // with six entries and not selected with five.
        if (list.size() < SORTING.length)
            tv_add.setSelected(false);
        else
            tv_add.setSelected(true);
        adapter.notifyDataSetChanged();

        // list height is set explicitly: 80dp per item
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lv_detail.getLayoutParams();
        // Density is truncated to whole pixels per row before multiplying: density 1.5 gives 120
        // px per row, so three rows make 360 px, and an empty list gets a height of zero.
        params.height = adapter.getItemList().size() * (int) (context.getResources().getDisplayMetrics().density * 80.0F);
        lv_detail.setLayoutParams(params);
    }

    /**
     * Hides only the add button; unlike setIsReadOnly, it leaves the delete and drag controls as
     * they are.
     */
    public void disallowAdd(){
        tv_add.setVisibility(View.GONE);
    }

    /**
     * Replaces the entries with the given ones and refreshes, without calling onUpdatedListener,
     * so loading data does not count as a user change.
     */
    public void updateList(List<Favourite> list) {
        this.list.clear();
        this.list.addAll(list);
        updateView();
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    public List<Favourite> getList(){
        return list;
    }

    class Adapter extends DragItemAdapter<Favourite, Adapter.ViewHolder> {
        public Adapter() {
            // With stable ids on, each row's id comes from getItemId below.
            setHasStableIds(true);
            setItemList(list);
        }

        @Override
        public long getItemId(int position) {
            // Ids come from Favourite.hashCode, so they follow whatever that method returns.
            return list.get(position).hashCode();
        }

        @Override
        public Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.application_approval_layout_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            super.onBindViewHolder(holder, position);
            final Favourite item = list.get(position);

            // Read-only removes the delete button entirely, while a locked item (allowEdit false)
            // uses INVISIBLE, which keeps its space so the rows stay aligned.
            if (isReadOnly)
                holder.img_delete.setVisibility(View.GONE);
            else{
                if (!item.allowEdit)
                    holder.img_delete.setVisibility(View.INVISIBLE);
                else
                    holder.img_delete.setVisibility(View.VISIBLE);
            }

            String url = APIService.getAvatarUrl(mainActivity.getToken(), item.staffId);
            UrlImageViewHelper.setUrlDrawable(holder.iv_profile, url, Constants.PROFILE_ICON_DEFAULT);

            // The last row always takes the final label of TravelApprovalFragment.SORTING,
            // whatever its index, and other rows take the label at their own index. For example,
            // with three rows, index 0 and index 1 get the first two labels and index 2 gets the
            // last one.
            if (position == list.size() - 1)
                holder.tv_priority.setText(TravelApprovalFragment.SORTING[TravelApprovalFragment.SORTING.length - 1] + " Approver");
            else
                holder.tv_priority.setText(TravelApprovalFragment.SORTING[position] + " Approver");

            holder.tv_approval_path.setText(item.name);

            // The drag handle is hidden when there is only one row, in read-only mode, or for a
            // locked item.
            if (list.size() == 1 || isReadOnly || !item.allowEdit)
                holder.img_handler.setVisibility(View.GONE);
            else
                holder.img_handler.setVisibility(View.VISIBLE);

            // Deletion needs confirmation. On OK the listener is notified, then the item shown in
            // this row is removed and the view is refreshed.
            holder.img_delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getContext())
                            .setMessage(getContext().getString(R.string.are_you_sure))
                            .setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (onUpdatedListener != null)
                                        onUpdatedListener.onUpdated();
                                    // List.remove(Object) drops the first entry that Favourite's
                                    // equals matches with the item captured at bind time, not the
                                    // entry at a position.
                                    list.remove(item);
                                    dialog.dismiss();
                                    updateView();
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
        }

        class ViewHolder extends DragItemAdapter.ViewHolder {
            ImageView img_delete;
            ImageView iv_profile;
            TextView tv_priority;
            TextView tv_approval_path;
            ImageView img_handler;

            ViewHolder(final View itemView) {
                // Passes img_handler to the library as the view that starts a drag for this row.
                super(itemView, R.id.img_handler, false);
                img_delete = (ImageView) itemView.findViewById(R.id.img_delete);
                iv_profile = (ImageView) itemView.findViewById(R.id.iv_profile);
                tv_priority = (TextView) itemView.findViewById(R.id.tv_priority);
                tv_approval_path = (TextView) itemView.findViewById(R.id.tv_approval_path);
                img_handler = (ImageView) itemView.findViewById(R.id.img_handler);
            }
        }
    }

    /**
     * Null until the owner sets it, and each use checks for null.
     */
    OnUpdatedListener onUpdatedListener;

    /**
     * Called when the user adds or deletes an approver, in both cases before the list itself
     * changes.
     */
    public interface OnUpdatedListener {
        public void onUpdated();
    }

    public void setOnUpdatedListener(OnUpdatedListener onUpdatedListener) {
        this.onUpdatedListener = onUpdatedListener;
    }

    /**
     * Besides toggling the add button, this rebinds every row, so the delete and drag controls
     * follow the new mode.
     */
    public void setIsReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
        if (isReadOnly)
            tv_add.setVisibility(GONE);
        else
            tv_add.setVisibility(VISIBLE);
        adapter.notifyDataSetChanged();
    }
}
