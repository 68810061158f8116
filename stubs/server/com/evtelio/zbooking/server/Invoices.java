// Part of the backend replacement (stubs/server): invoice titles, delivery addresses, delivery methods, regions and invoice requests.
package com.evtelio.zbooking.server;

public class Invoices {

    private final StubServer server;

    Invoices(StubServer server) {
        this.server = server;
    }
}
