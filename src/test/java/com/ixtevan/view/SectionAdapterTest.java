/*
 * Checks how SectionAdapter lays sections out as flat list positions, using a subclass with
 * sections of 2, 0 and 3 rows, each with a header. The first test walks every position and checks
 * what each one shows. It also checks the items, the two view types and which positions are
 * enabled. The second test sends clicks through a HeaderListView. It expects row positions to
 * reach onRowItemClick with their section and row, while a header position adds nothing.
 */
package com.ixtevan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SectionAdapterTest {

    /** Three sections of 2, 0 and 3 rows, each with a header, as the appointment list has them. */
    static class Sections extends SectionAdapter {
        /**
         * Views are built from the Robolectric application, because the tests call getView with a
         * null parent.
         */
        final Context context = RuntimeEnvironment.getApplication();
        /**
         * Eight positions in all: 2 + 0 + 3 rows plus one header per section. The empty middle
         * section still shows its header.
         */
        final int[] rows = {2, 0, 3};
        final List<String> clickedRows = new ArrayList<>();

        @Override
        public int numberOfSections() {
            return rows.length;
        }

        @Override
        public int numberOfRows(int section) {
            return rows[section];
        }

        @Override
        public Object getRowItem(int section, int row) {
            // Items are "section:row" strings, so assertions can name a row directly.
            return section + ":" + row;
        }

        @Override
        public boolean hasSectionHeaderView(int section) {
            return true;
        }

        @Override
        public View getRowView(int section, int row, View convertView, ViewGroup parent) {
            TextView view = new TextView(context);
            view.setText("row " + section + ":" + row);
            return view;
        }

        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            TextView view = new TextView(context);
            view.setText("header " + section);
            return view;
        }

        @Override
        public void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id) {
            // Records each tap, after the base class's own handling, as "section:row".
            super.onRowItemClick(parent, view, section, row, id);
            clickedRows.add(section + ":" + row);
        }
    }

    @Test
    public void everyPositionIsOneHeaderOrRowInSectionOrder() {
        Sections adapter = new Sections();
        List<String> shown = new ArrayList<>();
        for (int position = 0; position < adapter.getCount(); position++) {
            // The subclass makes a new TextView on every call, so its text names what each
            // position holds.
            shown.add(((TextView) adapter.getView(position, null, null)).getText().toString());
        }
        assertEquals(Arrays.asList("header 0", "row 0:0", "row 0:1", "header 1",
                "header 2", "row 2:0", "row 2:1", "row 2:2"), shown);
        // Positions run header 0 at 0, rows 0:0 and 0:1 at 1 and 2, header 1 at 3, header 2 at 4,
        // then rows 2:0 to 2:2 at 5 to 7, so position 6 is row 2:1.
        assertEquals("2:1", adapter.getItem(6));
        // Position 3 is the header of the empty section, and a header has no item.
        assertNull(adapter.getItem(3));

        // Headers and rows are recycled apart, and only rows can be tapped.
        assertEquals(2, adapter.getViewTypeCount());
        assertNotEquals(adapter.getItemViewType(0), adapter.getItemViewType(1));
        // Positions 0 and 4 are both headers and 1 and 5 are both rows, so the type depends on the
        // kind of position and not on the section.
        assertEquals(adapter.getItemViewType(0), adapter.getItemViewType(4));
        assertEquals(adapter.getItemViewType(1), adapter.getItemViewType(5));
        assertFalse(adapter.isEnabled(3));
        assertTrue(adapter.isEnabled(7));
    }

    @Test
    public void tappedRowReachesOnRowItemClickWithItsSectionAndRow() {
        // The list is never measured or laid out; performItemClick is given a null view and takes
        // the flat position as both position and id.
        HeaderListView list = new HeaderListView(RuntimeEnvironment.getApplication(), null);
        Sections adapter = new Sections();
        list.setAdapter(adapter);

        // In the flat positions above, 6 is row 2:1, 2 is row 0:1 and 4 is the header of section
        // 2.
        list.performItemClick(null, 6, 6);
        list.performItemClick(null, 2, 2);
        list.performItemClick(null, 4, 4);

        // The header tap at 4 records nothing, and the two row taps keep their order.
        assertEquals(Arrays.asList("2:1", "0:1"), adapter.clickedRows);
    }
}
