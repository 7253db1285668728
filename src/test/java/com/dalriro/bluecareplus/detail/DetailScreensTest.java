/*
 * Drives the log list through Robolectric into the body detail pager and the graph screen, and
 * checks what each one shows. Helpers from LogScreensTest seed a profile with readings and open
 * the log list. muscleDetail taps the first weight row's muscle group and follows the activity it
 * starts, and page reads a pager fragment's view. tier reduces the four tier check marks to a
 * string, while tap, dates and line read the chart screen. Each followed screen needs AppFlow.idle
 * before its views and chart data are read, so they are filled in.
 */
package com.dalriro.bluecareplus.detail;

import static com.dalriro.bluecareplus.weightlog.LogScreensTest.pageOne;
import static com.dalriro.bluecareplus.weightlog.LogScreensTest.pageTwo;
import static com.dalriro.bluecareplus.weightlog.LogScreensTest.record;
import static com.dalriro.bluecareplus.weightlog.LogScreensTest.text;
import static com.dalriro.bluecareplus.weightlog.LogScreensTest.visible;
import static com.dalriro.bluecareplus.weightlog.LogScreensTest.weight;
import static org.junit.Assert.*;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dalriro.bluecareplus.AppFlow;
import com.dalriro.bluecareplus.R;
import com.dalriro.bluecareplus.custom.chart.CustomLineChartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lecho.lib.hellocharts.model.Line;

@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {
    /**
     * Expands the first row of the second log page, then opens its muscle group. The tap order
     * matters because the muscle group lives inside the expanded row. Returns the pager of the
     * activity the tap started.
     */
    static ViewPager muscleDetail(Activity main) {
        View item = pageTwo(main).findViewHolderForAdapterPosition(0).itemView;
        item.findViewById(R.id.ll_weight_main_view).performClick();
        item.findViewById(R.id.ll_weight_log_muscle_group).performClick();
        // AppFlow.follow builds the activity the last tap started, and idle lets the pager lay out
        // its pages before the pager is read.
        Activity screen = AppFlow.follow(main);
        AppFlow.idle(100);
        return (ViewPager) screen.findViewById(R.id.detail_log_pager);
    }

    static View page(ViewPager pager, int index) {
        // Goes through the adapter's own fragment, so the index must be one the adapter has
        // created, and the view exists only once that fragment is laid out.
        return ((DetailLogActivity.LogPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /** Checks on low, normal, high, very high, as "-x--". */
    static String tier(View page) {
        // Checks run from low to high, so "-x--" means only normal is shown. isShown also needs
        // every parent to be visible.
        String shown = "";
        for (int id : new int[]{R.id.iv_check_low, R.id.iv_check_normal, R.id.iv_check_high, R.id.iv_check_very_high})
            shown += page.findViewById(id).isShown() ? "x" : "-";
        return shown;
    }

    /** A man of 56: BMI 22.9 is normal, visceral 28.0 is high, muscle 46.0 above his middle band high. */
    @Test
    public void bodyDetailShowsSixPagesWithTheTierOfEachLevel() {
        // One weight reading at 08:00 for a person born in 1970, given as the hex string the log
        // stores.
        Activity main = pageOne("19700101", weight("202401020800", "2BC"));
        ViewPager pager = muscleDetail(main);
        // Opening from the muscle group selects page 4, which is Muscle in the titles below.
        assertEquals(4, pager.getCurrentItem());
        String[] titles = {"BMI", "Body fat", "Visceral fat", "Body water", "Muscle", "Bone mass"};
        // Values are compared as the page renders them, so any change in rounding or number format
        // breaks these exact strings.
        String[] values = {"70", "-26.44", "28", "25", "46", "2.3"};
        String[] units = {"kg", "%", "", "%", "%", "kg"};
        String[] tiers = {"-x--", "x---", "--x-", "x---", "--x-", "x---"};
        for (int i = 0; i < 6; i++) {
            View page = page(pager, i);
            assertEquals(titles[i], text(page, R.id.tv_detail_category));
            assertEquals(values[i], text(page, R.id.tv_detail_value));
            assertEquals(units[i], text(page, R.id.tv_detail_unit));
            // The title is passed as the failure message, so a mismatch names its page.
            assertEquals(titles[i], tiers[i], tier(page));
        }
        View water = page(pager, 3);
        // The water page also shows the edges of its normal band for this profile.
        assertEquals("41.0 45.0", text(water, R.id.tv_low_value) + " " + text(water, R.id.tv_high_value));
    }

    static void tap(Activity screen, int tab) {
        // Clicks the custom view's parent, the tab view itself, because the tab layout selects a
        // tab on that view's click and not on the custom view's.
        TabLayout tabs = (TabLayout) screen.findViewById(R.id.tabs);
        ((View) tabs.getTabAt(tab).getCustomView().getParent()).performClick();
    }

    static String dates(Activity screen) {
        return text(screen, R.id.tv_prev_date) + " " + text(screen, R.id.tv_next_date);
    }

    static Line line(Activity screen, int index) {
        return ((CustomLineChartView) screen.findViewById(R.id.detail_chart)).getLineChartData().getLines().get(index);
    }

    /** The after-meal tab dates only after-meal readings. */
    @Test
    public void chartsPlotEachTabWithItsAverageDatesAndCount() {
        // Three weights and three glucose readings. The glucose records differ in their third
        // field, and the two marked "1" are the only ones the after-meal tab counts.
        Activity main = pageOne("19900101", weight("202401020800", "2BC"), weight("202401030800", "2D0"),
                weight("202401040800", "2E9"), record("glucose", "202401010700", "0", "100"),
                record("glucose", "202401020700", "1", "140"), record("glucose", "202401030700", "1", "160"));
        main.findViewById(R.id.ll_graph_group).performClick();
        Activity screen = AppFlow.follow(main);
        AppFlow.idle(200);
        // The first tab plots weight with three points. The average line sits at their mean,
        // 72.1667, which is shown rounded to 72.17.
        assertEquals(3, line(screen, 0).getValues().size());
        assertEquals(72.1667f, line(screen, 1).getValues().get(0).getY(), 0.001f);
        assertEquals("3", text(screen, R.id.tv_graph_data_count));
        assertEquals("72.17", text(screen, R.id.tv_graph_avg_value));
        // The date fields are the first and last plotted reading, as month/day.
        assertEquals("01/02 01/04", dates(screen));

        // Tab 7 is after-meal glucose: 140 and 160 average to 150, and the 100 reading is left
        // out, so the dates span only 01/02 to 01/03.
        tap(screen, 7);
        assertEquals("2", text(screen, R.id.tv_graph_data_count));
        assertEquals("150", text(screen, R.id.tv_graph_avg_value));
        assertEquals("01/02 01/03", dates(screen));
    }

    @Test
    public void emptyProfileShowsEmptySectionsAndAnEmptyChartTab() {
        // A profile with no readings at all.
        Activity main = pageOne("19900101");
        assertTrue(visible(main, R.id.ll_weight_empty_group) && !visible(main, R.id.ll_weight_data_group));
        assertTrue(visible(main, R.id.ll_glucose_empty_group) && visible(main, R.id.ll_blood_pressure_empty_group));
        // Each section hides its date when it has no data.
        for (int date : new int[]{R.id.tv_log_weight_date, R.id.tv_log_glucose_date, R.id.tv_log_blood_pressure_date})
            assertFalse(main.findViewById(date).isShown());
        main.findViewById(R.id.ll_graph_group).performClick();
        Activity screen = AppFlow.follow(main);
        AppFlow.idle(200);
        // Tab 8 with no data must still select and draw an empty line rather than fail.
        tap(screen, 8);
        assertEquals(8, ((TabLayout) screen.findViewById(R.id.tabs)).getSelectedTabPosition());
        assertEquals(0, line(screen, 0).getValues().size());
        assertEquals("0", text(screen, R.id.tv_graph_data_count));
        assertEquals("0", text(screen, R.id.tv_graph_avg_value));
        // With no readings, both date fields show a dash.
        assertEquals("- -", dates(screen));
    }
}
