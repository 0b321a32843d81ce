package com.belrovik.onetouch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.TextView;

import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.view.SearchView;
import com.belrovik.onetouch.login.LoginActivity;
import com.belrovik.onetouch.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: wait for the portal's replies, and read a screen as a person sees it. */
public final class Screens {
    private Screens() {
    }

    /**
     * Runs the main looper, its clock going forward with real time, until the condition holds
     * (Volley delivers replies there; animations and delayed posts need the clock).
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        shadowOf(getMainLooper()).idle();
    }

    /** Launches the sign-in screen and waits for the portal's settings. */
    public static LoginActivity launch() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> Constants.APP_SETTING != null);
        return login;
    }

    /** Types the email and password and presses sign in. */
    public static void signIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_login).performClick();
    }

    /** Signs in and starts the main screen the way the sign-in screen asks for it. */
    public static MainActivity signInToMain(String email, String password) throws Exception {
        return signInToMain(launch(), email, password);
    }

    /** The texts (and empty fields' hints) of the shown views, then those of an open dialog. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText().length() == 0 && tv instanceof EditText ? tv.getHint() : tv.getText();
            if (tv.getTransformationMethod() instanceof PasswordTransformationMethod && tv.getText().length() > 0) {
                text = tv.getTransformationMethod().getTransformation(tv.getText(), tv);
            }
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Clicks the shown view with this text, in the activity or an open dialog, as a finger would:
     * a list row through its list, else the view or its nearest clickable parent.
     */
    public static void clickText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (view == null && dialog != null && dialog.isShowing()) {
            view = find(dialog.getWindow().getDecorView(), text);
        }
        if (view == null) {
            throw new AssertionError("no shown view with text " + text);
        }
        tap(view, text);
    }

    /** Taps the view as a finger would: a list row through its list, else the view or its nearest clickable parent. */
    private static void tap(View view, String text) {
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof AdapterView && !v.isClickable()) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.isClickable()) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("nothing clickable holds " + text);
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The screen the main activity shows (the fragment in R.id.main). */
    public static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main);
    }

    /** The section's inner screen (the fragment in R.id.sub). */
    public static Fragment sub(Fragment section) {
        return section.getChildFragmentManager().findFragmentById(R.id.sub);
    }

    /** No loading dialog in front: the portal has answered. */
    public static boolean idle(MainActivity main) {
        return !visibleTexts(main).contains(main.getString(R.string.loading));
    }

    /** Taps the item with that label in the choice dialog, once it shows. */
    public static void choose(String label) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getChildCount() > 0);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.globaloffices_item_type)).getText().toString())) {
                list.performItemClick(row, list.getPositionForView(row), list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no choice " + label);
    }

    /**
     * Types into the search box of the screen that opens and taps the row showing that label once
     * its list shows it, every row drawn (a tap on a list not yet redrawn can hit another row).
     */
    public static void searchAndPick(MainActivity main, String typed, String label) throws Exception {
        waitFor(() -> current(main).getView() != null && current(main).getView().findViewById(R.id.searchview) != null);
        ((SearchView) current(main).getView().findViewById(R.id.searchview)).get_AutoCompleteTextView().setText(typed);
        final ListView list = current(main).getView().findViewById(R.id.lv_detail);
        waitFor(() -> list.getChildCount() == list.getCount() && visibleTexts(main).contains(label));
        clickText(main, label);
    }

    /** Opens the date field's picker, turns it to the date, presses OK and waits for it to close. */
    public static void pickDate(View field, int year, int month, int day) throws Exception {
        field.performClick();
        final DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !picker.isShowing());
    }

    /** The tab's own view, as a finger finds it by its label. */
    public static View tab(Fragment section, String label) {
        TabLayout tabs = section.getView().findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            View view = tabs.getTabAt(i).getCustomView();
            if (label.equals(((TextView) view.findViewById(R.id.tv_tab)).getText().toString())) {
                return view;
            }
        }
        throw new AssertionError("no tab " + label);
    }

    /** The shown row of the list whose view with that id shows the text. */
    public static View rowShowing(ListView list, int id, String shown) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shown.equals(((TextView) list.getChildAt(i).findViewById(id)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + shown);
    }

    /** The rows of a collection in the portal's store. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> rows(String collection) {
        return (List<Map<String, Object>>) TestOneTouchApplication.portal.store.get(collection);
    }

    /** The row of the store's collection whose field holds that value. */
    public static Map<String, Object> stored(String collection, String field, String value) {
        for (Map<String, Object> row : rows(collection)) {
            if (value.equals(row.get(field))) {
                return row;
            }
        }
        throw new AssertionError("no " + value + " in " + collection);
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, String file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Waits as waitFor does, drawing the activity's window on each turn: animations such as the
     * drawer's slide advance only while frames are drawn.
     */
    public static void drawUntil(Activity activity, Callable<Boolean> condition) throws Exception {
        final View root = activity.getWindow().getDecorView();
        final Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            root.draw(frame);
            return condition.call();
        });
    }

    /**
     * Opens the drawer menu (its slide runs while frames are drawn) and taps the entries with
     * these labels in turn in it (not the bottom bar behind it): a group, then the entry it opens to
     * (an entry named as its group is the second row of that name); then waits for the drawer to
     * slide shut, so that Back goes back rather than closing it.
     */
    public static void fromDrawer(MainActivity main, String... labels) throws Exception {
        main.openMenu();
        drawUntil(main, main::isMenuOpen);
        final View drawer = main.findViewById(R.id.drawer_left);
        for (int i = 0; i < labels.length; i++) {
            final String label = labels[i];
            final int nth = i > 0 && label.equals(labels[i - 1]) ? 1 : 0;
            waitFor(() -> all(drawer, label, new ArrayList<>()).size() > nth);
            tap(all(drawer, label, new ArrayList<>()).get(nth), label);
        }
        if (labels.length > 0) {
            drawUntil(main, () -> !main.isMenuOpen());
        }
    }

    private static List<View> all(View view, String text, List<View> found) {
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            found.add(view);
        }
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
        return found;
    }

    /**
     * The files that the web view's last page names by a relative src or href and that the app's
     * assets lack, looked up under the page's base address (file:///android_asset/...).
     */
    public static List<String> missingAssets(WebView web) {
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        String folder = page.baseUrl.substring("file:///android_asset/".length());
        List<String> missing = new ArrayList<>();
        Matcher reference = Pattern.compile("(?:src|href)=\"([^\":#]+)\"").matcher(page.data);
        while (reference.find()) {
            try (InputStream in = web.getContext().getAssets().open(folder + reference.group(1))) {
                in.read();
            } catch (IOException e) {
                missing.add(reference.group(1));
            }
        }
        return missing;
    }

    /** Signs in on this sign-in screen (one a link or a notification started) and starts the main screen it asks for. */
    public static MainActivity signInToMain(final LoginActivity login, String email, String password) throws Exception {
        waitFor(() -> Constants.APP_SETTING != null);
        signIn(login, email, password);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        waitFor(() -> main.getProfileResponse() != null && main.findViewById(R.id.ll_botttom_menu).isShown());
        return main;
    }

    /** Taps the screen's Void, types the remark in the void dialog, submits it and confirms with Yes. */
    public static void voidWithRemark(View screen, String remark) {
        screen.findViewById(R.id.tv_void).performClick();
        Dialog remarks = ShadowDialog.getLatestDialog();
        ((EditText) remarks.findViewById(R.id.et_remarks)).setText(remark);
        remarks.findViewById(R.id.tv_submit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Opens the section of that class from the drawer's entries with these labels, taps its
     * History tab once the section has loaded, and gives the section.
     */
    public static Fragment historyFromDrawer(final MainActivity main, final Class<? extends Fragment> type, String... labels) throws Exception {
        fromDrawer(main, labels);
        waitFor(() -> type.isInstance(current(main)) && current(main).getView() != null && idle(main));
        Fragment section = current(main);
        clickText(main, main.getString(R.string.travel_claim_main_tab_history));
        return section;
    }
}
