// Part of the store backend stand-in (StoreBackend): ratings, notify-me, quantities, related products and kits of a product.
// Data: /backend/product-details.json (the ratings of each product and the related products of each
// product by relation type); the products are those of backend.products, whose sellers hold the stock.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

final class ProductDetails {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private final StoreBackend backend;
    private final int ratingsPageSize;
    /** Product RealId → its ratings, newest first. */
    private final Map<String, JsonArray> ratings = new HashMap<>();
    /** Product RealId → relation type → RealIds of the related products. */
    private final JsonObject related;
    /** The notify-me requests received: {Email, SkuId}. */
    final List<JsonObject> notifyRequests = new ArrayList<>();

    ProductDetails(StoreBackend backend) {
        this.backend = backend;
        JsonObject data;
        try {
            data = new JsonParser().parse(new String(StoreBackend.resource("/backend/product-details.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ratingsPageSize = data.get("RatingsPageSize").getAsInt();
        for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("Ratings").entrySet()) {
            ratings.put(entry.getKey(), entry.getValue().getAsJsonArray());
        }
        related = data.getAsJsonObject("Related");

        backend.route(StoreBackend.API_HOST, "POST", "/search/product/rating", this::rating);
        backend.route(StoreBackend.API_HOST, "POST", "/search/product/rating/overall", this::overall);
        backend.route(StoreBackend.API_HOST, "POST", "/search/product/callme", this::callMe);
        backend.route(StoreBackend.API_HOST, "POST", "/getProductQuantity", this::quantity);
        backend.route(StoreBackend.API_HOST, "POST", "/search/related", this::related);
        backend.route(StoreBackend.API_HOST, "POST", "/Search/Skus/byrelationcode", this::byRelationCode);
    }

    /** POST /search/product/rating: ProductRatings{Id, Page} → [ProductRating], the page (from 0) of RatingsPageSize ratings; [] past the last. */
    private StoreBackend.Reply rating(StoreBackend.Call c) {
        JsonObject request = c.bodyObject();
        JsonArray all = ratingsOf(product(StoreBackend.string(request, "Id")));
        int page = request.has("Page") ? request.get("Page").getAsInt() : 0;
        if (page < 0) throw new StoreBackend.Failure(400, "Page não pode ser negativa.");

        JsonArray reply = new JsonArray();
        for (int i = page * ratingsPageSize; i < all.size() && i < (page + 1) * ratingsPageSize; i++) reply.add(all.get(i));
        return StoreBackend.json(200, reply);
    }

    /** POST /search/product/rating/overall: ProductRatings{Id} → ProductRatingResume{Count, Average} over all the product's ratings. */
    private StoreBackend.Reply overall(StoreBackend.Call c) {
        JsonArray all = ratingsOf(product(StoreBackend.string(c.bodyObject(), "Id")));
        float sum = 0;
        for (JsonElement rating : all) sum += rating.getAsJsonObject().get("Rating").getAsFloat();
        JsonObject reply = new JsonObject();
        reply.addProperty("Count", all.size());
        reply.addProperty("Average", all.size() == 0 ? 0 : Math.round(sum / all.size() * 10) / 10f);
        return StoreBackend.json(200, reply);
    }

    /**
     * POST /search/product/callme: NotifyMe{Email, SkuId} → ReturnMessage. Records the request; 400 for
     * an invalid e-mail or a SKU that is in stock, 404 for an unknown SKU.
     */
    private StoreBackend.Reply callMe(StoreBackend.Call c) {
        JsonObject request = c.bodyObject();
        String email = StoreBackend.string(request, "Email");
        String skuId = StoreBackend.string(request, "SkuId");
        if (email == null || !EMAIL.matcher(email).matches()) throw new StoreBackend.Failure(400, "E-mail inválido.");
        JsonObject sku = sku(skuId);
        if (sku == null) throw new StoreBackend.Failure(404, "Produto não encontrado.");
        if (quantityOf(sku) > 0) throw new StoreBackend.Failure(400, "Este produto está disponível.");

        JsonObject notify = new JsonObject();
        notify.addProperty("Email", email);
        notify.addProperty("SkuId", skuId);
        notifyRequests.add(notify);
        return StoreBackend.returnMessage(true, "Avisaremos você quando o produto chegar.");
    }

    /**
     * POST /getProductQuantity: DTOProductQuantity{SkuIds} → ProductQuantity{Products[{SkuId,
     * AvailableQuantity}]} for the known SKUs: each one's stock (quantityOf).
     */
    private StoreBackend.Reply quantity(StoreBackend.Call c) {
        JsonObject request = c.bodyObject();
        if (!request.has("SkuIds") || !request.get("SkuIds").isJsonArray()) throw new StoreBackend.Failure(400, "SkuIds ausente.");
        JsonArray products = new JsonArray();
        for (JsonElement id : request.getAsJsonArray("SkuIds")) {
            JsonObject sku = sku(id.getAsString());
            if (sku == null) continue;
            JsonObject item = new JsonObject();
            item.addProperty("SkuId", id.getAsString());
            item.addProperty("AvailableQuantity", quantityOf(sku));
            products.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("Products", products);
        return StoreBackend.json(200, reply);
    }

    /**
     * POST /search/related: RelatedProductRequest{ProductId, Title, Type} → SearchResult{Total,
     * Products}: the products related to the product by that type, those still in the catalog.
     */
    private StoreBackend.Reply related(StoreBackend.Call c) {
        JsonObject request = c.bodyObject();
        String productId = StoreBackend.string(request, "ProductId");
        String type = StoreBackend.string(request, "Type");
        product(productId);

        JsonArray products = new JsonArray();
        JsonObject byType = related.has(productId) ? related.getAsJsonObject(productId) : new JsonObject();
        if (type != null && byType.has(type)) {
            for (JsonElement id : byType.getAsJsonArray(type)) {
                JsonObject product = backend.products.get(id.getAsString());
                if (product != null) products.add(product);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("Total", products.size());
        reply.add("Products", products);
        return StoreBackend.json(200, reply);
    }

    /**
     * POST /Search/Skus/byrelationcode: {Id: relation code} → [Sku]: the SKUs of the products that
     * have a specification with that value (the products of one kit), in RealId order.
     */
    private StoreBackend.Reply byRelationCode(StoreBackend.Call c) {
        String code = StoreBackend.string(c.bodyObject(), "Id");
        if (code == null || code.isEmpty()) throw new StoreBackend.Failure(400, "Código de relação ausente.");
        JsonArray skus = new JsonArray();
        for (JsonObject product : new TreeMap<>(backend.products).values()) {
            if (!product.has("Specifications") || !product.get("Specifications").isJsonObject()) continue;
            boolean inKit = false;
            for (Map.Entry<String, JsonElement> specification : product.getAsJsonObject("Specifications").entrySet()) {
                inKit |= specification.getValue().isJsonPrimitive() && code.equals(specification.getValue().getAsString());
            }
            if (inKit) skus.addAll(product.getAsJsonArray("Skus"));
        }
        return StoreBackend.json(200, skus);
    }

    private JsonObject product(String realId) {
        JsonObject product = realId == null ? null : backend.products.get(realId);
        if (product == null) throw new StoreBackend.Failure(404, "Produto não encontrado.");
        return product;
    }

    private JsonArray ratingsOf(JsonObject product) {
        JsonArray all = ratings.get(product.get("RealId").getAsString());
        return all == null ? new JsonArray() : all;
    }

    private JsonObject sku(String skuId) {
        for (JsonObject product : backend.products.values()) {
            if (!product.has("Skus")) continue;
            for (JsonElement sku : product.getAsJsonArray("Skus")) {
                if (sku.getAsJsonObject().get("Id").getAsString().equals(skuId)) return sku.getAsJsonObject();
            }
        }
        return null;
    }

    /** The SKU's one stock, the sum of its sellers' quantities; the carts cut their lines to it too. */
    static int quantityOf(JsonObject sku) {
        int quantity = 0;
        if (sku.has("Sellers")) {
            for (JsonElement seller : sku.getAsJsonArray("Sellers")) {
                JsonObject s = seller.getAsJsonObject();
                if (s.has("Quantity")) quantity += s.get("Quantity").getAsInt();
            }
        }
        return quantity;
    }
}
