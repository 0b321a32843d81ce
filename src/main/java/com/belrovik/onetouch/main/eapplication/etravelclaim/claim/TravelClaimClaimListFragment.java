/*
 * The main list of travel applications the user can claim against, with a spinner that switches
 * between all of them and only those with no claim applied. getETravelApp loads the applications,
 * parses their date strings into calendars, selects the spinner's first choice and then fetches
 * the claim currencies into the static LIST_CURRENCY. selectType fills list_travel_app from
 * LIST_CLAIME_ALL for the adapter. Tapping a row opens TravelClaimClaimFragment for that
 * application, and when it reports an update the whole list is reloaded from the server.
 */
package com.belrovik.onetouch.main.eapplication.etravelclaim.claim;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.Currency;
import com.belrovik.onetouch.common.model.internal.TravelClaim;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.view.ChoiceSpinner;
import com.belrovik.onetouch.common.view.DefaultChoiceSpinnerController;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainSubFragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TravelClaimClaimListFragment extends _AbstractMainSubFragment {
    ChoiceSpinner spin_type;
    ListView lv_claim;

    public TravelClaimClaimListFragment() {

    }

    public static Fragment newInstance() {
        return new TravelClaimClaimListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.travel_claim_claim_list_fragment, null);
        // Records the screen name each time the view is created.
        GALogger.logScreenName(getActivity(), "TravelClaim_Application");

        findViewById(viewGroup);

        // init_view must run before init_data, because the data callback selects on the spinner
        // and refreshes the adapter that init_view attaches.
        init_view();
        init_data();

        return viewGroup;
    }

    protected void findViewById(ViewGroup viewGroup) {
        spin_type = viewGroup.findViewById(R.id.spin_type);
        lv_claim = viewGroup.findViewById(R.id.lv_claim);
    }

    Adapter adapter = new Adapter();


    /**
     * The last full server result. It is replaced on each load, not merged, and selectType filters
     * it into list_travel_app.
     */
    List<TravelClaim> LIST_CLAIME_ALL = new ArrayList<>();
    List<TravelClaim> list_travel_app = new ArrayList<>();

    /**
     * Static, so all instances share it. It holds the latest currency fetch, and each successful
     * fetch clears it and refills it.
     */
    public static List<Currency> LIST_CURRENCY = new ArrayList<>();


    class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list_travel_app.size();
        }

        @Override
        public Object getItem(int position) {
            return list_travel_app.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids come from the claim object's hashCode.
            return getItem(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TravelClaim travelClaim = list_travel_app.get(position);
            ViewHolder holder;
            // A new row is inflated only when there is nothing to recycle. Otherwise its
            // ViewHolder is read back from the tag, so the findViewById lookups run once per row
            // view.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.travel_claim_claim_list_fragment_lv_item, null);
                holder = new ViewHolder();
                holder.tv_ref_number = convertView.findViewById(R.id.tv_ref_number);
                holder.tv_title = convertView.findViewById(R.id.tv_title);
                holder.tv_start_date = convertView.findViewById(R.id.tv_start_date);
                holder.tv_end_date = convertView.findViewById(R.id.tv_end_date);
                holder.tv_claimd_no = convertView.findViewById(R.id.tv_claimd_no);
                holder.img_detail = convertView.findViewById(R.id.img_detail);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_ref_number.setText(travelClaim.ref_no);
            holder.tv_title.setText(travelClaim.summary);
            holder.tv_start_date.setText(travelClaim.calendar_start.get_date_string());
            holder.tv_end_date.setText(travelClaim.calendar_end.get_date_string());
            // The claimed-count label is followed by a space and applied_claim as sent by the
            // server.
            holder.tv_claimd_no.setText(getString(R.string.travel_claim_claim_list_fragment_claimed_no_label) + " " + travelClaim.applied_claim);

            // The listener is set again on every bind so that a recycled row opens the claim it
            // now shows and not the one it was first built for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The false flag and the listener go to TravelClaimClaimFragment. When the
                    // claim reports an update, the list reloads through getETravelApp.
                    Fragment fragment = TravelClaimClaimFragment.newInstance(travelClaim, false, new TravelClaimClaimFragment.OnItemUpdatedListener() {
                        @Override
                        public void OnUpdated() {
                            getETravelApp();
                        }
                    });

                    FragmentHelper.startChildFragment(getActivity(), fragment);
                }
            });
            return convertView;
        }

        public class ViewHolder {
            public TextView tv_ref_number;
            public TextView tv_title;
            public TextView tv_start_date;
            public TextView tv_end_date;
            public TextView tv_claimd_no;
            public ImageView img_detail;
        }
    }

    protected void init_view() {
        List<String> list = new ArrayList<>();
        // The order matters: position 0 is All and position 1 is Not Claimed, as the callback
        // below maps them.
        list.add(getString(R.string.travel_claim_claim_list_fragment_all));
        list.add(getString(R.string.travel_claim_claim_list_fragment_not_claimed));
        spin_type.setContentList(list);

        spin_type.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
            @Override
            public void onChoiceSelected(int position, Object object) {
                if (position == 0)
                    selectType(TYPE.All);
                else
                    selectType(TYPE.NOT_CLAIMED);
            }
        });

        lv_claim.setAdapter(adapter);
    }

    protected void init_data() {
        getETravelApp();
    }

    private void getETravelApp() {
        APIService.getETravelApp(this, new DefaultVolleyCallback((MainActivity) getActivity(),
                new DefaultVolleyCallback.OnCallBackListener() {
                    @Override
                    public void onResponse(Object object, String message) {
                        // The callback's object is cast straight to a list of TravelClaim. Its
                        // dates are parsed before the spinner choice, because the adapter reads
                        // the calendars.
                        LIST_CLAIME_ALL = (List<TravelClaim>) object;
                        claim_date_string_to_int(LIST_CLAIME_ALL);
                        spin_type.setChoice(0);

                        // The currency request starts only after the applications load, so
                        // LIST_CURRENCY is empty until both responses have arrived.
                        getETravelClaimCurrency();
                    }
                }), getToken());
    }

    private void getETravelClaimCurrency() {
        APIService.getETravelClaimCurrency(this, new DefaultVolleyCallback((MainActivity) getActivity(),
                new DefaultVolleyCallback.OnCallBackListener() {
                    @Override
                    public void onResponse(Object object, String message) {
                        LIST_CURRENCY.clear();
                        LIST_CURRENCY.addAll((List<Currency>) object);
                    }
                }), getToken());
    }

    public void selectType(TYPE type) {
        // Posted so the scroll to the top runs after the adapter change below has been applied to
        // the list.
        lv_claim.post(new Runnable() {
            @Override
            public void run() {
                lv_claim.setSelection(0);
            }
        });


        list_travel_app.clear();
        if (type == TYPE.All)
            list_travel_app.addAll(LIST_CLAIME_ALL);
        else if (type == TYPE.NOT_CLAIMED) {
            for (TravelClaim pre_approval : LIST_CLAIME_ALL) {
                // Only the exact string "0" counts as not claimed, and applied_claim must be
                // non-null here.
                if (pre_approval.applied_claim.equals("0"))
                    list_travel_app.add(pre_approval);

            }
        }

        adapter.notifyDataSetChanged();
    }

    private enum TYPE {
        All, NOT_CLAIMED
    }


    /**
     * Parses apply_date, travel_start and travel_end as yyyy/MM/dd in the US locale into each
     * claim's calendars. The three parses share one try, so if an earlier field fails, the later
     * calendars of that claim are left as they were and the loop moves on to the next claim.
     */
    public void claim_date_string_to_int(List<TravelClaim> LIST_CLAIME) {
        DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        for (TravelClaim travelClaim : LIST_CLAIME) {
            Date date;
            try {
                date = formatter.parse(travelClaim.apply_date);
                travelClaim.calendar_apply.setTime(date);

                date = formatter.parse(travelClaim.travel_start);
                travelClaim.calendar_start.setTime(date);

                date = formatter.parse(travelClaim.travel_end);
                travelClaim.calendar_end.setTime(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }
}
