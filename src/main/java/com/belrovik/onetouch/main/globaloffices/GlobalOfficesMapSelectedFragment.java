/*
 * Shows one office on a map with a single red pin, plus an info panel with its name, address and
 * phone, and can switch to an enlarged-address view. onCreateView reads the office from the
 * arguments, wires the views and asks for the map asynchronously. The pin and the info panel are
 * filled in only when that map callback runs. The pin's info window shows the office image once it
 * has downloaded, and tapping the window opens a photo gallery. The mode field is switched by the
 * enlarge button and by back, and update_data uses it to decide whether the map layout or the
 * enlarged address view is visible.
 */
package com.belrovik.onetouch.main.globaloffices;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.Office;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.main._AbstractMainFragment;
import com.belrovik.onetouch.main.media.MediaPhotoGalleryWithShareFragment;

public class GlobalOfficesMapSelectedFragment extends _AbstractMainFragment  {

    /**
     * These are the only two mode values that update_data acts on. Any other value leaves
     * visibility unchanged.
     */
    public static final int MODE_MAP_REGION = 124;
    public static final int MODE_ADDRESS_ZOOM = 127;
    int mode = MODE_MAP_REGION;

    /**
     * This is the office passed to newInstanceForChosenOffice and read back from the arguments in
     * onCreateView.
     */
    Office _office;

    SupportMapFragment mapFragment;
    GoogleMap mGoogleMap;
    RelativeLayout mapLayout;
    GlobalOfficesAddressEnlargeView view_address_enlarge;

    LinearLayout mapInfoLayout;
    TextView building_nameTV;
    TextView addressTV;
    LinearLayout telLayout;
    TextView telTV;
    ImageView iv_enlarge_address;
    TextView getDirectionTV;

    BitmapDescriptor selectedBitmap;
    BitmapDescriptor notSelectedBitmap;
    /**
     * Holds the last downloaded office image. The info window adapter reads it each time the
     * window is drawn, so it stays null until the download finishes.
     */
    Bitmap _Bitmap;

    /**
     * The bundle key here must match the one read in onCreateView.
     */
    public static Fragment newInstanceForChosenOffice(Office targetOffice) {
        GlobalOfficesMapSelectedFragment result = new GlobalOfficesMapSelectedFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("officeToShowOnStart", targetOffice);
        result.setArguments(bundle);
        return result;
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_GLOBALOFFICES;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }

    @Override
    protected void onBackButtonClick() {
        // Back from the enlarged address returns to map mode and keeps this fragment. Only from
        // map mode does back leave the fragment.
        if (view_address_enlarge.getVisibility() == View.VISIBLE) {
            mode = MODE_MAP_REGION;
            update_data();
        } else {
            super.onBackButtonClick();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup _view = (ViewGroup) inflater.inflate(R.layout.globaloffices_map_selected_fragment, null);
        Bundle bundle = getArguments();
        // The arguments are read without a null check, so the fragment must be created through
        // newInstanceForChosenOffice.
        _office = (Office) bundle.getSerializable("officeToShowOnStart");
        findView(_view);

        // Both pin icons are built once per view creation. putSingleMarker draws with the red one.
        selectedBitmap = BitmapDescriptorFactory.fromResource(R.drawable.global_office_pin_red);
        notSelectedBitmap = BitmapDescriptorFactory.fromResource(R.drawable.global_office_pin_grey);

        // The map arrives later. Until then mGoogleMap is null and putSingleMarker returns without
        // doing anything.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mGoogleMap = googleMap;

                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                mGoogleMap.setMyLocationEnabled(true);

                mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                    @Override
                    public View getInfoWindow(Marker marker) {
                        // A non-null view from getInfoWindow replaces the whole default window, so
                        // getInfoContents returning null has no effect.
                        View v = LayoutInflater.from(getActivity()).inflate(R.layout.global_offices_map_info_window, null);
                        ImageView iv = (ImageView) v.findViewById(R.id.img_info_window);
                        iv.setImageBitmap(_Bitmap);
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
								// Opens the gallery with the current office image, whichever
								// marker was tapped.
								Fragment nextFragment = MediaPhotoGalleryWithShareFragment.newInstance(_office.image,"","");
								FragmentHelper.startChildFragment(getActivity(), nextFragment);
							}
						});

                // Passing false makes the camera jump straight to the office on first display
                // instead of animating.
                putSingleMarker(_office,false);
                putOfficeInfo(_office);
            }
        });
        // Runs right away, before the map is ready, so the visible layout matches the current mode
        // (map mode at start).
        update_data();

        return _view;
    }

    private void findView(View _view) {
        mapLayout = (RelativeLayout) _view.findViewById(R.id.globaloffices_map_selected_map_layout);

        // The map is a child fragment added into the container at runtime, so getMapAsync can be
        // called on it straight after.
        mapFragment = SupportMapFragment.newInstance();
        getChildFragmentManager().beginTransaction()
                .add(R.id.globaloffices_map_map_selected_container, mapFragment)
                .commit();

        mapInfoLayout = (LinearLayout) _view.findViewById(R.id.globaloffices_map_selected_info_layout);
        building_nameTV = (TextView) _view.findViewById(R.id.globaloffices_map_selected_title);
        addressTV = (TextView) _view.findViewById(R.id.globaloffices_map_selected_address);
        telLayout = (LinearLayout) _view.findViewById(R.id.globaloffices_map_selected_tel_layout);
        telTV = (TextView) _view.findViewById(R.id.globaloffices_map_selected_tel);
        iv_enlarge_address = (ImageView) _view.findViewById(R.id.iv_enlarge_address);
        getDirectionTV = (TextView) _view.findViewById(R.id.globaloffices_map_selected_getdirections);

        view_address_enlarge = (GlobalOfficesAddressEnlargeView) _view.findViewById(R.id.view_address_enlarge);
    }

    private void putSingleMarker(Office office, boolean animateCamera) {
        if (mGoogleMap == null) return;
        // Clearing removes any earlier marker so only one pin shows. The info panel is hidden here
        // and shown again by putOfficeInfo.
        mGoogleMap.clear();
        mapInfoLayout.setVisibility(View.GONE);

        final Marker m = mGoogleMap.addMarker(new MarkerOptions()
                .position(new LatLng(office.latitude, office.longitude))
                .icon(selectedBitmap));
        if (animateCamera) {
            // Both branches centre on the pin at zoom 14. They differ only in whether the move
            // animates.
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(m.getPosition(), 14));
        } else {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(m.getPosition(), 14));
        }
        // The image comes from _office, not the parameter. In this fragment the two are the same
        // object.
        if (_office != null) {
            UrlImageViewHelper.loadUrlDrawable(getActivity(), _office.image, new UrlImageViewCallback() {

                @Override
                public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
                    // Info windows are drawn as a snapshot, so the bitmap is stored first. Calling
                    // showInfoWindow afterwards redraws the window with the image.
                    _Bitmap = loadedBitmap;
                    m.showInfoWindow();
                }
            });
        }
    }


    private void putOfficeInfo(final Office office) {
        mapInfoLayout.setVisibility(View.VISIBLE);

        iv_enlarge_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the layouts first, then passes this office to the enlarged view to
                // display.
                mode = MODE_ADDRESS_ZOOM;
                update_data();
                view_address_enlarge.update_data(office);
            }
        });

        String result = "";

        // Example: name "Main Office" and address "1 Some Road" give "Main Office\n1 Some Road". A
        // null or empty name gives just the address.
        if (office.office_name != null && !office.office_name.equals("")) {
            result += office.office_name + "\n";
        }
        result += office.property_address;

        building_nameTV.setText(result);

        addressTV.setText(office.local_language_address);
        // The phone row is shown only for a non-empty number. A tap asks for confirmation before
        // OneTouchHelper.openTel dials.
        if (office.office_tel != null && !office.office_tel.equals("")) {
            telTV.setText(String.format(getString(R.string.globaloffice_tel), office.office_tel));
            telLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AlertDialog dialog = new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.globaloffice_tel_call_confirm_dialog)
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    OneTouchHelper.openTel(getActivity(), office.office_tel);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel_uc), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    dialog.show();
                }
            });
        } else {
            // Without a number the whole phone row is hidden, and no tap listener is set.
            telLayout.setVisibility(View.GONE);
        }

        getDirectionTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // This builds a URI like geo:0,0?q=22.3,114.1(1 Some Road). Maps uses the part in
                // brackets as the pin label. Uri.encode encodes the spaces and commas.
                Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(office.latitude + "," + office.longitude + "(" + office.property_address + ")"));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Limiting the intent to the Google Maps app means resolveActivity returns null
                // when it is not installed. In that case the tap does nothing, so startActivity is
                // not called with an intent no app can handle.
                mapIntent.setPackage("com.google.android.apps.maps");
                if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(mapIntent);
                }
            }
        });

    }

    /**
     * Shows exactly one of the map layout and the enlarged address view, depending on mode.
     */
    private void update_data() {
        if (mode == MODE_MAP_REGION) {
            mapLayout.setVisibility(View.VISIBLE);
            view_address_enlarge.setVisibility(View.GONE);
        } else if (mode == MODE_ADDRESS_ZOOM) {
            mapLayout.setVisibility(View.GONE);
            view_address_enlarge.setVisibility(View.VISIBLE);
        }
    }


}
