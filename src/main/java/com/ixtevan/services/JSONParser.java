/*
 * Sends HTTP POST requests to a server and returns each response body as a string for the caller
 * to parse. Most public methods build a list of form name/value pairs, keyed mostly by names from
 * Constant, and hand it to readJSONFeed. readJSONFeed posts the pairs URL-encoded and returns the
 * body lines joined together, or an empty string when the status is not 200 or the request fails.
 * getJSONFromUrl posts a raw string body instead and keeps its stream and result in the instance
 * fields is and json. The static performPostCall posts a JSON body over HttpURLConnection and
 * touches no instance state. No method here parses JSON; errors show up only as an empty or
 * partial string plus log output.
 */
package com.ixtevan.services;

import android.annotation.SuppressLint;
import android.util.Log;

import com.ixtevan.utils.Constant;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every request method creates its own client or connection, so nothing network-related carries
 * over between calls. getJSONFromUrl does write the public fields is and json, which another call
 * on the same instance running at the same time would overwrite.
 */
@SuppressLint("DefaultLocale")
public class JSONParser {

    /**
     * Written only by getJSONFromUrl: reset to null at its start, then set to the response entity
     * stream, which the read step closes once the whole body is read.
     */
    public InputStream is = null;
    public JSONObject jObj = null;
    /**
     * Public, so a caller can read the latest getJSONFromUrl result from this field after the call
     * as well as from its return value.
     */
    public String json = "";


    /**
     * The shared sender behind every wrapper method from Login down. It posts the pairs as a
     * form-encoded body and keeps the body only for status 200. Lines are appended without
     * separators, so a body with the lines "{" and "}" comes back as "{}". A non-200 status gives
     * "" and a debug log entry. Any exception is swallowed, and the method returns whatever was
     * read before it, usually "".
     */
    public String readJSONFeed(String URL, List<NameValuePair> mNameValuePairs) {
        StringBuilder stringBuilder = new StringBuilder();

        final HttpParams httpParams = new BasicHttpParams();
        // Only the socket read timeout is set here: 40 s without data ends the read. The connect
        // timeout is left at the client default.
        HttpConnectionParams.setSoTimeout(httpParams, 40000);

        HttpClient httpClient = new DefaultHttpClient(httpParams);
        HttpPost httpPost = new HttpPost(URL);
        try {


            // The pairs are written in list order as name=value joined by &, with names and values
            // percent-encoded. A name that appears in several entries is therefore sent once per
            // entry.
            httpPost.setEntity(new UrlEncodedFormEntity(mNameValuePairs));
            HttpResponse response = httpClient.execute(httpPost);

            int statusCode = response.getStatusLine().getStatusCode();
            // Only exactly 200 counts as success, so a 201 or 204 also yields "" here.
            // performPostCall, by contrast, accepts any 2xx code.
            if (statusCode == HttpStatus.SC_OK) {
                InputStream inputStream = response.getEntity().getContent();

                // No charset is passed, so the bytes are decoded with the platform default
                // charset.
                BufferedReader reader = new BufferedReader(

                        new InputStreamReader(inputStream));

                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                inputStream.close();

            } else {
                Log.d("JSON", "Failed to download file");
            }

        } catch (Exception e) {
        }

        // An empty 200 body and a failed request both return "", so callers cannot tell them apart
        // from the result alone.
        return stringBuilder.toString();
    }

    /**
     * Posts jsonString as a raw string entity, with a 10 s connect timeout and a 30 s read
     * timeout. It returns the whole body whatever the status code, so error pages come back as
     * text too.
     */
    public String getJSONFromUrl(String url, JSONArray postjson, String jsonString) {
        // Nothing from an earlier call is kept, so a failed request reads no old stream or JSON.
        is = null;
        json = "";
        // Making HTTP request


        try {
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 10000);
            HttpConnectionParams.setSoTimeout(params, 30000);
            DefaultHttpClient httpClient = new DefaultHttpClient(params);
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(new StringEntity(jsonString));
            HttpResponse httpResponse = httpClient.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            if (postjson != null)
                httpPost.getParams().setParameter("jsonpost", postjson);
            is = httpEntity.getContent();
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();

        } catch (ClientProtocolException e) {

            e.printStackTrace();

        } catch (IOException e) {

            e.printStackTrace();

        }


        // This step runs even when the request above threw. In that case is is still null, and
        // any exception here is swallowed.
        try {
            // Decodes as ISO-8859-1, which maps each byte to exactly one char. The last argument
            // sets the reader buffer to 8 chars.
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();

            String line = null;
            while ((line = reader.readLine()) != null) {
                // Adds back the line break that readLine strips. A body ending in "\r\n" is
                // normalised to "\n", and the result always ends with "\n": a one-line body "{}"
                // returns "{}\n".
                sb.append(line + "\n");

            }
            is.close();
            // json is reassigned only when the read succeeds. After a failure the method
            // returns "".
            json = sb.toString();

        } catch (Exception e) {

        }
        // return JSON String
        return json;

    }

    /**
     * Static and independent of the instance fields. It POSTs jsonBody as a UTF-8 body labelled
     * application/json, with a 3 s connect timeout and a 15 s read timeout. Unlike readJSONFeed,
     * it returns the body for error statuses too.
     */
    public static final String performPostCall(String requestURL,
                                                String jsonBody) {
        URL url;
        String response = "";
        HttpURLConnection conn = null;
        try {

            url = new URL(requestURL);

            // The cast holds for http and https URLs. openConnection does not connect yet, so the
            // timeouts and headers set below still take effect.
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(3000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setDoInput(true);
            // POST with doOutput true lets the connection carry a request body; doInput lets the
            // response be read afterwards.
            conn.setDoOutput(true);
            conn.setUseCaches(false);

            conn.connect();
            OutputStream os = conn.getOutputStream();
            // Closing the writer flushes it and closes os, so the whole body has been sent before
            // getResponseCode waits for the response status.
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(jsonBody.toString());
            writer.flush();
            writer.close();
            os.close();

            BufferedReader br;
            // Any code from 200 through 299, for example 201, reads the normal input stream.
            // Anything else, such as 400 or 500, reads the error stream, so the server's error
            // body is returned as text.
            if (200 <= conn.getResponseCode()
                    && conn.getResponseCode() <= 299) {
                br = new BufferedReader(new InputStreamReader(
                        conn.getInputStream()));
            } else {
                // getErrorStream returns null when the server sends no error body. The
                // InputStreamReader constructor then throws NullPointerException, the catch below
                // takes it, and "" is returned.
                br = new BufferedReader(new InputStreamReader(
                        conn.getErrorStream()));
            }

            String line;
            while ((line = br.readLine()) != null) {
                // Lines are concatenated without separators, as in readJSONFeed, so line breaks in
                // the body are lost.
                response += line;
            }

            br.close();

            Log.e("log_tag", "result is : " + response);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Wrapped in its own try because conn is still null when new URL throws for a
            // malformed address. disconnect then throws NullPointerException, which is ignored
            // here.
            try {
                conn.disconnect();
            } catch (Exception ex) {
            }
        }

        // After an exception at any step, response holds the lines read so far, or "" if none were
        // read.
        return response;
    }

    /**
     * Sends four pairs. The 2 passed to ArrayList is only an initial capacity; the list grows past
     * it, here and in the other wrappers that pass it.
     */
    public String Login(String URL, String email, String password, String is_android_device, String device_id) {

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair(Constant.EMAIL, email));
        nameValuePairs.add(new BasicNameValuePair(Constant.PASSWORD, password));
        nameValuePairs.add(new BasicNameValuePair(Constant.IS_DEVICE_ANDROID, is_android_device));
        nameValuePairs.add(new BasicNameValuePair(Constant.DEVICE_ID, device_id));
        return readJSONFeed(URL, nameValuePairs);
    }

    /**
     * Sends a single EMAIL pair, the same request that Forgotpassword below builds.
     */
    public String ForgotPassword(String URL, String email, String mobile_no) {

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair(Constant.EMAIL, email));
        return readJSONFeed(URL, nameValuePairs);

    }

    /**
     * Sends seven pairs in this order, so PASSWORD comes before EMAIL in the body. The device flag
     * and id are passed through as given, as in Login.
     */
    public String Register(String URL, String firstName, String lastName, String phoneNumber, String email, String password, String is_android_device, String device_id) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair(Constant.FIRST_NAME, firstName));
        nameValuePairs.add(new BasicNameValuePair(Constant.LAST_NAME, lastName));
        nameValuePairs.add(new BasicNameValuePair(Constant.PHONE_NUMBER, phoneNumber));
        nameValuePairs.add(new BasicNameValuePair(Constant.PASSWORD, password));
        nameValuePairs.add(new BasicNameValuePair(Constant.EMAIL, email));
        nameValuePairs.add(new BasicNameValuePair(Constant.IS_DEVICE_ANDROID, is_android_device));
        nameValuePairs.add(new BasicNameValuePair(Constant.DEVICE_ID, device_id));
        return readJSONFeed(URL, nameValuePairs);
    }

    public String Forgotpassword(String URL, String email) {

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair(Constant.EMAIL, email));
        return readJSONFeed(URL, nameValuePairs);

    }

    /**
     * The list is also printed to standard output as name=value entries before the request is
     * sent, as in several methods below.
     */
    public String DrugList(String URL, String user_id) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair(Constant.USER_ID, user_id));
        System.out.println("nameValuePairs...." + nameValuePairs.toString());
        return readJSONFeed(URL, nameValuePairs);
    }

    /**
     * "pagination" is a literal key rather than a Constant name, so changing Constant does not
     * rename it.
     */
    public String ReportList(String URL, String user_id, String pagination) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair(Constant.USER_ID, user_id));
        nameValuePairs.add(new BasicNameValuePair("pagination", pagination));
        System.out.println("nameValuePairs...." + nameValuePairs.toString());
        return readJSONFeed(URL, nameValuePairs);
    }

    /**
     * isEdit chooses between edit and add. When true, DRUG_ID goes first: DRUG_ID, USER_ID,
     * DRUD_TITLE, DRUD_DESC. When false, drugId is not sent and only the last three pairs go out.
     */
    public String AddDrugs(String URL, String user_id, String drugId, String drug_title, String drug_desc, boolean isEdit) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        if (isEdit) {
            nameValuePairs.add(new BasicNameValuePair(Constant.DRUG_ID, drugId));
        }
        nameValuePairs.add(new BasicNameValuePair(Constant.USER_ID, user_id));
        nameValuePairs.add(new BasicNameValuePair(Constant.DRUD_TITLE, drug_title));
        nameValuePairs.add(new BasicNameValuePair(Constant.DRUD_DESC, drug_desc));
        return readJSONFeed(URL, nameValuePairs);
    }

    /**
     * Identifies the drug by DRUG_ID alone, the same key AddDrugs sends in edit mode.
     */
    public String DeleteDrugs(String URL, String drugId) {

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair(Constant.DRUG_ID, drugId));
        return readJSONFeed(URL, nameValuePairs);
    }

    /**
     * Same pattern as AddDrugs: isedit true puts EDIT_TREATMENT_ID first, followed by the five
     * common pairs. When false, treatmentID is not sent.
     */
    public String AddTreatment(String URL, String user_id, String treatmentID, String treatment_title, String treatment_desc, String treatment_price, String treatment_time, boolean isedit) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        if (isedit) {

            nameValuePairs.add(new BasicNameValuePair(Constant.EDIT_TREATMENT_ID, treatmentID));
        }
        nameValuePairs.add(new BasicNameValuePair(Constant.USER_ID, user_id));
        nameValuePairs.add(new BasicNameValuePair(Constant.TREATMENT_TITLE, treatment_title));
        nameValuePairs.add(new BasicNameValuePair(Constant.TREATMENT_DESC, treatment_desc));
        nameValuePairs.add(new BasicNameValuePair(Constant.TREATMENT_PRICE, treatment_price));
        nameValuePairs.add(new BasicNameValuePair(Constant.TREATMENT_TIME, treatment_time));
        return readJSONFeed(URL, nameValuePairs);
    }


    /**
     * Uses EDIT_TREATMENT_ID, the key AddTreatment sends in edit mode, to name the treatment to
     * delete.
     */
    public String DeleteTreatment(String URL, String treatmentID) {

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair(Constant.EDIT_TREATMENT_ID, treatmentID));
        System.out.println("nameValuePairs...." + nameValuePairs.toString());
        return readJSONFeed(URL, nameValuePairs);
    }


    /**
     * Pairs the email with the device UDID; checkUdid below sends the same UDID key with a user id
     * instead.
     */
    public String Logout(String URL, String email, String udid) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair(Constant.EMAIL, email));
        nameValuePairs.add(new BasicNameValuePair(Constant.UDID, udid));
        return readJSONFeed(URL, nameValuePairs);
    }


    public String checkUdid(String URL, String user_id, String udid) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair(Constant.USER_ID, user_id));
        nameValuePairs.add(new BasicNameValuePair(Constant.UDID, udid));
        return readJSONFeed(URL, nameValuePairs);
    }

    /**
     * Sends both the old and new password under separate Constant keys, together with the user id.
     */
    public String ChangePassword(String URL, String userid, String oldPassword, String newPassword) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair(Constant.USER_ID, userid));
        nameValuePairs.add(new BasicNameValuePair(Constant.OLD_PASSWORD, oldPassword));
        nameValuePairs.add(new BasicNameValuePair(Constant.NEW_PASSWORD, newPassword));
        return readJSONFeed(URL, nameValuePairs);

    }

    /**
     * "agent_code" and "promocode" are literal keys, unlike the USER_ID key taken from Constant.
     */
    public String ApplyPromoCode(String URL, String userid, String agentCode, String promocode) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair(Constant.USER_ID, userid));
        nameValuePairs.add(new BasicNameValuePair("agent_code", agentCode));
        nameValuePairs.add(new BasicNameValuePair("promocode", promocode));
        System.out.println("nameValuePairs...." + nameValuePairs.toString());
        return readJSONFeed(URL, nameValuePairs);

    }

    /**
     * Looks the profile up by EMAIL only.
     */
    public String GetProfile(String URL, String email) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair(Constant.EMAIL, email));
        return readJSONFeed(URL, nameValuePairs);
    }

    /**
     * Builds the full profile form, with one CLINICDAY entry for each selected weekday, then the
     * device flag and id last.
     */
    public String UpdateProfile(String URL, String userId, String firstName, String lastName, String email, String phoneNumber, String address, String gender, String dob, String degree, String clinicname, String clinicopentime, String clinicclostime, boolean isMonday, boolean isTuesday, boolean isWednesday, boolean isThusday, boolean isFriday, boolean isSaturday, boolean isSunday, String is_android_device, String device_id) {

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair(Constant.USER_ID, userId));
        nameValuePairs.add(new BasicNameValuePair(Constant.FIRST_NAME, firstName));
        nameValuePairs.add(new BasicNameValuePair(Constant.LAST_NAME, lastName));
        nameValuePairs.add(new BasicNameValuePair(Constant.EMAIL, email));
        nameValuePairs.add(new BasicNameValuePair(Constant.PHONE_NUMBER, phoneNumber));
        nameValuePairs.add(new BasicNameValuePair(Constant.PATIRNT_ADDRESS, address));
        nameValuePairs.add(new BasicNameValuePair(Constant.PATIRNT_GENDER, gender));
        nameValuePairs.add(new BasicNameValuePair(Constant.PATIRNT_DOB, dob));
        nameValuePairs.add(new BasicNameValuePair(Constant.DEGREE, degree));
        nameValuePairs.add(new BasicNameValuePair(Constant.CLINICNAME, clinicname));
        nameValuePairs.add(new BasicNameValuePair(Constant.CLINICSTARTTIME, clinicopentime));
        nameValuePairs.add(new BasicNameValuePair(Constant.CLINICCLOSETIME, clinicclostime));
        // Each selected day adds its own CLINICDAY pair instead of one combined value. With
        // isMonday and isFriday true, the body carries CLINICDAY=Monday and then CLINICDAY=Friday,
        // always in weekday order. With no day selected, the key is absent.
        if (isMonday) {
            nameValuePairs.add(new BasicNameValuePair(Constant.CLINICDAY, "Monday"));
        }
        if (isTuesday) {
            nameValuePairs.add(new BasicNameValuePair(Constant.CLINICDAY, "Tuesday"));
        }
        if (isWednesday) {
            nameValuePairs.add(new BasicNameValuePair(Constant.CLINICDAY, "Wednesday"));

        }

        if (isThusday) {
            nameValuePairs.add(new BasicNameValuePair(Constant.CLINICDAY, "Thursday"));

        }
        if (isFriday) {
            nameValuePairs.add(new BasicNameValuePair(Constant.CLINICDAY, "Friday"));
        }


        if (isSaturday) {
            nameValuePairs.add(new BasicNameValuePair(Constant.CLINICDAY, "Saturday"));

        }
        if (isSunday) {
            nameValuePairs.add(new BasicNameValuePair(Constant.CLINICDAY, "Sunday"));
        }
        nameValuePairs.add(new BasicNameValuePair(Constant.IS_DEVICE_ANDROID, is_android_device));
        nameValuePairs.add(new BasicNameValuePair(Constant.DEVICE_ID, device_id));
        Log.e("jsontostr", nameValuePairs.toString());
        return readJSONFeed(URL, nameValuePairs);
    }

    /**
     * Lets the caller supply a ready-made pair list. It is logged and passed to readJSONFeed as
     * is, with no keys added.
     */
    public String UpdateProfile(String URL, List<NameValuePair> nameValuePairs) {
        Log.e("jsontostr", nameValuePairs.toString());
        return readJSONFeed(URL, nameValuePairs);
    }

    /**
     * When isEdit is true, PATIENT_ID goes first to name the record to update. Otherwise pationtid
     * is not sent and the same ten-field form creates a new patient.
     */
    public String AddPatient(String URL, String user_id, String pationtid, String firstname, String lastname, String mobileno, String email, String address, String dob, String gender, String diseases, String prescription, boolean isEdit) {

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        if (isEdit) {
            nameValuePairs.add(new BasicNameValuePair(Constant.PATIENT_ID, pationtid));
        }
        nameValuePairs.add(new BasicNameValuePair(Constant.USER_ID, user_id));

        nameValuePairs.add(new BasicNameValuePair(Constant.PATIRNT_FIRSTNAME, firstname));
        nameValuePairs.add(new BasicNameValuePair(Constant.PATIRNT_LASTNAME, lastname));
        nameValuePairs.add(new BasicNameValuePair(Constant.PATIRNT_MOBILENO, mobileno));
        nameValuePairs.add(new BasicNameValuePair(Constant.PATIRNT_GENDER, gender));
        nameValuePairs.add(new BasicNameValuePair(Constant.PATIRNT_EMAIL, email));
        nameValuePairs.add(new BasicNameValuePair(Constant.PATIRNT_ADDRESS, address));
        nameValuePairs.add(new BasicNameValuePair(Constant.PATIRNT_DOB, dob));
        nameValuePairs.add(new BasicNameValuePair(Constant.PATIRNT_DISEASES, diseases));
        nameValuePairs.add(new BasicNameValuePair(Constant.PATIRNT_PRESCRIPTION, prescription));
        Log.e("jsontostr", nameValuePairs.toString());
        return readJSONFeed(URL, nameValuePairs);
    }

    public String DeletePatient(String URL, String pationtid) {

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair(Constant.PATIENT_ID, pationtid));
        return readJSONFeed(URL, nameValuePairs);
    }

    /**
     * isEdit also changes the key of the note text. An edit sends PATIENT_NOTES_ID and puts the
     * text under PATIENT_NOTES_UPDATE. A new note puts the text under PATIENT_NOTES, and
     * patinetNotesId is not sent. The patient id goes under APPOINTMENT_CLIENTID, the key the
     * other patient methods here also use.
     */
    public String AddPatientNotes(String URL,

                                  String user_id, String pationtid, String patinetNotesId, String patinetzawId, String notes, String notesDate, String notesTime, boolean isEdit, String notescolor) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        if (isEdit) {
            nameValuePairs.add(new BasicNameValuePair(Constant.PATIENT_NOTES_ID, patinetNotesId));
            nameValuePairs.add(new BasicNameValuePair(Constant.PATIENT_NOTES_UPDATE, notes));
        } else {
            nameValuePairs.add(new BasicNameValuePair(Constant.PATIENT_NOTES, notes));

        }

        nameValuePairs.add(new BasicNameValuePair(Constant.USER_ID, user_id));
        nameValuePairs.add(new BasicNameValuePair(Constant.PATIENT_NOTES_COLOR, notescolor));
        nameValuePairs.add(new BasicNameValuePair(Constant.APPOINTMENT_CLIENTID, pationtid));
        nameValuePairs.add(new BasicNameValuePair(Constant.PATIENT_ZAW_ID, patinetzawId));
        nameValuePairs.add(new BasicNameValuePair(Constant.PATIENT_NOTES_DATE, notesDate));
        nameValuePairs.add(new BasicNameValuePair(Constant.PATIENT_NOTES_TIME, notesTime));
        Log.e("jsontostr", nameValuePairs.toString());
        return readJSONFeed(URL, nameValuePairs);
    }

    /**
     * Sends the same three pairs as GetPatientZawNotesColorList; only the URL passed in tells the
     * two requests apart.
     */
    public String GetPatientZawNotesList(String URL, String user_id, String patientId, String zawNo) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair(Constant.USER_ID, user_id));
        nameValuePairs.add(new BasicNameValuePair(Constant.APPOINTMENT_CLIENTID, patientId));
        nameValuePairs.add(new BasicNameValuePair(Constant.PATIENT_ZAW_ID, zawNo));

        System.out.println("nameValuePairs...." + nameValuePairs.toString());
        return readJSONFeed(URL, nameValuePairs);
    }

    /**
     * Identifies the note by PATIENT_NOTES_ID, the key AddPatientNotes sends when editing.
     */
    public String DeletePatientZawNotes(String URL, String notesId) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair(Constant.PATIENT_NOTES_ID, notesId));
        System.out.println("nameValuePairs...." + nameValuePairs.toString());
        return readJSONFeed(URL, nameValuePairs);
    }

    public String GetPatientZawNotesColorList(String URL, String user_id, String patientId, String zawNo) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair(Constant.USER_ID, user_id));
        nameValuePairs.add(new BasicNameValuePair(Constant.APPOINTMENT_CLIENTID, patientId));
        nameValuePairs.add(new BasicNameValuePair(Constant.PATIENT_ZAW_ID, zawNo));

        System.out.println("nameValuePairs...." + nameValuePairs.toString());

        return readJSONFeed(URL, nameValuePairs);
    }

    /**
     * Posts an empty form, so the request body is empty and the printed list is "[]".
     */
    public String getDefaultCOlor(String URL) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();


        System.out.println("nameValuePairs...." + nameValuePairs.toString());

        return readJSONFeed(URL, nameValuePairs);
    }

    /**
     * imagePath is sent as a plain form value; no file content is read or attached by this method.
     */
    public String UploadPatientImage(String URL, String user_id, String clientId, String imagePath) {


        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair(Constant.APPOINTMENT_CLIENTID, clientId));
        nameValuePairs.add(new BasicNameValuePair(Constant.USER_ID, user_id));
        nameValuePairs.add(new BasicNameValuePair(Constant.PATIENT_IMAGE, imagePath));
        Log.e("jsontostr", nameValuePairs.toString());
        return readJSONFeed(URL, nameValuePairs);
    }

    /**
     * Creates the patient and the appointment in one request. The treatment goes under
     * TREATMENT_ID here, whereas AddAppointment, CompleteAppointment and EditAppointment use
     * APP_TREATMENT_ID.
     */
    public String AddPatientWithAppointment(String URL, String user_id, String firstname, String lastname, String mobileno, String email, String address, String dob, String gender, String app_date, String app_time, String treatmentID) {

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair(Constant.USER_ID, user_id));
        nameValuePairs.add(new BasicNameValuePair(Constant.PATIRNT_FIRSTNAME, firstname));
        nameValuePairs.add(new BasicNameValuePair(Constant.PATIRNT_LASTNAME, lastname));
        nameValuePairs.add(new BasicNameValuePair(Constant.PATIRNT_MOBILENO, mobileno));
        nameValuePairs.add(new BasicNameValuePair(Constant.PATIRNT_EMAIL, email));
        nameValuePairs.add(new BasicNameValuePair(Constant.PATIRNT_ADDRESS, address));
        nameValuePairs.add(new BasicNameValuePair(Constant.PATIRNT_DOB, dob));
        nameValuePairs.add(new BasicNameValuePair(Constant.PATIRNT_GENDER, gender));
        nameValuePairs.add(new BasicNameValuePair(Constant.APPOINTMENT_DATE, app_date));
        nameValuePairs.add(new BasicNameValuePair(Constant.APPOINTMENT_TIME, app_time));
        nameValuePairs.add(new BasicNameValuePair(Constant.TREATMENT_ID, treatmentID));
        Log.e("jsontostr", nameValuePairs.toString());
        return readJSONFeed(URL, nameValuePairs);
    }

    /**
     * Uses the literal key "userid" rather than Constant.USER_ID.
     */
    public String checkUserSubscribe(String URL, String user_id) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("userid", user_id));
        System.out.println("nameValuePairs...." + nameValuePairs.toString());
        return readJSONFeed(URL, nameValuePairs);
    }

    public String PatientList(String URL, String user_id, String search) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair(Constant.USER_ID, user_id));
        nameValuePairs.add(new BasicNameValuePair(Constant.PATIRNT_SEARCH, search));
        System.out.println("nameValuePairs...." + nameValuePairs.toString());
        return readJSONFeed(URL, nameValuePairs);
    }


    public String PatienImagetList(String URL, String user_id, String clientID) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair(Constant.USER_ID, user_id));
        nameValuePairs.add(new BasicNameValuePair(Constant.APPOINTMENT_CLIENTID, clientID));
        System.out.println("nameValuePairs...." + nameValuePairs.toString());
        return readJSONFeed(URL, nameValuePairs);
    }

    public String TreatmentList(String URL, String user_id) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair(Constant.USER_ID, user_id));
        System.out.println("nameValuePairs...." + nameValuePairs.toString());
        return readJSONFeed(URL, nameValuePairs);
    }


    public String GetUserDetails(String URL, String user_id) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair(Constant.USER_ID, user_id));
        System.out.println("nameValuePairs...." + nameValuePairs.toString());
        return readJSONFeed(URL, nameValuePairs);
    }

    /**
     * Refers to an existing patient by APPOINTMENT_CLIENTID instead of sending patient fields as
     * AddPatientWithAppointment does.
     */
    public String AddAppointment(String URL, String user_id, String clientid, String app_date, String app_time, String app_status, String treatmentID) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair(Constant.USER_ID, user_id));
        nameValuePairs.add(new BasicNameValuePair(Constant.APPOINTMENT_CLIENTID, clientid));
        nameValuePairs.add(new BasicNameValuePair(Constant.APP_TREATMENT_ID, treatmentID));
        nameValuePairs.add(new BasicNameValuePair(Constant.APPOINTMENT_DATE, app_date));
        nameValuePairs.add(new BasicNameValuePair(Constant.APPOINTMENT_TIME, app_time));
        nameValuePairs.add(new BasicNameValuePair(Constant.APPOINTMENT_STATUS, app_status));
        Log.e("jsontostr", nameValuePairs.toString());
        return readJSONFeed(URL, nameValuePairs);
    }

    /**
     * The same appointment fields as EditAppointment plus a literal "amount" key; the status is
     * passed in rather than fixed here.
     */
    public String CompleteAppointment(String URL, String user_id, String appointmentId, String clientid, String app_status, String treatmentID, String amount, String date, String time) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair(Constant.APPOINTMENT_ID, appointmentId));
        nameValuePairs.add(new BasicNameValuePair(Constant.USER_ID, user_id));
        nameValuePairs.add(new BasicNameValuePair(Constant.APPOINTMENT_CLIENTID, clientid));
        nameValuePairs.add(new BasicNameValuePair(Constant.APP_TREATMENT_ID, treatmentID));
        nameValuePairs.add(new BasicNameValuePair(Constant.APPOINTMENT_DATE, date));
        nameValuePairs.add(new BasicNameValuePair(Constant.APPOINTMENT_TIME, time));
        nameValuePairs.add(new BasicNameValuePair(Constant.APPOINTMENT_STATUS, app_status));
        nameValuePairs.add(new BasicNameValuePair("amount", amount));
        Log.e("jsontostr", nameValuePairs.toString());
        return readJSONFeed(URL, nameValuePairs);
    }

    /**
     * Identifies the appointment by APPOINTMENT_ID alone.
     */
    public String DeleteAppointment(String URL, String appointmentId) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair(Constant.APPOINTMENT_ID, appointmentId));
        Log.e("jsontostr", nameValuePairs.toString());
        return readJSONFeed(URL, nameValuePairs);

    }

    /**
     * Sends the same seven keys as CompleteAppointment minus amount, with APPOINTMENT_ID first to
     * name the record.
     */
    public String EditAppointment(String URL, String appointmentId, String user_id, String clientid, String treatmentID, String app_date, String app_time, String app_status) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair(Constant.APPOINTMENT_ID, appointmentId));
        nameValuePairs.add(new BasicNameValuePair(Constant.USER_ID, user_id));
        nameValuePairs.add(new BasicNameValuePair(Constant.APPOINTMENT_CLIENTID, clientid));
        nameValuePairs.add(new BasicNameValuePair(Constant.APP_TREATMENT_ID, treatmentID));
        nameValuePairs.add(new BasicNameValuePair(Constant.APPOINTMENT_DATE, app_date));
        nameValuePairs.add(new BasicNameValuePair(Constant.APPOINTMENT_TIME, app_time));
        nameValuePairs.add(new BasicNameValuePair(Constant.APPOINTMENT_STATUS, app_status));
        Log.e("jsontostr", nameValuePairs.toString());
        return readJSONFeed(URL, nameValuePairs);
    }

    /**
     * Always asks for all four status codes R, N, D and C, plus allappointment=1. The repeated key
     * is encoded once per entry, as appointment_status%5B%5D=R&appointment_status%5B%5D=N and so
     * on, a bracketed form that servers commonly read as an array.
     */
    public String AppointmentList(String URL, String user_id, String date, int status) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair(Constant.USER_ID, user_id));
        nameValuePairs.add(new BasicNameValuePair("allappointment", "1"));

        nameValuePairs.add(new BasicNameValuePair("appointment_status[]", "R"));
        nameValuePairs.add(new BasicNameValuePair("appointment_status[]", "N"));
        nameValuePairs.add(new BasicNameValuePair("appointment_status[]", "D"));
        nameValuePairs.add(new BasicNameValuePair("appointment_status[]", "C"));
        System.out.println("nameValuePairs...." +
                nameValuePairs.toString());
        return readJSONFeed(URL, nameValuePairs);


    }

    /**
     * Uses the literal key "clientid" for the patient, and fixes the status filter to C only.
     */
    public String AppointmentHistoryList(String URL, String user_id, String clientid) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair(Constant.USER_ID, user_id));
        nameValuePairs.add(new BasicNameValuePair("clientid", clientid));


        nameValuePairs.add(new BasicNameValuePair("appointment_status[]", "C"));

        System.out.println("nameValuePairs...." + nameValuePairs.toString());
        return readJSONFeed(URL, nameValuePairs);

    }

    /**
     * Adds one status entry per true flag, in the order C, D, N. For example, isComplete and isNew
     * true send C then N. With all flags false, no status filter is sent, only USER_ID and the
     * APPOINTMENT_SEARCH value taken from date.
     */
    public String GetAllReportList(String URL, String user_id, String allappointment, boolean isComplete, boolean isDeleted, boolean isNew, String date) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair(Constant.USER_ID, user_id));
        nameValuePairs.add(new BasicNameValuePair(Constant.APPOINTMENT_SEARCH, date));

        if (isComplete) {
            nameValuePairs.add(new BasicNameValuePair("appointment_status[]", "C"));
        }
        if (isDeleted) {
            nameValuePairs.add(new BasicNameValuePair("appointment_status[]", "D"));
        }

        if (isNew) {
            nameValuePairs.add(new BasicNameValuePair("appointment_status[]", "N"));
        }


        System.out.println("nameValuePairs...." + nameValuePairs.toString());

        return readJSONFeed(URL, nameValuePairs);

    }

    /**
     * Like getDefaultCOlor, this posts an empty form and relies on the URL alone to choose the
     * data returned.
     */
    public String getFAQList(String URL) {

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        System.out.println("nameValuePairs...." + nameValuePairs.toString());
        return readJSONFeed(URL, nameValuePairs);
    }
}
