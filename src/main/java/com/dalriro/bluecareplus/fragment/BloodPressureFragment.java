/*
 * Lets the user pick a date, a time and systolic and diastolic readings, grades the pair as normal
 * or warning in a status line, and stores it as one manual blood pressure record. onCreateView
 * seeds the date and time from the device clock and wires the two pickers and the two wheels. Each
 * wheel change updates the shared systolic or diastolic string and re-runs updateState. Confirm
 * builds a HealthRecord from the shared fields and inserts it through UserDataStore. The host
 * listener, attached in onAttach and dropped in onDetach, hears about a successful save or a back
 * press.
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
 * Manual entry form for one blood pressure reading. The host must implement BloodPressureListener,
 * and setProfile must be called before confirm, because save reads profile.userKey.
 */
public class BloodPressureFragment extends Fragment {
    /**
     * Host activity, set in onAttach and cleared in onDetach; save and goBack check it for null
     * before calling it.
     */
    private BloodPressureListener listener;

    /**
     * Set from getActivity() in onCreateView; updateState and save read resources and the store
     * through it, so neither can run before the view is created.
     */
    private Context context;
    private UserProfile profile;

    private Button dateButton;
    /**
     * month is zero-based, as Calendar and DatePicker give it, so every display and the stored
     * date add one: month 0 is written as 01.
     */
    private int year;
    private int month;
    private int day;

    private Button timeButton;
    /**
     * hour runs 0 to 23 from HOUR_OF_DAY and onTimeSet, even though the time dialog opens in
     * 12-hour mode.
     */
    private int hour;
    private int minute;

    private WheelView systolicWheel;
    private WheelView diastolicWheel;

    private Button confirmButton;
    /**
     * These hold the raw wheel strings; updateState and save parse them with Integer.parseInt and
     * add one, so they must hold digits before either runs.
     */
    private String systolic;
    private String diastolic;

    /**
     * Prefix of the status line; its length sets how many leading characters updateState makes
     * bold and enlarged.
     */
    private String rangeLabel = "";
    private TextView stateText;
    private String stateDescription = "";

    private Button backButton;

    /**
     * Grades the reading after adding one to each wheel value: it is normal only when systolic is
     * 90 to 120 and diastolic is 60 to 80, both inclusive, and any value outside gives the warning
     * label. For the initial 119 and 79 the graded values are 120 and 80, which is normal; one
     * step up on either wheel turns it into a warning.
     */
    private void updateState() {
        int sysTemp = Integer.parseInt(systolic) + 1;
        int diaTemp = Integer.parseInt(diastolic) + 1;
        if (sysTemp < 90 || sysTemp > 120 || diaTemp < 60 || diaTemp > 80) {
            rangeLabel =  context.getResources().getString(R.string.add_state_warning);
            stateDescription = context.getResources().getString(R.string.add_state_blood_pressure_range)
                    + context.getResources().getString(R.string.add_state_blood_pressure_warning);
        } else {
            rangeLabel = context.getResources().getString(R.string.add_range_normal);
            stateDescription = context.getResources().getString(R.string.add_state_blood_pressure_range)
                    + context.getResources().getString(R.string.add_state_blood_pressure_normal);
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
        healthRecord.category = "blood_pressure";
        // Twelve digits with no separators: a four-digit year, then two digits each for month
        // (plus one), day, hour and minute.
        healthRecord.inputDate = String.format("%4d%02d%02d%02d%02d", year, (month+1), day, hour, minute);
        healthRecord.inputType = "manual";
        // The stored values use the same plus-one as updateState, so what is saved matches what
        // was graded.
        healthRecord.bpSysValue = String.valueOf(Integer.parseInt(systolic) + 1);
        healthRecord.bpDiaValue = String.valueOf(Integer.parseInt(diastolic) + 1);

        if (userDataStore.insertLog(healthRecord) && listener != null) {
            listener.onBloodPressureSaved();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_add_blood_pressure, container, false);

        dateButton = (Button)view.findViewById(R.id.btn_add_blood_pressure_date);
        timeButton = (Button)view.findViewById(R.id.btn_add_blood_pressure_time);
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

        systolicWheel  = (WheelView)view.findViewById(R.id.wv_sys);
        diastolicWheel = (WheelView)view.findViewById(R.id.wv_dia);
        stateText      = (TextView)view.findViewById(R.id.tv_add_blood_pressure_state);

        // Each wheel listener refreshes its wheel, stores the new string and regrades, so the
        // status line follows every change.
        OnWheelChangedListener systolicWheelChangedListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheelView, String oldValue, String newValue) {
                wheelView.refresh();
                systolic = newValue;
                updateState();
            }
        };

        OnWheelChangedListener diastolicWheelChangedListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheelView, String oldValue, String newValue) {
                wheelView.refresh();
                diastolic = newValue;
                updateState();
            }
        };
        // Both wheels get the same kind of adapter, built with bounds "1" and "300" and an extra
        // of 0.
        systolicWheel.setViewAdapter(new BloodPressureWheelAdapter(getActivity(), String.valueOf(1), String.valueOf(300), 0));
        systolicWheel.setCurrentItem(String.valueOf(119));
        systolicWheel.addChangingListener(systolicWheelChangedListener);

        diastolicWheel.setViewAdapter(new BloodPressureWheelAdapter(getActivity(), String.valueOf(1), String.valueOf(300), 0));
        diastolicWheel.setCurrentItem(String.valueOf(79));
        diastolicWheel.addChangingListener(diastolicWheelChangedListener);

        // The fields are seeded to match the wheels' starting items, because setting those items
        // here is not routed through the listeners. updateState runs only after stateText has been
        // looked up above.
        systolic = "119";
        diastolic = "79";
        updateState();

        confirmButton = (Button)view.findViewById(R.id.btn_add_blood_pressure_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        backButton = (Button)view.findViewById(R.id.btn_add_bp_back);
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
        // A host that is not a BloodPressureListener makes attaching fail with a RuntimeException
        // instead of leaving listener null.
        if (context instanceof BloodPressureListener) {
            listener = (BloodPressureListener)context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnGenderResultListener");
        }
    }

    public interface BloodPressureListener {
        void onBloodPressureSaved();

        void onBloodPressureBack();
    }

    public void setProfile(UserProfile userProfile) {
        profile = userProfile;
    }

    public void goBack() {
        // listener is null once onDetach() has run, so a back press then does nothing.
        if (listener != null) {
            listener.onBloodPressureBack();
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
    private class BloodPressureWheelAdapter extends AbstractWheelAdapter {

        // Index of current item
        int itemIndex;
        // Index the current item is compared against
        int extra;

        public BloodPressureWheelAdapter(Context context, String minValue, String maxValue, int extra) {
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
