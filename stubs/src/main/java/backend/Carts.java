// Part of the store backend stand-in (StoreBackend): the carts. Each cart lives in memory under its
// id and is answered as the app's Cart model after every call: lines priced from backend.products
// (stock = the SKU's, all sellers), bundles (extended warranty, gift package) from the offerings of
// /backend/carts.json, the coupon (a discount, or a gift), the salesperson, the gifts the cart has
// earned, freight per seller for the postal code, totals, the best installment and the client.
// Paths (cartpresenter/CartService.java, cart/manager/CartManager.kt, CartGiftRepository.kt), all POST:
//   /cart/get, /cart/product/add, /cart/product/update, /cart/product/remove, /cart/address/add,
//   /cart/freight/simulate, /cart/client/add, /cart/client/remove, /cart/coupon/add,
//   /cart/employee/add, /cart/employee/remove, /cart/offering/add, /cart/offering/remove,
//   /cart/gifts/add, /cart/multfreight/add (a delivery, or a pickup in a store with its receiver).
// The checkout part reaches the carts through Carts.of(backend) and completes each reply (Checkout.addTo).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

final class Carts {

    private static final Map<StoreBackend, Carts> BY_BACKEND = Collections.synchronizedMap(new WeakHashMap<StoreBackend, Carts>());
    static final String COUPON_KEY = "couponCode@Marketing";

    private final StoreBackend backend;
    private final JsonObject data;
    private final Map<String, State> carts = new HashMap<>();
    /** The cart each session (SessionKey) made last: a call that names no cart is on it. */
    private final Map<String, String> sessionCarts = new HashMap<>();
    private int nextCartId = 1;

    Carts(StoreBackend backend) {
        this.backend = backend;
        try {
            data = new JsonParser().parse(new String(StoreBackend.resource("/backend/carts.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        BY_BACKEND.put(backend, this);

        String api = StoreBackend.API_HOST;
        backend.route(api, "POST", "/cart/get", this::get);
        backend.route(api, "POST", "/cart/product/add", c -> changeProducts(c, Change.ADD));
        backend.route(api, "POST", "/cart/product/update", c -> changeProducts(c, Change.UPDATE));
        backend.route(api, "POST", "/cart/product/remove", c -> changeProducts(c, Change.REMOVE));
        backend.route(api, "POST", "/cart/address/add", this::addAddress);
        backend.route(api, "POST", "/cart/freight/simulate", this::simulateFreight);
        backend.route(api, "POST", "/cart/client/add", this::addClient);
        backend.route(api, "POST", "/cart/client/remove", this::removeClient);
        backend.route(api, "POST", "/cart/coupon/add", this::addCoupon);
        backend.route(api, "POST", "/cart/employee/add", this::addEmployee);
        backend.route(api, "POST", "/cart/employee/remove", this::removeEmployee);
        backend.route(api, "POST", "/cart/offering/add", this::addOffering);
        backend.route(api, "POST", "/cart/offering/remove", this::removeOffering);
        backend.route(api, "POST", "/cart/gifts/add", this::addGifts);
        backend.route(api, "POST", "/cart/multfreight/add", this::addMultiFreight);
    }

    /** The carts of that backend (for the checkout part). */
    static Carts of(StoreBackend backend) {
        return BY_BACKEND.get(backend);
    }

    // ---- calls ----

    /** POST /cart/get: Cart{Id} → that cart; without an id, or with one this backend does not know, a new cart. */
    private StoreBackend.Reply get(StoreBackend.Call c) {
        String id = StoreBackend.string(c.bodyObject(), "Id");
        State cart = id == null ? null : carts.get(id);
        if (cart == null) cart = create(c);
        return reply(cart);
    }

    private enum Change { ADD, UPDATE, REMOVE }

    /**
     * POST /cart/product/add|update|remove: [CartItem{CartId, Id, SkuId, SellerId, Quantity, Position}].
     * A line is the item's SkuId and SellerId, or its Position when it names no SKU. Add puts the
     * quantity on top of the line's, update sets it (0 removes the line), remove drops the line.
     * A quantity above the SKU's stock is cut to the stock, with a message.
     */
    private StoreBackend.Reply changeProducts(StoreBackend.Call c, Change change) {
        JsonArray items = array(c);
        if (items.size() == 0) throw new StoreBackend.Failure(400, "Nenhum produto informado.");
        String cartId = StoreBackend.string(items.get(0).getAsJsonObject(), "CartId");
        State cart = change == Change.ADD && empty(cartId) ? create(c) : find(cartId);

        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            Line line = findLine(cart, item);
            int quantity = intValue(item, "Quantity");
            if (change == Change.REMOVE || (change == Change.UPDATE && quantity <= 0)) {
                if (line != null) cart.lines.remove(line);
                continue;
            }
            if (change == Change.UPDATE && line == null) throw new StoreBackend.Failure(404, "Produto não está no carrinho.");
            if (change == Change.ADD) {
                if (quantity <= 0) throw new StoreBackend.Failure(400, "Quantidade inválida.");
                if (line == null) {
                    line = new Line();
                    line.productId = StoreBackend.string(item, "Id");
                    line.skuId = StoreBackend.string(item, "SkuId");
                    line.sellerId = StoreBackend.string(item, "SellerId");
                    seller(line);
                    cart.lines.add(line);
                }
                quantity += line.quantity;
            }
            seller(line);
            int stock = ProductDetails.quantityOf(sku(product(line.skuId), line.skuId));
            if (quantity > stock) {
                quantity = stock;
                cart.messages.add(stock == 0
                        ? "O produto " + name(line) + " está sem estoque."
                        : "Só há " + stock + " unidades de " + name(line) + " em estoque.");
            }
            if (quantity <= 0) cart.lines.remove(line);
            else line.quantity = quantity;
        }
        return reply(cart);
    }

    /**
     * POST /cart/address/add: ClientAddress{CartId, PostalCode, ...} → the cart with freights for that
     * postal code. Without CartId it is the session's cart; an empty address on a logged cart picks the
     * client's first saved address.
     */
    private StoreBackend.Reply addAddress(StoreBackend.Call c) {
        JsonObject body = c.bodyObject();
        String cartId = StoreBackend.string(body, "CartId");
        State cart = find(empty(cartId) ? sessionCarts.get(c.header("SessionKey")) : cartId);
        List<JsonObject> saved = cart.logged ? Clients.addresses(backend, StoreBackend.string(cart.client, "Token")) : new ArrayList<JsonObject>();
        if (empty(StoreBackend.string(body, "PostalCode")) && !saved.isEmpty()) body = saved.get(0).deepCopy();
        String postalCode = postalCode(StoreBackend.string(body, "PostalCode"));
        for (Line line : cart.lines) {
            if (options(line.sellerId, postalCode).size() == 0) {
                throw new StoreBackend.Failure(400, "Não entregamos no CEP " + StoreBackend.string(body, "PostalCode") + ".");
            }
        }
        JsonObject address = body.deepCopy();
        address.remove("CartId");
        address.addProperty("PostalCode", postalCode);
        cart.address = address;
        return reply(cart);
    }

    /**
     * POST /cart/freight/simulate: FreightSimulation{Address{PostalCode}, Products[CartItem]} → [Freight]:
     * the options of every seller of the products for that postal code (no cart needed).
     */
    private StoreBackend.Reply simulateFreight(StoreBackend.Call c) {
        JsonObject body = c.bodyObject();
        JsonObject address = body.has("Address") && body.get("Address").isJsonObject() ? body.getAsJsonObject("Address") : new JsonObject();
        String postalCode = postalCode(StoreBackend.string(address, "PostalCode"));
        JsonArray products = body.has("Products") && body.get("Products").isJsonArray() ? body.getAsJsonArray("Products") : new JsonArray();
        if (products.size() == 0) throw new StoreBackend.Failure(400, "Produto sem estoque para simular o frete.");

        JsonArray freights = new JsonArray();
        List<String> sellers = new ArrayList<>();
        for (JsonElement element : products) {
            Line line = new Line();
            line.productId = StoreBackend.string(element.getAsJsonObject(), "Id");
            line.skuId = StoreBackend.string(element.getAsJsonObject(), "SkuId");
            line.sellerId = StoreBackend.string(element.getAsJsonObject(), "SellerId");
            seller(line);
            if (sellers.contains(line.sellerId)) continue;
            sellers.add(line.sellerId);
            for (JsonObject option : options(line.sellerId, postalCode)) freights.add(freight(line.sellerId, option, null));
        }
        if (freights.size() == 0) throw new StoreBackend.Failure(400, "Não entregamos no CEP " + StoreBackend.string(address, "PostalCode") + ".");
        return StoreBackend.json(200, freights);
    }

    /**
     * POST /cart/client/add: AddClient{CartId, Token | Email | NewClient} → the cart with that client:
     * a Token must be a client's (401 otherwise, which the app treats as a blocked user); an Email
     * or NewClient is a client that has not logged in, but a NewClient on a logged client's cart is
     * that client's edited data (the app sends it without the token): the cart stays that client's.
     */
    private StoreBackend.Reply addClient(StoreBackend.Call c) {
        JsonObject body = c.bodyObject();
        State cart = find(StoreBackend.string(body, "CartId"));
        String token = StoreBackend.string(body, "Token");
        if (!empty(token)) {
            JsonObject client = backend.clientsByToken.get(token);
            if (client == null) throw new StoreBackend.Failure(401, "Sessão do cliente inválida. Entre novamente.");
            cart.client = client;
            cart.logged = true;
        } else if (body.has("NewClient") && body.get("NewClient").isJsonObject()) {
            JsonObject client = cart.logged ? cart.client.deepCopy() : new JsonObject();
            for (Map.Entry<String, JsonElement> field : body.getAsJsonObject("NewClient").entrySet()) client.add(field.getKey(), field.getValue());
            cart.client = client;
        } else {
            String email = StoreBackend.string(body, "Email");
            if (empty(email) || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new StoreBackend.Failure(400, "E-mail inválido.");
            JsonObject client = new JsonObject();
            client.addProperty("Email", email.trim());
            cart.client = client;
            cart.logged = false;
        }
        return reply(cart);
    }

    /** POST /cart/client/remove: the Cart → the cart without a client. */
    private StoreBackend.Reply removeClient(StoreBackend.Call c) {
        State cart = find(StoreBackend.string(c.bodyObject(), "Id"));
        cart.client = null;
        cart.logged = false;
        return reply(cart);
    }

    /** POST /cart/coupon/add: Coupon{CartId, Code}; an empty code removes the coupon, an unknown one is a 400. */
    private StoreBackend.Reply addCoupon(StoreBackend.Call c) {
        JsonObject body = c.bodyObject();
        State cart = find(StoreBackend.string(body, "CartId"));
        String code = StoreBackend.string(body, "Code");
        if (empty(code)) {
            cart.coupon = null;
            return reply(cart);
        }
        JsonObject coupon = coupon(code.trim());
        if (coupon == null) throw new StoreBackend.Failure(400, "Cupom " + code.trim() + " inválido.");
        double minimum = doubleValue(coupon, "MinimumTotal");
        if (productsTotal(cart) < minimum) {
            throw new StoreBackend.Failure(400, "O cupom " + code.trim() + " vale para compras a partir de " + money(minimum) + ".");
        }
        cart.coupon = coupon;
        return reply(cart);
    }

    /** POST /cart/employee/add: Employee{CartId, Code} → the cart with that salesperson; an unknown code is a 400. */
    private StoreBackend.Reply addEmployee(StoreBackend.Call c) {
        JsonObject body = c.bodyObject();
        State cart = find(StoreBackend.string(body, "CartId"));
        String code = StoreBackend.string(body, "Code");
        JsonObject found = null;
        for (JsonElement employee : data.getAsJsonArray("Employees")) {
            if (code != null && code.trim().equalsIgnoreCase(StoreBackend.string(employee.getAsJsonObject(), "Code"))) {
                found = employee.getAsJsonObject();
            }
        }
        if (found == null) throw new StoreBackend.Failure(400, "Código de vendedor não encontrado.");
        cart.employee = found;
        return reply(cart);
    }

    /** POST /cart/employee/remove: Employee{CartId} → the cart without a salesperson. */
    private StoreBackend.Reply removeEmployee(StoreBackend.Call c) {
        State cart = find(StoreBackend.string(c.bodyObject(), "CartId"));
        cart.employee = null;
        return reply(cart);
    }

    /**
     * POST /cart/offering/add: Offering{CartId, Position, OfferingId} → the line at Position gets the
     * offering as a bundle, in place of a bundle of the same type; it must be one of the line's offerings.
     */
    private StoreBackend.Reply addOffering(StoreBackend.Call c) {
        JsonObject body = c.bodyObject();
        State cart = find(StoreBackend.string(body, "CartId"));
        int position = intValue(body, "Position");
        if (position < 0 || position >= cart.lines.size()) throw new StoreBackend.Failure(404, "Produto não está no carrinho.");
        Line line = cart.lines.get(position);
        JsonObject offering = offering(line, StoreBackend.string(body, "OfferingId"));
        if (offering == null) throw new StoreBackend.Failure(400, "Serviço indisponível para este produto.");
        for (String id : new ArrayList<>(line.bundles)) {
            JsonObject old = offering(line, id);
            if (old != null && intValue(old, "Type") == intValue(offering, "Type")) line.bundles.remove(id);
        }
        line.bundles.add(StoreBackend.string(offering, "OfferingId"));
        return reply(cart);
    }

    /**
     * POST /cart/offering/remove: Offering{CartId, OfferingId, Position?} → the bundle is taken off the
     * line at Position when that line has it, else off the first line that has it.
     */
    private StoreBackend.Reply removeOffering(StoreBackend.Call c) {
        JsonObject body = c.bodyObject();
        State cart = find(StoreBackend.string(body, "CartId"));
        String id = StoreBackend.string(body, "OfferingId");
        int position = intValue(body, "Position");
        Line found = null;
        if (position >= 0 && position < cart.lines.size() && cart.lines.get(position).bundles.contains(id)) {
            found = cart.lines.get(position);
        }
        for (Line line : cart.lines) {
            if (found == null && line.bundles.contains(id)) found = line;
        }
        if (found == null) throw new StoreBackend.Failure(404, "Serviço não está no carrinho.");
        found.bundles.remove(id);
        return reply(cart);
    }

    /**
     * POST /cart/gifts/add: [GiftRequest{CartId, GiftId, Items[GiftItem{Id, SellerId}]}] → each gift's
     * chosen items are replaced; the gift must be one the cart has earned and the items its own, at
     * most its AvailableQuantity.
     */
    private StoreBackend.Reply addGifts(StoreBackend.Call c) {
        JsonArray requests = array(c);
        if (requests.size() == 0) throw new StoreBackend.Failure(400, "Nenhum brinde informado.");
        State cart = find(StoreBackend.string(requests.get(0).getAsJsonObject(), "CartId"));
        List<JsonObject> earned = earnedGifts(cart);
        Map<String, List<String>> chosen = new LinkedHashMap<>();
        for (JsonElement element : requests) {
            JsonObject request = element.getAsJsonObject();
            String giftId = StoreBackend.string(request, "GiftId");
            JsonObject gift = null;
            for (JsonObject g : earned) {
                if (StoreBackend.string(g, "Id").equals(giftId)) gift = g;
            }
            if (gift == null) throw new StoreBackend.Failure(400, "Brinde indisponível para este carrinho.");
            List<String> skus = new ArrayList<>();
            JsonArray items = request.has("Items") && request.get("Items").isJsonArray() ? request.getAsJsonArray("Items") : new JsonArray();
            for (JsonElement item : items) {
                String sku = giftSku(gift, StoreBackend.string(item.getAsJsonObject(), "Id"));
                if (sku == null) throw new StoreBackend.Failure(400, "Item não faz parte do brinde.");
                if (!skus.contains(sku)) skus.add(sku);
            }
            if (skus.size() > intValue(gift, "AvailableQuantity")) {
                throw new StoreBackend.Failure(400, "Escolha no máximo " + intValue(gift, "AvailableQuantity") + " itens deste brinde.");
            }
            chosen.put(giftId, skus);
        }
        cart.gifts.putAll(chosen);
        return reply(cart);
    }

    /**
     * POST /cart/multfreight/add: MultiFreightRequest{CartId, Freights[{SkuId, FreightId}]} → the
     * freight of each SKU's seller; it must be one offered for the cart's address.
     */
    private StoreBackend.Reply addMultiFreight(StoreBackend.Call c) {
        JsonObject body = c.bodyObject();
        State cart = find(StoreBackend.string(body, "CartId"));
        if (cart.address == null) throw new StoreBackend.Failure(400, "Informe o CEP de entrega.");
        JsonArray freights = body.has("Freights") && body.get("Freights").isJsonArray() ? body.getAsJsonArray("Freights") : new JsonArray();
        for (JsonElement element : freights) {
            String skuId = StoreBackend.string(element.getAsJsonObject(), "SkuId");
            String freightId = StoreBackend.string(element.getAsJsonObject(), "FreightId");
            String sellerId = null;
            for (Line line : cart.lines) {
                if (line.skuId.equals(skuId)) sellerId = line.sellerId;
            }
            if (sellerId == null) throw new StoreBackend.Failure(404, "Produto não está no carrinho.");
            boolean offered = false;
            for (JsonObject option : options(sellerId, StoreBackend.string(cart.address, "PostalCode"))) {
                offered |= freightId(sellerId, option).equals(freightId);
            }
            for (JsonObject point : pickupPoints(sellerId)) {
                if (pickupFreightId(sellerId, point).equals(freightId)) {
                    offered = true;
                    cart.receivers.put(freightId, new String[]{StoreBackend.string(body, "ReceiverName"), StoreBackend.string(body, "ReceiverDocument")});
                }
            }
            if (!offered) throw new StoreBackend.Failure(400, "Frete indisponível para este endereço.");
            cart.freights.put(sellerId, freightId);
        }
        return reply(cart);
    }

    // ---- the cart ----

    /** The stored cart of that id; 404 when there is none. */
    State find(String id) {
        State cart = id == null ? null : carts.get(id);
        if (cart == null) throw new StoreBackend.Failure(404, "Carrinho não encontrado.");
        return cart;
    }

    private State create(StoreBackend.Call c) {
        State cart = new State();
        cart.id = "cart-" + nextCartId++;
        carts.put(cart.id, cart);
        sessionCarts.put(c.header("SessionKey"), cart.id);
        return cart;
    }

    /** The cart as the app's Cart model; the messages of the call go with it once. */
    StoreBackend.Reply reply(State cart) {
        JsonObject json = toJson(cart);
        cart.messages.clear();
        return StoreBackend.json(200, json);
    }

    JsonObject toJson(State cart) {
        // gifts the cart no longer earns lose their chosen items
        List<JsonObject> earned = earnedGifts(cart);
        List<String> earnedIds = new ArrayList<>();
        for (JsonObject gift : earned) earnedIds.add(StoreBackend.string(gift, "Id"));
        cart.gifts.keySet().retainAll(earnedIds);

        String postalCode = cart.address == null ? null : StoreBackend.string(cart.address, "PostalCode");
        JsonArray allFreights = new JsonArray();
        Map<String, JsonObject> selected = new HashMap<>();
        Map<String, JsonArray> freightIds = new HashMap<>();
        List<String> sellers = new ArrayList<>();
        for (Line line : cart.lines) {
            if (!sellers.contains(line.sellerId)) sellers.add(line.sellerId);
        }
        for (String sku : chosenGiftSkus(cart)) {
            String seller = StoreBackend.string(firstSeller(sku), "Id");
            if (!sellers.contains(seller)) sellers.add(seller);
        }
        if (postalCode != null) {
            for (String seller : sellers) {
                JsonArray ids = new JsonArray();
                JsonObject cheapest = null, chosen = null;
                for (JsonObject option : options(seller, postalCode)) {
                    JsonObject freight = freight(seller, option, cart.id);
                    allFreights.add(freight);
                    ids.add(freight.get("Id"));
                    if (cheapest == null || freight.get("Price").getAsDouble() < cheapest.get("Price").getAsDouble()) cheapest = freight;
                    if (freight.get("Id").getAsString().equals(cart.freights.get(seller))) chosen = freight;
                }
                // the seller's stores for pickup: hidden among the deliveries, never the default
                for (JsonObject point : pickupPoints(seller)) {
                    JsonObject freight = pickupFreight(seller, point, cart);
                    allFreights.add(freight);
                    ids.add(freight.get("Id"));
                    if (freight.get("Id").getAsString().equals(cart.freights.get(seller))) chosen = freight;
                }
                freightIds.put(seller, ids);
                JsonObject pick = chosen != null ? chosen : cheapest;
                if (pick != null) {
                    selected.put(seller, pick);
                    cart.freights.put(seller, pick.get("Id").getAsString());
                }
            }
        }

        JsonArray items = new JsonArray();
        double products = 0;
        for (int position = 0; position < cart.lines.size(); position++) {
            Line line = cart.lines.get(position);
            JsonObject item = item(cart, line.productId, line.skuId, line.sellerId, line.quantity, false);
            item.addProperty("Position", position);
            JsonArray offerings = new JsonArray();
            JsonArray bundles = new JsonArray();
            for (JsonObject offering : offerings(line.skuId)) {
                JsonObject copy = offering.deepCopy();
                String id = StoreBackend.string(offering, "OfferingId");
                copy.addProperty("CartId", cart.id);
                copy.addProperty("Position", position);
                copy.addProperty("Selected", line.bundles.contains(id));
                offerings.add(copy);
                if (line.bundles.contains(id)) {
                    JsonObject bundle = new JsonObject();
                    bundle.addProperty("CartId", cart.id);
                    bundle.addProperty("Id", id);
                    bundle.addProperty("SkuId", id);
                    bundle.addProperty("Name", StoreBackend.string(offering, "Name"));
                    bundle.addProperty("Price", offering.get("Price").getAsDouble());
                    bundle.addProperty("Quantity", line.quantity);
                    bundles.add(bundle);
                    products += offering.get("Price").getAsDouble() * line.quantity;
                }
            }
            item.add("Offerings", offerings);
            item.add("Bundles", bundles);
            shipping(item, line.sellerId, freightIds, selected);
            products += item.get("Price").getAsDouble() * line.quantity;
            items.add(item);
        }
        for (String sku : chosenGiftSkus(cart)) {
            JsonObject seller = firstSeller(sku);
            JsonObject item = item(cart, product(sku).get("RealId").getAsString(), sku, StoreBackend.string(seller, "Id"), 1, true);
            item.addProperty("Position", items.size());
            shipping(item, StoreBackend.string(seller, "Id"), freightIds, selected);
            items.add(item);
        }

        products = round(products);
        double discount = discount(cart, products);
        double shipping = 0;
        for (JsonObject freight : selected.values()) shipping += freight.get("Price").getAsDouble();
        shipping = round(shipping);
        double total = round(products - discount + shipping);

        JsonObject json = new JsonObject();
        json.addProperty("Id", cart.id);
        json.add("Items", items);
        if (cart.client != null) json.add("Client", cart.client);
        json.addProperty("IsLogged", cart.logged);
        json.addProperty("CanEditData", true);
        JsonArray messages = new JsonArray();
        for (String message : cart.messages) {
            JsonObject error = new JsonObject();
            error.addProperty("Code", 0);
            error.addProperty("Message", message);
            messages.add(error);
        }
        json.add("Messages", messages);
        JsonObject shippingJson = new JsonObject();
        if (cart.address != null) shippingJson.add("SelectedAddress", cart.address);
        shippingJson.add("AvailableAddresses", new JsonArray());
        shippingJson.add("AllFreights", allFreights);
        json.add("Shipping", shippingJson);
        json.addProperty("TotalOfProducts", products);
        json.addProperty("Discount", discount);
        json.addProperty("TotalShipping", shipping);
        json.addProperty("Tax", 0);
        json.addProperty("Total", total);
        json.add("BestInstallment", installment(total));

        JsonArray gifts = new JsonArray();
        for (JsonObject gift : earned) gifts.add(gift(cart, gift));
        json.add("Gifts", gifts);

        JsonArray benefits = new JsonArray();
        if (cart.coupon != null) {
            String code = StoreBackend.string(cart.coupon, "Code");
            JsonObject couponJson = new JsonObject();
            couponJson.addProperty("CartId", cart.id);
            couponJson.addProperty("Code", code);
            json.add("Coupon", couponJson);
            JsonObject benefit = new JsonObject();
            String giftId = StoreBackend.string(cart.coupon, "GiftId");
            benefit.addProperty("Id", giftId != null ? giftId : "cupom-" + code);
            JsonObject parameters = new JsonObject();
            parameters.addProperty(COUPON_KEY, code);
            benefit.add("Parameters", parameters);
            benefits.add(benefit);
        }
        json.add("RatesAndBenefits", benefits);
        if (cart.employee != null) {
            JsonObject employee = new JsonObject();
            employee.addProperty("CartId", cart.id);
            employee.addProperty("Code", StoreBackend.string(cart.employee, "Code"));
            employee.addProperty("Name", StoreBackend.string(cart.employee, "Name"));
            json.add("Employee", employee);
            // the salesperson goes to the order as the cart's open text
            JsonObject openText = new JsonObject();
            openText.addProperty("Id", "vendedor");
            openText.addProperty("Code", "vendedor");
            openText.addProperty("Value", StoreBackend.string(cart.employee, "Code"));
            json.add("OpenText", openText);
        }
        Checkout checkout = Checkout.of(backend);
        if (checkout != null) checkout.addTo(cart, json);
        return json;
    }

    private JsonObject item(State cart, String productId, String skuId, String sellerId, int quantity, boolean gift) {
        JsonObject product = product(skuId);
        JsonObject sku = sku(product, skuId);
        JsonObject seller = null;
        for (JsonElement s : sku.getAsJsonArray("Sellers")) {
            if (StoreBackend.string(s.getAsJsonObject(), "Id").equals(sellerId)) seller = s.getAsJsonObject();
        }
        JsonObject item = new JsonObject();
        item.addProperty("CartId", cart.id);
        item.addProperty("Id", productId);
        item.addProperty("RealId", product.get("RealId").getAsString());
        item.addProperty("SkuId", skuId);
        item.addProperty("SellerId", sellerId);
        item.addProperty("SellerName", StoreBackend.string(seller, "Name"));
        String name = StoreBackend.string(sku, "Name");
        item.addProperty("Name", empty(name) ? StoreBackend.string(product, "ProductName") : name);
        JsonArray images = sku.has("Images") ? sku.getAsJsonArray("Images") : product.getAsJsonArray("Images");
        if (images != null && images.size() > 0) item.add("Image", images.get(0));
        item.addProperty("Quantity", quantity);
        item.addProperty("Price", gift ? 0 : seller.get("Price").getAsDouble());
        item.addProperty("ListPrice", seller.has("ListPrice") ? seller.get("ListPrice").getAsDouble() : 0);
        item.addProperty("IsGift", gift);
        item.addProperty("NotRemovableFromCart", gift);
        return item;
    }

    private static void shipping(JsonObject item, String sellerId, Map<String, JsonArray> freightIds, Map<String, JsonObject> selected) {
        if (freightIds.containsKey(sellerId)) item.add("FreightIds", freightIds.get(sellerId));
        if (selected.containsKey(sellerId)) item.add("SelectedFreightId", selected.get(sellerId).get("Id"));
    }

    /** A gift as the app's Gift: its items with Selected set from the cart's choice. */
    private JsonObject gift(State cart, JsonObject gift) {
        String id = StoreBackend.string(gift, "Id");
        List<String> chosen = cart.gifts.containsKey(id) ? cart.gifts.get(id) : Collections.<String>emptyList();
        JsonArray items = new JsonArray();
        for (JsonElement sku : gift.getAsJsonArray("Items")) {
            if (findProduct(sku.getAsString()) == null) continue;
            JsonObject seller = firstSeller(sku.getAsString());
            JsonObject item = item(cart, product(sku.getAsString()).get("RealId").getAsString(), sku.getAsString(), StoreBackend.string(seller, "Id"), 1, true);
            item.addProperty("Selected", chosen.contains(sku.getAsString()));
            items.add(item);
        }
        JsonObject json = new JsonObject();
        json.addProperty("Id", id);
        json.addProperty("AvailableQuantity", intValue(gift, "AvailableQuantity"));
        json.add("AvailableItems", items);
        return json;
    }

    /** The gifts of the data the cart earns: by its products' total, or by its coupon. */
    private List<JsonObject> earnedGifts(State cart) {
        List<JsonObject> earned = new ArrayList<>();
        if (cart.lines.isEmpty()) return earned;
        double products = productsTotal(cart);
        String couponGift = cart.coupon == null ? null : StoreBackend.string(cart.coupon, "GiftId");
        for (JsonElement element : data.getAsJsonArray("Gifts")) {
            JsonObject gift = element.getAsJsonObject();
            boolean byTotal = gift.has("MinimumTotal") && products >= gift.get("MinimumTotal").getAsDouble();
            if (byTotal || StoreBackend.string(gift, "Id").equals(couponGift)) earned.add(gift);
        }
        return earned;
    }

    private List<String> chosenGiftSkus(State cart) {
        List<String> skus = new ArrayList<>();
        for (List<String> chosen : cart.gifts.values()) skus.addAll(chosen);
        return skus;
    }

    /** The SKU of the gift's item with that id (the app sends the SKU id or its product's RealId). */
    private String giftSku(JsonObject gift, String id) {
        for (JsonElement sku : gift.getAsJsonArray("Items")) {
            if (findProduct(sku.getAsString()) == null) continue;
            if (sku.getAsString().equals(id) || product(sku.getAsString()).get("RealId").getAsString().equals(id)) return sku.getAsString();
        }
        return null;
    }

    private double discount(State cart, double products) {
        if (cart.coupon == null) return 0;
        if (products < doubleValue(cart.coupon, "MinimumTotal")) {
            cart.messages.add("O cupom " + StoreBackend.string(cart.coupon, "Code") + " foi removido: o valor mínimo da compra não foi atingido.");
            cart.coupon = null;
            return 0;
        }
        double discount = products * doubleValue(cart.coupon, "Percent") / 100 + doubleValue(cart.coupon, "Value");
        return round(Math.min(discount, products));
    }

    private double productsTotal(State cart) {
        double total = 0;
        for (Line line : cart.lines) {
            total += seller(line).get("Price").getAsDouble() * line.quantity;
            for (String id : line.bundles) {
                JsonObject offering = offering(line, id);
                if (offering != null) total += offering.get("Price").getAsDouble() * line.quantity;
            }
        }
        return round(total);
    }

    /** The most installments without interest, each at least MinValue; one for a total below it. */
    private JsonObject installment(double total) {
        JsonObject rules = data.getAsJsonObject("Installments");
        int count = (int) Math.min(rules.get("MaxCount").getAsInt(), Math.floor(total / rules.get("MinValue").getAsDouble()));
        if (count < 1) count = 1;
        JsonObject installment = new JsonObject();
        installment.addProperty("Count", count);
        installment.addProperty("Value", round(total / count));
        installment.addProperty("Total", total);
        installment.addProperty("Rate", 0);
        return installment;
    }

    // ---- freight ----

    /** The freight options of the seller for the postal code (8 digits). */
    private List<JsonObject> options(String sellerId, String postalCode) {
        List<JsonObject> options = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("Freights")) {
            JsonObject rule = element.getAsJsonObject();
            if (StoreBackend.string(rule, "SellerId").equals(sellerId)
                    && postalCode.compareTo(StoreBackend.string(rule, "From")) >= 0
                    && postalCode.compareTo(StoreBackend.string(rule, "To")) <= 0) {
                for (JsonElement option : rule.getAsJsonArray("Options")) options.add(option.getAsJsonObject());
            }
        }
        return options;
    }

    /** The seller's stores where an order can be picked up (Carts data "Pickup"). */
    private List<JsonObject> pickupPoints(String sellerId) {
        List<JsonObject> points = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("Pickup")) {
            if (StoreBackend.string(element.getAsJsonObject(), "SellerId").equals(sellerId)) points.add(element.getAsJsonObject());
        }
        return points;
    }

    private static String pickupFreightId(String sellerId, JsonObject point) {
        return sellerId + "-loja-" + StoreBackend.string(point, "PickupPointId");
    }

    /** A pickup in that store (Freight.Type.WITHDRAW_IN_STORE), with the receiver chosen for it. */
    private static JsonObject pickupFreight(String sellerId, JsonObject point, State cart) {
        JsonObject freight = freight(sellerId, point, cart.id);
        String id = pickupFreightId(sellerId, point);
        freight.addProperty("Id", id);
        freight.addProperty("Type", 2);
        freight.addProperty("Hidden", true);
        freight.addProperty("PickupPointId", StoreBackend.string(point, "PickupPointId"));
        if (cart.receivers.containsKey(id)) {
            freight.addProperty("ReceiverName", cart.receivers.get(id)[0]);
            freight.addProperty("ReceiverDocument", cart.receivers.get(id)[1]);
        }
        return freight;
    }

    private static String freightId(String sellerId, JsonObject option) {
        return sellerId + "-" + StoreBackend.string(option, "Id");
    }

    private static JsonObject freight(String sellerId, JsonObject option, String cartId) {
        JsonObject freight = new JsonObject();
        freight.addProperty("Id", freightId(sellerId, option));
        freight.addProperty("Description", StoreBackend.string(option, "Description"));
        freight.addProperty("ShippingEstimate", option.get("ShippingEstimate").getAsInt());
        freight.addProperty("ShippingEstimateInMinutes", -1);
        freight.addProperty("Price", option.get("Price").getAsDouble());
        freight.addProperty("ListPrice", option.get("Price").getAsDouble());
        freight.addProperty("Type", 0);
        freight.addProperty("Hidden", false);
        if (cartId != null) freight.addProperty("CartId", cartId);
        return freight;
    }

    /** The postal code's 8 digits; 400 when it has another number of digits. */
    private static String postalCode(String value) {
        String digits = value == null ? "" : value.replaceAll("[^0-9]", "");
        if (digits.length() != 8) throw new StoreBackend.Failure(400, "CEP inválido.");
        return digits;
    }

    // ---- data ----

    private JsonObject coupon(String code) {
        for (JsonElement coupon : data.getAsJsonArray("Coupons")) {
            if (code.equalsIgnoreCase(StoreBackend.string(coupon.getAsJsonObject(), "Code"))) return coupon.getAsJsonObject();
        }
        return null;
    }

    private List<JsonObject> offerings(String skuId) {
        List<JsonObject> offerings = new ArrayList<>();
        JsonObject all = data.getAsJsonObject("Offerings");
        if (all.has(skuId)) {
            for (JsonElement offering : all.getAsJsonArray(skuId)) offerings.add(offering.getAsJsonObject());
        }
        return offerings;
    }

    private JsonObject offering(Line line, String offeringId) {
        for (JsonObject offering : offerings(line.skuId)) {
            if (StoreBackend.string(offering, "OfferingId").equals(offeringId)) return offering;
        }
        return null;
    }

    /** The product of backend.products that has the SKU; 404 when none has it. */
    private JsonObject product(String skuId) {
        JsonObject product = findProduct(skuId);
        if (product == null) throw new StoreBackend.Failure(404, "Produto não encontrado.");
        return product;
    }

    private JsonObject findProduct(String skuId) {
        for (JsonObject product : backend.products.values()) {
            if (sku(product, skuId) != null) return product;
        }
        return null;
    }

    private static JsonObject sku(JsonObject product, String skuId) {
        JsonArray skus = product.getAsJsonArray("Skus");
        for (int i = 0; skus != null && i < skus.size(); i++) {
            if (skus.get(i).getAsJsonObject().get("Id").getAsString().equals(skuId)) return skus.get(i).getAsJsonObject();
        }
        return null;
    }

    private JsonObject firstSeller(String skuId) {
        return sku(product(skuId), skuId).getAsJsonArray("Sellers").get(0).getAsJsonObject();
    }

    /** The line's seller in its SKU; 404 when the product, SKU or seller is unknown. */
    private JsonObject seller(Line line) {
        JsonObject product = line.skuId == null ? null : product(line.skuId);
        // A kit adds other products' SKUs under its own product: the SKU decides.
        if (product == null) {
            throw new StoreBackend.Failure(404, "Produto não encontrado.");
        }
        line.productId = product.get("RealId").getAsString();
        for (JsonElement seller : sku(product, line.skuId).getAsJsonArray("Sellers")) {
            if (StoreBackend.string(seller.getAsJsonObject(), "Id").equals(line.sellerId)) return seller.getAsJsonObject();
        }
        throw new StoreBackend.Failure(404, "Vendedor não encontrado para o produto.");
    }

    private String name(Line line) {
        JsonObject product = product(line.skuId);
        String name = StoreBackend.string(sku(product, line.skuId), "Name");
        return empty(name) ? StoreBackend.string(product, "ProductName") : name;
    }

    private static Line findLine(State cart, JsonObject item) {
        String skuId = StoreBackend.string(item, "SkuId");
        String sellerId = StoreBackend.string(item, "SellerId");
        if (skuId == null) {
            int position = intValue(item, "Position");
            return position >= 0 && position < cart.lines.size() ? cart.lines.get(position) : null;
        }
        for (Line line : cart.lines) {
            if (line.skuId.equals(skuId) && (sellerId == null || line.sellerId.equals(sellerId))) return line;
        }
        return null;
    }

    // ---- plumbing ----

    private static JsonArray array(StoreBackend.Call c) {
        try {
            JsonElement element = new JsonParser().parse(c.body);
            if (element.isJsonArray()) return element.getAsJsonArray();
        } catch (JsonParseException e) {
            // answered below
        }
        throw new StoreBackend.Failure(400, "Corpo da requisição inválido: uma lista JSON era esperada.");
    }

    private static int intValue(JsonObject object, String name) {
        String value = StoreBackend.string(object, name);
        try {
            return value == null ? 0 : (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new StoreBackend.Failure(400, "Parâmetro " + name + " inválido.");
        }
    }

    private static double doubleValue(JsonObject object, String name) {
        String value = StoreBackend.string(object, name);
        return value == null ? 0 : Double.parseDouble(value);
    }

    private static double round(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    private static String money(double value) {
        return String.format(new Locale("pt", "BR"), "R$ %.2f", value);
    }

    private static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** A cart: its lines in order (a line's index is its Position) and what was set on it. */
    static final class State {
        String id;
        final List<Line> lines = new ArrayList<>();
        JsonObject client;
        boolean logged;
        JsonObject address;
        JsonObject coupon;
        JsonObject employee;
        /** Chosen SKUs by gift id. */
        final Map<String, List<String>> gifts = new LinkedHashMap<>();
        /** Chosen freight id by seller id. */
        final Map<String, String> freights = new HashMap<>();
        /** The receiver (name, document) of each pickup freight chosen. */
        final Map<String, String[]> receivers = new HashMap<>();
        /** Messages for the next reply. */
        final List<String> messages = new ArrayList<>();
    }

    static final class Line {
        String productId;
        String skuId;
        String sellerId;
        int quantity;
        /** Offering ids chosen for the line. */
        final List<String> bundles = new ArrayList<>();
    }
}
