/*
 * Tests the daily report page: clinic gives a fresh unsubscribed user one treatment and one
 * patient on the server, and appointment books that patient on fixed dates, so the expected rows
 * do not depend on today. row scrolls to a position and reads its six text views, pull sends a
 * drag of touch events over the swipe layout to load the next page or start over, and count reads
 * the adapter's size. The tests cover ten-row paging, the per-day counts and income, the
 * drill-down into FragmentAllReport for one day, and the offline message followed by a reload once
 * online.
 */
package com.ixtevan.fragment;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixtevan.MainActivity;
import com.ixtevan.R;
import com.ixtevan.Screens;
import com.ixtevan.services.JSONParser;
import com.ixtevan.utils.URLClass;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** D5 and D6: the daily report page, its paging and its drill-down to a day's appointments. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	private final JSONParser parser = new JSONParser();
	private MainActivity main;
	private String user, patient, treatment;

	/** A user with a patient and an 800 Rs treatment on the stand-in. */
	private void clinic(String name) throws Exception {
		// Not subscribed, so the report page is reachable without a subscription.
		user = Pages.user(name, false);
		// Treatment Scaling at price "800" and time "1"; the report's income comes from the 1200
		// given when completing, not from this price.
		treatment = new JSONObject(parser.AddTreatment(URLClass.ADD_Treatment, user, "", "Scaling", "Cleaning", "800", "1", false))
				.getString("treatment_id");
		patient = new JSONObject(parser.AddPatient(URLClass.ADD_PATIENT, user, "", "Ravi", "Kumar", "9876500001", "", "", "", "0",
				"", "", false)).getString("patient_id");
	}

	private String appointment(String date, String time) throws Exception {
		// Books with status "N", which the report counts in the same column as rescheduled ones.
		return new JSONObject(parser.AddAppointment(URLClass.ADD_APPOINTMENT, user, patient, date, time, "N", treatment))
				.getString("appointment_id");
	}

	/** On 03-03-2030: one completed for 1200 Rs, one cancelled, one rescheduled and one new. */
	private void busyDay() throws Exception {
		// Completed at 1200, so that day's income reads Rs 1200.
		parser.CompleteAppointment(URLClass.ADD_APPOINTMENT, user, appointment("03-03-2030", "9:00 AM"), patient, "C", treatment,
				"1200", "03-03-2030", "9:00 AM");
		// The deleted one is counted as cancelled.
		parser.DeleteAppointment(URLClass.DELETE_APPOINTMENT, appointment("03-03-2030", "10:00 AM"));
		// Moved to 1:30 PM with status R on the same day.
		parser.EditAppointment(URLClass.EDIT_APPOINTMENT, appointment("03-03-2030", "11:00 AM"), user, patient, treatment,
				"03-03-2030", "1:30 PM", "R");
		// Left as new; together the four give total 4, completed 1, pending 2 (R and N), cancelled
		// 1.
		appointment("03-03-2030", "12:00 PM");
	}

	private RecyclerView list() {
		return Screens.shown(main, R.id.fragment_report_list_recycle_view);
	}

	/** The texts of the report row at this position: date, total, complete, pending, cancel, income. */
	private String row(int position) {
		// findViewByPosition returns null for a row that is not laid out, so the list is scrolled
		// there first.
		list().scrollToPosition(position);
		Screens.settle(300);
		View row = list().getLayoutManager().findViewByPosition(position);
		StringBuilder out = new StringBuilder();
		for (int id : new int[]{R.id.report_item_list_title, R.id.report_item_textview_total_appointment,
				R.id.report_item_textview_completed, R.id.report_item_textview_reschedule, R.id.report_item_textview_cancel,
				R.id.report_item_textview_total_income}) {
			out.append(((TextView) row.findViewById(id)).getText()).append(',');
		}
		return out.toString();
	}

	/** Drags a finger down (pull at the top) or up (pull at the bottom) over the report list. */
	private void pull(boolean down) {
		View layout = Screens.shown(main, R.id.fragment_report_list_swipyrefreshlayout);
		// Down drags from y 50 to 350, up from 300 to 0, both at x 100; the ten moves step evenly,
		// so the fifth move of a pull down is at 50 + 300 * 5 / 10 = 200.
		float from = down ? 50 : 300, to = down ? 350 : 0;
		long now = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, from, 0));
		for (int step = 1; step <= 10; step++) {
			// Each move is 10 ms after the last, and the ACTION_UP comes at 120 ms.
			layout.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE, 100, from + (to - from) * step / 10, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, 100, to, 0));
		Screens.settle(1500);
	}

	private int count() {
		// The adapter is null until the page first fills the list, which counts as 0 rows.
		return list().getAdapter() == null ? 0 : list().getAdapter().getItemCount();
	}

	@Test
	public void oneRowADayWithItsCounts_pullUpAddsTheNextPage_pullDownStartsAgain() throws Exception {
		clinic("reportpages");
		busyDay();
		// Eleven April days plus the busy day make 12 report days, more than one page of 10.
		for (int day = 10; day <= 20; day++) {
			appointment(day + "-04-2030", "9:00 AM");
		}
		main = Pages.open("reportpages", R.id.activity_main_img_bottom_report);
		assertEquals("Report", main.mTextViewTitle.getText().toString());
		assertEquals(10, count());
		// Newest day first, so position 0 is 20-04-2030 with one appointment, pending and no
		// income.
		assertEquals("Status [20-04-2030],1,0,1,0,Rs 0,", row(0));

		// Scrolling to the last row first puts the list at its bottom so the upward pull loads the
		// next page, adding 10-04 and 03-03 for 12 rows.
		row(9);
		pull(false);
		assertEquals(12, count());
		assertEquals("Status [03-03-2030],4,1,2,1,Rs 1200,", row(11));

		// Back at the top, a downward pull starts over at the first 10 rows.
		row(0);
		pull(true);
		assertEquals(10, count());
	}

	@Test
	public void totalCompleteAndCancelBlocksOpenThatDaysAppointments() throws Exception {
		clinic("reportdrill");
		busyDay();
		main = Pages.open("reportdrill", R.id.activity_main_img_bottom_report);
		// The day's screen lists appointments by time with the price shown as "-" when hidden, and
		// the completed and cancelled blocks list only their own status.
		String[] shown = {
				"Appointments [03-03-2030];Ravi Kumar,09:00 AM,-,Completed,;Ravi Kumar,10:00 AM,-,Cancelled,;"
						+ "Ravi Kumar,12:00 PM,-,New,;Ravi Kumar,01:30 PM,-,Reschedule,;",
				"Completed [03-03-2030];Ravi Kumar,09:00 AM,Rs 1200,Completed,;",
				"Cancelled [03-03-2030];Ravi Kumar,10:00 AM,-,Cancelled,;"};
		int[] blocks = {R.id.report_item_textview_linearlayout_appointment, R.id.report_item_textview_linearlayout_completed,
				R.id.report_item_textview_linearlayout_cancel};
		for (int i = 0; i < blocks.length; i++) {
			// Position 0 is the only day, 03-03-2030, and each block's click opens a new screen
			// for it.
			list().getLayoutManager().findViewByPosition(0).findViewById(blocks[i]).performClick();
			FragmentAllReport day = Screens.open(Screens.next(main));
			Screens.settle(1500);
			assertEquals(shown[i], ((TextView) day.findViewById(R.id.activity_all_report_textview_title)).getText() + ";"
					+ Pages.rows(day, R.id.activity_all_report_recycle_view, R.id.raw_all_report_textview_name,
					R.id.raw_all_report_textview_time, R.id.raw_all_report_textview_price, R.id.raw_all_report_textview_status));
		}
	}

	@Test
	public void offlineTheReportAsksForDataAndAPullStopsSoTheNextPullOnlineLoads() throws Exception {
		clinic("reportoffline");
		appointment("05-05-2030", "9:00 AM");
		// Logs in to the appointment page while online; the report page is first opened after the
		// network goes off.
		main = Pages.open("reportoffline", R.id.activity_main_img_bottom_appointment);
		Screens.network(false);
		main.findViewById(R.id.activity_main_img_bottom_report).performClick();
		Screens.settle(1500);
		TextView empty = Screens.shown(main, R.id.fragment_report_list_emptyview);
		assertEquals("Please turn on mobile data for daily reports.", empty.getText().toString());

		// The offline pull has to end its refresh so that the next pull, made online, is taken and
		// loads the single day.
		pull(true);
		Screens.network(true);
		pull(true);
		assertEquals(1, count());
		assertEquals("Status [05-05-2030],1,0,1,0,Rs 0,", row(0));
	}
}
