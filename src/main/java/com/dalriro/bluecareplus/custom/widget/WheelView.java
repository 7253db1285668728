/*
 * A vertical LinearLayout that always holds five item views around currentItem and shifts them
 * with scrollTo by scrollOffset pixels. Touch moves and Scroller steps both pass through doScroll,
 * which turns every half item of offset into an item change, rebuilds the views through refresh
 * and reports the change with indexes as strings. On release, a fast drag starts a fling whose
 * steps run in scrollStep on the animation timer; a slow release, or the end of the fling, snaps
 * back by the leftover offset. The wheel shows nothing and ignores touch until setViewAdapter is
 * called.
 */
package com.dalriro.bluecareplus.custom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.dalriro.bluecareplus.custom.widget.adapter.AbstractWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of adapter items with the current item in the middle. Dragging moves the items;
 * each time the middle passes half an item, the current item changes and the changing listeners
 * hear the old and new index. On release the wheel flings on and then snaps to the nearest item.
 */
public class WheelView extends LinearLayout {
    /**
     * Odd, so currentItem sits in the middle with two items above and two below.
     */
    private static final int VISIBLE_ITEMS = 5;
    /**
     * Milliseconds for snaps and for animated scrollToItem moves.
     */
    private static final int SCROLL_DURATION = 400;

    private AbstractWheelAdapter viewAdapter;
    private int currentItem = 0;

    // Pixels the items are moved down from their rest position, less than half an item
    private int scrollOffset = 0;

    private Scroller scroller;
    /**
     * Scroller position at the last step; flings and startScrolling both start from 0, so each
     * step applies only the difference.
     */
    private int lastScrollY;
    private float lastTouchY;
    private VelocityTracker velocityTracker;
    private int minFlingVelocity;

    private List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int y = scroller.getCurrY();
                // The Scroller gives a position measured from 0; the difference since the last
                // step is the movement to apply.
                doScroll(y - lastScrollY);
                lastScrollY = y;
                // Reposts itself until the Scroller reports it has finished.
                postOnAnimation(this);
            } else if (scrollOffset != 0) {
                // The fling has stopped between two items: snap to the nearer one.
                startScrolling(-scrollOffset);
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        scroller = new Scroller(context);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public WheelView(Context context) {
        this(context, null);
    }

    public void setViewAdapter(AbstractWheelAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        refresh();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves to the item at once. An index outside the adapter is clamped to its first or last item.
     */
    public void setCurrentItem(String index) {
        // Any fling or snap is stopped first so its next step cannot move away from the new item.
        stopScrolling();
        scrollOffset = 0;
        scrollTo(0, 0);
        // Throws NumberFormatException for non-numeric text. With 300 items, "400" becomes 299 and
        // "-3" becomes 0.
        int item = Integer.parseInt(index);
        if (viewAdapter != null) {
            item = Math.max(0, Math.min(item, viewAdapter.getItemsCount() - 1));
        }
        // Listeners hear of it only when the item differs from the current one.
        changeItem(item);
    }

    /**
     * Scrolls to the item. Animated, the listeners hear each item passed on the way; before the
     * wheel has been laid out the move is made at once.
     */
    public void scrollToItem(String index, boolean animated) {
        // There is no clamping here; an animated move past either end stops at the first or last
        // item because doScroll clamps.
        int item = Integer.parseInt(index);
        if (item == currentItem) {
            return;
        }
        int itemHeight = getItemHeight();
        if (!animated || itemHeight == 0) {
            setCurrentItem(index);
            return;
        }
        // Pixel distance, positive to move down toward earlier items: from item 10 to 7 with 40 px
        // items and offset 5, (10 - 7) * 40 - 5 = 115.
        startScrolling((currentItem - item) * itemHeight - scrollOffset);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    /**
     * Builds the item views again, so the adapter can restyle them.
     */
    public void refresh() {
        // The old views are kept and handed back as convertView, so the adapter can reuse them by
        // position.
        List<View> oldViews = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            oldViews.add(getChildAt(i));
        }
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        for (int i = 0; i < VISIBLE_ITEMS; i++) {
            // Positions run from currentItem - 2 to currentItem + 2; with currentItem 0, positions
            // -2 and -1 get empty items, so item 0 stays in the middle.
            int index = currentItem - VISIBLE_ITEMS / 2 + i;
            View convertView = i < oldViews.size() ? oldViews.get(i) : null;
            View view;
            if (index >= 0 && index < viewAdapter.getItemsCount()) {
                view = viewAdapter.getItem(index, convertView, this);
            } else {
                view = viewAdapter.getEmptyItem(convertView, this);
            }
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopScrolling();
                lastTouchY = event.getY();
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Truncation keeps the fraction in lastTouchY, because only the whole pixels moved
                // are added back.
                int delta = (int) (event.getY() - lastTouchY);
                if (delta != 0) {
                    doScroll(delta);
                    lastTouchY += delta;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                // Recycled on every release or cancel; a new tracker is obtained on the next
                // event.
                velocityTracker.recycle();
                velocityTracker = null;
                // A cancel never flings; it only snaps.
                if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(velocity) > minFlingVelocity) {
                    lastScrollY = 0;
                    // No real bounds are given, because doScroll enforces the wheel's ends and
                    // forces the Scroller to finish there.
                    scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    postOnAnimation(scrollStep);
                } else if (scrollOffset != 0) {
                    startScrolling(-scrollOffset);
                }
                break;
        }
        return true;
    }

    private int getItemHeight() {
        // Measured from the first child, so it is 0 before layout, and callers treat 0 as not laid
        // out yet.
        return getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
    }

    private void startScrolling(int distance) {
        stopScrolling();
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, distance, SCROLL_DURATION);
        postOnAnimation(scrollStep);
    }

    private void stopScrolling() {
        scroller.forceFinished(true);
        removeCallbacks(scrollStep);
    }

    /**
     * Moves the items down by delta pixels (up when negative). Moving down brings earlier items to
     * the middle. The wheel stops at its first and last item.
     */
    private void doScroll(int delta) {
        int itemHeight = getItemHeight();
        if (itemHeight == 0 || viewAdapter == null) {
            return;
        }
        scrollOffset += delta;

        // Rounds the offset to whole items. With itemHeight 40, currentItem 10 and offset 25,
        // round(0.625) = 1 gives item 9, and the offset becomes 25 - 40 = -15.
        int item = currentItem - Math.round((float) scrollOffset / itemHeight);
        int last = viewAdapter.getItemsCount() - 1;
        item = Math.max(0, Math.min(item, last));
        scrollOffset -= (currentItem - item) * itemHeight;
        // At either end, a push further outward is cut to zero and any fling is stopped.
        if ((item == 0 && scrollOffset > 0) || (item == last && scrollOffset < 0)) {
            scrollOffset = 0;
            scroller.forceFinished(true);
        }

        if (item != currentItem) {
            changeItem(item);
        }
        // Negated because scrollTo moves the content the opposite way; a positive offset has to
        // show the items lower.
        scrollTo(0, -scrollOffset);
    }

    private void changeItem(int item) {
        int oldItem = currentItem;
        currentItem = item;
        refresh();
        if (oldItem != item) {
            // Loops over a copy, so a listener can add listeners while it is being called.
            for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, String.valueOf(oldItem), String.valueOf(item));
            }
        }
    }
}
