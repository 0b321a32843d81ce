/*
 * Shows the offices of one country, taken from a serialized list of office groups, either as a
 * filterable list, as pins on a Google Map, or as an enlarged address view. Search text and the
 * selected property type both feed update_data, which rebuilds the visible office list and the
 * per-type counts and then lays out the views for currentMode; changeUIMode only sets the mode and
 * calls it. The map is fetched only once location permission is granted, either during view setup
 * or in the permission callback, and until then mGoogleMap is null and the marker methods return
 * early. Selecting a marker fills the info panel and loads the office image into the shared
 * _Bitmap field, which the custom info window reads.
 */
package com.belrovik.onetouch.main.globaloffices;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.Office;
import com.belrovik.onetouch.common.model.internal.OfficeGroup;
import com.belrovik.onetouch.common.model.internal.Video;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DP;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.common.view.SearchView;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;
import com.belrovik.onetouch.main.media.MediaPhotoGalleryWithShareFragment;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GlobalOfficesMapFragment extends _AbstractMainFragment {
    /**
     * The three values currentMode can take; update_data switches on them to decide which views
     * are visible and whether map markers are redrawn.
     */
    public static final int MODE_MAP_REGION = 124;
    public static final int MODE_LIST = 126;
    public static final int MODE_ADDRESS_ZOOM = 127;
    SupportMapFragment mapFragment;
    GoogleMap mGoogleMap;
    ImageView mapViewButton, listViewButton;
    SearchView searchView;
    /**
     * Starts at 0, which matches no mode, until init_data calls changeUIMode(MODE_LIST).
     */
    private int currentMode;
    LinearLayout listLayout;
    ListView officeListView;
    RelativeLayout globaloffices_video;
    TextView tv_title;
    TextView getDirectionTV;
    LinearLayout layout_no_result;
    TextView telTV;

    /**
     * selectedCountryIndex is used as an index into officeGroup_source by init_data and
     * update_data, so it must be within range of that list.
     */
    public static Fragment newInstanceForList(ArrayList<OfficeGroup> officeGroup_source, int selectedCountryIndex, String type) {
        GlobalOfficesMapFragment fragment = new GlobalOfficesMapFragment();
        // Kept on the field and in the arguments Bundle. update_data calls equalsIgnoreCase on
        // it, so a null type must not be passed.
        fragment.selected_type = type;
        Bundle arguments = new Bundle();
        arguments.putString("selectedType", type);
        arguments.putSerializable("officeGroupList", officeGroup_source);
        arguments.putInt("selectedCountryIndex", selectedCountryIndex);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void onBackButtonClick() {
        // While the enlarged address view is showing, back returns to map mode instead of leaving
        // the fragment; that view is only opened from the map info panel.
        if (view_address_enlarge.getVisibility() == View.VISIBLE) {
            changeUIMode(MODE_MAP_REGION);
        } else {
            super.onBackButtonClick();
        }
    }

    /**
     * The currently selected marker. The image-load callback and the info window click compare
     * against it so that they ignore markers that are no longer selected. The locals of the same
     * name in putSingleMarker and putRegionMarkers shadow this field and leave it unchanged.
     */
    Marker _marker = null;
    /**
     * Last office image loaded in selectMarker; getInfoWindow reads it each time a window is
     * shown.
     */
    Bitmap _Bitmap;
    ArrayList<OfficeGroup> LIST_OFFICE_GROUP;
    /**
     * -1 marks the index as not yet set, so init_data reads it from the arguments only when it is
     * still unset.
     */
    int selectedCountryIndex = -1;
    /**
     * The pager adapter holds this same list, so updateVideo refills it in place instead of
     * replacing it.
     */
    ArrayList<Video> list_video = new ArrayList<>();

    ViewPager globaloffices_thumbnail;
    CirclePageIndicator circlePageIndicator;
    GlobalOfficesOfficeTypeAdapter typeAdapter;
    RecyclerView rv_type;
    String selected_type;
    /**
     * Maps a lowercased property type to the number of offices matching the search, plus an entry
     * for the all-types key. The type adapter holds this map, so update_data clears and refills it
     * rather than assigning a new one.
     */
    Map<String, Integer> map_type_count = new HashMap<>();

    /**
     * Shared with officeAdapter; the position the adapter reports is used as an index into this
     * list.
     */
    ArrayList<Office> mOfficeListToShow = new ArrayList<>();
    /**
     * Holds exactly the markers currently drawn. It is cleared together with mGoogleMap.clear() so
     * that no stale marker keys remain.
     */
    HashMap<Marker, Office> officeMarkerMap = new HashMap<>();

    /**
     * Red pin for the selected marker and grey for the others. Both are built in init_data before
     * the first mode change can draw markers.
     */
    BitmapDescriptor selectedBitmap;
    BitmapDescriptor notSelectedBitmap;
    GlobalOfficesMapAdapter officeAdapter;
    LinearLayout map_layout;
    FrameLayout map_container;
    LinearLayout globaloffices_video_top_bar;
    ImageView globaloffices_video_arrow;

    LinearLayout mapInfoLayout;
    TextView addressTV;
    TextView tv_local_address;
    LinearLayout telLayout;
    ImageView iv_enlarge_address;

    GlobalOfficesAddressEnlargeView view_address_enlarge;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: views must be found before init_view attaches listeners, and
        // init_view must create typeAdapter and officeAdapter before init_data calls update_type
        // and update_data.
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.globaloffices_map_fragment, null);
        findView(viewGroup);
        init_view();
        init_data();

        return viewGroup;
    }

    private void findView(View viewGroup) {
        tv_title = (TextView) viewGroup.findViewById(R.id.tv_title);
        mapViewButton = (ImageView)viewGroup.findViewById(R.id.globaloffices_map_mapview_button);
        listViewButton = (ImageView)viewGroup.findViewById(R.id.globaloffices_map_listview_button);
        searchView = (SearchView) viewGroup.findViewById(R.id.globaloffices_map_searchview);
        globaloffices_video_top_bar = (LinearLayout) viewGroup.findViewById(R.id.globaloffices_video_top_bar);
        globaloffices_video = (RelativeLayout) viewGroup.findViewById(R.id.globaloffices_video);
        globaloffices_video_arrow = (ImageView) viewGroup.findViewById(R.id.globaloffices_video_arrow);
        globaloffices_thumbnail = (ViewPager) viewGroup.findViewById(R.id.globaloffices_thumbnail);
        circlePageIndicator = (CirclePageIndicator) viewGroup.findViewById(R.id.indicator);
        rv_type = (RecyclerView) viewGroup.findViewById(R.id.rv_type);
        listLayout = (LinearLayout)viewGroup.findViewById(R.id.globaloffices_map_list_layout);
        officeListView = (ListView)viewGroup.findViewById(R.id.globaloffices_map_listview);
        layout_no_result = (LinearLayout) viewGroup.findViewById(R.id.layout_no_result);
        map_layout = (LinearLayout)viewGroup.findViewById(R.id.globaloffices_map_map_layout);
        map_container = (FrameLayout) viewGroup.findViewById(R.id.globaloffices_map_map_container);
        mapInfoLayout = (LinearLayout)viewGroup.findViewById(R.id.globaloffices_map_info_layout);
        addressTV = (TextView)viewGroup.findViewById(R.id.globaloffices_map_address);
        tv_local_address = (TextView) viewGroup.findViewById(R.id.tv_local_address);
        telLayout = (LinearLayout)viewGroup.findViewById(R.id.globaloffices_map_tel_layout);
        telTV = (TextView)viewGroup.findViewById(R.id.globaloffices_map_tel);
        iv_enlarge_address = (ImageView) viewGroup.findViewById(R.id.iv_enlarge_address);
        getDirectionTV = (TextView)viewGroup.findViewById(R.id.globaloffices_map_getdirections);

        view_address_enlarge = (GlobalOfficesAddressEnlargeView) viewGroup.findViewById(R.id.view_address_enlarge);
    }

    protected void init_view() {
        // If permission is missing, the tap only requests it and the fragment stays in list mode,
        // so the user taps again after granting.
        mapViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkLocationPermission()) {
                    ((MainActivity) getActivity()).hideKeyboard();
                    changeUIMode(MODE_MAP_REGION);
                }
            }
        });
        listViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).hideKeyboard();
                changeUIMode(MODE_LIST);
            }
        });

        searchView.setHint(getString(R.string.globaloffice_office_search));
        // Every text change refilters in the current mode; in map mode this clears and redraws all
        // markers.
        searchView.setSearchViewCallback(new SearchView.SearchViewCallback() {
                    @Override
                    public void onTextChanged(String text) {
                        update_data();
                    }

                    @Override
                    public void onSearchEditorActionPressed(String text) {
                        ((MainActivity) getActivity()).hideKeyboard();
                    }
                }
        );

        // The arrow's selected state serves as the expanded flag for the video panel.
        globaloffices_video_top_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (globaloffices_video_arrow.isSelected()) {
                    globaloffices_video_arrow.setSelected(false);
                    globaloffices_video.setVisibility(View.GONE);
                } else {
                    globaloffices_video_arrow.setSelected(true);
                    globaloffices_video.setVisibility(View.VISIBLE);
                }
            }
        });
        // Starts with an empty list; updateVideo installs a new adapter once the country is known.
        globaloffices_thumbnail.setAdapter(new GlobalOfficeVideoPagerAdapter(getActivity(), list_video));
        circlePageIndicator.setViewPager(globaloffices_thumbnail);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rv_type.setLayoutManager(layoutManager);
        // The callback receives the tapped type string. update_type must run first because
        // update_data filters on selected_type.
        typeAdapter = new GlobalOfficesOfficeTypeAdapter(map_type_count, new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object object) {
                String type = (String) object;
                update_type(type);
                update_data();
            }
        });
        // selected_type can still be null here; init_data sets it later through update_type.
        typeAdapter.set_selected_type(selected_type);
        rv_type.setAdapter(typeAdapter);

        // Opening an office's detail page also requires location permission; without it the tap
        // only triggers the permission request.
        officeAdapter = new GlobalOfficesMapAdapter(getActivity(), mOfficeListToShow, new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object object) {
                if (checkLocationPermission()) {
                    int selectedOfficeIndex = (int) object;
                    Fragment fragmentSeat = GlobalOfficesMapSelectedFragment.newInstanceForChosenOffice(mOfficeListToShow.get(selectedOfficeIndex));
                    FragmentHelper.startChildFragment(getActivity(), fragmentSeat);
                }
            }

        });
        officeListView.setAdapter(officeAdapter);

        mapFragment = SupportMapFragment.newInstance();

        // The map is added as a child fragment inside the container, and the GoogleMap itself
        // arrives asynchronously through setMap.
        getChildFragmentManager().beginTransaction().add(R.id.globaloffices_map_map_container, mapFragment).commit();

        // When permission is missing, checkLocationPermission requests it and setMap runs later
        // from onRequestPermissionsResult.
        if (checkLocationPermission()) {
            setMap();
        }
    }

    /**
     * Looks up the videos by country code. For a non-empty list it shows the bar, refills
     * list_video, sets a new pager adapter and makes the indicator recount pages; a null or empty
     * list hides the whole video area.
     */
    private void updateVideo(String country_code) {
        ArrayList<Video> list = Constants.GLOBAL_OFFICES_VIDEO.get(country_code);
        if (list != null && list.size() > 0) {
            globaloffices_video_top_bar.setVisibility(View.VISIBLE);
            list_video.clear();
            list_video.addAll(list);
            globaloffices_thumbnail.setAdapter(new GlobalOfficeVideoPagerAdapter(getActivity(), list_video));
            circlePageIndicator.notifyDataSetChanged();
        } else {
            hide_video_bar();
        }
    }

    /**
     * Also collapses the panel and clears the arrow, so the bar starts collapsed the next time it
     * is shown.
     */
    private void hide_video_bar() {
        globaloffices_video_top_bar.setVisibility(View.GONE);
        globaloffices_video.setVisibility(View.GONE);
        globaloffices_video_arrow.setSelected(false);
    }


    /**
     * Recolors every marker so that only the given one is red, fills the info panel, and zooms to
     * level 14. It then loads the office image asynchronously; when the image arrives, the info
     * window is shown only if this marker is still the selected one.
     */
    private void selectMarker(final Marker marker, boolean animate) {
        if (mGoogleMap == null) {
            return;
        }
        _marker = marker;
        for (Marker m : officeMarkerMap.keySet()) {
            if (m.equals(marker)) {
                m.setIcon(selectedBitmap);
            } else {
                m.setIcon(notSelectedBitmap);
            }
        }

        final Office office = officeMarkerMap.get(marker);
        // A marker without an office still gets recolored above, but no info or camera change
        // follows.
        if (office == null) {
             return;
        }
        putOfficeInfo(office);

        if (animate) {
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 14.0F));
        } else {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 14.0F));
        }

        if (office != null) {
            UrlImageViewHelper.loadUrlDrawable(getActivity(), office.image,  new UrlImageViewCallback() {
                @Override
                public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
                    // A later selection has replaced _marker, so this late image must not
                    // overwrite _Bitmap or open a window on an old marker.
                    if (!marker.equals(_marker)) {
                        return;
                    }
                    _Bitmap = loadedBitmap;
                    // Showing the window calls getInfoWindow, which reads the _Bitmap assigned
                    // just above.
                    marker.showInfoWindow();
                }
            });
        }
    }

    /**
     * Used when exactly one office matches. It wipes all markers and the info panel, adds a single
     * red pin and zooms to level 14 on it.
     */
    private void putSingleMarker(Office off, boolean animate) {
        if (mGoogleMap == null) {
            return;
        }

        // The keyboard is hidden only when the search field has no focus, so redraws caused by
        // typing do not close it.
        if (!searchView.hasFocus()) {
            hideKeyboard();
        }
        officeMarkerMap.clear();
        mGoogleMap.clear();
        mapInfoLayout.setVisibility(View.GONE);

        Marker _marker = mGoogleMap.addMarker(new MarkerOptions()
                .position(new LatLng(off.latitude, off.longitude))
                .icon(selectedBitmap));
        officeMarkerMap.put(_marker, off);

        if (animate) {
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(_marker.getPosition(), 14.0F));
        } else {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(_marker.getPosition(), 14.0F));
        }
    }

    /**
     * Draws a grey pin for every office and fits the camera to their bounds. An empty list leaves
     * the map cleared and the camera where it was.
     */
    private void putRegionMarkers(ArrayList<Office> list, boolean animate) {
        if (mGoogleMap == null) {
            return;
        }
        if (!searchView.hasFocus()) {
            hideKeyboard();
        }
        officeMarkerMap.clear();
        mGoogleMap.clear();
        mapInfoLayout.setVisibility(View.GONE);

        if (list.size() == 0) {
            return;
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Office off : list) {
            Marker _marker = mGoogleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(off.latitude, off.longitude))
                    .icon(notSelectedBitmap));
            officeMarkerMap.put(_marker, off);
            builder.include(_marker.getPosition());
        }
        LatLngBounds bounds = builder.build();
        // Padding steps down by 10dp after each exception. For example, if 100dp is 300px and 10dp
        // is 30px, it tries 300, 270 and so on down to 30, then stops; if every attempt throws,
        // the camera does not move.
        int startPadding = DP.dpToPixel(100, getActivity());
        // Shrink the padding until the bounds fit into the map view
        for (int padding = startPadding; padding > 0; ) {
            try {
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                if (animate) {
                    mGoogleMap.animateCamera(cu);
                } else {
                    mGoogleMap.moveCamera(cu);
                }
                break;
            } catch (Exception e) {
                padding = padding - DP.dpToPixel(10, getActivity());
            }
        }
    }

    /**
     * Shows the info panel and rebinds the enlarge, phone and directions listeners to this office,
     * replacing the listeners from the previous selection.
     */
    private void putOfficeInfo(final Office office) {
        mapInfoLayout.setVisibility(View.VISIBLE);
        iv_enlarge_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is switched before the view gets its data, because update_data makes
                // view_address_enlarge visible.
                changeUIMode(MODE_ADDRESS_ZOOM);
                view_address_enlarge.update_data(office);
            }
        });

        addressTV.setText(office.property_address);
        tv_local_address.setText(office.local_language_address);

        // The phone row appears only for a non-null, non-empty number; otherwise it is hidden, so
        // no stale number from a previous office remains.
        if (office.office_tel != null && !office.office_tel.equals("")) {
            telLayout.setVisibility(View.VISIBLE);
            telTV.setText(String.format(getString(R.string.globaloffice_tel), office.office_tel));
            telLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                OneTouchHelper.openTel(getActivity(), office.office_tel);
                            }
                        }
            );

        } else {
            telLayout.setVisibility(View.GONE);
        }

        getDirectionTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds geo:0,0?q=lat,lng(label); the text in parentheses labels the pin. For
                // example 22.3, 114.2 and "Main St" give q=22.3,114.2(Main St), which Uri.encode encodes.
                Uri uri = Uri.parse("geo:0,0?q=" + Uri.encode(office.latitude + "," + office.longitude + "(" + office.property_address + ")"));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Restricted to the Google Maps app; if it is not installed, resolveActivity
                // returns null and the tap does nothing.
                intent.setPackage("com.google.android.apps.maps");
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });

    }


    @Override
    protected boolean isDetailPage() {
        return true;
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_GLOBALOFFICES;
    }

    /**
     * selectedCountryIndex and selected_type come from the arguments only when they are not
     * already set. The method then sets the title, builds the pin icons, sets up videos and enters
     * list mode, which runs the first update_data.
     */
    protected void init_data() {
        LIST_OFFICE_GROUP = (ArrayList<OfficeGroup>) getArguments().getSerializable("officeGroupList");
        if (selectedCountryIndex < 0) {
            selectedCountryIndex = getArguments().getInt("selectedCountryIndex");
        }
        if (selected_type == null) {
            update_type(getArguments().getString("selectedType"));
        }

        // The title is the section string plus the selected country's name, and it is upper-cased
        // below.
        String title = getString(R.string.globaloffices_map_fragment_title) + " - " + LIST_OFFICE_GROUP.get(selectedCountryIndex).country.country_name;
        tv_title.setText(title.toUpperCase());


        selectedBitmap = BitmapDescriptorFactory.fromResource(R.drawable.global_office_pin_red);
        notSelectedBitmap = BitmapDescriptorFactory.fromResource(R.drawable.global_office_pin_grey);

        updateVideo(LIST_OFFICE_GROUP.get(selectedCountryIndex).country.country_code);
        changeUIMode(MODE_LIST);
    }

    /**
     * Keeps the field and the adapter's highlighted chip in step and redraws the chips.
     */
    private void update_type(String type) {
        selected_type = type;
        typeAdapter.set_selected_type(type);
        typeAdapter.notifyDataSetChanged();
    }

    /**
     * Counts types among all offices whose address matches the search, but lists only those of the
     * selected type. For example, if the search matches two "Office" and one "Retail", with
     * "retail" selected, counts become office 2, retail 1 and all 3, and one office is shown, so
     * map mode draws a single marker.
     */
    private void update_data() {
        mOfficeListToShow.clear();
        map_type_count.clear();
        int count = 0;
        for (Office office : LIST_OFFICE_GROUP.get(selectedCountryIndex).officeList) {
            if (OneTouchHelper.matchString(office.property_address, searchView.getText())) {
                Integer type = map_type_count.get(office.property_type.toLowerCase());
                if (type == null) {
                    map_type_count.put(office.property_type.toLowerCase(), 1);
                } else {
                    map_type_count.put(office.property_type.toLowerCase(), type + 1);
                }
                count++;
                if (selected_type.equalsIgnoreCase(Constants.GLOBAL_OFFICES_TYPE_ALL) || office.property_type.equalsIgnoreCase(selected_type)) {
                    mOfficeListToShow.add(office);
                }
            }
        }

        map_type_count.put(Constants.GLOBAL_OFFICES_TYPE_ALL, count);

        // Sorts by Office's own ordering so that the list and map follow the same sequence.
        Collections.sort(mOfficeListToShow);
        officeAdapter.notifyDataSetChanged();
        typeAdapter.notifyDataSetChanged();


        // Lays out the views for the current mode. Each filter or mode change runs the whole
        // method, so in map mode the markers are rebuilt every time.
        switch (currentMode) {
            case MODE_LIST:
                GALogger.logScreenName(getActivity(), "GlobalOfficesList");
                mapViewButton.setVisibility(View.VISIBLE);
                listViewButton.setVisibility(View.GONE);
                // The map is made INVISIBLE here, which keeps its layout space, while map mode
                // removes the list with GONE.
                map_layout.setVisibility(View.INVISIBLE);
                listLayout.setVisibility(View.VISIBLE);

                view_address_enlarge.setVisibility(View.GONE);

                if (mOfficeListToShow.size() > 0) {
                    officeListView.setVisibility(View.VISIBLE);
                    layout_no_result.setVisibility(View.GONE);
                } else {
                    officeListView.setVisibility(View.GONE);
                    layout_no_result.setVisibility(View.VISIBLE);
                }

                break;
            case MODE_MAP_REGION:
                GALogger.logScreenName(getActivity(), "GlobalOfficesMap");
                mapViewButton.setVisibility(View.GONE);
                listViewButton.setVisibility(View.VISIBLE);
                map_layout.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.GONE);

                view_address_enlarge.setVisibility(View.GONE);
                layout_no_result.setVisibility(View.GONE);


                // One result gets a single red pin at a fixed zoom; any other count, including
                // zero, goes through region fitting.
                if (mOfficeListToShow.size() == 1) {
                    // In this branch currentMode is MODE_MAP_REGION, so the animate argument is
                    // true and camera moves animate.
                    putSingleMarker(mOfficeListToShow.get(0), this.currentMode == GlobalOfficesMapFragment.MODE_MAP_REGION);
                } else {
                    putRegionMarkers(mOfficeListToShow, this.currentMode == GlobalOfficesMapFragment.MODE_MAP_REGION);
                }
                break;
            // The filtering above still runs, but only the enlarged address view is shown and the
            // map is left untouched.
            case MODE_ADDRESS_ZOOM:
                mapViewButton.setVisibility(View.GONE);
                listViewButton.setVisibility(View.GONE);
                map_layout.setVisibility(View.GONE);
                listLayout.setVisibility(View.GONE);

                view_address_enlarge.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * The only place currentMode changes; every mode switch therefore refilters and relays out the
     * views.
     */
    private void changeUIMode(int mode) {
        currentMode = mode;
        update_data();
    }


    /**
     * Stores the map once it is ready; until then, the marker methods return early. Marker drawing
     * happens only in update_data, not here.
     */
    private void setMap() {
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            public void onMapReady(GoogleMap googleMap) {
                mGoogleMap = googleMap;
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                // Enabling the my-location layer needs location permission, which is why setMap
                // runs only after checkLocationPermission passes or a grant arrives.
                googleMap.setMyLocationEnabled(true);

                googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    // Returns the whole custom window showing the image in _Bitmap. Because this
                    // is non-null, getInfoContents returning null has no effect.
                    public View getInfoWindow(Marker marker) {
                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.global_offices_map_info_window, null);
                        ImageView imageView = (ImageView) view.findViewById(R.id.img_info_window);
                        imageView.setImageBitmap(_Bitmap);
                        return view;
                    }

                    public View getInfoContents(Marker marker) {
                        return null;
                    }
                });

                googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    public void onInfoWindowClick(Marker marker) {
                        // Opens the photo gallery only for the selected marker, using the image
                        // URL of the office mapped to it.
                        if (marker.equals(_marker)) {
                            Fragment fragmentSeat = MediaPhotoGalleryWithShareFragment.newInstance(officeMarkerMap.get(marker).image, "", "");
                            FragmentHelper.startChildFragment(getActivity(), fragmentSeat);
                        }
                    }
                });

                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    public boolean onMarkerClick(Marker marker) {
                        selectMarker(marker, true);
                        // Returning true consumes the click, so the map's default centering and
                        // info window do not run; selectMarker handles the camera and window
                        // itself.
                        return true;
                    }
                });

            }
        });
    }

    /**
     * Both fine and coarse location must be granted. If either is missing, it requests both under
     * request code 15 and returns false, and the answer arrives later in
     * onRequestPermissionsResult.
     */
    public boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(getContext(), "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getContext(), "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
            requestPermissions(permissions, 15);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, and the request code is ignored. A grant sets up
        // the map but does not repeat the tap that asked for permission.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.e("requestCode", "onRequestPermissionsResult setMap");
            setMap();
        }
    }


}
