/*
 * Lets the user pick a birth date on three wheels, covering the years from 1930 to the current
 * year, months 1 to 12, and days 1 to the length of the chosen month, and shows the result as a
 * long date in the default locale. Each wheel's change listener first rebuilds the day wheel for
 * the chosen month and year, then stores its own part of the date and redraws the text. The three
 * stored parts join into a yyyyMMdd string, which submitBirthday hands to the host activity.
 * onAttach requires that host to implement BirthdayListener, and onCreateView must have looked up
 * the wheels and text before any listener fires.
 */
package com.dalriro.bluecareplus.profile;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalriro.bluecareplus.R;
import com.dalriro.bluecareplus.custom.widget.WheelView;
import com.dalriro.bluecareplus.custom.widget.OnWheelChangedListener;
import com.dalriro.bluecareplus.custom.widget.adapter.AbstractWheelAdapter;
import com.dalriro.bluecareplus.custom.widget.adapter.ArrayWheelAdapter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BirthdayFragment extends Fragment {
    private TextView dateText;
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;

    /**
     * Only used in onCreateView to read today's year, month and day for the initial wheel
     * positions.
     */
    private Calendar calendar;

    /**
     * The year is kept as four digits and the month and day as two zero-padded digits, so plain
     * concatenation yields yyyyMMdd; for example "1990" + "03" + "05" gives "19900305".
     */
    private String selectedYear;
    private String selectedMonth;
    private String selectedDay;

    OnWheelChangedListener yearListener = new OnWheelChangedListener() {

        @Override
        public void onChanged(WheelView wheel, String oldValue, String newValue) {
            updateDayWheel();

            wheel.refresh();

            // newValue is the wheel index as text, and index 0 is 1930, so "60" becomes "1990".
            selectedYear = String.format("%d", Integer.parseInt(newValue) + 1930);
            updateDateText();
        }
    };

    OnWheelChangedListener monthListener = new OnWheelChangedListener() {

        @Override
        public void onChanged(WheelView wheel, String oldValue, String newValue) {
            updateDayWheel();

            wheel.refresh();

            // Month indices are zero-based, so index "2" becomes "03", which is March.
            selectedMonth = String.format("%02d", Integer.parseInt(newValue) + 1);
            updateDateText();
        }
    };

    OnWheelChangedListener dayListener = new OnWheelChangedListener() {

        @Override
        public void onChanged(WheelView wheel, String oldValue, String newValue) {
            updateDayWheel();

            wheel.refresh();

            // Day index "4" becomes "05"; the day wheel always starts at 1.
            selectedDay = String.format("%02d", Integer.parseInt(newValue) + 1);
        updateDateText();
        }
    };

    /**
     * Set in onAttach and cleared in onDetach; submitBirthday checks it for null because it can be
     * called while the fragment is detached.
     */
    private BirthdayListener listener;


    public interface BirthdayListener {
        void onBirthdaySelected(String result);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_birthday, container, false);

        yearWheel = view.findViewById(R.id.year);
        monthWheel = view.findViewById(R.id.month);
        dayWheel = view.findViewById(R.id.day);

        dateText = view.findViewById(R.id.tv_birthday);

        calendar = Calendar.getInstance();

        //============= month =======================
        int currentMonth = calendar.get(Calendar.MONTH);

        // Index 0 is January, which matches Calendar.MONTH's zero-based value, so currentMonth can
        // be used directly both as the adapter's initial index and as the current item.
        String[] monthChars = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12",};
        monthWheel.setViewAdapter(new MonthAdapter(getActivity(), monthChars, currentMonth));
        monthWheel.setCurrentItem(String.valueOf(currentMonth));
        monthWheel.addChangingListener(monthListener);

        //==============================================

        //============== year ==================
        int currentYear = calendar.get(Calendar.YEAR);
        // Index 0 of this range is 1930, so the current year sits at currentYear - 1930; in 2024
        // that is item "94".
        yearWheel.setViewAdapter(new YearAdapter(getActivity(), String.valueOf(1930),
                String.valueOf(currentYear), 0));
        yearWheel.setCurrentItem(String.valueOf(currentYear - 1930));
        yearWheel.addChangingListener(yearListener);

        //=================================================

        //==================== day ===========================
        updateDayWheel();

        // By this point the updateDayWheel call above has built the day wheel for the selected
        // month and year. Today's day of the month is then converted to a zero-based index.
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        dayWheel.setCurrentItem(String.valueOf(currentDay - 1));
        dayWheel.addChangingListener(dayListener);
        //=================================================

        selectedYear = String.valueOf(yearWheel.getCurrentItem() + 1930);
        // The initial parts are read back from the wheels rather than from the calendar, so they
        // carry the same offsets and padding as the listeners produce.
        selectedMonth = String.format("%02d", monthWheel.getCurrentItem() + 1);
        selectedDay = String.format("%02d", dayWheel.getCurrentItem() + 1);

        updateDateText();

        return view;
    }

    /**
     * Parses the joined yyyyMMdd parts and reformats them as a DateFormat.LONG date in the default
     * locale. If parsing fails, the stack trace is printed and the text is cleared to an empty
     * string.
     */
    private void updateDateText() {

        String beforeFormat = selectedYear + selectedMonth + selectedDay;
        SimpleDateFormat srcFormat = new SimpleDateFormat("yyyyMMdd");
        DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);
        String resultText = "";

        try {

            Date results = srcFormat.parse(beforeFormat);
            resultText = df.format(results);

        } catch (ParseException e) {

            e.printStackTrace();

        }

        dateText.setText(resultText);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // The host activity must implement BirthdayListener; any other host makes attachment throw
        // a RuntimeException.
        if (activity instanceof BirthdayListener) {
            listener = (BirthdayListener) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnGenderResultListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Passes the current yyyyMMdd string to the host if one is attached. It always returns true,
     * so ProfileActivity always moves on to the next page after calling it.
     */
    public boolean submitBirthday() {

        if (listener != null) {
            listener.onBirthdaySelected(selectedYear + selectedMonth + selectedDay);
        }
        return true;
    }

    /**
     * Rebuilds the day wheel so it has exactly as many days as the selected month. The month index
     * chooses the length from a fixed table, and every index from 0 to 11 has its own branch.
     * February uses the Gregorian leap-year rule on the wheel's year: index 2 gives 1932, which is
     * divisible by 4 but not by 100, so it has 29 days; index 70 gives 2000, which is divisible by
     * 400, so it also has 29.
     */
    void updateDayWheel() {
        Calendar selectDate = Calendar.getInstance();

        selectDate.set(Calendar.YEAR, selectDate.get(Calendar.YEAR) + yearWheel.getCurrentItem());
        selectDate.set(Calendar.MONTH, monthWheel.getCurrentItem());
        int daySize = selectDate.getActualMaximum(Calendar.DAY_OF_MONTH);
        String yearText = String.valueOf(yearWheel.getCurrentItem() + 1930);

        if (monthWheel.getCurrentItem() == 0) {
            daySize = 31;
        }

        if (monthWheel.getCurrentItem() == 1) {
            if (((Integer.parseInt(yearText) % 4 == 0) && (Integer.parseInt(yearText) % 100 != 0)) || (Integer.parseInt(yearText) % 400 == 0)) {
                daySize = 29;
            } else {
                daySize = 28;
            }
        }
        if (monthWheel.getCurrentItem() == 2) {
            daySize = 31;
        }
        if (monthWheel.getCurrentItem() == 3) {
            daySize = 30;
        }
        if (monthWheel.getCurrentItem() == 4) {
            daySize = 31;
        }
        if (monthWheel.getCurrentItem() == 5) {
            daySize = 30;
        }
        if (monthWheel.getCurrentItem() == 6) {
            daySize = 31;
        }
        if (monthWheel.getCurrentItem() == 7) {
            daySize = 31;
        }
        if (monthWheel.getCurrentItem() == 8) {
            daySize = 30;
        }
        if (monthWheel.getCurrentItem() == 9) {
            daySize = 31;
        }
        if (monthWheel.getCurrentItem() == 10) {
            daySize = 30;
        }
        if (monthWheel.getCurrentItem() == 11) {
            daySize = 31;
        }

        // The new adapter's initial index comes from selectDate's day of the month, minus one.
        dayWheel.setViewAdapter(new DayAdapter(getActivity(), String.valueOf(1), String.valueOf(daySize),
                selectDate.get(Calendar.DAY_OF_MONTH) - 1));
        // Clamps the previously chosen day to the new month's length. For example, day 31 (index
        // 30) followed by a switch to April (30 days) gives min(30, 31) = 30, and the wheel
        // scrolls to index 29.
        int curDay = Math.min(daySize, dayWheel.getCurrentItem() + 1);
        dayWheel.scrollToItem(String.valueOf(curDay - 1), true);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    /**
     * A numeric range adapter whose labels use size-30 text in the primary colour. getItem records
     * the position it is building so configureTextView can compare it with the initial index.
     */
    private class DayAdapter extends AbstractWheelAdapter {

        int initialDay;
        int selectedPosition;

        public DayAdapter(Context context, String minValue, String maxValue, int selectedDay) {
            super(context, minValue, maxValue);

            initialDay = selectedDay;

            setTextSize(30);
            setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }

        @Override
        public View getItem(int position, View convertView, ViewGroup parent) {

            selectedPosition = position;

            return super.createItemView(position, convertView, parent, "");
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);

            if (selectedPosition == initialDay) {
                view.setTypeface(Typeface.SANS_SERIF);
            } else {
                view.setTypeface(Typeface.SANS_SERIF);
            }
        }
    }

    /**
     * Uses the twelve month labels as its items and compares each built position with the initial
     * month index.
     */
    private class MonthAdapter extends ArrayWheelAdapter<String> {

        int initialMonth;
        int selectedPosition;

        public MonthAdapter(Context context, String[] monthChars, int selectedMonth) {
            super(context, monthChars);

            initialMonth = selectedMonth;

            setTextSize(30);
            setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }

        @Override
        public View getItem(int position, View convertView, ViewGroup parent) {

            selectedPosition = position;

            return super.createItemView(position, convertView, parent, "");
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);

            if (selectedPosition == initialMonth) {
                view.setTypeface(Typeface.SANS_SERIF);
            } else {
                view.setTypeface(Typeface.SANS_SERIF);
            }
        }
    }

    /**
     * The year range adapter; ProfileActivity's flow passes 0 as the initial index here, which
     * stands for 1930.
     */
    private class YearAdapter extends AbstractWheelAdapter {

        int initialYear;
        int selectedPosition;

        public YearAdapter(Context context, String minValue, String maxValue, int selectedYear) {
            super(context, minValue, maxValue);

            initialYear = selectedYear;

            setTextSize(30);
            setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }

        @Override
        public View getItem(int position, View convertView, ViewGroup parent) {

            selectedPosition = position;

            return super.createItemView(position, convertView, parent, "");
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);

            if (selectedPosition == initialYear) {
                view.setTypeface(Typeface.SANS_SERIF);
            } else {
                view.setTypeface(Typeface.SANS_SERIF);
            }
        }
    }
}
