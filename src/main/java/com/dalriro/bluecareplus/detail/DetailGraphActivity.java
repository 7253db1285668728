/*
 * Shows one user's stored health logs as line charts, one metric per tab, each with a flat average
 * line and summary text views. onCreate reads the profile from the launching Intent and loads
 * three record lists (weight, glucose, blood pressure) once. The lists are kept in fields and
 * shared by three plot methods. Each tab selection calls one plot method, which rebuilds the whole
 * LineChartData from scratch and writes the date range, point count and average into the views.
 * Tab positions 0 to 9 must stay in the same order in addTabs and in the listener's switch.
 */
package com.dalriro.bluecareplus.detail;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;

import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalriro.bluecareplus.R;
import com.dalriro.bluecareplus.model.HealthRecord;
import com.dalriro.bluecareplus.model.UserProfile;
import com.dalriro.bluecareplus.custom.chart.CustomLineChartView;
import com.dalriro.bluecareplus.database.UserDataStore;
import com.dalriro.bluecareplus.health.BodyIndexCalculator;
import com.dalriro.bluecareplus.health.DateImageUtils;
import com.dalriro.bluecareplus.main.BaseAppCompatActivity;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Single activity that owns all chart state; every plot method overwrites chartData, the viewports
 * and the summary views, so the last tab drawn wins.
 */
public class DetailGraphActivity extends BaseAppCompatActivity {

    /**
     * Holds this activity; used only for resource lookups and for creating UserDataStore
     * instances.
     */
    private Context context;

    /**
     * Assigned in onCreate and used as the support action bar; its navigation icon closes the
     * activity.
     */
    private Toolbar toolbar;
    /**
     * Read from the "select_profile" extra; its userKey selects the stored logs and its gender
     * feeds the body-fat calculation.
     */
    private UserProfile profile;

    /**
     * Thin strip under the tabs, recoloured with the selected tab's graph colour.
     */
    private View tabDivider;
    /**
     * Assigned in onCreate only after the tab listener is registered, but before any plot call, so
     * every plot method can rely on it.
     */
    private CustomLineChartView chartView;
    /**
     * Rebuilt on every plot call and handed to chartView; nothing reuses the previous instance.
     */
    private LineChartData chartData;
    /**
     * Shows the date of the first plotted record, or the graph_empty string after a tab switch
     * with nothing to show.
     */
    private TextView prevDateView;
    /**
     * Shows the date of the last matching record in list order, updated on every matching record.
     */
    private TextView nextDateView;
    /**
     * Number of plotted points, computed as list size minus skippedCount.
     */
    private TextView dataCountView;
    /**
     * Average of the plotted values, formatted with up to two decimals.
     */
    private TextView avgValueView;
    /**
     * Shows the field unitLabel: the caller's label on body tabs, mg/dL on glucose tabs and mmHg
     * on blood pressure tabs.
     */
    private TextView avgUnitView;

    /**
     * Logs of category "weight"; every body-composition tab (positions 0 to 5) reads its value
     * from these records.
     */
    private ArrayList<HealthRecord> weightRecords;
    /**
     * Logs of category "glucose"; glucoseEvent splits them into the before-meal and after-meal
     * tabs.
     */
    private ArrayList<HealthRecord> glucoseRecords;
    /**
     * Logs of category "blood_pressure"; the systolic and diastolic tabs read different fields of
     * the same records.
     */
    private ArrayList<HealthRecord> bloodPressureRecords;

    /**
     * Holds ten custom tabs whose positions are matched by the switch in the selection listener.
     */
    private TabLayout tabLayout;
    /**
     * Tab to show on open, taken from the "select_page" extra; it must be 0 to 9 or getTabAt
     * returns null in the delayed select.
     */
    private int selectedPage = 0;

    /**
     * Running total of the parsed values in the current plot call; reset to 0 at the start of each
     * plot method.
     */
    private float valueSum;
    /**
     * Unit text for avgUnitView; set by each plot method just after its loop.
     */
    private String unitLabel;

    /**
     * Wires the views, loads all records and draws the weight tab. The tab from "select_page" is
     * then selected after a short delay.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView so the base activity is set up first.
        super.onCreate(savedInstanceState);

        // Kept as a field so the anonymous listeners below can reach resources.
        context = this;
        // Must precede every findViewById call; before it the lookups return null.
        setContentView(R.layout.activity_detail_graph);

        // Only views that a plot method writes are kept; the chart view is looked up later, just
        // before the first plot.
        tabDivider = findViewById(R.id.view_tab_divider);
        prevDateView = (TextView) findViewById(R.id.tv_prev_date);
        nextDateView = (TextView) findViewById(R.id.tv_next_date);
        dataCountView = (TextView) findViewById(R.id.tv_graph_data_count);
        avgValueView = (TextView) findViewById(R.id.tv_graph_avg_value);
        avgUnitView = (TextView) findViewById(R.id.tv_graph_avg_unit);

        // Both extras come from the launching Intent; nothing is restored from savedInstanceState,
        // so a recreated activity reads the same extras again.
        Intent intent = getIntent();
        // profile is dereferenced right away for profile.userKey, so the caller must pass
        // "select_profile". "select_page" picks the tab to open and defaults to 0, the weight tab.
        profile = (UserProfile) intent.getSerializableExtra("select_profile");  //보여줄 프로파일 정보
        selectedPage = intent.getIntExtra("select_page", 0);    // default 0

        // 화면에 그래프로 보여줄 내용 불러오기
        weightRecords = new UserDataStore(context).getLogs("weight", profile.userKey);
        // Each list is fetched once here with its own UserDataStore; later tab switches reuse
        // these lists and never go back to the store.
        glucoseRecords = new UserDataStore(context).getLogs("glucose", profile.userKey);
        // The three lists are only read afterwards, never changed, so switching tabs back and
        // forth gives the same chart.
        bloodPressureRecords = new UserDataStore(context).getLogs("blood_pressure", profile.userKey);

        // Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar_graph);
        // Title uses the primary colour, and the back arrow comes from a drawable and is not the
        // default up icon.
        toolbar.setTitleTextColor(context.getResources().getColor(R.color.colorPrimary));
        toolbar.setTitle(R.string.graph_title);
        toolbar.setNavigationIcon(context.getResources().getDrawable(R.drawable.ic_back));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Removes the app bar shadow so the tab divider line shows instead.
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar_graph);
        // A fresh StateListAnimator replaces the default one, which would otherwise animate
        // elevation back on by state.
        StateListAnimator stateListAnimator = new StateListAnimator();
        // An empty state set matches every view state, so elevation is animated to 0 in all
        // states.
        stateListAnimator.addState(new int[]{}, ObjectAnimator.ofFloat(appBarLayout, "elevation", 0));
        appBarLayout.setStateListAnimator(stateListAnimator);

        // Back on the toolbar closes this screen and returns to the caller.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Tab
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tabs are added before the selection listener exists, so the automatic selection of the
        // first tab draws nothing; the explicit plot at the end of onCreate covers it.
        addTabs();

        // The runnable is posted on the main looper, so it cannot run before onCreate returns; by
        // then chartView is assigned and the listener is registered.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // For selectedPage 0 the first tab is already selected, so this select triggers
                // only onTabReselected, which is empty; the chart drawn at the end of onCreate
                // stays.
                tabLayout.getTabAt(selectedPage).select();  // 선택된 그래프 보기
                // Scrolls the tab strip so the chosen tab is in view, since tabs beyond the first
                // few may be off screen.
                tabLayout.setScrollPosition(selectedPage, 0, true);
            }
        }, 100);

        // Each branch passes the data key, a starting y bound, an end bound of 0, a tick step and
        // a unit label, then applies that tab's colour to the divider and indicator.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Resets both date views first, so a tab with no matching record keeps the empty
                // placeholder; plotBodyGraph writes dates only for weight-category records.
                prevDateView.setText(context.getResources().getString(R.string.graph_empty));
                nextDateView.setText(context.getResources().getString(R.string.graph_empty));

                // Positions follow the add order in addTabs: 0 to 5 body metrics, 6 and 7 glucose,
                // 8 and 9 blood pressure.
                switch (tab.getPosition()) {
                    case 0:
                        // Weight uses a step of 5 between y ticks; the start value 50 only matters
                        // when the first record is not of category weight.
                        plotBodyGraph("weight_value", 50, 0, 5, context.getResources().getString(R.string.weight_unit_kg));
                        tabDivider.setBackgroundColor(context.getResources().getColor(R.color.graph_color_0));
                        tabLayout.setSelectedTabIndicatorColor(context.getResources().getColor(R.color.graph_color_0));
                        break;
                    case 1:
                        // Body fat uses a step of 5; its value is derived per record, not read
                        // directly.
                        plotBodyGraph("body_fat_value", 3, 0, 5, context.getResources().getString(R.string.unit_percent));
                        tabDivider.setBackgroundColor(context.getResources().getColor(R.color.graph_color_1));
                        tabLayout.setSelectedTabIndicatorColor(context.getResources().getColor(R.color.graph_color_1));
                        break;
                    case 2:
                        // Visceral fat uses a step of 1 and an empty unit label, so its tick
                        // labels and average unit are bare numbers.
                        plotBodyGraph("visceral_fat_value", 3, 0, 1, "");
                        tabDivider.setBackgroundColor(context.getResources().getColor(R.color.graph_color_2));
                        tabLayout.setSelectedTabIndicatorColor(context.getResources().getColor(R.color.graph_color_2));
                        break;
                    case 3:
                        // Body water and muscle share a step of 2 and the percent label.
                        plotBodyGraph("body_water_value", 25, 0, 2, context.getResources().getString(R.string.unit_percent));
                        tabDivider.setBackgroundColor(context.getResources().getColor(R.color.graph_color_3));
                        tabLayout.setSelectedTabIndicatorColor(context.getResources().getColor(R.color.graph_color_3));
                        break;
                    case 4:
                        plotBodyGraph("muscle_value", 25, 0, 2, context.getResources().getString(R.string.unit_percent));
                        tabDivider.setBackgroundColor(context.getResources().getColor(R.color.graph_color_4));
                        tabLayout.setSelectedTabIndicatorColor(context.getResources().getColor(R.color.graph_color_4));
                        break;
                    case 5:
                        // Bone passes a start value of 0 and a step of 1, with the kg label.
                        plotBodyGraph("bone_value", 0, 0, 1, context.getResources().getString(R.string.weight_unit_kg));
                        tabDivider.setBackgroundColor(context.getResources().getColor(R.color.graph_color_5));
                        tabLayout.setSelectedTabIndicatorColor(context.getResources().getColor(R.color.graph_color_5));
                        break;
                    case 6:
                        // Glucose tabs pass an empty label, so y ticks show plain numbers while
                        // avgUnitView still gets mg/dL from plotGlucoseGraph.
                        plotGlucoseGraph("glucose_before", 25, 0, 25, "");
                        tabDivider.setBackgroundColor(context.getResources().getColor(R.color.graph_color_6));
                        tabLayout.setSelectedTabIndicatorColor(context.getResources().getColor(R.color.graph_color_6));
                        break;
                    case 7:
                        plotGlucoseGraph("glucose_after", 25, 0, 25, "");
                        tabDivider.setBackgroundColor(context.getResources().getColor(R.color.graph_color_7));
                        tabLayout.setSelectedTabIndicatorColor(context.getResources().getColor(R.color.graph_color_7));
                        break;
                    case 8:
                        // Blood pressure tabs pass an empty label the same way;
                        // plotBloodPressureGraph sets mmHg for the average unit.
                        plotBloodPressureGraph("blood_pressure_sys", 25, 0, 25, "");
                        tabDivider.setBackgroundColor(context.getResources().getColor(R.color.graph_color_8));
                        tabLayout.setSelectedTabIndicatorColor(context.getResources().getColor(R.color.graph_color_8));
                        break;
                    case 9:
                        plotBloodPressureGraph("blood_pressure_dia", 25, 0, 25, "");
                        tabDivider.setBackgroundColor(context.getResources().getColor(R.color.graph_color_9));
                        tabLayout.setSelectedTabIndicatorColor(context.getResources().getColor(R.color.graph_color_9));
                        break;

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Assigned here, after the listener setup but before the first plot call, which is the
        // earliest code that uses it.
        chartView = (CustomLineChartView) findViewById(R.id.detail_chart);
        // Draws the weight graph directly, since the first tab was selected before any listener
        // was attached.
        plotBodyGraph("weight_value", 50, 0, 5, context.getResources().getString(R.string.weight_unit_kg));
        tabDivider.setBackgroundColor(context.getResources().getColor(R.color.graph_color_0));
        tabLayout.setSelectedTabIndicatorColor(context.getResources().getColor(R.color.graph_color_0));
    }

    // 초기 Default 그래프
    private void plotBodyGraph(String target, int startValue, int endValue, int unit, String unitLabel) {
        // The field is shared by all three plot methods, so it must be reset here or the previous
        // tab's total would leak in.
        valueSum = 0;
        List<Line> chartLineSeries = new ArrayList<>();
        List<AxisValue> axisXValues = new ArrayList<>();
        List<AxisValue> axisYValues = new ArrayList<>();
        List<PointValue> valueList = new ArrayList<PointValue>(); // 그래프에 들어가는 data
        List<PointValue> averageValueList = new ArrayList<PointValue>(); // 그래프에 들어가는 data 평균치

        // Declared outside the loop, so a record of another category sets it back to "0"
        // explicitly in the else branch.
        String tempValue = "0";
        int lineColor = Color.parseColor("#000000");
        // Groups thousands and keeps at most two decimals, e.g. 70.666 formats as "70.67".
        NumberFormat nf = new DecimalFormat("###,###.##");

        // Counts records that give no point; i - skippedCount then gives consecutive x positions
        // for the points that are plotted.
        int skippedCount = 0;
        // Every record goes through the loop, including other categories and zero values, so the
        // counts and x positions depend on list order.
        for (int i=0; i<weightRecords.size(); i++) {
            // Value selection, colour and the date views apply only to weight-category records.
            if (weightRecords.get(i).category.equals("weight")) {
                if (target.equals("weight_value")) {
                    tempValue = BodyIndexCalculator.formatTenths(weightRecords.get(i).weightValue);
                    // The colour is set on every matching record but is constant per target, so
                    // the last write decides it.
                    lineColor = context.getResources().getColor(R.color.graph_color_0);

                } else if (target.equals("body_fat_value")) {
                    // Body fat is not read directly. It is derived from bodyFatValue,
                    // visceralFatValue and the profile's gender.
                    tempValue = BodyIndexCalculator.formatLeanMass(weightRecords.get(i).bodyFatValue, weightRecords.get(i).visceralFatValue, profile.gender);
                    lineColor = context.getResources().getColor(R.color.graph_color_1);

                } else if (target.equals("visceral_fat_value")) {
                    // Each field is passed through formatTenths, and the returned string must
                    // parse as a float for the range and sum steps below.
                    tempValue = BodyIndexCalculator.formatTenths(weightRecords.get(i).visceralFatValue);
                    lineColor = context.getResources().getColor(R.color.graph_color_2);

                } else if (target.equals("body_water_value")) {
                    tempValue = BodyIndexCalculator.formatTenths(weightRecords.get(i).bodyWaterValue);
                    lineColor = context.getResources().getColor(R.color.graph_color_3);

                } else if (target.equals("muscle_value")) {
                    tempValue = BodyIndexCalculator.formatTenths(weightRecords.get(i).muscleValue);
                    lineColor = context.getResources().getColor(R.color.graph_color_4);

                } else if (target.equals("bone_value")) {
                    tempValue = BodyIndexCalculator.formatTenths(weightRecords.get(i).boneValue);
                    lineColor = context.getResources().getColor(R.color.graph_color_5);

                } else {
                    // Only reached with an unknown target string; the record then counts as
                    // skipped.
                    tempValue = "0";   // 측정 데이터가 없을 경우 default
                }

                // 첫/끝 날짜 표시
                if (i == 0) {
                    // The dates and the y seed are set only when record 0 itself is a weight
                    // record; otherwise the caller's startValue and endValue stay as the starting
                    // range.
                    prevDateView.setText(DateImageUtils.formatMonthDay(weightRecords.get(i).inputDate));
                    nextDateView.setText(DateImageUtils.formatMonthDay(weightRecords.get(i).inputDate));
                    // 첫 y값 설정
                    startValue = (int) Float.parseFloat(tempValue) - unit;
                    // Seeds the range around the first value, replacing the parameters; e.g.
                    // "70.2" with unit 5 gives startValue 65 and endValue 75, since the cast
                    // truncates 70.2 to 70.
                    endValue = (int) Float.parseFloat(tempValue) + unit;
                } else {
                    // Overwritten on each later record, so it ends with the date of the last
                    // weight record in list order.
                    nextDateView.setText(DateImageUtils.formatMonthDay(weightRecords.get(i).inputDate));
                }
            } else {
                // A record of another category is treated like a skipped reading and also raises
                // skippedCount below.
                tempValue = "0";
            }

            // "0" is the skip marker: a record whose value string is exactly "0" is left out of
            // the points and counted in skippedCount.
            if (!tempValue.equals("0")) {
                // The label is the formatted string, so the point shows the same text that was
                // parsed.
                valueList.add(new PointValue(i - skippedCount, Float.parseFloat(tempValue)).setLabel(tempValue));
                // One x-axis label per plotted point, at the same x as its point, showing the
                // record date.
                axisXValues.add(new AxisValue(i - skippedCount).setLabel(DateImageUtils.formatMonthDay(weightRecords.get(i).inputDate)));

            } else {
                // E.g. values "70.2", "0", "71.0" give points at x 0 and 1, with skippedCount 1.
                skippedCount++;
            }

            // y축의 범위를 유효한 값 기준으로
            if (!tempValue.equals("0") && startValue > Float.parseFloat(tempValue) - unit) {
                // Lowers the bottom bound to one step below a smaller value; "0" values are
                // excluded here so they cannot pull the axis down to zero.
                startValue = (int) Float.parseFloat(tempValue) - unit;
            }

            // Raises the top bound to one step above a larger value; e.g. endValue 75 and "78.4"
            // with unit 5 give Math.round(83.4) = 83.
            if (endValue < Float.parseFloat(tempValue) + unit) {
                // Rounds to nearest here, while the lower bound truncates, so bounds can differ by
                // one from the exact value plus or minus the step.
                endValue = Math.round(Float.parseFloat(tempValue) + unit);
            }

            // Skipped records add 0, so the sum covers the plotted values only.
            valueSum = valueSum + Float.parseFloat(tempValue);
        }
        // Stored for avgUnitView; the tick labels below use the parameter directly.
        this.unitLabel = unitLabel;

        // 그래프 데이터
        Line series = new Line(valueList);
        // The colour from the last matching record; black stays if no record matched.
        series.setColor(lineColor); // 그래프선 색상
        series.setShape(ValueShape.CIRCLE);    // 그래프 포인트 모양
        series.setHasLabels(true); // 그래프 포인트 라벨 보이게
        // False means straight segments between points rather than smoothed curves.
        series.setCubic(false); // 그래프선 점선으로
        series.setSquare(false); // 그래프 포인트 동그란 원으로
        series.setPointRadius(4);    // 그래프 포인트 크기
        series.setHasLines(true); // 라인을 보랜다
        series.setHasPoints(true); // 포인트 핸들링 보이게하랜다.
        series.setFilled(true); // 면적을 채운다

        // The data line goes first and the average line second; the average then divides valueSum
        // by the plotted count, clamped to at least 1 so an empty chart shows 0 and not NaN.
        chartLineSeries.add(series);    // add data

        // 그래프 데이터 평균치
        float averageValue = valueSum / Math.max(weightRecords.size() - skippedCount, 1);

        // All three points share averageValue, so this series draws flat. The second x is half a
        // step past the last plotted point at n - skippedCount - 1. The third uses integer division,
        // so 7 plotted points put it at x 3.
        averageValueList.add(new PointValue(-skippedCount - 0.5f, averageValue).setLabel(nf.format(averageValue)));
        // With skipped records the first point sits left of -0.5, e.g. x -2.5 for two skipped, so
        // the flat line reaches past the left edge of the viewport.
        averageValueList.add(new PointValue(weightRecords.size() - skippedCount + 0.5f, averageValue).setLabel(nf.format(averageValue)));
        averageValueList.add(new PointValue((weightRecords.size() - skippedCount) / 2, averageValue).setLabel(nf.format(averageValue)));

        // Drawn with square points and a stroke width of 1 so it reads differently from the filled
        // data line.
        Line averageSeries = new Line(averageValueList);
        averageSeries.setColor(context.getResources().getColor(R.color.value_very_high_color));
        averageSeries.setCubic(false); // 그래프선 점선으로
        averageSeries.setSquare(true); // 그래프 포인트 네모로
        series.setHasLines(true); // 라인을 보이게 한다
        averageSeries.setHasPoints(true); // 포인트 핸들링 보이게하게 한다.
        averageSeries.setFilled(false); // 면적을 채우지 않는다
        averageSeries.setStrokeWidth(1); // 그래프선 굵기

        chartLineSeries.add(averageSeries); // add data

        // 전체 그래프 데이터
        chartData = new LineChartData(chartLineSeries);

        // With records, ticks run from one step below startValue to one step above endValue; e.g.
        // 65 and 83 with step 5 give 60, 65 up to 85, since 90 passes 88.
        if (weightRecords.size() > 0) {
            // The step must be positive or this loop never ends; every tab passes at least 1.
            for (int tick = startValue - unit; tick <= endValue + unit; tick = tick + unit) {
                axisYValues.add(new AxisValue(tick).setLabel(tick + unitLabel));   // Y축에 들어가는 표시들을 만든다
            }
        } else {
            // With no records the ticks start at 0; every caller passes endValue 0, so this yields
            // one tick at 0.
            for (int tick = 0; tick <= endValue; tick+=unit) {
                axisYValues.add(new AxisValue(tick).setLabel(tick + ""));
            }
        }

        Axis axisX = new Axis(axisXValues);
        Axis axisY = new Axis(axisYValues).setHasLines(true);

        axisX.setTextColor(Color.BLACK);   // x-Axis 텍스트 색상
        axisX.setLineColor(Color.BLACK);   // x-Axis 색상
        axisX.setMaxLabelChars(5);                 // x-Axis 줄의 갯수
        axisX.setTextSize(12);                // x-Axis 텍스트 크기

        axisY.setTextColor(Color.BLACK);   // y-Axis 텍스트 색상
        axisY.setLineColor(Color.BLACK);   // y-Axis 색상
        axisY.setMaxLabelChars(5);                 // y-Axis 줄의 갯수
        axisY.setTextSize(12);                // y-Axis 텍스트 크기

        chartData.setAxisXBottom(axisX);     // set x-Axis data
        chartData.setAxisYLeft(axisY);     // set y-Axis data
        chartData.setValueLabelsTextColor(Color.BLACK);   // 배경색
        chartData.setValueLabelBackgroundAuto(false); // x축이 상단으로부터 표시될지 아닐지 terrible naming
        chartData.setValueLabelBackgroundEnabled(false); // y축이 오른쪽으로부터 표시될지 아닐지 terrible nameing
        // Sets the fill base to negative infinity, so the filled area is not tied to y = 0.
        chartData.setBaseValue(Float.NEGATIVE_INFINITY);   // y축의 선이 어디서부터 시작할지 결정한다.

        chartView.setLineChartData(chartData);  // set chart data
        chartView.setZoomType(lecho.lib.hellocharts.gesture.ZoomType.HORIZONTAL);     // 주로 x축으로 확대가 된다.
        chartView.setValueSelectionEnabled(true);   // 값이 선택이 되면 tooltip이 보여진다.
        // With automatic calculation off, the library keeps the viewports set below and does not
        // fit them to the data.
        chartView.setViewportCalculationEnabled(false); // 만약 false 하면, x, y축의 값들을 강제로 지정할 수 있다.

        // One step below startValue, clamped at 0 so the chart never shows negative values; e.g.
        // 65 with step 5 gives 60.
        int bottomValue = startValue - unit;
        if (bottomValue <= 0) {
            bottomValue = 0;
        }

        Viewport v;
        Viewport v2;
        // Viewport arguments are left, top, right, bottom; the top adds one step and 1 more above
        // endValue, e.g. 83 + 5 + 1 = 89.
        if (weightRecords.size() > 0) {
            // The maximum area spans x from half a step before the first point to half a step
            // after the last plotted point.
            v = new Viewport(-0.5f, endValue + unit + 1, weightRecords.size() - skippedCount - 0.5f, bottomValue);
            // The initial view shows x -0.5 to 7, about eight points; the user pans or zooms
            // horizontally to reach the rest.
            v2 = new Viewport(-0.5f, endValue + unit + 1, 7, bottomValue);
        } else {
            // With an empty list both viewports use 0 and endValue as the vertical range.
            v = new Viewport(-0.5f, endValue, weightRecords.size(), 0);
            v2 = new Viewport(-0.5f, endValue, 7, 0);
        }
        // The maximum viewport is set before the current one, so the current one is limited to the
        // full data range.
        chartView.setMaximumViewport(v);
        chartView.setCurrentViewport(v2);
        chartView.startDataAnimation();

        // Counts plotted points, not records, because skipped and other-category records are
        // subtracted.
        dataCountView.setText(String.valueOf(weightRecords.size() - skippedCount));
        avgValueView.setText(nf.format(averageValue));
        avgUnitView.setText(this.unitLabel);
    }

    // 혈당 그래프
    private void plotGlucoseGraph(String target, int startValue, int endValue, int unit, String unitLabel) {
        // Reset because the shared field still holds the total from the last drawn tab.
        valueSum = 0;
        List<Line> chartLineSeries = new ArrayList<>();
        List<AxisValue> axisXValues = new ArrayList<>();
        List<AxisValue> axisYValues = new ArrayList<>();
        List<PointValue> valueList = new ArrayList<PointValue>(); // 그래프에 들어가는 data
        List<PointValue> averageValueList = new ArrayList<PointValue>(); // 그래프에 들어가는 data 평균치
        int lineColor = Color.parseColor("#000000");
        NumberFormat nf = new DecimalFormat("###,###.##");

        // Here only glucose-category records that fall outside the chosen meal timing raise this
        // count.
        int skippedCount = 0;

        // The two flags mark the first matching reading, so the date and y seed come from it and
        // not from record 0.
        boolean beforeMealSeen = false;
        boolean afterMealSeen = false;

        // x positions stay consecutive only while every record here has category "glucose", since
        // other records neither add a point nor raise skippedCount.
        for (int i=0; i<glucoseRecords.size(); i++) {
            // Declared per iteration, unlike the body and blood pressure loops, so each record
            // starts as "0".
            String tempValue = "0";
            // Non-glucose records skip the point and count steps but still reach the range and sum
            // steps as "0".
            if (glucoseRecords.get(i).category.equals("glucose")) {
                if (target.equals("glucose_before")) {
                    // glucoseEvent "0" marks before-meal readings and "1" after-meal ones. Readings
                    // with the other timing are left out of this tab.
                    if (glucoseRecords.get(i).glucoseEvent.equals("0")) {
                        // 식전
                        tempValue = glucoseRecords.get(i).glucoseValue;
                        // The raw stored string is used, so only exactly "0" is skipped; a value
                        // like "0.0" would be plotted at 0.
                        lineColor = context.getResources().getColor(R.color.graph_color_6);

                        // On the first before-meal reading, seeds both dates and the y range; e.g.
                        // "110" with step 25 gives startValue 85 and endValue 135.
                        if (!beforeMealSeen) {
                            beforeMealSeen = true;
                            // 첫 날짜 표시
                            prevDateView.setText(DateImageUtils.formatMonthDay(glucoseRecords.get(i).inputDate));
                            nextDateView.setText(DateImageUtils.formatMonthDay(glucoseRecords.get(i).inputDate));
                            // 첫 y값 설정
                            startValue = (int) Float.parseFloat(tempValue) - unit;
                            endValue = (int) Float.parseFloat(tempValue) + unit;
                        } else {
                            nextDateView.setText(DateImageUtils.formatMonthDay(glucoseRecords.get(i).inputDate));
                        }
                    } else {
                        // Readings of the other timing are skipped for this tab and counted below.
                        tempValue = "0";   // 측정 데이터가 없을 경우 default
                    }

                } else if (target.equals("glucose_after")) {
                    // Mirrors the before-meal branch for after-meal readings.
                    if (glucoseRecords.get(i).glucoseEvent.equals("1")) {
                        // 식후
                        tempValue = glucoseRecords.get(i).glucoseValue;
                        lineColor = context.getResources().getColor(R.color.graph_color_7);
                        // Tracked separately from beforeMealSeen, though a single call only ever
                        // uses one of the two.
                        if (!afterMealSeen) {
                            afterMealSeen = true;
                            // 첫 날짜 표시
                            prevDateView.setText(DateImageUtils.formatMonthDay(glucoseRecords.get(i).inputDate));
                            nextDateView.setText(DateImageUtils.formatMonthDay(glucoseRecords.get(i).inputDate));
                            // 첫 y값 설정
                            startValue = (int) Float.parseFloat(tempValue) - unit;
                            endValue = (int) Float.parseFloat(tempValue) + unit;
                        } else {
                            nextDateView.setText(DateImageUtils.formatMonthDay(glucoseRecords.get(i).inputDate));
                        }
                    } else {
                        tempValue = "0";
                    }
                }

                // Points and skip counting happen inside the category branch here, unlike
                // plotBodyGraph, which checks after it.
                if (!tempValue.equals("0")) {
                    valueList.add(new PointValue(i - skippedCount, Float.parseFloat(tempValue)).setLabel(tempValue));
                    axisXValues.add(new AxisValue(i - skippedCount).setLabel(DateImageUtils.formatMonthDay(glucoseRecords.get(i).inputDate)));

                } else {
                    skippedCount++;
                }
            } else {
                // Keeps "0" for the range and sum steps, so a non-glucose record adds nothing to
                // valueSum.
                tempValue = "0";
            }

            // y축의 범위를 유효한 값 기준으로
            if (!tempValue.equals("0") && startValue > Float.parseFloat(tempValue) - unit) {
                // The same range rules as the body graph; with no matching reading, the upper
                // check raises endValue from 0 to the step, e.g. 25, giving ticks 0, 25 and 50.
                startValue = (int) Float.parseFloat(tempValue) - unit;
            }

            // Runs for "0" too, so it can lift endValue to at least one step even when nothing is
            // plotted.
            if (endValue < Float.parseFloat(tempValue) + unit) {
                endValue = Math.round(Float.parseFloat(tempValue) + unit);
            }

            // Adds 0 for skipped and non-glucose records.
            valueSum = valueSum + Float.parseFloat(tempValue);

        }
        // The unitLabel parameter is ignored for this field; the average always shows mg/dL, while
        // the tick labels still use the parameter.
        this.unitLabel = context.getResources().getString(R.string.unit_mg_dl);

        // 그래프 데이터
        Line series = new Line(valueList);
        series.setColor(lineColor); // 그래프선 색상
        series.setShape(ValueShape.CIRCLE);    // 그래프 포인트 모양
        series.setHasLabels(true); // 그래프 포인트 라벨 보이게
        series.setCubic(false); // 그래프선 점선으로
        series.setSquare(false); // 그래프 포인트 동그란 원으로
        series.setPointRadius(4);    // 그래프 포인트 크기
        series.setHasLines(true); // 라인을 보랜다
        series.setHasPoints(true); // 포인트 핸들링 보이게하랜다.
        series.setFilled(true); // 면적을 채운다

        chartLineSeries.add(series);    // add data

        // 그래프 데이터 평균치
        float averageValue = valueSum / Math.max(glucoseRecords.size() - skippedCount, 1);

        // averageValue is the sum over plotted readings divided by the clamped count; e.g. 100 and
        // 120 with one skipped reading out of three give 110.
        averageValueList.add(new PointValue(-skippedCount - 0.5f, averageValue).setLabel(nf.format(averageValue)));
        averageValueList.add(new PointValue(glucoseRecords.size() - skippedCount + 0.5f, averageValue).setLabel(nf.format(averageValue)));
        averageValueList.add(new PointValue((glucoseRecords.size() - skippedCount) / 2, averageValue).setLabel(nf.format(averageValue)));

        Line averageSeries = new Line(averageValueList);
        averageSeries.setColor(context.getResources().getColor(R.color.value_very_high_color));
        averageSeries.setCubic(false); // 그래프선 점선으로
        averageSeries.setSquare(true); // 그래프 포인트 네모로
        series.setHasLines(true); // 라인을 보이게 한다
        averageSeries.setHasPoints(true); // 포인트 핸들링 보이게하게 한다.
        averageSeries.setFilled(false); // 면적을 채우지 않는다
        averageSeries.setStrokeWidth(1); // 그래프선 굵기

        chartLineSeries.add(averageSeries); // add data

        // 전체 그래프 데이터
        chartData = new LineChartData(chartLineSeries);

        // The non-empty branch runs whenever any glucose record exists, even if none matches the
        // chosen timing.
        if (glucoseRecords.size() > 0) {
            for (int tick = startValue - unit; tick <= endValue + unit; tick = tick + unit) {
                axisYValues.add(new AxisValue(tick).setLabel(tick + unitLabel));   // Y축에 들어가는 표시들을 만든다
            }
        } else {
            for (int tick = 0; tick <= endValue; tick+=unit) {
                axisYValues.add(new AxisValue(tick).setLabel(tick + ""));
            }
        }

        Axis axisX = new Axis(axisXValues);
        Axis axisY = new Axis(axisYValues).setHasLines(true);
        axisX.setTextColor(Color.BLACK); // 텍스트 색상
        axisX.setLineColor(Color.BLACK); // 축 선 색상
        axisX.setMaxLabelChars(5); // 라벨 갯수
        axisX.setTextSize(12); // 크기
        axisY.setTextColor(Color.BLACK); // 텍스트 색상
        axisY.setLineColor(Color.BLACK); // 축 선 색상
        axisY.setMaxLabelChars(5); // 라벨 갯수
        axisY.setTextSize(12); // 크기

        chartData.setAxisXBottom(axisX);
        chartData.setAxisYLeft(axisY);
        chartData.setValueLabelsTextColor(Color.BLACK);
        chartData.setValueLabelBackgroundAuto(false); // x축이 상단으로부터 표시될지 아닐지 terrible naming
        chartData.setValueLabelBackgroundEnabled(false); // y축이 오른쪽으로부터 표시될지 아닐지 terrible nameing
        chartData.setBaseValue(Float.NEGATIVE_INFINITY);   // y축의 선이 어디서부터 시작할지 결정한다.

        chartView.setLineChartData(chartData);  // set chart data
        chartView.setZoomType(lecho.lib.hellocharts.gesture.ZoomType.HORIZONTAL);     // 주로 x축으로 확대가 된다.
        chartView.setValueSelectionEnabled(true);   // 값이 선택이 되면 tooltip이 보여진다.
        chartView.setViewportCalculationEnabled(false); // 만약 false 하면, x, y축의 값들을 강제로 지정할 수 있다.

        int bottomValue = startValue - unit;
        if (bottomValue <= 0) {
            bottomValue = 0;
        }

        Viewport v;
        Viewport v2;
        // The maximum right edge follows the plotted count, so with no matching reading it is -0.5
        // and the maximum viewport has zero width.
        if (glucoseRecords.size() > 0) {
            v = new Viewport(-0.5f, endValue + unit + 1, glucoseRecords.size() - skippedCount - 0.5f, bottomValue);
            v2 = new Viewport(-0.5f, endValue + unit + 1, 7, bottomValue);
        } else {
            v = new Viewport(-0.5f, endValue, glucoseRecords.size(), 0);
            v2 = new Viewport(-0.5f, endValue, 7, 0);
        }
        chartView.setMaximumViewport(v);
        chartView.setCurrentViewport(v2);
        chartView.startDataAnimation();

        // Non-glucose records, if any, would be counted here since they never raise skippedCount.
        dataCountView.setText(String.valueOf(glucoseRecords.size() - skippedCount));
        avgValueView.setText(nf.format(averageValue));
        avgUnitView.setText(this.unitLabel);
    }

    // 혈압 그래프
    private void plotBloodPressureGraph(String target, int startValue, int endValue, int unit, String unitLabel) {
        // Reset so the sum covers only this tab's readings.
        valueSum = 0;
        List<Line> chartLineSeries = new ArrayList<>();
        List<AxisValue> axisXValues = new ArrayList<>();
        List<AxisValue> axisYValues = new ArrayList<>();
        List<PointValue> valueList = new ArrayList<PointValue>(); // 그래프에 들어가는 data
        List<PointValue> averageValueList = new ArrayList<PointValue>(); // 그래프에 들어가는 data 평균치
        // Declared outside the loop as in plotBodyGraph; each record sets it before use.
        String tempValue = "0";
        int lineColor = Color.parseColor("#000000");
        NumberFormat nf = new DecimalFormat("###,###.##");

        int skippedCount = 0;

        // Each record gives one value, systolic or diastolic by target, from the same list.
        for (int i=0; i<bloodPressureRecords.size(); i++) {
            // Point and skip handling sit inside this branch, so other-category records give no
            // point and no skip count.
            if (bloodPressureRecords.get(i).category.equals("blood_pressure")) {
                if (target.equals("blood_pressure_sys")) {
                    // The stored string is used as is; it must parse as a float for the range and
                    // sum steps.
                    tempValue = bloodPressureRecords.get(i).bpSysValue;
                    lineColor = context.getResources().getColor(R.color.graph_color_8);

                } else if (target.equals("blood_pressure_dia")) {
                    // Same record list as the systolic tab, so both tabs share dates and x
                    // positions when no values are skipped.
                    tempValue = bloodPressureRecords.get(i).bpDiaValue;
                    lineColor = context.getResources().getColor(R.color.graph_color_9);

                } else {
                    tempValue = "0";   // 측정 데이터가 없을 경우 default
                }

                // 첫/끝 날짜 표시
                if (i == 0) {
                    // Record 0 seeds the range whatever its value; a "0" there gives startValue
                    // minus one step and endValue one step, which later values can only widen.
                    prevDateView.setText(DateImageUtils.formatMonthDay(bloodPressureRecords.get(i).inputDate));
                    nextDateView.setText(DateImageUtils.formatMonthDay(bloodPressureRecords.get(i).inputDate));
                    // 첫 y값 설정
                    startValue = (int) Float.parseFloat(tempValue) - unit;
                    // Seeds the top one step above the first value; e.g. "120" with step 25 gives
                    // 145 and a start of 95.
                    endValue = (int) Float.parseFloat(tempValue) + unit;
                } else {
                    nextDateView.setText(DateImageUtils.formatMonthDay(bloodPressureRecords.get(i).inputDate));
                }

                // Only the exact string "0" is skipped; a reading stored otherwise is plotted.
                if (!tempValue.equals("0")) {
                    valueList.add(new PointValue(i - skippedCount, Float.parseFloat(tempValue)).setLabel(tempValue));
                    axisXValues.add(new AxisValue(i - skippedCount).setLabel(DateImageUtils.formatMonthDay(bloodPressureRecords.get(i).inputDate)));

                } else {
                    skippedCount++;
                }
            } else {
                // Keeps "0" so the range and sum steps treat the record as absent.
                tempValue = "0";
            }

            // y축의 범위를 유효한 값 기준으로
            if (!tempValue.equals("0") && startValue > Float.parseFloat(tempValue) - unit) {
                startValue = (int) Float.parseFloat(tempValue) - unit;
            }

            // Top bound grows to one step above the largest value, rounded to nearest.
            if (endValue < Float.parseFloat(tempValue) + unit) {
                endValue = Math.round(Float.parseFloat(tempValue) + unit);
            }

            // Adds 0 for skipped records, so the total covers plotted readings only.
            valueSum = valueSum + Float.parseFloat(tempValue);

        }
        // The average unit is always mmHg, while the tick labels use the empty parameter.
        this.unitLabel = context.getResources().getString(R.string.unit_mmhg);

        // 그래프 데이터
        Line series = new Line(valueList);
        series.setColor(lineColor); // 그래프선 색상
        series.setShape(ValueShape.CIRCLE);    // 그래프 포인트 모양
        series.setHasLabels(true); // 그래프 포인트 라벨 보이게
        series.setCubic(false); // 그래프선 점선으로
        series.setSquare(false); // 그래프 포인트 동그란 원으로
        series.setPointRadius(4);    // 그래프 포인트 크기
        series.setHasLines(true); // 라인을 보랜다
        series.setHasPoints(true); // 포인트 핸들링 보이게하랜다.
        series.setFilled(true); // 면적을 채운다

        chartLineSeries.add(series);    // add data

        // 그래프 데이터 평균치
        float averageValue = valueSum / Math.max(bloodPressureRecords.size() - skippedCount, 1);

        // averageValue uses the plotted count clamped to 1; e.g. 120 and 130 with nothing skipped
        // give 125.
        averageValueList.add(new PointValue(-skippedCount - 0.5f, averageValue).setLabel(nf.format(averageValue)));
        averageValueList.add(new PointValue(bloodPressureRecords.size() - skippedCount + 0.5f, averageValue).setLabel(nf.format(averageValue)));
        averageValueList.add(new PointValue((bloodPressureRecords.size() - skippedCount) / 2, averageValue)
                .setLabel(nf.format(averageValue)));

        Line averageSeries = new Line(averageValueList);
        averageSeries.setColor(context.getResources().getColor(R.color.value_very_high_color));
        averageSeries.setCubic(false); // 그래프선 점선으로
        averageSeries.setSquare(true); // 그래프 포인트 네모로
        series.setHasLines(true); // 라인을 보이게 한다
        averageSeries.setHasPoints(true); // 포인트 핸들링 보이게하게 한다.
        averageSeries.setFilled(false); // 면적을 채우지 않는다
        averageSeries.setStrokeWidth(1); // 그래프선 굵기

        chartLineSeries.add(averageSeries); // add data

        // 전체 그래프 데이터
        chartData = new LineChartData(chartLineSeries);

        // Ticks step by 25 from one step below the bottom bound; e.g. 95 to 145 gives 70, 95 up to
        // 170.
        if (bloodPressureRecords.size() > 0) {
            for (int tick = startValue - unit; tick <= endValue + unit; tick = tick + unit) {
                axisYValues.add(new AxisValue(tick).setLabel(tick + unitLabel));   // Y축에 들어가는 표시들을 만든다
            }
        } else {
            for (int tick = 0; tick <= endValue; tick+=unit) {
                axisYValues.add(new AxisValue(tick).setLabel(tick + ""));
            }
        }

        Axis axisX = new Axis(axisXValues);
        Axis axisY = new Axis(axisYValues).setHasLines(true);
        axisX.setTextColor(Color.BLACK); // 텍스트 색상
        axisX.setLineColor(Color.BLACK); // 축 선 색상
        axisX.setMaxLabelChars(5); // 라벨 갯수
        axisX.setTextSize(12); // 크기
        axisY.setTextColor(Color.BLACK); // 텍스트 색상
        axisY.setLineColor(Color.BLACK); // 축 선 색상
        axisY.setMaxLabelChars(5); // 라벨 갯수
        axisY.setTextSize(12); // 크기

        chartData.setAxisXBottom(axisX);
        chartData.setAxisYLeft(axisY);
        chartData.setValueLabelsTextColor(Color.BLACK);
        chartData.setValueLabelBackgroundAuto(false); // x축이 상단으로부터 표시될지 아닐지 terrible naming
        chartData.setValueLabelBackgroundEnabled(false); // y축이 오른쪽으로부터 표시될지 아닐지 terrible nameing
        chartData.setBaseValue(Float.NEGATIVE_INFINITY);   // y축의 선이 어디서부터 시작할지 결정한다.

        chartView.setLineChartData(chartData);  // set chart data
        chartView.setZoomType(lecho.lib.hellocharts.gesture.ZoomType.HORIZONTAL);     // 주로 x축으로 확대가 된다.
        chartView.setValueSelectionEnabled(true);   // 값이 선택이 되면 tooltip이 보여진다.
        chartView.setViewportCalculationEnabled(false); // 만약 false 하면, x, y축의 값들을 강제로 지정할 수 있다.

        int bottomValue = startValue - unit;
        if (bottomValue <= 0) {
            bottomValue = 0;
        }

        Viewport v;
        Viewport v2;
        // Same viewport rules as the other graphs: the full span of plotted points, with an
        // initial window 7 wide.
        if (bloodPressureRecords.size() > 0) {
            v = new Viewport(-0.5f, endValue + unit + 1, bloodPressureRecords.size() - skippedCount - 0.5f, bottomValue);
            v2 = new Viewport(-0.5f, endValue + unit + 1, 7, bottomValue);
        } else {
            v = new Viewport(-0.5f, endValue, bloodPressureRecords.size(), 0);
            v2 = new Viewport(-0.5f, endValue, 7, 0);
        }
        chartView.setMaximumViewport(v);
        chartView.setCurrentViewport(v2);
        chartView.startDataAnimation();

        // Plotted reading count for the selected pressure value.
        dataCountView.setText(String.valueOf(bloodPressureRecords.size() - skippedCount));
        avgValueView.setText(nf.format(averageValue));
        avgUnitView.setText(this.unitLabel);
    }

    /**
     * Adds ten tabs in a fixed order; position i here must match case i in the selection listener.
     */
    private void addTabs() {

        // Each tab inflates the same custom_tab layout and sets its icon background and text; a
        // null parent is used because TabLayout attaches the view.
        View view1 = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        view1.findViewById(R.id.tab_icon).setBackgroundResource(R.drawable.ic_weight);
        TextView text1 = (TextView) view1.findViewById(R.id.tab_text);
        text1.setText(context.getResources().getString(R.string.log_weight));
        tabLayout.addTab(tabLayout.newTab().setCustomView(view1));

        // getLayoutInflater and LayoutInflater.from(this) both inflate with this activity's
        // context.
        View view2 = getLayoutInflater().inflate(R.layout.custom_tab, null);
        TextView text2 = (TextView) view2.findViewById(R.id.tab_text);
        text2.setText(context.getResources().getString(R.string.log_body_fat));
        view2.findViewById(R.id.tab_icon).setBackgroundResource(R.drawable.ic_body_fat);
        tabLayout.addTab(tabLayout.newTab().setCustomView(view2));

        View view3 = getLayoutInflater().inflate(R.layout.custom_tab, null);
        view3.findViewById(R.id.tab_icon).setBackgroundResource(R.drawable.ic_visceral_fat);
        TextView text3 = (TextView) view3.findViewById(R.id.tab_text);
        text3.setText(context.getResources().getString(R.string.log_visceral_fat));
        tabLayout.addTab(tabLayout.newTab().setCustomView(view3));

        View view4 = getLayoutInflater().inflate(R.layout.custom_tab, null);
        view4.findViewById(R.id.tab_icon).setBackgroundResource(R.drawable.ic_body_water);
        TextView text4 = (TextView) view4.findViewById(R.id.tab_text);
        text4.setText(context.getResources().getString(R.string.log_body_water));
        tabLayout.addTab(tabLayout.newTab().setCustomView(view4));

        View view5 = getLayoutInflater().inflate(R.layout.custom_tab, null);
        view5.findViewById(R.id.tab_icon).setBackgroundResource(R.drawable.ic_muscle);
        TextView text5 = (TextView) view5.findViewById(R.id.tab_text);
        text5.setText(context.getResources().getString(R.string.log_muscle));
        tabLayout.addTab(tabLayout.newTab().setCustomView(view5));

        View view6 = getLayoutInflater().inflate(R.layout.custom_tab, null);
        view6.findViewById(R.id.tab_icon).setBackgroundResource(R.drawable.ic_bone);
        TextView text6 = (TextView) view6.findViewById(R.id.tab_text);
        text6.setText(context.getResources().getString(R.string.log_bone));
        tabLayout.addTab(tabLayout.newTab().setCustomView(view6));

        View view7 = getLayoutInflater().inflate(R.layout.custom_tab, null);
        view7.findViewById(R.id.tab_icon).setBackgroundResource(R.drawable.ic_glucose_before);
        TextView text7 = (TextView) view7.findViewById(R.id.tab_text);
        text7.setText(context.getResources().getString(R.string.log_glucose_before));
        tabLayout.addTab(tabLayout.newTab().setCustomView(view7));

        View view8 = getLayoutInflater().inflate(R.layout.custom_tab, null);
        view8.findViewById(R.id.tab_icon).setBackgroundResource(R.drawable.ic_glucose_after);
        TextView text8 = (TextView) view8.findViewById(R.id.tab_text);
        text8.setText(context.getResources().getString(R.string.log_glucose_after));
        tabLayout.addTab(tabLayout.newTab().setCustomView(view8));

        View view9 = getLayoutInflater().inflate(R.layout.custom_tab, null);
        view9.findViewById(R.id.tab_icon).setBackgroundResource(R.drawable.ic_blood_pressure_sys);
        TextView text9 = (TextView) view9.findViewById(R.id.tab_text);
        text9.setText(context.getResources().getString(R.string.log_blood_pressure_sys));
        tabLayout.addTab(tabLayout.newTab().setCustomView(view9));

        View view10 = getLayoutInflater().inflate(R.layout.custom_tab, null);
        view10.findViewById(R.id.tab_icon).setBackgroundResource(R.drawable.ic_blood_pressure_dia);
        TextView text10 = (TextView) view10.findViewById(R.id.tab_text);
        text10.setText(context.getResources().getString(R.string.log_blood_pressure_dia));
        // Last tab, position 9, the diastolic blood pressure graph.
        tabLayout.addTab(tabLayout.newTab().setCustomView(view10));
    }
}
