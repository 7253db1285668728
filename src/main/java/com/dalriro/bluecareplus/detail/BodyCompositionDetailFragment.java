/*
 * Shows the detail page for one body-composition reading. The page covers one of six categories,
 * picked by the integer passed to newInstance: 0 weight with BMI, 1 body fat, 2 visceral fat, 3
 * body water, 4 muscle, 5 bone, judged by the icons, strings and measurement fields each case
 * uses. The measurement and profile travel through the arguments Bundle into onCreate.
 * onCreateView then asks BodyIndexCalculator.assess for a BodyAgeResult, whose per-category level
 * picks the marked state slot, the state icon and the texts. Each case also writes the boundary
 * numbers under the state bar, some chosen by gender and age, so onCreateView relies on onCreate
 * having run with arguments set.
 */
package com.dalriro.bluecareplus.detail;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalriro.bluecareplus.R;
import com.dalriro.bluecareplus.model.BodyAgeResult;
import com.dalriro.bluecareplus.model.HealthRecord;
import com.dalriro.bluecareplus.model.UserProfile;
import com.dalriro.bluecareplus.health.BodyIndexCalculator;
import com.dalriro.bluecareplus.health.DateImageUtils;

import java.text.DecimalFormat;

/**
 * The view fields below are assigned in onCreateView and read only there; no other method touches
 * them, so the page is drawn once per onCreateView pass.
 */
public class BodyCompositionDetailFragment extends Fragment {
    /**
     * Keys for the arguments Bundle; newInstance writes and onCreate reads these same three keys,
     * so renaming one means changing both sides.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    /**
     * measurement and user go through putSerializable and come back with a cast, so HealthRecord
     * and UserProfile must stay Serializable for newInstance to compile and for the casts in
     * onCreate to hold.
     */
    private HealthRecord measurement;
    private UserProfile user;
    /**
     * Recomputed on every onCreateView from user and measurement; the switch reads one level field
     * from it per category to choose the marked slot.
     */
    private BodyAgeResult evaluation;
    /**
     * Taken from getContext at the start of onCreateView and used for every string lookup; it is
     * null before that call.
     */
    private Context context;

    /**
     * Header views: category icon and name, the measured value with its unit, the state icon and
     * label, and the explanation title and body.
     */
    private ImageView iconView;
    private TextView categoryView;
    private TextView valueView;
    private TextView unitView;
    private ImageView stateIcon;
    private TextView stateLabel;
    private TextView titleView;
    private TextView bodyView;

    /**
     * Four state slots, each a group with a value text, a label and a check mark; cases 3 to 5
     * remove the very-high group and use only three.
     */
    private RelativeLayout lowGroup;
    private TextView lowValue;
    private TextView lowLabel;
    private ImageView lowCheck;
    private RelativeLayout normalGroup;
    private TextView normalValue;
    private TextView normalLabel;
    private ImageView normalCheck;
    private RelativeLayout highGroup;
    private TextView highValue;
    private TextView highLabel;
    private ImageView highCheck;
    private RelativeLayout veryHighGroup;
    private TextView veryHighValue;
    private TextView veryHighLabel;
    private ImageView veryHighCheck;

    /**
     * Boundary numbers drawn between the slots; cases 0 to 2 fill all three, while cases 3 to 5
     * remove the middle one and fill only low and high.
     */
    private TextView lowRangeValue;
    private TextView normalRangeValue;
    private TextView highRangeValue;

    /**
     * Selects the switch case; a value outside 0 to 5 matches no case, so no view is filled and
     * stateText and detail stay empty.
     */
    private int category;

    public BodyCompositionDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the fragment with its inputs in the arguments Bundle, which the framework keeps when
     * it re-creates the fragment through the empty constructor. onCreate reads them back into the
     * fields of the same names.
     */
    public static BodyCompositionDetailFragment newInstance(HealthRecord measurement, UserProfile user, int category) {
        BodyCompositionDetailFragment fragment = new BodyCompositionDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, measurement);
        args.putSerializable(ARG_PARAM2, user);
        args.putInt(ARG_PARAM3, category);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Restores the three inputs from the arguments. Without arguments, measurement and user stay
     * null and category keeps its default 0, so onCreateView would take the weight case.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            measurement = (HealthRecord) getArguments().getSerializable(ARG_PARAM1);
            user = (UserProfile) getArguments().getSerializable(ARG_PARAM2);
            category = getArguments().getInt(ARG_PARAM3);
        }
    }

    /**
     * Does all the fragment's work in one pass: inflate fragment_detail_log with attachToRoot
     * false, since the fragment manager attaches the returned view itself, look up the views,
     * evaluate the reading, fill the chosen category, then style the state label.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getContext();
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_detail_log, container, false);

        // Each ID must exist in fragment_detail_log; findViewById returns null for a missing one,
        // and the first setText or setVisibility on that field then throws.
        iconView = rootView.findViewById(R.id.iv_detail_category);
        categoryView = rootView.findViewById(R.id.tv_detail_category);
        valueView = rootView.findViewById(R.id.tv_detail_value);
        unitView = rootView.findViewById(R.id.tv_detail_unit);
        stateIcon = rootView.findViewById(R.id.iv_detail_state);
        stateLabel = rootView.findViewById(R.id.tv_detail_state);
        titleView = rootView.findViewById(R.id.tv_detail_title);
        bodyView = rootView.findViewById(R.id.tv_detail_body);

        // The switch writes the same value and a label into every slot, hides all values and
        // checks, then shows the value and check of one slot, so the reading appears only above
        // the matching state.
        lowGroup = rootView.findViewById(R.id.rl_state_low_group);
        lowValue = rootView.findViewById(R.id.tv_state_low_value);
        lowLabel = rootView.findViewById(R.id.tv_state_low);
        lowCheck = rootView.findViewById(R.id.iv_check_low);
        normalGroup = rootView.findViewById(R.id.rl_state_normal_group);
        normalValue = rootView.findViewById(R.id.tv_state_normal_value);
        normalLabel = rootView.findViewById(R.id.tv_state_normal);
        normalCheck = rootView.findViewById(R.id.iv_check_normal);
        highGroup = rootView.findViewById(R.id.rl_state_high_group);
        highValue = rootView.findViewById(R.id.tv_state_high_value);
        highLabel = rootView.findViewById(R.id.tv_state_high);
        highCheck = rootView.findViewById(R.id.iv_check_high);
        veryHighGroup = rootView.findViewById(R.id.rl_state_very_high_group);
        veryHighValue = rootView.findViewById(R.id.tv_state_very_high_value);
        veryHighLabel = rootView.findViewById(R.id.tv_state_very_high);
        veryHighCheck = rootView.findViewById(R.id.iv_check_very_high);

        // These three show the fixed boundary numbers of the chosen category, not the user's
        // reading.
        lowRangeValue = rootView.findViewById(R.id.tv_low_value);
        normalRangeValue = rootView.findViewById(R.id.tv_normal_value);
        highRangeValue = rootView.findViewById(R.id.tv_high_value);

        // Both start empty and are filled by the level branch of the chosen case; after the switch
        // they are joined into stateLabel, and the bold span length comes from stateText.
        String stateText = "";
        String detail = "";

        // Evaluate the user.
        evaluation = BodyIndexCalculator.assess(user, measurement);
        // user is non-null here only when the fragment was built through newInstance. onCreate
        // leaves it null if there are no arguments.
        // The age is parsed once, before the switch, for every category, including those whose
        // thresholds ignore it. calculateAge must return a plain decimal integer string, or
        // Integer.parseInt throws NumberFormatException before any category is drawn.
        int itmp_age = Integer.parseInt(DateImageUtils.calculateAge(user.birthday));
        // Every case runs the same steps in order: header icon, name, value and unit; explanation
        // texts; slot values and labels; hide every value and check; show one slot by level; then
        // write the boundary numbers.
        switch (category) {
            case 0:
                iconView.setImageResource(R.drawable.ic_bmi);
                categoryView.setText(context.getResources()
                        .getString(R.string.weight_detail_state_title));
                // The header shows the weight through formatTenths, while the slots below show
                // BMI, so in this case the big number and the slot number are different
                // quantities.
                valueView.setText(BodyIndexCalculator.formatTenths(measurement.weightValue));
                unitView.setText(context.getResources().getString(R.string.weight_unit_kg));
                titleView.setText(context.getResources().getString(R.string.weight_detail_title));
                bodyView.setText(context.getResources().getString(R.string.weight_detail_body));

                // Up to two decimals with grouping and the default locale's symbols; for example
                // 22.857 prints as 22.86 and 1234.5 as 1,234.5, and trailing zeros are dropped, so
                // 22.50 prints as 22.5.
                DecimalFormat df = new DecimalFormat("###,###.##");

                // calculateBmi runs four times with the same weight and height, so all four slots
                // hold the same text; only the slot made visible later is seen.
                lowValue.setText(df.format(BodyIndexCalculator.calculateBmi(measurement.weightValue, user.height)));
                normalValue.setText(df.format(BodyIndexCalculator.calculateBmi(measurement.weightValue, user.height)));
                highValue.setText(df.format(BodyIndexCalculator.calculateBmi(measurement.weightValue, user.height)));
                veryHighValue.setText(df.format(BodyIndexCalculator.calculateBmi(measurement.weightValue, user.height)));
                // Weight uses its own slot label strings, unlike the generic graph_state labels of
                // the other cases.
                lowLabel.setText(context.getResources().getString(R.string.graph_state_weight_low));
                normalLabel.setText(context.getResources().getString(R.string.graph_state_weight_normal));
                highLabel.setText(context.getResources().getString(R.string.graph_state_weight_high));
                veryHighLabel.setText(context.getResources()
                        .getString(R.string.graph_state_weight_very_high));

                // Everything is hidden first because each level branch only turns one slot on and
                // never hides the others; without this step, slots visible in the layout would
                // stay shown.
                lowValue.setVisibility(View.INVISIBLE);
                normalValue.setVisibility(View.INVISIBLE);
                highValue.setVisibility(View.INVISIBLE);
                veryHighValue.setVisibility(View.INVISIBLE);
                lowCheck.setVisibility(View.INVISIBLE);
                normalCheck.setVisibility(View.INVISIBLE);
                highCheck.setVisibility(View.INVISIBLE);
                veryHighCheck.setVisibility(View.INVISIBLE);

                // Set the icon
                if (evaluation.bmiLevel == 1) {
                    // bmiLevel codes map to slots as 1 normal, 2 high, 3 very high; only the
                    // normal level gets the normal icon.
                    stateIcon.setImageResource(R.drawable.ic_state_normal);
                    stateText = context.getResources()
                            .getString(R.string.detail_state_weight_normal);
                    detail = context.getResources().getString(R.string.weight_detail_state_normal);
                    normalValue.setVisibility(View.VISIBLE);
                    normalCheck.setVisibility(View.VISIBLE);
                } else if (evaluation.bmiLevel == 2) {
                    // For weight, high and very high both use the bad icon; they differ only in
                    // texts and in which slot is shown.
                    stateIcon.setImageResource(R.drawable.ic_state_bad);
                    stateText = context.getResources().getString(R.string.detail_state_weight_high);
                    detail = context.getResources().getString(R.string.weight_detail_state_high);
                    highValue.setVisibility(View.VISIBLE);
                    highCheck.setVisibility(View.VISIBLE);
                } else if (evaluation.bmiLevel == 3) {
                    stateIcon.setImageResource(R.drawable.ic_state_bad);
                    stateText = context.getResources()
                            .getString(R.string.detail_state_weight_very_high);
                    detail = context.getResources()
                            .getString(R.string.weight_detail_state_very_high);
                    veryHighValue.setVisibility(View.VISIBLE);
                    veryHighCheck.setVisibility(View.VISIBLE);
                } else {
                    // Any bmiLevel other than 1, 2 or 3, including 0, falls to this low branch.
                    // For weight, low is drawn with the bad icon.
                    stateIcon.setImageResource(R.drawable.ic_state_bad);
                    stateText = context.getResources().getString(R.string.detail_state_weight_low);
                    detail = context.getResources().getString(R.string.weight_detail_state_low);
                    lowValue.setVisibility(View.VISIBLE);
                    lowCheck.setVisibility(View.VISIBLE);
                }

                // Fixed BMI boundaries, the same for every user and age; String.valueOf prints
                // 18.5f as 18.5 and 22.9f as 22.9.
                lowRangeValue.setText(String.valueOf(18.5f));
                normalRangeValue.setText(String.valueOf(22.9f));
                highRangeValue.setText(String.valueOf(24.9f));
                break;
            // Body fat case; its level comes from subcutaneousLevel and its boundaries from gender
            // and age.
            case 1:
                iconView.setImageResource(R.drawable.ic_body_fat);
                categoryView.setText(context.getResources()
                        .getString(R.string.body_fat_detail_state_title));
                // The header value is built by formatLeanMass from body fat, visceral fat and
                // gender rather than by formatTenths, and the same call fills all four slots
                // below.
                valueView.setText(BodyIndexCalculator
                        .formatLeanMass(measurement.bodyFatValue, measurement.visceralFatValue, user.gender));
                unitView.setText(context.getResources().getString(R.string.unit_percent));
                titleView.setText(context.getResources().getString(R.string.body_fat_detail_title));
                bodyView.setText(context.getResources().getString(R.string.body_fat_detail_body));
                
                lowValue.setText(BodyIndexCalculator
                        .formatLeanMass(measurement.bodyFatValue, measurement.visceralFatValue, user.gender));
                normalValue.setText(BodyIndexCalculator
                        .formatLeanMass(measurement.bodyFatValue, measurement.visceralFatValue, user.gender));
                highValue.setText(BodyIndexCalculator
                        .formatLeanMass(measurement.bodyFatValue, measurement.visceralFatValue, user.gender));
                veryHighValue.setText(BodyIndexCalculator
                        .formatLeanMass(measurement.bodyFatValue, measurement.visceralFatValue, user.gender));
                // graph_state_low2 is the low label here and in case 2, while cases 3 to 5 use
                // graph_state_low.
                lowLabel.setText(context.getResources().getString(R.string.graph_state_low2));
                normalLabel.setText(context.getResources().getString(R.string.graph_state_normal));
                highLabel.setText(context.getResources().getString(R.string.graph_state_high));
                veryHighLabel.setText(
                        context.getResources().getString(R.string.graph_state_very_high));

                lowValue.setVisibility(View.INVISIBLE);
                normalValue.setVisibility(View.INVISIBLE);
                highValue.setVisibility(View.INVISIBLE);
                veryHighValue.setVisibility(View.INVISIBLE);
                lowCheck.setVisibility(View.INVISIBLE);
                normalCheck.setVisibility(View.INVISIBLE);
                highCheck.setVisibility(View.INVISIBLE);
                veryHighCheck.setVisibility(View.INVISIBLE);

                // Set the icon
                if (evaluation.subcutaneousLevel == 1) {
                    // subcutaneousLevel drives this case: 1 normal, 2 high, 3 very high, and any
                    // other value low.
                    stateIcon.setImageResource(R.drawable.ic_state_normal);
                    stateText = context.getResources().getString(R.string.detail_state_normal);
                    detail = context.getResources().getString(R.string.body_fat_detail_state_normal);
                    normalValue.setVisibility(View.VISIBLE);
                    normalCheck.setVisibility(View.VISIBLE);
                } else if (evaluation.subcutaneousLevel == 2) {
                    stateIcon.setImageResource(R.drawable.ic_state_bad);
                    stateText = context.getResources().getString(R.string.detail_state_high);
                    detail = context.getResources().getString(R.string.body_fat_detail_state_high);
                    highValue.setVisibility(View.VISIBLE);
                    highCheck.setVisibility(View.VISIBLE);
                } else if (evaluation.subcutaneousLevel == 3) {
                    stateIcon.setImageResource(R.drawable.ic_state_bad);
                    stateText = context.getResources().getString(R.string.detail_state_very_high);
                    detail = context.getResources()
                            .getString(R.string.body_fat_detail_state_very_high);
                    veryHighValue.setVisibility(View.VISIBLE);
                    veryHighCheck.setVisibility(View.VISIBLE);
                } else {
                    // Unlike weight, a low body fat reading gets the good icon, while high and
                    // very high get the bad one.
                    stateIcon.setImageResource(R.drawable.ic_state_good);
                    stateText = context.getResources().getString(R.string.detail_state_low);
                    detail = context.getResources().getString(R.string.body_fat_detail_state_low);
                    lowValue.setVisibility(View.VISIBLE);
                    lowCheck.setVisibility(View.VISIBLE);
                }

                // user.gender must be non-null because equals is called on it; gender "1" takes
                // the first block, and every other value takes the else block.
                if (user.gender.equals("1")) { //男
                    // Three age bands: up to 38, 39 to 58, and 59 or more. Age 38 shows 11.0, 22.0
                    // and 27.0; age 39 shows 12.0, 23.0 and 28.0. The three tests cover every int,
                    // so one band is always written.
                    if (itmp_age <= 38) {
                        // String.valueOf(11.0f) prints 11.0, so whole boundaries still show one
                        // decimal place.
                        lowRangeValue.setText(String.valueOf(11.0f));
                        normalRangeValue.setText(String.valueOf(22.0f));
                        highRangeValue.setText(String.valueOf(27.0f));
                    } else if ((itmp_age > 38) && (itmp_age <= 58)) {
                        lowRangeValue.setText(String.valueOf(12.0f));
                        normalRangeValue.setText(String.valueOf(23.0f));
                        highRangeValue.setText(String.valueOf(28.0f));
                    } else if (itmp_age > 58) {
                        lowRangeValue.setText(String.valueOf(14.0f));
                        normalRangeValue.setText(String.valueOf(25.0f));
                        highRangeValue.setText(String.valueOf(30.0f));
                    }
                } else { //女
                    // Only two age bands here: up to 58, and 59 or more; age 58 shows 19.0, 29.0
                    // and 37.0, and age 59 shows 22.0, 31.0 and 39.0.
                    if (itmp_age <= 58) {
                        lowRangeValue.setText(String.valueOf(19.0f));
                        normalRangeValue.setText(String.valueOf(29.0f));
                        highRangeValue.setText(String.valueOf(37.0f));
                    } else if (itmp_age > 58) {
                        lowRangeValue.setText(String.valueOf(22.0f));
                        normalRangeValue.setText(String.valueOf(31.0f));
                        highRangeValue.setText(String.valueOf(39.0f));
                    }
                }

                break;
            // Visceral fat case; the level comes from visceralLevel, and only the middle boundary
            // depends on gender.
            case 2:
                iconView.setImageResource(R.drawable.ic_visceral_fat);
                categoryView.setText(context.getResources()
                        .getString(R.string.visceral_fat_detail_state_title));
                // The visceral reading is shown without a unit, so unitView gets an empty text.
                valueView
                        .setText(BodyIndexCalculator.formatTenths(measurement.visceralFatValue));
                unitView.setText("");
                titleView.setText(
                        context.getResources().getString(R.string.visceral_fat_detail_title));
                bodyView.setText(context.getResources().getString(R.string.visceral_fat_detail_body));
                
                lowValue.setText(BodyIndexCalculator.formatTenths(measurement.visceralFatValue));
                normalValue.setText(BodyIndexCalculator.formatTenths(measurement.visceralFatValue));
                highValue.setText(BodyIndexCalculator.formatTenths(measurement.visceralFatValue));
                veryHighValue
                        .setText(BodyIndexCalculator.formatTenths(measurement.visceralFatValue));
                lowLabel.setText(context.getResources().getString(R.string.graph_state_low2));
                normalLabel.setText(context.getResources().getString(R.string.graph_state_normal));
                highLabel.setText(context.getResources().getString(R.string.graph_state_high));
                veryHighLabel.setText(
                        context.getResources().getString(R.string.graph_state_very_high));

                lowValue.setVisibility(View.INVISIBLE);
                normalValue.setVisibility(View.INVISIBLE);
                highValue.setVisibility(View.INVISIBLE);
                veryHighValue.setVisibility(View.INVISIBLE);
                lowCheck.setVisibility(View.INVISIBLE);
                normalCheck.setVisibility(View.INVISIBLE);
                highCheck.setVisibility(View.INVISIBLE);
                veryHighCheck.setVisibility(View.INVISIBLE);

                // Set the icon
                if (evaluation.visceralLevel == 1) {
                    // visceralLevel follows the body fat pattern: 1 normal, 2 high, 3 very high,
                    // and any other value low with the good icon.
                    stateIcon.setImageResource(R.drawable.ic_state_normal);
                    stateText = context.getResources().getString(R.string.detail_state_normal);
                    detail = context.getResources()
                            .getString(R.string.visceral_fat_detail_state_normal);
                    normalValue.setVisibility(View.VISIBLE);
                    normalCheck.setVisibility(View.VISIBLE);
                } else if (evaluation.visceralLevel == 2) {
                    stateIcon.setImageResource(R.drawable.ic_state_bad);
                    stateText = context.getResources().getString(R.string.detail_state_high);
                    detail = context.getResources()
                            .getString(R.string.visceral_fat_detail_state_high);
                    highValue.setVisibility(View.VISIBLE);
                    highCheck.setVisibility(View.VISIBLE);
                } else if (evaluation.visceralLevel == 3) {
                    stateIcon.setImageResource(R.drawable.ic_state_bad);
                    stateText = context.getResources().getString(R.string.detail_state_very_high);
                    detail = context.getResources()
                            .getString(R.string.visceral_fat_detail_state_very_high);
                    veryHighValue.setVisibility(View.VISIBLE);
                    veryHighCheck.setVisibility(View.VISIBLE);
                } else {
                    stateIcon.setImageResource(R.drawable.ic_state_good);
                    stateText = context.getResources().getString(R.string.detail_state_low);
                    detail = context.getResources()
                            .getString(R.string.visceral_fat_detail_state_low);
                    lowValue.setVisibility(View.VISIBLE);
                    lowCheck.setVisibility(View.VISIBLE);
                }

                // Low and high boundaries are fixed at 1.0 and 12.0 for everyone; the middle one
                // is 6.5 when gender is "1" and 6.4 otherwise. itmp_age is not read in this case.
                lowRangeValue.setText(String.valueOf(1.0f));
                if (user.gender.equals("1")) {
                    normalRangeValue.setText(String.valueOf(6.5f));
                }
                else {
                    normalRangeValue.setText(String.valueOf(6.4f));
                }
                highRangeValue.setText(String.valueOf(12.0f));
                break;
            // Body water case; the slot bar shrinks to three slots and two boundaries.
            case 3:
                iconView.setImageResource(R.drawable.ic_body_water);
                categoryView.setText(context.getResources()
                        .getString(R.string.body_water_detail_state_title));
                valueView.setText(BodyIndexCalculator.formatTenths(measurement.bodyWaterValue));
                unitView.setText(context.getResources().getString(R.string.unit_percent));
                titleView.setText(
                        context.getResources().getString(R.string.body_water_detail_title));
                bodyView.setText(context.getResources().getString(R.string.body_water_detail_body));
                
                lowValue.setText(BodyIndexCalculator.formatTenths(measurement.bodyWaterValue));
                normalValue.setText(BodyIndexCalculator.formatTenths(measurement.bodyWaterValue));
                highValue.setText(BodyIndexCalculator.formatTenths(measurement.bodyWaterValue));
                // The very-high group is removed with GONE, so its value and label are not filled
                // here, and the bar shows low, normal and high only.
                veryHighGroup.setVisibility(View.GONE);
                lowLabel.setText(context.getResources().getString(R.string.graph_state_low));
                normalLabel.setText(context.getResources().getString(R.string.graph_state_normal));
                highLabel.setText(context.getResources().getString(R.string.graph_state_high));

                lowValue.setVisibility(View.INVISIBLE);
                normalValue.setVisibility(View.INVISIBLE);
                highValue.setVisibility(View.INVISIBLE);
                veryHighValue.setVisibility(View.INVISIBLE);
                lowCheck.setVisibility(View.INVISIBLE);
                normalCheck.setVisibility(View.INVISIBLE);
                highCheck.setVisibility(View.INVISIBLE);

                // Set the icon
                if (evaluation.waterLevel == 1) {
                    // waterLevel has only two named codes here, 1 normal and 2 high; every other
                    // value, including 3, lands in the low branch.
                    stateIcon.setImageResource(R.drawable.ic_state_normal);
                    stateText = context.getResources().getString(R.string.detail_state_normal);
                    detail = context.getResources()
                            .getString(R.string.body_water_detail_state_normal);
                    normalValue.setVisibility(View.VISIBLE);
                    normalCheck.setVisibility(View.VISIBLE);
                } else if (evaluation.waterLevel == 2) {
                    // For body water, high gets the good icon and low the bad one, the reverse of
                    // body fat and visceral fat.
                    stateIcon.setImageResource(R.drawable.ic_state_good);
                    stateText = context.getResources().getString(R.string.detail_state_high);
                    detail = context.getResources()
                            .getString(R.string.body_water_detail_state_high);
                    highValue.setVisibility(View.VISIBLE);
                    highCheck.setVisibility(View.VISIBLE);
                } else {
                    // Any waterLevel other than 1 or 2 counts as low.
                    stateIcon.setImageResource(R.drawable.ic_state_bad);
                    stateText = context.getResources().getString(R.string.detail_state_low);
                    detail = context.getResources().getString(R.string.body_water_detail_state_low);
                    lowValue.setVisibility(View.VISIBLE);
                    lowCheck.setVisibility(View.VISIBLE);
                }

                // With three slots only two boundaries are drawn, so the middle boundary view is
                // removed instead of filled.
                normalRangeValue.setVisibility(View.GONE);
                if (user.gender.equals("1")) { //男
                    // Two age bands: up to 38, and 39 or more; the second test covers every age
                    // above 38, so both texts are always set. For example gender "1" at age 40
                    // shows 41.0 and 45.0.
                    if (itmp_age <= 38) {
                        lowRangeValue.setText(String.valueOf(43.0f));
                        highRangeValue.setText(String.valueOf(47.0f));
                    } else if (itmp_age > 38) {
                        lowRangeValue.setText(String.valueOf(41.0f));
                        highRangeValue.setText(String.valueOf(45.0f));
                    }
                } else { //女
                    if (itmp_age <= 38) {
                        lowRangeValue.setText(String.valueOf(45.0f));
                        highRangeValue.setText(String.valueOf(49.0f));
                    } else if (itmp_age > 38) {
                        lowRangeValue.setText(String.valueOf(43.0f));
                        highRangeValue.setText(String.valueOf(47.0f));
                    }
                }
                break;
            // Muscle case; three slots, with boundaries that depend on gender but not on age.
            case 4:
                iconView.setImageResource(R.drawable.ic_muscle);
                categoryView.setText(context.getResources()
                        .getString(R.string.muscle_detail_state_title));
                // The muscle value is formatted with formatTenths and shown with the percent unit.
                valueView.setText(BodyIndexCalculator.formatTenths(measurement.muscleValue));
                unitView.setText(context.getResources().getString(R.string.unit_percent));
                titleView.setText(context.getResources().getString(R.string.muscle_detail_title));
                bodyView.setText(context.getResources().getString(R.string.muscle_detail_body));
                
                lowValue.setText(BodyIndexCalculator.formatTenths(measurement.muscleValue));
                normalValue.setText(BodyIndexCalculator.formatTenths(measurement.muscleValue));
                highValue.setText(BodyIndexCalculator.formatTenths(measurement.muscleValue));
                veryHighGroup.setVisibility(View.GONE);
                lowLabel.setText(context.getResources().getString(R.string.graph_state_low));
                normalLabel.setText(context.getResources().getString(R.string.graph_state_normal));
                highLabel.setText(context.getResources().getString(R.string.graph_state_high));

                lowValue.setVisibility(View.INVISIBLE);
                normalValue.setVisibility(View.INVISIBLE);
                highValue.setVisibility(View.INVISIBLE);
                veryHighValue.setVisibility(View.INVISIBLE);
                lowCheck.setVisibility(View.INVISIBLE);
                normalCheck.setVisibility(View.INVISIBLE);
                highCheck.setVisibility(View.INVISIBLE);

                // Set the icon
                if (evaluation.muscleLevel == 1) {
                    // muscleLevel 1 is normal and 2 is high with the good icon; any other value
                    // falls to low with the bad icon.
                    stateIcon.setImageResource(R.drawable.ic_state_normal);
                    stateText = context.getResources().getString(R.string.detail_state_normal);
                    detail = context.getResources().getString(R.string.muscle_detail_state_normal);
                    normalValue.setVisibility(View.VISIBLE);
                    normalCheck.setVisibility(View.VISIBLE);
                } else if (evaluation.muscleLevel == 2) {
                    stateIcon.setImageResource(R.drawable.ic_state_good);
                    stateText = context.getResources().getString(R.string.detail_state_high);
                    detail = context.getResources().getString(R.string.muscle_detail_state_high);
                    highValue.setVisibility(View.VISIBLE);
                    highCheck.setVisibility(View.VISIBLE);
                } else {
                    stateIcon.setImageResource(R.drawable.ic_state_bad);
                    stateText = context.getResources().getString(R.string.detail_state_low);
                    detail = context.getResources().getString(R.string.muscle_detail_state_low);
                    lowValue.setVisibility(View.VISIBLE);
                    lowCheck.setVisibility(View.VISIBLE);
                }

                // Only low and high boundaries are shown; gender "1" gets 25.0 and 32.0, every
                // other value 23.0 and 27.0, since String.valueOf(25f) prints 25.0.
                normalRangeValue.setVisibility(View.GONE);
                if (user.gender.equals("1")) { //男
                    lowRangeValue.setText(String.valueOf(25f));
                    highRangeValue.setText(String.valueOf(32f));
                } else {
                    lowRangeValue.setText(String.valueOf(23f));
                    highRangeValue.setText(String.valueOf(27f));
                }
                break;
            // Bone case; three slots, with boundaries chosen by gender and age.
            case 5:
                iconView.setImageResource(R.drawable.ic_bone);
                categoryView.setText(context.getResources()
                        .getString(R.string.bone_detail_state_title));
                // The bone value is formatted with formatTenths and uses the same kilogram unit
                // string as the weight case.
                valueView.setText(BodyIndexCalculator.formatTenths(measurement.boneValue));
                unitView.setText(context.getResources().getString(R.string.weight_unit_kg));
                titleView.setText(context.getResources().getString(R.string.bone_detail_title));
                bodyView.setText(context.getResources().getString(R.string.bone_detail_body));
                
                lowValue.setText(BodyIndexCalculator.formatTenths(measurement.boneValue));
                normalValue.setText(BodyIndexCalculator.formatTenths(measurement.boneValue));
                highValue.setText(BodyIndexCalculator.formatTenths(measurement.boneValue));
                veryHighGroup.setVisibility(View.GONE);
                lowLabel.setText(context.getResources().getString(R.string.graph_state_low));
                normalLabel.setText(context.getResources().getString(R.string.graph_state_normal));
                highLabel.setText(context.getResources().getString(R.string.graph_state_high));

                lowValue.setVisibility(View.INVISIBLE);
                normalValue.setVisibility(View.INVISIBLE);
                highValue.setVisibility(View.INVISIBLE);
                veryHighValue.setVisibility(View.INVISIBLE);
                lowCheck.setVisibility(View.INVISIBLE);
                normalCheck.setVisibility(View.INVISIBLE);
                highCheck.setVisibility(View.INVISIBLE);

                // Set the icon
                if (evaluation.obesityLevel == 1) {
                    // This case picks its slot from obesityLevel: 1 normal, 2 high with the good
                    // icon, and any other value low with the bad icon.
                    stateIcon.setImageResource(R.drawable.ic_state_normal);
                    stateText = context.getResources().getString(R.string.detail_state_normal);
                    detail = context.getResources().getString(R.string.bone_detail_state_normal);
                    normalValue.setVisibility(View.VISIBLE);
                    normalCheck.setVisibility(View.VISIBLE);
                } else if (evaluation.obesityLevel == 2) {
                    stateIcon.setImageResource(R.drawable.ic_state_good);
                    stateText = context.getResources().getString(R.string.detail_state_high);
                    detail = context.getResources().getString(R.string.bone_detail_state_high);
                    highValue.setVisibility(View.VISIBLE);
                    highCheck.setVisibility(View.VISIBLE);
                } else {
                    stateIcon.setImageResource(R.drawable.ic_state_bad);
                    stateText = context.getResources().getString(R.string.detail_state_low);
                    detail = context.getResources().getString(R.string.bone_detail_state_low);
                    lowValue.setVisibility(View.VISIBLE);
                    lowCheck.setVisibility(View.VISIBLE);
                }

                normalRangeValue.setVisibility(View.GONE);
                // For gender "1", three age bands: up to 53, 54 to 74, and 75 or more. Age 54
                // shows 2.5 and 3.1, and age 75 shows 2.8 and 3.4.
                if (user.gender.equals("1")) { //男
                    if (itmp_age <= 53) {
                        lowRangeValue.setText(String.valueOf(2.2f));
                        highRangeValue.setText(String.valueOf(2.6f));
                    } else if ((itmp_age > 53) && (itmp_age <= 74)) {
                        lowRangeValue.setText(String.valueOf(2.5f));
                        highRangeValue.setText(String.valueOf(3.1f));
                    } else if (itmp_age > 74) {
                        lowRangeValue.setText(String.valueOf(2.8f));
                        highRangeValue.setText(String.valueOf(3.4f));
                    }
                } else { //女
                    // For other gender values: up to 38, 39 to 59, and 60 or more. Age 59 still
                    // shows 1.9 and 2.3, and age 60 shows 2.2 and 2.6.
                    if (itmp_age <= 38) {
                        lowRangeValue.setText(String.valueOf(1.5f));
                        highRangeValue.setText(String.valueOf(1.9f));
                    } else if ((itmp_age > 38) && (itmp_age <= 59)) {
                        lowRangeValue.setText(String.valueOf(1.9f));
                        highRangeValue.setText(String.valueOf(2.3f));
                    } else if (itmp_age > 59) {
                        lowRangeValue.setText(String.valueOf(2.2f));
                        highRangeValue.setText(String.valueOf(2.6f));
                    }
                }
                break;
        }

        // The label is stateText, one space, then detail. If stateText has four characters, the
        // spans below cover indices 0 to 4, and the space and detail stay in the plain style.
        stateLabel.setText(stateText + " " + detail);

        // The spans are set on the text object the view returns, instead of on a new string passed
        // back through setText.
        Spannable detail_span = (Spannable) stateLabel.getText();
        // Bold and 1.3 times size cover stateText only; SPAN_EXCLUSIVE_EXCLUSIVE keeps the style
        // from spreading to text inserted at either edge of that range.
        detail_span.setSpan(new StyleSpan(Typeface.BOLD), 0, stateText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        detail_span.setSpan(new RelativeSizeSpan(1.3f), 0, stateText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The returned view is fully filled; nothing redraws it later, so showing a different
        // reading needs a new onCreateView pass with new arguments.
        return rootView;
    }
}
