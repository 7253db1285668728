/*
 * Walks the meal flow end to end with Robolectric: from the log list's add menu to the meal
 * screen, into the food picker, and back, then checks what UserDataStore holds under the food
 * category. Child screens are started by hand from the intents their parents requested. returnTo
 * feeds each child's result back to its parent, so the steps must run in the order open, act,
 * finish, returnTo. foodIntent and addIntent keep the intents those results are matched against.
 * Calorie figures are checked as the screens format them, with two decimals.
 */
package com.dalriro.bluecareplus.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalriro.bluecareplus.AppFlow;
import com.dalriro.bluecareplus.R;
import com.dalriro.bluecareplus.database.UserDataStore;
import com.dalriro.bluecareplus.health.DateImageUtils;
import com.dalriro.bluecareplus.model.FoodItem;
import com.dalriro.bluecareplus.model.HealthRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MealFlowTest {
    /**
     * The launched main screen, with the log list of user "1" open.
     */
    private Activity main;
    private Intent foodIntent;
    private Intent addIntent;

    /** A consented person of height 170 whose log list is open (launch, profile row, log group). */
    @Before
    public void openLogList() {
        // Creates user "1" with consent already given, so launch goes straight to the main screen.
        AppFlow.consentedProfile("1");
        main = AppFlow.launch();
        AppFlow.idle(100);
        // The profile row must be opened before the log group inside it can be clicked.
        main.findViewById(R.id.ll_show_log).performClick();
        main.findViewById(R.id.ll_log_group).performClick();
        AppFlow.idle(100);
    }

    /** The meal entry of the log list's add menu. */
    private Activity openFoodScreen() {
        main.findViewById(R.id.btn_addlog).performClick();
        // The add menu is a popup window, and idling lets it show before its content is searched.
        AppFlow.idle(300);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.rl_food_group).performClick();
        // The meal screen is started for a result, so the intent is taken from that request and
        // kept for returnTo.
        foodIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity food = AppFlow.start(foodIntent);
        AppFlow.idle(100);
        return food;
    }

    private Activity openAddFood(Activity food) {
        food.findViewById(R.id.btn_add_food).performClick();
        addIntent = shadowOf(food).getNextStartedActivityForResult().intent;
        Activity add = AppFlow.start(addIntent);
        AppFlow.idle(100);
        return add;
    }

    /** Hands the finished child's result back to the screen that started it. */
    private static void returnTo(Activity parent, Intent started, Activity child) {
        // The child must have finished itself, otherwise its result code and intent are not final.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppFlow.idle(100);
    }

    private static RecyclerView list(Activity a, int id) {
        // Idles first so a list filled by the last action has laid out its rows.
        AppFlow.idle(50);
        return (RecyclerView) a.findViewById(id);
    }

    private static View row(Activity a, int id, int position) {
        // Only rows on screen have a view holder, so a row further down needs a scroll first, as
        // the last test does.
        return list(a, id).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private ArrayList<HealthRecord> meals() {
        // Reads the stored food logs of user "1" fresh on every call.
        return new UserDataStore(AppFlow.context()).getLogs("food", "1");
    }

    @Test
    public void mealPickedFromTheAddMenuIsStoredAndListed() {
        Activity food = openFoodScreen();
        // Nothing chosen: confirm closes without a record.
        food.findViewById(R.id.btn_add_food_confirm).performClick();
        returnTo(main, foodIntent, food);
        assertTrue(meals().isEmpty());

        food = openFoodScreen();
        // 1890 is 30 × 63, and the later test's 1575 is 25 × 63. The recommendation therefore
        // scales with the activity factor, which is stored as foodActivityType.
        assertEquals("1890.00", text(food, R.id.tv_recommend_cal));
        assertEquals("0.00", text(food, R.id.tv_today_calorie));
        Activity add = openAddFood(food);
        // The picker lists nine built-in foods before any are added.
        assertEquals(9, list(add, R.id.rv_food_list).getAdapter().getItemCount());

        ((EditText) add.findViewById(R.id.et_list_search)).setText("EGG");
        // The search narrows the list to its one match, and clicking that match selects it.
        assertEquals(1, list(add, R.id.rv_food_list).getAdapter().getItemCount());
        row(add, R.id.rv_food_list, 0).performClick();
        ((EditText) add.findViewById(R.id.et_list_search)).setText("");
        row(add, R.id.rv_food_list, 0).performClick();
        // A second click on the same row removes it again, leaving only the egg selected.
        row(add, R.id.rv_food_list, 0).performClick();
        assertEquals(1, list(add, R.id.rv_select_food_list).getAdapter().getItemCount());
        // Rice and row 1 are added, making three. Tapping the last entry in the selection list
        // removes it, leaving the egg and the rice.
        row(add, R.id.rv_food_list, 0).performClick();
        row(add, R.id.rv_food_list, 1).performClick();
        assertEquals(3, list(add, R.id.rv_select_food_list).getAdapter().getItemCount());
        row(add, R.id.rv_select_food_list, 2).performClick();
        assertEquals(2, list(add, R.id.rv_select_food_list).getAdapter().getItemCount());
        add.findViewById(R.id.btn_add_confirm).performClick();
        returnTo(food, addIntent, add);

        // Boiled egg 78 and rice 273.
        assertEquals(2, list(food, R.id.rv_food_list).getAdapter().getItemCount());
        // 78 + 273 = 351, and the space left is 1890 − 351 = 1539.
        assertEquals("351.00", text(food, R.id.tv_total_calorie));
        assertEquals("1539.00", text(food, R.id.tv_space_cal));
        // Plus raises the first row's count by 0.1, so the egg becomes 78 × 1.1 = 85.8. The total
        // rises to 358.80 and the space falls to 1531.20.
        row(food, R.id.rv_food_list, 0).findViewById(R.id.btn_count_plus).performClick();
        assertEquals("1.1", ((TextView) row(food, R.id.rv_food_list, 0).findViewById(R.id.tv_food_input_count)).getText().toString());
        assertEquals("358.80", text(food, R.id.tv_total_calorie));
        assertEquals("1531.20", text(food, R.id.tv_space_cal));
        food.findViewById(R.id.btn_add_food_confirm).performClick();
        returnTo(main, foodIntent, food);

        ArrayList<HealthRecord> meals = meals();
        assertEquals(1, meals.size());
        HealthRecord meal = meals.get(0);
        // The stored name joins each food with its own kcal, one per line, in list order.
        assertEquals("Boiled egg : 85.80kcal\nCooked white rice : 273.00kcal", meal.foodName);
        assertEquals("358.80", meal.foodInputKcal);
        assertEquals("358.80", meal.foodInputSumKcal);
        assertEquals("1890.00", meal.foodTodayKcal);
        assertEquals("1531.20", meal.foodSpaceKcal);
        // The meal is stored with the default activity factor, 30.
        assertEquals("30", meal.foodActivityType);
        // The new meal appears on the log list.
        assertTrue(AppFlow.visibleTexts(main).contains(meal.foodName));
    }

    @Test
    public void laterMealThatDayKeepsTheFactorAndCountsStopAtTheirFloor() {
        // A meal already eaten today, with factor 25 and 1500 kcal, stored before the meal screen
        // opens.
        HealthRecord earlier = new HealthRecord();
        earlier.userId = "1";
        earlier.category = "food";
        earlier.inputDate = DateImageUtils.currentTimestamp();
        earlier.foodInputKcal = "1500.00";
        earlier.foodInputSumKcal = "1500.00";
        earlier.foodActivityType = "25";
        new UserDataStore(AppFlow.context()).insertLog(earlier);

        Activity food = openFoodScreen();
        Spinner spinner = (Spinner) food.findViewById(R.id.sp_select_activity);
        // The spinner stays at position 0 and disabled, while the figures use the earlier meal's
        // factor 25: 1575 is 25 × 63, and 1575 − 1500 leaves 75.
        assertEquals(0, spinner.getSelectedItemPosition());
        assertFalse(spinner.isEnabled());
        assertEquals("1500.00", text(food, R.id.tv_today_calorie));
        assertEquals("1575.00", text(food, R.id.tv_recommend_cal));
        assertEquals("75.00", text(food, R.id.tv_space_cal));
        assertEquals(View.VISIBLE, food.findViewById(R.id.tv_space_state_normal).getVisibility());

        Activity add = openAddFood(food);
        // Cooked white rice, 273 kcal, goes over.
        row(add, R.id.rv_food_list, 0).performClick();
        add.findViewById(R.id.btn_add_confirm).performClick();
        returnTo(food, addIntent, add);
        // 75 − 273 = −198, so the over label replaces the normal one.
        assertEquals("-198.00", text(food, R.id.tv_space_cal));
        assertEquals(View.VISIBLE, food.findViewById(R.id.tv_space_state_over).getVisibility());
        assertEquals(View.GONE, food.findViewById(R.id.tv_space_state_normal).getVisibility());

        // Ten presses from 1.0 would reach 0, but the count stops at 0.1 and a toast appears
        // instead.
        for (int i = 0; i < 10; i++) row(food, R.id.rv_food_list, 0).findViewById(R.id.btn_count_minus).performClick();
        assertEquals("0.1", ((TextView) row(food, R.id.rv_food_list, 0).findViewById(R.id.tv_food_input_count)).getText().toString());
        assertEquals("섭취량은 0 이하가 될 수 없습니다.", ShadowToast.getTextOfLatestToast());
        // Rice at 0.1 is 27.30 kcal, and 75 − 27.30 = 47.70, which is back under the limit.
        assertEquals("27.30", text(food, R.id.tv_total_calorie));
        assertEquals("47.70", text(food, R.id.tv_space_cal));
        assertEquals(View.VISIBLE, food.findViewById(R.id.tv_space_state_normal).getVisibility());
    }

    /** A server food may come without kcal, and the device may write decimals with a comma. */
    @Test
    public void mealWithAFoodOfNoKcalIsStoredUnderACommaLocale() {
        // The default locale is global to the JVM, so it is restored in finally for the tests that
        // follow.
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // A server food with no kcal set. The meal must count it as zero rather than fail to
            // parse it.
            FoodItem tea = new FoodItem();
            tea.type = "server";
            tea.name = "Green tea";
            new UserDataStore(AppFlow.context()).insertFood(tea);
            Activity food = openFoodScreen();
            assertEquals("1890.00", text(food, R.id.tv_recommend_cal));
            Activity add = openAddFood(food);
            ((EditText) add.findViewById(R.id.et_list_search)).setText("tea");
            row(add, R.id.rv_food_list, 0).performClick();
            add.findViewById(R.id.btn_add_confirm).performClick();
            returnTo(food, addIntent, add);
            food.findViewById(R.id.btn_add_food_confirm).performClick();
            returnTo(main, foodIntent, food);
            // Zero kcal is stored as "0.00" with a dot even under the German locale, and it leaves
            // the whole 1890 as space.
            assertEquals("0.00", meals().get(0).foodInputSumKcal);
            assertEquals("1890.00", meals().get(0).foodSpaceKcal);
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void ownFoodNeedsEveryFieldAndServerFoodsAreStoredOnce() {
        // Opens the picker's own-food dialog.
        Activity add = openAddFood(openFoodScreen());
        add.findViewById(R.id.btn_add_food).performClick();
        AppFlow.idle(100);
        // Finds the dialog through one of its buttons and takes the root view, so every field can
        // be reached.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.btn_detail_image_confirm).getRootView();
        View confirm = dialog.findViewById(R.id.btn_detail_image_confirm);
        String[] fields = {"Rice cake", "230", "100"};
        int[] ids = {R.id.et_food_name, R.id.et_food_kcal, R.id.et_food_gram};
        int[] errors = {R.string.error_input_food_name, R.string.error_input_food_kcal, R.string.error_input_food_gram};
        // Each confirm names the first empty field. Filling that field moves the error on to the
        // next one: name, then kcal, then gram.
        for (int i = 0; i < 3; i++) {
            confirm.performClick();
            assertEquals(add.getString(errors[i]), ShadowToast.getTextOfLatestToast());
            ((EditText) dialog.findViewById(ids[i])).setText(fields[i]);
        }
        confirm.performClick();
        // With all the text entered, the unit radio choice is still required.
        assertEquals(add.getString(R.string.error_input_food_unit), ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.rb_food_unit_milliliter).performClick();
        confirm.performClick();
        AppFlow.idle(100);
        // Valid input closes the dialog and adds the food as a tenth row, shown with its ml unit.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(10, list(add, R.id.rv_food_list).getAdapter().getItemCount());
        // Row 9 is off screen and has no view holder until it is scrolled into view.
        list(add, R.id.rv_food_list).scrollToPosition(9);
        assertEquals("100ml", ((TextView) row(add, R.id.rv_food_list, 9).findViewById(R.id.tv_food_gram)).getText().toString());

        add.findViewById(R.id.btn_add_server_food).performClick();
        AppFlow.idle(100);
        // Pressing the server-food button twice must not add duplicates. Five foods are added
        // once, and the store holds the same fifteen.
        add.findViewById(R.id.btn_add_server_food).performClick();
        AppFlow.idle(100);
        assertEquals(15, list(add, R.id.rv_food_list).getAdapter().getItemCount());
        assertEquals(15, new UserDataStore(AppFlow.context()).getAllFoods().size());
    }
}
