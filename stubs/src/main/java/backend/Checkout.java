// Part of the store backend stand-in (StoreBackend): the checkout's calls on the cart and the orders placed.
package backend;

final class Checkout {

    Checkout(StoreBackend backend) {
    }
}
