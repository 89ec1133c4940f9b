// Part of the store backend stand-in (StoreBackend): the physical stores.
package backend;

final class Stores {

    Stores(StoreBackend backend) {
    }
}
