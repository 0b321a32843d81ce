/*
 * Renders an editable form for one event held in an EditEventResponse as a RecyclerView list, and
 * writes user edits straight back into that response object. Rows run in a fixed order: four
 * header date rows, then one row per entry of fields, then one per entry of additional_fields.
 * positionTypeList chooses each row's view type, and onBindViewHolder turns the adapter position
 * into an index into the matching list. Header rows are shown either as date pickers or read-only;
 * additional rows are edited through date pickers, a choice spinner, inline text or a shared
 * free-text overlay, while fields rows are read-only. setContext and setFreeTextUI must be called
 * before rows are bound or free-text rows are tapped, since the handlers use the context, input
 * manager and overlay views they store.
 */
package com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.qr_scanner_event;

import android.app.DatePickerDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.EditEventResponse;
import com.belrovik.onetouch.common.view.ChoiceSpinner;
import com.belrovik.onetouch.common.view.DefaultChoiceSpinnerController;
import com.belrovik.onetouch.common.view.OpenSansEditText;
import com.belrovik.onetouch.common.view.OpenSansTextView;
import com.belrovik.onetouch.main.tracking.DatePickerDialogPlus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Holds no copy of the event data: every bind reads editEventResponse and every handler writes
 * into it, so the caller reads the edits back from that same object.
 */
public class EventEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public EditEventResponse editEventResponse;
    /**
     * View type per adapter position, one of the int constants below. It must have at least
     * getItemCount() entries and must match the row order, since the type alone decides which list
     * a row reads from.
     */
    public List<Integer> positionTypeList;
    // Number of fixed date rows shown before the field rows
    private int hardCodeHeaderNum = 4;
    /**
     * Integer view types returned by getItemViewType; the enum type near the end of the class
     * carries the same numbers.
     */
    public static final int typeFreeText = 0;
    public static final int typeDatePirker = 1;
    public static final int typeChoiceSpinner = 2;
    public static final int typeJustShow = 3;
    public static final int typeEditText = 4;
    /**
     * Views of the shared free-text overlay, supplied by setFreeTextUI and reused by every
     * free-text row.
     */
    private ImageView free_text_back_btn;
    private OpenSansTextView free_text_save_btn;
    private OpenSansEditText et_free_text_context;
    private OpenSansTextView free_text_top_title;
    private RelativeLayout rl_free_text;
    /**
     * Taken from the context in setContext; used to show and hide the keyboard for the overlay.
     */
    private InputMethodManager imm;

    /**
     * Must run before any row is bound: read-only rows read colors from context, date pickers are
     * built with it, and the free-text handlers use imm.
     */
    public void setContext(Context mcontext) {
        this.context = mcontext;
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Stores the overlay views; they are only touched when a free-text row is clicked, so this
     * must be called before that happens.
     */
    public void setFreeTextUI(RelativeLayout rl_free_text, ImageView free_text_back_btn, OpenSansTextView free_text_save_btn
            , OpenSansEditText et_free_text_context, OpenSansTextView free_text_top_title) {
        this.rl_free_text = rl_free_text;
        this.free_text_back_btn = free_text_back_btn;
        this.free_text_save_btn = free_text_save_btn;
        this.et_free_text_context = et_free_text_context;
        this.free_text_top_title = free_text_top_title;
    }


    @Override
    public int getItemViewType(int position) {
        // Throws IndexOutOfBoundsException if the list is shorter than getItemCount().
        return positionTypeList.get(position);

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than the first four, including typeEditText, falls through to the
        // EditTextHolder layout.
        if (viewType == typeFreeText)
            return new FreeTextHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_qr_event_edit_freetext,
                    parent, false));
        else if (viewType == typeChoiceSpinner)
            return new ChoiceSpinnerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_qr_event_edit_choicespinner,
                    parent, false));
        else if (viewType == typeDatePirker)
            return new DataPickerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_qr_event_edit_datepicker,
                    parent, false));
        else if (viewType == typeJustShow) {
            // Read-only rows reuse the choice-spinner layout; JustShowTextHolder reads its value
            // view from the spinner's id.
            return new JustShowTextHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_qr_event_edit_choicespinner,
                    parent, false));
        }else {
            return new EditTextHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_qr_event_edit_edittextview,
                    parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderHolder, int position) {
        // Maps the adapter position to a list index by row band. With 2 fields, position 7 is
        // additional_fields index 7 - 4 - 2 = 1, and position 5 is fields index 5 - 4 = 1.
        if (holderHolder instanceof FreeTextHolder) {
            freeTextHolderSetting((FreeTextHolder) holderHolder, position - hardCodeHeaderNum - editEventResponse.fields.size());

        }else if (holderHolder instanceof ChoiceSpinnerHolder) {
            choiceSpinnerHolderSetting((ChoiceSpinnerHolder) holderHolder,position - hardCodeHeaderNum - editEventResponse.fields.size());
        }else if(holderHolder instanceof DataPickerHolder){
            // Date pickers appear both as header rows at positions 0 to 3, which edit the event
            // dates, and as additional rows.
            if (position >= hardCodeHeaderNum)
                dataPickerHolderSetting((DataPickerHolder) holderHolder,position - hardCodeHeaderNum - editEventResponse.fields.size());
            else
                dataPickerTopHolderSetting((DataPickerHolder) holderHolder,position);
        }else if(holderHolder instanceof EditTextHolder){
            editTextHolderSetting((EditTextHolder) holderHolder,position - hardCodeHeaderNum - editEventResponse.fields.size());
        } else {
            // position > 3 is the same test as position >= 4; read-only rows after the header show
            // fields entries.
            if (position > hardCodeHeaderNum -1)
                justShowTextHolderSetting((JustShowTextHolder) holderHolder, position - hardCodeHeaderNum);
            else
                justShowTextTopSetting((JustShowTextHolder) holderHolder, position);
        }

    }


    @Override
    public int getItemCount() {
        // Four header rows plus one per field and one per additional field; both lists must be
        // non-null.
        return hardCodeHeaderNum + editEventResponse.fields.size() + editEventResponse.additional_fields.size();
    }

    /**
     * Shows one additional date field and wires its row to a picker dialog that writes the chosen
     * date back into field.value in dd-MMM-yyyy form.
     */
    public void dataPickerHolderSetting(final DataPickerHolder holder, int position) {
        final FieldForAdditional field = editEventResponse.additional_fields.get(position);
        holder.tv_title.setText(field.additional_field_description);
        if (field.value != null && !field.value.isEmpty())
            holder.tv_datetime.setText(field.value);
        else
            holder.tv_datetime.setText("--");
        // Starts at the current time. When the shown text is "--" or not in dd-MMM-yyyy form,
        // parse throws, the exception is caught and the dialog opens on today.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat;
        try {
            // Locale.UK keeps the month abbreviations in English so they match what monthForEn
            // produces.
            dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.UK);
            String statime = holder.tv_datetime.getText().toString();
            if (statime != null && !statime.isEmpty()) {
                calendar.setTime(dateFormat.parse(statime));
            }else
                calendar.setTime(new Date(System.currentTimeMillis()));
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        // A new dialog is built on every bind. Its listener captures this holder and field, and
        // the row's click listener below is replaced on rebind, so a recycled row edits only its
        // current field.
        final DatePickerDialogPlus datePickerDialog = new DatePickerDialogPlus(context,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // A year or day of zero is treated as clearing the date: the row shows
                        // "--" and field.value becomes an empty string.
                        if (year != 0 && dayOfMonth != 0){
                            String yearShow = String.valueOf(year);
                            String monthShow = monthForEn(monthOfYear);
                            String dayShow = String.format("%02d", dayOfMonth);
                            // For day 5 and monthOfYear 2, dayShow is "05" and monthShow is "Mar",
                            // so the text begins "05-Mar-".
                            holder.tv_datetime.setText(dayShow + "-" + monthShow + "-" + yearShow);
                            field.value = dayShow + "-" + monthShow + "-" + yearShow;
                        }else {
                            holder.tv_datetime.setText("--");
                            field.value = "";
                        }
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, true);
        holder.ll_full_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.show();
            }
        });
    }

    /**
     * Header date rows: position 0 is the original plan date, 1 the alert date, 2 the plan date
     * and any other value the actual date. Edits go straight into the matching property of
     * editEventResponse.
     */
    public void dataPickerTopHolderSetting (final DataPickerHolder holder, final int position){
        String title;
        String timeShowText;
        if (position == 0) {
            title = "Original Plan Date";
            timeShowText = editEventResponse.original_plan_date;
        } else if (position == 1) {
            title = "Alert Date";
            timeShowText = editEventResponse.alert_date;
        } else if (position == 2) {
            title = "Plan Date";
            timeShowText = editEventResponse.plan_date;
        } else {
            title = "Actual Date";
            timeShowText = editEventResponse.actual_date;
        }
        holder.tv_title.setText(title);

        if (timeShowText != null && !timeShowText.isEmpty())
            holder.tv_datetime.setText(timeShowText);
        else
            holder.tv_datetime.setText("--");

        // Same parsing as dataPickerHolderSetting: "--" or malformed text fails to parse and the
        // calendar keeps the current time.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat;
        try {
            dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.UK);
            String statime = holder.tv_datetime.getText().toString();
            if (statime != null && !statime.isEmpty()) {
                calendar.setTime(dateFormat.parse(statime));
            }else
                calendar.setTime(new Date(System.currentTimeMillis()));
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        final DatePickerDialogPlus datePickerDialog = new DatePickerDialogPlus(context,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        if (year != 0 && dayOfMonth != 0){
                            String yearShow = String.valueOf(year);
                            String monthShow = monthForEn(monthOfYear);
                            String dayShow = String.format("%02d", dayOfMonth);
                            holder.tv_datetime.setText(dayShow + "-" + monthShow + "-" + yearShow);
                            // Uses the same position mapping as the title selection above, so each
                            // header row writes back to the date it displays.
                            if (position == 0)
                                editEventResponse.original_plan_date = dayShow + "-" + monthShow + "-" + yearShow;
                            else if (position == 1)
                                editEventResponse.alert_date = dayShow + "-" + monthShow + "-" + yearShow;
                            else if (position == 2)
                                editEventResponse.plan_date = dayShow + "-" + monthShow + "-" + yearShow;
                            else
                                editEventResponse.actual_date = dayShow + "-" + monthShow + "-" + yearShow;
                        }else {
                            // Clearing stores an empty string rather than null, which
                            // justShowTextTopSetting also renders as "--".
                            holder.tv_datetime.setText("--");
                            if (position == 0)
                                editEventResponse.original_plan_date = "";
                            else if (position == 1)
                                editEventResponse.alert_date = "";
                            else if (position == 2)
                                editEventResponse.plan_date = "";
                            else
                                editEventResponse.actual_date = "";

                        }
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, true);
        holder.ll_full_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.show();
            }
        });
    }

    /**
     * Shows a dropdown field whose options are the value strings of additional_field_dropdown, in
     * list order.
     */
    public void choiceSpinnerHolderSetting(final ChoiceSpinnerHolder holder,int position){
        final FieldForAdditional field = editEventResponse.additional_fields.get(position);
        holder.tv_title.setText(field.additional_field_description);
        if (field.value != null && !field.value.isEmpty())
            holder.choiceSpinner.setText(field.value);
        else
            holder.choiceSpinner.setText("--");
        List<String> stringList = new ArrayList<>();
        for (FieldForQR fieldForQR : field.additional_field_dropdown){
            stringList.add(fieldForQR.value);
        }
        // Replaces the spinner's options on every bind so a recycled holder never offers another
        // field's choices.
        holder.choiceSpinner.setContentList(stringList);
        // Taps anywhere on the row are forwarded to the spinner's own click handling.
        holder.ll_full_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.choiceSpinner.callOnClick();
            }
        });
        // getChoiceString stores the chosen string into field.value as a side effect; it is the
        // only place in this adapter where a dropdown choice is written back. The cast relies on
        // every option being a String, as in the list built above.
        holder.choiceSpinner.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
            @Override
            public String getChoiceString(Object object) {
                field.value = (String) object;
                return (String) object;
            }

            @Override
            public void onChoiceSelected(int position, Object object) {
                super.onChoiceSelected(position, object);
            }
        });
    }

    /**
     * Shows an additional free-text field and, on tap, opens the shared overlay editor for it.
     */
    public void freeTextHolderSetting (final FreeTextHolder holder, int position){
        final FieldForAdditional field = editEventResponse.additional_fields.get(position);
        holder.tv_title.setText(field.additional_field_description);
        holder.tv_showText.setVisibility(View.VISIBLE);
        if (field.value != null && !field.value.isEmpty())
            holder.tv_showText.setText(field.value);
        else
            holder.tv_showText.setText("--");
        holder.ll_full_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                free_text_top_title.setText(field.additional_field_description);
                rl_free_text.setVisibility(View.VISIBLE);
                // The "--" placeholder is not copied into the editor, so an empty field opens with
                // an empty box.
                if (!holder.tv_showText.getText().toString().isEmpty() && !"--".equalsIgnoreCase(holder.tv_showText.getText().toString()))
                    et_free_text_context.setText(holder.tv_showText.getText().toString());
                else
                    et_free_text_context.setText("");

                et_free_text_context.setFocusableInTouchMode(true);
                et_free_text_context.requestFocus();

                // The keyboard is forced open only when focus was granted.
                if(et_free_text_context.requestFocus())
                    imm.showSoftInput(et_free_text_context, InputMethodManager.SHOW_FORCED);

                // The shared editor buttons act on the row that opened it
                free_text_back_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back closes the overlay and discards the typed text without touching
                        // field.value.
                        rl_free_text.setVisibility(View.GONE);
                        et_free_text_context.setText("");
                        if(imm != null)
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    }
                });
                free_text_save_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(imm != null)
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        // This local name shadows the adapter's context field inside this handler.
                        String context = et_free_text_context.getText().toString();
                        // Saving empty text hides the row's value view and leaves field.value
                        // unchanged, so the previous value stays in the response.
                        if (context != null && !context.isEmpty()){
                            holder.tv_showText.setVisibility(View.VISIBLE);
                            holder.tv_showText.setText(context);
                            field.value = context;
                        }else
                            holder.tv_showText.setVisibility(View.GONE);
                        // The editor is cleared after each save so the next row opens without
                        // leftover text.
                        et_free_text_context.setText("");
                        rl_free_text.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Read-only row for a fields entry. A null name, or a null or empty value, shows "--", and the
     * value is drawn in the grey color c_b3b3b3.
     */
    public void justShowTextHolderSetting (final JustShowTextHolder holder, int position){
        FieldForQR field = editEventResponse.fields.get(position);
        if (field.name != null)
            holder.tv_title.setText(field.name);
        else
            holder.tv_title.setText("--");
        if (field.value != null && !field.value.isEmpty())
            holder.tv_date.setText(field.value);
        else
            holder.tv_date.setText("--");
        holder.tv_date.setTextColor(context.getResources().getColor(R.color.c_b3b3b3));
    }

    /**
     * Read-only version of the header rows, with the same position mapping as
     * dataPickerTopHolderSetting; null or empty dates show "--".
     */
    public void justShowTextTopSetting (final JustShowTextHolder holder, int position){
        String title;
        String timeShowText;
        if (position == 0) {
            title = "Original Plan Date";
            if (editEventResponse.original_plan_date != null && !editEventResponse.original_plan_date.isEmpty())
                timeShowText = editEventResponse.original_plan_date;
            else
                timeShowText = "--";
        } else if (position == 1) {
            title = "Alert Date";
            if (editEventResponse.alert_date != null && !editEventResponse.alert_date.isEmpty())
                timeShowText = editEventResponse.alert_date;
            else
                timeShowText = "--";
        } else if (position == 2) {
            title = "Plan Date";
            if (editEventResponse.plan_date != null && !editEventResponse.plan_date.isEmpty())
                timeShowText = editEventResponse.plan_date;
            else
                timeShowText = "--";
        } else {
            title = "Actual Date";
            if (editEventResponse.actual_date != null && !editEventResponse.actual_date.isEmpty())
                timeShowText = editEventResponse.actual_date;
            else
                timeShowText = "--";
        }

        if (title != null && !title.isEmpty())
            holder.tv_title.setText(title);
        else
            holder.tv_title.setText("--");

        if (timeShowText != null && !timeShowText.isEmpty())
            holder.tv_date.setText(timeShowText);
        else
            holder.tv_date.setText("--");
        holder.tv_date.setTextColor(context.getResources().getColor(R.color.c_b3b3b3));
    }

    /**
     * Inline text editing for an additional field; each change to the text is written to
     * field.value through the holder's watcher.
     */
    public void editTextHolderSetting (final EditTextHolder holder, int position){
        final FieldForAdditional field = editEventResponse.additional_fields.get(position);
        if (field.additional_field_description != null)
            holder.tv_title.setText(field.additional_field_description);
        // The old watcher must come off before setText, or setting this row's text would run the
        // previous bind's watcher and overwrite the previous field's value.
        if (holder.textWatcher != null)
            holder.et_date.removeTextChangedListener(holder.textWatcher);
        // A null value shows "--" in the box. Because this happens before the new watcher is
        // attached, this step does not write "--" into field.value.
        if (field.value != null)
            holder.et_date.setText(field.value);
        else
            holder.et_date.setText("--");
        // Each bind replaces the holder's watcher. Each watcher writes to the
        // field it was created for.
        holder.textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String firstCharString = "";
                String textString = s.toString();
                if(textString.length() > 0){
                    firstCharString= String.valueOf(textString.charAt(0));
                }
                // Reject input that is or starts with a dot
                if (".".equalsIgnoreCase(textString) || ".".equalsIgnoreCase(firstCharString)){

                    // setText runs this watcher again with empty text, which passes the check and
                    // stores "" in field.value; typing "." thus leaves both the box and the value
                    // empty.
                    holder.et_date.setText("");
                }else {
                    field.value = s.toString();
                }

            }
        };
        // Attached last, so only changes made after the bind reach field.value.
        holder.et_date.addTextChangedListener(holder.textWatcher);
    }

    /**
     * Converts Calendar's zero-based month to an English three-letter name: 0 gives "Jan" and 11
     * gives "Dec". Any input outside 0 to 10 also returns "Dec", for example -1 or 12.
     */
    public static String monthForEn(int mmonth) {
        int month = mmonth + 1;
        if (month == 1)
            return "Jan";
        else if (month == 2)
            return "Feb";
        else if (month == 3)
            return "Mar";
        else if (month == 4)
            return "Apr";
        else if (month == 5)
            return "May";
        else if (month == 6)
            return "Jun";
        else if (month == 7)
            return "Jul";
        else if (month == 8)
            return "Aug";
        else if (month == 9)
            return "Sep";
        else if (month == 10)
            return "Oct";
        else if (month == 11)
            return "Nov";
        else
            return "Dec";
    }

    /**
     * Enum form of the view type constants; getValue returns the same integers as typeFreeText
     * through typeEditText.
     */
    public enum type {
        FreeText(0), DatePirker(1), ChoiceSpinner(2), JustShow(3), EditText(4);
        private int value;

        private type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Holder for free-text rows; tv_showText displays the saved text and is hidden after an empty
     * save.
     */
    class FreeTextHolder extends RecyclerView.ViewHolder {
        public LinearLayout ll_full_item;
        public OpenSansTextView tv_title;
        public OpenSansTextView tv_showText;

        public FreeTextHolder(View view) {
            super(view);
            ll_full_item = (LinearLayout) view.findViewById(R.id.ll_full_item);
            tv_title = (OpenSansTextView) view.findViewById(R.id.tv_title);
            tv_showText = (OpenSansTextView) view.findViewById(R.id.tv_showText);

        }
    }

    /**
     * Holder for both header and additional date rows; ll_full_item is the tap target that opens
     * the picker.
     */
    class DataPickerHolder extends RecyclerView.ViewHolder {
        public LinearLayout ll_full_item;
        public TextView tv_title;
        public TextView tv_datetime;

        public DataPickerHolder(View view) {
            super(view);
            ll_full_item = (LinearLayout) view.findViewById(R.id.ll_full_item);
            // The cast requires the layout's tv_title to be an OpenSansTextView, although the
            // field is typed as TextView.
            tv_title = (OpenSansTextView) view.findViewById(R.id.tv_title);
            tv_datetime = (TextView) view.findViewById(R.id.tv_datetime);
        }
    }

    /**
     * Holder for dropdown rows; the ChoiceSpinner is looked up by the id choiceSpinner_text.
     */
    class ChoiceSpinnerHolder extends RecyclerView.ViewHolder {
        public LinearLayout ll_full_item;
        public TextView tv_title;
        public ChoiceSpinner choiceSpinner;

        public ChoiceSpinnerHolder(View view) {
            super(view);
            ll_full_item = (LinearLayout) view.findViewById(R.id.ll_full_item);
            tv_title = (OpenSansTextView) view.findViewById(R.id.tv_title);
            choiceSpinner = (ChoiceSpinner) view.findViewById(R.id.choiceSpinner_text);

        }
    }

    /**
     * Built on the choice-spinner layout, so tv_date is the view with id choiceSpinner_text rather
     * than a separate date view.
     */
    class JustShowTextHolder extends RecyclerView.ViewHolder {
        public LinearLayout ll_full_item;
        public TextView tv_title;
        public TextView tv_date;

        public JustShowTextHolder(View view) {
            super(view);
            ll_full_item = (LinearLayout) view.findViewById(R.id.ll_full_item);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_date = (TextView) view.findViewById(R.id.choiceSpinner_text);

        }
    }

    /**
     * Holder for inline text rows; textWatcher keeps the watcher currently attached to et_date so
     * the next bind can remove it.
     */
    class EditTextHolder extends RecyclerView.ViewHolder {
        public LinearLayout ll_full_item;
        public TextView tv_title;
        public OpenSansEditText et_date;
        public TextWatcher textWatcher;

        public EditTextHolder(View view) {
            super(view);
            ll_full_item = (LinearLayout) view.findViewById(R.id.ll_full_item);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            et_date = (OpenSansEditText) view.findViewById(R.id.et_input);
        }
    }
}
