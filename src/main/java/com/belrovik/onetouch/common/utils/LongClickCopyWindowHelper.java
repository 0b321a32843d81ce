/*
 * Offers a small popup with a copy button that puts a view's text on the clipboard. setCopyWindow
 * attaches the popup to a long press on the view. The two setCopyWindowForLayout overloads show it
 * at once, one reading the text from the view and one taking it as an argument. Each popup is
 * inflated from layout_copy, placed over the view at its left or right edge according to Type, and
 * dismissed after copying.
 */
package com.belrovik.onetouch.common.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.view.ChoiceSpinner;

public class LongClickCopyWindowHelper {
    /**
     * Chooses the popup's horizontal anchor: LEFT aligns it with the view's left edge, while RIGHT
     * shifts it right by the view's measured width.
     */
    public enum Type {
        LEFT, RIGHT
    }

    public static void setCopyWindow(final Activity activity, final View view, final Type type) {
        // Drops any click listener already set on a ChoiceSpinner or TextView, leaving the long
        // press as the view's action.
        if (view instanceof ChoiceSpinner) {
            view.setOnClickListener(null);
        } else if (view instanceof TextView) {
            view.setOnClickListener(null);
        }
        // text is taken once, when the listener is set up
        final String copytext = getViewString(view);
        view.setLongClickable(true);
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                LayoutInflater layoutInflater = activity.getLayoutInflater();
                View popupView = layoutInflater.inflate(R.layout.layout_copy, null);
                final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(true);
                // Sets a background drawable, here built from a null bitmap, because PopupWindow
                // needs one to close on an outside touch on older platforms.
                popupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), (Bitmap) null));
                // showAsDropDown places the popup below the view's bottom edge, so the negative y
                // offset of the view's height plus 130 pixels lifts it over the view; a 40-pixel
                // view gives -170.
                popupWindow.showAsDropDown(v, type == Type.LEFT ? 0 : v.getMeasuredWidth(), -(v.getMeasuredHeight() + 130));

                Button btn_copy = (Button) popupView.findViewById(R.id.btn_copy);
                btn_copy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v1) {
                        copyString(activity, copytext);

                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });
                // Returning true consumes the long press so no click follows it.
                return true;
            }
        });
    }


    public static void setCopyWindowForLayout(final Activity activity, final View view, final Type type) {
        // Unlike setCopyWindow, the popup appears immediately. The view must already be measured,
        // or its width and height read as zero in the offsets.
        final String copytext = getViewString(view);
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View popupView = layoutInflater.inflate(R.layout.layout_copy, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), (Bitmap) null));
        popupWindow.showAsDropDown(view, type == Type.LEFT ? 0 : view.getMeasuredWidth(), -(view.getMeasuredHeight() + 130));

        Button btn_copy = (Button) popupView.findViewById(R.id.btn_copy);
        btn_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyString(activity, copytext);

                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Works like the overload above, but the caller supplies copytext, so a view that is not a
     * TextView can still copy text.
     */
    public static void setCopyWindowForLayout(final Activity activity, final View view, final String copytext, final Type type) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View popupView = layoutInflater.inflate(R.layout.layout_copy, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), (Bitmap) null));
        popupWindow.showAsDropDown(view, type == Type.LEFT ? 0 : view.getMeasuredWidth(), -(view.getMeasuredHeight() + 130));

        Button btn_copy = (Button) popupView.findViewById(R.id.btn_copy);
        btn_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyString(activity, copytext);

                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    private static void copyString(Activity activity, String strTitle) {
        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text also serves as the clip's label.
        ClipData clip = ClipData.newPlainText(strTitle, strTitle);
        cmb.setPrimaryClip(clip);
    }

    /**
     * Returns "" for anything that is not a TextView, so such a view copies an empty string.
     */
    private static String getViewString(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        return "";
    }
}
