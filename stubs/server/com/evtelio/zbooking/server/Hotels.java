// Part of the backend replacement (stubs/server): cities, hotel search, hotel detail, pictures and reviews.
package com.evtelio.zbooking.server;

public class Hotels {

    private final StubServer server;

    Hotels(StubServer server) {
        this.server = server;
    }
}
