/*
 * A selectable list of delegation types with a select-all toggle. It has two modes: when
 * isSelectAll is true the item flags are cleared and every item counts as chosen, and otherwise
 * each item's own isSelected flag decides. Tapping an item leaves select-all mode and toggles that
 * item. When every item of a list with two or more is selected, checkIsAllSelect collapses the
 * list into select-all. getJson turns the current mode into the array that submit sends.
 */
package com.belrovik.onetouch.main.delegation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.DelegationType;
import com.belrovik.onetouch.common.view.RobotoTextView;
import com.belrovik.onetouch.common.wrapper.DefaultBaseAdapter;
import com.belrovik.onetouch.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DelegationEditTypeLayout extends LinearLayout {
    MainActivity activity;
    Adapter adapter;
    RobotoTextView tv_select_all;
    ListView lv_detail;
    /**
     * This holds the same DelegationType objects as the caller's list, so flags written here
     * change those objects too.
     */
    List<DelegationType> list = new ArrayList<>();

    public DelegationEditTypeLayout(Context context) {
        super(context);
        init();
    }

    public DelegationEditTypeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DelegationEditTypeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.delegation_edit_application_layout, this);

        tv_select_all = (RobotoTextView) view.findViewById(R.id.tv_select_all);
        lv_detail = (ListView) view.findViewById(R.id.lv_detail);

        tv_select_all.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DelegationEditFragment.onDataChanged();
                // Both directions clear every item flag, so turning select-all off leaves nothing
                // selected.
                setSelectAll(!isSelectAll);

                updateView();
            }
        });

        adapter = new Adapter();
        lv_detail.setAdapter(adapter);
    }

    public void init(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * isSelectAll is not reset here, so a select-all mode from an earlier list stays on.
     */
    public void update(List<DelegationType> list) {
        this.list.clear();
        this.list.addAll(list);
        adapter.notifyDataSetChanged();
        if (this.list.size() > 0) {
            tv_select_all.setVisibility(View.VISIBLE);
        } else {
            tv_select_all.setVisibility(View.GONE);
        }
        checkIsAllSelect();
    }

    /**
     * For example, with three items all flagged, setSelectAll(true) clears the three flags and
     * turns select-all on. With a single flagged item, the flag stays and the mode does not
     * change.
     */
    private void checkIsAllSelect() {
        // With zero or one item, the list never switches to select-all; the view is only redrawn.
        if (list.size() <= 1) {
            updateView();
            return;
        }

        boolean isAllSelect = true;
        for (DelegationType type : list) {
            if (!type.isSelected) {
                isAllSelect = false;
                break;
            }
        }
        if (isAllSelect) {
            setSelectAll(true);
        }

        updateView();
    }

    boolean isSelectAll;
    private void setSelectAll(boolean isSelectAll) {
        this.isSelectAll = isSelectAll;
        // reset all selected
        for (DelegationType type : list) {
            type.isSelected = false;
        }
    }

    private void updateView() {
        tv_select_all.setSelected(isSelectAll);
        if (isSelectAll) {
            tv_select_all.setTypeBold();
        } else {
            tv_select_all.setTypeRegular();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * In select-all mode every item is added; otherwise only the flagged ones are. An empty result
     * tells submit to leave out this kind of delegation.
     */
    public JSONArray getJson() {
        JSONArray array = new JSONArray();
        for (DelegationType type : list) {
            if (isSelectAll || type.isSelected) {
                array.put(type.getJson());
            }
        }
        return array;
    }

    class Adapter extends DefaultBaseAdapter<DelegationType> {
        @Override
        public List<DelegationType> getList() {
            return DelegationEditTypeLayout.this.list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, final DelegationType item) {
            // A new row is inflated on every call; convertView is not reused.
            convertView = LayoutInflater.from(DelegationEditTypeLayout.this.getContext()).inflate(R.layout.delegation_edit_lv_delegation_item, null);
            RobotoTextView tv_name = (RobotoTextView) convertView.findViewById(R.id.tv_name);
            tv_name.setText(item.getName());

            // In select-all mode each row shows as selected in dark grey, whatever its own flag,
            // since those flags are all false.
            if (isSelectAll) {
                tv_name.setSelected(true);
                tv_name.setTextColor(DelegationEditTypeLayout.this.getResources().getColor(R.color.dark_grey));
            } else {
                tv_name.setSelected(item.isSelected);
                tv_name.setEnabled(true);
                if (item.isSelected) {
                    tv_name.setTypeBold();
                    tv_name.setTextColor(DelegationEditTypeLayout.this.getResources().getColor(R.color.c_2fafe4));
                } else {
                    tv_name.setTypeRegular();
                    tv_name.setTextColor(DelegationEditTypeLayout.this.getResources().getColor(R.color.black));
                }
            }

            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    DelegationEditFragment.onDataChanged();
                    // In select-all mode every flag is already false, so a tap leaves only the
                    // tapped item selected. For example, with select-all on over A, B and C,
                    // tapping B leaves just B.
                    isSelectAll = false;
                    item.isSelected = !item.isSelected;
                    checkIsAllSelect();
                }
            });

            return convertView;
        }
    }
}
