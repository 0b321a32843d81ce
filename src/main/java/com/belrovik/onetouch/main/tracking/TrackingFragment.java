/*
 * Drives the shipment tracking search screen: a spinner picks a mode (supplier, factory or nearby
 * factory), and the user then picks a supplier or factory from lists fetched when the view is
 * created. Each pick triggers PO and article list requests keyed on the chosen code, and once a PO
 * or article is chosen the search button opens TrackingResultFragment with those filters. The
 * fields search_po, search_article_number, otsFactory and otsSupplier hold the current selection,
 * and every picker callback and reset method reads or writes them. A second tab lists recently
 * viewed shipment items, whose ids are kept as a JSON array in SharedPreferences; tapping one
 * moves its id to the front and opens the detail screen. In nearby mode, fused location updates
 * fill the locations field, and a non-null fix makes the factory picker refetch factories by
 * coordinates.
 */
package com.belrovik.onetouch.main.tracking;

import android.Manifest.permission;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.OnSuccessListener;
import com.handmark.pulltorefresh.library.internal.Utils;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetShipmentItemDetailResponse;
import com.belrovik.onetouch.common.model.internal.OTSArticle;
import com.belrovik.onetouch.common.model.internal.OTSFactory;
import com.belrovik.onetouch.common.model.internal.OTSPO;
import com.belrovik.onetouch.common.model.internal.OTSShipmentItem;
import com.belrovik.onetouch.common.model.internal.OTSSupplier;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentFactory;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.utils.LoadingDialog;
import com.belrovik.onetouch.common.utils.LocationHelper;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.common.utils.TitleHelper;
import com.belrovik.onetouch.common.view.ChoiceSpinner;
import com.belrovik.onetouch.common.view.DefaultChoiceSpinnerController;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * One onClick handles the four remove icons, the clear-all link and the search button; the
 * factory, supplier, PO and article rows get their own listeners only after their list requests
 * return.
 */
public class TrackingFragment extends _AbstractMainFragment implements View.OnClickListener {
    ImageView iv_rmvFactory, iv_rmvSupplier, iv_rmvPoRef, iv_rmvItemNo;
    ListView lv_newSearchRecode;

    Switch sw_nearby;
    TextView tv_article_title, tv_po_title, tv_factory_select, tv_po_select, tv_article_select, tv_search, tv_supplier_select, tv_clear_all, tv_factoryTitle;
    LinearLayout ll_factory, ll_po, ll_article, ll_supplier, ll_newSearch;
    ChoiceSpinner tv_search_by;
    TabLayout tab_layout;
    Boolean nearby = true;
    String search_article_number = "", search_po = "", search_supplier = "";
    Boolean searchByFactory = true;
    /**
     * After a pick at most one of these two is non-null, because selectFactory nulls otsSupplier
     * and selectSupplier nulls otsFactory; resetView leaves both untouched.
     */
    OTSFactory otsFactory;
    OTSSupplier otsSupplier;
    /**
     * Replaced wholesale by each recently-viewed response; the adapter reads this field on every
     * call, so it follows the new reference.
     */
    ArrayList<OTSShipmentItem> otsShipmentItemArrayList = new ArrayList<>();
    Adapter adapter = new Adapter();
    /**
     * Opened on the "itemRecode" preferences file, where the key "itemIds" holds a JSON array
     * string of shipment item ids, newest first.
     */
    private SharedPreferences mPref;
    private LocationHelper locationHelper;
    /**
     * Assigned in setLocation and kept so onDestroy and a switch back to plain factory mode can
     * unregister it.
     */
    private LocationCallback locationCallback;
    /**
     * Latest location fix, or null; only setLocation's callbacks set it and choosing plain factory
     * mode clears it. When non-null, tapping the factory row queries factories by coordinates
     * instead of using the preloaded list.
     */
    Location locations = null;
    /**
     * Request counters: getPO and getArticle increment them per call, and a response whose
     * captured value no longer matches is dropped, so only the newest request installs a picker
     * listener.
     */
    int poSeq, articleSeq;

    /**
     * Each getFragment call builds a fresh TrackingFragment through newInstance.
     */
    public static FragmentFactory getFragmentFactory() {
        return new FragmentFactory() {
            @Override
            public Fragment getFragment() {
                return newInstance();
            }
        };
    }

    public static Fragment newInstance() {
        return new TrackingFragment();
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_TRACKING;
    }

    @Override
    protected boolean isDetailPage() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        checkOfficeUpdate();
    }

    /**
     * Each part is checked for null because setLocation may never have registered a callback, for
     * example when nearby mode was never chosen or permission was missing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != locationHelper
                && null != locationHelper.getFusedLocationProviderClient()
                && null != locationCallback) {
            locationHelper.getFusedLocationProviderClient().removeLocationUpdates(locationCallback);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Views must be bound before initView attaches listeners and selects choice 0, and getFactory
     * and getSupplier start with an empty keyword to fetch full lists. The factory and supplier
     * rows stay unclickable until those responses arrive. locationHelper is assigned only after
     * initView, so nothing initView triggers may rely on it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.tracking_fragment, null);
        GALogger.logScreenName(getActivity(), "TrackingSearch");
        mPref = getActivity().getSharedPreferences("itemRecode", Context.MODE_PRIVATE);
        findViewById(view);
        initView();
        getFactory("");
        getSupplier("");
        locationHelper = new LocationHelper(getActivity());
        return view;
    }

    /**
     * Binds every view field from the inflated layout; the title text comes from TitleHelper with
     * key "tracking".
     */
    protected void findViewById(ViewGroup parent) {
        TextView tv_title = (TextView) parent.findViewById(R.id.tv_title);
        tv_title.setText(TitleHelper.getTitle("tracking"));
        sw_nearby = (Switch) parent.findViewById(R.id.sw_nearby);
        tv_article_title = (TextView) parent.findViewById(R.id.tv_article_title);
        tv_po_title = (TextView) parent.findViewById(R.id.tv_po_title);
        tv_factory_select = (TextView) parent.findViewById(R.id.tv_factory_select);
        tv_po_select = (TextView) parent.findViewById(R.id.tv_po_select);
        tv_article_select = (TextView) parent.findViewById(R.id.tv_article_select);
        tv_search_by = (ChoiceSpinner) parent.findViewById(R.id.tv_search_by);
        tv_search = (TextView) parent.findViewById(R.id.tv_search);
        tv_supplier_select = (TextView) parent.findViewById(R.id.tv_supplier_select);
        tv_clear_all = (TextView) parent.findViewById(R.id.tv_clear_all);
        ll_factory = (LinearLayout) parent.findViewById(R.id.ll_factory);
        ll_po = (LinearLayout) parent.findViewById(R.id.ll_po);
        ll_article = (LinearLayout) parent.findViewById(R.id.ll_article);
        ll_supplier = (LinearLayout) parent.findViewById(R.id.ll_supplier);
        tab_layout = (TabLayout) parent.findViewById(R.id.tab_layout);
        ll_newSearch = (LinearLayout) parent.findViewById(R.id.ll_newSearch);
        lv_newSearchRecode = (ListView) parent.findViewById(R.id.lv_newSearchRecode);
        this.iv_rmvFactory = (ImageView) parent.findViewById(R.id.iv_rmvFactory);
        this.iv_rmvSupplier = (ImageView) parent.findViewById(R.id.iv_rmvSupplier);
        this.iv_rmvPoRef = (ImageView) parent.findViewById(R.id.iv_rmvPoRef);
        this.iv_rmvItemNo = (ImageView) parent.findViewById(R.id.iv_rmvItemNo);
        tv_factoryTitle = (TextView) parent.findViewById(R.id.tv_factoryTitle);
    }

    /**
     * Each time the fragment becomes visible again the recent items are reloaded, so ids saved
     * while it was hidden show up in the list.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && adapter != null) {
            searchShipmentItem();
        }
    }

    protected void initView() {
        // The switch only records its state in nearby.
        sw_nearby.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    nearby = true;
                } else {
                    nearby = false;
                }
            }
        });
        tv_clear_all.setOnClickListener(this);
        // The order of these entries fixes the spinner indices used across the class: 0 supplier,
        // 1 factory, 2 nearby factory.
        List<String> list = new ArrayList<>();
        list.add(getContext().getString(R.string.tracking_sw_supplier));
        list.add(getContext().getString(R.string.tracking_sw_factory));
        list.add(getContext().getString(R.string.tracking_sw_nearby_factory));
        tv_search_by.setContentList(list);

        tv_search_by.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
            @Override
            public void onChoiceSelected(int index, Object content) {
                // Both factory modes share the factory row; index 2 starts location tracking,
                // while index 1 stops it and clears locations.
                if (index == 1 || index == 2) {
                    ll_factory.setVisibility(View.VISIBLE);
                    ll_supplier.setVisibility(View.GONE);
                    if (index == 2) {
                        tv_factoryTitle.setText(getContext().getString(R.string.tracking_sw_nearby_factory));
                        setLocation();
                    } else {
                        tv_factoryTitle.setText(getContext().getString(R.string.tracking_sw_factory));
                        // Clearing locations matters: a leftover fix would make the factory row in
                        // plain factory mode query by coordinates.
                        if (null != locationHelper && null != locationCallback) {
                            locationHelper.getFusedLocationProviderClient().removeLocationUpdates(locationCallback);
                        }
                        locations = null;
                    }

                } else {
                    ll_factory.setVisibility(View.GONE);
                    ll_supplier.setVisibility(View.VISIBLE);
                }
                // Every mode change wipes the PO and article filters and disables search, so
                // filters chosen under one mode never carry into another.
                resetView();

            }
        });
        // The screen opens in supplier mode.
        tv_search_by.setChoice(0);
        tab_layout.addTab(tab_layout.newTab().setText("New Search").setTag("newSearch"));
        tab_layout.addTab(tab_layout.newTab().setText("Recently Viewed").setTag("recentlyViewed"));
        // Tabs are told apart by their tags, so the strings compared here must match the tags set
        // just above.
        tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if ("newSearch".equalsIgnoreCase(tab.getTag().toString())) {
                    ll_newSearch.setVisibility(View.VISIBLE);
                    lv_newSearchRecode.setVisibility(View.GONE);
                } else {
                    ll_newSearch.setVisibility(View.GONE);
                    lv_newSearchRecode.setVisibility(View.VISIBLE);
                    // Selecting the Recently Viewed tab refreshes the list each time.
                    searchShipmentItem();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The method references route all four remove icons to the shared onClick, which forwards
        // them to setRemoveClickListener.
        iv_rmvFactory.setOnClickListener(this::onClick);
        iv_rmvSupplier.setOnClickListener(this::onClick);
        iv_rmvPoRef.setOnClickListener(this::onClick);
        iv_rmvItemNo.setOnClickListener(this::onClick);
        setRecyclerViewRecode();
    }

    /**
     * Starts nearby tracking only when location permission is granted and GPS is on. Otherwise it
     * asks for permission (request code 98) or for the location setting and returns without
     * tracking; within this class only choosing index 2 again calls it.
     */
    public void setLocation() {

        if (ActivityCompat.checkSelfPermission(getActivity(), permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            OneTouchHelper.checkLocationPermission(getActivity(), 98);
        } else {
            // Only the GPS provider is checked; if it is off, settingsRequestForLocation is asked
            // to prompt the user.
            boolean locationEnabled = locationHelper.getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!locationEnabled) {
                locationHelper.settingsRequestForLocation();
            } else {
                // Kept in a field so onDestroy can unregister it. Each call here unregisters the
                // previous callback and replaces the field with a new one.
                if (null != locationCallback) {
                    locationHelper.getFusedLocationProviderClient().removeLocationUpdates(locationCallback);
                }
                locationCallback = new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        super.onLocationResult(locationResult);
                        Location location = locationResult.getLastLocation();
                        locations = location;

                    }

                    @Override
                    public void onLocationAvailability(LocationAvailability locationAvailability) {
                        super.onLocationAvailability(locationAvailability);
                    }
                };

                // Looper.myLooper() delivers updates on the looper of the thread making this call.
                locationHelper.getFusedLocationProviderClient().requestLocationUpdates(locationHelper.getLocationRequest(),
                        locationCallback,
                        Looper.myLooper());

                // The last known location can fill locations before the first update arrives; a
                // null result leaves the field as it was.
                locationHelper.getFusedLocationProviderClient().getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            locations = location;
                        } else {
                            Log.d("location", ":can not find");
                        }
                    }

                });

            }
        }
    }

    /**
     * The factory and supplier icons reset the whole form. The PO and article icons clear only
     * their own filter, reload the other list without it, and then recompute the search button.
     * Example: with article "A1" chosen and PO removed, getArticle(true) requests articles with an
     * empty keyword and empty PO filter, and search stays enabled because the article is still
     * set.
     */
    private void setRemoveClickListener(View v) {
        switch (v.getId()) {
            case R.id.iv_rmvFactory:
                resetView();
                break;
            case R.id.iv_rmvSupplier:
                resetView();
                break;
            case R.id.iv_rmvPoRef:
                search_po = "";
                tv_po_select.setText(getString(R.string.tracking_select_po));
                if (search_article_number != null && !search_article_number.isEmpty())
                    getArticle(true);
                else
                    getArticle(false);
                enableSearch();
                break;
            case R.id.iv_rmvItemNo:
                search_article_number = "";
                tv_article_select.setText(getString(R.string.tracking_select_item));
                if (search_po != null && !search_po.isEmpty())
                    getPO(true);
                else
                    getPO(false);
                enableSearch();
                break;
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.iv_rmvFactory:
            case R.id.iv_rmvSupplier:
            case R.id.iv_rmvPoRef:
            case R.id.iv_rmvItemNo:
                setRemoveClickListener(view);
                break;
            case R.id.tv_clear_all:
                resetView();
                break;
            case R.id.tv_search:
                // searchSupplier is true only for spinner index 0, and it decides whether the
                // supplier or factory code goes to the result screen. This branch runs only after
                // enableSearch has registered the listener, which needs a PO or article chosen.
                Boolean searchSupplier = tv_search_by.getChoiceIndex() == 0;
                FragmentHelper.startChildFragment(getActivity(), TrackingResultFragment.newInstance(
                        getUserCode(),
                        searchSupplier,
                        (searchSupplier) ? otsSupplier.supplier_code : otsFactory.factory_code,
                        search_po,
                        search_article_number
                ));
                break;
        }

    }

    /**
     * Joins the stored ids into one comma-separated string, for example ["12","7"] becomes "12,7",
     * and requests those items. With no stored ids no request is made and the list keeps what it
     * showed before; a parse failure is swallowed, leaving whatever ids were joined so far.
     */
    private void searchShipmentItem() {
        String itemIds = "";
        JSONArray jsonArray = new JSONArray();
        try {
            String jsonArrayID = mPref.getString("itemIds", null);
            if (!Utils.isEmpty(jsonArrayID)) {
                jsonArray = new JSONArray(jsonArrayID);
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (i != (jsonArray.length() - 1)) {
                        itemIds = itemIds + jsonArray.getString(i) + ",";
                    } else {
                        itemIds = itemIds + jsonArray.getString(i);
                    }
                }
            }

        } catch (Exception e) {
        }
        if (!itemIds.isEmpty()) {
            APIService.getOTSShipmentItemForRecord(this, new DefaultVolleyCallback((MainActivity) getActivity(),
                    new DefaultVolleyCallback.OnCallBackListener() {
                        @Override
                        public void onResponse(Object response, String obj) {
                            otsShipmentItemArrayList = (ArrayList<OTSShipmentItem>) response;
                            adapter.notifyDataSetChanged();
                        }
                    }), getToken(), "3.2", getUserCode(), itemIds);
        }

    }

    /**
     * Fetches the full detail of one shipment item and opens TrackingDetailFragment with the
     * response.
     */
    private void getShipmentItemDetail(String shipment_item_id) {
        APIService.getOTSShipmentDetail(this, new DefaultVolleyCallback((MainActivity) getActivity(),
                new DefaultVolleyCallback.OnCallBackListener() {

                    @Override
                    public void onResponse(Object response, String obj) {
                        FragmentHelper.startChildFragment(getActivity(),
                                TrackingDetailFragment.newInstance((GetShipmentItemDetailResponse) response, getUserCode()));

                    }
                }), getToken(), "3.2", getUserCode(), shipment_item_id, null);
    }

    /**
     * The response is captured in a new ll_factory listener, which decides at tap time: with no
     * location fix it opens the picker (type 1) on this preloaded list, otherwise it refetches by
     * coordinates.
     */
    private void getFactory(String keyword) {
        APIService.getOTSFactory(this, new DefaultVolleyCallback((MainActivity) getActivity(),
                new DefaultVolleyCallback.OnCallBackListener() {

                    @Override
                    public void onResponse(Object response, String obj) {
                        ll_factory.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                               if (locations == null) {
                                    Fragment fragment = TrackingSearchFragment.newInstance(
                                            1,
                                            0,
                                            (ArrayList<OTSFactory>) response,
                                            "",
                                            "",
                                            "",
                                            new TrackingSearchFragment.OnItemSelectedListener() {
                                                @Override
                                                public void OnSelected(Object obj) {
                                                    enablePOArticle();
                                                    selectFactory((OTSFactory) obj);
                                                }
                                            });
                                    FragmentHelper.startChildFragment(getActivity(), fragment);

                                } else {
                                    getFactoryAgainForLocation();
                                }
                            }
                        });

                    }
                }), getToken(), "3.2", getUserCode(), keyword);
    }
    /**
     * Only called when locations is non-null, because both the request and the response read its
     * latitude and longitude. The loading dialog shown here is closed in the response handler, and
     * the picker also receives the fix.
     */
    public void getFactoryAgainForLocation() {
        LoadingDialog.show(getActivity());
        APIService.getOTSFactoryForLocation(this, new DefaultVolleyCallback((MainActivity) getActivity(),
                new DefaultVolleyCallback.OnCallBackListener() {

                    @Override
                    public void onResponse(Object response, String obj) {
                        LoadingDialog.close();
                        Log.d("jdoe_locations",":"+locations.getLatitude()+","+locations.getLongitude());
                        Fragment fragment = TrackingSearchFragment.newInstance(
                                1,
                                0,
                                (ArrayList<OTSFactory>) response,
                                "",
                                "",
                                "",
                                locations,
                                new TrackingSearchFragment.OnItemSelectedListener() {
                                    @Override
                                    public void OnSelected(Object obj) {
                                        enablePOArticle();
                                        selectFactory((OTSFactory) obj);
                                    }
                                });
                        FragmentHelper.startChildFragment(getActivity(), fragment);

                    }
                }), getToken(), "3.2", getUserCode(), "", String.valueOf(locations.getLatitude()), String.valueOf(locations.getLongitude()));

    }


    /**
     * clear=true sends an empty keyword, otherwise the current search_po. The counter is
     * incremented before the null check, so even a call that returns early invalidates any
     * response still in flight. Example: selectFactory sets poSeq to 1, a quick article pick sets
     * it to 2, and the late response for 1 is ignored.
     */
    private void getPO(Boolean clear) {
        final int seq = ++poSeq;
        String search = (clear) ? "" : search_po;
        if ((tv_search_by.getChoiceIndex() == 0) ? otsSupplier == null : otsFactory == null)
            return;
        String code = (tv_search_by.getChoiceIndex() == 0) ? otsSupplier.supplier_code : otsFactory.factory_code;
        APIService.getOTSPO(this, new DefaultVolleyCallback((MainActivity) getActivity(),
                new DefaultVolleyCallback.OnCallBackListener() {

                    @Override
                    public void onResponse(Object response, String obj) {
                        // A stale response returns here, before it can replace the listener.
                        if (seq != poSeq) return;
                        // Replaces any earlier listener, so the picker always opens with the
                        // response to the newest request.
                        ll_po.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // code is captured when the request is made, but
                                // search_article_number is read when the row is tapped, so the
                                // picker (type 2) gets the article filter current at that moment.
                                Fragment fragment = TrackingSearchFragment.newInstance(
                                        2,
                                        tv_search_by.getChoiceIndex(),
                                        (ArrayList<OTSPO>) response,
                                        code,
                                        "",
                                        search_article_number,
                                        new TrackingSearchFragment.OnItemSelectedListener() {
                                            @Override
                                            public void OnSelected(Object obj) {
                                                enablePOArticle();
                                                selectPO(((OTSPO) obj).po);
                                            }
                                        });
                                FragmentHelper.startChildFragment(getActivity(), fragment);

                            }
                        });


                    }
                }), getToken(), "3.2", getUserCode(), tv_search_by.getChoiceIndex(), code, search_article_number, search);

    }

    /**
     * Mirrors getPO for the article list: same counter check and same clear rule, keyed on
     * search_article_number.
     */
    private void getArticle(Boolean clear) {
        final int seq = ++articleSeq;
        String search = (clear) ? "" : search_article_number;
        if ((tv_search_by.getChoiceIndex() == 0) ? otsSupplier == null : otsFactory == null)
            return;
        String code = (tv_search_by.getChoiceIndex() == 0) ? otsSupplier.supplier_code : otsFactory.factory_code;
        APIService.getOTSArticleNumber(this, new DefaultVolleyCallback((MainActivity) getActivity(),
                new DefaultVolleyCallback.OnCallBackListener() {

                    @Override
                    public void onResponse(Object response, String obj) {
                        if (seq != articleSeq) return;
                        ll_article.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The picker (type 3) gets the code captured at request time and
                                // the search_po value current at tap time.
                                Fragment fragment = TrackingSearchFragment.newInstance(
                                        3,
                                        tv_search_by.getChoiceIndex(),
                                        (ArrayList<OTSArticle>) response,
                                        code,
                                        search_po,
                                        "",
                                        new TrackingSearchFragment.OnItemSelectedListener() {
                                            @Override
                                            public void OnSelected(Object obj) {
                                                enablePOArticle();
                                                selectArticle(((OTSArticle) obj).article_number);
                                            }
                                        });
                                FragmentHelper.startChildFragment(getActivity(), fragment);

                            }
                        });
                    }
                }), getToken(), "3.2", getUserCode(), tv_search_by.getChoiceIndex(), code, search_po, search);
    }

    /**
     * Like getFactory, the supplier row stays unclickable until this response installs its
     * listener, which opens the picker (type 4) on the preloaded list.
     */
    private void getSupplier(String keyword) {
        APIService.getOTSSupplier(this, new DefaultVolleyCallback((MainActivity) getActivity(),
                new DefaultVolleyCallback.OnCallBackListener() {

                    @Override
                    public void onResponse(Object response, String obj) {
                        ll_supplier.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Fragment fragment = TrackingSearchFragment.newInstance(
                                        4,
                                        1,
                                        (ArrayList<OTSSupplier>) response,
                                        "",
                                        "",
                                        "",
                                        new TrackingSearchFragment.OnItemSelectedListener() {
                                            @Override
                                            public void OnSelected(Object obj) {
                                                enablePOArticle();
                                                selectSupplier((OTSSupplier) obj);
                                            }
                                        });
                                FragmentHelper.startChildFragment(getActivity(), fragment);

                            }
                        });

                    }
                }), getToken(), "3.2", getUserCode(), keyword);

    }


    /**
     * Selecting a factory drops any supplier and clears both filters, so the PO and article
     * requests go out with empty keywords; enableSearch then leaves search disabled until a PO or
     * article is picked.
     */
    private void selectFactory( OTSFactory otsFactory) {
        this.otsFactory = otsFactory;
        otsSupplier = null;
        tv_factory_select.setText(otsFactory.factory_name);
        tv_article_select.setText(search_article_number);
        resetPOArticle();
        getPO(false);
        getArticle(false);
        enableSearch();
    }

    /**
     * Supplier counterpart of selectFactory: nulls otsFactory, clears the filters and reloads both
     * lists for the supplier code.
     */
    private void selectSupplier( OTSSupplier otsSupplier) {
        this.otsSupplier = otsSupplier;
        otsFactory = null;
        tv_supplier_select.setText(otsSupplier.supplier_name);
        resetPOArticle();
        getPO(false);
        getArticle(false);
        enableSearch();
    }

    /**
     * After a PO is chosen, the article list is requested again so its picker is filtered by this
     * PO, and search becomes enabled.
     */
    private void selectPO(String po) {
        search_po = po;
        tv_po_select.setText(po);
        if (search_article_number != null && !search_article_number.isEmpty())
            getArticle(true);
        else
            getArticle(false);
        enableSearch();
    }

    /**
     * After an article is chosen, the PO list is requested again filtered by this article, and
     * search becomes enabled.
     */
    private void selectArticle(String article) {
        search_article_number = article;
        tv_article_select.setText(article);
        if (search_po != null && !search_po.isEmpty())
            getPO(true);
        else
            getPO(false);
        enableSearch();
    }

    /**
     * The factory label depends on the mode (index 1 or 2), while the supplier label is always
     * reset. Removing the PO and article listeners keeps those pickers closed until a new factory
     * or supplier pick makes getPO and getArticle install fresh ones.
     */
    private void resetView() {
        tv_supplier_select.setText(getString(R.string.tracking_select_supplier));

        if (tv_search_by.getChoiceIndex() == 1) {
            tv_factory_select.setText(getString(R.string.tracking_select_factory));
        } else if (tv_search_by.getChoiceIndex() == 2) {
            tv_factory_select.setText("Select Nearby Factory");
        }

        tv_clear_all.setTextColor(getResources().getColor(R.color.dark_grey));
        tv_po_title.setTextColor(getResources().getColor(R.color.dark_grey));
        tv_po_select.setTextColor(getResources().getColor(R.color.dark_grey));
        ll_po.setOnClickListener(null);
        tv_article_select.setTextColor(getResources().getColor(R.color.dark_grey));
        tv_article_title.setTextColor(getResources().getColor(R.color.dark_grey));
        ll_article.setOnClickListener(null);
        resetPOArticle();
    }

    /**
     * Empties both filters and turns the search button grey and inert, which matches what
     * enableSearch does when both filters are empty.
     */
    private void resetPOArticle() {
        search_po = "";
        tv_po_select.setText(getString(R.string.tracking_select_po));

        search_article_number = "";
        tv_article_select.setText(getString(R.string.tracking_select_item));
        tv_search.setBackgroundColor(getResources().getColor(R.color.c_FFC4C4C4));
        tv_search.setTextColor(getResources().getColor(R.color.dark_grey));
        tv_search.setOnClickListener(null);

    }

    /**
     * Changes colours only; whether the PO and article rows respond to taps depends on the
     * listeners installed by getPO and getArticle.
     */
    private void enablePOArticle() {
        tv_factory_select.setTextColor(getResources().getColor(R.color.black));
        tv_supplier_select.setTextColor(getResources().getColor(R.color.black));
        tv_po_title.setTextColor(getResources().getColor(R.color.black));
        tv_po_select.setTextColor(getResources().getColor(R.color.black));
        tv_article_title.setTextColor(getResources().getColor(R.color.black));
        tv_article_select.setTextColor(getResources().getColor(R.color.black));
        tv_clear_all.setTextColor(getResources().getColor(R.color.blue));
    }

    /**
     * Search is enabled when either filter is non-empty. Example: po "PO1" with an empty article
     * makes the button blue and clickable, and clearing the PO as well turns it grey again.
     */
    private void enableSearch() {
        if (search_po.equals("") && search_article_number.equals("")) {
            tv_search.setOnClickListener(null);
            tv_search.setBackgroundColor(getResources().getColor(R.color.c_FFC4C4C4));
            tv_search.setTextColor(getResources().getColor(R.color.dark_grey));
        } else {
            tv_search.setOnClickListener(this);
            tv_search.setBackgroundColor(getResources().getColor(R.color.blue));
            tv_search.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * The size guard skips taps while the list is empty. The id is saved before the detail
     * request, so it moves to the front of the recent list whether or not the request succeeds.
     */
    private void setRecyclerViewRecode() {
        lv_newSearchRecode.setAdapter(adapter);
        lv_newSearchRecode.setOnItemClickListener((adapterView, view, pos, l) -> {
            if (otsShipmentItemArrayList.size() >= 1) {
                String shipment_item_id = otsShipmentItemArrayList.get(pos).shipment_item_id;
                saveIDRecode(shipment_item_id);
                getShipmentItemDetail(shipment_item_id);
            }
        });
    }

    // Keeps the most recent ids first, without duplicates, at most 10 entries
    private void saveIDRecode(String shipment_item_id) {
        // Example: stored ["5","9","3"] and a tap on "9" gives ["9","5","3"]. The new id counts
        // toward the cap, so at most nine older ids follow it, and ids that differ only in letter
        // case count as duplicates. If the stored string fails to parse, the exception is
        // swallowed before anything is added and an empty array is written.
        JSONArray jsonArray = new JSONArray();
        JSONArray newjsonArray = new JSONArray();
        try {
            String jsonArrayID = mPref.getString("itemIds", "");
            if (!Utils.isEmpty(jsonArrayID)) {
                jsonArray = new JSONArray(jsonArrayID);
                newjsonArray.put(shipment_item_id);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String new_shipment_item_id = jsonArray.getString(i);
                    if (new_shipment_item_id.equalsIgnoreCase(shipment_item_id)) {
                        //Ignore
                    } else {
                        newjsonArray.put(new_shipment_item_id);
                        if (newjsonArray.length() == 10)
                            break;
                    }
                }
            } else {
                newjsonArray.put(shipment_item_id);
            }
        } catch (Exception e) {
        }
        // The new array replaces the stored value whole rather than being merged into it.
        mPref.edit().remove("itemIds").apply();
        mPref.edit().putString("itemIds", newjsonArray.toString()).apply();
    }

    /**
     * Rows come straight from otsShipmentItemArrayList by position; item clicks use that list by
     * position as well, rather than getItem or getItemId.
     */
    class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return otsShipmentItemArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int id) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OTSShipmentItem model = otsShipmentItemArrayList.get(position);
            // A new row is inflated for every call instead of reusing convertView, so each row is
            // built from scratch.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.tracking_result_fragment_lv_item, null);
            TextView tv_customer = (TextView) convertView.findViewById(R.id.tv_customer);
            TextView tv_po = (TextView) convertView.findViewById(R.id.tv_po);
            TextView tv_delivery = (TextView) convertView.findViewById(R.id.tv_delivery);
            TextView tv_article = (TextView) convertView.findViewById(R.id.tv_article);
            tv_customer.setText(model.customer);
            tv_po.setText(model.po);
            tv_delivery.setText(model.delivery_date);
            tv_article.setText(model.article_number);
            return convertView;
        }
    }

}
