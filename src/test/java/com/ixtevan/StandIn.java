package com.ixtevan;

import com.ixtevan.standin.StandInServer;

import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

/**
 * The tests' way to the stand-in server of stubs/server: start() runs it, once per JVM, on the
 * address of the dental.server setting that the app's base URLs are built from.
 */
public final class StandIn {

    private StandIn() {
    }

    /** Starts the stand-in server unless it already runs; safe to call from every test. */
    public static void start() {
        if (System.getProperty("dental.server") == null) {
            System.setProperty("dental.server", "http://127.0.0.1:8089/");
        }
        URI uri = URI.create(System.getProperty("dental.server"));
        try {
            StandInServer.start(uri.getHost(), uri.getPort());
        } catch (IOException e) {
            throw new IllegalStateException("The stand-in server did not start on " + uri, e);
        }
    }

    /**
     * Test only: marks the user subscribed by moving the user's due date a year ahead in the
     * stand-in's store. Nothing in the app or the stand-in does this.
     */
    public static void subscribe(String userId) {
        start();
        Map<String, Map<String, Map<String, String>>> store = StandInServer.store();
        synchronized (store) {
            Map<String, Map<String, String>> users = store.get("users");
            Map<String, String> user = users == null ? null : users.get(userId);
            if (user == null) {
                throw new IllegalArgumentException("The stand-in has no user " + userId);
            }
            Calendar due = Calendar.getInstance();
            due.add(Calendar.YEAR, 1);
            user.put("due_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(due.getTime()));
        }
    }
}
