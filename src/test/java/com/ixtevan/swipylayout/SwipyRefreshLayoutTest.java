/*
 * Checks, under Robolectric, that a SwipyRefreshLayout reports the direction of each long enough
 * pull to its OnRefreshListener. The layout gets one clickable child filling it and a fixed 300 by
 * 600 size. A drag helper then sends it synthetic touch sequences directly through
 * dispatchTouchEvent. The test expects a downward pull to report TOP, an upward pull to report
 * BOTTOM and a short drag to report nothing.
 */
package com.ixtevan.swipylayout;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwipyRefreshLayoutTest {

    /**
     * Sends one DOWN at fromY, then ten MOVE events at even steps toward toY, 10 ms apart, then an
     * UP at toY 120 ms after the DOWN, all at x 100; for 100 to 400 the moves land at 130, 160 and
     * so on up to 400.
     */
    private static void drag(View view, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE,
                    100, fromY + (toY - fromY) * step / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void pullPastAnEdgeOfTheContentReportsThatEdge() {
        SwipyRefreshLayout layout = new SwipyRefreshLayout(RuntimeEnvironment.getApplication(), null);
        // Clickable, as a list is: the layout has to take the drag over from it.
        View content = new View(RuntimeEnvironment.getApplication());
        content.setClickable(true);
        layout.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Without measure and layout a view has zero size, so the drags would have no bounds to
        // fall inside.
        layout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 300, 600);
        // Captured by the listener below, it records every direction passed to onRefresh, in the
        // order received.
        final List<SwipyRefreshLayoutDirection> pulls = new ArrayList<>();
        layout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                pulls.add(direction);
            }
        });

        // A 300 px drag downward, starting a sixth of the way down; the test expects it to report
        // TOP.
        drag(layout, 100, 400);
        layout.setRefreshing(false);
        // A 300 px drag upward, starting near the bottom; the test expects it to report BOTTOM.
        drag(layout, 500, 200);
        layout.setRefreshing(false);
        drag(layout, 300, 330); // too short to refresh

        // Exactly two entries in order, so a third would mean the 30 px drag also fired.
        assertEquals(Arrays.asList(SwipyRefreshLayoutDirection.TOP, SwipyRefreshLayoutDirection.BOTTOM), pulls);
    }
}
