/*
 * Checks the dentition chart and the notes screens, which run as separate activities reached one
 * from another. The screen field holds the activity being driven, and next() opens whichever
 * activity it started last. Tooth colours are read by drawing the chart onto a Canvas that records
 * filled round rects, and taps are touch events aimed at a computed column and jaw. Notes are
 * seeded through JSONParser and read back from the server through serverNotes. The third test
 * works offline and then syncs.
 */
package com.ixtevan.patients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.ixtevan.R;
import com.ixtevan.Screens;
import com.ixtevan.db.DBHelper;
import com.ixtevan.services.JSONParser;
import com.ixtevan.utils.URLClass;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** Jobs P9 and P10: the dentition chart and the notes of a tooth or of the whole mouth. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest extends PatientScreens {

    /**
     * ARGB fills the chart paints. RED matches the server string "#ffc0392b" sent online and
     * "#C0392B" after an offline sync drops alpha and lower case.
     */
    private static final int WHITE = 0xFFFFFFFF, RED = 0xFFC0392B, YELLOW = 0xFFDFB03B, GREEN = 0xFF16A085, BLUE = 0xFF3599DC;

    /**
     * The activity the helpers act on, which each navigation step reassigns.
     */
    private Activity screen;
    /**
     * The default zone is saved here so that zoneBack can restore it after the offline test
     * changes it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void zoneBack() {
        TimeZone.setDefault(zone);
    }

    /** Opens the next screen the current one started and lets it load. */
    private Intent next() {
        // getNextStartedActivity consumes the intent, so each started screen can be opened only
        // once.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        screen = Screens.open(intent);
        Screens.settle(1500);
        return intent;
    }

    /** The first patient's chart, reached from the patient's screen. */
    private void chart() {
        openPatient().findViewById(R.id.fragment_add_patient_dental_notes).performClick();
        // The patient screen is a page of main, so next() must read main's started intents.
        screen = main;
        next();
    }

    /** The fill colour the chart gives each tooth, tooth 1 first. */
    private List<Integer> teeth() {
        final List<Integer> fills = new ArrayList<>();
        // Only FILL round rects are recorded, one per tooth in drawing order. The first test
        // expects 32 of them.
        screen.findViewById(R.id.dentition).draw(new Canvas() {
            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                if (paint.getStyle() == Paint.Style.FILL) {
                    fills.add(paint.getColor());
                }
            }
        });
        return fills;
    }

    /** Taps the chart where the tooth of that column (0 to 15) and jaw is drawn. */
    private void tapTooth(int column, boolean upper) {
        View chart = screen.findViewById(R.id.dentition);
        // The chart is split into 16 columns and two jaw halves. With a width of 1600, column 2
        // gives x = 1600 × 2.5 / 16 = 250. In these tests upper column c is tooth c + 1, and lower
        // column 15 is tooth 17.
        float x = chart.getWidth() * (column + 0.5f) / 16, y = chart.getHeight() * (upper ? 0.25f : 0.75f);
        long now = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // An up 20 ms after the down at the same point makes a tap. The notes list it starts is
        // then opened.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
        next();
    }

    private List<String> notes() {
        ListView list = (ListView) screen.findViewById(R.id.listNotes);
        List<String> notes = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built from the adapter rather than taken from a laid-out list, and read
            // as "Tooth : N" plus the note text.
            View row = list.getAdapter().getView(i, null, list);
            notes.add(text(row, R.id.tooth) + " " + text(row, R.id.content));
        }
        return notes;
    }

    private String serverNotes() {
        StringBuilder notes = new StringBuilder();
        // Each note becomes "tooth text colour status;", and the rows come from server, which
        // keeps only this user's rows.
        for (Map<String, String> note : server("notes")) {
            notes.append(note.get("patient_zaw_id")).append(' ').append(note.get("patient_notes")).append(' ')
                    .append(note.get("patient_notes_color")).append(' ').append(note.get("status")).append(';');
        }
        return notes.toString();
    }

    /** Taps the view that opens the note screen, writes the text, picks the colour and saves; returns the message. */
    private String note(View opener, String text, int colour) {
        // The list activity is kept so that the test can go back to it once the note screen
        // finishes.
        Activity notes = screen;
        opener.performClick();
        Intent intent = next();
        type(screen.getWindow().getDecorView(), R.id.content, text);
        // The colour argument is the id of a radio button such as R.id.red.
        screen.findViewById(colour).performClick();
        screen.findViewById(R.id.fragment_notes_add_textview_save).performClick();
        Screens.settle(1000);
        String message = Screens.alertMessage();
        ok();
        assertTrue(screen.isFinishing());
        // The result is handed to the list by hand so that it reacts as it would to the note
        // screen returning, which lets it reload.
        shadowOf(notes).receiveResult(intent, 100, new Intent());
        screen = notes;
        Screens.settle(1500);
        return message;
    }

    /** The list row at that position, as shown. */
    private View row(int position) {
        ListView list = (ListView) screen.findViewById(R.id.listNotes);
        // populateItems lays out the ListView so that getChildAt returns a real row.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    /** Leaves the notes for the chart, which opens afresh. */
    private void back() {
        screen.findViewById(R.id.fragment_notes_list_imgview_back).performClick();
        // The back image starts the chart again, and next() opens it.
        next();
    }

    @Test
    public void chartColoursEachToothByItsNotesAndOpensTheirNotes() throws Exception {
        patients("chart", true, "Rae Sun 9500");
        String patient = server("patients").get(0).get("id");
        JSONParser stand = new JSONParser();
        stand.AddPatientNotes(URLClass.ADD_PATIENT_NOTES, uid, patient, "", "3", "Cavity", "05-06-2024", "02:30 PM", false, "#ffc0392b");
        stand.AddPatientNotes(URLClass.ADD_PATIENT_NOTES, uid, patient, "", "30", "Crown", "05-06-2024", "02:30 PM", false, "#ff3599dc");
        // Tooth 3 gets a second note with a later date. The assertions show the chart uses its
        // yellow rather than the earlier red.
        stand.AddPatientNotes(URLClass.ADD_PATIENT_NOTES, uid, patient, "", "3", "Check", "06-06-2024", "02:30 PM", false, "#ffdfb03b");
        chart();
        List<Integer> teeth = teeth();
        assertEquals(Arrays.asList(YELLOW, BLUE), Arrays.asList(teeth.get(2), teeth.get(29)));
        teeth.removeAll(Arrays.asList(YELLOW, BLUE));
        assertEquals(30, teeth.size());
        // All 30 teeth without notes are white.
        assertEquals(Arrays.asList(WHITE), new ArrayList<>(new HashSet<>(teeth)));

        tapTooth(2, true);
        assertEquals(Arrays.asList("Tooth : 3 Cavity", "Tooth : 3 Check"), notes());
        // A tooth's list shows only that tooth's notes and offers the add button.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fragment_notes_list_imageview_addnotes).getVisibility());
        screen.onBackPressed();
        next();
        screen.findViewById(R.id.fragment_notes_zaw_imageview_notelist).performClick();
        next();
        // The whole-mouth list shows every note and hides the add button.
        assertEquals(Arrays.asList("Tooth : 3 Cavity", "Tooth : 30 Crown", "Tooth : 3 Check"), notes());
        assertEquals(View.GONE, screen.findViewById(R.id.fragment_notes_list_imageview_addnotes).getVisibility());
    }

    @Test
    public void notesAddedEditedAndDeletedGoToTheServerAndTheChart() throws Exception {
        patients("notes", true, "Tia Vo 9600");
        chart();
        tapTooth(13, true);
        View add = screen.findViewById(R.id.fragment_notes_list_imageview_addnotes);
        add.performClick();
        Activity notes = screen;
        next();
        screen.findViewById(R.id.fragment_notes_add_textview_save).performClick();
        // A blank note is refused. That note screen is finished by hand and the list restored, and
        // the next add opens a new one.
        assertEquals("Please enter notes.", Screens.alertMessage());
        screen.finish();
        screen = notes;

        assertEquals("Notes Added successfully", note(add, "Root canal", R.id.red));
        assertEquals("14 Root canal #ffc0392b Active;", serverNotes());
        assertTrue(server("notes").get(0).get("notes_date").startsWith(LocalDate.now().toString()));
        assertEquals(Arrays.asList("Tooth : 14 Root canal"), notes());
        back();
        // Index 13 is tooth 14.
        assertEquals(RED, (int) teeth().get(13));

        tapTooth(13, true);
        View row = row(0);
        Activity list = screen;
        row.performClick();
        next();
        // Opening a saved note preselects its colour.
        assertTrue(((RadioButton) screen.findViewById(R.id.red)).isChecked());
        screen.finish();
        screen = list;
        assertEquals("Notes updated successfully", note(row, "Root canal done", R.id.green));
        assertEquals("14 Root canal done #ff16a085 Active;", serverNotes());
        back();
        assertEquals(GREEN, (int) teeth().get(13));

        tapTooth(13, true);
        row(0).findViewById(R.id.remove).performClick();
        // The first OK confirms the delete and the second dismisses the result alert.
        ok();
        assertEquals("Notes Deleted Successfully", Screens.alertMessage());
        ok();
        assertEquals(0, notes().size());
        // A deleted note stays on the server with its status set to Inactive.
        assertEquals("14 Root canal done #ff16a085 Inactive;", serverNotes());
        back();
        assertEquals(WHITE, (int) teeth().get(13));
    }

    @Test
    public void offlineNotesStayOnThePhoneUntilTheSyncSendsThem() throws Exception {
        // In this zone it is about 5 pm now, whatever the hour of the run.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours((53 - ZonedDateTime.now(ZoneOffset.UTC).getHour()) % 24 - 12)));
        patients("offlinenotes", true, "Uma Wu 9700");
        // The network is off before the chart opens, so the notes are saved only on the phone.
        Screens.network(false);
        chart();
        tapTooth(15, false);
        View add = screen.findViewById(R.id.fragment_notes_list_imageview_addnotes);
        assertEquals("Notes Added successfully", note(add, "Chip", R.id.blue));
        assertEquals("Notes Added successfully", note(add, "Stain", R.id.yellow));
        back();
        assertEquals("", serverNotes());
        sync();
        // The synced colours arrive as upper-case RGB without alpha, unlike the lower-case ARGB
        // sent online.
        assertEquals("17 Chip #3599DC Active;17 Stain #DFB03B Active;", serverNotes());
        // Characters 11 to 13 are the hour. The zone set above puts local time near 17:00: at 03
        // UTC, (53 − 3) % 24 − 12 = −10, giving 17, and "17" compares as at least "12".
        assertTrue(server("notes").get(0).get("notes_date").substring(11, 13).compareTo("12") >= 0);

        Screens.network(false);
        tapTooth(15, false);
        assertEquals("Notes updated successfully", note(row(0), "Chipped", R.id.blue));
        row(1).findViewById(R.id.remove).performClick();
        ok();
        // These two OKs are the delete confirmation and the result alert.
        ok();
        assertEquals(Arrays.asList("Tooth : 17 Chipped"), notes());
        back();
        Screens.network(true);
        tapTooth(15, false);
        // Going back online without a sync still shows only the phone's edited state.
        assertEquals(Arrays.asList("Tooth : 17 Chipped"), notes());
        Screens.assertAfternoon(DBHelper.mTablePatientNotes);
        back();
        // Index 16 is tooth 17, now blue from the edited note.
        assertEquals(BLUE, (int) teeth().get(16));
        sync();
        // The sync sends both the edit and the offline delete, which the server keeps as Inactive.
        assertEquals("17 Chipped #3599DC Active;17 Stain #DFB03B Inactive;", serverNotes());
    }

    /** Back online, the toolbar's Sync sends what was kept on the phone. */
    private void sync() {
        // The network is turned on before Sync because the offline test leaves it off.
        Screens.network(true);
        Screens.sync(main);
    }
}
