// Part of the backend replacement (stubs/server): booking, payment, orders and writing reviews.
package com.evtelio.zbooking.server;

public class Orders {

    private final StubServer server;

    Orders(StubServer server) {
        this.server = server;
    }
}
