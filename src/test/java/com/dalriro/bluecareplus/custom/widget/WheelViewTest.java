/*
 * Drives a WheelView of 300 text items with synthetic touches and programmatic scrolls, recording
 * every change its listener reports as "old>new". setUp shows the wheel in a bare activity and
 * selects "99" before listening, so each test hears only its own moves. After input, idle() runs
 * the main looper for two simulated seconds so settling scrolls finish before the checks.
 */
package com.dalriro.bluecareplus.custom.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalriro.bluecareplus.custom.widget.adapter.ArrayWheelAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {
    private WheelView wheel;
    /**
     * Filled by the listener, one entry for each step the wheel passes.
     */
    private final List<String> changes = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        wheel = new WheelView(activity);
        activity.setContentView(wheel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        String[] items = new String[300];
        // Item i holds the text of i + 1, from "1" to "300".
        for (int i = 0; i < items.length; i++) items[i] = String.valueOf(i + 1);
        wheel.setViewAdapter(new ArrayWheelAdapter<>(activity, items));
        // Set before the listener is added, as the fragments do, so it is not heard.
        wheel.setCurrentItem("99");
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView w, String oldValue, String newValue) {
                changes.add(oldValue + ">" + newValue);
            }
        });
        idle();
    }

    @Test
    public void draggingUpTwoItemsReportsEachChange() {
        // Drag distances are built from the laid-out child height, so they hold for any item size.
        int itemHeight = wheel.getChildAt(0).getHeight();
        assertTrue(itemHeight > 0);
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, 300);
        touch(MotionEvent.ACTION_MOVE, t + 500, 300 - itemHeight);
        // The drag ends a quarter item past two steps; the wheel settles that remainder away, so
        // only two changes are heard and scrollY returns to 0.
        touch(MotionEvent.ACTION_MOVE, t + 1000, 300 - 2 * itemHeight - itemHeight / 4);
        touch(MotionEvent.ACTION_UP, t + 1500, 300 - 2 * itemHeight - itemHeight / 4);
        idle();

        assertEquals(Arrays.asList("99>100", "100>101"), changes);
        assertEquals(101, wheel.getCurrentItem());
        assertEquals("102", ((TextView) wheel.getChildAt(2)).getText().toString());
        assertEquals(0, wheel.getScrollY());
    }

    @Test
    public void draggingDownStopsAtTheFirstItem() {
        wheel.setCurrentItem("1");
        changes.clear();
        int itemHeight = wheel.getChildAt(0).getHeight();
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, 100);
        // Three items' worth of downward drag yields a single change, since the wheel can move no
        // further than its first item.
        touch(MotionEvent.ACTION_MOVE, t + 500, 100 + 3 * itemHeight);
        touch(MotionEvent.ACTION_UP, t + 1000, 100 + 3 * itemHeight);
        idle();

        assertEquals(Arrays.asList("1>0"), changes);
        assertEquals(0, wheel.getCurrentItem());
    }

    @Test
    public void scrollToItemPassesEveryItemOnTheWay() {
        // An animated scroll three items back reports each item it passes, not just the end point.
        wheel.scrollToItem("96", true);
        idle();

        assertEquals(Arrays.asList("99>98", "98>97", "97>96"), changes);
        assertEquals(96, wheel.getCurrentItem());
        assertEquals(0, wheel.getScrollY());
    }

    private void touch(int action, long time, float y) {
        // The down time is one millisecond before the event time; x is fixed at 10 and only y
        // moves.
        MotionEvent event = MotionEvent.obtain(time - 1, time, action, 10, y, 0);
        wheel.dispatchTouchEvent(event);
        event.recycle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
