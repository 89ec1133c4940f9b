// Part of the store backend stand-in (StoreBackend): the carts of the sessions and the checkout.
package backend;

final class Carts {

    Carts(StoreBackend backend) {
    }
}
