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
        onDeviceThreads();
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
     * The host's part: on a device (Dalvik) Retrofit hands its callbacks to the main thread, as
     * the app expects; on this JVM it would pick its plain Java platform and call back on
     * OkHttp's thread. Retrofit reads the VM's name once, when its platform class loads.
     */
    private static void onDeviceThreads() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, StandIn.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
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
