/*
 * A LinearLayout holding a DragListView that shows one list of menu bar items; it serves both as
 * the current bar and as the more list. The fragment fills it through setList, switches its mode
 * with setIsMore and setEnable, and reads it back with getList and getAPIFrontMenu. The inner
 * adapter binds rows straight from the list field and reports taps on a row's edit or home icon to
 * OnItemUpdateListener. That listener changes the list and then calls notifyDataSetChanged. Which
 * row shows as home comes from the static CustomiseControlFragment.currentHome.
 */
package com.belrovik.onetouch.main.setting;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.MenuBarItem;
import com.belrovik.onetouch.common.utils.DP;
import com.belrovik.onetouch.common.view.RecyclerViewSpaceDecoration;
import com.belrovik.onetouch.main.MainActivity;
import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.List;

public class CustomiseMenuLayout extends LinearLayout {

    /**
     * One list instance lasts for the view's lifetime: setList refills it in place, so the
     * reference given to the adapter in its constructor stays the one that getList returns and the
     * adapter binds from.
     */
    List<MenuBarItem> list = new ArrayList<>();
    DragListView lv_detail;
    Adapter adapter;
    boolean isReadOnly = false;
    /**
     * true for the more list and false for the bar; selects the edit icon and whether the drag
     * handle shows.
     */
    boolean isMore = true;
    OnItemUpdateListener onItemUpdateListener;
    /**
     * When false, edit taps are ignored and add icons are dimmed.
     */
    boolean isEnable = true;
    boolean allowEdit = true;
    int intiSize = 0;
    int currentHome = -1;
    Context context;

    public CustomiseMenuLayout(Context context) {
        super(context);
        // Stored before init so the adapter can load images through Glide with it.
        this.context=context;
        init();
    }

    public CustomiseMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        init();
    }

    public CustomiseMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        init();
    }

    private void init() {
        // Inflated with this as root, so the list becomes a child of this layout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.application_attachment_layout, this);
        lv_detail = (DragListView) view.findViewById(R.id.lv_detail);
        lv_detail.setLayoutManager(new LinearLayoutManager(getContext()));
        lv_detail.getRecyclerView().addItemDecoration(new RecyclerViewSpaceDecoration(DP.pixelToDp(1, getContext()), true));
        adapter = new Adapter();
        // The adapter is attached once lv_detail exists; rows can only be dragged vertically.
        lv_detail.setAdapter(adapter, false);
        lv_detail.setCanDragHorizontally(false);

    }

    public void setOnItemUpdateListener(OnItemUpdateListener onItemUpdateListener) {
        this.onItemUpdateListener = onItemUpdateListener;
    }

    public List<MenuBarItem> getList() {
        return list;
    }

    public int getHome() {
        return currentHome;
    }

    public void setHome(int home) {
        this.currentHome = home;
    }

    /**
     * Copies the element references into the existing list, so later changes to the caller's list
     * do not show here.
     */
    public void setList(List<? extends MenuBarItem> list) {
        this.list.clear();
        this.list.addAll(list);
    }

    public void notifyDataSetChanged() {
        this.adapter.notifyDataSetChanged();
    }

    public void setIsReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Each of these setters rebinds all rows so the new state reaches every row's edit icon and
     * listener.
     */
    public void setEnable(boolean enable) {
        isEnable = enable;
        this.adapter.notifyDataSetChanged();
    }

    public void setIsMore(boolean isMore) {
        this.isMore = isMore;
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Returns each item's section in current row order, in a new list on each call;
     * CustomiseControlFragment sends the first four.
     */
    public List<Integer> getAPIFrontMenu() {
        List<Integer> menuFixed = new ArrayList<>();

        for (MenuBarItem item : list) {
            menuFixed.add(item.section);
        }

        return menuFixed;
    }


    public void setInitSize(int init_size) {
        intiSize = init_size;
    }


    class Adapter extends DragItemAdapter<MenuBarItem, Adapter.ViewHolder> {

        public Adapter() {
            super();
            // Stable ids come from getItemId below.
            setHasStableIds(true);
            setItemList(list);
        }

        @Override
        public Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.customise_menu_layout_lv_item, parent, false);
            return new Adapter.ViewHolder(view);
        }

        @Override
        public long getItemId(int position) {
            // Each item's hashCode serves as its stable id.
            return list.get(position).hashCode();
        }

        @Override
        public void onBindViewHolder(final Adapter.ViewHolder holder, final int position) {
            super.onBindViewHolder(holder, position);
            final MenuBarItem menuBarItem = list.get(position);

            if (allowEdit) {
                holder.img_edit.setVisibility(View.VISIBLE);
            } else {
                holder.img_edit.setVisibility(View.GONE);
            }

            // Compares with the fragment's static currentHome, not this view's currentHome field.
            if (menuBarItem.section == CustomiseControlFragment.currentHome) {
                Glide.with(context).load(R.drawable.icon_cus_home).into(holder.img_home);
            } else {
                Glide.with(context).load(R.drawable.icon_cus_home_line).into(holder.img_home);
            }

            // The item icon skips both Glide caches, so it is loaded fresh on every bind.
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true);
            Glide.with(context).load(menuBarItem.icon_res).apply(options).into(holder.img_icon);

            // "en" uses setting_name and "sc" uses setting_name_sc; any other language falls back
            // to setting_name_ch.
            if (MainActivity.currentLang.equals("en")) {
                holder.tv_title.setText(menuBarItem.setting_name);
            } else if (MainActivity.currentLang.equals("sc")) {
                holder.tv_title.setText(menuBarItem.setting_name_sc);
            } else {
                holder.tv_title.setText(menuBarItem.setting_name_ch);
            }

            // The listener captures the bind-time position, so the list must be rebound with
            // notifyDataSetChanged after every add or remove. While disabled, the listener is
            // cleared here.
            if (isEnable) {
                holder.img_edit.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onItemUpdateListener != null) {
                            onItemUpdateListener.OnUpate(isMore, position, menuBarItem);
                        }
                    }
                });
            } else {
                holder.img_edit.setOnClickListener(null);
            }

            // In the more list the drag handle is hidden, so rows can't be reordered there. The
            // add icon is dimmed to 0.4 while the bar is full.
            if (isMore) {
                holder.img_thumbnail.setVisibility(View.GONE);
                Glide.with(context).load(R.drawable.icon_ios_add).into(holder.img_edit);
                if (isEnable) {
                    holder.img_edit.setAlpha(1.0f);
                } else {
                    holder.img_edit.setAlpha(0.4f);
                }

            } else {
                // Bar rows show the drag handle and a remove icon.
                holder.img_thumbnail.setVisibility(View.VISIBLE);
                Glide.with(context).load(R.drawable.icon_ios_remove).into(holder.img_edit);
            }

            // Home taps are reported even while the list is disabled.
            holder.img_home.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemUpdateListener != null) {
                        onItemUpdateListener.OnUpateHome(menuBarItem.section);
                    }
                }
            });
        }

        class ViewHolder extends DragItemAdapter.ViewHolder {
            View view;
            ImageView img_edit, img_thumbnail, img_icon, img_home;
            TextView tv_title;

            ViewHolder(View view) {
                // img_thumbnail is the drag handle
                super(view, R.id.img_thumbnail, false);
                this.view = view;
                img_edit = (ImageView) view.findViewById(R.id.img_edit);
                img_icon = (ImageView) view.findViewById(R.id.img_icon);
                img_home = (ImageView) view.findViewById(R.id.img_home);
                img_thumbnail = (ImageView) view.findViewById(R.id.img_thumbnail);
                tv_title = (TextView) view.findViewById(R.id.tv_title);

            }
        }
    }

    /**
     * Callbacks for row taps: OnUpate carries this list's isMore flag, the bind-time position and
     * the item; OnUpateHome carries the tapped item's section.
     */
    public interface OnItemUpdateListener {
        void OnUpate(Boolean isMore, int position, MenuBarItem item);

        void OnUpateHome(int home);
    }
}
