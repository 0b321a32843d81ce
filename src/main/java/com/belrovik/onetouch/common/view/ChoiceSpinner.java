/*
 * Acts as a text view that opens a single-choice dialog of its content list when tapped and shows
 * the chosen entry as its own text. A controller supplies the strings for the spinner text, the
 * dialog rows and the empty selection. It is told when a choice is made or cleared, or when the
 * list is empty at tap time. The selected position lives in mSelectedIndex, with -1 meaning
 * nothing selected, and setChoice is the path that changes it.
 */
package com.belrovik.onetouch.common.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.GlobalOfficesType;

import java.util.ArrayList;
import java.util.List;

public class ChoiceSpinner extends OpenSansTextView {

    List<Object> mContentList;
    int mSelectedIndex;
    Context context;
    boolean enable = true;
    /**
     * The click handler reads only this flag; a true value makes taps do nothing.
     */
    Boolean disable = false;

    ChoiceSpinnerController mChoiceSpinnerController = new DefaultChoiceSpinnerController();

    public ChoiceSpinner(Context context) {
        super(context);
        init(context);
    }

    public ChoiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChoiceSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Returns the element at position cast to String, or an empty string when the index is out of
     * range or the element is not a String.
     */
    public String getmContentList(int position) {

        try {

            return (String) mContentList.get(position);

        } catch (Exception e) {

            return "";
        }
    }

    public void init(final Context context) {

        this.context = context;
        setEllipsize(TextUtils.TruncateAt.END);
        setSingleLine(true);
        mContentList = new ArrayList<>();
        // -1 marks no selection and is also the checked position passed to the dialog, where it
        // leaves no row checked.
        mSelectedIndex = -1;


        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (!disable) {
                    // A null or empty list skips the dialog and lets the controller react instead,
                    // if one is set.
                    if ((mContentList != null) && (mContentList.size() > 0)) {
                        showChoiceDialog();
                    } else if (mChoiceSpinnerController != null) {
                        mChoiceSpinnerController.onEmptyListPressed();
                    }
                }
            }

        });

    }

    public void setChoiceSpinnerController(ChoiceSpinnerController controller) {
        mChoiceSpinnerController = controller;
    }

    /**
     * The list is stored as given, and the current selection index is left unchanged.
     */
    public void setContentList(List list) {
        mContentList = list;
    }

    public void setChoice(int index) {
        setChoice(index, true);
    }

    /**
     * Any non-negative index is stored even when past the end of the list; text and callback
     * happen only when it is in range, and getChoiceObject then returns null. Passing false
     * updates the text without notifying the controller.
     */
    public void setChoice(int index, boolean callbackController) {
        if (index >= 0) {
            mSelectedIndex = index;

            if ((mChoiceSpinnerController != null) && (index < mContentList.size())) {
                setText(mChoiceSpinnerController.getChosenString(mContentList.get(index)));

                if (callbackController) {
                    mChoiceSpinnerController.onChoiceSelected(index, mContentList.get(index));
                }
            }

        } else {
            // Any negative index becomes -1 and shows the controller's nothing-chosen text.
            mSelectedIndex = -1;

            if (mChoiceSpinnerController != null) {
                setText(mChoiceSpinnerController.getNothingChosenString());

                if (callbackController) {
                    mChoiceSpinnerController.onNothingSelected();
                }
            }
        }
    }

    public void setDisable(Boolean disable) {
        this.disable = disable;
    }

    public Object getChoiceObject() {
        if (mContentList == null) {
            return null;
        } else if (mSelectedIndex < 0 || mSelectedIndex >= mContentList.size()) {
            return null;
        } else {
            return mContentList.get(mSelectedIndex);
        }
    }

    public int getChoiceIndex() {
        return mSelectedIndex;
    }

    private void showChoiceDialog() {
        // Picking a row goes through setChoice, so the text and controller callback update before
        // the dialog closes.
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).setSingleChoiceItems(new ItemAdapter(context, mContentList), mSelectedIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                setChoice(which);
                dialog.dismiss();


            }
        }).create();

        dialog.show();
    }


    public interface ChoiceSpinnerController {
        /**
         * If contentList is empty, this method will be called when choice spinner is pressed.*/
        public void onEmptyListPressed();

        public void onChoiceSelected(int index, Object object);

        public void onNothingSelected();

        /**
         * Gives the text shown on the spinner itself for a chosen object, while getChoiceString
         * gives the text of that object's row in the dialog.
         */
        public String getChosenString(Object object);

        public String getChoiceString(Object object);

        public String getNothingChosenString();
    }

    class ItemAdapter extends ArrayAdapter {
        List list;
        Context context;

        public ItemAdapter(Context context, List list) {
            // The base adapter gets no layout resource and no items; getCount and getView are
            // overridden to read from the given list instead.
            super(context, 0);
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is supplied.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.globaloffices_type_list_item, null);
            }
            Object object = list.get(position);

            if (object instanceof GlobalOfficesType) {

                ImageView typeImg = convertView.findViewById(R.id.imgIcon);

                // GlobalOfficesType entries get their icon sized to 100 by 100, which layout
                // params read as raw pixels.
                typeImg.getLayoutParams().height = 100;
                typeImg.getLayoutParams().width = 100;

                typeImg.setImageResource(((GlobalOfficesType) object).img);


            }

            CheckedTextView textView = convertView.findViewById(R.id.globaloffices_item_type);
            textView.setText(mChoiceSpinnerController.getChoiceString(object));
            // The check mark follows mSelectedIndex, so the current choice's row shows as checked
            // when the dialog opens.
            if (position == mSelectedIndex) {
                textView.setChecked(true);
            } else {
                textView.setChecked(false);
            }

            return convertView;
        }
    }
}
