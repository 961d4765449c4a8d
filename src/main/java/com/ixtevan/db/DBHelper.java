package com.ixtevan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedHashMap;

/**
 * The app's local database, ClinicDb.sqlite in the app's databases folder. It keeps the
 * doctor's profile, patients, appointments, treatments, drugs, tooth notes and FAQs, so the
 * screens work offline; rows changed offline carry is_sync "0" until MainActivity's sync
 * uploads them. Every value is stored and read back as text.
 *
 * Each screen makes its own DBHelper and uses it at once: the database (and its tables) is
 * created on first use, so createDataBase and openDatabase are not needed before a read or a
 * write.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "ClinicDb.sqlite";
    private static final int DATABASE_VERSION = 1;

    // Tables
    public static final String mTableApplicationUser = "tbl_application_user";
    public static final String mTableClient = "tbl_client";
    public static final String mTableClientAppointment = "tbl_client_appointment";
    public static final String mTableTreatment = "tbl_treatment";
    public static final String mTableDrug = "tbl_drug";
    public static final String mTablePatientNotes = "tbl_patient_notes";
    public static final String mTableFaq = "tbl_faq";

    // Columns shared by several tables
    public static final String mFieldId = "id";
    public static final String mFieldUserId = "user_id";
    public static final String mFieldStatus = "status";
    public static final String mFieldCreatedAt = "created_at";
    public static final String mFieldUpdatedAt = "updated_at";
    /** "1": the row matches the server; "0": a local change waits to be uploaded. */
    public static final String mFieldIsSync = "is_sync";

    // Application user (the logged-in doctor) and patients
    public static final String mFieldFirstName = "first_name";
    public static final String mFieldLastName = "last_name";
    public static final String mFieldEmail = "email";
    public static final String mFieldAddress = "address";
    public static final String mFieldGender = "gender";
    public static final String mFieldDOB = "dob";
    public static final String mFieldContactNO = "contact_no";
    public static final String mFieldDegree = "degree";
    public static final String mFieldClinicName = "clinic_name";
    public static final String mFieldClinicDay = "clinic_day";
    public static final String mFieldClinicStartTime = "clinic_start_time";
    public static final String mFieldClinicEndTime = "clinic_end_time";
    public static final String mFieldDueDate = "due_date";
    public static final String mFieldIsDeviceAndroid = "is_device_android";
    public static final String mFieldLogin = "login";
    public static final String mFieldServerUserID = "server_user_id";
    public static final String mFieldMobNo = "mob_no";
    public static final String mFieldDiseases = "diseases";
    public static final String mFieldPrescription = "prescription";
    public static final String mFieldWebURL = "web_url";

    // Server ids: "-1" until the row has been uploaded
    public static final String mFieldServerClientID = "server_client_id";
    public static final String mFieldServerTreatmentId = "server_treatment_id";
    public static final String mFieldServerAppointmnentID = "server_appointment_id";
    public static final String mFieldDrugServerID = "server_drug_id";
    public static final String mFieldServerNotesId = "server_notes_id";
    public static final String mFieldServerFaqId = "server_faq_id";

    // Appointments (client_id and treatment_id hold the local row ids)
    public static final String mFieldAppUserID = "user_id";
    public static final String mFieldAppClientID = "client_id";
    public static final String mFieldAppTreatmentID = "treatment_id";
    public static final String mFieldAppAppoinmentDate = "appointment_date";
    public static final String mFieldAppAppoinmentStatus = "appointment_status";
    public static final String mFieldAmount = "amount";
    public static final String mFieldFilterDate = "filter_date";

    // Treatments
    public static final String mFieldTreatmentTitle = "treatment_title";
    public static final String mFieldTreatmentDesc = "treatment_desc";
    public static final String mFieldTreatmentPrice = "treatment_price";
    public static final String mFieldTreatmentTime = "treatment_time";
    public static final String mFieldTratmentDefault = "treatment_default";

    // Drugs
    public static final String mFieldDrugTitle = "drug_title";
    public static final String mFieldDrugDesc = "drug_desc";

    // Tooth notes
    public static final String mFieldZawID = "zaw_id";
    public static final String mFieldNotes = "notes";
    public static final String mFieldNotesColor = "notes_color";
    public static final String mFieldNotesStatus = "notes_status";
    public static final String mFieldNotesDate = "notes_date";

    // FAQ
    public static final String mFieldTitle = "title";
    public static final String mFieldDesc = "description";

    private static final String KEY = " INTEGER PRIMARY KEY AUTOINCREMENT, ";
    private static final String TEXT = " TEXT, ";
    private static final String SERVER_ID = " TEXT DEFAULT '-1'";

    private static final String[] SCHEMA = {
            "CREATE TABLE " + mTableApplicationUser + " (" + mFieldId + KEY
                    + mFieldUserId + TEXT + mFieldFirstName + TEXT + mFieldLastName + TEXT
                    + mFieldEmail + TEXT + mFieldContactNO + TEXT + mFieldAddress + TEXT
                    + mFieldGender + TEXT + mFieldDOB + TEXT + mFieldDegree + TEXT
                    + mFieldClinicName + TEXT + mFieldClinicDay + TEXT + mFieldClinicStartTime + TEXT
                    + mFieldClinicEndTime + TEXT + mFieldDueDate + TEXT + mFieldIsDeviceAndroid + TEXT
                    + mFieldLogin + TEXT + mFieldStatus + TEXT + mFieldCreatedAt + TEXT
                    + mFieldUpdatedAt + TEXT + mFieldIsSync + TEXT + mFieldServerUserID + SERVER_ID + ")",
            "CREATE TABLE " + mTableClient + " (" + mFieldId + KEY
                    + mFieldUserId + TEXT + mFieldFirstName + TEXT + mFieldLastName + TEXT
                    + mFieldMobNo + TEXT + mFieldEmail + TEXT + mFieldAddress + TEXT
                    + mFieldDOB + TEXT + mFieldGender + TEXT + mFieldDiseases + TEXT
                    + mFieldPrescription + TEXT + mFieldStatus + TEXT + mFieldWebURL + TEXT
                    + mFieldCreatedAt + TEXT + mFieldUpdatedAt + TEXT + mFieldIsSync + TEXT
                    + mFieldServerClientID + SERVER_ID + ")",
            "CREATE TABLE " + mTableClientAppointment + " (" + mFieldId + KEY
                    + mFieldAppUserID + TEXT + mFieldAppClientID + TEXT
                    + mFieldServerClientID + SERVER_ID + ", " + mFieldAppTreatmentID + TEXT
                    + mFieldServerTreatmentId + SERVER_ID + ", " + mFieldAppAppoinmentDate + TEXT
                    + mFieldAppAppoinmentStatus + TEXT + mFieldAmount + TEXT + mFieldFilterDate + TEXT
                    + mFieldCreatedAt + TEXT + mFieldUpdatedAt + TEXT + mFieldIsSync + TEXT
                    + mFieldServerAppointmnentID + SERVER_ID + ")",
            "CREATE TABLE " + mTableTreatment + " (" + mFieldId + KEY
                    + mFieldUserId + TEXT + mFieldTreatmentTitle + TEXT + mFieldTreatmentDesc + TEXT
                    + mFieldTreatmentPrice + TEXT + mFieldTreatmentTime + TEXT
                    + mFieldTratmentDefault + TEXT + mFieldStatus + TEXT + mFieldCreatedAt + TEXT
                    + mFieldUpdatedAt + TEXT + mFieldIsSync + TEXT + mFieldServerTreatmentId + SERVER_ID + ")",
            "CREATE TABLE " + mTableDrug + " (" + mFieldId + KEY
                    + mFieldUserId + TEXT + mFieldDrugTitle + TEXT + mFieldDrugDesc + TEXT
                    + mFieldStatus + TEXT + mFieldCreatedAt + TEXT + mFieldUpdatedAt + TEXT
                    + mFieldIsSync + TEXT + mFieldDrugServerID + SERVER_ID + ")",
            "CREATE TABLE " + mTablePatientNotes + " (" + mFieldId + KEY
                    + mFieldUserId + TEXT + mFieldAppClientID + TEXT + mFieldZawID + TEXT
                    + mFieldNotes + TEXT + mFieldNotesColor + TEXT + mFieldNotesStatus + TEXT
                    + mFieldNotesDate + TEXT + mFieldCreatedAt + TEXT + mFieldUpdatedAt + TEXT
                    + mFieldIsSync + TEXT + mFieldServerNotesId + SERVER_ID + ", "
                    + mFieldServerClientID + SERVER_ID + ")",
            "CREATE TABLE " + mTableFaq + " (" + mFieldId + KEY
                    + mFieldTitle + TEXT + mFieldDesc + TEXT + mFieldIsSync + TEXT
                    + mFieldServerFaqId + SERVER_ID + ")"
    };

    public DBHelper(Context context) {
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : SCHEMA) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Puts the database file in place with its empty tables when it is not there yet. An
     * existing file, with its rows not yet synced, is kept as it is.
     */
    public void createDataBase() {
        getWritableDatabase();
    }

    /** Opens the database for reading and writing. */
    public void openDatabase() {
        getWritableDatabase();
    }

    /**
     * Runs a complete SELECT and returns its rows, each keyed by the selected column names.
     * Never null: no rows, or a query that fails, give an empty holder.
     */
    public DataHolder read(String sql) {
        DataHolder mDataHolder = new DataHolder();
        Cursor cursor = null;
        try {
            cursor = getWritableDatabase().rawQuery(sql, null);
            while (cursor.moveToNext()) {
                LinkedHashMap<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                mDataHolder.get_Listholder().add(row);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mDataHolder;
    }

    /** Returns the new row's id, or -1 when the row could not be inserted. */
    public int insertRecord(String table, ContentValues values) {
        return (int) getWritableDatabase().insert(table, null, values);
    }

    /** Returns the number of rows changed. */
    public int updateRecord(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return getWritableDatabase().update(table, values, whereClause, whereArgs);
    }

    /** Deletes the matching rows for good and returns how many there were. */
    public int onDelete(String table, String whereClause, String[] whereArgs) {
        return getWritableDatabase().delete(table, whereClause, whereArgs);
    }
}
