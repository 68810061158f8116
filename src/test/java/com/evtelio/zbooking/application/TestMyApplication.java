/*
 * Prepares the application object for every Robolectric test. It starts the local stub server once
 * and keeps it in a static field. It then resets, by reflection, the singletons and timers an
 * earlier test left behind. Finally it writes the server's address as the "service" preference and
 * only then calls MyApplication.onCreate. That order matters: the reset and the preference must be
 * in place before the real start-up code runs.
 */
package com.evtelio.zbooking.application;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.evtelio.zbooking.db.DBAction;
import com.evtelio.zbooking.http.CustomNetworkCore;
import com.evtelio.zbooking.http.ThreadPoolExecutor;
import com.evtelio.zbooking.server.StubServer;
import com.evtelio.zbooking.user.User;
import com.evtelio.zbooking.utils.SharePreferenceUtils;

import java.lang.reflect.Field;

import net.nova123.lib.http.HttpConfig;

/**
 * Robolectric's application for the tests (found by its name): starts the server replacement once, clears the
 * process-wide state an earlier test left, and points the "service" setting at the server before
 * MyApplication.onCreate reads it.
 */
public class TestMyApplication extends MyApplication {

    /**
     * Static, so every later onCreate in the same class loader reuses the one server started here.
     */
    public static StubServer sServer;

    @Override
    public void onCreate() {
        try {
            if (sServer == null) {
                // The address actually used is read back later through getBaseUrl, so nothing here
                // depends on a fixed port.
                sServer = new StubServer().start(0);
            }
            clear(SharePreferenceUtils.class, "INSTANCE", null);
            clear(SharePreferenceUtils.class, "sharedPreferences", null);
            // The field gets a fresh User rather than null, so code reading it sees an empty user.
            clear(User.class, "mUser", new User());
            // the pool's 60 s wait between e-mail / SMS codes belongs to one run of the app
            for (String time : new String[] {"emailTime", "phoneTime"}) {
                Field field = ThreadPoolExecutor.class.getDeclaredField(time);
                field.setAccessible(true);
                // emailTime and phoneTime are instance fields of the pool singleton, so clear,
                // which works only on static fields, cannot be used here.
                field.setLong(ThreadPoolExecutor.getINSTANCE(), 0);
            }
            // the history database singleton holds the earlier test's User and its context
            clear(DBAction.class, "dbAction", null);
            clear(DBAction.class, "dbHelper", null);
            // Volley's queue: a request whose delivery the earlier test's looper dropped is never finished, and later
            // requests to the same address wait behind it
            Object volley = clear(CustomNetworkCore.class, "mRequestQueue", null);
            // The field is null when no queue was created yet, for example in the first test.
            if (volley != null) {
                ((RequestQueue) volley).stop();
            }
        } catch (Exception e) {
            // Reflection errors such as a renamed field fail start-up at once instead of leaving
            // state half reset.
            throw new RuntimeException(e);
        }
        // This drops any session token left by an earlier test.
        HttpConfig.getDefaultConfig().setAuth_token(null);
        // commit writes synchronously, so the value is stored before super.onCreate reads it.
        getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("service", sServer.getBaseUrl()).commit();
        super.onCreate();
    }

    /** Sets the static field and answers what it held. */
    private static Object clear(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on that exact class, and get(null) works
        // only for static fields.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object held = field.get(null);
        field.set(null, value);
        return held;
    }
}
