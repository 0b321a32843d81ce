/*
 * Shows a user's name and office above a map of the offices in that user's country, with a panel
 * for the selected office. onCreateView reads the UserDetail argument, binds the views, adds a
 * SupportMapFragment as a child and requests the map. When the map is ready, it installs the
 * marker and info-window handlers and then calls getOfficeList. getOfficeList filters offices by
 * the user's country code and places one red marker or several grey ones. Tapping a marker fills
 * the panel and loads the office image for the info window, while mode switches between the map
 * and an enlarged address view that back returns from.
 */
package com.belrovik.onetouch.main.profile.profile_upper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.belrovik.onetouch.common.model.apiresponse.GetOfficeAddressListResponse;
import com.belrovik.onetouch.common.model.internal.Office;
import com.belrovik.onetouch.common.model.internal.UserDetail;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.DP;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.main._AbstractMainFragment;
import com.belrovik.onetouch.main.globaloffices.GlobalOfficesAddressEnlargeView;
import com.belrovik.onetouch.main.media.MediaPhotoGalleryWithShareFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class UserDetailsMapFragment extends _AbstractMainFragment {
    TextView nameTV, officeTV;
    LinearLayout mapInfoLayout, layout_office_sub_title, telLayout;
    TextView building_nameTV, addressTV;
    TextView telTV;
    TextView getDirectionTV;
    /**
     * mGoogleMap stays null until onMapReady runs, and each marker method returns early while it
     * is null.
     */
    SupportMapFragment mapFragment;
    GoogleMap mGoogleMap;

    ImageView iv_enlarge_address;
    RelativeLayout rl_map_view;
    GlobalOfficesAddressEnlargeView view_address_enlarge;


    UserDetail mUserDetail;

    /**
     * Links each marker on the map to its office; it is cleared together with the map whenever
     * markers are placed, so it only holds the current markers.
     */
    HashMap<Marker, Office> officeMarkerMap;
    BitmapDescriptor selectedBitmap;
    BitmapDescriptor notSelectedBitmap;

    /**
     * One bitmap shared by all markers. The info window shows the last selected marker's image.
     */
    Bitmap _Bitmap; // custom map pop up window
    /**
     * The most recently selected marker; image callbacks compare against it so a late image for an
     * earlier marker is dropped.
     */
    Marker _marker;

    public static Fragment newInstance(UserDetail userDetail) {
        Fragment mapFragment = new UserDetailsMapFragment();
        Bundle args = new Bundle();
        args.putSerializable("UserDetail", userDetail);
        mapFragment.setArguments(args);
        return mapFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.userdetails_map_fragment, null);
        GALogger.logScreenName(getActivity(), "UserDetailsMap");
        // The argument comes from newInstance and is read before any view text is set, since the
        // name, office and country filter all depend on it.
        mUserDetail = (UserDetail) getArguments().getSerializable("UserDetail");

        nameTV = (TextView) rootView.findViewById(R.id.userdetails_map_name);
        officeTV = (TextView) rootView.findViewById(R.id.userdetails_map_office);

        rl_map_view = (RelativeLayout) rootView.findViewById(R.id.rl_map_view);
        mapFragment = SupportMapFragment.newInstance();
        // The child map fragment is added here, and the map object only arrives later through the
        // getMapAsync callback.
        getChildFragmentManager().beginTransaction().add(R.id.userdetails_map_map_container, mapFragment).commit();
        mapInfoLayout = (LinearLayout) rootView.findViewById(R.id.userdetails_map_info_layout);

        layout_office_sub_title = (LinearLayout) rootView.findViewById(R.id.layout_office_sub_title);

        building_nameTV = (TextView) rootView.findViewById(R.id.userdetails_map_title);
        addressTV = (TextView) rootView.findViewById(R.id.userdetails_map_address);
        telLayout = (LinearLayout) rootView.findViewById(R.id.userdetails_map_tel_layout);
        telTV = (TextView) rootView.findViewById(R.id.userdetails_map_tel);
        iv_enlarge_address = (ImageView) rootView.findViewById(R.id.iv_enlarge_address);
        getDirectionTV = (TextView) rootView.findViewById(R.id.userdetails_map_getdirections);
        view_address_enlarge = (GlobalOfficesAddressEnlargeView) rootView.findViewById(R.id.view_address_enlarge);

        officeMarkerMap = new HashMap<Marker, Office>();
        selectedBitmap = BitmapDescriptorFactory.fromResource(R.drawable.global_office_pin_red);
        notSelectedBitmap = BitmapDescriptorFactory.fromResource(R.drawable.global_office_pin_grey);

        nameTV.setText(mUserDetail.name);
        officeTV.setText(mUserDetail.office);

        // The office panel stays hidden until a marker is selected and putOfficeInfo fills it.
        mapInfoLayout.setVisibility(View.GONE);

        // map initialization
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mGoogleMap = googleMap;
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                    @Override
                    public View getInfoWindow(final Marker marker) {
                        View v = LayoutInflater.from(getActivity()).inflate(R.layout.global_offices_map_info_window, null);
                        ImageView img = (ImageView) v.findViewById(R.id.img_info_window);
                        img.setImageBitmap(_Bitmap);
                        return v;
                    }

                    @Override
                    public View getInfoContents(Marker marker) {
                        return null;
                    }
                });

                mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        // Opens the gallery on the tapped marker's office image URL with an empty
                        // title and content.
                        Fragment mediaPhotoGalleryWithShareFragment = MediaPhotoGalleryWithShareFragment.newInstance(officeMarkerMap.get(marker).image, "", "");
                        FragmentHelper.startChildFragment(getActivity(), mediaPhotoGalleryWithShareFragment);
                    }
                });

                mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        selectMarker(marker);
                        // Returning true consumes the tap, so the map's default centering and info
                        // window do not run; selectMarker does both itself.
                        return true;
                    }
                });

                mGoogleMap.setMyLocationEnabled(true);

                // The office request starts only after the map exists, so the marker methods it
                // calls find mGoogleMap set.
                getOfficeList();
            }
        });

        layout_office_sub_title.setVisibility(View.VISIBLE);
        update_mode();
        return rootView;
    }

    public static final int MODE_MAP_REGION = 124;
    public static final int MODE_ADDRESS_ZOOM = 127;

    /**
     * Starts on the map view; only the enlarge icon switches to MODE_ADDRESS_ZOOM, and
     * onBackButtonClick switches back.
     */
    private int mode = MODE_MAP_REGION;

    /**
     * Shows either the map with its subtitle or the enlarged address view, never both; a mode
     * value other than the two constants leaves visibility unchanged.
     */
    public void update_mode() {
        if (mode == MODE_MAP_REGION) {
            layout_office_sub_title.setVisibility(View.VISIBLE);
            rl_map_view.setVisibility(View.VISIBLE);
            view_address_enlarge.setVisibility(View.GONE);
        } else if (mode == MODE_ADDRESS_ZOOM) {
            layout_office_sub_title.setVisibility(View.GONE);
            rl_map_view.setVisibility(View.GONE);
            view_address_enlarge.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected int getSectionForUpdateUI() {
        return 0;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }


    /**
     * Fills the panel for one office and rebinds every click listener to it, so enlarge, telephone
     * and directions always act on the latest selected office.
     */
    private void putOfficeInfo(final Office office) {
        mapInfoLayout.setVisibility(View.VISIBLE);
        iv_enlarge_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = MODE_ADDRESS_ZOOM;
                update_mode();
                view_address_enlarge.update_data(office);
            }
        });
        building_nameTV.setText(office.local_language_address);
        addressTV.setText(office.property_address);
        // The telephone row shows only when office_tel is non-null and non-empty; otherwise it is
        // hidden so an empty number cannot be tapped.
        if (office.office_tel != null && !office.office_tel.equals("")) {
            telLayout.setVisibility(View.VISIBLE);
            telTV.setText(String.format(getString(R.string.globaloffice_tel), office.office_tel));
            telLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OneTouchHelper.openTel(getActivity(), office.office_tel);
                }
            });
        } else {
            telLayout.setVisibility(View.GONE);
        }

        getDirectionTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds a geo URI whose query is the encoded "latitude,longitude(address)", so
                // the maps app pins that point with the address as its label.
                Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(office.latitude + "," + office.longitude + "(" + office.property_address + ")"));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                // The intent is limited to the Google Maps package, and when that app cannot
                // resolve it the tap does nothing.
                if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(mapIntent);
                }
            }
        });
    }

    /**
     * Greys every known marker and then colors the chosen one red. A marker missing from
     * officeMarkerMap stops after recoloring, with no panel, camera move or image load.
     */
    private void selectMarker(Marker marker) {
        if (mGoogleMap == null) return;
        _marker = marker;

        for (Marker eachMarker : officeMarkerMap.keySet()) {
            eachMarker.setIcon(notSelectedBitmap);
        }

        marker.setIcon(selectedBitmap);
        final Office office = officeMarkerMap.get(marker);
        if (office == null) return;
        putOfficeInfo(office);
        // Zoom 14 centers on the selected office at street level.
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 14f));

        if (office != null) {

            // The image loads asynchronously. Example: tap marker A, then B; if A's image arrives
            // after B was selected, _marker is B, so the callback returns without changing the
            // bitmap or opening a window.
            UrlImageViewHelper.loadUrlDrawable(getActivity(), office.image, new UrlImageViewCallback() {

                @Override
                public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
                    if (!marker.equals(_marker)) return;
                    _Bitmap = loadedBitmap;
                    marker.showInfoWindow();
                }
            });
        }
    }

    /**
     * Used when exactly one office matches: it clears the map, adds one red marker and zooms to
     * 14. That office is not selected, so the panel stays hidden until its marker is tapped.
     */
    private void putSingleMarker(Office office) {
        if (mGoogleMap == null) return;
        officeMarkerMap.clear();
        mGoogleMap.clear();
        mapInfoLayout.setVisibility(View.GONE);

        Marker marker = mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(office.latitude, office.longitude)).icon(selectedBitmap));
        officeMarkerMap.put(marker, office);

        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 14f));
    }

    /**
     * Used for two or more offices: every marker is grey and the camera fits their combined
     * bounds. The caller never passes an empty list, which the bounds builder needs at least one
     * point for.
     */
    private void putRegionMarkers(ArrayList<Office> officeList) {
        if (mGoogleMap == null) return;
        Log("officeList.size(): " + officeList.size());
        officeMarkerMap.clear();
        mGoogleMap.clear();
        mapInfoLayout.setVisibility(View.GONE);

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        Marker marker;
        for (Office office : officeList) {
            marker = mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(office.latitude, office.longitude)).icon(notSelectedBitmap));
            officeMarkerMap.put(marker, office);
            builder.include(marker.getPosition());
        }

        LatLngBounds bounds = builder.build();
        // The 100 dp padding is converted to pixels for the screen density, so edge markers stay
        // clear of the map border.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, DP.dpToPixel(100, getActivity()));
        mGoogleMap.animateCamera(cu);
    }

    /**
     * onRequestStart shows the loading dialog and both the response and the error close it. The
     * token from getToken goes with the request.
     */
    private void getOfficeList() {
        APIService.getOfficeAddressList(this, new APIService.VolleyCallback() {

            @Override
            public void onResponse(Object result, String msg) {
                GetOfficeAddressListResponse mGetOfficeAddressListResponse = (GetOfficeAddressListResponse) result;

                // offices in the user's country
                ArrayList<Office> officeList = new ArrayList<Office>();

                // Keeps only offices whose country_code equals the user's; example: five offices
                // with two matches gives two grey markers framed by their bounds.
                for (Office o : mGetOfficeAddressListResponse.list) {
                    if (o.country_code.equals(mUserDetail.country_code)) {
                        officeList.add(o);
                    }
                }

                // With zero matches neither method runs, so the map keeps no markers and the panel
                // stays hidden.
                if (officeList.size() == 1) {
                    putSingleMarker(officeList.get(0));
                } else if (officeList.size() > 1) {
                    putRegionMarkers(officeList);
                }

                closeLoadingDialog();
            }

            @Override
            public void onError(String error, int errorCode) {
                closeLoadingDialog();

                // 103: login expired
                if (errorCode == 103) {
                    showLoginExpired();
                }
            }

            @Override
            public void onRequestStart() {
                showLoadingDialog();
            }
        }, getToken());
    }

    @Override
    protected void onBackButtonClick() {
        // While the enlarged address is showing, back returns to the map and is consumed;
        // otherwise the base class handles it.
        if (view_address_enlarge.getVisibility() == View.VISIBLE) {
            mode = MODE_MAP_REGION;
            update_mode();
        } else {
            super.onBackButtonClick();
        }
    }
}
