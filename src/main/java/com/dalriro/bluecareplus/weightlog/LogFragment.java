/*
 * Shows the newest weight, glucose and blood-pressure entries for one user profile, plus a state
 * badge for each body-composition reading. onCreateView inflates the layout and caches every view,
 * and onCreate may take the profile from the fragment arguments. setProfile fills the title row
 * and calls refreshLogData, which asks UserDataStore for the latest record of each kind and
 * BodyIndexCalculator for the state levels, then fills or hides each card. Clicks and results from
 * started activities are routed to MainActivity page and graph methods. refreshLogData
 * dereferences both the cached views and profile, so it only works after onCreateView has run and
 * a profile is set.
 */
package com.dalriro.bluecareplus.weightlog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalriro.bluecareplus.R;
import com.dalriro.bluecareplus.bluetooth.WeightProgressActivity;
import com.dalriro.bluecareplus.bluetooth.glucose.GlucoseProgressActivity;
import com.dalriro.bluecareplus.main.MainActivity;
import com.dalriro.bluecareplus.health.BodyIndexCalculator;
import com.dalriro.bluecareplus.health.DateImageUtils;
import com.dalriro.bluecareplus.database.UserDataStore;
import com.dalriro.bluecareplus.model.BodyAgeResult;
import com.dalriro.bluecareplus.model.HealthRecord;
import com.dalriro.bluecareplus.model.UserProfile;

/**
 * A single listener serves the back button, the log group and the graph group; onClick tells them
 * apart by view id.
 */
public class LogFragment extends Fragment implements View.OnClickListener {
    /**
     * Holds the same hosting activity as mainActivity; used for resources, intents and the
     * UserDataStore.
     */
    private Context context;

    /**
     * Sub-tree found by id main_log_layout; every record and badge TextView is looked up under it
     * rather than under the root.
     */
    private View logLayout;
    private LinearLayout graphGroup, logGroup;
    /**
     * Each empty group pairs with the data group of the same kind below; refreshLogData makes one
     * of the pair VISIBLE and the other GONE.
     */
    private LinearLayout weightEmptyGroup, glucoseEmptyGroup, bloodPressureEmptyGroup;
    private LinearLayout weightDataGroup, glucoseDataGroup, bloodPressureDataGroup;
    private Button backButton;

    private TextView nameText, ageText, genderText;

    private TextView weightDate, weightValue;
    private TextView glucoseDate, glucoseEvent, glucoseValue;
    private TextView bloodPressureDate, bloodPressureSys, bloodPressureDia;
    private TextView weightState, bodyFatState, visceralFatState, bodyWaterState, muscleState, boneState;
    private TextView bodyFatValue, visceralFatValue, bodyWaterValue, muscleValue, boneValue;

    /**
     * Recomputed on every refreshLogData from the profile and the latest weight record; its level
     * fields choose each badge's text and tint.
     */
    private BodyAgeResult healthState;

    /**
     * Replaced wholesale by getLatestLog results on each refresh, so the instances created in
     * onCreateView are never read by this class before that.
     */
    private HealthRecord weightRecord, glucoseRecord, bloodPressureRecord;

    private UserDataStore recordDatabase;
    private MainActivity mainActivity;
    private UserProfile profile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Whatever getActivity() returns must be a MainActivity, or the cast below throws
        // ClassCastException.
        context = getActivity();
        mainActivity = (MainActivity) getActivity();

        // Gives the record fields objects before the first refresh, so they are not null between
        // view creation and setProfile.
        weightRecord = new HealthRecord();
        glucoseRecord = new HealthRecord();
        bloodPressureRecord = new HealthRecord();

        // Inflated without a parent, so the root is not attached here; the fragment framework adds
        // the returned view to the container.
        View logRootView = inflater.inflate(R.layout.fragment_log_main, null);
        backButton = (Button) logRootView.findViewById(R.id.btn_log_main_back);
        backButton.setOnClickListener(this);

        weightEmptyGroup = (LinearLayout) logRootView.findViewById(R.id.ll_weight_empty_group);
        glucoseEmptyGroup = (LinearLayout) logRootView.findViewById(R.id.ll_glucose_empty_group);
        bloodPressureEmptyGroup = (LinearLayout) logRootView.findViewById(R.id.ll_blood_pressure_empty_group);
        weightDataGroup = (LinearLayout) logRootView.findViewById(R.id.ll_weight_data_group);
        glucoseDataGroup = (LinearLayout) logRootView.findViewById(R.id.ll_glucose_data_group);
        bloodPressureDataGroup = (LinearLayout) logRootView.findViewById(R.id.ll_blood_pressure_data_group);
        logGroup = (LinearLayout) logRootView.findViewById(R.id.ll_log_group);
        graphGroup = (LinearLayout) logRootView.findViewById(R.id.ll_graph_group);
        // Both groups act as shortcuts handled in onClick: the log group opens page two and the
        // graph group opens graph 0.
        logGroup.setOnClickListener(this);
        graphGroup.setOnClickListener(this);



        nameText = (TextView) logRootView.findViewById(R.id.tv_log_title_name);
        ageText = (TextView) logRootView.findViewById(R.id.tv_log_title_age);
        genderText = (TextView) logRootView.findViewById(R.id.tv_log_title_gender);

        // The TextViews below are searched inside this view, so they must be its descendants in
        // fragment_log_main or findViewById returns null.
        logLayout = logRootView.findViewById(R.id.main_log_layout);

        // A new store is created each time the view is created, bound to the activity context.
        recordDatabase = new UserDataStore(context);

        weightDate = (TextView) logLayout.findViewById(R.id.tv_log_weight_date);
        weightValue = (TextView) logLayout.findViewById(R.id.tv_weight_value);
        bodyFatValue = (TextView) logLayout.findViewById(R.id.tv_body_fat_value);
        visceralFatValue = (TextView) logLayout.findViewById(R.id.tv_visceral_fat_value);
        bodyWaterValue = (TextView) logLayout.findViewById(R.id.tv_body_water_value);
        muscleValue = (TextView) logLayout.findViewById(R.id.tv_muscle_value);
        boneValue = (TextView) logLayout.findViewById(R.id.tv_bone_value);

        glucoseDate = (TextView) logLayout.findViewById(R.id.tv_log_glucose_date);
        glucoseEvent = (TextView) logLayout.findViewById(R.id.tv_glucose_event);
        glucoseValue = (TextView) logLayout.findViewById(R.id.tv_glucose_value);


        bloodPressureDate = (TextView) logLayout.findViewById(R.id.tv_log_blood_pressure_date);
        bloodPressureSys = (TextView) logLayout.findViewById(R.id.tv_blood_pressure_sys_value);
        bloodPressureDia = (TextView) logLayout.findViewById(R.id.tv_blood_pressure_dia_value);

        // Six badge views; refreshLogData sets their text and background tint from the level
        // fields of healthState.
        weightState = (TextView) logLayout.findViewById(R.id.tv_main_state_weight);
        bodyFatState = (TextView) logLayout.findViewById(R.id.tv_main_state_body_fat);
        visceralFatState = (TextView) logLayout.findViewById(R.id.tv_main_state_visceral_fat);
        bodyWaterState = (TextView) logLayout.findViewById(R.id.tv_main_state_body_water);
        muscleState = (TextView) logLayout.findViewById(R.id.tv_main_state_muscle);
        boneState = (TextView) logLayout.findViewById(R.id.tv_main_state_bone);



        return logRootView;
    }

    /**
     * Request codes 0, 1 and 2 carry a "position" extra chosen by the user and each maps it to its
     * own set of actions; 10 and 11 are the codes this method uses when it starts the weight and
     * glucose progress activities.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            case 0:
                if(resultCode == Activity.RESULT_OK) {
                    // A missing extra reads as -1, which matches no branch, so nothing happens;
                    // for example position 0 starts WeightProgressActivity under code 10, and its
                    // return lands in case 10 below.
                    int select = data.getIntExtra("position", -1);
                    if(select == 0) {
                        Intent intent = new Intent(context, WeightProgressActivity.class);
                        // The profile goes in as a Serializable extra, the same type onCreate
                        // reads back with getSerializable.
                        intent.putExtra("select_profile", profile);
                        startActivityForResult(intent, 10);
                    } else if(select == 1) {
                        mainActivity.showPageTwo();
                    } else if(select == 2) {
                        // Each request code passes its own graph index to openDetailGraph: 0 here,
                        // 6 for code 1 and 8 for code 2.
                        mainActivity.openDetailGraph(0);
                    }
                }
                break;
            case 1:
                if(resultCode == Activity.RESULT_OK) {
                    int select = data.getIntExtra("position", -1);
                    if(select == 0) {
                        Intent intent = new Intent(context, GlucoseProgressActivity.class);
                        // Unlike the weight path, no profile is attached to the glucose progress
                        // intent.
                        startActivityForResult(intent, 11);
                    } else if(select == 1) {
                        mainActivity.showPageThree();
                    } else if(select == 2) {
                        mainActivity.showPageTwo();
                    } else if(select == 3) {
                        mainActivity.openDetailGraph(6);
                    }
                }
                break;
            case 2:
                if(resultCode == Activity.RESULT_OK) {
                    int select = data.getIntExtra("position", -1);
                    if(select == 0) {
                        mainActivity.showPageFour();
                    } else if(select == 1) {
                        mainActivity.showPageTwo();
                    } else if(select == 2) {
                        mainActivity.openDetailGraph(8);
                    }
                }
                break;
            // Both codes ignore resultCode, so finishing or cancelling either progress activity
            // returns to page one.
            case 10:
            case 11:
                mainActivity.showPageOne();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, profile stays null until setProfile is called, and refreshLogData
        // would throw on profile.userKey.
        if(getArguments() != null) {
            // The profile is read under the key "profile", which callers must use when building
            // the arguments Bundle.
            profile = (UserProfile) getArguments().getSerializable("profile");
        }
    }

    /**
     * Must run after onCreateView, since it writes to nameText, ageText and genderText, and
     * profile.gender must be non-null because equals is called on it.
     */
    public void setProfile(UserProfile profile) {
        this.profile = profile;

        nameText.setText(this.profile.name);
        ageText.setText(DateImageUtils.calculateAge(this.profile.birthday));

        // Only the exact string "1" selects the man label; any other value, including an empty
        // string, selects the girl label.
        if(profile.gender.equals("1")) {
            genderText.setText(context.getResources().getString(R.string.gender_man));
        } else {
            genderText.setText(context.getResources().getString(R.string.gender_girl));
        }

        // Refreshes the cards immediately so they match the new profile.
        refreshLogData();
    }

    public void refreshLogData() {

        // The code calls equals on every field of the returned records, so getLatestLog must
        // return a non-null record with non-null string fields; an empty string marks an absent
        // value.
        weightRecord = recordDatabase.getLatestLog("weight", profile.userKey);
        glucoseRecord = recordDatabase.getLatestLog("glucose", profile.userKey);
        bloodPressureRecord = recordDatabase.getLatestLog("blood_pressure", profile.userKey);

        // The assessment runs even when no weight data exists; whatever levels it returns still
        // drive the badges below.
        healthState = BodyIndexCalculator.assess(profile, weightRecord);



        // Any single empty field hides the whole weight card; a record with date and weight but no
        // bone value, for instance, still shows the empty group.
        if(weightRecord.inputDate.equals("") || weightRecord.weightValue.equals("") ||
                weightRecord.bodyFatValue.equals("") || weightRecord.bodyWaterValue.equals("") ||
                weightRecord.visceralFatValue.equals("") || weightRecord.muscleValue.equals("") ||
                weightRecord.boneValue.equals("")) {
            // 체중 기록 없을 때 뷰
            weightEmptyGroup.setVisibility(View.VISIBLE);
            weightDataGroup.setVisibility(View.GONE);
        } else {
            weightEmptyGroup.setVisibility(View.GONE);
            weightDataGroup.setVisibility(View.VISIBLE);
        }

        // Each view is set only when its field is non-empty, so an empty field leaves the view's
        // previous text, e.g. a value from an earlier profile stays in a now hidden data group.
        if(!weightRecord.inputDate.equals("")) weightDate.setText(DateImageUtils.formatDateTime(weightRecord.inputDate));
        if(!weightRecord.weightValue.equals("")) weightValue.setText(BodyIndexCalculator.formatTenths(weightRecord.weightValue));
        // The body-fat row is not a plain formatted value: formatLeanMass combines body fat,
        // visceral fat and gender, and the row is skipped when gender is null.
        if(profile != null && profile.gender != null &&!weightRecord.bodyFatValue.equals("")) bodyFatValue.setText(BodyIndexCalculator.formatLeanMass(weightRecord.bodyFatValue, weightRecord.visceralFatValue, profile.gender));
        // Numeric weight fields go through formatTenths, unlike the glucose and blood-pressure
        // values further down, which are shown as stored.
        if(!weightRecord.bodyWaterValue.equals("")) bodyWaterValue.setText(BodyIndexCalculator.formatTenths(weightRecord.bodyWaterValue));
        if(!weightRecord.visceralFatValue.equals("")) visceralFatValue.setText(BodyIndexCalculator.formatTenths(weightRecord.visceralFatValue));
        if(!weightRecord.muscleValue.equals("")) muscleValue.setText(BodyIndexCalculator.formatTenths(weightRecord.muscleValue));
        if(!weightRecord.boneValue.equals("")) boneValue.setText(BodyIndexCalculator.formatTenths(weightRecord.boneValue));

        // 상태 값: 0 낮음, 1 정상, 2 높음, 3 매우 높음
        if(healthState.bmiLevel == 1) {
            weightState.setText(context.getResources().getString(R.string.graph_state_normal));
            weightState.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.value_normal_color)));
        } else if(healthState.bmiLevel == 2) {
            weightState.setText(context.getResources().getString(R.string.graph_state_high));
            weightState.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.value_high_color)));
        } else if(healthState.bmiLevel == 3) {
            weightState.setText(context.getResources().getString(R.string.graph_state_very_high));
            weightState.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.value_very_high_color)));
        } else if(healthState.bmiLevel == 0) {
            weightState.setText(context.getResources().getString(R.string.graph_state_low));
            weightState.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.value_low_color)));
        } else {
            weightState.setText(context.getResources().getString(R.string.graph_state_none));
            weightState.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.public_color_silver)));
        }

        // The body-fat badge follows subcutaneousLevel with the same mapping as the weight badge.
        if(healthState.subcutaneousLevel == 1) {
            bodyFatState.setText(context.getResources().getString(R.string.graph_state_normal));
            bodyFatState.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.value_normal_color)));
        } else if(healthState.subcutaneousLevel == 2) {
            bodyFatState.setText(context.getResources().getString(R.string.graph_state_high));
            bodyFatState.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.value_high_color)));
        } else if(healthState.subcutaneousLevel == 3) {
            bodyFatState.setText(context.getResources().getString(R.string.graph_state_very_high));
            bodyFatState.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.value_very_high_color)));
        } else if(healthState.subcutaneousLevel == 0) {
            bodyFatState.setText(context.getResources().getString(R.string.graph_state_low));
            bodyFatState.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.value_low_color)));
        } else {
            bodyFatState.setText(context.getResources().getString(R.string.graph_state_none));
            bodyFatState.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.public_color_silver)));
        }

        // The visceral-fat badge follows visceralLevel.
        if(healthState.visceralLevel == 1) {
            visceralFatState.setText(context.getResources().getString(R.string.graph_state_normal));
            visceralFatState.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.value_normal_color)));
        } else if(healthState.visceralLevel == 2) {
            visceralFatState.setText(context.getResources().getString(R.string.graph_state_high));
            visceralFatState.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.value_high_color)));
        } else if(healthState.visceralLevel == 3) {
            visceralFatState.setText(context.getResources().getString(R.string.graph_state_very_high));
            visceralFatState.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.value_very_high_color)));
        } else if(healthState.visceralLevel == 0) {
            visceralFatState.setText(context.getResources().getString(R.string.graph_state_low));
            visceralFatState.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.value_low_color)));
        } else {
            visceralFatState.setText(context.getResources().getString(R.string.graph_state_none));
            visceralFatState.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.public_color_silver)));
        }

        // The body-water badge follows waterLevel.
        if(healthState.waterLevel == 1) {
            bodyWaterState.setText(context.getResources().getString(R.string.graph_state_normal));
            bodyWaterState.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.value_normal_color)));
        } else if(healthState.waterLevel == 2) {
            bodyWaterState.setText(context.getResources().getString(R.string.graph_state_high));
            bodyWaterState.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.value_high_color)));
        } else if(healthState.waterLevel == 3) {
            bodyWaterState.setText(context.getResources().getString(R.string.graph_state_very_high));
            bodyWaterState.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.value_very_high_color)));
        } else if(healthState.waterLevel == 0) {
            bodyWaterState.setText(context.getResources().getString(R.string.graph_state_low));
            bodyWaterState.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.value_low_color)));
        } else {
            bodyWaterState.setText(context.getResources().getString(R.string.graph_state_none));
            bodyWaterState.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.public_color_silver)));
        }

        // The muscle badge follows muscleLevel.
        if(healthState.muscleLevel == 1) {
            muscleState.setText(context.getResources().getString(R.string.graph_state_normal));
            muscleState.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.value_normal_color)));
        } else if(healthState.muscleLevel == 2){
            muscleState.setText(context.getResources().getString(R.string.graph_state_high));
            muscleState.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.value_high_color)));
        } else if(healthState.muscleLevel == 3) {
            muscleState.setText(context.getResources().getString(R.string.graph_state_very_high));
            muscleState.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.value_very_high_color)));
        } else if(healthState.muscleLevel == 0) {
            muscleState.setText(context.getResources().getString(R.string.graph_state_low));
            muscleState.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.value_low_color)));
        } else {
            muscleState.setText(context.getResources().getString(R.string.graph_state_none));
            muscleState.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.public_color_silver)));
        }

        // The badge held in boneState takes its state from obesityLevel.
        if(healthState.obesityLevel == 1) {
            boneState.setText(context.getResources().getString(R.string.graph_state_normal));
            boneState.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.value_normal_color)));
        } else if(healthState.obesityLevel == 2) {
            boneState.setText(context.getResources().getString(R.string.graph_state_high));
            boneState.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.value_high_color)));
        } else if (healthState.obesityLevel == 3) {
            boneState.setText(context.getResources().getString(R.string.graph_state_very_high));
            boneState.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.value_very_high_color)));
        } else if(healthState.obesityLevel == 0) {
            boneState.setText(context.getResources().getString(R.string.graph_state_low));
            boneState.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.value_low_color)));
        } else {
            boneState.setText(context.getResources().getString(R.string.graph_state_none));
            boneState.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.public_color_silver)));
        }

        // The glucose card needs date, event and value all non-empty; any one empty shows the
        // empty group instead.
        if(glucoseRecord.inputDate.equals("") || glucoseRecord.glucoseEvent.equals("") || glucoseRecord.glucoseValue.equals("")) {
            // 혈당 기록이 없을 때 뷰
            glucoseEmptyGroup.setVisibility(View.VISIBLE);
            glucoseDataGroup.setVisibility(View.GONE);
        } else {
            glucoseEmptyGroup.setVisibility(View.GONE);
            glucoseDataGroup.setVisibility(View.VISIBLE);
        }

        if(!glucoseRecord.inputDate.equals("")) glucoseDate.setText(DateImageUtils.formatDateTime(glucoseRecord.inputDate));
        // Event codes are compared as strings: "0" before, "1" after, "2" the none label; any
        // other value, including empty, leaves the previous text in place.
        if(glucoseRecord.glucoseEvent.equals("0")) {
            glucoseEvent.setText(context.getResources().getString(R.string.log_glucose_before));
        } else if(glucoseRecord.glucoseEvent.equals("1")) {
            glucoseEvent.setText(context.getResources().getString(R.string.log_glucose_after));
        } else if(glucoseRecord.glucoseEvent.equals("2")) {
            glucoseEvent.setText(context.getResources().getString(R.string.add_glucose_none));
        }
        // The glucose value is shown exactly as stored, without formatting.
        if(!glucoseRecord.glucoseValue.equals("")) glucoseValue.setText(glucoseRecord.glucoseValue);



        // The blood-pressure card needs date, systolic and diastolic values all non-empty.
        if(bloodPressureRecord.inputDate.equals("") || bloodPressureRecord.bpSysValue.equals("") || bloodPressureRecord.bpDiaValue.equals("")) {
            // 혈압 기록이 없을 때 뷰
            bloodPressureEmptyGroup.setVisibility(View.VISIBLE);
            bloodPressureDataGroup.setVisibility(View.GONE);
        } else {
            bloodPressureEmptyGroup.setVisibility(View.GONE);
            bloodPressureDataGroup.setVisibility(View.VISIBLE);
        }

        if(!bloodPressureRecord.inputDate.equals("")) bloodPressureDate.setText(DateImageUtils.formatDateTime(bloodPressureRecord.inputDate));
        // Systolic and diastolic values are shown as stored, each only when non-empty.
        if(!bloodPressureRecord.bpSysValue.equals("")) bloodPressureSys.setText(bloodPressureRecord.bpSysValue);
        if(!bloodPressureRecord.bpDiaValue.equals("")) bloodPressureDia.setText(bloodPressureRecord.bpDiaValue);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the three registered in onCreateView never arrive here, and any other id
        // would fall through without action.
        switch(v.getId()) {
            case R.id.btn_log_main_back:
                mainActivity.returnToHome();
                break;
            case R.id.ll_log_group:
                mainActivity.showPageTwo();
                break;
            case R.id.ll_graph_group:
                // Same target as position 2 in the weight result branch of onActivityResult.
                mainActivity.openDetailGraph(0);
                break;
        }
    }
}
