// Part of the backend replacement (stubs/server): the personal centre: user details, avatar, phone check, feedback, version check.
package com.evtelio.zbooking.server;

public class Personal {

    private final StubServer server;

    Personal(StubServer server) {
        this.server = server;
    }
}
