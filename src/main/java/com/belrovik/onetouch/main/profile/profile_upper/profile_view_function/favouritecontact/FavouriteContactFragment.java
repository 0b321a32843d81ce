/*
 * Loads the user's favourite contacts with APIService.getFavourite into a list, which a
 * BaseAdapter shows with avatar, name, job title and company. A tap calls gotoUser with the
 * contact's user id. A long press asks for confirmation, then sends updateFavourite for that user
 * id and fetches the list again. The list is loaded when the view is created and again each time
 * the fragment is unhidden. Both request callbacks treat error code 103 as an expired login.
 */
package com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.favouritecontact;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetFavouriteResponse;
import com.belrovik.onetouch.common.model.internal.Favourite;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's favourite contacts. Tapping a row opens that colleague's profile; a long press
 * offers to remove the colleague from the favourites.
 */
public class FavouriteContactFragment extends _AbstractMainFragment {

    ListView lv_favourite;

    /**
     * The adapter reads this list directly, so it is cleared and refilled in place.
     */
    List<Favourite> mFavouriteList = new ArrayList<>();
    Adapter adapter = new Adapter();

    public static Fragment newInstance() {
        return new FavouriteContactFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.favourite_contact_fragment, null);

        GALogger.logScreenName(getActivity(), "FavouriteContact");

        // init_view needs lv_favourite from findViewById, and the adapter must be attached before
        // init_data starts the request, so these three calls run in this order.
        findViewById(rootView);
        init_view();
        init_data();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Reloads when the fragment is shown again, so a favourite removed on the profile page is
        // gone on return.
        if (!hidden) {
            getFavourite();
        }
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_MYPROFILE;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }

    protected void findViewById(ViewGroup rootView) {
        lv_favourite = (ListView) rootView.findViewById(R.id.lv_favourite);
    }

    protected void init_view() {
        lv_favourite.setAdapter(adapter);
    }

    protected void init_data() {
        getFavourite();
    }

    private void getFavourite() {
        APIService.getFavourite(this, new APIService.VolleyCallback() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onResponse(Object result, String apiUrl) {
                GetFavouriteResponse response = (GetFavouriteResponse) result;
                // The list is cleared before the null check, so a response without a list empties
                // the screen instead of keeping old rows.
                mFavouriteList.clear();
                if (response.list != null) {
                    mFavouriteList.addAll(response.list);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String apiUrl, int errorCode) {
                // Only 103 is handled here; any other error leaves the current rows on screen
                // unchanged.
                if (errorCode == 103) {
                    showLoginExpired();
                }
            }

        }, getToken());
    }

    private void confirmRemove(final Favourite favourite) {
        new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.screens_favourite_remove_confirm, favourite.name))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The removal request is sent only from the Yes button. No just dismisses,
                        // and the favourite stays.
                        removeFavourite(favourite);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    private void removeFavourite(Favourite favourite) {
        APIService.updateFavourite(this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(Object response, String message) {
                // The loading dialog opened in onRequestStart is closed on both the success and
                // the error path. Success then fetches the list again, so the removed contact
                // disappears.
                closeLoadingDialog();
                getFavourite();
            }

            @Override
            public void onError(String message, int status) {
                closeLoadingDialog();
                // 118 means the colleague is already not a favourite, so the list is reloaded
                // as on success.
                if (status == 103) {
                    showLoginExpired();
                } else if (status == 118) {
                    getFavourite();
                }
            }

            @Override
            public void onRequestStart() {
                // Shows the loading dialog that onResponse and onError later close.
                showLoadingDialog();
            }
        }, getToken(), favourite.userId, null, false);
    }

    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mFavouriteList.size();
        }

        @Override
        public Object getItem(int position) {
            return mFavouriteList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions. BaseAdapter does not report stable ids by default, so an id
            // only holds until the list changes.
            return position;
        }

        /**
         * Rows are recycled, so every field and both listeners are set again on each bind.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.contact_item, null);
            }

            ImageView profileImageView = (ImageView) convertView.findViewById(R.id.contact_item_profile);
            TextView nameTextView = (TextView) convertView.findViewById(R.id.contact_item_name);
            TextView titleTextView = (TextView) convertView.findViewById(R.id.contact_item_title);
            TextView companyNameTextView = (TextView) convertView.findViewById(R.id.contact_item_company);

            final Favourite favourite = mFavouriteList.get(position);
            // Constants.PROFILE_ICON_DEFAULT is the fallback drawable, shown while the avatar
            // loads or when it cannot be fetched.
            UrlImageViewHelper.setUrlDrawable(profileImageView, APIService.getAvatarUrl(getToken(), favourite.avatarId), Constants.PROFILE_ICON_DEFAULT);
            nameTextView.setText(favourite.name);
            titleTextView.setText(favourite.jobTitle);
            companyNameTextView.setText(favourite.companyName);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoUser(favourite.userId);
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    confirmRemove(favourite);
                    // Returning true consumes the long press, so the tap listener that opens the
                    // profile does not also fire.
                    return true;
                }
            });

            return convertView;
        }
    }
}
