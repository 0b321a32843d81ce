/*
 * Builds the screen for composing an advanced people search or an organisational-unit search. The
 * result is a comma-separated string such as "type:org_unit,company:North", passed to an
 * OnStateChangeListener before the fragment closes itself. onCreateView runs a fixed sequence:
 * bind views, build the prefix-to-view maps, parse the incoming preKeyword into field text and
 * pending defaults, install listeners, then start the server requests. Hub, country and city
 * spinners are filled from one hub list and narrow each other as choices change. The org spinners
 * cascade from operation group to stream, product group and division, each fetch filtered by the
 * choices above it, and each pending default is applied once when its list arrives.
 */
package com.belrovik.onetouch.main.search;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.City;
import com.belrovik.onetouch.common.model.internal.Country;
import com.belrovik.onetouch.common.model.internal.Hub;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.common.view.ChoiceSpinner;
import com.belrovik.onetouch.common.view.DefaultChoiceSpinnerController;
import com.belrovik.onetouch.common.wrapper.DefaultAutoCompleteArrayAdapter;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Index 0 of every spinner list holds a reset entry with the text
 * search_advanced_spinner_empty_text. The controllers treat choosing it as clearing that spinner,
 * and get_spinner_text turns it into an empty filter for the org requests.
 */
public class SearchAdvancedFragment extends _AbstractMainFragment
{
    /**
     * These tab keys are also the value of the "type:" token, both in the incoming preKeyword and
     * in the search string that get_search_string builds.
     */
    public static final String TAB_ADV_SEARCH_INDEX = "advance";
    public static final String TAB_ORG_SEARCH_INDEX = "org_unit";

    /**
     * The order must match LIST_TAB_VIEW, because selectTabWithCustom uses a tab's position there
     * as the index into this array.
     */
    String[] TAB_INDEX_ARRAY = { TAB_ADV_SEARCH_INDEX, TAB_ORG_SEARCH_INDEX };
    /**
     * Comma-separated preset parsed by initData. It must be non-null by the time onCreateView
     * runs, since it is split without a check. Its tokens use the same "key:value" form that
     * get_search_string produces.
     */
    public String preKeyword;

    LinearLayout linearlayout_main, linearlayout_adv_search, linearlayout_org_unit_search;
    TextView tv_title, tv_reset_btn, tv_search_btn;
    TextView tv_tab_adv, tv_tab_org;
    ImageView img_red_arrow_tab_adv, img_red_arrow_tab_org;
    EditText et_keyword, et_job, et_telephone, et_skill;
    ChoiceSpinner spin_country, spin_location, spin_hub, spin_org_company, spin_org_country, spin_operation_group, spin_stream, spin_product_group, spin_division;
    AutoCompleteTextView actv_div;

    /**
     * Filled in init_view, which must run before setListener and selectTab iterate over it; a
     * pair's position is also its index in TAB_INDEX_ARRAY.
     */
    List<Pair<TextView, ImageView>> LIST_TAB_VIEW = new ArrayList<>(); // First is the Adv tab, second is the Org tab.

    /**
     * Stays null until the hub request answers. update_spinner_list does nothing while it is null,
     * which is why selectTab can call it safely from initData.
     */
    List<Hub> LIST_HUB;
    /**
     * These list objects are handed to the spinners through setContentList. The fetch callbacks
     * then refill them in place with clear and addAll, so the references are never replaced after
     * construction.
     */
    List<Country> LIST_COUNTRY = new ArrayList<>(), LIST_ORG_COUNTRY = new ArrayList<>();
    List<City> LIST_CITY = new ArrayList<>();
    List<String> LIST_STREAM = new ArrayList<>(), LIST_PRODUCT_GROUP = new ArrayList<>(), LIST_DIVISION = new ArrayList<>(), LIST_OPERATION_GROUP = new ArrayList<>(), LIST_ORG_COMPANY = new ArrayList<>();

    /**
     * Each key is the prefix written before the view's value in the search string. The empty key
     * carries the free keyword, so that value appears with no prefix. Both maps share et_keyword.
     */
    Map<String, View> MAP_ADV_SEARCH_VIEW, MAP_ORG_SEARCH_VIEW; // Map key use PreKeyword;

    /**
     * Each default is set to null once it is applied, so a later rebuild of the same list does not
     * select it again.
     */
    private String country_default, city_default, company_default, operation_group_default, stream_default, product_group_default, division_default, hub_default; // Preset values parsed from preKeyword

    /**
     * Receives the finished search string. doSearch(String) calls it without a null check, so
     * newInstance must be given a listener.
     */
    public OnStateChangeListener _OnStateChangeListener;

    /**
     * Starts as the advance tab. initData may overwrite it with the raw "type:" value, and
     * selectTabWithCustom then replaces that with the matching constant.
     */
    String _selected_tab_index = TAB_ADV_SEARCH_INDEX;

    /**
     * Both values are stored on fields rather than in the arguments Bundle, which is left empty.
     */
    public static Fragment newInstance(String preKeyword, OnStateChangeListener listener) {
        SearchAdvancedFragment fragment = new SearchAdvancedFragment();
        fragment.preKeyword = preKeyword;
        fragment._OnStateChangeListener = listener;
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup view = (ViewGroup)inflater.inflate(R.layout.search_advanced_fragment, null);
        // The order matters. Views must be bound before init_view uses them, and the tab list must
        // exist before initData selects a tab. The org spinner controllers are installed before
        // callAPI starts the requests whose responses select entries in them.
        this.findViewById(view);
        this.init_view();
        this.initData();
        this.setListener();
        this.callAPI();

        return view;
    }

    @Override
    protected int getSectionForUpdateUI() { return Constants.SECTION_SEARCH; }
    @Override
    protected boolean isDetailPage() { return true; }

    /**
     * Binds every view field from the inflated layout. Each id is expected to exist in
     * search_advanced_fragment and is cast without a type check.
     */
    protected void findViewById(ViewGroup view)
    {
        this.tv_title = (TextView)view.findViewById(R.id.tv_title);
        this.tv_reset_btn = (TextView)view.findViewById(R.id.tv_reset_btn);
        this.tv_tab_adv = (TextView)view.findViewById(R.id.tv_tab_adv);
        this.img_red_arrow_tab_adv = (ImageView)view.findViewById(R.id.img_red_arrow_tab_adv);
        this.tv_tab_org = (TextView)view.findViewById(R.id.tv_tab_org);
        this.img_red_arrow_tab_org = (ImageView)view.findViewById(R.id.img_red_arrow_tab_org);
        this.linearlayout_main = (LinearLayout)view.findViewById(R.id.linearlayout_main);
        this.linearlayout_adv_search = (LinearLayout)view.findViewById(R.id.linearlayout_adv_search);
        this.linearlayout_org_unit_search = (LinearLayout)view.findViewById(R.id.linearlayout_org_unit_search);
        this.et_keyword = (EditText)view.findViewById(R.id.et_keyword);
        this.actv_div = (AutoCompleteTextView)view.findViewById(R.id.actv_div);
        this.et_job = (EditText)view.findViewById(R.id.et_job);
        this.spin_hub = (ChoiceSpinner)view.findViewById(R.id.spin_hub);
        this.spin_country = (ChoiceSpinner)view.findViewById(R.id.spin_country);
        this.spin_location = (ChoiceSpinner)view.findViewById(R.id.spin_location);
        this.et_telephone = (EditText)view.findViewById(R.id.et_telephone);
        this.et_skill = (EditText)view.findViewById(R.id.et_skill);
        this.spin_org_company = (ChoiceSpinner)view.findViewById(R.id.spin_org_company);
        this.spin_org_country = (ChoiceSpinner)view.findViewById(R.id.spin_org_country);
        this.spin_operation_group = (ChoiceSpinner)view.findViewById(R.id.spin_operation_group);
        this.spin_stream = (ChoiceSpinner)view.findViewById(R.id.spin_stream);
        this.spin_product_group = (ChoiceSpinner)view.findViewById(R.id.spin_product_group);
        this.spin_division = (ChoiceSpinner)view.findViewById(R.id.spin_division);
        this.tv_search_btn = (TextView)view.findViewById(R.id.tv_search_btn);
    }

    /**
     * Connects the org cascade spinners to their shared, still-empty lists and records the tab
     * views in advance-then-org order. It also builds the two prefix-to-view maps that
     * get_search_string walks.
     */
    protected void init_view()
    {
        this.spin_operation_group.setContentList(LIST_OPERATION_GROUP);
        this.spin_stream.setContentList(LIST_STREAM);
        this.spin_product_group.setContentList(LIST_PRODUCT_GROUP);
        this.spin_division.setContentList(LIST_DIVISION);
        this.LIST_TAB_VIEW.add(new Pair(this.tv_tab_adv, this.img_red_arrow_tab_adv));
        this.LIST_TAB_VIEW.add(new Pair(this.tv_tab_org, this.img_red_arrow_tab_org));

        // HashMap gives no iteration order, so get_search_string emits these fields in an
        // unspecified order; only the "type:" token is guaranteed to come first.
        this.MAP_ADV_SEARCH_VIEW = new HashMap<>();
        this.MAP_ADV_SEARCH_VIEW.put("", this.et_keyword);
        this.MAP_ADV_SEARCH_VIEW.put("div:", this.actv_div);
        this.MAP_ADV_SEARCH_VIEW.put("job:", this.et_job);
        this.MAP_ADV_SEARCH_VIEW.put("hub:", this.spin_hub);
        this.MAP_ADV_SEARCH_VIEW.put("location:", this.spin_location);
        this.MAP_ADV_SEARCH_VIEW.put("country:", this.spin_country);
        this.MAP_ADV_SEARCH_VIEW.put("phone:", this.et_telephone);
        this.MAP_ADV_SEARCH_VIEW.put("skill:", this.et_skill);

        this.MAP_ORG_SEARCH_VIEW = new HashMap<>();
        this.MAP_ORG_SEARCH_VIEW.put("", this.et_keyword);
        this.MAP_ORG_SEARCH_VIEW.put("company:", this.spin_org_company);
        this.MAP_ORG_SEARCH_VIEW.put("country:", this.spin_org_country);
        this.MAP_ORG_SEARCH_VIEW.put("operation_group:", this.spin_operation_group);
        this.MAP_ORG_SEARCH_VIEW.put("stream:", this.spin_stream);
        this.MAP_ORG_SEARCH_VIEW.put("product_group:", this.spin_product_group);
        this.MAP_ORG_SEARCH_VIEW.put("division:", this.spin_division);
    }

    /**
     * Splits preKeyword on commas and routes each trimmed token by its case-insensitive prefix.
     * "type:" and "country:" are read on either tab, while other keys are interpreted under the
     * tab that is current at that moment, so "type:org_unit" must come before the org keys it
     * governs. Example: "type:org_unit,company:North,sales" sets the tab to org_unit,
     * company_default to "North" and the keyword to "sales". Each token with no known prefix
     * replaces the keyword text, so the last one wins.
     */
    private void initData()
    {
        String[] params = this.preKeyword.split(",");
        for (String pKey : params)
        {
            // Only the prefix test lower-cases the token; the value is cut from the trimmed token
            // and keeps its original case.
            if(pKey.trim().toLowerCase().startsWith("type:"))
                this._selected_tab_index = pKey.trim().substring("type:".length()).trim();
            else if(pKey.trim().toLowerCase().startsWith("country:"))
                this.country_default = pKey.trim().substring("country:".length()).trim();
            else
            {
                // If the type value names neither tab, neither branch runs, and every token other
                // than type and country is ignored.
                if (this._selected_tab_index.equalsIgnoreCase(TAB_ADV_SEARCH_INDEX))
                {
                    // Text fields are filled at once, while hub and location only become pending
                    // defaults because their spinner lists are not loaded yet.
                    if (pKey.trim().toLowerCase().startsWith("div:"))
                        this.actv_div.setText(pKey.trim().substring("div:".length()).trim());
                    else if (pKey.trim().toLowerCase().startsWith("job:"))
                        this.et_job.setText(pKey.trim().substring("job:".length()).trim());
                    else if (pKey.trim().toLowerCase().startsWith("hub:"))
                        this.hub_default = pKey.trim().substring("hub:".length()).trim();
                    else if (pKey.trim().toLowerCase().startsWith("location:"))
                        this.city_default = pKey.trim().substring("location:".length()).trim();
                    else if (pKey.trim().toLowerCase().startsWith("phone:"))
                        this.et_telephone.setText(pKey.trim().substring("phone:".length()).trim());
                    else if (pKey.trim().toLowerCase().startsWith("skill:"))
                        this.et_skill.setText(pKey.trim().substring("skill:".length()).trim());
                    else
                        this.et_keyword.setText(pKey.trim());
                }
                else if (this._selected_tab_index.equalsIgnoreCase(TAB_ORG_SEARCH_INDEX))
                {
                    // Org values all become pending defaults for spinners that the org fetches
                    // fill later. The div, job, phone and skill prefixes are not recognised on
                    // this tab, so such tokens land whole in the keyword field.
                    if (pKey.trim().toLowerCase().startsWith("operation_group:"))
                        this.operation_group_default = pKey.trim().substring("operation_group:".length()).trim();
                    else if (pKey.trim().toLowerCase().startsWith("company:"))
                        this.company_default = pKey.trim().substring("company:".length()).trim();
                    else if (pKey.trim().toLowerCase().startsWith("stream:"))
                        this.stream_default = pKey.trim().substring("stream:".length()).trim();
                    else if (pKey.trim().toLowerCase().startsWith("product_group:"))
                        this.product_group_default = pKey.trim().substring("product_group:".length()).trim();
                    else if (pKey.trim().toLowerCase().startsWith("division:"))
                        this.division_default = pKey.trim().substring("division:".length()).trim();
                    else
                        this.et_keyword.setText(pKey.trim());
                }
            }
        }

        // The type value is looked up in lower case, as the equalsIgnoreCase checks above match it.
        // It must name "advance" or "org_unit", because selectTab uses the result as an index into
        // TAB_INDEX_ARRAY and -1 is not a valid index there.
        int selectIndex = Arrays.asList(TAB_INDEX_ARRAY).indexOf(_selected_tab_index.toLowerCase());
        // This highlights the tab and also triggers update_spinner_list, which does nothing at
        // this point because LIST_HUB has not arrived.
        selectTab(selectIndex);
    }

    /**
     * Wires buttons, tabs, keyboard actions and the spinner controllers. The org spinner
     * controllers share one pattern: choosing position 0, the reset entry, clears the choice to -1
     * after a 100 ms delay. The spinner therefore ends with nothing chosen rather than showing the
     * placeholder.
     */
    private void setListener()
    {
        this.tv_reset_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                reset_field();
            }
        });
        // finalI captures the loop index because the anonymous listener needs an effectively final
        // value; clicking tab i calls selectTab(i).
        for(int i = 0; i < LIST_TAB_VIEW.size(); i ++)
        {
            final int finalI = i;
            this.LIST_TAB_VIEW.get(i).first.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    selectTab(finalI);
                }
            });
        }
        this.tv_search_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                doSearch();
            }
        });
        // One listener serves all five text fields. It starts a search on any editor action,
        // ignoring actionId and event, and returns true to report the action as handled.
        EditText.OnEditorActionListener editorListener = new EditText.OnEditorActionListener()
        {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                doSearch();
                return true;
            }
        };
        this.et_keyword.setOnEditorActionListener(editorListener);
        this.actv_div.setOnEditorActionListener(editorListener);
        this.et_job.setOnEditorActionListener(editorListener);
        this.et_telephone.setOnEditorActionListener(editorListener);
        this.et_skill.setOnEditorActionListener(editorListener);


        // Company and org country have no dependent spinners, so their controllers only handle the
        // reset entry.
        spin_org_company.setChoiceSpinnerController(new DefaultChoiceSpinnerController()
        {
            @Override
            public String getChoiceString(Object item) { return item.toString(); }
            @Override
            public void onChoiceSelected(final int position, Object object)
            {
                if(position == 0)
                {
                    // Posted through a Handler on the current thread's looper, so the clear runs
                    // after this selection callback has returned.
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            spin_org_company.setChoice(-1);
                        }
                    }, 100);
                }
            }
        });
        spin_org_country.setChoiceSpinnerController(new DefaultChoiceSpinnerController()
        {
            @Override
            public String getChoiceString(Object item) { return item.toString(); }
            @Override
            public void onChoiceSelected(final int position, Object object)
            {
                if(position == 0)
                {
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            spin_org_country.setChoice(-1);
                        }
                    }, 100);
                }
            }
        });
        // Operation group heads the cascade: any choice, including the reset entry, refetches
        // streams. The request is built at once while the choice is still 0, so get_spinner_text
        // sends an empty filter for the reset case.
        spin_operation_group.setChoiceSpinnerController(new DefaultChoiceSpinnerController()
        {
            @Override
            public void onChoiceSelected(final int position, Object object)
            {
                if(position == 0)
                {
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            spin_operation_group.setChoice(-1);
                        }
                    }, 100);
                }

                // Update Stream Product_group and division:
                getOrgUnitList_stream();
            }
        });
        // A stream choice refetches product groups, using the operation group and stream chosen at
        // that moment as filters.
        spin_stream.setChoiceSpinnerController(new DefaultChoiceSpinnerController()
        {
            @Override
            public void onChoiceSelected(final int position, Object object)
            {
                if(position == 0)
                {
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            spin_stream.setChoice(-1);
                        }
                    }, 100);
                }

                getOrgUnitList_product_group();
            }
        });
        // A product group choice refetches divisions, filtered by all three parent values.
        spin_product_group.setChoiceSpinnerController(new DefaultChoiceSpinnerController()
        {
            @Override
            public void onChoiceSelected(final int position, Object object)
            {
                if(position == 0)
                {
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            spin_product_group.setChoice(-1);
                        }
                    }, 100);
                }

                getOrgUnitList_division();
            }
        });
        // Division is the last level, so its controller only handles the reset entry.
        spin_division.setChoiceSpinnerController(new DefaultChoiceSpinnerController()
        {
            @Override
            public void onChoiceSelected(final int position, Object object)
            {
                if(position == 0)
                {
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            spin_division.setChoice(-1);
                        }
                    }, 100);
                }
            }
        });
    }

    /**
     * Starts four independent requests whose callbacks may finish in any order. Of these four,
     * only the operation group response continues the cascade to stream, product group and
     * division. The hub response fills the hub, country, location and org country spinners.
     */
    protected void callAPI()
    {
        this.getDivisionList();
        this.getHubList();
        this.getOrgUnitList_company();
        this.getOrgUnitList_operation_group();
    }

    /**
     * Loads division names as autocomplete suggestions for the free-text division field. A null
     * result leaves the field without an adapter.
     */
    private void getDivisionList()
    {
        APIService.getDivisionList(this, new DefaultVolleyCallback((MainActivity)getActivity(), new DefaultVolleyCallback.OnCallBackListener()
        {
            @Override
            public void onResponse(Object result, String text)
            {
                ArrayList<String> divisionList = (ArrayList<String>)result;
                if(divisionList != null)
                {
                    DefaultAutoCompleteArrayAdapter autoCompleteAdapter = new DefaultAutoCompleteArrayAdapter(getActivity(),
                            android.R.layout.simple_dropdown_item_1line, divisionList);
                    actv_div.setAdapter(autoCompleteAdapter);
                }
            }
        }), this.getToken());
    }

    /**
     * Sorts hubs by their natural order, then inserts the reset entry, so the placeholder sits at
     * index 0 whatever its text. It then rebuilds every hub-driven spinner.
     */
    private void getHubList()
    {
        APIService.getHubList(this, new DefaultVolleyCallback((MainActivity)getActivity(), new DefaultVolleyCallback.OnCallBackListener()
        {
            @Override
            public void onResponse(Object result, String text)
            {
                LIST_HUB = (ArrayList<Hub>)result;
                Collections.sort(LIST_HUB);
                Hub emptyHub = new Hub();
                emptyHub.name = getString(R.string.search_advanced_spinner_empty_text);
                LIST_HUB.add(0, emptyHub);
                update_spinner_list();
            }
        }), this.getToken());
    }

    /**
     * Fetches operation group names with no parent filters. With a pending default, the matching
     * entry is chosen, or -1 when the name is absent because indexOf returns -1, and the default
     * is consumed. Without a default, the choice is cleared and the stream level is fetched
     * directly.
     */
    private void getOrgUnitList_operation_group()
    {
        APIService.getOrgUnitList(this, new DefaultVolleyCallback((MainActivity)this.getActivity(), new DefaultVolleyCallback.OnCallBackListener()
        {
            @Override
            public void onResponse(Object result, String text)
            {
                ArrayList<String> tmpArray = (ArrayList<String>)result;
                if(tmpArray != null)
                {
                    LIST_OPERATION_GROUP.clear();
                    LIST_OPERATION_GROUP.addAll(tmpArray);
                    addResetString(LIST_OPERATION_GROUP);

                    // indexOf compares with equals, so this match is case-sensitive, unlike the
                    // hub and country defaults, which use equalsIgnoreCase.
                    if(operation_group_default != null)
                    {
                        int pos = LIST_OPERATION_GROUP.indexOf(operation_group_default);
                        spin_operation_group.setChoice(pos);
                        operation_group_default = null;
                    }
                    else
                    {
                        spin_operation_group.setChoice(-1);
                        getOrgUnitList_stream();
                    }
                }
            }
        }), this.getToken(), "operation_group", null, null, null, null);
    }

    /**
     * Fetches streams filtered by the chosen operation group, which is sent as "" when the reset
     * entry is chosen. It follows the same default-or-clear rule as the operation group callback
     * and, when clearing, continues to product groups.
     */
    private void getOrgUnitList_stream()
    {
        APIService.getOrgUnitList(this, new DefaultVolleyCallback((MainActivity)this.getActivity(), new DefaultVolleyCallback.OnCallBackListener()
        {
            @Override
            public void onResponse(Object result, String text)
            {
                ArrayList<String> tmpArray = (ArrayList<String>)result;
                if(tmpArray != null)
                {
                    LIST_STREAM.clear();
                    LIST_STREAM.addAll(tmpArray);
                    addResetString(LIST_STREAM);

                    if(stream_default != null)
                    {
                        int pos = LIST_STREAM.indexOf(stream_default);
                        spin_stream.setChoice(pos);
                        stream_default = null;
                    }
                    else
                    {
                        spin_stream.setChoice(-1);
                        getOrgUnitList_product_group();
                    }
                }
            }
        }), this.getToken(), "stream", get_spinner_text(this.spin_operation_group), null, null, null);
    }

    /**
     * The company list has no parent filter and no dependants, so both branches stop after setting
     * the choice.
     */
    private void getOrgUnitList_company()
    {
        APIService.getOrgUnitList(this, new DefaultVolleyCallback((MainActivity)this.getActivity(), new DefaultVolleyCallback.OnCallBackListener()
        {
            @Override
            public void onResponse(Object result, String text)
            {
                ArrayList<String> tmpArray = (ArrayList<String>)result;
                if(tmpArray != null)
                {
                    LIST_ORG_COMPANY.clear();
                    LIST_ORG_COMPANY.addAll(tmpArray);
                    addResetString(LIST_ORG_COMPANY);

                    if(company_default != null)
                    {
                        int pos = LIST_ORG_COMPANY.indexOf(company_default);
                        spin_org_company.setChoice(pos);
                        company_default = null;
                    }
                    else
                    {
                        spin_org_company.setChoice(-1);
                    }
                }
            }
        }), this.getToken(), "company", null, null, null, null);
    }

    /**
     * Product groups are filtered by operation group and stream. When there is no default,
     * clearing the choice continues the cascade to divisions.
     */
    private void getOrgUnitList_product_group()
    {
        APIService.getOrgUnitList(this, new DefaultVolleyCallback((MainActivity)this.getActivity(), new DefaultVolleyCallback.OnCallBackListener()
        {
            @Override
            public void onResponse(Object result, String text)
            {
                ArrayList<String> tmpArray = (ArrayList<String>)result;
                if(tmpArray != null)
                {
                    LIST_PRODUCT_GROUP.clear();
                    LIST_PRODUCT_GROUP.addAll(tmpArray);
                    addResetString(LIST_PRODUCT_GROUP);

                    if(product_group_default != null)
                    {
                        int pos = LIST_PRODUCT_GROUP.indexOf(product_group_default);
                        spin_product_group.setChoice(pos);
                        product_group_default = null;
                    }
                    else
                    {
                        spin_product_group.setChoice(-1);
                        getOrgUnitList_division();
                    }
                }
            }
        }), this.getToken(), "product_group", get_spinner_text(this.spin_operation_group), get_spinner_text(this.spin_stream), null, null);
    }

    /**
     * Divisions use all three parent filters and end the cascade, so neither branch starts another
     * fetch.
     */
    private void getOrgUnitList_division()
    {
        APIService.getOrgUnitList(this, new DefaultVolleyCallback((MainActivity)this.getActivity(), new DefaultVolleyCallback.OnCallBackListener()
        {
            @Override
            public void onResponse(Object result, String text)
            {
                ArrayList<String> tmpArray = (ArrayList<String>)result;
                if(tmpArray != null)
                {
                    LIST_DIVISION.clear();
                    LIST_DIVISION.addAll(tmpArray);
                    addResetString(LIST_DIVISION);

                    if(division_default != null)
                    {
                        int pos = LIST_DIVISION.indexOf(division_default);
                        spin_division.setChoice(pos);
                        division_default = null;
                    }
                    else
                    {
                        spin_division.setChoice(-1);
                    }
                }
            }
        }), this.getToken(), "division", get_spinner_text(this.spin_operation_group), get_spinner_text(this.spin_stream), get_spinner_text(this.spin_product_group), null);
    }

    /**
     * Rebuilds every hub-derived spinner; it runs after the hub response and on every tab switch.
     * The org country list is the de-duplicated, sorted union of all hubs' countries, with the
     * reset entry inserted at index 0 after sorting. The hub, country and location controllers are
     * reinstalled on each call, and the hub spinner is reset to entry 0, so a tab switch after
     * loading restarts the hub selection.
     */
    private void update_spinner_list()
    {
        if(this.LIST_HUB != null)
        {
            this.spin_hub.setContentList(LIST_HUB);
            this.spin_country.setContentList(LIST_COUNTRY);
            this.spin_location.setContentList(LIST_CITY);

            // Cleared first because this method can run repeatedly; without the clear, each tab
            // switch would append the countries again.
            LIST_ORG_COUNTRY.clear();
            for(int i = 0; i < LIST_HUB.size(); i ++)
            {
                Hub hub = LIST_HUB.get(i);

                ArrayList<Country> countries = hub.country;
                if(countries != null)
                    LIST_ORG_COUNTRY.addAll(countries);
            }
            OneTouchHelper.removeRepeatString(LIST_ORG_COUNTRY);
            Collections.sort(LIST_ORG_COUNTRY);
            Country emptyCountry = new Country();
            emptyCountry.name = this.getString(R.string.search_advanced_spinner_empty_text);
            LIST_ORG_COUNTRY.add(0, emptyCountry);

            this.spin_org_company.setContentList(LIST_ORG_COMPANY);
            this.spin_org_country.setContentList(LIST_ORG_COUNTRY);
            // On the org tab, a country default returns as soon as it matches. In that call the
            // hub, country and location controllers below are not reinstalled and the hub spinner
            // is not reset.
            if(this._selected_tab_index.equalsIgnoreCase(TAB_ORG_SEARCH_INDEX))
            {
                if (this.country_default != null && this.country_default.length() != 0)
                {
                    for (int i = 0; i < this.LIST_ORG_COUNTRY.size(); i++)
                    {
                        Country country = this.LIST_ORG_COUNTRY.get(i);
                        if (this.country_default.equalsIgnoreCase(country.name)) {
                            this.country_default = null;
                            this.spin_org_country.setChoice(i);
                            return;
                        }
                    }
                }
            }

            // Any hub choice first clears country and location, since their lists are about to be
            // rebuilt.
            spin_hub.setChoiceSpinnerController(new DefaultChoiceSpinnerController()
            {
                @Override
                public String getChoiceString(Object item)
                {
                    return ((Hub)item).name;
                }
                @Override
                public void onChoiceSelected(final int position, Object object)
                {
                    spin_country.setChoice(-1);
                    spin_location.setChoice(-1);

                    // The reset entry means all hubs: after 100 ms the hub choice is cleared, and
                    // the country and city lists are rebuilt from every hub, each starting with
                    // its reset entry.
                    if(position == 0)
                    {
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                spin_hub.setChoice(-1);
                                LIST_COUNTRY.clear();
                                LIST_CITY.clear();
                                addResetItemForCountry();
                                addResetItemForCity();

                                boolean shouldReturn = true;
                                for (int i = 0; i < LIST_HUB.size(); i++)
                                {
                                    Hub hub = LIST_HUB.get(i);

                                    // A pending hub default that names this hub is consumed and
                                    // selected instead. That abandons the all-hubs rebuild part
                                    // way through, and entries already added stay in the lists.
                                    if (hub_default != null && hub_default.length() != 0 && hub_default.equalsIgnoreCase(hub.name)) {
                                        hub_default = null;
                                        spin_hub.setChoice(i);
                                        shouldReturn = false;
                                        break;
                                    }

                                    ArrayList<Country> countries = hub.country;
                                    if (countries != null)
                                    {
                                        LIST_COUNTRY.addAll(countries);
                                        for (Country country : countries)
                                        {
                                            ArrayList<City> cities = country.city;
                                            if (cities != null)
                                                LIST_CITY.addAll(cities);
                                        }
                                    }
                                }
                                if (!shouldReturn)
                                    return;

                                // Merge countries with the same name, keeping all their cities
                                List<String> countryNames = new ArrayList<>();
                                int i = 0;
                                // countryNames holds one name per kept entry, in list order, so an
                                // index found in it is also the position of the first country with
                                // that name in LIST_COUNTRY. Example: [reset, A(c1), B(c2), A(c3)]
                                // becomes [reset, A(c1,c3), B(c2)]. i only advances when nothing
                                // is removed.
                                while (i < LIST_COUNTRY.size())
                                {
                                    Country tmpCountry = LIST_COUNTRY.get(i);

                                    int index = countryNames.indexOf(tmpCountry.name);
                                    if (index < 0)
                                    {
                                        countryNames.add(tmpCountry.name);
                                        i++;
                                    }
                                    else
                                    {
                                        // The cities are appended to the Country object that
                                        // LIST_COUNTRY shares with the hub data, so that object
                                        // keeps the merged cities afterwards.
                                        Country repetCountry = LIST_COUNTRY.get(index);
                                        if (tmpCountry.city != null)
                                        {
                                            if (repetCountry.city == null)
                                                repetCountry.city = new ArrayList<>();
                                            repetCountry.city.addAll(tmpCountry.city);
                                        }
                                        LIST_COUNTRY.remove(i);
                                    }
                                }

                                // Cities were collected before the merge, so they are
                                // de-duplicated separately here.
                                OneTouchHelper.removeRepeatString(LIST_CITY);
                                Collections.sort(LIST_COUNTRY);
                                Collections.sort(LIST_CITY);

                                // Country defaults apply here only on the advance tab. A match
                                // selects the country and returns, leaving the city default to the
                                // country handler.
                                if (_selected_tab_index.equalsIgnoreCase(TAB_ADV_SEARCH_INDEX) && country_default != null && country_default.length() != 0)
                                {
                                    for (i = 0; i < LIST_COUNTRY.size(); i++)
                                    {
                                        Country country = LIST_COUNTRY.get(i);

                                        if (country_default.equalsIgnoreCase(country.name)) {
                                            country_default = null;
                                            spin_country.setChoice(i);
                                            return;
                                        }
                                    }
                                }

                                // Otherwise the city default is matched case-insensitively against
                                // the cities of all hubs.
                                if (city_default != null && city_default.length() != 0)
                                {
                                    for (i = 0; i < LIST_CITY.size(); i++)
                                    {
                                        City city = LIST_CITY.get(i);

                                        if (city_default.equalsIgnoreCase(city.name))
                                        {
                                            city_default = null;
                                            spin_location.setChoice(i);
                                            break;
                                        }
                                    }
                                }
                            }
                        }, 100);
                    }
                    else
                    {
                        // A specific hub limits the country and city lists to that hub's countries
                        // and their cities, each list headed by the reset entry.
                        LIST_COUNTRY.clear();
                        LIST_CITY.clear();
                        addResetItemForCountry();
                        addResetItemForCity();

                        Hub hub = (Hub)object;
                        ArrayList<Country> countries = hub.country;
                        if (countries != null)
                            LIST_COUNTRY.addAll(countries);

                        // Cities are gathered in the same loop, so a matched country default stops
                        // it early and skips both sorts. The country handler then builds the city
                        // list from that country alone.
                        for(int i = 0; i < LIST_COUNTRY.size(); i ++)
                        {
                            Country country = LIST_COUNTRY.get(i);

                            if(country_default != null && country_default.length() != 0 && country_default.equalsIgnoreCase(country.name))
                            {
                                country_default = null;
                                spin_country.setChoice(i);
                                return;
                            }
                            if (country.city != null)
                                LIST_CITY.addAll(country.city);
                        }
                        Collections.sort(LIST_COUNTRY);
                        Collections.sort(LIST_CITY);
                    }
                }
            });
            spin_country.setChoiceSpinnerController(new DefaultChoiceSpinnerController()
            {
                @Override
                public String getChoiceString(Object item)
                {
                    return ((Country)item).name;
                }
                @Override
                public void onChoiceSelected(final int position, Object object)
                {
                    // Choosing the reset country re-applies the current hub choice after 100 ms,
                    // or index 0 when no hub is chosen (index -1), then skips the city rebuild
                    // below.
                    if(position == 0)
                    {
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                int hubIndex = spin_hub.getChoiceIndex();
                                if(hubIndex == -1)
                                    hubIndex = 0;
                                spin_hub.setChoice(hubIndex);
                            }
                        }, 100);
                        return;
                    }
                    // A real country narrows the location list to its own cities, then
                    // de-duplicates them, sorts them and applies any pending city default.
                    spin_location.setChoice(-1);
                    LIST_CITY.clear();

                    Country country = (Country)object;
                    if (country.city != null)
                        LIST_CITY.addAll(country.city);
                    addResetItemForCity();
                    OneTouchHelper.removeRepeatString(LIST_CITY);
                    Collections.sort(LIST_CITY);

                    for(int i = 0; i < LIST_CITY.size(); i ++)
                    {
                        City city = LIST_CITY.get(i);

                        // The default is nulled on its first match, so a later entry with the same
                        // name cannot be selected again.
                        if(city_default != null && city_default.length() != 0 && city_default.equalsIgnoreCase(city.name))
                        {
                            city_default = null;
                            spin_location.setChoice(i);
                        }
                    }
                }
            });
            spin_location.setChoiceSpinnerController(new DefaultChoiceSpinnerController()
            {
                @Override
                public String getChoiceString(Object item)
                {
                    return ((City)item).name;
                }
                @Override
                public void onChoiceSelected(final int position, Object object)
                {
                    // Location has no dependants; the reset entry just clears the choice after 100
                    // ms.
                    if(position == 0)
                    {
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                spin_location.setChoice(-1);
                            }
                        }, 100);
                    }
                }
            });

            // Starts the chain by selecting the reset hub, which stands for all hubs.
            spin_hub.setChoice(0);
        }
    }

    /**
     * Builds the string from the map of the current tab. A tab value matching neither constant
     * leaves the string null, and nothing happens.
     */
    protected void doSearch()
    {
        String search_string = null;
        if(this._selected_tab_index.equalsIgnoreCase(TAB_ADV_SEARCH_INDEX))
        {
            search_string = this.get_search_string(MAP_ADV_SEARCH_VIEW);
        }
        else if(this._selected_tab_index.equalsIgnoreCase(TAB_ORG_SEARCH_INDEX))
        {
            search_string = this.get_search_string(MAP_ORG_SEARCH_VIEW);
        }
        if (search_string != null)
            this.doSearch(search_string);
    }

    /**
     * Appends ",<prefix><text>" for each view with non-empty text, then drops the leading comma
     * and puts "type:<tab>" first. Example on the advance tab with keyword "anna" and job "dev":
     * ",anna,job:dev" becomes "type:advance,anna,job:dev", though the two fields follow HashMap
     * order. With nothing filled in, it returns "", which doSearch(String) ignores.
     */
    private String get_search_string(Map<String, View> map)
    {
        String search_string = "";
        for(String pKey : map.keySet())
        {
            View searchView = map.get(pKey);
            // ChoiceSpinner is tested first and EditText before TextView, so AutoCompleteTextView,
            // an EditText subclass, takes the EditText branch.
            if(searchView instanceof ChoiceSpinner)
            {
                ChoiceSpinner spin = (ChoiceSpinner)searchView;
                if(spin.length() > 0)
                    search_string += "," + pKey + spin.getText().toString();
            }
            else if(searchView instanceof EditText)
            {
                EditText et = (EditText)searchView;
                if(et.length() > 0)
                    search_string += "," + pKey + et.getText().toString();
            }
            else if(searchView instanceof TextView)
            {
                TextView tv = (TextView)searchView;
                if(tv.length() > 0)
                    search_string += "," + pKey + tv.getText().toString();
            }
        }
        if(search_string.length() > 0)
        {
            search_string = search_string.substring(",".length());
            search_string = "type:" + this._selected_tab_index + "," + search_string;
        }
        return search_string;
    }

    private String get_textview_text(TextView textView)
    {
        if(textView.length() > 0)
            return textView.getText().toString();
        return null;
    }

    /**
     * Returns "" for the reset entry so the org API receives an empty filter. Otherwise the chosen
     * object is cast to String, which matches the List<String> contents of the org spinners.
     */
    private String get_spinner_text(ChoiceSpinner choiceSpinner)
    {
        if(choiceSpinner.getChoiceIndex() == 0)
            return "";
        String value = (String)choiceSpinner.getChoiceObject();
        return value;
    }

    /**
     * Empty strings are ignored. Otherwise the listener receives the string before this fragment
     * is closed through FragmentHelper.
     */
    protected void doSearch(String searchString)
    {
        if(searchString.length() > 0)
        {
            this._OnStateChangeListener.onSearch(searchString);
            FragmentHelper.closeTopFragment(this.getActivity());
        }
    }

    /**
     * Marks the tab at position as active and every other tab as inactive, then switches the form.
     * position must be 0 or 1, since selectTabWithCustom indexes TAB_INDEX_ARRAY with it.
     */
    private void selectTab(int position)
    {
        for(int i = 0; i < this.LIST_TAB_VIEW.size(); i ++)
        {
            TextView tab = this.LIST_TAB_VIEW.get(i).first;
            ImageView arrow = this.LIST_TAB_VIEW.get(i).second;
            if(i == position)
            {
                tab.setBackground(this.getResources().getDrawable(R.drawable.skill_tab_on));
                arrow.setVisibility(View.VISIBLE);
            }
            else
            {
                tab.setBackground(this.getResources().getDrawable(R.drawable.skill_tab_off));
                arrow.setVisibility(View.INVISIBLE);
            }
        }

        this.selectTabWithCustom(position);
    }

    /**
     * Shows the panel for the tab key, logs its screen name, stores the canonical key and rebuilds
     * the hub-driven spinners.
     */
    protected void selectTabWithCustom(int position)
    {
        String TAB_KEY = this.TAB_INDEX_ARRAY[position];

        if(TAB_KEY.equalsIgnoreCase(TAB_ADV_SEARCH_INDEX))
        {
        	GALogger.logScreenName(getActivity(), "AdvanceSearch");
            this.tv_title.setText(R.string.search_advance);
            this.linearlayout_adv_search.setVisibility(View.VISIBLE);
            this.linearlayout_org_unit_search.setVisibility(View.GONE);
        }
        else if(TAB_KEY.equalsIgnoreCase(TAB_ORG_SEARCH_INDEX))
        {
        	GALogger.logScreenName(getActivity(), "ORGUnitSearch");
            this.tv_title.setText(R.string.search_org_search);
            this.linearlayout_adv_search.setVisibility(View.GONE);
            this.linearlayout_org_unit_search.setVisibility(View.VISIBLE);
        } else
			return;
        // Stored after the panel switch, so doSearch and the country-default logic see the
        // constant rather than the raw type text from preKeyword.
        this._selected_tab_index = TAB_KEY;
        update_spinner_list();
    }

    /**
     * Inserts the reset entry at index 0, which the position-0 checks in the spinner controllers
     * rely on.
     */
    public void addResetString(List<String> values)
    {
        String emptyStr = this.getString(R.string.search_advanced_spinner_empty_text);
        values.add(0, emptyStr);
    }

    /**
     * The same reset entry as a Country with only its name set, placed first in LIST_COUNTRY.
     */
    private void addResetItemForCountry()
    {
        Country emptyItem = new Country();
        emptyItem.name = this.getString(R.string.search_advanced_spinner_empty_text);
        this.LIST_COUNTRY.add(0, emptyItem);
    }

    /**
     * The same reset entry as a City with only its name set, placed first in LIST_CITY.
     */
    private void addResetItemForCity()
    {
        City emptyItem = new City();
        emptyItem.name = this.getString(R.string.search_advanced_spinner_empty_text);
        this.LIST_CITY.add(0, emptyItem);
    }

    /**
     * Walks the whole form from linearlayout_main, clearing every EditText and putting every
     * ChoiceSpinner back to index 0, the reset entry. Children that are ViewGroups are descended
     * into rather than reset directly.
     */
    private void reset_field()
    {
        reset_field(this.linearlayout_main);
    }
    private void reset_field(ViewGroup viewGroup)
    {
        for(int i = 0; i < viewGroup.getChildCount(); i ++)
        {
            View child = viewGroup.getChildAt(i);
            if(child instanceof ViewGroup)
                this.reset_field((ViewGroup)child);
            else
                this.reset_field(child);
        }
    }
    /**
     * Views of any other type are left unchanged.
     */
    private void reset_field(View view)
    {
        if(view instanceof EditText)
        {
            EditText et = (EditText)view;
            et.setText("");
        }
        else if(view instanceof ChoiceSpinner)
        {
            ChoiceSpinner spin = (ChoiceSpinner)view;
            spin.setChoice(0);
        }
    }

    /**
     * Callback for the finished search. The string uses the same token format that initData parses
     * as preKeyword, so it can be passed back in as a new preset.
     */
    public interface OnStateChangeListener
    {
        void onSearch(String key);
    }
}
