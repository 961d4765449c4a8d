/*
 * Drives the help FAQ reached from the navigation drawer and checks it against
 * stubs/server/data/faq_list.txt, which holds one entry per line as a tab-separated title and
 * answer. The single test empties the local FAQ table and opens the screen, then expands the first
 * group. It then pulls to refresh and expects the table to be refilled, edits a stored title and
 * reopens the screen offline, and finally refreshes against an unreachable URL. Each stage depends
 * on the table the previous stage left behind, so the steps cannot be reordered.
 */
package com.ixtevan.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.ixtevan.MainActivity;
import com.ixtevan.R;
import com.ixtevan.Screens;
import com.ixtevan.db.DBHelper;
import com.ixtevan.utils.URLClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** The FAQ from the drawer's help: the stand-in's entries, kept in the local table for offline use. */
@RunWith(RobolectricTestRunner.class)
public class FaqTest {

    /**
     * Opens the FAQ through the drawer's help item, which also waits for the screen to settle. It
     * then unwraps the pull-to-refresh wrapper to reach the inner ExpandableListView, which owns
     * the adapter and the expanded state.
     */
    private static ExpandableListView faq(MainActivity main) {
        MainScreenTest.drawer(main, R.id.help);
        return ((PullToRefreshExpandableListView) main.findViewById(R.id.fragment_faq_expantable_list)).getRefreshableView();
    }

    /** A finger dragging the list up from its bottom edge and letting go. */
    private static void pullUp(View view) {
        long at = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // Starting 5 px above the bottom keeps the down event inside the view's bounds.
        float y = view.getHeight() - 5f;
        view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0));
        // Forty moves spaced 10 ms and 10 px apart carry the touch from y to y - 400. On an
        // 800-px-tall view that is 795 to 395, and the up event lands on that last point, so the
        // drag is one continuous upward gesture.
        for (int i = 1; i <= 40; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(at, at + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 500, MotionEvent.ACTION_UP, x, y - 400, 0));
    }

    @Test
    public void faqShowsTheServerEntriesExpandsOneRefreshesAndWorksOfflineFromTheLocalTable() throws Exception {
        List<String> entries = Files.readAllLines(Paths.get("stubs/server/data/faq_list.txt"));
        MainActivity main = MainScreenTest.logIn("faq");
        DBHelper db = new DBHelper(main);
        // With the table emptied first, whatever the list shows can only have come from the server
        // fetch, not from rows an earlier run left behind.
        db.onDelete(DBHelper.mTableFaq, null, null);
        ExpandableListView list = faq(main);
        assertEquals("FAQ", main.mTextViewTitle.getText().toString());
        assertEquals(View.GONE, main.mLinearLayoutBottom.getVisibility());
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(entries.size(), adapter.getGroupCount());
        // Group 0 must be the title from the file's first line, so the adapter keeps the file's
        // order.
        assertEquals(entries.get(0).split("\t")[0], adapter.getGroup(0));
        // A click at position 0 on the first visible row opens group 0, and its first child must
        // be the text after the tab.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(list.isGroupExpanded(0));
        assertEquals(entries.get(0).split("\t")[1], adapter.getChild(0, 0));

        // Emptying the table again before the pull means the row count that follows proves the
        // refresh wrote every entry back.
        db.onDelete(DBHelper.mTableFaq, null, null);
        pullUp(main.findViewById(R.id.fragment_faq_expantable_list));
        Screens.settle(1000);
        assertEquals(entries.size(), db.read("select * from " + DBHelper.mTableFaq).get_Listholder().size());
        assertEquals(entries.size(), list.getExpandableListAdapter().getGroupCount());

        // Renaming the row whose server FAQ id is "1" gives a title that exists only on the phone;
        // the offline read below expects it as group 0.
        ContentValues title = new ContentValues();
        title.put(DBHelper.mFieldTitle, "Kept on the phone");
        db.updateRecord(DBHelper.mTableFaq, title, DBHelper.mFieldServerFaqId + "=?", new String[]{"1"});
        Screens.network(false);
        // Reopening the FAQ with the network off means the list can only be built from the local
        // table.
        adapter = faq(main).getExpandableListAdapter();
        assertEquals(entries.size(), adapter.getGroupCount());
        assertEquals("Kept on the phone", adapter.getGroup(0));

        Screens.network(true);
        // GET_FAQ_LIST is a static field that outlives this test, so the real URL is saved here
        // and restored in finally even if the pull throws.
        String server = URLClass.GET_FAQ_LIST;
        URLClass.GET_FAQ_LIST = Screens.unreachable();
        try {
            pullUp(main.findViewById(R.id.fragment_faq_expantable_list));
            Screens.settle(1000);
        } finally {
            URLClass.GET_FAQ_LIST = server;
        }
        // This adapter belongs to the offline reopening, so a failed refresh must leave its group
        // count unchanged.
        assertEquals(entries.size(), adapter.getGroupCount());
    }
}
