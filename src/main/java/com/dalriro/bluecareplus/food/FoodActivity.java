/*
 * Shows a calorie budget for the selected profile's day and records a meal. The recommended intake
 * comes from the profile's height and an activity factor chosen in the spinner, and today's intake
 * is summed from the day's food logs. The meal total comes from foods picked in AddFoodActivity
 * with adjustable counts. The remaining budget is recommended minus today minus meal, and a
 * negative value switches the status text to the over state. Confirm saves one HealthRecord for
 * the meal, and the first launch seeds the food catalog from string-array resources.
 */
package com.dalriro.bluecareplus.food;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalriro.bluecareplus.R;
import com.dalriro.bluecareplus.database.UserDataStore;
import com.dalriro.bluecareplus.health.DateImageUtils;
import com.dalriro.bluecareplus.health.Preferences;
import com.dalriro.bluecareplus.main.BaseAppCompatActivity;
import com.dalriro.bluecareplus.model.FoodItem;
import com.dalriro.bluecareplus.model.HealthRecord;
import com.dalriro.bluecareplus.model.UserProfile;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Locale;

public class FoodActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private TextView recommendCalText;
    private TextView todayCalorieText;
    private TextView totalCalorieText;
    private Button cancelButton;
    private Button confirmButton;

    private TextView spaceCalorieText;
    private TextView normalStateText;
    private TextView overStateText;

    private Button addFoodButton;
    private RecyclerView foodRecycler;
    private InputFoodAdapter adapter;
    private Context context;
    private UserProfile profile;
    /**
     * Holds the factor last passed to updateRecommendedCal (25, 30 or 40) and is saved with the
     * record.
     */
    private int activityFactor;
    private Spinner activitySpinner;
    private Preferences prefs;

    private UserDataStore db;

    private ArrayList<FoodItem> selectedFoods = new ArrayList<>();

    private ArrayList<HealthRecord> records = new ArrayList<>();

    /**
     * The recommendation is (height − 100) × 0.9 × factor, rounded half-up to two places. For
     * example, height "170" with factor 30 gives 70 × 0.9 = 63, then 1890.00. An empty height
     * leaves the weight at zero, so the recommendation is 0.00.
     */
    private void updateRecommendedCal(int factor) {
        activityFactor = factor;
        BigDecimal calculatedWeight = new BigDecimal(0);
        BigDecimal calculatedKcal = new BigDecimal(0);
        BigDecimal todayKcal = new BigDecimal(0);
        BigDecimal totalKcal = new BigDecimal(0);

        if(!profile.height.isEmpty()) {
            calculatedWeight = new BigDecimal(profile.height).subtract(new BigDecimal(100)).multiply(new BigDecimal(0.9));
        }

        calculatedKcal = calculatedWeight.multiply(new BigDecimal(factor));
        // Locale.US formatting gives a dot decimal separator, which the BigDecimal parsing in
        // updateRemainingCal relies on.
        float result = calculatedKcal.setScale(2, RoundingMode.HALF_UP).floatValue();
        recommendCalText.setText(String.format(Locale.US, "%.2f", result));


        String todayVal = todayCalorieText.getText().toString();
        if(todayVal.isEmpty()) todayVal = "0";
        todayKcal = new BigDecimal(todayVal);

        String totalVal = totalCalorieText.getText().toString();
        if(totalVal.isEmpty()) totalVal = "0";
        totalKcal = new BigDecimal(totalVal);

        // The remaining budget is recomputed here from the unrounded recommendation. Empty today
        // or meal text counts as zero.
        result = calculatedWeight.multiply(new BigDecimal(factor)).subtract(todayKcal).subtract(totalKcal).setScale(2, RoundingMode.HALF_UP).floatValue();
        if(result < 0) {
            normalStateText.setVisibility(View.GONE);
            overStateText.setVisibility(View.VISIBLE);
        } else {
            normalStateText.setVisibility(View.VISIBLE);
            overStateText.setVisibility(View.GONE);
        }
        spaceCalorieText.setText(String.format(Locale.US, "%.2f", result));
    }

    /**
     * Rebuilds selectedFoods from the adapter so it carries the current counts. It then adds
     * inputKcal × count for each food, rounded to two places. For example, "200" with count "1.5"
     * adds 300.00. Foods with empty kcal are skipped.
     */
    private void updateTotalCal() {
        selectedFoods = new ArrayList<>();
        selectedFoods.addAll(adapter.getItems());
        float totalCal = 0f;

        for(int i = 0 ; i < selectedFoods.size(); i ++) {
            if(!selectedFoods.get(i).inputKcal.isEmpty()) {
                totalCal = totalCal + (new BigDecimal(selectedFoods.get(i).inputKcal).multiply(new BigDecimal(selectedFoods.get(i).count)).setScale(2, BigDecimal.ROUND_HALF_UP)).floatValue();
            }
        }

        totalCalorieText.setText(String.format(Locale.US, "%.2f", totalCal));
    }

    /**
     * Reads all three values back from their TextViews, so recommendCalText must already be
     * filled; an empty string there throws NumberFormatException. For example, 1890.00 − 1200.00 −
     * 800.00 gives −110.00, which shows the over state.
     */
    private void updateRemainingCal() {
        String todayVal = todayCalorieText.getText().toString();
        if(todayVal.isEmpty()) todayVal = "0";

        String totalVal = totalCalorieText.getText().toString();
        if(totalVal.isEmpty()) totalVal = "0";

        BigDecimal todayKcal = new BigDecimal(todayVal);
        BigDecimal totalKcal = new BigDecimal(totalVal);

        BigDecimal recommendedKcal = new BigDecimal(recommendCalText.getText().toString());

        float result = recommendedKcal.subtract(todayKcal).subtract(totalKcal).setScale(2, RoundingMode.HALF_UP).floatValue();

        if(result < 0 ) {
            normalStateText.setVisibility(View.GONE);
            overStateText.setVisibility(View.VISIBLE);
        } else {
            normalStateText.setVisibility(View.VISIBLE);
            overStateText.setVisibility(View.GONE);
        }


        spaceCalorieText.setText(String.format(Locale.US, "%.2f", result));
    }

    /**
     * Builds one default food per entry of three parallel arrays, so the kcal and gram arrays need
     * at least as many entries as the names array. The flag is set only when insertFoods reports
     * success, so a failed seed is retried on a later launch.
     */
    private void initFoodDatabase() {
        ArrayList<FoodItem> defaultFoods = new ArrayList<>();
        String[] food_names = getResources().getStringArray(R.array.food_list_name);
        String[] food_kcals = getResources().getStringArray(R.array.food_list_kcal);
        String[] food_grams = getResources().getStringArray(R.array.food_list_gram);

        for(int i = 0 ; i < food_names.length; i ++) {
            FoodItem item = new FoodItem();
                item.type = "default";
                item.name = food_names[i];
                item.inputKcal = food_kcals[i];
                item.gram = food_grams[i];
                item.unit = context.getResources().getString(R.string.unit_gram);
                item.inputDate = DateImageUtils.currentTimestamp();
            defaultFoods.add(item);
        }

        if(db.insertFoods(defaultFoods)) {
            prefs.putBoolean("IS_INIT_DATABASE",  true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 matches the one used to start AddFoodActivity. A cancel there returns
        // null data and leaves the list as it was.
        if(requestCode == 0) {
            if(data != null) {
                selectedFoods = new ArrayList<>();
                selectedFoods.addAll((ArrayList<FoodItem>) data.getSerializableExtra("select_food_list"));

                adapter.setItems(selectedFoods);

                updateTotalCal();
                // Maps the spinner position to a factor the same way the selection listener does:
                // 0 gives 25, 2 gives 40, and anything else gives 30.
                updateRecommendedCal(activitySpinner.getSelectedItemPosition() == 0 ? 25 : activitySpinner.getSelectedItemPosition() == 2 ? 40 : 30);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_food:
                Intent intent = new Intent(context, AddFoodActivity.class);
                intent.putExtra("input_food_list", selectedFoods);
                startActivityForResult(intent, 0);
                break;

            case R.id.btn_add_food_confirm:
                // This checks the list from the last refresh. With nothing chosen, the screen just
                // closes and no record is written.
                if(selectedFoods.size() < 1) {
                    finish();
                    return;
                }

                selectedFoods = new ArrayList<>();
                selectedFoods.addAll(adapter.getItems());
                StringBuilder detail = new StringBuilder();
                HealthRecord record = new HealthRecord();
                    record.userId = profile.userKey;
                    record.category = "food";
                    record.inputType = "manual";
                    record.inputDate = DateImageUtils.currentTimestamp();

                // One line per food, joined by newlines with none after the last. A food with
                // empty kcal shows 0.
                for(int i = 0; i < selectedFoods.size(); i ++) {
                    detail.append(selectedFoods.get(i).name);
                    float result = selectedFoods.get(i).inputKcal.isEmpty() ? 0f : new BigDecimal(selectedFoods.get(i).inputKcal).multiply(new BigDecimal(selectedFoods.get(i).count)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    // Every detail line shows only that food's own kcal,
                    // e.g. "name : 300.00" followed by the unit.
                    detail.append(" : ");
                    detail.append(String.format("%.2f", result));
                    detail.append(context.getResources().getString(R.string.unit_cal));
                    if(i != selectedFoods.size() - 1) {
                        detail.append("\n");
                    }
                }
                record.foodName = detail.toString();
                // The texts are stored as displayed: the meal total, the day's total including
                // this meal, the recommendation, and the remaining budget.
                record.foodInputKcal = totalCalorieText.getText().toString();
                record.foodInputSumKcal = String.format(Locale.US, "%.2f", Float.parseFloat(todayCalorieText.getText().toString()) + Float.parseFloat(totalCalorieText.getText().toString()));
                record.foodTodayKcal = recommendCalText.getText().toString();
                record.foodSpaceKcal = spaceCalorieText.getText().toString();
                // onCreate reads this text back to restore the spinner for later meals on the same
                // day.
                record.foodActivityType = String.valueOf(activityFactor);

                db.insertLog(record);
                setResult(RESULT_OK);
                finish();
                break;

            case R.id.btn_add_food_cancel:
                finish();
                break;
        }
    }

    /**
     * The row buttons share this listener, and the tag is the row position. The remaining budget
     * is refreshed after every click, whichever button was pressed.
     */
    View.OnClickListener onRowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer)v.getTag();
            switch (v.getId()) {
                case R.id.btn_count_plus:
                    adapter.increaseCount(position);
                    updateTotalCal();
                    break;
                case R.id.btn_count_minus:
                    adapter.decreaseCount(position);
                    updateTotalCal();
                    break;
            }
            updateRemainingCal();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_food);

        db = new UserDataStore(context);

        recommendCalText = findViewById(R.id.tv_recommend_cal);
        todayCalorieText = findViewById(R.id.tv_today_calorie);
        totalCalorieText = findViewById(R.id.tv_total_calorie);

        cancelButton = findViewById(R.id.btn_add_food_cancel);
        confirmButton = findViewById(R.id.btn_add_food_confirm);
        addFoodButton = findViewById(R.id.btn_add_food);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        addFoodButton.setOnClickListener(this);

        adapter = new InputFoodAdapter(context, selectedFoods, onRowClickListener);
        foodRecycler = findViewById(R.id.rv_food_list);
        foodRecycler.setLayoutManager(new LinearLayoutManager(context));
        foodRecycler.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        foodRecycler.setHasFixedSize(true);
        foodRecycler.setAdapter(adapter);

        activitySpinner = findViewById(R.id.sp_select_activity);
        String[] itemStrs = context.getResources().getStringArray(R.array.food_activity_state);

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,
                R.layout.custom_dropdown_item, itemStrs);
        // This default feeds the first recommendation in onCreate, before the spinner reports a
        // selection.
        activityFactor = 30;

        activitySpinner.setAdapter(spinnerArrayAdapter);

        // Each selection recomputes the recommendation, which also updates activityFactor and the
        // remaining budget.
        activitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        updateRecommendedCal(25);
                        break;

                    case 1:
                        updateRecommendedCal(30);
                        break;

                    case 2:
                        updateRecommendedCal(40);
                        break;

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spaceCalorieText = findViewById(R.id.tv_space_cal);
        normalStateText = findViewById(R.id.tv_space_state_normal);
        overStateText = findViewById(R.id.tv_space_state_over);



        activitySpinner.setEnabled(true);
        if(getIntent() != null) {
            // The profile arrives as a Serializable extra, and its userKey picks out today's food
            // logs.
            profile = (UserProfile) getIntent().getSerializableExtra("select_profile");
            records = db.getFoodLogsForDate(DateImageUtils.currentTimestamp(), profile.userKey);

            // With no log today, the middle factor is selected. Otherwise the spinner follows the
            // logs' factor, with the last log winning, and is disabled so the day keeps one
            // factor. Today's kcal is the sum of the logged foodInputKcal.
            if(records.size() == 0) {
                activitySpinner.setSelection(1);
            } else {
                float totalKcalVal = 0f;
                for(int i = 0; i < records.size(); i ++) {
                    HealthRecord item = records.get(i);

                    if(item.foodActivityType.equals(String.valueOf(25))) {
                        activitySpinner.setSelection(0);
                    } else if(item.foodActivityType.equals(String.valueOf(40))) {
                        activitySpinner.setSelection(2);
                    } else {
                        activitySpinner.setSelection(1);
                    }
                    // foodInputKcal is the meal total saved on confirm, so the sum is what was
                    // eaten earlier today.
                    totalKcalVal += Float.parseFloat(item.foodInputKcal);
                }

                activitySpinner.setEnabled(false);
                todayCalorieText.setText(String.format(Locale.US, "%.2f", totalKcalVal));
            }
        }

        // The recommendation must come before the remaining budget, because updateRemainingCal
        // parses the recommendation text.
        updateRecommendedCal(activityFactor);
        updateRemainingCal();

        // prefs is built before initFoodDatabase because that method writes the seed flag through
        // it.
        prefs = new Preferences(context, "PREF_NAME_AGREEMENT");

        if(!prefs.getBoolean("IS_INIT_DATABASE")) {
            initFoodDatabase();
        }
    }
}
