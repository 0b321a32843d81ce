/*
 * Shows one user's office on a Google map with its pin, an info panel of address lines, a phone
 * link and a directions button, plus an enlarged-address layer. onCreateView binds the views, sets
 * the name and pin icons, then asks the embedded map fragment for its map asynchronously.
 * Listeners, the office pin and the panel are set up only once the map is ready. The mode field
 * picks which of the two layers is visible: the enlarge icon switches to the address layer, and
 * the back button switches back before leaving the page.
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
import com.belrovik.onetouch.common.model.internal.UserDetail;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.main._AbstractMainFragment;
import com.belrovik.onetouch.main.globaloffices.GlobalOfficesAddressEnlargeView;
import com.belrovik.onetouch.main.media.MediaPhotoGalleryWithShareFragment;

public class UserDetailsMapOfficeFragment extends _AbstractMainFragment {
	/**
	 * Set only by newInstance; the arguments bundle stays empty, so these fields are the
	 * fragment's only source of data.
	 */
	public String userName;
	public Office _office;
	/** MODE */
	public static final int MODE_MAP_REGION = 124;
	/**
	 * Both mode values are only compared against mode in update_mode; their numbers carry no other
	 * meaning here.
	 */
	public static final int MODE_ADDRESS_ZOOM = 127;

	/**
	 * Starts on the map layer, so the update_mode call in initView shows the map first.
	 */
	private int mode = MODE_MAP_REGION;

	SupportMapFragment mapFragment;
	GoogleMap mGoogleMap;
	/**
	 * Red pin used for the office marker; built in initData, before the map callback can add a
	 * marker.
	 */
	BitmapDescriptor selectedBitmap;
	BitmapDescriptor notSelectedBitmap;
	RelativeLayout rl_map_view;
	LinearLayout mapInfoLayout;
	TextView userdetails_map_name;
	TextView building_nameTV;
	TextView userdetails_map_floor;
	TextView addressTV;
	LinearLayout telLayout;
	TextView telTV;
	ImageView iv_enlarge_address;
	TextView getDirectionTV;
	GlobalOfficesAddressEnlargeView view_address_enlarge;

	/**
	 * Copies the office and the name out of user, so user itself is not kept.
	 */
	public static Fragment newInstance(UserDetail user) {
		UserDetailsMapOfficeFragment f = new UserDetailsMapOfficeFragment();
		f._office = user.officeDetail;
		f.userName = user.name;
		f.setArguments(new Bundle());

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.userdetails_map_fragment, null);
		GALogger.logScreenName(getActivity(), "UserDetailsMap");

		// initView must run first: initData and setupMap use the views and the mapFragment it
		// creates.
		initView(v);
		initData();
		setupMap();
		return v;
	}

	private void initView(ViewGroup v) {
		mapFragment = SupportMapFragment.newInstance();
		// The map lives in a child fragment inside the layout container; getMapAsync in setupMap
		// later delivers its GoogleMap.
		getChildFragmentManager().beginTransaction().add(R.id.userdetails_map_map_container, mapFragment).commit();
		rl_map_view = (RelativeLayout) v.findViewById(R.id.rl_map_view);

		mapInfoLayout = (LinearLayout) v.findViewById(R.id.userdetails_map_info_layout);
		userdetails_map_name = (TextView) v.findViewById(R.id.userdetails_map_name);
		building_nameTV = (TextView) v.findViewById(R.id.userdetails_map_title);
		userdetails_map_floor = (TextView) v.findViewById(R.id.userdetails_map_floor);
		addressTV = (TextView) v.findViewById(R.id.userdetails_map_address);
		telLayout = (LinearLayout) v.findViewById(R.id.userdetails_map_tel_layout);
		telTV = (TextView) v.findViewById(R.id.userdetails_map_tel);
		iv_enlarge_address = (ImageView) v.findViewById(R.id.iv_enlarge_address);
		getDirectionTV = (TextView) v.findViewById(R.id.userdetails_map_getdirections);

		view_address_enlarge = (GlobalOfficesAddressEnlargeView) v.findViewById(R.id.view_address_enlarge);

		// Applies the starting mode once the two layers are bound.
		update_mode();
	}

	/**
	 * Switch between MODE_MAP_REGION or MODE_ADDRESS_ZOOM
	 */
	public void update_mode() {
		// rl_map_view red pin and red office with address
		// view_address_enlarge map and address. enlarged
		if (mode == MODE_MAP_REGION) {
			rl_map_view.setVisibility(View.VISIBLE);
			view_address_enlarge.setVisibility(View.GONE);

		} else if (mode == MODE_ADDRESS_ZOOM) {
			rl_map_view.setVisibility(View.GONE);
			view_address_enlarge.setVisibility(View.VISIBLE);
		}
	}

	private void initData() {
		userdetails_map_name.setText(userName);
		selectedBitmap = BitmapDescriptorFactory.fromResource(R.drawable.global_office_pin_red);
		notSelectedBitmap = BitmapDescriptorFactory.fromResource(R.drawable.global_office_pin_grey);

		// The panel stays hidden until the map-ready callback calls putOfficeInfo.
		mapInfoLayout.setVisibility(View.GONE);
	}

	private void setupMap() {
		// Runs later, once the map is ready; until then mGoogleMap is null, which selectMarker and
		// putSingleMarker check for.
		mapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				mGoogleMap = googleMap;

				mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

				mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
					// Custom InfoWindow showing the office image
					@Override
					public View getInfoWindow(final Marker arg0) {
						// A new view is inflated on each call, and the office image loads into it
						// by URL in the background.
						LayoutInflater inflater = LayoutInflater.from(getActivity());
						View view = inflater.inflate(R.layout.global_offices_map_info_window, null);
						ImageView imageview = (ImageView) view.findViewById(R.id.img_info_window);
						UrlImageViewHelper.setUrlDrawable(imageview, _office.image, new UrlImageViewCallback() {
							@Override
							public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
								// The window is drawn once, so redraw it after the image arrives.
								if (loadedBitmap != null && !loadedFromCache && arg0.isInfoWindowShown()) {
									arg0.showInfoWindow();
								}
							}
						});
						return view;
					}

					// Because getInfoWindow returns a view, the map uses it as the whole window
					// and does not ask for these contents.
					@Override
					public View getInfoContents(Marker arg0) {
						// Defines the contents of the InfoWindow
						return null;
					}
				});
				mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick(Marker arg0) {
						// Opens the office image in the gallery page, with empty strings for the
						// other two arguments.
						Fragment profilePhotoGalleryWithShareFragment = MediaPhotoGalleryWithShareFragment.newInstance(_office.image, "", "");
						FragmentHelper.startChildFragment(getActivity(), profilePhotoGalleryWithShareFragment);
					}
				});
				mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker marker) {
						selectMarker(marker);
						// Returning true consumes the tap, so the map's default centring and info
						// window are skipped; selectMarker does both itself.
						return true;
					}
				});

				// Needs the location permission; the layout tap in UserOfficeFragment opens this
				// page only after its permission check passes.
				mGoogleMap.setMyLocationEnabled(true);

				// With no office the map shows only the user's location, and the panel stays
				// hidden.
				if (_office != null) {
					putSingleMarker(_office);
					putOfficeInfo(_office);
				}
			}
		});
	}

	/**
	 * Called on map ready and again on each marker tap, so every listener here is set again each
	 * time.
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
		// Example: name "HQ", floors "12/F" and address "1 Bay Rd" give "HQ\n12/F, 1 Bay Rd"; an
		// empty name gives "12/F, 1 Bay Rd".
		String addressStr = "";
		if (office.office_name != null && !office.office_name.equals("")) {
			addressStr += office.office_name + "\n";
		}
		if (office.staff_floors != null && !office.staff_floors.equals("")) {
			addressStr += office.staff_floors + ", ";
		}
		addressStr += office.property_address;
		building_nameTV.setText(addressStr);

		// The second line is filled only when both floors and the local-language address are
		// present; otherwise it is empty.
		addressStr = "";
		if (office.staff_floors != null && !office.staff_floors.equals("") &&
				office.local_language_address != null && !office.local_language_address.equals("")) {
			addressStr += office.staff_floors + ", " + office.local_language_address;
		}
		addressTV.setText(addressStr);

		if (office.office_tel != null && !office.office_tel.equals("")) {
			telTV.setText(String.format(getString(R.string.globaloffice_tel), office.office_tel));
			telLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					OneTouchHelper.openTel(getActivity(), office.office_tel);
				}
			});
		} else {
			// With no phone number the whole phone row is hidden, so it shows no empty label.
			telLayout.setVisibility(View.GONE);
		}

		getDirectionTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: 22.3, 114.2 and "1 Bay Rd" give geo:0,0?q=22.3,114.2(1 Bay Rd). The
				// parentheses hold the pin label, and Uri.encode encodes it.
				String query = office.latitude + "," + office.longitude + "(" + office.property_address + ")";
				Uri uri = Uri.parse("geo:0,0?q=" + Uri.encode(query));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// Limits the intent to the Google Maps app; resolveActivity returns null if
				// nothing can handle it, and then the tap does nothing.
				intent.setPackage("com.google.android.apps.maps");
				if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
					startActivity(intent);
				}
			}
		});
	}

	private void selectMarker(Marker m) {
		// set current selected marker icon
		if (mGoogleMap == null) {
			return;
		}

		// The icon turns red even when there is no office to show.
		m.setIcon(selectedBitmap);
		if (_office == null) {
			return;
		}
		putOfficeInfo(_office);
		// Zoom 14 matches the first view set in putSingleMarker.
		mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(m.getPosition(), 14));
		m.showInfoWindow();
	}

	private void putSingleMarker(Office office) {
		if (mGoogleMap == null) {
			return;
		}

		// remove all marker
		mGoogleMap.clear();

		// Hides the panel while the marker is rebuilt; putOfficeInfo, called right after in the
		// map callback, shows it again.
		mapInfoLayout.setVisibility(View.GONE);

		Marker marker = mGoogleMap.addMarker(new MarkerOptions()
				.position(new LatLng(office.latitude, office.longitude))
				.icon(selectedBitmap));

		mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 14));

		// Opening the window calls getInfoWindow, which starts the office image download.
		marker.showInfoWindow();

	}

	@Override
	protected void onBackButtonClick() {
		// While the enlarged address is showing, back returns to the map layer instead of leaving
		// the page.
		if (view_address_enlarge.getVisibility() == View.VISIBLE) {
			mode = MODE_MAP_REGION;
			update_mode();
		} else {
			super.onBackButtonClick();
		}

	}

	@Override
	protected int getSectionForUpdateUI() {
		// Tells the base class that this page belongs to the search section.
		return Constants.SECTION_SEARCH;
	}

	@Override
	protected boolean isDetailPage() {
		return true;
	}
}
