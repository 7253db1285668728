/*
 * Lets the user pick a date, a time, a meal context and a glucose reading, grades the reading
 * against a range chosen by the meal context, and stores it as one manual glucose record.
 * onCreateView seeds the date and time from the device clock and wires the pickers, two mutually
 * exclusive checkboxes and one wheel. The checkboxes set the shared measureType, the wheel sets
 * glucose, and both re-run updateState. Confirm builds a HealthRecord from the shared fields and
 * inserts it through UserDataStore. The host listener, attached in onAttach, hears about a
 * successful save or a back press.
 */
package com.dalriro.bluecareplus.fragment;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalriro.bluecareplus.R;
import com.dalriro.bluecareplus.model.HealthRecord;
import com.dalriro.bluecareplus.model.UserProfile;
import com.dalriro.bluecareplus.custom.widget.WheelView;
import com.dalriro.bluecareplus.custom.widget.OnWheelChangedListener;
import com.dalriro.bluecareplus.custom.widget.adapter.AbstractWheelAdapter;
import com.dalriro.bluecareplus.database.UserDataStore;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Manual entry form for one glucose reading. The host must implement GlucoseListener, and
 * setProfile must be called before confirm, because save reads profile.userKey.
 */
public class GlucoseFragment extends Fragment {
    /**
     * Host activity, set in onAttach and cleared in onDetach; save and goBack check it for null
     * before calling it.
     */
    private GlucoseListener listener;

    /**
     * Set from getActivity() in onCreateView; updateState and save read resources and the store
     * through it, so neither can run before the view is created.
     */
    private Context context;
    private UserProfile profile;

    private Button dateButton;
    /**
     * month is zero-based, as Calendar and DatePicker give it, so every display and the stored
     * date add one.
     */
    private int year;
    private int month;
    private int day;

    private Button timeButton;
    private int hour;
    private int minute;

    /**
     * Meal context code: "0" when before-meal is checked, "1" when after-meal is checked and "2"
     * when neither is. It picks the range in updateState and is saved as glucoseEvent.
     */
    private String measureType = "2";
    private CheckBox beforeMealCheck;
    private CheckBox afterMealCheck;

    private WheelView glucoseWheel;
    /**
     * Raw wheel string; it is parsed and increased by one wherever it is graded or saved, so it
     * must hold digits before updateState or save runs.
     */
    private String glucose;

    /**
     * Prefix of the status line; its length sets how many leading characters updateState makes
     * bold and enlarged.
     */
    private String rangeLabel = "";
    private TextView stateText;
    private String stateDescription = "";

    private Button confirmButton;
    private Button backButton;

    /**
     * Grades glucose plus one against the range for measureType, with inclusive bounds: 70 to 100
     * for "0", 90 to 140 for "1", and 80 to 180 otherwise, where the description has no range
     * prefix. The initial "99" is graded as 100, which is normal in every mode. A graded value of
     * 101 warns before a meal but is normal after one.
     */
    private void updateState() {
        if (measureType.equals("0")) {
            int temp = Integer.parseInt(glucose) + 1;
            if (temp < 70 || Integer.parseInt(glucose) + 1 > 100) {
                rangeLabel = context.getResources().getString(R.string.add_state_warning);
                stateDescription = context.getResources().getString(R.string.add_state_glucose_range_before) + context.getResources().getString(R.string.add_state_glucose_warning);
            } else {
                rangeLabel = context.getResources().getString(R.string.add_range_normal);
                stateDescription = context.getResources().getString(R.string.add_state_glucose_range_before) + context.getResources().getString(R.string.add_state_glucose_normal);
            }
        } else if (measureType.equals("1")) {
            int temp = Integer.parseInt(glucose) + 1;
            if (temp < 90 || Integer.parseInt(glucose) + 1 > 140) {
                rangeLabel = context.getResources().getString(R.string.add_state_warning);
                stateDescription =  context.getResources().getString(R.string.add_state_glucose_range_after) + context.getResources().getString(R.string.add_state_glucose_warning);
            } else {
                rangeLabel = context.getResources().getString(R.string.add_range_normal);
                stateDescription = context.getResources().getString(R.string.add_state_glucose_range_after) + context.getResources().getString(R.string.add_state_glucose_normal);
            }
        } else {
            if (Integer.parseInt(glucose) + 1 < 80 || Integer.parseInt(glucose) + 1 > 180) {
                rangeLabel = context.getResources().getString(R.string.add_state_warning);
                stateDescription = context.getResources().getString(R.string.add_state_glucose_warning);
            } else {
                rangeLabel = context.getResources().getString(R.string.add_range_normal);
                stateDescription = context.getResources().getString(R.string.add_state_glucose_normal);
            }
        }
        // A space joins the label and the description, and the two spans then cover only the
        // label, from index 0 up to its length.
        stateText.setText(rangeLabel + " " + stateDescription);
        Spannable wordtoSpan = (Spannable) stateText.getText();
        wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, rangeLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordtoSpan.setSpan(new RelativeSizeSpan(1.3f), 0, rangeLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Writes one record built from the shared fields; the host is told only when insertLog returns
     * true, and otherwise the form stays open with no message.
     */
    private void save() {
        UserDataStore userDataStore = new UserDataStore(context);

        HealthRecord healthRecord = new HealthRecord();
        healthRecord.userId = profile.userKey;
        healthRecord.category = "glucose";
        // Twelve digits with no separators: a four-digit year, then two digits each for month
        // (plus one), day, hour and minute.
        healthRecord.inputDate = String.format("%4d%02d%02d%02d%02d", year, (month+1), day, hour, minute);
        healthRecord.inputType = "manual";
        // The stored value uses the same plus-one as updateState, so the saved number matches the
        // graded one.
        healthRecord.glucoseValue = String.valueOf(Integer.parseInt(glucose) + 1);
        healthRecord.glucoseEvent = measureType;

        if (userDataStore.insertLog(healthRecord) && listener != null) {
            listener.onSaved();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_add_glucose, container, false);

        dateButton = (Button)view.findViewById(R.id.btn_add_glucose_date);
        timeButton = (Button)view.findViewById(R.id.btn_add_glucose_time);
        // The default date and time are taken once, when the view is built.
        GregorianCalendar calendar = new GregorianCalendar();
        year  = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day   = calendar.get(Calendar.DAY_OF_MONTH);

        hour   = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        String dateNow = String.format("%4d-%02d-%02d", year, (month+1), day);
        dateButton.setText(dateNow);
        timeButton.setText(String.format("%02d:%02d", hour, minute));

        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the current selection, and only a confirmed pick overwrites
                // the shared fields and the button text.
                new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                        year = y;
                        month = m;
                        day = d;
                        dateButton.setText(String.format("%4d-%02d-%02d", year, (month+1), day));
                    }
                }, year, month, day).show();
            }
        });

        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The false argument opens the picker in 12-hour mode; the chosen hour still
                // arrives as 0 to 23.
                new TimePickerDialog(context, R.style.MyDatePicker, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int h, int m) {
                        hour = h;
                        minute = m;
                        timeButton.setText(String.format("%02d:%02d", hour, minute));
                    }
                }, hour, minute, false).show();
            }
        });

        glucoseWheel    = (WheelView)view.findViewById(R.id.wv_glucose);
        beforeMealCheck = (CheckBox)view.findViewById(R.id.cb_before_glucose);
        afterMealCheck  = (CheckBox)view.findViewById(R.id.cb_after_glucose);
        beforeMealCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    measureType = "0";
                    // Unchecking the other box runs that box's listener. For example, with
                    // before-meal checked, checking after-meal sets "1"; the before-meal listener
                    // then sees after-meal still checked and keeps "1", so both listeners regrade
                    // with the after-meal range.
                    if (afterMealCheck.isChecked()) {
                        afterMealCheck.setChecked(false);
                    }
                } else {
                    // Unchecking a box falls back to "2" only when the other box is also clear,
                    // which keeps the code the other listener set during a swap.
                    if (!afterMealCheck.isChecked()) {
                        measureType = "2";
                    }
                }
                updateState();
            }
        });

        // Mirror of the before-meal listener, using code "1" and clearing the before-meal box.
        afterMealCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    measureType = "1";
                    if (beforeMealCheck.isChecked()) {
                        beforeMealCheck.setChecked(false);
                    }
                } else {
                    if (!beforeMealCheck.isChecked()) {
                        measureType = "2";
                    }
                }
                updateState();
            }
        });

        // stateText must be found before the first updateState below, which writes to it.
        stateText = (TextView)view.findViewById(R.id.tv_add_glucose_state);

        // Refreshes the wheel, stores the new string and regrades, so the status line follows
        // every change.
        OnWheelChangedListener glucoseWheelChangedListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheelView, String oldValue, String newValue) {
                wheelView.refresh();
                glucose = newValue;
                updateState();
            }
        };

        // Built with bounds "1" and "300" and an extra of 0.
        glucoseWheel.setViewAdapter(new GlucoseWheelAdapter(getActivity(), String.valueOf(1), String.valueOf(300), 0));
        glucoseWheel.setCurrentItem(String.valueOf(99));
        glucoseWheel.addChangingListener(glucoseWheelChangedListener);

        // Seeded to match the wheel's starting item, because setting that item here is not routed
        // through the listener. It must be set before updateState, which parses it.
        glucose = "99";
        updateState();

        confirmButton = (Button)view.findViewById(R.id.btn_add_glucose_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        backButton = (Button)view.findViewById(R.id.btn_add_glucose_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a GlucoseListener makes attaching fail with a RuntimeException
        // instead of leaving listener null.
        if (context instanceof GlucoseListener) {
            listener = (GlucoseListener)context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnGenderResultListener");
        }
    }

    public interface GlucoseListener {
        void onSaved();

        void onBack();
    }

    public void setProfile(UserProfile userProfile) {
        profile = userProfile;
    }

    public void goBack() {
        // listener is null once onDetach() has run, so a back press then does nothing.
        if (listener != null) {
            listener.onBack();
        }
    }

    // Drops the host listener.
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Wheel adapter that passes the bounds to AbstractWheelAdapter and shows its items as size-20
     * white text; getItem records the index being built in itemIndex before delegating to
     * createItemView.
     */
    private class GlucoseWheelAdapter extends AbstractWheelAdapter {

        // Index of current item
        int itemIndex;
        // Index the current item is compared against
        int extra;

        public GlucoseWheelAdapter(Context context, String minValue, String maxValue, int extra) {
            super(context, minValue, maxValue);
            this.extra = extra;

            setTextSize(20);
            setTextColor(context.getResources().getColor(R.color.public_color_white));
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            this.itemIndex = index;
            return super.createItemView(index, cachedView, parent, "");
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            if (this.itemIndex == this.extra) {
                view.setTypeface(Typeface.SANS_SERIF);
            } else {
                view.setTypeface(Typeface.SANS_SERIF);
            }
        }
    }
}
