/*
 * Shows a shipment item's tracking events grouped by color, and collects the user's edits until
 * one save request sends them. onCreateView copies the response's colors into colorList.
 * ColorAdapter then draws one row per color, and each row holds a nested EventAdapter over that
 * color's events. EventAdapter draws either a plan/actual date row or an additional field
 * (dropdown, numeric, text or date). Each edit records a pending change in updatedShipmentItems or
 * updatedShipmentAdditionalItems and keeps the event's first value to compare against. Saving
 * posts both lists; then reloadShipmentItemDetail refetches the colors and clears them. Picking
 * another template triggers the same reload, using the code kept in the static
 * TrackingDetailFragment.template_code, while hasChange and MainActivity.canLeave make back
 * navigation ask first when edits are unsaved.
 */
package com.belrovik.onetouch.main.tracking;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetShipmentItemColorDetailResponse;
import com.belrovik.onetouch.common.model.internal.AdditionalFieldDropdown;
import com.belrovik.onetouch.common.model.internal.EventStatus;
import com.belrovik.onetouch.common.model.internal.ShipmentItemEvent;
import com.belrovik.onetouch.common.model.internal.Template;
import com.belrovik.onetouch.common.model.internal.TrackingColor;
import com.belrovik.onetouch.common.model.internal.UpdatedShipmentAdditionalItem;
import com.belrovik.onetouch.common.model.internal.UpdatedShipmentItem;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.view.ChoiceSpinner;
import com.belrovik.onetouch.common.view.DefaultChoiceSpinnerController;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The nested adapters are inner classes, so they read and write this fragment's pending lists,
 * expansion state, date formats and header views directly.
 */
public class TrackingColorDetailFragment extends _AbstractMainFragment {
    /**
     * Set only by newInstance and never replaced. It fills the header, the template choices and
     * the info dialog. It also supplies the day limits for the plan/actual date picker and the
     * shipment_item_id used on every reload.
     */
    private GetShipmentItemColorDetailResponse orgResponse;
    /**
     * Backing list for ColorAdapter. A reload clears and refills this same list object, so the
     * adapter built in initView keeps seeing current data without being recreated.
     */
    private List<TrackingColor> colorList = new ArrayList<>();
    /**
     * Pending plan/actual date edits, at most one entry per event_id. A null date in an entry
     * means that date is not being changed, while an empty string sends a cleared date.
     */
    private ArrayList<UpdatedShipmentItem> updatedShipmentItems = new ArrayList<>();
    /**
     * Pending additional-field edits, one entry per detail id and row index.
     */
    private ArrayList<UpdatedShipmentAdditionalItem> updatedShipmentAdditionalItems = new ArrayList<>();
    /**
     * Templates offered by spin_templates. The index the spinner reports is looked up here, so
     * this list must stay in the same order as the label list built in initView.
     */
    private List<Template> templateArrayList = new ArrayList<>();

    /**
     * Header views. ColorAdapter.getView also writes to these four text views, not only initView.
     */
    TextView tv_save, tv_customer, tv_po, tv_delivery, tv_article;
    RelativeLayout rl_color;
    ListView lv_main;
    ColorAdapter colorAdapter;
    ImageView iv_info;
    ChoiceSpinner spin_templates;
    /**
     * Told with an empty string whenever back navigation leaves this page, both after a confirmed
     * discard and when nothing was changed.
     */
    OnItemUpdatedListener onItemUpdatedListener;

    /**
     * Set in initView only; the date pickers below each build their own Calendar.
     */
    Calendar calendar;
    /**
     * Set by onDataChanged on every edit and reset only by reloadShipmentItemDetail; onBackPressed
     * reads it to decide whether to ask before leaving.
     */
    boolean hasChange = false;
    /**
     * Position of the row whose "before" panel is open, or -1 for none. It is paired with
     * expandingList, so only the row in that color's event list opens.
     */
    public Integer expandingPosistion = -1;
    /**
     * Event list that holds the open row.
     */
    private List<ShipmentItemEvent> expandingList;

    /**
     * Format for dates as shown: two-digit day, English three-letter month, two-digit year.
     */
    SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MMM-yy", Locale.ENGLISH);
    /**
     * Format of dates as they come from and go to the server: the same fields with a four-digit
     * year. The fixed English locale keeps month names the same on every device.
     */
    SimpleDateFormat apiFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);


    /**
     * Callback to the screen that opened this one; this class only ever passes it an empty string.
     */
    public interface OnItemUpdatedListener {
        public void OnUpdated(String code);
    }

    /**
     * The fields are assigned directly rather than through arguments. onCreateView and initView
     * read orgResponse straight away, so the fragment must be created through this method.
     */
    public static Fragment newInstance(GetShipmentItemColorDetailResponse orgResponse, OnItemUpdatedListener onItemUpdatedListener) {
        TrackingColorDetailFragment f = new TrackingColorDetailFragment();
        f.orgResponse = orgResponse;
        f.onItemUpdatedListener = onItemUpdatedListener;
        return f;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment returns this view and the system attaches it.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.tracking_color_detail_fragment, null);
        // Fills colorList before initView attaches the adapter to it, so the first layout already
        // has rows.
        colorList.addAll(orgResponse.colors);
        // findViewById must run before initView, because initView uses every view bound there.
        findViewById(view);
        initView();
        return view;
    }


    /**
     * Binds the header, save button, info icon, template spinner and color list from the fragment
     * layout into the fields above.
     */
    protected void findViewById(ViewGroup root) {
        rl_color = (RelativeLayout) root.findViewById(R.id.rl_color);
        tv_save = (TextView) root.findViewById(R.id.tv_save);
        lv_main = (ListView) root.findViewById(R.id.lv_main);
        tv_customer = (TextView) root.findViewById(R.id.tv_customer);
        tv_po = (TextView) root.findViewById(R.id.tv_po);
        tv_delivery = (TextView) root.findViewById(R.id.tv_delivery);
        tv_article = (TextView) root.findViewById(R.id.tv_article);
        iv_info = (ImageView) root.findViewById(R.id.iv_info);
        spin_templates = (ChoiceSpinner) root.findViewById(R.id.spin_templates);
    }

    /**
     * Fills the header, wires the save and info actions, and sets up the template spinner. The
     * spinner starts on the response's current template and reloads the page when another one is
     * chosen.
     */
    protected void initView() {
        calendar = Calendar.getInstance();

        // ColorAdapter.getView writes these same four views again from each color it draws. After
        // the list lays out, the header shows the values of the last color row rendered.
        tv_article.setText(orgResponse.article_number);
        tv_customer.setText(orgResponse.customer);
        tv_delivery.setText(orgResponse.delivery_date);
        tv_po.setText(orgResponse.po);

        spin_templates.setText(orgResponse.template_description);

        colorAdapter = new ColorAdapter(colorList);
        lv_main.setAdapter(colorAdapter);

        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save all modified data
                updateShipmentItemEvent();
            }
        });

        iv_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the response's event status list to InfoDialog, which is built and shown
                // on each tap.
                show_info_dialog(orgResponse.event_status);
            }
        });

        // The clear empties the list held before this assignment, not the response's templates,
        // which templateArrayList then refers to directly.
        templateArrayList.clear();
        templateArrayList = orgResponse.templates;
        // Stores the current template code in the static field shared with TrackingDetailFragment.
        // getShipmentItemColorDetail sends that field, so a reload uses whatever template was set
        // last.
        TrackingDetailFragment.template_code = orgResponse.template_code;
        spin_templates.setText(orgResponse.template_description);
        // With one template or none there is nothing to switch to, so the arrow is removed and the
        // spinner disabled.
        if (orgResponse.templates.size() > 1) {
            spin_templates.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_menu_downarrow_grey, 0);
            spin_templates.setDisable(false);
        } else {
            spin_templates.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            spin_templates.setDisable(true);
        }

        // Builds the labels in template order and finds the index of the current template code.
        // For example, with three templates where the second matches, nowIndex is 1; with no match
        // it stays -1.
        List<Object> contentList = new ArrayList<>();
        int nowIndex = -1;
        for (int i = 0; i < orgResponse.templates.size(); i++) {
            Template template = orgResponse.templates.get(i);
            contentList.add(template.template_description);
            // template_code is the receiver of equals here, so the response must carry a non-null
            // code.
            if (orgResponse.template_code.equals(template.template_code))
                nowIndex = i;
        }
        spin_templates.setContentList(contentList);
        // An index of -1 means the spinner holds no choice yet, so the current template is
        // selected; otherwise the label of the existing choice is written back from contentList.
        if (spin_templates.getChoiceIndex() == -1) {
            spin_templates.setChoice(nowIndex, true);
        } else {
            spin_templates.setText((CharSequence) contentList.get(spin_templates.getChoiceIndex()));
        }

        // Picking a template changes the shared code and reloads at once. The reload clears all
        // pending edits without the back-navigation prompt.
        spin_templates.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
            @Override
            public void onChoiceSelected(int index, Object choice) {
                // Indexing templateArrayList is valid because contentList was built from the same
                // templates in the same order.
                TrackingDetailFragment.template_code = templateArrayList.get(index).template_code;
                reloadShipmentItemDetail();
            }
        });
    }

    /**
     * Builds and shows InfoDialog over the given statuses, using the hosting activity as context.
     */
    private void show_info_dialog(List<EventStatus> list) {
        InfoDialog info = new InfoDialog(getActivity(), list);
        info.show();
    }

    /**
     * Every edit handler calls this. Clearing MainActivity.canLeave tells the activity that this
     * page holds unsaved edits.
     */
    private void onDataChanged() {
        hasChange = true;
        MainActivity.canLeave = false;
    }

    /**
     * Returning true keeps the fragment open while the dialog is up. On yes, canLeave is restored
     * before the fragment closes itself, then the listener is told. Without changes, returning
     * false leaves the normal back handling to the caller after the listener is told.
     */
    @Override
    protected boolean onBackPressed() {
        if (hasChange) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(R.string.tracking_back_warning)
                    .setNegativeButton(getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    MainActivity.canLeave = true;
                    FragmentHelper.closeTopFragment(getActivity());
                    onItemUpdatedListener.OnUpdated("");
                    dialog.dismiss();
                }
            }).create().show();
            return true;
        } else {
            onItemUpdatedListener.OnUpdated("");
            return false;
        }
    }

    /**
     * Reparses a server date and prints it with displayFormat, so the four-digit year becomes two
     * digits. Any text that fails to parse, including an empty string or null, gives the
     * placeholder "- -" because every exception is caught.
     */
    private String dataConvert(String date) {
        try {
            Date newDate = apiFormat.parse(date);
            String newDateStr = displayFormat.format(newDate);
            return newDateStr;
        } catch (Exception e) {
            return "- -";
        }
    }

    /**
     * One list row per color, each with its own nested ListView and EventAdapter. Edits in every
     * color write into the same fragment-level pending lists.
     */
    class ColorAdapter extends BaseAdapter {
        /**
         * Holds the same list object as the fragment's colorList, which is refilled in place on
         * reload.
         */
        List<TrackingColor> list = new ArrayList<>();
        /**
         * Views of the row being built; getView reassigns them on each call, so they point at the
         * last row drawn.
         */
        TextView tv_color;
        ListView lv_detail;
        EventAdapter eventAdapter;
        LinearLayout ll_main;

        public ColorAdapter(List<TrackingColor> list) {
            this.list = list;
        }


        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * getView reads the list by position directly, so item lookup returns null and every id is
         * 0.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * A new row is inflated on each call instead of reusing convertView, so each redraw also
         * builds a new EventAdapter. Edit state therefore has to live in the ShipmentItemEvent
         * objects, not in adapters or views.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final TrackingColor color = list.get(position);
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.tracking_color_detail_fragment_lv_item, null);
            tv_color = (TextView) convertView.findViewById(R.id.tv_color);
            lv_detail = (ListView) convertView.findViewById(R.id.lv_detail);
            ll_main = (LinearLayout) convertView.findViewById(R.id.ll_main);

            tv_article.setText(color.article_number);
            tv_customer.setText(color.customer);
            tv_delivery.setText(color.delivery_date);
            tv_po.setText(color.po);
            tv_color.setText(getContext().getString(R.string.tracking_color) + " - " + color.color);

            // Colors with no events hide the row body instead of showing an empty nested list.
            if (color.events.size() > 0) {
                ll_main.setVisibility(View.VISIBLE);
                eventAdapter = new EventAdapter(color.events);
                lv_detail.setAdapter(eventAdapter);
            } else {
                ll_main.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * Draws one color's events. Plain events get plan/actual date pickers; additional fields get a
     * dropdown, number box, text editor or date picker. Every editor stores the first value in the
     * event, records or drops a pending item by comparing with it, and redraws the rows.
     */
    class EventAdapter extends BaseAdapter {
        /**
         * The color's own events list, so changes made through list.get(position) change the
         * objects that colorList holds.
         */
        List<ShipmentItemEvent> list = new ArrayList<>();

        /**
         * Views of the row drawn last. date_onclick's listener writes to tv_plan_date and
         * tv_actual_date as they stand when the date is set.
         */
        TextView tv_description, tv_plan_date, tv_org_plan_date, tv_actual_date, tv_before_plan_date, tv_before_actual_date;
        ImageView iv_code;
        LinearLayout ll_before;

        // Only accepts a decimal number without leading zero; rejected input is dropped
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The edit is applied to a copy of the current text and the whole result is
                // tested. For example, typing 3 after 12 gives 123, which matches, so null keeps
                // the input. Typing 0 into an empty field gives 0, which fails, so "" drops it. An
                // integer part is optional, so .5 passes.
                StringBuilder builder = new StringBuilder(dest);
                builder.replace(dstart, dend, source.subSequence(start, end).toString());
                if (!builder.toString().matches("(([1-9]{1})([0-9]{0,3999})?)?(\\.[0-9]{0,4000})?")) {
                    // An empty source means a deletion. If deleting would leave an invalid text,
                    // such as removing the 1 from 10 and leaving 0, the deleted characters are
                    // returned so the deletion is undone.
                    if (source.length() == 0) {
                        return dest.subSequence(dstart, dend);
                    }
                    return "";
                }
                return null;
            }
        };

        /**
         * Keeps the given list itself, not a copy.
         */
        public EventAdapter(List<ShipmentItemEvent> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates a fresh row for every call and picks the layout from the event. A
         * non-additional event gets a date row. Otherwise a non-empty dropdown list comes first,
         * then any data_type other than Date (numeric or text), then the date editor. Each branch
         * sets ll_before, which the expand toggle at the end relies on.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ShipmentItemEvent shipmentItemEvent = list.get(position);
            if (!shipmentItemEvent.is_additional_field) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.tracking_detail_fragment_lv_item, null);

                tv_description = (TextView) convertView.findViewById(R.id.tv_description);
                tv_plan_date = (TextView) convertView.findViewById(R.id.tv_plan_date);
                tv_org_plan_date = (TextView) convertView.findViewById(R.id.tv_org_plan_date);
                tv_actual_date = (TextView) convertView.findViewById(R.id.tv_actual_date);
                tv_before_plan_date = (TextView) convertView.findViewById(R.id.tv_before_plan_date);
                tv_before_actual_date = (TextView) convertView.findViewById(R.id.tv_before_actual_date);
                iv_code = (ImageView) convertView.findViewById(R.id.iv_code);
                ll_before = (LinearLayout) convertView.findViewById(R.id.ll_before);

                // The before dates come from before_plan_date and before_actual_date, which
                // date_onclick sets on the first edit.
                tv_description.setText(shipmentItemEvent.event_description);
                tv_before_plan_date.setText(dataConvert(shipmentItemEvent.before_plan_date));
                tv_before_actual_date.setText(dataConvert(shipmentItemEvent.before_actual_date));

                // original_plan_date may be null since TextUtils.isEmpty accepts null, while
                // plan_date and actual_date below must be non-null because length() is called on
                // them. Empty dates leave the views as inflated.
                if (!TextUtils.isEmpty(shipmentItemEvent.original_plan_date)) {
                    tv_org_plan_date.setText(dataConvert(shipmentItemEvent.original_plan_date));
                }
                if (shipmentItemEvent.plan_date.length() > 0) {
                    tv_plan_date.setText(dataConvert(shipmentItemEvent.plan_date));
                }
                if (shipmentItemEvent.actual_date.length() > 0) {
                    tv_actual_date.setText(dataConvert(shipmentItemEvent.actual_date));
                }
                // Editable dates get the changed background only when both the need-update and
                // changed flags are set, which date_onclick always sets or clears together.
                if (!shipmentItemEvent.plan_date_read_only) {
                    if (shipmentItemEvent.planNeedUpdate && shipmentItemEvent.planChanged) {
                        tv_plan_date.setBackground(getResources().getDrawable(R.drawable.tracking_date_changed_background));
                    } else {
                        tv_plan_date.setBackground(getResources().getDrawable(R.drawable.tracking_date_background));
                    }
                    tv_plan_date.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the event's current plan_date, so after an edit the picker
                            // opens on the last picked date.
                            date_onclick(position, shipmentItemEvent.plan_date, true);
                        }
                    });
                } else {
                    // Read-only dates lose the tappable background and get no click listener.
                    tv_plan_date.setBackgroundResource(0);
                }

                if (!shipmentItemEvent.actual_date_read_only) {
                    if (shipmentItemEvent.actualNeedUpdate && shipmentItemEvent.actualChanged) {
                        tv_actual_date.setBackground(getResources().getDrawable(R.drawable.tracking_date_changed_background));
                    } else {
                        tv_actual_date.setBackground(getResources().getDrawable(R.drawable.tracking_date_background));
                    }
                    tv_actual_date.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            date_onclick(position, shipmentItemEvent.actual_date, false);
                        }
                    });
                } else {
                    tv_actual_date.setBackgroundResource(0);
                }

                // status is the receiver of equals, so it must be non-null. Codes other than these
                // four leave the icon without a color filter.
                if (shipmentItemEvent.status.equals("U")) {
                    iv_code.setColorFilter(Color.YELLOW);
                } else if (shipmentItemEvent.status.equals("C")) {
                    iv_code.setColorFilter(Color.GREEN);
                } else if (shipmentItemEvent.status.equals("O")) {

                    iv_code.setColorFilter(Color.argb(255, 255, 165, 0));
                } else if (shipmentItemEvent.status.equals("D")) {
                    iv_code.setColorFilter(Color.RED);
                }
            } else  //is additional field
            {
                // A non-empty dropdown list takes priority over data_type.
                if (!shipmentItemEvent.additional_field_dropdown.isEmpty()) {    // have dropdown -> spinner
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.tracking_detail_fragment_dropdown_lv_item, null);
                    tv_description = (TextView) convertView.findViewById(R.id.tv_description);
                    ll_before = (LinearLayout) convertView.findViewById(R.id.ll_before);
                    tv_description.setText(shipmentItemEvent.additional_field_description);
                    TextView tv_before_text = (TextView) convertView.findViewById(R.id.tv_before_text);

                    final ChoiceSpinner spin_text = (ChoiceSpinner) convertView.findViewById(R.id.spin_text);
                    List<Object> contentList = new ArrayList<>();
                    for (AdditionalFieldDropdown additionalFieldDropdown : shipmentItemEvent.additional_field_dropdown) {
                        contentList.add(additionalFieldDropdown.description);
                    }
                    spin_text.setContentList(contentList);

                    // The before line shows the description of the dropdown entry whose code
                    // equals org_value; if none matches, it stays as inflated.
                    if (list.get(position).valueChanged) {
                        for (AdditionalFieldDropdown additionalFieldDropdown : shipmentItemEvent.additional_field_dropdown) {
                            if (additionalFieldDropdown.code.equals(list.get(position).org_value)) {
                                tv_before_text.setText(additionalFieldDropdown.description);
                            }
                        }
                    }

                    // Selects the entry whose code equals value. If codes repeat, the last match
                    // wins; with no match, no choice is set.
                    if (shipmentItemEvent.value != null) {
                        for (int i = 0; i < shipmentItemEvent.additional_field_dropdown.size(); i++) {
                            if (shipmentItemEvent.additional_field_dropdown.get(i).code.equals(shipmentItemEvent.value)) {
                                spin_text.setChoice(i, false);
                            }
                        }
                    }

                    if (!shipmentItemEvent.read_only) {
                        if (list.get(position).valueChanged) {
                            spin_text.setBackground(getResources().getDrawable(R.drawable.tracking_date_changed_background));
                        } else {
                            spin_text.setBackground(getResources().getDrawable(R.drawable.tracking_date_background));
                        }

                        spin_text.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {

                            @Override
                            public void onChoiceSelected(int index, Object choice) {
                                onDataChanged();

                                // org_value is captured only on the first change, so it keeps the
                                // server value through any number of edits.
                                if (list.get(position).valueChanged) {

                                } else {
                                    list.get(position).org_value = shipmentItemEvent.value;
                                }
                                list.get(position).valueChanged = true;


                                // With an empty org_value, every choice stays pending, even one
                                // that repeats the empty original.
                                if (!TextUtils.isEmpty(list.get(position).org_value) && shipmentItemEvent.additional_field_dropdown.get(index).code.equals(list.get(position).org_value)) {
                                    list.get(position).valueChanged = false;
                                    removeAdditionItem(shipmentItemEvent.additional_field_Code);
                                } else {
                                    UpdatedShipmentAdditionalItem item = new UpdatedShipmentAdditionalItem();
                                    item.additional_field_Code = shipmentItemEvent.additional_field_Code;
                                    item.level_code = shipmentItemEvent.level_code;
                                    item.shipment_item_detail_id = shipmentItemEvent.shipment_item_detail_id;
                                    item.value = shipmentItemEvent.additional_field_dropdown.get(index).code;
                                    // The row position as text is the index that addAdditionItem
                                    // matches on, together with the detail id.
                                    item.index = "" + position;
                                    addAdditionItem(item);
                                }

                                // value is written last so the next redraw selects the new entry.
                                // notifyDataSetChanged then redraws with the changed background.
                                list.get(position).value = shipmentItemEvent.additional_field_dropdown.get(index).code;
                                notifyDataSetChanged();
                            }
                        });

                    } else {
                        spin_text.setBackgroundResource(0);
                    }
                } else if (!shipmentItemEvent.data_type.equals("Date")) {     // text or numeric field
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.tracking_detail_fragment_additional_text_lv_item, null);
                    tv_description = (TextView) convertView.findViewById(R.id.tv_description);
                    ll_before = (LinearLayout) convertView.findViewById(R.id.ll_before);
                    tv_description.setText(shipmentItemEvent.additional_field_description);
                    final RelativeLayout rl_text = (RelativeLayout) convertView.findViewById(R.id.rl_text);
                    RelativeLayout rl_number = (RelativeLayout) convertView.findViewById(R.id.rl_number);
                    final RelativeLayout rl_layer = (RelativeLayout) convertView.findViewById(R.id.rl_layer);
                    final EditText et_number = (EditText) convertView.findViewById(R.id.et_number);
                    ImageView iv_number_btn = (ImageView) convertView.findViewById(R.id.iv_number_btn);
                    ImageView iv_text_btn = (ImageView) convertView.findViewById(R.id.iv_text_btn);
                    // The field starts unfocusable, so typing is only possible after iv_number_btn
                    // enables focus. The filter limits what can be typed to a plain decimal
                    // number.
                    et_number.setHorizontallyScrolling(false);
                    et_number.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    et_number.setFilters(new InputFilter[]{filter});
                    et_number.setFocusable(false);
                    final TextView tv_text = (TextView) convertView.findViewById(R.id.tv_text);
                    TextView tv_before_text = (TextView) convertView.findViewById(R.id.tv_before_text);
                    // rl_layer is shown on every redraw, which also ends any edit left open on
                    // this row.
                    rl_layer.setVisibility(View.VISIBLE);
                    if (shipmentItemEvent.data_type.equals("Numeric")) {     // Number layout
                        rl_number.setVisibility(View.VISIBLE);
                        rl_text.setVisibility(View.GONE);
                        et_number.setText(shipmentItemEvent.value);

                        if (list.get(position).valueChanged) {
                            tv_before_text.setText(list.get(position).org_value);
                        }
                        // Giving the layer a click listener makes it clickable, so taps on it are
                        // handled there and do nothing.
                        rl_layer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });

                        if (!shipmentItemEvent.read_only) {
                            if (list.get(position).valueChanged) {
                                et_number.setBackground(getResources().getDrawable(R.drawable.tracking_date_changed_background));
                            } else {
                                et_number.setBackground(getResources().getDrawable(R.drawable.tracking_date_background));
                            }
                            iv_number_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Focus must be enabled before requestFocus, or the request
                                    // fails. The cursor is then put at the end and the keyboard is
                                    // asked for.
                                    et_number.setFocusableInTouchMode(true);
                                    et_number.setFocusable(true);
                                    rl_layer.setVisibility(View.GONE);
                                    et_number.requestFocus();
                                    et_number.setSelection(et_number.getText().length());
                                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.showSoftInput(et_number, InputMethodManager.SHOW_IMPLICIT);
                                }
                            });
                            et_number.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                    // Only the Done action commits. Worked case: value 10, the
                                    // user types 12, so org_value becomes 10 and a pending item
                                    // with 12 is added. Typing 10 again equals org_value, so the
                                    // row is reset to the original and the pending item removed.
                                    // Other actions return false and are left to default handling.
                                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                                        if (list.get(position).valueChanged) {

                                        } else {
                                            list.get(position).org_value = shipmentItemEvent.value;
                                        }
                                        list.get(position).valueChanged = true;
                                        String text = et_number.getText().toString();

                                        // The comparison ignores case, and an empty org_value
                                        // always leaves the edit pending.
                                        if (!TextUtils.isEmpty(list.get(position).org_value) && list.get(position).org_value.equalsIgnoreCase(text.toString())) {
                                            list.get(position).valueChanged = false;
                                            list.get(position).value = list.get(position).org_value;
                                            removeAdditionItem(shipmentItemEvent.additional_field_Code);
                                        } else {
                                            UpdatedShipmentAdditionalItem item = new UpdatedShipmentAdditionalItem();
                                            item.additional_field_Code = shipmentItemEvent.additional_field_Code;
                                            item.level_code = shipmentItemEvent.level_code;
                                            item.shipment_item_detail_id = shipmentItemEvent.shipment_item_detail_id;
                                            item.value = text.toString();
                                            item.index = "" + position;
                                            addAdditionItem(item);
                                            list.get(position).value = text.toString();
                                        }
                                        // The redraw rebuilds this row unfocusable with the layer
                                        // shown again, ending the edit.
                                        et_number.clearFocus();
                                        onDataChanged();
                                        hideKeyboard();
                                        notifyDataSetChanged();
                                        return true;
                                    }
                                    return false;
                                }
                            });
                        }
                    } else {          // Text layout
                        // Text values are not edited in place; the button opens
                        // TrackingDetailTextFragment with the field's description and current
                        // value.
                        rl_text.setVisibility(View.VISIBLE);
                        rl_number.setVisibility(View.GONE);
                        tv_text.setText(shipmentItemEvent.value);
                        if (list.get(position).valueChanged) {
                            tv_before_text.setText(list.get(position).org_value);
                        }
                        if (!shipmentItemEvent.read_only) {
                            if (list.get(position).valueChanged) {
                                tv_text.setBackground(getResources().getDrawable(R.drawable.tracking_date_changed_background));
                            } else {
                                tv_text.setBackground(getResources().getDrawable(R.drawable.tracking_date_background));
                            }
                            iv_text_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The callback follows the numeric rule: the first value is
                                    // kept in org_value, and a result equal to it, ignoring case,
                                    // drops the pending item. For example, "abc" against "ABC"
                                    // counts as unchanged.
                                    Fragment f = TrackingDetailTextFragment.newInstance(shipmentItemEvent.additional_field_description, shipmentItemEvent.value, new TrackingDetailTextFragment.OnItemUpdatedListener() {
                                        @Override
                                        public void OnUpdated(String code) {
                                            if (list.get(position).valueChanged) {

                                            } else {
                                                list.get(position).org_value = shipmentItemEvent.value;
                                            }
                                            list.get(position).valueChanged = true;

                                            if (!TextUtils.isEmpty(list.get(position).org_value) && list.get(position).org_value.equalsIgnoreCase(code)) {
                                                list.get(position).valueChanged = false;
                                                list.get(position).value = list.get(position).org_value;
                                                removeAdditionItem(shipmentItemEvent.additional_field_Code);
                                            } else {
                                                UpdatedShipmentAdditionalItem item = new UpdatedShipmentAdditionalItem();
                                                item.additional_field_Code = shipmentItemEvent.additional_field_Code;
                                                item.level_code = shipmentItemEvent.level_code;
                                                item.shipment_item_detail_id = shipmentItemEvent.shipment_item_detail_id;
                                                item.value = code;
                                                item.index = "" + position;
                                                addAdditionItem(item);
                                                list.get(position).value = code;
                                            }
                                            onDataChanged();
                                            notifyDataSetChanged();
                                        }
                                    });
                                    // Opened as a child fragment; this row's state changes only
                                    // when its callback runs.
                                    FragmentHelper.startChildFragment(getActivity(), f);
                                }
                            });
                        }
                    }
                } else{//data type date
                    // tv_date shows value exactly as stored, with no conversion through
                    // dataConvert.
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.tracking_detail_fragment_additional_date_lv_item, null);
                    tv_description = (TextView) convertView.findViewById(R.id.tv_description);
                    ll_before = (LinearLayout) convertView.findViewById(R.id.ll_before);
                    final TextView tv_before_text = (TextView) convertView.findViewById(R.id.tv_before_text);

                    tv_description.setText(shipmentItemEvent.additional_field_description);
                    final TextView tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                    tv_date.setText(shipmentItemEvent.value);

                    if (list.get(position).valueChanged) {
                        // "- -" stands in for an empty original so the before line is not blank.
                        tv_before_text.setText(TextUtils.isEmpty(list.get(position).org_value) ? "- -" : list.get(position).org_value);
                    }
                    if (!shipmentItemEvent.read_only) {
                        if (list.get(position).valueChanged) {
                            tv_date.setBackground(getResources().getDrawable(R.drawable.tracking_date_changed_background));
                        } else {
                            tv_date.setBackground(getResources().getDrawable(R.drawable.tracking_date_background));
                        }
                        tv_date.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final Calendar cal = Calendar.getInstance();
                                try {
                                    // The picker starts from the last edited value, or the server
                                    // value when unchanged. If that value does not parse, cal
                                    // stays at the current time and the dialog still opens.
                                    String value = (list.get(position).valueChanged == false) ? shipmentItemEvent.value : list.get(position).value;
                                    cal.setTime(apiFormat.parse(value));
                                    cal.set(java.util.Calendar.HOUR_OF_DAY, cal.getMinimum(java.util.Calendar.HOUR_OF_DAY));
                                    cal.set(java.util.Calendar.MINUTE, cal.getMinimum(java.util.Calendar.MINUTE));
                                    cal.set(java.util.Calendar.SECOND, cal.getMinimum(java.util.Calendar.SECOND));
                                    cal.set(java.util.Calendar.MILLISECOND, cal.getMinimum(java.util.Calendar.MILLISECOND));
                                } catch (Exception e) {
                                }
                                // Passes 0, 0 and true where date_onclick passes the response's
                                // future and past day limits and its plan flag.
                                new DatePickerDialogPlus(getContext(),
                                        new DatePickerDialog.OnDateSetListener() {
                                            @Override
                                            public void onDateSet(DatePicker datePicker, int year, int year_month, int day_month) {
                                                if (list.get(position).valueChanged) {

                                                } else {
                                                    list.get(position).org_value = shipmentItemEvent.value;
                                                }
                                                list.get(position).valueChanged = true;
                                                // year 0 means the date was cleared
                                                Boolean is_delete = false;
                                                if (year == 0) {
                                                    is_delete = true;
                                                }
                                                // cal is set even when the date is cleared; its
                                                // value is only read in the non-clear branch.
                                                cal.set(year, year_month, day_month);

                                                // Clearing a field that was empty from the start
                                                // needs no update, so any pending item is dropped.
                                                // Otherwise an empty value is queued to clear it on
                                                // the server.
                                                if (is_delete) {
                                                    list.get(position).value = "";
                                                    if (TextUtils.isEmpty(list.get(position).org_value)) {
                                                        list.get(position).valueChanged = false;
                                                        removeAdditionItem(shipmentItemEvent.additional_field_Code);
                                                    } else {
                                                        UpdatedShipmentAdditionalItem item = new UpdatedShipmentAdditionalItem();
                                                        item.additional_field_Code = shipmentItemEvent.additional_field_Code;
                                                        item.level_code = shipmentItemEvent.level_code;
                                                        item.shipment_item_detail_id = shipmentItemEvent.shipment_item_detail_id;
                                                        item.value = "";
                                                        item.index = "" + position;
                                                        addAdditionItem(item);
                                                    }

                                                } else {
                                                    // apiFormat writes the month in mixed case while
                                                    // value is stored upper-cased below, so the
                                                    // comparison ignores case.
                                                    if (!TextUtils.isEmpty(list.get(position).org_value) && list.get(position).org_value.equalsIgnoreCase(apiFormat.format(cal.getTime()))) {
                                                        list.get(position).valueChanged = false;
                                                        list.get(position).value = list.get(position).org_value;
                                                        removeAdditionItem(shipmentItemEvent.additional_field_Code);
                                                    } else {

                                                        UpdatedShipmentAdditionalItem item = new UpdatedShipmentAdditionalItem();
                                                        item.additional_field_Code = shipmentItemEvent.additional_field_Code;
                                                        item.level_code = shipmentItemEvent.level_code;
                                                        item.shipment_item_detail_id = shipmentItemEvent.shipment_item_detail_id;
                                                        item.value = apiFormat.format(cal.getTime());
                                                        item.index = "" + position;
                                                        addAdditionItem(item);

                                                        // The upper-cased value is what the next redraw
                                                        // shows, since notifyDataSetChanged rebuilds this
                                                        // row from value right after.
                                                        list.get(position).value = apiFormat.format(cal.getTime()).toUpperCase();
                                                        tv_date.setText(dataConvert((displayFormat.format(cal.getTime()))).toUpperCase());
                                                    }
                                                }
                                                onDataChanged();
                                                notifyDataSetChanged();
                                            }
                                        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, true).show();
                            }
                        });
                    } else {
                        tv_date.setBackgroundResource(0);
                    }
                }
            }

            // Toggles the before panel. Tapping row 2 of color A opens it; tapping row 2 of color
            // B moves it because the list differs; tapping row 2 of A while it is open closes it
            // by resetting the position to -1.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Comparing the list by identity keeps the same position in another color's
                    // list from opening too.
                    if (expandingPosistion != position || expandingList != list) {
                        expandingPosistion = position;
                        expandingList = list;
                    } else {
                        expandingPosistion = -1;
                    }
                    notifyDataSetChanged();
                }
            });
            // Every branch above sets ll_before, so the panel can be shown or hidden whatever kind
            // of row this is.
            if (expandingPosistion == position && expandingList == list) {
                ll_before.setVisibility(View.VISIBLE);
            } else {
                ll_before.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Pending additional-field edits are keyed by shipment_item_detail_id and index, which is
         * the row position as a string. A later edit to the same row replaces the earlier entry,
         * so only the newest value is sent.
         */
        private void addAdditionItem(UpdatedShipmentAdditionalItem item) {
            // The empty check only skips the search; both paths append a new item when no entry
            // matches.
            if (!updatedShipmentAdditionalItems.isEmpty()) {
                Boolean haveTheItem = false;
                for (int i = 0; i < updatedShipmentAdditionalItems.size(); i++) {
                    // Ids are compared as text via String.valueOf, so equal ids of any type match.
                    // For example, two edits to row 3 of detail 7 leave one entry holding the
                    // second value.
                    if (updatedShipmentAdditionalItems.get(i).index.equals(item.index)
                            && String.valueOf(updatedShipmentAdditionalItems.get(i).shipment_item_detail_id).equals(String.valueOf(item.shipment_item_detail_id))) {
                        updatedShipmentAdditionalItems.set(i, item);
                        haveTheItem = true;
                        break;
                    }
                }
                if (!haveTheItem) {
                    updatedShipmentAdditionalItems.add(item);
                }
            } else {
                updatedShipmentAdditionalItems.add(item);
            }
        }

        /**
         * Opens the picker for a plan date (plan true) or an actual date (plan false) of the event
         * at position. A null date would fail at equals. An empty date starts the picker on today.
         * Any exception, such as an unparsable date, is caught and no dialog is shown.
         */
        protected void date_onclick(final int position, String date, final Boolean plan) {
            try {
                final Calendar cal = Calendar.getInstance();
                if (!date.equals("")) {
                    cal.setTime(apiFormat.parse(date));
                    // Time fields are zeroed so the calendar holds only the parsed day.
                    cal.set(java.util.Calendar.HOUR_OF_DAY, cal.getMinimum(java.util.Calendar.HOUR_OF_DAY));
                    cal.set(java.util.Calendar.MINUTE, cal.getMinimum(java.util.Calendar.MINUTE));
                    cal.set(java.util.Calendar.SECOND, cal.getMinimum(java.util.Calendar.SECOND));
                    cal.set(java.util.Calendar.MILLISECOND, cal.getMinimum(java.util.Calendar.MILLISECOND));
                }
                DatePickerDialogPlus dialog = new DatePickerDialogPlus(getContext(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int year_month, int day_month) {
                                // year 0 means the date was cleared
                                Boolean is_delete = false;
                                if (year == 0) {
                                    is_delete = true;
                                }

                                cal.set(year, year_month, day_month);
                                if (plan) {
                                    // before_plan_date is captured only on the first change, so
                                    // later edits keep comparing against the server value.
                                    if (list.get(position).planChanged) {

                                    } else {
                                        list.get(position).before_plan_date = list.get(position).plan_date;
                                    }

                                    // Clearing a date that existed queues an empty plan date.
                                    // Clearing one that was already empty cancels any pending plan
                                    // change instead.
                                    if (is_delete) {
                                        if (!list.get(position).before_plan_date.equals("")) {
                                            list.get(position).planChanged = true;
                                            list.get(position).planNeedUpdate = true;
                                            updateItem(list.get(position).event_id, "", null);
                                        } else {
                                            list.get(position).planNeedUpdate = false;
                                            list.get(position).planChanged = false;
                                            list.get(position).before_plan_date = "";
                                            removeItem(true, list.get(position).event_id);
                                        }
                                        list.get(position).plan_date = "";
                                        tv_plan_date.setText("");
                                    } else {
                                        // Worked case: the server value is set as the before date
                                        // and the user picks another day, so an update with the
                                        // new day is queued. Picking the server day again matches,
                                        // so the flags reset and the pending plan date is removed.
                                        if (!apiFormat.format(cal.getTime()).equalsIgnoreCase(list.get(position).before_plan_date)) {
                                            list.get(position).planChanged = true;
                                            list.get(position).planNeedUpdate = true;
                                            updateItem(list.get(position).event_id, apiFormat.format(cal.getTime()), null);
                                        } else {
                                            list.get(position).planNeedUpdate = false;
                                            list.get(position).planChanged = false;
                                            list.get(position).before_plan_date = "";
                                            removeItem(true, list.get(position).event_id);
                                        }
                                        list.get(position).plan_date = apiFormat.format(cal.getTime());
                                        tv_plan_date.setText(dataConvert(displayFormat.format(cal.getTime())));
                                    }
                                } else {
                                    // Same rule as the plan branch, using the actual-date fields
                                    // and passing null for the plan date.
                                    if (list.get(position).actualChanged) {

                                    } else {
                                        list.get(position).before_actual_date = list.get(position).actual_date;
                                    }

                                    if (is_delete) {
                                        if (!list.get(position).before_actual_date.equals("")) {
                                            list.get(position).actualChanged = true;
                                            list.get(position).actualNeedUpdate = true;
                                            updateItem(list.get(position).event_id, null, "");
                                        } else {
                                            list.get(position).actualChanged = false;
                                            list.get(position).actualNeedUpdate = false;
                                            list.get(position).before_actual_date = "";
                                            removeItem(false, list.get(position).event_id);
                                        }
                                        list.get(position).actual_date = "";
                                        tv_actual_date.setText("");
                                    } else {
                                        if (!apiFormat.format(cal.getTime()).equalsIgnoreCase(list.get(position).before_actual_date)) {
                                            list.get(position).actualChanged = true;
                                            list.get(position).actualNeedUpdate = true;
                                            updateItem(list.get(position).event_id, null, apiFormat.format(cal.getTime()));
                                        } else {
                                            list.get(position).actualChanged = false;
                                            list.get(position).actualNeedUpdate = false;
                                            list.get(position).before_actual_date = "";
                                            removeItem(false, list.get(position).event_id);
                                        }
                                        list.get(position).actual_date = apiFormat.format(cal.getTime());
                                        tv_actual_date.setText(dataConvert(displayFormat.format(cal.getTime())));
                                    }
                                }
                                notifyDataSetChanged();
                                // expanding is 0 when either date differs from its before value,
                                // and -1 otherwise.
                                if (list.get(position).planChanged || list.get(position).actualChanged) {
                                    list.get(position).expanding = 0;
                                } else {
                                    list.get(position).expanding = -1;
                                }
                                onDataChanged();
                            }
                        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), orgResponse.actual_date_future_days, orgResponse.actual_date_pass_days, plan);
                dialog.show();
            } catch (Exception e) {

            }
        }

        /**
         * Removes the pending additional entry whose field code matches and which belongs to a
         * row of this list; otherwise the list is left as it is.
         */
        private void removeAdditionItem(String additional_field_Code) {
            // Only the first match is removed, and the row index is not compared, unlike in
            // addAdditionItem.
            if (updatedShipmentAdditionalItems.isEmpty()) {
                return;
            }
            for (int i = 0; i < updatedShipmentAdditionalItems.size(); i++) {
                UpdatedShipmentAdditionalItem pending = updatedShipmentAdditionalItems.get(i);
                if (pending.additional_field_Code.equals(additional_field_Code) && isInList(pending)) {
                    updatedShipmentAdditionalItems.remove(i);
                    return;
                }
            }
        }

        /**
         * True when this adapter's list holds an additional field with the same code and detail
         * id. This keeps removals in one color from touching pending items that belong to another
         * color.
         */
        private boolean isInList(UpdatedShipmentAdditionalItem pending) {
            for (ShipmentItemEvent e : list) {
                if (e.is_additional_field && TextUtils.equals(e.additional_field_Code, pending.additional_field_Code)
                        && String.valueOf(e.shipment_item_detail_id).equals(String.valueOf(pending.shipment_item_detail_id))) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Merges into the entry for the same event_id. A null argument leaves that date untouched,
         * so setting a plan date and then an actual date for one event gives a single entry
         * carrying both.
         */
        private void updateItem(String eventID, String plan_date, String actual_date) {
            UpdatedShipmentItem item = new UpdatedShipmentItem();
            item.event_id = eventID;
            item.plan_date = plan_date;
            item.actual_date = actual_date;
            if (updatedShipmentItems.isEmpty()) {
                updatedShipmentItems.add(item);
            } else {
                Boolean haveTheItem = false;
                for (int i = 0; i < updatedShipmentItems.size(); i++) {
                    // event_id is the receiver of equals here, so stored entries must have a
                    // non-null event id.
                    if (updatedShipmentItems.get(i).event_id.equals(eventID)) {
                        haveTheItem = true;
                        if (plan_date != null) {
                            updatedShipmentItems.get(i).plan_date = plan_date;
                        }
                        if (actual_date != null) {
                            updatedShipmentItems.get(i).actual_date = actual_date;
                        }
                        break;
                    }
                }
                if (!haveTheItem) {
                    updatedShipmentItems.add(item);
                }
            }
        }

        /**
         * Clears one date of the event's entry and removes the entry once both dates are null. For
         * example, an entry with only a plan date disappears when the plan change is undone, while
         * one with both keeps its actual date.
         */
        private void removeItem(Boolean is_plan_date, String eventID) {
            if (updatedShipmentItems.isEmpty())
                return;
            for (int i = 0; i < updatedShipmentItems.size(); i++) {
                if (updatedShipmentItems.get(i).event_id.equals(eventID)) {
                    if (is_plan_date) {
                        updatedShipmentItems.get(i).plan_date = null;
                    } else {
                        updatedShipmentItems.get(i).actual_date = null;

                    }
                    if (updatedShipmentItems.get(i).plan_date == null && updatedShipmentItems.get(i).actual_date == null) {
                        updatedShipmentItems.remove(i);
                        break;
                    }
                    break;
                }
            }
        }

    }

    /**
     * Refetches the colors for the shipment item with the shared template code. The response
     * refills colorList in place and redraws, which also rebuilds every EventAdapter from the new
     * events.
     */
    private void getShipmentItemColorDetail(String shipment_item_id) {
        APIService.getOTSShipmentColorDetail(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object data, String responsePath) {
                GetShipmentItemColorDetailResponse response = (GetShipmentItemColorDetailResponse) data;
                colorList.clear();
                colorList.addAll(response.colors);
                colorAdapter.notifyDataSetChanged();
            }
        }), getToken(), "3.2", getUserCode(), shipment_item_id, TrackingDetailFragment.template_code);
    }

    /**
     * The pending lists and change flags are cleared right away, before the response arrives; the
     * callback only replaces the colors.
     */
    private void reloadShipmentItemDetail() {
        getShipmentItemColorDetail(orgResponse.shipment_item_id);
        hasChange = false;
        MainActivity.canLeave = true;
        updatedShipmentItems.clear();
        updatedShipmentAdditionalItems.clear();
    }

    /**
     * Does nothing when no edits are pending. Otherwise both lists go out in one request, and a
     * successful response reloads the page, which clears them.
     */
    private void updateShipmentItemEvent() {
        if (!updatedShipmentItems.isEmpty() || !updatedShipmentAdditionalItems.isEmpty()) {
            APIService.updateOTSShipmentItemEvent(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
                @Override
                public void onResponse(Object data, String responsePath) {
                    reloadShipmentItemDetail();
                }
            }), getToken(), "3.2", getUserCode(), TrackingDetailFragment.getUpdateItemsJson(updatedShipmentItems, updatedShipmentAdditionalItems));
        }
    }

    /**
     * The base fragment is told to hide the menu for this page.
     */
    @Override
    protected boolean isMenuDisplay() {
        return false;
    }

    /**
     * Marks this page as part of the tracking section for the base fragment.
     */
    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_TRACKING;
    }

    /**
     * Reports this fragment as a detail page to the base fragment.
     */
    @Override
    protected boolean isDetailPage() {
        return true;
    }


}
