/*
 * Checks that a tap on the DentitionUI chart reports, through its Handler, the tooth number under
 * the finger. The chart is laid out at 320 by 200 and taps are sent straight to it. The expected
 * numbers run 1 to 16 left to right across the top half, then 17 to 32 right to left across the
 * bottom half.
 */
package com.ixtevan.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DentitionUITest {

    /**
     * A DOWN and an UP at the same point 50 ms apart, with no moves between them.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tapReportsTheUniversalNumberOfTheToothUnderIt() {
        DentitionUI chart = new DentitionUI(RuntimeEnvironment.getApplication(), null);
        final List<Integer> teeth = new ArrayList<>();
        chart.setHandler(new DentitionUI.Handler() {
            @Override
            public void onToothClicked(int toothNumber) {
                teeth.add(toothNumber);
            }
        });
        chart.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 320, 200);

        // 16 columns of 20 px; the upper jaw is the top half.
        tap(chart, 5, 40);    // upper, leftmost
        // 150 / 20 is 7.5, so column index 7 (140 to 160 px), the eighth column, and tooth 8.
        tap(chart, 150, 40);  // upper, eighth column
        tap(chart, 315, 40);  // upper, rightmost
        tap(chart, 315, 160); // lower, rightmost
        // 170 / 20 is 8.5, so column index 8; the lower row counts down from 32 at the left,
        // giving 32 - 8 = 24.
        tap(chart, 170, 160); // lower, ninth column
        tap(chart, 5, 160);   // lower, leftmost

        // Upper taps expect index + 1 (0 to 1, 7 to 8, 15 to 16) and lower taps expect 32 - index
        // (15 to 17, 8 to 24, 0 to 32).
        assertEquals(Arrays.asList(1, 8, 16, 17, 24, 32), teeth);
    }
}
