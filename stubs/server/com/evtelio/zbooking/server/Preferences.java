// Part of the backend replacement (stubs/server): the user's preferences.
package com.evtelio.zbooking.server;

public class Preferences {

    private final StubServer server;

    Preferences(StubServer server) {
        this.server = server;
    }
}
