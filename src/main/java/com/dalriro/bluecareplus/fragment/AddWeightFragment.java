/*
 * Fills a weight-result screen from one health record plus the user's profile and saves that
 * record, tagged with body age and user id, when the save button is pressed. The host activity
 * must be a WeightProgressActivity and implement OnWeightActionListener. onCreateView must run
 * before either bind method, because it sets the context and all the views those methods write to.
 * bindUserProfile should come before bindWeightRecord: the target difference, BMI, lean-mass value
 * and the body assessment all need the stored profile, and the save click reads the record, body
 * age and id that bindWeightRecord leaves behind.
 */
package com.dalriro.bluecareplus.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalriro.bluecareplus.R;
import com.dalriro.bluecareplus.bluetooth.WeightProgressActivity;
import com.dalriro.bluecareplus.database.UserDataStore;
import com.dalriro.bluecareplus.model.BodyAgeResult;
import com.dalriro.bluecareplus.model.HealthRecord;
import com.dalriro.bluecareplus.model.UserProfile;
import com.dalriro.bluecareplus.health.BodyIndexCalculator;
import com.dalriro.bluecareplus.health.DateImageUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Shows one weight measurement next to the user's profile and its body assessment, and stores it
 * through UserDataStore when saved. The context passed to onAttach(Context) must implement
 * OnWeightActionListener, or that call throws.
 */
public class AddWeightFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private OnWeightActionListener listener;
    /**
     * Taken from getActivity() in onCreateView; every resource lookup and Glide call in the bind
     * methods uses it, so they fail if called before the view exists.
     */
    private Context context;
    private Button backButton;
    private Button saveButton;
    private ImageView avatarView;
    /**
     * The cast in onCreateView makes hosting this fragment in any other activity throw
     * ClassCastException.
     */
    private WeightProgressActivity activity;
    /**
     * Written by bindUserProfile; bindWeightRecord skips every profile-dependent part while it is
     * null.
     */
    private UserProfile profile;
    /**
     * The record last passed to bindWeightRecord; the save click adds body age and user id to this
     * same object before inserting it.
     */
    private HealthRecord weightRecord;
    private UserDataStore weightRepository;
    /**
     * Recomputed on each bindWeightRecord call when the profile has a userKey; otherwise it keeps
     * the earlier result.
     */
    private BodyAgeResult analysisResult;
    private TextView nameView, ageView, genderView, bodyAgeView;
    /**
     * Copied from profile.userKey in the assessment branch of bindWeightRecord; stays null if that
     * branch never ran.
     */
    private String userId;
    /**
     * String form of the assessed body age, saved with the record; null until an assessment has
     * run.
     */
    private String bodyAgeText;
    /**
     * Each measured quantity has a value view and, for most, a state view whose text and
     * background tint come from its assessment level.
     */
    private TextView
            weightUnitView,
            bodyFatStateView,
            visceralFatStateView,
            bodyWaterStateView,
            muscleStateView,
            boneStateView,
            bmrStateView,
            bmiValueView,
            targetWeightPlusView,
            targetWeightValueView,
            targetWeightUnitView,
            weightValueView,
            bodyFatValueView,
            visceralFatValueView,
            bodyWaterValueView,
            muscleValueView,
            boneValueView,
            calorieValueView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both context and activity refer to the same host; the store below is built from it, so a
        // new store is created each time the view is recreated.
        context = getActivity();
        activity = (WeightProgressActivity) getActivity();
        weightRepository = new UserDataStore(context);

        // Inflated with no parent, so it is not added to container here; the fragment manager
        // attaches the returned view.
        View root = inflater.inflate(R.layout.fragment_add_weight, null);
        avatarView = root.findViewById(R.id.iv_user_image);
        nameView = root.findViewById(R.id.tv_add_weight_name);
        ageView = root.findViewById(R.id.tv_add_weight_age);
        genderView = root.findViewById(R.id.tv_add_weight_gender);
        targetWeightPlusView = root.findViewById(R.id.tv_target_weight_plus);
        targetWeightValueView = root.findViewById(R.id.tv_target_weight_value);
        targetWeightUnitView = root.findViewById(R.id.tv_target_weight_unit);
        bmiValueView = root.findViewById(R.id.tv_bmi_value);
        weightValueView = root.findViewById(R.id.tv_weight_value);
        bodyFatValueView = root.findViewById(R.id.tv_body_fat_value);
        visceralFatValueView = root.findViewById(R.id.tv_visceral_fat_value);
        bodyWaterValueView = root.findViewById(R.id.tv_body_water_value);
        muscleValueView = root.findViewById(R.id.tv_muscle_value);
        boneValueView = root.findViewById(R.id.tv_bone_value);
        calorieValueView = root.findViewById(R.id.tv_cal_value);
        bodyFatStateView = root.findViewById(R.id.tv_body_fat_state);
        visceralFatStateView = root.findViewById(R.id.tv_visceral_fat_state);
        bodyWaterStateView = root.findViewById(R.id.tv_body_water_state);
        muscleStateView = root.findViewById(R.id.tv_muscle_state);
        boneStateView = root.findViewById(R.id.tv_bone_state);
        bmrStateView = root.findViewById(R.id.tv_bmr_state);
        weightUnitView = root.findViewById(R.id.tv_weight_unit);
        bodyAgeView = root.findViewById(R.id.tv_body_age);
        backButton = root.findViewById(R.id.btn_add_weight_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is cleared in onDetach(), so a click that arrives after that is ignored
                // rather than delivered.
                if (listener != null) {
                    listener.onBack();
                }
            }
        });
        saveButton = root.findViewById(R.id.btn_weight_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires bindWeightRecord to have run first, since weightRecord is null until
                // then. The body age and id come from the last assessment, so a record bound
                // without a profile keeps whatever values were there before.
                weightRecord.bodyAge = bodyAgeText;
                weightRecord.userId = userId;
                // The record is stored before the listener is told, and it is stored even when no
                // listener is attached; only the onSave callback is skipped then.
                weightRepository.insertLog(weightRecord);

                if (listener != null) {
                    listener.onSave();
                }
            }
        });


        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Listener wiring happens here, before onCreateView, so both button handlers can rely on
        // the field being set while the fragment is attached.
        if (context instanceof OnWeightActionListener) {
            listener = (OnWeightActionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnGenderResultListener");
        }
    }

    /**
     * 显示体重记录及目标值
     */
    public void bindWeightRecord(HealthRecord healthRecord) {

        // Kept for the save button, even if nothing below is shown. Every value field is compared
        // with equals, so each must be non-null; an empty string means that quantity was not
        // measured and its view keeps its previous text.
        weightRecord = healthRecord;
        if (!healthRecord.weightValue.equals("")) {
            String weightText = BodyIndexCalculator.formatTenths(healthRecord.weightValue);
            weightValueView.setText(weightText);

            // The target difference and BMI are shown only with a bound profile that has a
            // non-empty target weight; profile.targetWeight must then parse as a float or this
            // throws.
            if (profile != null && profile.targetWeight != null && !profile.targetWeight.equals("")) {
                float targetWeight = Float.parseFloat(profile.targetWeight); // 目标体重
                // Uses the displayed, already formatted weight, so the difference matches what the
                // user sees. weightText must itself parse as a float. For example, 72.4 against a
                // target of 70 gives about 2.4.
                float difference = Float.parseFloat(weightText) - targetWeight;
                // A negative difference clears the plus label because the formatted number already
                // carries its minus sign; zero or more shows the plus label. For example, 68.4
                // against 70 gives about -1.6, shown as "-1.6" with no plus.
                if (difference < 0) {
                    targetWeightPlusView.setText("");
                } else {
                    targetWeightPlusView.setText(context.getResources().getString(R.string.unit_plus));
                }
                // Keeps at most two decimals and groups thousands, dropping trailing zeros:
                // 2.4000015 becomes "2.4", 1234.567 becomes "1,234.57".
                NumberFormat formatter = new DecimalFormat("###,###.##");
                targetWeightValueView.setText(formatter.format(difference));

                //BMI
                bmiValueView.setText(formatter.format(BodyIndexCalculator.calculateBmi(healthRecord.weightValue, profile.height)));
            }
        }
        // The body-fat row shows formatLeanMass of body fat, visceral fat and gender, so it needs
        // the profile for gender as well as a non-empty body fat value; visceralFatValue is passed
        // even if it is empty.
        if (profile != null && !healthRecord.bodyFatValue.equals("") && profile.gender != null) {
            bodyFatValueView.setText(BodyIndexCalculator.formatLeanMass(healthRecord.bodyFatValue, healthRecord.visceralFatValue, profile.gender));
        }
        if (!healthRecord.bodyWaterValue.equals("")) {
            bodyWaterValueView.setText(BodyIndexCalculator.formatTenths(healthRecord.bodyWaterValue));
        }
        if (!healthRecord.visceralFatValue.equals("")) {
            visceralFatValueView.setText(BodyIndexCalculator.formatTenths(healthRecord.visceralFatValue));
        }
        if (!healthRecord.muscleValue.equals("")) {
            muscleValueView.setText(BodyIndexCalculator.formatTenths(healthRecord.muscleValue));
        }
        if (!healthRecord.boneValue.equals("")) {
            boneValueView.setText(BodyIndexCalculator.formatTenths(healthRecord.boneValue));
        }
        if (!healthRecord.bmrValue.equals("")) {
            // The metabolic rate goes through formatValue rather than the one-decimal formatTenths
            // used for the other quantities.
            calorieValueView.setText(BodyIndexCalculator.formatValue(healthRecord.bmrValue));
        }

        // Everything below, including the body age and user id that the save click stores, depends
        // on the profile having a userKey.
        if (profile != null && profile.userKey != null) {
            // 身体评估
            analysisResult = BodyIndexCalculator.assess(profile, healthRecord);

            // Shown as a plain integer string; the same value is kept in bodyAgeText further down.
            bodyAgeView.setText(String.valueOf(analysisResult.bodyAge));

            // state codes: 0 low, 1 normal, 2 high, 3 very high
            if (analysisResult.bmiLevel == 1) {
                weightValueView.setTextColor(context.getResources().getColor(R.color.value_normal_color));
                weightUnitView.setTextColor(context.getResources().getColor(R.color.value_normal_color));
            } else if (analysisResult.bmiLevel == 2) {
                weightValueView.setTextColor(context.getResources().getColor(R.color.value_high_color));
                weightUnitView.setTextColor(context.getResources().getColor(R.color.value_high_color));
            } else if (analysisResult.bmiLevel == 3) {
                weightValueView.setTextColor(context.getResources().getColor(R.color.value_very_high_color));
                weightUnitView.setTextColor(context.getResources().getColor(R.color.value_very_high_color));
            } else if (analysisResult.bmiLevel == 0) {
                weightValueView.setTextColor(context.getResources().getColor(R.color.value_low_color));
                weightUnitView.setTextColor(context.getResources().getColor(R.color.value_low_color));
            }

            // Each state row below follows one mapping: levels 0 to 3 pick the low, normal, high
            // or very-high label with the matching colour as background tint, and any other level
            // shows the "none" label tinted silver.
            if (analysisResult.subcutaneousLevel == 1) {
                bodyFatStateView.setText(context.getResources().getString(R.string.graph_state_normal));
                // setBackgroundTintList on a View needs API level 21 or higher;
                // ColorStateList.valueOf applies one colour to every state.
                bodyFatStateView.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.value_normal_color)));
            } else if (analysisResult.subcutaneousLevel == 2) {
                bodyFatStateView.setText(context.getResources().getString(R.string.graph_state_high));
                bodyFatStateView.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.value_high_color)));
            } else if (analysisResult.subcutaneousLevel == 3) {
                bodyFatStateView.setText(context.getResources().getString(R.string.graph_state_very_high));
                bodyFatStateView.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.value_very_high_color)));
            } else if (analysisResult.subcutaneousLevel == 0) {
                bodyFatStateView.setText(context.getResources().getString(R.string.graph_state_low));
                bodyFatStateView.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.value_low_color)));
            } else {
                bodyFatStateView.setText(context.getResources().getString(R.string.graph_state_none));
                bodyFatStateView.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.public_color_silver)));
            }

            if (analysisResult.visceralLevel == 1) {
                visceralFatStateView.setText(context.getResources().getString(R.string.graph_state_normal));
                visceralFatStateView.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.value_normal_color)));
            } else if (analysisResult.visceralLevel == 2) {
                visceralFatStateView.setText(context.getResources().getString(R.string.graph_state_high));
                visceralFatStateView.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.value_high_color)));
            } else if (analysisResult.visceralLevel == 3) {
                visceralFatStateView.setText(context.getResources().getString(R.string.graph_state_very_high));
                visceralFatStateView.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.value_very_high_color)));
            } else if (analysisResult.visceralLevel == 0) {
                visceralFatStateView.setText(context.getResources().getString(R.string.graph_state_low));
                visceralFatStateView.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.value_low_color)));
            } else {
                visceralFatStateView.setText(context.getResources().getString(R.string.graph_state_none));
                visceralFatStateView.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.public_color_silver)));
            }


            if (analysisResult.waterLevel == 1) {
                bodyWaterStateView.setText(context.getResources().getString(R.string.graph_state_normal));
                bodyWaterStateView.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.value_normal_color)));
            } else if (analysisResult.waterLevel == 2) {
                bodyWaterStateView.setText(context.getResources().getString(R.string.graph_state_high));
                bodyWaterStateView.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.value_high_color)));
            } else if (analysisResult.waterLevel == 3) {
                bodyWaterStateView.setText(context.getResources().getString(R.string.graph_state_very_high));
                bodyWaterStateView.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.value_very_high_color)));
            } else if (analysisResult.waterLevel == 0) {
                bodyWaterStateView.setText(context.getResources().getString(R.string.graph_state_low));
                bodyWaterStateView.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.value_low_color)));
            } else {
                bodyWaterStateView.setText(context.getResources().getString(R.string.graph_state_none));
                bodyWaterStateView.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.public_color_silver)));
            }

            if (analysisResult.muscleLevel == 1) {
                muscleStateView.setText(context.getResources().getString(R.string.graph_state_normal));
                muscleStateView.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.value_normal_color)));
            } else if (analysisResult.muscleLevel == 2) {
                muscleStateView.setText(context.getResources().getString(R.string.graph_state_high));
                muscleStateView.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.value_high_color)));
            } else if (analysisResult.muscleLevel == 3) {
                muscleStateView.setText(context.getResources().getString(R.string.graph_state_very_high));
                muscleStateView.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.value_very_high_color)));
            } else if (analysisResult.muscleLevel == 0) {
                muscleStateView.setText(context.getResources().getString(R.string.graph_state_low));
                muscleStateView.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.value_low_color)));
            } else {
                muscleStateView.setText(context.getResources().getString(R.string.graph_state_none));
                muscleStateView.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.public_color_silver)));
            }

            // The bone row's label and tint are chosen from obesityLevel.
            if (analysisResult.obesityLevel == 1) {
                boneStateView.setText(context.getResources().getString(R.string.graph_state_normal));
                boneStateView.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.value_normal_color)));
            } else if (analysisResult.obesityLevel == 2) {
                boneStateView.setText(context.getResources().getString(R.string.graph_state_high));
                boneStateView.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.value_high_color)));
            } else if (analysisResult.obesityLevel == 3) {
                boneStateView.setText(context.getResources().getString(R.string.graph_state_very_high));
                boneStateView.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.value_very_high_color)));
            } else if (analysisResult.obesityLevel == 0) {
                boneStateView.setText(context.getResources().getString(R.string.graph_state_low));
                boneStateView.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.value_low_color)));
            } else {
                boneStateView.setText(context.getResources().getString(R.string.graph_state_none));
                boneStateView.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.public_color_silver)));
            }

            //bodyAge,userId
            bodyAgeText = String.valueOf(analysisResult.bodyAge);
            // The saved owner is profile.userKey, the id checked above.
            userId = profile.userKey;
        }


    }

    /**
     * up.gender and up.imageUri must be non-null, because equals is called on them. Gender "1"
     * selects the man label and default avatar; any other value selects the girl variants.
     */
    public void bindUserProfile(UserProfile up) {
        // Stored first so a later bindWeightRecord can use this profile; the views below need
        // onCreateView to have run.
        profile = up;
        nameView.setText(up.name);
        // The age text comes from calculateAge on the raw birthday value and is set as returned.
        ageView.setText(DateImageUtils.calculateAge(up.birthday));
        if (up.gender.equals("1")) {
            genderView.setText(context.getResources().getString(R.string.gender_short_man));
        } else {
            genderView.setText(context.getResources().getString(R.string.gender_short_girl));
        }

        // Disk and memory caching are both turned off, so the avatar is loaded again on every bind
        // and a new image at an unchanged URI is not served from cache; circleCrop trims it to a
        // circle.
        RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .circleCrop();
        RequestBuilder<Drawable> rb;
        // An empty imageUri falls back to a bundled drawable chosen by gender with the same "1"
        // test as the label above; otherwise Glide loads the URI string.
        if (profile.imageUri.equals("")) {
            if (up.gender.equals("1")) {
                rb = Glide.with(context).load(context.getResources().getDrawable(R.drawable.ic_profile_man));
            } else {
                rb = Glide.with(context).load(context.getResources().getDrawable(R.drawable.ic_profile_girl));
            }

        } else {
            rb = Glide.with(context).load(profile.imageUri);
        }
        // One RequestBuilder branch is chosen above, and the shared options apply to bundled and
        // URI images alike.
        rb.apply(requestOptions).into(avatarView);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops button clicks reaching the host after detach.
        listener = null;
    }


    /**
     * Implemented by the host activity: onBack answers the back button, and onSave comes after the
     * record has been inserted.
     */
    public interface OnWeightActionListener {
        public void onBack();

        public void onSave();
    }
}
