// Part of the store backend stand-in (StoreBackend): the magazine API.
package backend;

final class Magazines {

    Magazines(StoreBackend backend) {
    }
}
