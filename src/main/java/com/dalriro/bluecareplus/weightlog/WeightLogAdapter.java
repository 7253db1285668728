/*
 * Shows a mixed health log in a RecyclerView, one row per record, with one of five row layouts
 * chosen from the record's category text. The caller passes in the list and a long-click listener
 * at construction, then calls updateItems to copy in fresh records and the user profile, which
 * rebinds every row. Each bind shows a day header only when the row's day differs from the row
 * above, formats the time, and fills that category's values. Weight rows rate body measures
 * through BodyIndexCalculator, color them by level, and open a detail panel whose metric groups
 * report taps through ItemClickListener. Memo rows load an attached photo with Glide and show it
 * in ImageDetailFragment on tap, and food rows show calorie figures with a state for the
 * difference.
 */
package com.dalriro.bluecareplus.weightlog;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dalriro.bluecareplus.R;
import com.dalriro.bluecareplus.main.MainActivity;
import com.dalriro.bluecareplus.health.BodyIndexCalculator;
import com.dalriro.bluecareplus.health.DateImageUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Adapter over one HealthRecord list that it shares with the caller. View types are plain ints
 * that getItemViewType picks for each record, and each holder class wires the same long-click
 * listener onto its root view.
 */
public class WeightLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type for glucose rows. The other types are bare literals: 0 weight, 2 blood pressure
     * and any unknown category, 3 memo, 4 food. onCreateViewHolder and getItemViewType must agree
     * on these numbers.
     */
    private static final int GLUCOSE_ITEM = 1;
    /**
     * Same object as context, cast in the constructor. Memo rows use its support fragment manager
     * to show the photo dialog.
     */
    private MainActivity activity;

    /**
     * Scratch result for the weight row being bound. Each weight bind overwrites it, so it means
     * nothing between binds and is read only right after assess in the same bind.
     */
    private com.dalriro.bluecareplus.model.BodyAgeResult levels;
    private Context context;
    /**
     * Held by reference, not copied. The constructor keeps the caller's list, and updateItems
     * clears and refills this same object, so the caller sees those changes too.
     */
    private ArrayList<com.dalriro.bluecareplus.model.HealthRecord> items;
    /**
     * Null until updateItems runs. Weight rows read its gender and height, so a weight row bound
     * before the first updateItems throws NullPointerException.
     */
    private com.dalriro.bluecareplus.model.UserProfile userProfile;
    /**
     * Given once at construction and attached in each holder constructor, so it stays fixed for
     * the adapter's life.
     */
    private View.OnLongClickListener longClickListener;
    /**
     * Optional. While it is null, taps on the metric groups of weight rows do nothing. It is read
     * when a tap fires, so setting it after binding still takes effect.
     */
    private ItemClickListener itemClickListener;


    /**
     * The context must be a MainActivity or the cast throws ClassCastException. The list must not
     * be null, since getItemCount calls size on it.
     */
    public WeightLogAdapter(Context context, ArrayList<com.dalriro.bluecareplus.model.HealthRecord> items,
        View.OnLongClickListener longClickListener) {
        this.context = context;
        activity = (MainActivity) context;
        this.items = items;
        this.longClickListener = longClickListener;
    }

    @Override
    public int getItemCount() {
        // Counts every record whatever its category, since each record gets exactly one row.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {


        if (items.get(position).category.equals("weight"))
            return 0;
        else if (items.get(position).category.equals("glucose"))
            return GLUCOSE_ITEM;
        else if (items.get(position).category.equals("memo"))
            return 3;
        else if (items.get(position).category.equals("food"))
            return 4;
        else // blood_pressure
            return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
            if(viewType == 0) { // 체중
                holder = new WeightViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_weight_log_weight, parent,
                    false));
            } else if(viewType == GLUCOSE_ITEM) { // 혈당치
                holder = new GlucoseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_weight_log_glucose, parent, false));
            }else if(viewType == 3) { // 메모
                holder = new MemoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_weight_log_memo, parent, false));
            }else if(viewType == 4) { // 식사
                holder = new FoodViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_weight_log_food, parent, false));
            }
            else {// 혈압
                holder = new BloodPressureViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_weight_log_etc, parent, false));
            }

         return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Final so the memo click listener can capture it. The listener then reads the record held
        // at bind time, not whatever later sits at this position.
        final com.dalriro.bluecareplus.model.HealthRecord record = items.get(position);

        if (0 == getItemViewType(position)) { // 체중
            final WeightViewHolder weightHolder = (WeightViewHolder) holder;
            // Stores the position as the root view's tag. The shared long-click listener receives
            // only the view, so the tag is where the position can be found.
            weightHolder.rootView.setTag(position);

            // Rates the record against the profile. The bmiLevel it returns sets the color of the
            // main weight value and unit below.
            levels = BodyIndexCalculator.assess(userProfile, items.get(position));

            // inputDate must have at least 12 characters. The first 8 are the day key used for
            // grouping, and characters 8 to 12 are passed to formatTime. A shorter string makes
            // substring throw StringIndexOutOfBoundsException, which is caught only inside the day
            // comparison.
            String date = DateImageUtils.formatDateByLocale(context,
                items.get(position).inputDate);

            // The first row shows its day header, since no earlier row exists to share it with.
            if (position == 0) {
                weightHolder.dateGroup.setVisibility(View.VISIBLE);
                weightHolder.logDate.setText(date);
                weightHolder.logDate.bringToFront();
            } else {
                boolean flag = false;
                try {
                    // The header shows only when this row's day key differs from the key of the
                    // row above. For example, keys 12345678 and 12345678 set flag to true and hide
                    // it, while 12345679 below 12345678 shows it. Grouping therefore depends on
                    // records of one day sitting next to each other in list order.
                    if (Integer.parseInt(items.get(position).inputDate.substring(0, 8)) != Integer.parseInt(items.get(position-1).inputDate.substring(0, 8))) {
                        flag = false;
                    } else {
                        flag = true;
                    }

                } catch (Exception e) {
                    // If either key fails to parse, flag becomes true and the header is hidden,
                    // the same as for a matching day.
                    flag = true;
                }
                if (flag) {
                    // Hiding the group is enough and its text needs no clearing, because the text
                    // is set again whenever the group is shown.
                    weightHolder.dateGroup.setVisibility(View.GONE);
                } else {
                    weightHolder.dateGroup.setVisibility(View.VISIBLE);
                    weightHolder.logDate.setText(date);
                    weightHolder.logDate.bringToFront();
                }
            }

            weightHolder.logTime.setText(DateImageUtils.formatTime(items.get(position).inputDate.substring(8, 12)));

            // Weight is shown in tenths through formatTenths. The body fat line uses
            // formatLeanMass with body fat, visceral fat and the profile's gender, so it needs a
            // non-null userProfile.
            weightHolder.weightValue.setText(BodyIndexCalculator.formatTenths(items.get(position).weightValue));

            weightHolder.bodyFatValue.setText(BodyIndexCalculator.formatLeanMass(items.get(position).bodyFatValue, items.get(position).visceralFatValue, userProfile.gender));

            weightHolder.bodyAgeValue.setText(items.get(position).bodyAge);

            // bmiLevel 1 is normal, 2 high, 3 very high, and any other value, including 0 or a
            // negative number, takes the low color. The value and its unit always get the same
            // color.
            if (levels.bmiLevel == 1) {
                weightHolder.weightValue.setTextColor(context.getResources().getColor(R.color.value_normal_color));
                weightHolder.weightUnit.setTextColor(context.getResources().getColor(R.color.value_normal_color));
            } else if (levels.bmiLevel == 2) {
                weightHolder.weightValue.setTextColor(context.getResources().getColor(R.color.value_high_color));
                weightHolder.weightUnit.setTextColor(context.getResources().getColor(R.color.value_high_color));
            } else if (levels.bmiLevel == 3) {
                weightHolder.weightValue.setTextColor(context.getResources().getColor(R.color.value_very_high_color));
                weightHolder.weightUnit.setTextColor(context.getResources().getColor(R.color.value_very_high_color));
            } else {
                weightHolder.weightValue.setTextColor(context.getResources().getColor(R.color.value_low_color));
                weightHolder.weightUnit.setTextColor(context.getResources().getColor(R.color.value_low_color));
            }

            // assess runs again with the same arguments as above, and the per-metric states below
            // read this second result.
            levels = BodyIndexCalculator.assess(userProfile, items.get(position));

            // Each metric row uses the same scale as bmiLevel: 1 normal, 2 high, 3 very high,
            // anything else low. Unlike the main weight text, the high state here uses
            // value_high_text_color.
            if (levels.subcutaneousLevel == 1) {
                weightHolder.childBodyFatState.setText(context.getResources().getString(R.string.graph_state_normal));
                weightHolder.childBodyFatState.setTextColor(context.getResources().getColor(R.color.value_normal_color));
            } else if (levels.subcutaneousLevel == 2) {
                weightHolder.childBodyFatState.setText(context.getResources().getString(R.string.graph_state_high));
                weightHolder.childBodyFatState.setTextColor(context.getResources().getColor(R.color.value_high_text_color));
            } else if (levels.subcutaneousLevel == 3) {
                weightHolder.childBodyFatState.setText(context.getResources().getString(R.string.graph_state_very_high));
                weightHolder.childBodyFatState.setTextColor(context.getResources().getColor(R.color.value_very_high_color));
            } else {
                weightHolder.childBodyFatState.setText(context.getResources().getString(R.string.graph_state_low));
                weightHolder.childBodyFatState.setTextColor(context.getResources().getColor(R.color.value_low_color));
            }

            if (levels.visceralLevel == 1) {
                weightHolder.childVisceralFatState.setText(context.getResources().getString(R.string.graph_state_normal));
                weightHolder.childVisceralFatState.setTextColor(context.getResources().getColor(R.color.value_normal_color));
            } else if (levels.visceralLevel == 2) {
                weightHolder.childVisceralFatState.setText(context.getResources().getString(R.string.graph_state_high));
                weightHolder.childVisceralFatState.setTextColor(context.getResources().getColor(R.color.value_high_text_color));
            } else if (levels.visceralLevel == 3) {
                weightHolder.childVisceralFatState.setText(context.getResources().getString(R.string.graph_state_very_high));
                weightHolder.childVisceralFatState.setTextColor(context.getResources().getColor(R.color.value_very_high_color));
            } else {
                weightHolder.childVisceralFatState.setText(context.getResources().getString(R.string.graph_state_low));
                weightHolder.childVisceralFatState.setTextColor(context.getResources().getColor(R.color.value_low_color));
            }

            if (levels.waterLevel == 1) {
                weightHolder.childBodyWaterState.setText(context.getResources().getString(R.string.graph_state_normal));
                weightHolder.childBodyWaterState.setTextColor(context.getResources().getColor(R.color.value_normal_color));
            } else if (levels.waterLevel == 2) {
                weightHolder.childBodyWaterState.setText(context.getResources().getString(R.string.graph_state_high));
                weightHolder.childBodyWaterState.setTextColor(context.getResources().getColor(R.color.value_high_text_color));
            } else if (levels.waterLevel == 3) {
                weightHolder.childBodyWaterState.setText(context.getResources().getString(R.string.graph_state_very_high));
                weightHolder.childBodyWaterState.setTextColor(context.getResources().getColor(R.color.value_very_high_color));
            } else {
                weightHolder.childBodyWaterState.setText(context.getResources().getString(R.string.graph_state_low));
                weightHolder.childBodyWaterState.setTextColor(context.getResources().getColor(R.color.value_low_color));
            }

            if (levels.muscleLevel == 1) {
                weightHolder.childMuscleState.setText(context.getResources().getString(R.string.graph_state_normal));
                weightHolder.childMuscleState.setTextColor(context.getResources().getColor(R.color.value_normal_color));
            } else if (levels.muscleLevel == 2) {
                weightHolder.childMuscleState.setText(context.getResources().getString(R.string.graph_state_high));
                weightHolder.childMuscleState.setTextColor(context.getResources().getColor(R.color.value_high_text_color));
            } else if (levels.muscleLevel == 3) {
                weightHolder.childMuscleState.setText(context.getResources().getString(R.string.graph_state_very_high));
                weightHolder.childMuscleState.setTextColor(context.getResources().getColor(R.color.value_very_high_color));
            } else {
                weightHolder.childMuscleState.setText(context.getResources().getString(R.string.graph_state_low));
                weightHolder.childMuscleState.setTextColor(context.getResources().getColor(R.color.value_low_color));
            }

            // The bone row's state text and color come from obesityLevel.
            if (levels.obesityLevel == 1) {
                weightHolder.childBoneState.setText(context.getResources().getString(R.string.graph_state_normal));
                weightHolder.childBoneState.setTextColor(context.getResources().getColor(R.color.value_normal_color));
            } else if (levels.obesityLevel == 2) {
                weightHolder.childBoneState.setText(context.getResources().getString(R.string.graph_state_high));
                weightHolder.childBoneState.setTextColor(context.getResources().getColor(R.color.value_high_text_color));
            } else if (levels.obesityLevel == 3) {
                weightHolder.childBoneState.setText(context.getResources().getString(R.string.graph_state_very_high));
                weightHolder.childBoneState.setTextColor(context.getResources().getColor(R.color.value_very_high_color));
            } else {
                weightHolder.childBoneState.setText(context.getResources().getString(R.string.graph_state_low));
                weightHolder.childBoneState.setTextColor(context.getResources().getColor(R.color.value_low_color));
            }

            // With no height, the BMI value and state are skipped on this bind, and those views
            // keep whatever they already hold.
            if (userProfile.height != null) {

                // The pattern keeps at most two decimals, drops trailing zeros and groups
                // thousands with the default locale's separators, so 23.456 shows as 23.46 and
                // 20.0 as 20.
                NumberFormat formatter = new DecimalFormat("###,###.##");
                float bmi = BodyIndexCalculator.calculateBmi(items.get(position).weightValue, userProfile.height);
                weightHolder.childBmiValue.setText(formatter.format(bmi));

                // BMI below 18.5 is low, strictly between 18.5 and 22.9 is normal, and every other
                // value is high. The middle test excludes both bounds, so exactly 18.5 and exactly
                // 22.9 both reach the high branch.
                if (bmi < 18.5f) {
                    weightHolder.childBmiState.setText(context.getResources().getString(R.string.graph_state_low));
                    weightHolder.childBmiState.setTextColor(context.getResources().getColor(R.color.value_low_color));
                } else if (18.5f < bmi && bmi < 22.9f) {
                    weightHolder.childBmiState.setText(context.getResources().getString(R.string.graph_state_normal));
                    weightHolder.childBmiState.setTextColor(context.getResources().getColor(R.color.value_normal_color));
                } else {
                    weightHolder.childBmiState.setText(context.getResources().getString(R.string.graph_state_high));
                    weightHolder.childBmiState.setTextColor(context.getResources().getColor(R.color.value_high_text_color));
                }
            }

            // The same formatLeanMass text as the body fat value in the main row, repeated in the
            // detail panel.
            weightHolder.childBodyFatValue.setText(BodyIndexCalculator.formatLeanMass(
                items.get(position).bodyFatValue, items.get(position).visceralFatValue, userProfile.gender));

            weightHolder.childVisceralFatValue.setText(BodyIndexCalculator.formatTenths(items.get(position).visceralFatValue));

            weightHolder.childBodyWaterValue.setText(BodyIndexCalculator.formatTenths(items.get(position).bodyWaterValue));

            weightHolder.childMuscleValue.setText(BodyIndexCalculator.formatTenths(items.get(position).muscleValue));

            weightHolder.childBoneValue.setText(BodyIndexCalculator.formatTenths(items.get(position).boneValue));

            // Units are set on every bind. The visceral fat row gets empty unit text, so it shows
            // no unit.
            weightHolder.childBmiUnit.setText(context.getResources().getString(R.string.weight_unit_kg));
            weightHolder.childBodyFatUnit.setText(context.getResources().getString(R.string.unit_percent));
            weightHolder.childVisceralFatUnit.setText("");
            weightHolder.childBodyWaterUnit.setText(context.getResources().getString(R.string.unit_percent));
            weightHolder.childMuscleUnit.setText(context.getResources().getString(R.string.unit_percent));
            weightHolder.childBoneUnit.setText(context.getResources().getString(R.string.weight_unit_kg));

            // Tapping the main row opens or closes the detail panel and swaps the indicator icon.
            // The open state is held only by the views, not by the record, so each bind closes it.
            weightHolder.subView.setVisibility(View.GONE);
            weightHolder.indicator.setImageResource(R.drawable.ic_open);
            // Only the main row section toggles the panel. Taps on the metric groups inside the
            // panel go to their own listeners below, and each bind replaces the previous listener.
            weightHolder.weightMainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (weightHolder.subView.getVisibility() == View.VISIBLE) {
                        weightHolder.subView.setVisibility(View.GONE);
                        weightHolder.indicator.setImageResource(R.drawable.ic_open);
                    } else {
                        weightHolder.subView.setVisibility(View.VISIBLE);
                        weightHolder.indicator.setImageResource(R.drawable.ic_close);
                    }
                }
            });

            // Each metric group passes on the position captured at bind time, not the holder's
            // current adapter position. The listener null check happens when the tap fires.
            weightHolder.bmiGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onBmiClick(v, position);
                    }
                }
            });

            weightHolder.bodyFatGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onBodyFatClick(v, position);
                    }
                }
            });

            weightHolder.visceralFatGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onVisceralFatClick(v, position);
                    }
                }
            });

            weightHolder.bodyWaterGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onBodyWaterClick(v, position);
                    }
                }
            });

            weightHolder.muscleGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onMuscleClick(v, position);
                    }
                }
            });

            // Bone taps go to onBoneClick, while the bone row's state shown above comes from
            // obesityLevel.
            weightHolder.boneGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onBoneClick(v, position);
                    }
                }
            });

        } else if (GLUCOSE_ITEM == getItemViewType(position)) { // 혈당치
            // Glucose rows have no detail panel, so this branch sets only the header, time, meal
            // state and value.
            final GlucoseViewHolder glucoseHolder = (GlucoseViewHolder) holder;
            glucoseHolder.rootView.setTag(position);


            String date = DateImageUtils.formatDateByLocale(context,
                items.get(position).inputDate);

            if (position == 0) {
                glucoseHolder.dateGroup.setVisibility(View.VISIBLE);
                glucoseHolder.logDate.setText(date);
                glucoseHolder.logDate.bringToFront();
            } else {
                boolean flag = false;
                try {
                    if (Integer.parseInt(items.get(position).inputDate.substring(0, 8)) != Integer.parseInt(items.get(position-1).inputDate.substring(0, 8))) {
                        flag = false;
                    } else {
                        flag = true;
                    }
                } catch (Exception e) {
                    flag = true;
                }
                if (flag) {
                    glucoseHolder.dateGroup.setVisibility(View.GONE);
                } else {
                    glucoseHolder.dateGroup.setVisibility(View.VISIBLE);
                    glucoseHolder.logDate.setText(date);
                    glucoseHolder.logDate.bringToFront();
                }
            }

            glucoseHolder.logTime.setText(DateImageUtils.formatTime(items.get(position).inputDate.substring(8, 12)));

            // glucoseEvent is compared as a string, so the codes must be stored as text "0" and
            // "1". Any other value uses the plain glucose icon and the none label. A null
            // glucoseEvent throws NullPointerException.
            if (items.get(position).glucoseEvent.equals("0")) { //식전
                glucoseHolder.dataType.setBackgroundResource(R.drawable.ic_log_before_glucose);
                glucoseHolder.glucoseName.setText(context.getResources().getString(R.string.item_log_glucose_before));
            } else if (items.get(position).glucoseEvent.equals("1")) { //식후
                glucoseHolder.dataType.setBackgroundResource(R.drawable.ic_log_after_glucose);
                glucoseHolder.glucoseName.setText(context.getResources().getString(R.string.item_log_glucose_after));
            }else{
                glucoseHolder.dataType.setBackgroundResource(R.drawable.ic_glucose_white);
                glucoseHolder.glucoseName.setText(context.getResources().getString(R.string.item_log_glucose_none));
            }
            // The value is shown as stored, with mg/dL as its fixed unit. Glucose values get no
            // level check or color.
            glucoseHolder.glucoseValue.setText(items.get(position).glucoseValue);
            glucoseHolder.glucoseUnit.setText(context.getResources().getString(R.string.unit_mg_dl));

        } else if(holder instanceof MemoViewHolder){ //메모
            final MemoViewHolder memoHolder = (MemoViewHolder) holder;
            memoHolder.rootView.setTag(position);
            String date = DateImageUtils.formatDateByLocale(context,
                    items.get(position).inputDate);

            if (position == 0) {
                memoHolder.dateGroup.setVisibility(View.VISIBLE);
                memoHolder.logDate.setText(date);
                memoHolder.logDate.bringToFront();
            } else {
                boolean flag = false;
                try {
                    if (Integer.parseInt(items.get(position).inputDate.substring(0, 8)) != Integer.parseInt(items.get(position-1).inputDate.substring(0, 8))) {
                        flag = false;
                    } else {
                        flag = true;
                    }
                } catch (Exception e) {
                    flag = true;
                }
                if (flag) {
                    memoHolder.dateGroup.setVisibility(View.GONE);
                } else {
                    memoHolder.dateGroup.setVisibility(View.VISIBLE);
                    memoHolder.logDate.setText(date);
                    memoHolder.logDate.bringToFront();
                }
            }

            // Memo and food rows fill the same logTime field, but their holders look it up under a
            // different id from the other rows.
            memoHolder.logTime.setText(DateImageUtils.formatTime(items.get(position).inputDate.substring(8, 12)));

            memoHolder.rootView.setTag(position);
            // A tap opens the photo only when memoUrl is non-null, non-empty and not the text
            // null; otherwise it does nothing. The path comes from the record captured at bind
            // time.
            memoHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String photoPath = record.memoUrl;
                    if(photoPath != null && !photoPath.equals("") && !photoPath.equals("null")) {
                        ImageDetailFragment imageDetail = ImageDetailFragment.newInstance(photoPath);
                        // Shown through MainActivity's support fragment manager under a fixed tag.
                        imageDetail.show(activity.getSupportFragmentManager(), "detail_image_fragment");
                    }
                }
            });

            memoHolder.dataType.setBackgroundResource(R.drawable.ic_add_memo);
            memoHolder.memo.setText(record.memo);
            // The same three checks decide whether the photo view shows. The else branch hides it
            // because holders are reused, and a memo without a photo would otherwise keep a
            // visible image view from an earlier record.
            if(record.memoUrl != null && !record.memoUrl.equals("") && !record.memoUrl.equals("null")) {
                memoHolder.memoImage.setVisibility(View.VISIBLE);
                // Glide skips both its disk cache and its memory cache here, so each bind loads
                // the image from memoUrl again.
                RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
                com.bumptech.glide.Glide.with(context).load(record.memoUrl).apply(options).into(memoHolder.memoImage);
            }else {
                memoHolder.memoImage.setVisibility(View.GONE);
            }
        } else if(holder instanceof FoodViewHolder){ //식사
            // Food rows fill the calorie panel from the record's string fields, shown as stored
            // without formatting.
            final FoodViewHolder foodHolder = (FoodViewHolder) holder;
            foodHolder.rootView.setTag(position);

            // The whole food row toggles its detail panel. As with weight rows, the open state
            // lives only in the views and each bind closes it.
            foodHolder.subView.setVisibility(View.GONE);
            foodHolder.indicator.setImageResource(R.drawable.ic_open);
            // Unlike weight rows, the whole root view toggles the panel. The long-click listener
            // set in the holder stays on that same view.
            foodHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (foodHolder.subView.getVisibility() == View.VISIBLE) {
                        foodHolder.subView.setVisibility(View.GONE);
                        foodHolder.indicator.setImageResource(R.drawable.ic_open);
                    } else {
                        foodHolder.subView.setVisibility(View.VISIBLE);
                        foodHolder.indicator.setImageResource(R.drawable.ic_close);
                    }
                }
            });

            String date = DateImageUtils.formatDateByLocale(context,
                    items.get(position).inputDate);

            if (position == 0) {
                foodHolder.dateGroup.setVisibility(View.VISIBLE);
                foodHolder.logDate.setText(date);
                foodHolder.logDate.bringToFront();
            } else {
                boolean flag = false;
                try {
                    if (Integer.parseInt(items.get(position).inputDate.substring(0, 8)) != Integer.parseInt(items.get(position-1).inputDate.substring(0, 8))) {
                        flag = false;
                    } else {
                        flag = true;
                    }
                } catch (Exception e) {
                    flag = true;
                }
                if (flag) {
                    foodHolder.dateGroup.setVisibility(View.GONE);
                } else {
                    foodHolder.dateGroup.setVisibility(View.VISIBLE);
                    foodHolder.logDate.setText(date);
                    foodHolder.logDate.bringToFront();
                }
            }


            foodHolder.logTime.setText(DateImageUtils.formatTime(items.get(position).inputDate.substring(8, 12)));

            foodHolder.dataType.setBackgroundResource(R.drawable.ic_food);
            // Logs the recommended intake string at error level on every food bind.
            Log.e("devuser", "logDM.food_today_kcal::"+record.foodTodayKcal);
            // The food name is shown in the view named memo.
            foodHolder.memo.setText(record.foodName);
            foodHolder.totalCalorie.setText(record.foodInputSumKcal);
            foodHolder.recommendCal.setText(record.foodTodayKcal);
            foodHolder.todayCal.setText(record.foodInputKcal);
            foodHolder.spaceCal.setText(record.foodSpaceKcal);

            // A negative difference shows the over state, and zero or positive shows the normal
            // state. An empty string shows neither. A non-numeric value throws
            // NumberFormatException, and a null throws on isEmpty.
            foodHolder.spaceStateNormal.setVisibility(View.GONE);
            foodHolder.spaceStateOver.setVisibility(View.GONE);
            // The if has no braces, and its body is the whole inner if/else. For example, a
            // difference of -120 shows the over state and 35 shows the normal state.
            if(!record.foodSpaceKcal.isEmpty()) //차이
                if(Float.parseFloat(record.foodSpaceKcal)<0) {
                    foodHolder.spaceStateNormal.setVisibility(View.GONE);
                    foodHolder.spaceStateOver.setVisibility(View.VISIBLE);
                }else {
                    foodHolder.spaceStateNormal.setVisibility(View.VISIBLE);
                    foodHolder.spaceStateOver.setVisibility(View.GONE);
                }

        } //혈압
        else {

            // Every record that is not weight, glucose, memo or food reaches this branch, which
            // matches the holder made for view type 2.
            final BloodPressureViewHolder bpHolder = (BloodPressureViewHolder) holder;
            bpHolder.rootView.setTag(position);


            String date = DateImageUtils.formatDateByLocale(context,
                    items.get(position).inputDate);

            if (position == 0) {
                bpHolder.dateGroup.setVisibility(View.VISIBLE);
                bpHolder.logDate.setText(date);
                bpHolder.logDate.bringToFront();
            } else {
                boolean flag = false;
                try {
                    if (Integer.parseInt(items.get(position).inputDate.substring(0, 8)) != Integer.parseInt(items.get(position-1).inputDate.substring(0, 8))) {
                        flag = false;
                    } else {
                        flag = true;
                    }
                } catch (Exception e) {
                    flag = true;
                }
                if (flag) {
                    bpHolder.dateGroup.setVisibility(View.GONE);
                } else {
                    bpHolder.dateGroup.setVisibility(View.VISIBLE);
                    bpHolder.logDate.setText(date);
                    bpHolder.logDate.bringToFront();
                }
            }

            bpHolder.logTime.setText(DateImageUtils.formatTime(items.get(position).inputDate.substring(8, 12)));

            bpHolder.dataType.setBackgroundResource(R.drawable.ic_blood_pressure_menu_white);
            // Systolic goes in the prev slots and diastolic in the next slots. Both are shown as
            // stored, with mmHg as their unit.
            bpHolder.prevName.setText(context.getResources().getString(R.string.item_log_bp_sys));
            bpHolder.prevValue.setText(items.get(position).bpSysValue);
            bpHolder.prevUnit.setText(context.getResources().getString(R.string.unit_mmhg));
            bpHolder.nextName.setText(context.getResources().getString(R.string.item_log_bp_dia));
            bpHolder.nextValue.setText(items.get(position).bpDiaValue);
            bpHolder.nextUnit.setText(context.getResources().getString(R.string.unit_mmhg));

        }
    }

    /**
     * May be called before or after binding, since each tap reads the field when it fires.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Copies the given records into the adapter's own list, stores the profile, then rebinds every
     * row. clear runs first, so the argument must not be the list the adapter holds, or it is
     * emptied before addAll copies from it. A null list throws NullPointerException after the
     * clear has already run.
     */
    public void updateItems(ArrayList<com.dalriro.bluecareplus.model.HealthRecord> items, com.dalriro.bluecareplus.model.UserProfile userProfile) {
        this.items.clear();
        this.items.addAll(items);
        this.userProfile = userProfile;
        // notifyDataSetChanged rebinds the rows on screen, so a new profile also reaches weight
        // rows that are already visible.
        notifyDataSetChanged();
    }

    /**
     * Caches the views of a weight row: the summary line, the toggle indicator and the detail
     * panel. The panel has six metric groups, each with value, unit and state text.
     */
    private class WeightViewHolder extends RecyclerView.ViewHolder {

        private final View rootView;
        private RelativeLayout dateGroup;
        private TextView logDate;
        private TextView logTime;
        private LinearLayout weightMainView;
        private TextView weightValue;
        private TextView bodyFatValue;
        private TextView bodyAgeValue;
        private TextView weightUnit;
        private TextView bodyFatUnit;
        private TextView bodyAgeUnit;
        private ImageView indicator;
        private LinearLayout subView;
        private LinearLayout bmiGroup;
        private TextView childBmiValue;
        private TextView childBmiUnit;
        private TextView childBmiState;
        private LinearLayout bodyFatGroup;
        private TextView childBodyFatValue;
        private TextView childBodyFatUnit;
        private TextView childBodyFatState;
        private LinearLayout visceralFatGroup;
        private TextView childVisceralFatValue;
        private TextView childVisceralFatUnit;
        private TextView childVisceralFatState;
        private LinearLayout bodyWaterGroup;
        private TextView childBodyWaterValue;
        private TextView childBodyWaterUnit;
        private TextView childBodyWaterState;
        private LinearLayout muscleGroup;
        private TextView childMuscleValue;
        private TextView childMuscleUnit;
        private TextView childMuscleState;
        private LinearLayout boneGroup;
        private TextView childBoneValue;
        private TextView childBoneUnit;
        private TextView childBoneState;

        private WeightViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            // The long-click listener goes on the root once per holder. Binds only update the tag
            // it can read.
            this.rootView.setOnLongClickListener(longClickListener);
            // Each id must exist in item_weight_log_weight. A missing id leaves its field null,
            // and the bind that uses that field throws.
            dateGroup = (RelativeLayout) itemView.findViewById(R.id.rl_log_date_group);
            logDate = (TextView) itemView.findViewById(R.id.tv_log_date);
            logTime = (TextView) itemView.findViewById(R.id.tv_log_time);
            weightMainView = (LinearLayout) itemView.findViewById(R.id.ll_weight_main_view);
            weightValue = (TextView) itemView.findViewById(R.id.tv_item_weight_value);
            weightUnit = (TextView) itemView.findViewById(R.id.tv_item_weight_unit);
            bodyFatValue = (TextView) itemView.findViewById(R.id.tv_item_body_fat_value);
            bodyFatUnit = (TextView) itemView.findViewById(R.id.tv_item_body_fat_unit);
            bodyAgeValue = (TextView) itemView.findViewById(R.id.tv_item_body_age_value);
            bodyAgeUnit = (TextView) itemView.findViewById(R.id.tv_item_body_age_unit);
            indicator = (ImageView) itemView.findViewById(R.id.iv_item_log_indicator);
            subView = (LinearLayout) itemView.findViewById(R.id.ll_weight_sub_view);
            bmiGroup = (LinearLayout) itemView.findViewById(R.id.ll_weight_log_bmi_group);
            childBmiValue = (TextView) itemView.findViewById(R.id.tv_child_log_bmi_value);
            childBmiUnit = (TextView) itemView.findViewById(R.id.tv_child_log_bmi_unit);
            childBmiState = (TextView) itemView.findViewById(R.id.tv_child_log_bmi_state);
            bodyFatGroup = (LinearLayout) itemView.findViewById(R.id.ll_weight_log_body_fat_group);
            childBodyFatValue = (TextView) itemView.findViewById(R.id.tv_child_log_body_fat_value);
            childBodyFatUnit = (TextView) itemView.findViewById(R.id.tv_child_log_body_fat_unit);
            childBodyFatState = (TextView) itemView.findViewById(R.id.tv_child_log_body_fat_state);
            visceralFatGroup = (LinearLayout) itemView.findViewById(R.id.ll_weight_log_visceral_fat_group);
            childVisceralFatValue = (TextView) itemView.findViewById(R.id.tv_child_log_visceral_fat_value);
            childVisceralFatUnit = (TextView) itemView.findViewById(R.id.tv_child_log_visceral_fat_unit);
            childVisceralFatState = (TextView) itemView.findViewById(R.id.tv_child_log_visceral_fat_state);
            bodyWaterGroup = (LinearLayout) itemView.findViewById(R.id.ll_weight_log_body_water_group);
            childBodyWaterValue = (TextView) itemView.findViewById(R.id.tv_child_log_body_water_value);
            childBodyWaterUnit = (TextView) itemView.findViewById(R.id.tv_child_log_body_water_unit);
            childBodyWaterState = (TextView) itemView.findViewById(R.id.tv_child_log_body_water_state);
            muscleGroup = (LinearLayout) itemView.findViewById(R.id.ll_weight_log_muscle_group);
            childMuscleValue = (TextView) itemView.findViewById(R.id.tv_child_log_muscle_value);
            childMuscleUnit = (TextView) itemView.findViewById(R.id.tv_child_log_muscle_unit);
            childMuscleState = (TextView) itemView.findViewById(R.id.tv_child_log_muscle_state);
            boneGroup = (LinearLayout) itemView.findViewById(R.id.ll_weight_log_bone_group);
            childBoneValue = (TextView) itemView.findViewById(R.id.tv_child_log_bone_value);
            childBoneUnit = (TextView) itemView.findViewById(R.id.tv_child_log_bone_unit);
            childBoneState = (TextView) itemView.findViewById(R.id.tv_child_log_bone_state);
        }
    }

    /**
     * Caches the views of a glucose row, inflated from item_weight_log_glucose.
     */
    private class GlucoseViewHolder extends RecyclerView.ViewHolder {

        private final View rootView;
        private RelativeLayout dateGroup;
        private TextView logDate;
        private TextView logTime;
        private ImageView dataType;
        private TextView glucoseName;
        private TextView glucoseValue;
        private TextView glucoseUnit;

        private GlucoseViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            this.rootView.setOnLongClickListener(longClickListener);
            dateGroup = (RelativeLayout) itemView.findViewById(R.id.rl_log_date_group);
            logDate = (TextView) itemView.findViewById(R.id.tv_log_date);
            logTime = (TextView) itemView.findViewById(R.id.tv_log_time);
            dataType = (ImageView) itemView.findViewById(R.id.iv_data_type);
            glucoseName = (TextView) itemView.findViewById(R.id.tv_item_glucose_name);
            glucoseValue = (TextView) itemView.findViewById(R.id.tv_item_glucose_value);
            glucoseUnit = (TextView) itemView.findViewById(R.id.tv_item_glucose_unit);
        }
    }

    /**
     * Caches a row with two named values, inflated from item_weight_log_etc and used for blood
     * pressure.
     */
    private class BloodPressureViewHolder extends RecyclerView.ViewHolder {

        private final View rootView;
        private RelativeLayout dateGroup;
        private TextView logDate;
        private TextView logTime;
        private ImageView dataType;
        private TextView prevName;
        private TextView prevValue;
        private TextView prevUnit;
        private TextView nextName;
        private TextView nextValue;
        private TextView nextUnit;

        private BloodPressureViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            this.rootView.setOnLongClickListener(longClickListener);
            dateGroup = (RelativeLayout) itemView.findViewById(R.id.rl_log_date_group);
            logDate = (TextView) itemView.findViewById(R.id.tv_log_date);
            logTime = (TextView) itemView.findViewById(R.id.tv_log_time);
            dataType = (ImageView) itemView.findViewById(R.id.iv_data_type);
            prevName = (TextView) itemView.findViewById(R.id.tv_item_prev_name);
            prevValue = (TextView) itemView.findViewById(R.id.tv_item_prev_value);
            prevUnit = (TextView) itemView.findViewById(R.id.tv_item_prev_unit);
            nextName = (TextView) itemView.findViewById(R.id.tv_item_next_name);
            nextValue = (TextView) itemView.findViewById(R.id.tv_item_next_value);
            nextUnit = (TextView) itemView.findViewById(R.id.tv_item_next_unit);
        }
    }

    /**
     * Holder for memo rows. Its time goes into logTime, and the photo view is shown or
     * removed per record.
     */
    private class MemoViewHolder extends RecyclerView.ViewHolder {

        private final View rootView;
        private RelativeLayout dateGroup;
        private TextView logDate;
        private ImageView dataType;
        private TextView logTime;
        private ImageView memoImage;
        private TextView memo;

        private MemoViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            this.rootView.setOnLongClickListener(longClickListener);
            dateGroup = (RelativeLayout) itemView.findViewById(R.id.rl_log_date_group);
            logDate = (TextView) itemView.findViewById(R.id.tv_log_date);
            dataType = (ImageView) itemView.findViewById(R.id.iv_data_type);
            // The memo and food layouts look up logTime by tv_adult_log_date, while the weight,
            // glucose and blood-pressure layouts use tv_log_time.
            logTime = (TextView) itemView.findViewById(R.id.tv_adult_log_date);
            memoImage = (ImageView) itemView.findViewById(R.id.iv_log_memo_image);
            memo = (TextView) itemView.findViewById(R.id.tv_memo);
        }
    }

    /**
     * Holder for food rows. It has an expandable calorie panel, and at most one of the two
     * difference states is visible at a time.
     */
    private class FoodViewHolder extends RecyclerView.ViewHolder {

        private final View rootView;
        private RelativeLayout dateGroup;
        private TextView logDate;
        private LinearLayout subView;
        private ImageView dataType;
        private ImageView indicator;
        private TextView logTime;
        private TextView memo;
        private TextView recommendCal;
        private TextView totalCalorie;
        private TextView todayCal;
        private TextView spaceCal;
        private TextView spaceStateNormal;
        private TextView spaceStateOver;

        private FoodViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            this.rootView.setOnLongClickListener(longClickListener);
            dateGroup = (RelativeLayout) itemView.findViewById(R.id.rl_log_date_group);
            logDate = (TextView) itemView.findViewById(R.id.tv_log_date);
            subView = (LinearLayout) itemView.findViewById(R.id.ll_food_sub_view);
            dataType = (ImageView) itemView.findViewById(R.id.iv_data_type);
            indicator = (ImageView) itemView.findViewById(R.id.iv_item_log_indicator);
            logTime = (TextView) itemView.findViewById(R.id.tv_adult_log_date);
            memo = (TextView) itemView.findViewById(R.id.tv_memo);
            recommendCal = (TextView) itemView.findViewById(R.id.tv_recommend_cal);
            totalCalorie = (TextView) itemView.findViewById(R.id.tv_total_calorie);
            todayCal = (TextView) itemView.findViewById(R.id.tv_today_cal);
            spaceCal = (TextView) itemView.findViewById(R.id.tv_space_cal);
            // Two separate views hold the difference state. The bind hides both before showing at
            // most one of them.
            spaceStateNormal = (TextView) itemView.findViewById(R.id.tv_space_state_normal);
            spaceStateOver = (TextView) itemView.findViewById(R.id.tv_space_state_over);
        }
    }

    /**
     * Callbacks for taps on the six metric groups of an opened weight row. Each one receives the
     * tapped group view and the row position captured when the row was bound.
     */
    public interface ItemClickListener {
        void onBmiClick(View view, int position);
        void onBodyFatClick(View view, int position);
        void onVisceralFatClick(View view, int position);
        void onBodyWaterClick(View view, int position);
        void onMuscleClick(View view, int position);
        void onBoneClick(View view, int position);
    }
}
