// Part of the store backend stand-in (StoreBackend): ratings, notify-me, quantities, related products and kits of a product.
package backend;

final class ProductDetails {

    ProductDetails(StoreBackend backend) {
    }
}
