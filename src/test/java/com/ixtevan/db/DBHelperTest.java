/*
 * Exercises DBHelper on the Robolectric application context. Rows inserted with insertRecord are
 * read back by raw SQL through read(), whose DataHolder lists each row as a map from column name
 * to string. A read that finds nothing or names a missing table gives an empty list. updateRecord
 * and onDelete are keyed by a "col=?" selection and return affected-row counts. A second helper
 * built later sees rows written by the first, because helpers built from the same context share
 * one database.
 */
package com.ixtevan.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    /**
     * A single application context; every helper in these tests is built from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // The offline "new patient and appointment" flow: a screen's fresh helper writes, MainActivity
    // (createDataBase, openDatabase on start) and its sync read the rows back by raw SQL.
    @Test
    public void offlineRowsAreKeptAndReadBackWithServerIdDefault() {
        DBHelper screen = new DBHelper(app);
        ContentValues client = new ContentValues();
        client.put(DBHelper.mFieldFirstName, "Ann");
        // The values the offline flow writes: "-1" as the server id and "0" as the sync flag.
        client.put(DBHelper.mFieldServerClientID, "-1");
        client.put(DBHelper.mFieldIsSync, "0");
        int clientId = screen.insertRecord(DBHelper.mTableClient, client);
        // The test treats -1 as a failed insert; any other value is the new local row id.
        assertTrue(clientId != -1);

        // Ordering by local id descending with limit 1 picks the newest row. Values come back as
        // strings, hence the comparison against String.valueOf(clientId).
        LinkedHashMap<String, String> newest = (LinkedHashMap<String, String>) screen.read("select * from "
                + DBHelper.mTableClient + " order by " + DBHelper.mFieldId + " desc limit 1").get_Listholder().get(0);
        assertEquals(String.valueOf(clientId), newest.get(DBHelper.mFieldId));

        ContentValues appointment = new ContentValues();
        // The appointment points at the client's local id, not a server id.
        appointment.put(DBHelper.mFieldAppClientID, newest.get(DBHelper.mFieldId));
        appointment.put(DBHelper.mFieldAppAppoinmentStatus, "N");
        appointment.put(DBHelper.mFieldIsSync, "0");
        assertTrue(screen.insertRecord(DBHelper.mTableClientAppointment, appointment) != -1);

        DBHelper main = new DBHelper(app);
        // Calling createDataBase after rows exist must keep them, because the unsynced query below
        // still finds the appointment.
        main.createDataBase();
        main.openDatabase();
        assertTrue(app.getDatabasePath("ClinicDb.sqlite").exists());
        DataHolder unsynced = main.read("select * from " + DBHelper.mTableClientAppointment + " where "
                + DBHelper.mFieldIsSync + " =0");
        assertEquals(1, unsynced.get_Listholder().size());
        HashMap<String, String> row = unsynced.get_Listholder().get(0);
        assertEquals(String.valueOf(clientId), row.get(DBHelper.mFieldAppClientID));
        // Columns never put take their schema defaults: "-1" for both server ids here, and null
        // for the amount.
        assertEquals("-1", row.get(DBHelper.mFieldServerAppointmnentID));
        assertEquals("-1", row.get(DBHelper.mFieldServerTreatmentId));
        assertNull(row.get(DBHelper.mFieldAmount));
    }

    @Test
    public void readWithoutRowsOrWithBadSqlGivesAnEmptyHolder() {
        DBHelper helper = new DBHelper(app);
        assertEquals(0, helper.read("select * from " + DBHelper.mTableFaq).get_Listholder().size());
        // A table that does not exist gives an empty holder instead of throwing.
        assertEquals(0, helper.read("select * from tbl_missing").get_Listholder().size());
    }

    // Soft delete by update, then the hard delete that follows a server delete: each by "col=?".
    @Test
    public void updateAndDeleteTouchOnlyTheMatchingRow() {
        DBHelper helper = new DBHelper(app);
        // Two active drugs with server ids 7 and 8, so each change below has a row it must leave
        // alone.
        for (String serverId : new String[]{"7", "8"}) {
            ContentValues drug = new ContentValues();
            drug.put(DBHelper.mFieldDrugTitle, "Drug " + serverId);
            drug.put(DBHelper.mFieldStatus, "Active");
            drug.put(DBHelper.mFieldDrugServerID, serverId);
            helper.insertRecord(DBHelper.mTableDrug, drug);
        }
        ContentValues inactive = new ContentValues();
        inactive.put(DBHelper.mFieldStatus, "Inactive");
        // Only server id 7 matches, so the count is 1 and drug 8 stays Active.
        assertEquals(1, helper.updateRecord(DBHelper.mTableDrug, inactive, DBHelper.mFieldDrugServerID + "=?", new String[]{"7"}));
        DataHolder active = helper.read("select * from " + DBHelper.mTableDrug + " where " + DBHelper.mFieldStatus + " = 'Active'");
        assertEquals(1, active.get_Listholder().size());
        assertEquals("8", active.get_Listholder().get(0).get(DBHelper.mFieldDrugServerID));

        // The hard delete also hits one row, leaving only "Drug 8".
        assertEquals(1, helper.onDelete(DBHelper.mTableDrug, DBHelper.mFieldDrugServerID + "=?", new String[]{"7"}));
        DataHolder left = helper.read("select * from " + DBHelper.mTableDrug);
        assertEquals(1, left.get_Listholder().size());
        assertEquals("Drug 8", left.get_Listholder().get(0).get(DBHelper.mFieldDrugTitle));
    }
}
