/*
 * Shows the staff card returned for the current token as a two-sided card that flips between a
 * front panel and a back panel. The front holds the avatar, names, a live clock and a barcode; the
 * back is a list of key/value details. onCreateView binds the views, init_view attaches swipe and
 * click handlers that drive CardFlipHelper, and init_data requests the card through APIService.
 * The response handler fills both panels, choosing names and rows by the is_LFT_employee flag, and
 * starts a one-second clock loop on timeHandler that rewrites tv_datetime. The loop ends when
 * onDestroyView clears the handler or once onDestroy sets isDestroy.
 */
package com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.staff_card;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetStaffCardResponse;
import com.belrovik.onetouch.common.model.internal.GetStaffCardFront;
import com.belrovik.onetouch.common.model.internal.KeyValuePair;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.CardFlipHelper;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentFactory;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.wrapper.MyGestureDetector;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;
import com.belrovik.onetouch.main.profile.profile_upper.UploadPhotoFragment;

import hirondelle.date4j.DateTime;

import java.util.Calendar;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class StaffCardFragment extends _AbstractMainFragment {

    ImageView iv_back;
    LinearLayout ll_front;
    ImageView iv_avatar;
    TextView tv_name_eng;
    TextView tv_first_name;
    TextView tv_name_local;
    RelativeLayout rl_detail;
    LinearLayout ll_back;
    ListView lv_detail;
    ImageView iv_bar_code;
    TextView tv_staff_id;
    RelativeLayout rl_profile;
    CardFlipHelper cardFlipHelper;
    StaffCardListviewAdapter adapter;
    TextView tv_datetime;
    Calendar calendar = Calendar.getInstance();
    /**
     * The zone is captured once, when the fragment is built, and updateTime formats every tick in
     * it.
     */
    TimeZone timeZone = calendar.getTimeZone();
    /**
     * Photo id from the latest response; it stays null until a response with a photo arrives.
     */
    String avatarId;
    ImageView iv_front;
    /**
     * Defaults to true; init_data sets it to false when the screen was reached through
     * StaffCardActivity, and isDetailPage() reports it.
     */
    private boolean isDetailPage = true;
    /**
     * Set in onDestroy. It stops the once-a-second clock loop in updateTime, which is also
     * cancelled in onDestroyView.
     */
    boolean isDestroy = false;
    private final Handler timeHandler = new Handler();

    @Override
    protected boolean isDetailPage() {
        return isDetailPage;
    }

    /**
     * Returns a factory that creates a fresh StaffCardFragment on each call.
     */
    public static FragmentFactory getFragmentFactory() {
        return new FragmentFactory() {
            @Override
            public Fragment getFragment() {
                return StaffCardFragment.newInstance();
            }
        };
    }

    public static Fragment newInstance() {
        StaffCardFragment f = new StaffCardFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: the view fields must be bound before init_view attaches listeners and
        // before init_data's response handler writes into them.
        ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.staff_card_fragment, null);

        GALogger.logScreenName(getActivity(), "StaffCard");

        findViewById(vg);
        init_view();
        init_data();
        return vg;
    }

    @Override
    public void onResume() {
        super.onResume();

        checkOfficeUpdate();
    }

    @Override
    public void onDestroyView() {
        // Drops the pending clock tick so the Runnable no longer writes to tv_datetime after the
        // view is gone.
        timeHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        isDestroy = true;
        super.onDestroy();
    }

    protected void findViewById(ViewGroup vg) {
        ll_front = vg.findViewById(R.id.ll_front);
        tv_datetime = vg.findViewById(R.id.tv_datetime);
        iv_avatar = vg.findViewById(R.id.iv_avatar);
        tv_name_eng = vg.findViewById(R.id.tv_name_eng);
        tv_first_name = vg.findViewById(R.id.tv_first_name);
        tv_name_local = vg.findViewById(R.id.tv_name_local);
        rl_detail = vg.findViewById(R.id.rl_detail);
        ll_back = vg.findViewById(R.id.ll_back);
        lv_detail = vg.findViewById(R.id.lv_detail);
        iv_bar_code = vg.findViewById(R.id.iv_bar_code);
        tv_staff_id = vg.findViewById(R.id.tv_staff_id);
        rl_profile = vg.findViewById(R.id.rl_profile);
        iv_back = vg.findViewById(R.id.iv_back);
        iv_front = vg.findViewById(R.id.iv_front);
    }

    @SuppressLint("ClickableViewAccessibility")
    @SuppressWarnings("ClickableViewAccessibility")
    protected void init_view() {
        // Front-panel gestures call showBack with true as the first argument and back-panel
        // gestures with false; left and right differ only in the second argument.
        cardFlipHelper = new CardFlipHelper(getActivity(), ll_front, ll_back);
        final MyGestureDetector myGestureDetector = new MyGestureDetector(getContext());
        myGestureDetector.setOnGestureChangedListener(new MyGestureDetector.OnGestureChangedListener() {
            @Override
            public void OnLeft() {
                cardFlipHelper.showBack(true,  false);
            }

            @Override
            public void OnRight() {
                cardFlipHelper.showBack(true, true);
            }

            @Override
            public void OnUp() {
            }

            @Override
            public void OnDown() {

            }
        });
        final GestureDetector gd = new GestureDetector(getContext(), myGestureDetector);
        // Returning true consumes every touch, so the GestureDetector receives the full down, move
        // and up sequence it needs to recognise a swipe.
        ll_front.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gd.onTouchEvent(event);
                return true;
            }
        });

        // A tap on the detail area flips the same way as a right swipe on the front.
        rl_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardFlipHelper.showBack(true, true);
            }
        });

        final MyGestureDetector myGestureDetector2 = new MyGestureDetector(getContext());
        myGestureDetector2.setOnGestureChangedListener(new MyGestureDetector.OnGestureChangedListener() {
            @Override
            public void OnLeft() {
                cardFlipHelper.showBack(false, false);
            }

            @Override
            public void OnRight() {
                cardFlipHelper.showBack(false, true);
            }

            @Override
            public void OnUp() {
            }

            @Override
            public void OnDown() {

            }
        });
        final GestureDetector gd2 = new GestureDetector(getContext(), myGestureDetector2);
        ll_back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gd2.onTouchEvent(event);
                return true;

            }
        });

        // Events go to the back-panel gesture detector for flips and to the list's own
        // onTouchEvent so it can still scroll; returning true keeps the framework from passing
        // them to onTouchEvent a second time.
        lv_detail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gd2.onTouchEvent(event);
                v.onTouchEvent(event);
                return true;
            }
        });

        // A tap on the profile area flips the same way as a left swipe on the back panel.
        rl_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardFlipHelper.showBack(false, false);
            }
        });

        iv_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_avatar_onclick();
            }
        });
    }

    protected void iv_avatar_onclick() {
        // Builds the full-size URL from avatarId and passes it to UploadPhotoFragment with the
        // other two arguments empty.
        String avatarOriginalUrl = APIService.getAvatarOriginalUrl(getToken(), avatarId);

        Fragment fragment = UploadPhotoFragment.newInstance(avatarOriginalUrl, "", "");
        // The cast requires the fragment's context to be a FragmentActivity.
        FragmentHelper.startChildFragment((FragmentActivity) getContext(), fragment);
    }

    protected void init_data() {
        // Consumes the one-shot flag, so only the first open after StaffCardActivity raised it
        // gets isDetailPage false.
        isDetailPage = !StaffCardActivity.isStartFirst;
        StaffCardActivity.isStartFirst = false;

        getStaffCard();
    }

    private void getStaffCard() {
        // The callback is built around the host cast to MainActivity, so this fragment must be
        // hosted there.
        APIService.getStaffCard(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object data, String message) {
                GetStaffCardResponse response = (GetStaffCardResponse) data;
                if (response != null) {
                    // Both branches pass the response's flag through unchanged: true for an LFT
                    // employee, false otherwise.
                    if (response.is_LFT_employee == true){
                        isLFTemployeeHandler(response, true);
                    }else {
                        isLFTemployeeHandler(response, false);
                    }
                }
            }
        }) {
            @Override
            public void onError(String message, int errorCode) {
                // The default error handling runs first, and then the topmost fragment of the
                // activity is closed.
                super.onError(message, errorCode);

                FragmentHelper.closeTopFragment(getActivity());
            }
        }, getToken());
    }

    /**
     * Fills both card faces from one response; the boolean decides whether first name, local name
     * and barcode are shown and whether empty back rows are kept.
     */
    private void isLFTemployeeHandler(GetStaffCardResponse response, boolean is_LFT_employee) {
        // Each call (re)starts the single self-repeating clock loop.
        updateTime();

        GetStaffCardFront front = response.front;
        // Each front field is written only when present, so a missing field leaves the layout's
        // own content in place.
        if (front != null) {
            if (front.photo != null) {
                avatarId = response.front.photo;
                String avatarOriginalUrl = APIService.getAvatarOriginalUrl(getToken(), avatarId);

                UrlImageViewHelper.setUrlDrawable(iv_avatar, avatarOriginalUrl,
                        Constants.PROFILE_ICON_DEFAULT);
            }
            if (front.english_name != null) {
                tv_name_eng.setText(response.front.english_name);
            }
            if (is_LFT_employee && front.first_name != null) {
                tv_first_name.setText(response.front.first_name);
            }
            if (is_LFT_employee && front.local_language_name != null) {
                tv_name_local.setText(response.front.local_language_name);
            }
        }
        // For LFT employees the photo id doubles as the staff id: it is encoded as a Code 128
        // barcode requested at 512 by 128 and printed as text.
        if (front != null && front.photo != null && is_LFT_employee) {
            Bitmap bitmap = generateBarCode(response.front.photo, 512, 128);
            iv_bar_code.setImageBitmap(bitmap);
            tv_staff_id.setText(response.front.photo);
        }
        if (response.back.size()>0) {
            // For other users, rows whose value is null or empty are removed from response.back in
            // place; rows with values "A", "" and null leave only the "A" row.
            if (!is_LFT_employee) {
                Iterator<KeyValuePair> iterator = response.back.iterator();
                while (iterator.hasNext()) {
                    KeyValuePair item = iterator.next();
                    if (item.value == null || item.value.isEmpty()) {
                        iterator.remove();
                    }
                }
            }
            // A new adapter is set for each non-empty response; when back is empty, the list keeps
            // the adapter it already had.
            adapter = new StaffCardListviewAdapter(getActivity(), response.back);
            lv_detail.setAdapter(adapter);
        }
        if (response.logo != null) {
            // The same logo file is loaded into both faces, with lf_logo as the fallback drawable.
            UrlImageViewHelper.setUrlDrawable(iv_front, APIService.getFileUrl(getToken(), response.logo), R.drawable.lf_logo);
            UrlImageViewHelper.setUrlDrawable(iv_back, APIService.getFileUrl(getToken(), response.logo), R.drawable.lf_logo);
        }
    }

    private void updateTime() {
        DateTime now = DateTime.forInstant(Calendar.getInstance().getTimeInMillis(), timeZone);

        // Shows day, short month and year, then a 12-hour time with a lowercased marker; 14:05:09
        // is shown as 02:05:09 pm.
        tv_datetime.setText(now.format("DD MMM YYYY, ", Locale.ENGLISH) + (now.format("hh12:mm:ss a", Locale.ENGLISH).toLowerCase()));

        // The Handler binds to the looper of the thread that created the fragment, and the loop
        // re-posts itself every 1000 ms until its callbacks are removed in onDestroyView.
        timeHandler.removeCallbacksAndMessages(null);
        timeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDestroy) {
                    updateTime();
                }
            }
        }, 1000);
    }

    /**
     * Encodes content as Code 128 with a UTF-8 character set and a margin hint of 4, then paints
     * it into an RGB_565 bitmap; returns null when ZXing cannot encode the content.
     */
    private Bitmap generateBarCode(String content, int codeWidth, int codeHeight) {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 4);
            BitMatrix bitMatrix = multiFormatWriter.encode(content, BarcodeFormat.CODE_128, codeWidth, codeHeight, hints);
            // The loop uses the matrix's own size, which the writer may make different from the
            // requested 512 by 128.
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            int color = getResources().getColor(R.color.black);
            // Pixels are set one by one: at 512 by 128 that is 65,536 setPixel calls, with dark
            // modules in R.color.black and the rest in white.
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bitmap.setPixel(x, y, bitMatrix.get(x, y) ? color : Color.WHITE);
                }
            }
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reports SECTION_MYPROFILE to the base fragment as this screen's section.
     */
    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_MYPROFILE;
    }
}
