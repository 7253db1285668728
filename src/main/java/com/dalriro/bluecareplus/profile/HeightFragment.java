/*
 * Collects a height from a scrolling wheel of values "1" to "300" and a cm or ft unit from a radio
 * group, and hands both to the host activity as strings when submit is called. The wheel's change
 * listener writes each new value, plus one, into a text view. submit reads that text view, not the
 * wheel, so the label text is exactly what reaches the listener. The unit field and its label text
 * change together in the radio group's listener.
 */
package com.dalriro.bluecareplus.profile;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalriro.bluecareplus.R;
import com.dalriro.bluecareplus.custom.widget.OnWheelChangedListener;
import com.dalriro.bluecareplus.custom.widget.WheelView;
import com.dalriro.bluecareplus.custom.widget.adapter.AbstractWheelAdapter;

public class HeightFragment extends Fragment {
    private OnHeightSelectedListener listener;
    private Context context;

    /**
     * Either "cm" or "ft". It starts at "cm" and changes only through the radio group.
     */
    private String unit;

    private WheelView heightWheel;
    private TextView heightValue;

    private RadioGroup unitGroup;
    private TextView unitLabel;

    public HeightFragment() {
        unit = "cm";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_height, container, false);
        context = getActivity();

        heightWheel = view.findViewById(R.id.wv_height);
        heightValue = view.findViewById(R.id.tv_height_value);
        unitLabel = view.findViewById(R.id.tv_height_unit);
        unitGroup = view.findViewById(R.id.rg_height_unit);

        unitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the two unit buttons are handled; any other id keeps the current unit and
                // label.
                switch (checkedId) {
                    case R.id.rb_unit_cm:
                        unit = "cm";
                        unitLabel.setText(context.getResources().getString(R.string.height_select_unit_cm));
                        break;
                    case R.id.rb_unit_ft:
                        unit = "ft";
                        unitLabel.setText(context.getResources().getString(R.string.height_select_unit_ft));
                        break;
                }
            }
        });

        // updates the height value when the wheel changes
        OnWheelChangedListener itemWheelChanged = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, String oldValue, String newValue) {
                // The label shows the new wheel value plus one, so a new value "99" is shown as
                // 100. Integer.parseInt needs newValue to be a plain integer string.
                wheel.refresh();
                // update view
                heightValue.setText(String.valueOf(Integer.parseInt(newValue) + 1));
            }
        };

        // The wheel runs from "1" to "300", given as strings; the last argument is stored as the
        // adapter's defaultIndex.
        HeightWheelAdapter adapter = new HeightWheelAdapter(getActivity(), "1", "300", 0);
        heightWheel.setViewAdapter(adapter);
        // Starts the wheel at "99" and fills the label once here, with the same plus-one rule on
        // the current item. This happens before the listener is added, so the label is set without
        // waiting for a change.
        heightWheel.setCurrentItem(String.valueOf(99));
        heightValue.setText(String.valueOf(heightWheel.getCurrentItem() + 1));
        heightWheel.addChangingListener(itemWheelChanged);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other host fails when the fragment
        // attaches.
        if (context instanceof OnHeightSelectedListener) {
            listener = (OnHeightSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString()+ " must implement OnGenderResultListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Always returns true, because the label is filled in onCreateView and has no empty state. It
     * reads the label and the unit, so it must run after onCreateView.
     */
    public boolean submit() {
        if (listener != null) listener.onHeightSelected(heightValue.getText().toString(), unit);
        return true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Custom adapter for height
     */
    private class HeightWheelAdapter extends AbstractWheelAdapter {

        // Index of the last requested item and the default index
        int position, defaultIndex;

        /**
         * Every item uses text size 30 and the primary color. The index is kept in defaultIndex.
         */
        public HeightWheelAdapter(Context context, String minValue, String maxValue, int index) {
            super(context, minValue, maxValue);
            defaultIndex = index;
            setTextSize(30);
            setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Remembers the last requested index in position, then builds the view through the
            // base class, passing an empty string as the last argument.
            position = index;

            // Getting item view
            return super.createItemView(index, cachedView, parent,"");
        }

        @Override
        protected void configureTextView(TextView textView) {
            // Keeps the base styling and only switches the typeface to sans serif.
            super.configureTextView(textView);
            textView.setTypeface(Typeface.SANS_SERIF);
        }
    }

    public interface OnHeightSelectedListener {
        public void onHeightSelected(String height, String unit);
    }
}
