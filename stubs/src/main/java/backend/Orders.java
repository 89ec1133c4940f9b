// Part of the store backend stand-in (StoreBackend): the orders placed and the shopping lists.
package backend;

final class Orders {

    Orders(StoreBackend backend) {
    }
}
