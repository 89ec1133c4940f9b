// Part of the store backend stand-in (StoreBackend): the catalog, search and categories.
package backend;

final class Catalog {

    Catalog(StoreBackend backend) {
    }
}
