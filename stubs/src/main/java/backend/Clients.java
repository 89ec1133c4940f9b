// Part of the store backend stand-in (StoreBackend): clients, log-in, PINs, addresses and sales channels.
package backend;

final class Clients {

    Clients(StoreBackend backend) {
    }
}
