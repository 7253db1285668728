/*
 * A profile page whose wheel offers 1 to 300 and whose radio group picks a unit code. Each wheel
 * change refreshes the wheel and writes the value into a TextView, and submit later reads that
 * TextView rather than the wheel, so the text is where the result comes from. The host activity
 * must implement OnTargetWeightSelectedListener, which onAttach checks. After onDetach, submit
 * does nothing and still returns true.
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

/**
 * Lets the user pick a target weight on a wheel and a unit of "kg" or "lb". As with the height, the
 * unit changes only the code and the label, never the wheel's range or values.
 */
public class TargetWeightFragment extends Fragment {
    private OnTargetWeightSelectedListener listener;

    /**
     * Set to "kg" in the constructor and changed only by the radio group.
     */
    private String unit;

    private WheelView weightWheel;
    private TextView weightValue;

    private RadioGroup unitGroup;
    private TextView unitLabel;

    public TargetWeightFragment() {
        unit = "kg";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_target_weight, container, false);

        weightWheel = view.findViewById(R.id.target_weight_wheel);
        weightValue = view.findViewById(R.id.target_weight_value);
        unitLabel = view.findViewById(R.id.target_weight_unit);
        unitGroup = view.findViewById(R.id.target_unit_group);

        // Keeps the unit code and its label in step; the label is the code itself.
        unitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other id, including -1 when the check is cleared, leaves the unit as it was.
                switch (checkedId) {
                    case R.id.target_unit_kg:
                        unit = "kg";
                        unitLabel.setText(unit);
                        break;
                    case R.id.target_unit_lb:
                        unit = "lb";
                        unitLabel.setText(unit);
                        break;
                }
            }
        });

        // The text shown is one more than the wheel value, as on the height page: newValue "59"
        // displays "60".
        OnWheelChangedListener itemWheelChanged = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, String oldValue, String newValue) {
                // Rebuilds the item views a second time; changeItem has already rebuilt them
                // before calling listeners.
                wheel.refresh();
                // newValue is a zero-based index; because the range starts at 1, index + 1 equals
                // the item's own text.
                weightValue.setText(String.valueOf(Integer.parseInt(newValue) + 1));
            }
        };

        // The wheel runs from "1" to "300" and starts on item 59, which shows 60.
        weightWheel.setViewAdapter(new WeightWheelAdapter(getActivity(), "1", "300"));
        weightWheel.setCurrentItem(String.valueOf(59));
        // Read back from the wheel, after any clamping, instead of being written as a constant.
        weightValue.setText(String.valueOf(weightWheel.getCurrentItem() + 1));
        // Added after the start item is set, so that initial move never reaches onChanged.
        weightWheel.addChangingListener(itemWheelChanged);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing here means submit can rely on a listener for as long as the fragment is
        // attached.
        if (context instanceof OnTargetWeightSelectedListener) {
            listener = (OnTargetWeightSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnTargetWeightSelectedListener");
        }
    }

    /**
     * Always returns true. The weight is read back from the displayed text and sent as a string
     * with the unit code.
     */
    public boolean submit() {
        // The weight goes out as the TextView's text, for example "60" with "kg" when nothing was
        // changed.
        if (listener != null) listener.onTargetWeightSelected(weightValue.getText().toString(), unit);
        return true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no reference to the detached activity is kept; submit then skips the call.
        listener = null;
    }

    /**
     * Draws wheel items at text size 30 in the primary colour, in sans-serif.
     */
    private class WeightWheelAdapter extends AbstractWheelAdapter {

        public WeightWheelAdapter(Context context, String minValue, String maxValue) {
            super(context, minValue, maxValue);
            // 30 sp, against the base class default of 24.
            setTextSize(30);
            setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }

        @Override
        protected void configureTextView(TextView textView) {
            super.configureTextView(textView);
            textView.setTypeface(Typeface.SANS_SERIF);
        }
    }

    public interface OnTargetWeightSelectedListener {
        public void onTargetWeightSelected(String weight, String unit);
    }
}
