/*
 * Shows one shipment item's tracking detail and lets the user edit it: header fields, a template
 * chooser, and a list with event rows (plan and actual dates) and additional-field rows (dropdown,
 * date, numeric or text values). Edits change the ShipmentItemEvent objects in list and are queued
 * in two pending lists, updatedShipmentItems for dates and updatedShipmentAdditionalItems for
 * field values. Save turns both lists into one JSON array and sends it, then
 * reloadShipmentItemDetail clears the pending state and fetches the detail again. The response
 * callback rebuilds org_list and list, swaps orgResponse and reruns initView. Changing template or
 * updating colors goes through the same reload. The fragment must come from newInstance, because
 * onCreateView reads orgResponse and user_code right away.
 */
package com.belrovik.onetouch.main.tracking;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetShipmentItemColorDetailResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetShipmentItemDetailResponse;
import com.belrovik.onetouch.common.model.internal.AdditionalFieldDropdown;
import com.belrovik.onetouch.common.model.internal.EventStatus;
import com.belrovik.onetouch.common.model.internal.ShipmentItemEvent;
import com.belrovik.onetouch.common.model.internal.Template;
import com.belrovik.onetouch.common.model.internal.UpdatedShipmentAdditionalItem;
import com.belrovik.onetouch.common.model.internal.UpdatedShipmentItem;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.view.ChoiceSpinner;
import com.belrovik.onetouch.common.view.DefaultChoiceSpinnerController;
import com.belrovik.onetouch.common.view.OpenSansTextView;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class TrackingDetailFragment extends _AbstractMainFragment{
    /**
     * Set by newInstance and replaced by each reload response; initView and the network calls read
     * the current one.
     */
    private GetShipmentItemDetailResponse orgResponse;
    /**
     * Rows the adapter shows, taken from org_list. Listeners capture a row position and index back
     * into this list, so it must not be rebuilt between binding a row and its callback firing.
     */
    private List<ShipmentItemEvent> list=new ArrayList<>();
    /**
     * Every event of the last response, completed ones included; list is always derived from it.
     */
    private List<ShipmentItemEvent> org_list=new ArrayList<>();
    /**
     * Pending date edits, at most one entry per event_id. In an entry a null date means that side
     * is untouched and "" means the date was cleared.
     */
    private ArrayList<UpdatedShipmentItem> updatedShipmentItems = new ArrayList<>();
    /**
     * Pending additional-field edits; addAdditionItem keeps at most one entry per
     * additional_field_Code.
     */
    private ArrayList<UpdatedShipmentAdditionalItem> updatedShipmentAdditionalItems = new ArrayList<>();
    /**
     * Set by onDataChanged after any edit, including one that reverts a value, and cleared only by
     * reloadShipmentItemDetail. Together with updatedShipmentItems it decides whether Back asks
     * first.
     */
    boolean hasChange=false;
    /**
     * initView points this at orgResponse.templates, so spinner index i selects
     * templateArrayList.get(i).
     */
    private List<Template> templateArrayList = new ArrayList<>();
    /**
     * Index of the template whose code equals the response's template_code; stays -1 when no
     * template matches.
     */
    private int defaultIndex = -1;
    /**
     * Static, so its value is shared across instances. onCreateView resets it, initView loads it
     * from the response, the spinner overwrites it, and every detail or color request sends it.
     */
    public static String template_code;
    private ImageView iv_show_completed_arrow;
    private RelativeLayout rl_show_completed;
    private OpenSansTextView tv_show_completed_title;
    private String user_code;
    /**
     * When true, list holds completed events ahead of the incomplete ones; rl_show_completed flips
     * it.
     */
    private boolean isShowCompleted = false;

    /**
     * Assigns the fields straight onto the new instance. onCreateView and initView read them
     * without a null check, so they have to be set here first.
     */
    public static Fragment newInstance(GetShipmentItemDetailResponse response, String user_code){
        TrackingDetailFragment fragment=new TrackingDetailFragment();
        fragment.orgResponse=response;
        fragment.user_code=user_code;
        return fragment;
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_TRACKING;
    }

    @Override
    public void onResume(){
        super.onResume();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup root=(ViewGroup)inflater.inflate(R.layout.tracking_detail_fragment,null);
        // Clears any code left in the shared static by an earlier detail screen before initView
        // loads this response's code.
        template_code = null;
        // Appends, and the copy below filters from this snapshot. It matches the initial
        // isShowCompleted of false.
        org_list.addAll(orgResponse.events);
        List<ShipmentItemEvent> org_temp_list=new ArrayList<>(org_list);
        // The empty if-branch skips completed events. Example: events [A done, B open, C open]
        // give list [B, C].
        for (int i=0;i<org_temp_list.size();i++){
            if (org_temp_list.get(i).is_completed){
            }else {
                list.add(org_temp_list.get(i));
            }
        }

        // Must run before initView, which uses every bound view.
        findViewById(root);
        initView();
        return root;
    }

    ScrollView sv_main;
    LinearLayout ll_main;
    TextView tv_save;
    ListView lv_detail;
    ImageView iv_info;
    RelativeLayout rl_color;
    TextView tv_customer,tv_po,tv_delivery,tv_article;
    ChoiceSpinner spin_templates;

    @Override
    protected boolean isMenuDisplay() {
        return false;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }

    @Override
    protected boolean onBackPressed(){
        // Concatenates the flag and the emptiness test with no separator, e.g.
        // "haschange:falsetrue".
        Log("haschange:"+hasChange+updatedShipmentItems.isEmpty());
        // Only date edits are checked directly. Additional-field edits are covered because each
        // edit also goes through onDataChanged and sets hasChange. Returning true after showing
        // the dialog reports that Back was handled here.
        if(hasChange || !updatedShipmentItems.isEmpty()){
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.tracking_back_warning)
                    .setNegativeButton(getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Yes discards unsaved edits: canLeave is raised and the top fragment
                            // is closed without sending anything.
                            MainActivity.canLeave=true;
                            FragmentHelper.closeTopFragment(getActivity());
                            dialog.dismiss();
                        }
                    })
                    .create().show();
            return true;
        }else{
            return false;
        }
    }

    /**
     * Casts each view by its id. The layout must provide these exact types or the casts throw.
     */
    protected void findViewById(ViewGroup root){
        sv_main=(ScrollView)root.findViewById(R.id.sv_main);
        ll_main=(LinearLayout)root.findViewById(R.id.ll_main);
        tv_save=(TextView)root.findViewById(R.id.tv_save);
        rl_color=(RelativeLayout)root.findViewById(R.id.rl_color);
        tv_customer=(TextView)root.findViewById(R.id.tv_customer);
        tv_po = (TextView)root.findViewById(R.id.tv_po);
        tv_delivery=(TextView)root.findViewById(R.id.tv_delivery);
        tv_article=(TextView)root.findViewById(R.id.tv_article);
        lv_detail=(ListView)root.findViewById(R.id.lv_detail);
        iv_info=(ImageView)root.findViewById(R.id.iv_info);
        spin_templates = (ChoiceSpinner) root.findViewById(R.id.spin_templates);
        rl_show_completed=(RelativeLayout)root.findViewById(R.id.rl_show_completed);
        tv_show_completed_title=(OpenSansTextView)root.findViewById(R.id.tv_show_completed_title);
        iv_show_completed_arrow=(ImageView)root.findViewById(R.id.iv_show_completed_arrow);
    }

    /**
     * Created when the fragment is constructed, so the adapter exists before initView attaches it.
     * The date pickers use their own Calendar, not this field.
     */
    Adapter adapter=new Adapter();
    Calendar calendar;
    /**
     * Runs on first creation and again after every reload. Header text, spinner state, visibility
     * and all listeners are applied again from the current orgResponse.
     */
    protected void initView(){
        calendar = Calendar.getInstance();
        lv_detail.setAdapter(adapter);
        tv_article.setText(orgResponse.article_number);
        tv_customer.setText(orgResponse.customer);
        tv_delivery.setText(orgResponse.delivery_date);
        tv_po.setText(orgResponse.po);

        // The clear empties the list the field still points at, which is the previous response's
        // templates on a reload. The field is then re-pointed at the new response's list.
        templateArrayList.clear();
        templateArrayList = orgResponse.templates;
        template_code = orgResponse.template_code;
        spin_templates.setText(orgResponse.template_description);

        // With more than one template the spinner is enabled and shows a down arrow. With zero or
        // one it is disabled and shows no arrow.
        if(orgResponse.templates.size() > 1){
            spin_templates.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_menu_downarrow_grey, 0);
            spin_templates.setDisable(false);
        }else{
            spin_templates.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            spin_templates.setDisable(true);
        }

        List<String> templates = new ArrayList<>();
        // Descriptions are added in template order, so spinner positions line up with
        // templateArrayList. Example: templates [T1, T2, T3] with template_code T2 give
        // defaultIndex 1.
        for (int i =0 ; i< orgResponse.templates.size();i++){
            Template template = orgResponse.templates.get(i);
            templates.add(template.template_description);
            if (orgResponse.template_code.equals(template.template_code)){defaultIndex = i;}
        }

        spin_templates.setContentList(templates);

        // On the first build the spinner has no choice, so the response's template is selected. On
        // a reload the spinner keeps its index and only its text is refreshed from the new
        // descriptions.
        if (spin_templates.getChoiceIndex() == -1){
            spin_templates.setChoice(defaultIndex,true);
        }else{
            spin_templates.setText(templates.get(spin_templates.getChoiceIndex()));
        }

        // Picking a template stores its code in the static and reloads. The reload also drops any
        // pending edits without sending them.
        spin_templates.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
            @Override
            public void onChoiceSelected(int index, Object object) {
                template_code = templateArrayList.get(index).template_code;
                reloadShipmentItemDetail();
            }
        });

        // With no events the list is hidden. If there is also no color section, the whole main
        // block is hidden below.
        if(orgResponse.events.size()<1){
            lv_detail.setVisibility(View.GONE);
        }

        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateShipmentItemEvent();
            }
        });
        // The color row appears only when the response has colors; tapping it loads that item's
        // color detail.
        if(orgResponse.has_color){
            rl_color.setVisibility(View.VISIBLE);
            rl_color.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getShipmentItemColorDetail(orgResponse.shipment_item_id);
                }
            });
        }else{
            rl_color.setVisibility(View.GONE);
        }

        if(orgResponse.events.size()<1 && !orgResponse.has_color){
            ll_main.setVisibility(View.GONE);
        }

        iv_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_info_dialog(orgResponse.event_status);
            }
        });

        // Shows the completed-events toggle only if org_list holds a completed event.
        isHasCompletedEvent();
        rl_show_completed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is rebuilt from org_list on each toggle.
                if(!isShowCompleted){
                    isShowCompleted=true;
                    tv_show_completed_title.setText("Hide Completed Events");
                    iv_show_completed_arrow.setRotation(180);
                }else{
                    isShowCompleted=false;
                    tv_show_completed_title.setText("Show Completed Events");
                    iv_show_completed_arrow.setRotation(0);
                }
                fillListFromOrg();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Refills list from org_list: when completed events are shown they come first, followed by
     * the incomplete ones, each group in its original order.
     */
    private void fillListFromOrg() {
        list.clear();
        for (ShipmentItemEvent event : org_list) {
            // Example: org_list [A done, B open, C done, D open] gives [A, C, B, D] when shown and
            // [B, D] when hidden.
            if (isShowCompleted && event.is_completed) list.add(event);
        }
        for (ShipmentItemEvent event : org_list) {
            if (!event.is_completed) list.add(event);
        }
    }

  /**
   * Scans every event without stopping early and sets the toggle's visibility from the result.
   */
  private void isHasCompletedEvent(){
        boolean isHasCompletedEvent=false;

      for (ShipmentItemEvent event : org_list) {
          if (event.is_completed){
              isHasCompletedEvent=true;
          }
      }
      if (!isHasCompletedEvent){
          rl_show_completed.setVisibility(View.GONE);
      }else{
          rl_show_completed.setVisibility(View.VISIBLE);
      }
  }


    /**
     * Opens a dialog built from the response's event status list.
     */
    private void show_info_dialog(List<EventStatus> event_status) {
        new InfoDialog(getActivity(),event_status).show();
    }

    /**
     * Called after every edit, including one that puts a value back to its original. It marks the
     * screen dirty until the next reload.
     */
    private void onDataChanged(){
        hasChange=true;
        MainActivity.canLeave=false;
    }

    /**
     * Merges a date edit into the pending entry for event_id. A null argument leaves that side of
     * an existing entry alone, and "" records a clear. Example: pending {E1, plan P1, actual null}
     * followed by updateItem(E1, null, A1) gives {E1, P1, A1}. An unknown event_id adds a new
     * entry with the arguments as given.
     */
    private void updateItem(String event_id ,String plan_date, String actual_date){
        UpdatedShipmentItem item = new UpdatedShipmentItem();
        item.event_id = event_id;
        item.plan_date = plan_date;
        item.actual_date = actual_date;
        if(updatedShipmentItems.isEmpty()){
            updatedShipmentItems.add(item);
        }else{
            Boolean founded = false;
            for(int i=0;i<updatedShipmentItems.size();i++){
                if(updatedShipmentItems.get(i).event_id.equals(event_id)){
                    founded = true;
                    if(plan_date != null){
                        updatedShipmentItems.get(i).plan_date = plan_date;
                    }

                    if(actual_date != null){
                        updatedShipmentItems.get(i).actual_date = actual_date;
                    }
                    break;
                }
            }
            if(!founded){
                updatedShipmentItems.add(item);
            }
        }
    }

    /**
     * Drops one side of the pending entry for eventId, and removes the whole entry once both sides
     * are null. Example: {E1, P1, A1} with removeItem(true, E1) gives {E1, null, A1}; a later
     * removeItem(false, E1) removes it. An id that is not found changes nothing.
     */
    private void removeItem(Boolean isPlan,String eventId){
        if(updatedShipmentItems.isEmpty()){ return; }
        for(int i=0;i<updatedShipmentItems.size();i++){
            if(updatedShipmentItems.get(i).event_id.equals(eventId)){
                if(isPlan){
                    updatedShipmentItems.get(i).plan_date = null;

                }else{
                    updatedShipmentItems.get(i).actual_date = null;
                }

                if(updatedShipmentItems.get(i).plan_date == null && updatedShipmentItems.get(i).actual_date == null){
                    updatedShipmentItems.remove(i);
                }
                break;
            }
        }
    }

    /**
     * displayFormat uses a two-digit year for the screen and apiFormat a four-digit year for
     * stored and sent values. Both use English so month abbreviations don't depend on the device
     * locale.
     */
    SimpleDateFormat displayFormat= new SimpleDateFormat("dd-MMM-yy", Locale.ENGLISH);
    SimpleDateFormat apiFormat= new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
    /**
     * Position of the one row whose "before" section is open, or -1 for none. Opening another row
     * closes the previous one.
     */
    public Integer expandingPosistion = -1;

    /**
     * The row view fields point at the most recently built row. Every edit ends with
     * notifyDataSetChanged, which rebuilds all rows from list so the text shown follows the data.
     */
    class Adapter extends BaseAdapter {
        TextView tv_description,tv_org_plan_date,tv_plan_date,tv_actual_date,tv_before_plan_date,tv_before_actual_date;
        EditText et_text;
        LinearLayout ll_before;
        ImageView iv_code;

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
         * Opens a date picker for one event's plan or actual date. org_date is the current value.
         * When it is empty the picker starts on today; otherwise the value is parsed with
         * apiFormat and the time is reset to midnight. A parse failure is caught below and logged,
         * and then no picker opens.
         */
        protected void date_onclick(final int position, String org_date, final Boolean isPlanDate){
            try {
                final Calendar cal = Calendar.getInstance();
                if (!org_date.equals("")){
                    cal.setTime(apiFormat.parse(org_date));
                    cal.set(Calendar.HOUR_OF_DAY, cal.getMinimum(Calendar.HOUR_OF_DAY));
                    cal.set(Calendar.MINUTE, cal.getMinimum(Calendar.MINUTE));
                    cal.set(Calendar.SECOND, cal.getMinimum(Calendar.SECOND));
                    cal.set(Calendar.MILLISECOND, cal.getMinimum(Calendar.MILLISECOND));
                }

                // Besides the starting date, the response's future and past day limits and the
                // plan/actual flag are passed to the picker.
                new DatePickerDialogPlus(getContext(),new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // a year of 0 means the date was cleared
                        Boolean isClean = false;
                        if (year==0){
                            isClean =true;
                        }
                        // Also runs when clearing; the clear path below never reads cal.
                        cal.set(year,month,day);
                        if (isPlanDate){ // Plan Date
                            // before_plan_date captures the value from before the first edit, and
                            // later picks are compared with it. Example: plan P1, pick P2, so
                            // before is P1 and P2 is queued. Pick P1 again, so the flags clear,
                            // before resets to "" and the pending plan is dropped.
                            if(!list.get(position).planChanged){
                                list.get(position).before_plan_date = list.get(position).plan_date;
                            }
                            if (isClean){
                                // Clearing a date that existed before queues "" so the server
                                // clears it. Clearing one that was already empty leaves nothing
                                // pending.
                                if(!list.get(position).before_plan_date.equals("")){
                                    list.get(position).planChanged = true;
                                    list.get(position).planNeedUpdate = true;
                                    updateItem(list.get(position).event_id, "", null);
                                }else{
                                    list.get(position).planNeedUpdate = false;
                                    list.get(position).planChanged = false;
                                    list.get(position).before_plan_date = "";
                                    removeItem(true,list.get(position).event_id);
                                }
                                list.get(position).plan_date = "";
                                tv_plan_date.setText("");
                            }else{
                                // Compared ignoring case, so strings that differ only in the case
                                // of the month abbreviation count as the same date.
                                if(!apiFormat.format(cal.getTime()).equalsIgnoreCase(list.get(position).before_plan_date)) {
                                    list.get(position).planChanged = true;
                                    list.get(position).planNeedUpdate = true;
                                    updateItem(list.get(position).event_id, apiFormat.format(cal.getTime()), null);
                                }else{
                                    list.get(position).planNeedUpdate = false;
                                    list.get(position).planChanged = false;
                                    list.get(position).before_plan_date = "";
                                    removeItem(true,list.get(position).event_id);
                                }

                                list.get(position).plan_date = apiFormat.format(cal.getTime());
                                tv_plan_date.setText(dataConvert(displayFormat.format(cal.getTime())));
                            }
                        }else{// Actual Date
                            // Same capture, compare and revert flow as the plan branch, applied to
                            // the actual date.
                            if(!list.get(position).actualChanged){
                                list.get(position).before_actual_date = list.get(position).actual_date;
                            }

                            if (isClean){
                                if(!list.get(position).before_actual_date.equals("")){
                                    list.get(position).actualChanged = true;
                                    list.get(position).actualNeedUpdate = true;
                                    updateItem(list.get(position).event_id, null, "");
                                }else{
                                    list.get(position).actualNeedUpdate = false;
                                    list.get(position).actualChanged = false;
                                    list.get(position).before_actual_date = "";
                                    removeItem(false,list.get(position).event_id);
                                }
                                list.get(position).actual_date = "";
                                tv_actual_date.setText("");
                            }else{
                                if(!apiFormat.format(cal.getTime()).equalsIgnoreCase(list.get(position).before_actual_date)) {
                                    list.get(position).actualChanged = true;
                                    list.get(position).actualNeedUpdate = true;
                                    updateItem(list.get(position).event_id, null, apiFormat.format(cal.getTime()));
                                }else{
                                    list.get(position).actualChanged = false;
                                    list.get(position).actualNeedUpdate = false;
                                    list.get(position).before_actual_date = "";
                                    removeItem(false,list.get(position).event_id);
                                }

                                list.get(position).actual_date = apiFormat.format(cal.getTime());
                                tv_actual_date.setText(dataConvert(displayFormat.format(cal.getTime())));
                            }
                        }
                        adapter.notifyDataSetChanged();

                        // expanding is -1 when neither date differs from its captured value and 0
                        // otherwise. Row clicks then switch it between 0 and 1.
                        if (list.get(position).planChanged == false && list.get(position).actualChanged == false) {
                            list.get(position).expanding = -1;
                        }else{
                            list.get(position).expanding = 0;
                        }
                        onDataChanged();
                    }
                },cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH),orgResponse.actual_date_future_days,orgResponse.actual_date_pass_days,isPlanDate).show();
            }catch (Exception ex){
                Log("date::"+ex.toString());
            }
        }

        /**
         * Checks the whole resulting text, not only the typed characters. The candidate is built
         * by splicing source into dest and must match an optional integer part with no leading
         * zero, followed by an optional "." and digits. Both limits are 4000 digits. Examples:
         * "12.5" and ".5" pass, while "0" and "0.5" fail.
         */
        InputFilter filter = new InputFilter() {

            final int maxDigitsBeforeDecimalPoint=4000;
            final int maxDigitsAfterDecimalPoint=4000;

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder builder = new StringBuilder(dest);
                builder.replace(dstart, dend, source.subSequence(start, end).toString());
                final String REGEX="(([1-9]{1})([0-9]{0,"+(maxDigitsBeforeDecimalPoint-1)+"})?)?(\\.[0-9]{0,"+maxDigitsAfterDecimalPoint+"})?";
                if (!builder.toString().matches(REGEX)) {
                    // A rejected edit that inserts text returns "", which drops the input. A
                    // rejected deletion returns the removed span, which undoes it. Example:
                    // deleting the "1" of "105" would leave "05", so the deletion is undone.
                    // Returning null accepts the change.
                    if (source.length() == 0)
                        return dest.subSequence(dstart, dend);
                    return "";
                }
                return null;
            }
        };

        /**
         * Each call inflates a new layout chosen by row kind: an event row, a dropdown field, a
         * date field, or a text/numeric field. convertView is not reused, so every row binds its
         * listeners again.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Captured by the listeners. item is the same object as list.get(position) as long as
            // list has not been rebuilt.
            final ShipmentItemEvent item=list.get(position);
            View rootView;
            if(!item.is_additional_field){
                rootView = LayoutInflater.from(getContext()).inflate(R.layout.tracking_detail_fragment_lv_item,null);

                // tv_plan_date[original] / tv_plan_date / tv_before_plan_date
                // tv_actual_date[original] / tv_actual_date / tv_before_actual_date
                tv_description=(TextView)rootView.findViewById(R.id.tv_description);
                tv_plan_date=(TextView)rootView.findViewById(R.id.tv_plan_date);
                tv_actual_date=(TextView)rootView.findViewById(R.id.tv_actual_date);
                tv_before_plan_date=(TextView)rootView.findViewById(R.id.tv_before_plan_date);
                tv_before_actual_date=(TextView)rootView.findViewById(R.id.tv_before_actual_date);
                tv_org_plan_date=(TextView)rootView.findViewById(R.id.tv_org_plan_date);
                iv_code=(ImageView)rootView.findViewById(R.id.iv_code);
                ll_before=(LinearLayout)rootView.findViewById(R.id.ll_before);

                tv_description.setText(item.event_description);

                // dataConvert shows "- -" for an empty or unparseable captured value.
                tv_before_plan_date.setText(dataConvert(item.before_plan_date));
                tv_before_actual_date.setText(dataConvert(item.before_actual_date));

                if (!TextUtils.isEmpty(item.original_plan_date)){
                    tv_org_plan_date.setText(dataConvert(item.original_plan_date));
                }
                // Relies on plan_date and actual_date being non-null strings; empty ones leave the
                // layout's default text.
                if (item.plan_date.length() > 0){
                    tv_plan_date.setText(dataConvert(item.plan_date));
                }
                if (item.actual_date.length() > 0){
                    tv_actual_date.setText(dataConvert(item.actual_date));
                }

                // Editable dates get the highlight background only when the date is both changed
                // and pending. Read-only dates lose their background and get no click listener.
                if (!item.plan_date_read_only){
                    if (item.planNeedUpdate && item.planChanged){
                        tv_plan_date.setBackground(getResources().getDrawable(R.drawable.tracking_date_changed_background));
                    }else{
                        tv_plan_date.setBackground(getResources().getDrawable(R.drawable.tracking_date_background));
                    }
                    tv_plan_date.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Passes the plan date as it was when this row was bound. Each edit
                            // rebuilds the rows, so it reflects the latest value.
                            date_onclick(position,item.plan_date,true);
                        }
                    });
                }else{
                    tv_plan_date.setBackgroundResource(0);
                }

                if(!item.actual_date_read_only){
                    if (item.actualNeedUpdate && item.actualChanged){
                        tv_actual_date.setBackground(getResources().getDrawable(R.drawable.tracking_date_changed_background));
                    }else{
                        tv_actual_date.setBackground(getResources().getDrawable(R.drawable.tracking_date_background));
                    }
                    tv_actual_date.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            date_onclick(position,item.actual_date,false);
                        }
                    });
                }else{
                    tv_actual_date.setBackgroundResource(0);
                }

                // The status code picks the tint of the icon. A code other than these four leaves
                // the icon untinted.
                if (item.status.equals("U")){
                    iv_code.setColorFilter(0xFFFFFF00);
                }else if(item.status.equals("C")){
                    iv_code.setColorFilter(0xFF00FF00);
                }else if(item.status.equals("O")){
                    iv_code.setColorFilter(Color.argb(255,255,165, 0));
                }else if(item.status.equals("D")){
                    iv_code.setColorFilter(0xFFFF0000);
                }
            }else{
                // Fields with dropdown options use the spinner layout, whatever their data_type.
                if (! item.additional_field_dropdown.isEmpty()){
                    rootView = LayoutInflater.from(getContext()).inflate(R.layout.tracking_detail_fragment_dropdown_lv_item,null);

                    tv_description=(TextView)rootView.findViewById(R.id.tv_description);
                    ll_before=(LinearLayout)rootView.findViewById(R.id.ll_before);
                    tv_description.setText(item.additional_field_description);

                    TextView tv_before_text=(TextView)rootView.findViewById(R.id.tv_before_text);
                    final ChoiceSpinner spin_text = (ChoiceSpinner)rootView.findViewById(R.id.spin_text);
                    final List<String> stringList = new ArrayList<>();

                    for(AdditionalFieldDropdown dropdown : item.additional_field_dropdown){stringList.add(dropdown.description);}
                    spin_text.setContentList(stringList);

                    // Once edited, the "before" text shows the description of the option whose
                    // code equals the original value.
                    if (list.get(position).valueChanged){
                        for(AdditionalFieldDropdown dropdown : item.additional_field_dropdown){
                            if(dropdown.code.equals(list.get(position).org_value)){
                                tv_before_text.setText(dropdown.description);
                            }
                        }
                    }

                    // Selects the option whose code equals the current value; if several match,
                    // the last one wins.
                    if (item.value!= null){
                        for(int i=0 ; i<item.additional_field_dropdown.size() ; i++){
                            if (item.additional_field_dropdown.get(i).code.equals(item.value)){
                                spin_text.setChoice(i,false);
                            }
                        }
                    }

                    if (!item.read_only){
                        if(list.get(position).valueChanged){
                            spin_text.setBackground(getResources().getDrawable(R.drawable.tracking_date_changed_background));
                        }else{
                            spin_text.setBackground(getResources().getDrawable(R.drawable.tracking_date_background));
                        }

                        // The first selection saves the original value. Picking the option that
                        // equals a non-empty original reverts the field and drops its pending
                        // entry; any other pick queues the chosen code. Example: original "A",
                        // pick "B" queues B; pick "A" again removes it. With an empty original
                        // every pick is queued.
                        spin_text.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
                            @Override
                            public void onChoiceSelected(int index, Object object) {
                                onDataChanged();

                                if(!list.get(position).valueChanged){
                                    list.get(position).org_value = item.value;
                                }

                                list.get(position).valueChanged = true;

                                if (!TextUtils.isEmpty(list.get(position).org_value) && item.additional_field_dropdown.get(index).code.equals(list.get(position).org_value)){
                                    list.get(position).valueChanged = false;
                                    removeAdditionItem(item.additional_field_Code);
                                } else {
                                    UpdatedShipmentAdditionalItem value = new UpdatedShipmentAdditionalItem();
                                    value.additional_field_Code = item.additional_field_Code;
                                    value.level_code = item.level_code;
                                    value.shipment_item_detail_id = item.shipment_item_detail_id;
                                    value.value = item.additional_field_dropdown.get(index).code;
                                    // The row position is stored as a string on the pending item;
                                    // getAdditionalListJson does not write it out.
                                    value.index = "" + position;
                                    addAdditionItem(value);
                                }

                                list.get(position).value = item.additional_field_dropdown.get(index).code;
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }else{
                        spin_text.setBackgroundResource(0);
                    }
                }else if(item.data_type.equals("Date")){
                    rootView = LayoutInflater.from(getContext()).inflate(R.layout.tracking_detail_fragment_additional_date_lv_item,null);

                    tv_description=(TextView)rootView.findViewById(R.id.tv_description);
                    ll_before=(LinearLayout)rootView.findViewById(R.id.ll_before);

                    TextView tv_before_text=(TextView)rootView.findViewById(R.id.tv_before_text);
                    tv_description.setText(item.additional_field_description);
                    final TextView tv_date = (TextView)rootView.findViewById(R.id.tv_date);
                    tv_date.setText(item.value);

                    if (list.get(position).valueChanged){
                        // An empty original shows as "- -".
                        tv_before_text.setText(TextUtils.isEmpty(list.get(position).org_value) ? "- -" :  list.get(position).org_value);
                    }


                    if (!item.read_only){
                        if(list.get(position).valueChanged){
                            tv_date.setBackground(getResources().getDrawable(R.drawable.tracking_date_changed_background));
                        }else{
                            tv_date.setBackground(getResources().getDrawable(R.drawable.tracking_date_background));
                        }

                        tv_date.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                final Calendar cal = Calendar.getInstance();

                                try {
                                    // The picker starts from the field's current value. An empty
                                    // or unparseable value throws inside the try, and cal stays at
                                    // now.
                                    String date = !list.get(position).valueChanged ? item.value : list.get(position).value;
                                    cal.setTime(apiFormat.parse(date));
                                    cal.set(Calendar.HOUR_OF_DAY, cal.getMinimum(Calendar.HOUR_OF_DAY));
                                    cal.set(Calendar.MINUTE, cal.getMinimum(Calendar.MINUTE));
                                    cal.set(Calendar.SECOND, cal.getMinimum(Calendar.SECOND));
                                    cal.set(Calendar.MILLISECOND, cal.getMinimum(Calendar.MILLISECOND));
                                }catch (Exception ex){}

                                // This picker gets 0 for both day limits and true for the plan
                                // flag, unlike the event dates, which pass the response's limits.
                                new DatePickerDialogPlus(getContext(),new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                        Boolean isClean = false;
                                        if (year==0){
                                            isClean =true;
                                        }
                                        if(!list.get(position).valueChanged){
                                            list.get(position).org_value = item.value;
                                        }

                                        list.get(position).valueChanged = true;

                                        cal.set(year,month,day);
                                        // Clearing a field whose original was empty leaves nothing
                                        // pending. Otherwise "" is queued so the server clears it.
                                        if (isClean){
                                            list.get(position).value = "";
                                            if(TextUtils.isEmpty(list.get(position).org_value)){
                                                list.get(position).valueChanged = false;
                                                removeAdditionItem(item.additional_field_Code);
                                            } else {
                                                UpdatedShipmentAdditionalItem value = new UpdatedShipmentAdditionalItem();
                                                value.additional_field_Code = item.additional_field_Code;
                                                value.level_code = item.level_code;
                                                value.shipment_item_detail_id = item.shipment_item_detail_id;
                                                value.value = "";
                                                value.index = "" + position;
                                                addAdditionItem(value);
                                            }
                                        }else{
                                            // Picking the original date again reverts the field,
                                            // ignoring case. Any other date is queued in
                                            // apiFormat, and the stored value is upper-cased,
                                            // which the case-insensitive compare tolerates.
                                            if (!TextUtils.isEmpty(list.get(position).org_value) && list.get(position).org_value.equalsIgnoreCase(apiFormat.format(cal.getTime()))){
                                                list.get(position).valueChanged = false;
                                                list.get(position).value = list.get(position).org_value;
                                                removeAdditionItem(item.additional_field_Code);
                                            }else {
                                                UpdatedShipmentAdditionalItem value = new UpdatedShipmentAdditionalItem();
                                                value.additional_field_Code = item.additional_field_Code;
                                                value.level_code = item.level_code;
                                                value.shipment_item_detail_id = item.shipment_item_detail_id;
                                                value.value = apiFormat.format(cal.getTime());
                                                value.index = "" + position;
                                                addAdditionItem(value);
                                                list.get(position).value = apiFormat.format(cal.getTime()).toUpperCase();
                                                tv_date.setText(dataConvert(displayFormat.format(cal.getTime())).toUpperCase());
                                            }
                                        }

                                        onDataChanged();
                                        adapter.notifyDataSetChanged();
                                    }
                                },cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH),0,0,true).show();
                            }
                        });
                    }else{
                        tv_date.setBackgroundResource(0);
                    }
                }else{
                    // Fields that are neither dropdown nor date use this layout. Numeric ones get
                    // an inline editor and all others a separate text editing screen.
                    rootView = LayoutInflater.from(getContext()).inflate(R.layout.tracking_detail_fragment_additional_text_lv_item,null);

                    tv_description=(TextView)rootView.findViewById(R.id.tv_description);
                    ll_before=(LinearLayout)rootView.findViewById(R.id.ll_before);
                    tv_description.setText(item.additional_field_description);

                    final RelativeLayout rl_text = (RelativeLayout)rootView.findViewById(R.id.rl_text);
                    final RelativeLayout rl_number = (RelativeLayout)rootView.findViewById(R.id.rl_number);
                    final RelativeLayout rl_layer = (RelativeLayout)rootView.findViewById(R.id.rl_layer);
                    final EditText et_number = (EditText)rootView.findViewById(R.id.et_number);
                    ImageView iv_number_btn = (ImageView)rootView.findViewById(R.id.iv_number_btn);
                    ImageView iv_text_btn = (ImageView)rootView.findViewById(R.id.iv_text_btn);

                    et_number.setHorizontallyScrolling(false);
                    et_number.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    et_number.setFilters(new InputFilter[] {filter});
                    // The number box starts unfocusable, so it can't be typed into until the edit
                    // button enables it. The filter limits what may be typed.
                    et_number.setFocusable(false);

                    TextView tv_text = (TextView)rootView.findViewById(R.id.tv_text);
                    TextView tv_before_text = (TextView)rootView.findViewById(R.id.tv_before_text);


                    rl_layer.setVisibility(View.VISIBLE);
                    if(item.data_type.equals("Numeric")){
                        rl_number.setVisibility(View.VISIBLE);
                        rl_text.setVisibility(View.GONE);

                        et_number.setText(item.value);

                        if (list.get(position).valueChanged){
                            tv_before_text.setText(list.get(position).org_value);
                        }

                        // The empty listener makes the layer clickable, so taps on it are consumed
                        // there and don't reach the row's expand handler.
                        rl_layer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });

                        if (!item.read_only){
                            if(list.get(position).valueChanged){
                                et_number.setBackground(getResources().getDrawable(R.drawable.tracking_date_changed_background));
                            }else{
                                et_number.setBackground(getResources().getDrawable(R.drawable.tracking_date_background));
                            }

                            // Makes the box focusable, removes the covering layer, puts the caret
                            // at the end and asks for the soft keyboard.
                            iv_number_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    et_number.setFocusableInTouchMode(true);
                                    et_number.setFocusable(true);
                                    rl_layer.setVisibility(View.GONE);
                                    et_number.requestFocus();
                                    et_number.setSelection(et_number.getText().length());
                                    ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(et_number, InputMethodManager.SHOW_IMPLICIT);
                                }
                            });
                            et_number.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                    // Only the Done action commits. Any other action returns false
                                    // and gets the default handling. The commit uses the same
                                    // revert-or-queue rule as the other fields, comparing ignoring
                                    // case.
                                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                                        if(!list.get(position).valueChanged){
                                            list.get(position).org_value = item.value;
                                        }

                                        list.get(position).valueChanged = true;
                                        String value = et_number.getText().toString();

                                        if (!TextUtils.isEmpty(list.get(position).org_value) && list.get(position).org_value.equalsIgnoreCase(value.toString())){
                                            list.get(position).valueChanged = false;
                                            list.get(position).value = list.get(position).org_value;
                                            removeAdditionItem(item.additional_field_Code);
                                        }else {
                                            UpdatedShipmentAdditionalItem update_value = new UpdatedShipmentAdditionalItem();
                                            update_value.additional_field_Code = item.additional_field_Code;
                                            update_value.level_code = item.level_code;
                                            update_value.shipment_item_detail_id = item.shipment_item_detail_id;
                                            update_value.value = value.toString();
                                            update_value.index = "" + position;

                                            addAdditionItem(update_value);
                                            list.get(position).value = value.toString();
                                        }
                                        // Focus is cleared and the keyboard hidden before the
                                        // rebuild. The new row binds with an unfocusable box and
                                        // the layer showing again.
                                        et_number.clearFocus();
                                        onDataChanged();
                                        hideKeyboard();
                                        adapter.notifyDataSetChanged();
                                        return true;
                                    }
                                    return false;
                                }
                            });
                        }
                    }else {
                        rl_text.setVisibility(View.VISIBLE);
                        rl_number.setVisibility(View.GONE);
                        tv_text.setText(item.value);
                        if (list.get(position).valueChanged){
                            tv_before_text.setText(list.get(position).org_value);
                        }

                        if(!item.read_only){
                            if(list.get(position).valueChanged){
                                tv_text.setBackground(getResources().getDrawable(R.drawable.tracking_date_changed_background));
                            }else{
                                tv_text.setBackground(getResources().getDrawable(R.drawable.tracking_date_background));
                            }

                            iv_text_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Opens a child screen with the field's description and value.
                                    // Its callback applies the same revert-or-queue rule, using
                                    // the position captured here, so list has to be unchanged when
                                    // it returns.
                                    Fragment fragment = TrackingDetailTextFragment.newInstance(item.additional_field_description, item.value, new TrackingDetailTextFragment.OnItemUpdatedListener() {
                                        @Override
                                        public void OnUpdated(String value) {

                                            if(!list.get(position).valueChanged){
                                                list.get(position).org_value = item.value;
                                            }

                                            list.get(position).valueChanged = true;

                                            if (!TextUtils.isEmpty(list.get(position).org_value) && list.get(position).org_value.equalsIgnoreCase(value)){
                                                list.get(position).valueChanged = false;
                                                list.get(position).value = list.get(position).org_value;
                                                removeAdditionItem(item.additional_field_Code);
                                            }else {
                                                UpdatedShipmentAdditionalItem update_value = new UpdatedShipmentAdditionalItem();
                                                update_value.additional_field_Code = item.additional_field_Code;
                                                update_value.level_code = item.level_code;
                                                update_value.shipment_item_detail_id = item.shipment_item_detail_id;
                                                update_value.value = value;
                                                update_value.index = "" + position;

                                                addAdditionItem(update_value);
                                                list.get(position).value = value;
                                            }


                                            onDataChanged();
                                            adapter.notifyDataSetChanged();
                                        }
                                    });

                                    FragmentHelper.startChildFragment(getActivity(), fragment);
                                }
                            });
                        }
                    }
                }
            }

            // Tapping a row toggles which row is expanded. Only one row can be open, and tapping
            // the open row closes it.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean change =false;

                    if(expandingPosistion!=position){
                        expandingPosistion = position;
                        change =true;
                    }else{
                        expandingPosistion = -1;
                    }

                    adapter.notifyDataSetChanged();

                    if(change){
                        Rect rect=new Rect();
                        view.getLocalVisibleRect(rect);
                        // Scrolls by position times the visible bottom of the tapped row, which
                        // assumes rows of equal height. Example: position 3 with a visible bottom
                        // of 120 px scrolls to 360.
                        sv_main.smoothScrollTo(0,position*rect.bottom);
                    }

                    // Only rows with a changed plan or actual date flip expanding between 0 and 1;
                    // -1 stays as it is.
                    if(item.planChanged || item.actualChanged) {
                        int expanding = list.get(position).expanding;
                        switch (expanding) {
                            case -1:
                                break;
                            case 0:
                                list.get(position).expanding = 1;
                                break;
                            case 1:
                                list.get(position).expanding = 0;
                                break;
                        }
                        adapter.notifyDataSetChanged();
                    }

                }
            });

            // The "before" section is visible only on the row that is expanded.
            if(expandingPosistion==position){
                ll_before.setVisibility(View.VISIBLE);
            }else{
                ll_before.setVisibility(View.GONE);
            }
            return rootView;
        }

        /**
         * Pending additional-field edits are keyed by additional_field_Code, so a later edit of
         * the same field replaces the earlier one.
         */
        private void addAdditionItem(UpdatedShipmentAdditionalItem item){
            if(!updatedShipmentAdditionalItems.isEmpty()){
                Boolean found = false;
                for (int i = 0; i < updatedShipmentAdditionalItems.size();i++){
                    if (updatedShipmentAdditionalItems.get(i).additional_field_Code.equals(item.additional_field_Code)){
                        // Replacing the entry in place keeps the order in which fields were first
                        // edited, and that order is the one sent.
                        updatedShipmentAdditionalItems.set(i,item);
                        found = true;
                        break;
                    }
                }
                if (!found){
                    updatedShipmentAdditionalItems.add(item);
                }
            }else{
                updatedShipmentAdditionalItems.add(item);
            }
        }
        /**
         * Removes the first pending entry with this field code; an unknown code changes nothing.
         */
        private void removeAdditionItem(String item){
            if(updatedShipmentAdditionalItems.isEmpty()){return;}
            for (int i = 0; i < updatedShipmentAdditionalItems.size();i++){
                if (updatedShipmentAdditionalItems.get(i).additional_field_Code.equals(item)){
                    updatedShipmentAdditionalItems.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Rewrites an API-form date (dd-MMM-yyyy) in the display form (dd-MMM-yy). Null, empty or
     * differently formatted input gives "- -".
     */
    private String dataConvert(String date){
        try {
            Date mDate = apiFormat.parse(date);
            return displayFormat.format(mDate);
        }catch (Exception e){
            return "- -";
        }
    }

    /**
     * The callback replaces org_list with the new events and rebuilds list using the current
     * show-completed setting. It then swaps orgResponse and reruns initView, so the view reflects
     * the new response. The static template_code chooses which template's detail is fetched.
     */
    private void getShipmentItemDetail(String shipment_item_id){
        APIService.getOTSShipmentDetail(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String errorMessage) {
                GetShipmentItemDetailResponse data = (GetShipmentItemDetailResponse)response;
                org_list.clear();
                org_list.addAll(data.events);
                fillListFromOrg();

                orgResponse =data;
                initView();
            }
        }),getToken(),"3.2",user_code,shipment_item_id,template_code);
    }


    /**
     * On success, opens the color detail screen. An update there triggers a full reload of this
     * detail.
     */
    private void getShipmentItemColorDetail(String shipment_item_id){
        APIService.getOTSShipmentColorDetail(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String errorMessage) {
                GetShipmentItemColorDetailResponse data = (GetShipmentItemColorDetailResponse)response;
                Fragment fragment= TrackingColorDetailFragment.newInstance(data, new TrackingColorDetailFragment.OnItemUpdatedListener() {
                    @Override
                    public void OnUpdated(String value) {
                        reloadShipmentItemDetail();
                    }
                });

                FragmentHelper.startChildFragment(TrackingDetailFragment.this.getActivity(),fragment);
            }
        }),getToken(),"3.2",user_code,shipment_item_id,template_code);
    }


    /**
     * Nothing is sent when neither pending list has entries. After the response the reload clears
     * both lists and fetches fresh data.
     */
    private void updateShipmentItemEvent(){
        if(updatedShipmentItems.isEmpty() && updatedShipmentAdditionalItems.isEmpty()){return;}
        APIService.updateOTSShipmentItemEvent(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String errorMessage) {
                reloadShipmentItemDetail();
            }
        }),getToken(),"3.2",user_code,getUpdateItemsJson(updatedShipmentItems,updatedShipmentAdditionalItems));
    }

    /**
     * Pending lists and the dirty state are cleared right after the request is issued.
     * isHasCompletedEvent here reads org_list as it is now, and initView in the response callback
     * checks again against the new events.
     */
    private void reloadShipmentItemDetail(){
        getShipmentItemDetail(orgResponse.shipment_item_id);
        hasChange = false;
        MainActivity.canLeave = true;
        updatedShipmentItems.clear();
        updatedShipmentAdditionalItems.clear();
        isHasCompletedEvent();

    }

    /**
     * Builds the JSON array text by hand: date items first, then additional items as JSONObject
     * text. A null date leaves out its key. Example: {E1, plan "", actual null} becomes
     * {"event_id":"E1","plan_date":""}.
     */
    public static String getUpdateItemsJson(List<UpdatedShipmentItem> array,List<UpdatedShipmentAdditionalItem> additional_array){
        String result = "[";

        for (int i =0;i<array.size();i++){
            if (i > 0){result += ",";}
            UpdatedShipmentItem item = array.get(i);

            result += "{\"event_id\":\"" + item.event_id;
            if (item.plan_date!=null){ result += "\",\"plan_date\":\"" + item.plan_date; }
            if (item.actual_date!=null){ result += "\",\"actual_date\":\"" + item.actual_date; }
            result += "\"}";
        }

        for (int i=0;i<additional_array.size();i++){
            // Adds a comma before every element except the first overall. Example: no date items
            // and two additional items give [obj,obj].
            if ((array.size() + i) > 0){ result += ","; }
            UpdatedShipmentAdditionalItem item = additional_array.get(i);
            if (!additional_array.isEmpty()){  result += getAdditionalListJson(item); }
        }

        result+="]";
        return result;
    }

    /**
     * Writes four keys with org.json, which escapes the values. In that library putting a null
     * value removes the key. Any exception is printed, and "" is returned.
     */
    public  static String getAdditionalListJson(UpdatedShipmentAdditionalItem item){
        try {
            JSONObject parentNodes = new JSONObject();
            parentNodes.put("shipment_item_detail_id",item.shipment_item_detail_id);
            parentNodes.put("level_code",item.level_code);
            parentNodes.put("additional_field_Code",item.additional_field_Code);
            parentNodes.put("value",item.value);
            return parentNodes.toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return  "";
    }
}
