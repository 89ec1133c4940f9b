// Part of the store backend stand-in (StoreBackend): the checkout's calls on the cart and the orders placed.
// The payment methods, gift cards (vouchers) and the clients' saved cards and gift-card provider
// cards are in /backend/checkout.json. Paths (cartpresenter/CartService.java), both POST:
//   /cart/payment/add (PaymentRequest → Cart), /cart/placeorder (PlaceOrder → Order); and the web
// checkout's page, GET /checkout?cartId=.
// Every cart reply of Carts gets its Payment and its available addresses from addTo; the carts are
// reached through Carts.of(backend). Each order placed goes to backend.orders with its ClientToken.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.WeakHashMap;

final class Checkout {

    private static final Map<StoreBackend, Checkout> BY_BACKEND = Collections.synchronizedMap(new WeakHashMap<StoreBackend, Checkout>());

    private final StoreBackend backend;
    private final JsonObject data;
    /** The payment chosen on each cart, by cart id. */
    private final Map<String, PaymentState> payments = new HashMap<>();
    /** The complete addresses each cart has had, by cart id. */
    private final Map<String, List<JsonObject>> addresses = new HashMap<>();
    /** The balance left on each voucher, by redemption code (upper case). */
    private final Map<String, Double> balances = new HashMap<>();
    private int nextOrderId = 7001;
    private int nextAddressId = 1;

    Checkout(StoreBackend backend) {
        this.backend = backend;
        try {
            data = new JsonParser().parse(new String(StoreBackend.resource("/backend/checkout.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (JsonElement card : data.getAsJsonArray("GiftCards")) {
            balances.put(code(card.getAsJsonObject()), card.getAsJsonObject().get("Balance").getAsDouble());
        }
        BY_BACKEND.put(backend, this);

        backend.route(StoreBackend.API_HOST, "POST", "/cart/payment/add", this::setPayment);
        backend.route(StoreBackend.API_HOST, "POST", "/cart/placeorder", this::placeOrder);
        backend.route(StoreBackend.API_HOST, "GET", "/checkout", this::webCheckout);
    }

    /**
     * GET /checkout?cartId=: the web checkout's page (WebviewActivity) of that cart: its items and
     * total, and the link that ends the checkout in the app (scheme "app").
     */
    private StoreBackend.Reply webCheckout(StoreBackend.Call c) {
        Carts.State cart = Carts.of(backend).find(c.query.get("cartId"));
        JsonObject json = Carts.of(backend).toJson(cart);
        StringBuilder page = new StringBuilder("<html><body><h1>Finalizar compra</h1><ul>");
        for (JsonElement item : json.getAsJsonArray("Items")) {
            JsonObject line = item.getAsJsonObject();
            page.append("<li>").append(line.get("Quantity").getAsInt()).append(" x ")
                    .append(StoreBackend.string(line, "Name")).append("</li>");
        }
        page.append("</ul><p>Total: R$ ").append(String.format(Locale.US, "%.2f", json.get("Total").getAsDouble()))
                .append("</p><a href=\"app://checkout/finished?cartId=").append(cart.id)
                .append("\">Concluir</a></body></html>");
        return new StoreBackend.Reply(200, "text/html; charset=utf-8", page.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The checkout part of that backend (for Carts). */
    static Checkout of(StoreBackend backend) {
        return BY_BACKEND.get(backend);
    }

    /**
     * Completes a cart reply of Carts: the selected address gets an AddressId, the cart's complete
     * addresses and a logged client's saved ones (Clients) are its AvailableAddresses, and the cart's
     * Payment is added.
     */
    void addTo(Carts.State cart, JsonObject json) {
        if (!addresses.containsKey(cart.id)) addresses.put(cart.id, new ArrayList<JsonObject>());
        List<JsonObject> known = addresses.get(cart.id);
        if (cart.address != null) {
            if (empty(StoreBackend.string(cart.address, "AddressId"))) {
                JsonObject same = null;
                for (JsonObject address : known) {
                    if (sameAddress(address, cart.address)) same = address;
                }
                cart.address.addProperty("AddressId", same != null ? StoreBackend.string(same, "AddressId") : "end-" + nextAddressId++);
            }
            if (complete(cart.address)) {
                String id = StoreBackend.string(cart.address, "AddressId");
                JsonObject old = null;
                for (JsonObject address : known) {
                    if (id.equalsIgnoreCase(StoreBackend.string(address, "AddressId"))) old = address;
                }
                if (old != null) known.set(known.indexOf(old), cart.address.deepCopy());
                else known.add(cart.address.deepCopy());
            }
        }
        JsonArray available = new JsonArray();
        for (JsonObject address : known) available.add(address.deepCopy());
        if (cart.logged) {
            for (JsonObject saved : Clients.addresses(backend, StoreBackend.string(cart.client, "Token"))) {
                boolean listed = false;
                for (JsonObject address : known) listed |= sameAddress(address, saved);
                if (!listed) available.add(saved.deepCopy());
            }
        }
        json.getAsJsonObject("Shipping").add("AvailableAddresses", available);

        json.add("Payment", payment(cart, json.get("Total").getAsDouble()));
    }

    // ---- calls ----

    /**
     * POST /cart/payment/add: PaymentRequest{CartId, Payments[AddPayment{MethodId, Installment, Value,
     * AccountId}], GiftCards[GiftCard{RedemptionCode, InUse}]} → the cart. GiftCards, when sent, replace
     * the cart's vouchers (an empty code removes them; a gift-card provider card counts when InUse);
     * Payments replace the chosen methods. A payment pays its Value up to what the vouchers and the
     * payments before it leave (the app sends the cart's whole total); one without Value pays all that.
     */
    private StoreBackend.Reply setPayment(StoreBackend.Call c) {
        JsonObject body = c.bodyObject();
        Carts carts = Carts.of(backend);
        Carts.State cart = carts.find(StoreBackend.string(body, "CartId"));
        PaymentState state = state(cart.id);
        double total = carts.toJson(cart).get("Total").getAsDouble();

        if (body.has("GiftCards") && body.get("GiftCards").isJsonArray()) {
            List<String> vouchers = new ArrayList<>();
            boolean special = false;
            for (JsonElement element : body.getAsJsonArray("GiftCards")) {
                JsonObject card = element.getAsJsonObject();
                String code = StoreBackend.string(card, "RedemptionCode");
                if (empty(code)) continue;
                if (specialCard(cart, code) != null) {
                    special |= card.has("InUse") && card.get("InUse").getAsBoolean();
                    continue;
                }
                if (!balances.containsKey(code.trim().toUpperCase(Locale.ROOT))) {
                    throw new StoreBackend.Failure(400, "Vale-presente não encontrado: " + code + ".");
                }
                if (balances.get(code.trim().toUpperCase(Locale.ROOT)) <= 0) {
                    throw new StoreBackend.Failure(400, "O vale-presente " + code + " não tem saldo.");
                }
                if (!state.vouchers.contains(code.trim().toUpperCase(Locale.ROOT))) cart.messages.add("Vale-presente " + code + " aplicado.");
                vouchers.add(code.trim().toUpperCase(Locale.ROOT));
            }
            state.vouchers = vouchers;
            state.special = special;
        }

        double payable = round(total - giftCardsUse(cart, state, total, null));
        List<JsonObject> chosen = new ArrayList<>();
        double sum = 0;
        JsonArray list = body.has("Payments") && body.get("Payments").isJsonArray() ? body.getAsJsonArray("Payments") : new JsonArray();
        for (JsonElement element : list) {
            JsonObject payment = element.getAsJsonObject();
            JsonObject method = method(StoreBackend.string(payment, "MethodId"));
            if (method == null) throw new StoreBackend.Failure(400, "Forma de pagamento indisponível.");
            double value = payment.has("Value") && payment.get("Value").getAsDouble() > 0 ? Math.min(payment.get("Value").getAsDouble(), payable - sum) : payable - sum;
            if (value <= 0) throw new StoreBackend.Failure(400, "Não há valor a pagar com " + StoreBackend.string(method, "Name") + ".");
            int installment = payment.has("Installment") ? payment.get("Installment").getAsInt() : 1;
            if (installment < 1 || installment > maxInstallments(method, value)) {
                throw new StoreBackend.Failure(400, StoreBackend.string(method, "Name") + " não pode ser pago em " + installment + " parcelas.");
            }
            sum = round(sum + value);
            JsonObject stored = new JsonObject();
            stored.addProperty("MethodId", StoreBackend.string(method, "Id"));
            stored.addProperty("Installment", installment);
            stored.addProperty("Value", round(value));
            if (!empty(StoreBackend.string(payment, "AccountId"))) stored.addProperty("AccountId", StoreBackend.string(payment, "AccountId"));
            chosen.add(stored);
        }
        state.payments = chosen;
        return carts.reply(cart);
    }

    /**
     * POST /cart/placeorder: PlaceOrder{CartId, CreditCards[CreditCard]} → the Order. What the cart
     * lacks (products, client, address, freight, payment, a valid card) gives an order with Status
     * "Fail" and the cart with that message. Mercado Pago gives a transparent checkout (Type 1) with
     * the preference id; a bank slip gives its code and URL. The cart is emptied.
     */
    private StoreBackend.Reply placeOrder(StoreBackend.Call c) {
        JsonObject body = c.bodyObject();
        Carts carts = Carts.of(backend);
        Carts.State cart = carts.find(StoreBackend.string(body, "CartId"));
        JsonObject json = carts.toJson(cart);
        double total = json.get("Total").getAsDouble();
        PaymentState state = state(cart.id);
        JsonArray cards = body.has("CreditCards") && body.get("CreditCards").isJsonArray() ? body.getAsJsonArray("CreditCards") : new JsonArray();

        String problem = problem(cart, json, state, cards, total);
        if (problem != null) {
            JsonObject message = new JsonObject();
            message.addProperty("Code", 0);
            message.addProperty("Message", problem);
            JsonArray messages = new JsonArray();
            messages.add(message);
            json.add("Messages", messages);
            JsonObject order = new JsonObject();
            order.addProperty("Status", "Fail");
            order.addProperty("StatusDescription", problem);
            order.add("Cart", json);
            return StoreBackend.json(200, order);
        }

        String orderId = String.valueOf(nextOrderId++);
        JsonObject order = new JsonObject();
        order.addProperty("ClientToken", StoreBackend.string(cart.client, "Token"));
        order.addProperty("OrderId", orderId);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        order.addProperty("CreateDate", format.format(new Date()));
        order.addProperty("Total", total);

        // the vouchers are spent
        double left = total;
        for (String code : state.vouchers) {
            double use = Math.min(balances.get(code), left);
            balances.put(code, round(balances.get(code) - use));
            left = round(left - use);
        }

        JsonArray paymentData = new JsonArray();
        String status = "payment-approved", description = "Pagamento aprovado";
        for (JsonObject payment : state.payments) {
            JsonObject method = method(StoreBackend.string(payment, "MethodId"));
            int type = method.get("Type").getAsInt();
            JsonObject data = new JsonObject();
            data.addProperty("Type", type);
            if (type == 4) {
                JsonObject slip = this.data.getAsJsonObject("BankSlip");
                data.addProperty("SuccessMessage", StoreBackend.string(slip, "SuccessMessage"));
                data.addProperty("BankSlipCode", bankSlipCode(StoreBackend.string(slip, "Bank"), orderId, total));
                data.addProperty("Url", StoreBackend.string(slip, "Url") + orderId);
                status = "payment-pending";
                description = "Aguardando pagamento";
            } else if (type == 6) {
                JsonObject transparent = new JsonObject();
                transparent.addProperty("Id", StoreBackend.string(this.data.getAsJsonObject("MercadoPago"), "PreferenceIdPrefix") + orderId);
                transparent.addProperty("Type", 1);
                order.add("TransparentCheckout", transparent);
                status = "TransparentCheckout";
                description = "Aguardando pagamento";
            } else {
                data.addProperty("SuccessMessage", "Pagamento aprovado com " + StoreBackend.string(method, "Name") + ".");
            }
            paymentData.add(data);
        }
        if (state.payments.isEmpty()) {
            JsonObject data = new JsonObject();
            data.addProperty("Type", 1);
            data.addProperty("SuccessMessage", "Pago com vale-presente.");
            paymentData.add(data);
        }
        order.addProperty("Status", status);
        order.addProperty("StatusDescription", description);
        order.add("PaymentData", paymentData);
        order.add("Products", products(json));
        order.add("Cart", json);

        backend.orders.add(order);
        cart.lines.clear();
        cart.gifts.clear();
        cart.coupon = null;
        payments.remove(cart.id);
        return StoreBackend.json(200, order);
    }

    // ---- the rules of an order ----

    /** What keeps the cart from becoming an order, or null. */
    private String problem(Carts.State cart, JsonObject json, PaymentState state, JsonArray cards, double total) {
        if (cart.lines.isEmpty()) return "Seu carrinho está vazio.";
        if (cart.client == null || empty(StoreBackend.string(cart.client, "FirstName"))
                || empty(StoreBackend.string(cart.client, "LastName"))) {
            return "Informe seus dados para concluir o pedido.";
        }
        if (cart.address == null || !complete(cart.address)) return "Informe o endereço de entrega.";
        for (JsonElement item : json.getAsJsonArray("Items")) {
            if (empty(StoreBackend.string(item.getAsJsonObject(), "SelectedFreightId"))) {
                return "Não há entrega de " + StoreBackend.string(item.getAsJsonObject(), "Name")
                        + " para o CEP " + StoreBackend.string(cart.address, "PostalCode") + ".";
            }
        }
        double paid = giftCardsUse(cart, state, total, null);
        for (JsonObject payment : selectedValues(state, round(total - paid))) paid += payment.get("Value").getAsDouble();
        if (paid < total - 0.005) return "Escolha a forma de pagamento.";

        for (JsonObject payment : state.payments) {
            JsonObject method = method(StoreBackend.string(payment, "MethodId"));
            if (method.get("Type").getAsInt() != 2) continue;
            String refused = cardProblem(cart, method, payment, cards);
            if (refused != null) return refused;
        }
        return null;
    }

    /** Why no card sent pays this card payment, or null when one does. */
    private String cardProblem(Carts.State cart, JsonObject method, JsonObject payment, JsonArray cards) {
        String accountId = StoreBackend.string(payment, "AccountId");
        for (JsonElement element : cards) {
            JsonObject card = element.getAsJsonObject();
            if (!StoreBackend.string(method, "Id").equals(StoreBackend.string(card, "PaymentSystem"))) continue;
            String cvv = StoreBackend.string(card, "CVV");
            if (cvv == null || !cvv.matches("[0-9]{3,4}")) return "Cartão recusado: código de segurança inválido.";
            if (!empty(accountId)) {
                if (!accountId.equals(StoreBackend.string(card, "AccountId"))) continue;
                if (savedCard(cart, accountId) == null) return "Cartão recusado: cartão não encontrado.";
                return null;
            }
            String number = StoreBackend.string(card, "CardNumber");
            if (number == null || !number.matches(StoreBackend.string(method, "Regex")) || !luhn(number)) {
                return "Cartão recusado: número inválido.";
            }
            if (!valid(StoreBackend.string(card, "DueDate"))) return "Cartão recusado: cartão vencido.";
            return null;
        }
        return "Informe os dados do cartão " + StoreBackend.string(method, "Name") + ".";
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /** A due date MM/YY not before the current month. */
    private static boolean valid(String dueDate) {
        if (dueDate == null || !dueDate.matches("(0[1-9]|1[0-2])/[0-9]{2}")) return false;
        Calendar now = Calendar.getInstance();
        int month = Integer.parseInt(dueDate.substring(0, 2));
        int year = 2000 + Integer.parseInt(dueDate.substring(3));
        return year * 12 + month >= now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
    }

    // ---- the cart's payment ----

    private JsonObject payment(Carts.State cart, double total) {
        PaymentState state = state(cart.id);
        JsonObject payment = new JsonObject();
        double giftCards = giftCardsUse(cart, state, total, payment);
        double payable = round(total - giftCards);

        JsonObject available = new JsonObject();
        for (Map.Entry<String, JsonElement> type : data.getAsJsonObject("PaymentMethods").entrySet()) {
            JsonArray methods = new JsonArray();
            for (JsonElement method : type.getValue().getAsJsonArray()) {
                JsonObject copy = method.getAsJsonObject().deepCopy();
                copy.add("AvailableInstallments", installments(method.getAsJsonObject(), payable));
                methods.add(copy);
            }
            available.add(type.getKey(), methods);
        }
        payment.add("AvailablePaymentMethods", available);

        JsonArray selected = new JsonArray();
        for (JsonObject chosen : selectedValues(state, payable)) {
            JsonObject method = method(StoreBackend.string(chosen, "MethodId")).deepCopy();
            double value = chosen.get("Value").getAsDouble();
            int count = chosen.get("Installment").getAsInt();
            method.add("AvailableInstallments", installments(method, value));
            method.add("SelectedInstallment", installment(count, value));
            selected.add(method);
        }
        payment.add("SelectedPaymentMethods", selected);

        JsonObject client = clientPayments(cart);
        payment.add("CreditCards", client != null && client.has("CreditCards") ? client.get("CreditCards").deepCopy() : new JsonArray());
        return payment;
    }

    /**
     * What the vouchers and the gift-card provider card in use pay of the total; with a Payment
     * object given, their GiftCards and SpecialGiftCards are added to it.
     */
    private double giftCardsUse(Carts.State cart, PaymentState state, double total, JsonObject payment) {
        double left = total;
        JsonArray giftCards = new JsonArray();
        for (String code : state.vouchers) {
            double balance = balances.get(code);
            double use = round(Math.min(balance, left));
            left = round(left - use);
            JsonObject card = voucher(code).deepCopy();
            card.addProperty("Balance", balance);
            card.addProperty("Value", use);
            card.addProperty("InUse", true);
            giftCards.add(card);
        }
        JsonArray specialCards = new JsonArray();
        JsonObject client = clientPayments(cart);
        if (client != null && client.has("SpecialGiftCards")) {
            for (JsonElement element : client.getAsJsonArray("SpecialGiftCards")) {
                JsonObject card = element.getAsJsonObject().deepCopy();
                boolean inUse = state.special && specialCards.size() == 0;
                card.addProperty("InUse", inUse);
                if (inUse) {
                    double use = round(Math.min(card.get("Balance").getAsDouble(), left));
                    left = round(left - use);
                    card.addProperty("Value", use);
                }
                specialCards.add(card);
            }
        }
        if (payment != null) {
            payment.add("GiftCards", giftCards);
            payment.add("SpecialGiftCards", specialCards);
        }
        return round(total - left);
    }

    /**
     * The chosen payments with their values for what is left to pay: the last one pays what the
     * others do not (so a change of the total moves onto it).
     */
    private List<JsonObject> selectedValues(PaymentState state, double payable) {
        List<JsonObject> list = new ArrayList<>();
        double sum = 0;
        for (int i = 0; i < state.payments.size(); i++) {
            JsonObject payment = state.payments.get(i).deepCopy();
            double value = i == state.payments.size() - 1 ? round(payable - sum) : Math.min(payment.get("Value").getAsDouble(), payable - sum);
            if (value <= 0) continue;
            payment.addProperty("Value", round(value));
            sum = round(sum + value);
            list.add(payment);
        }
        return list;
    }

    private JsonArray installments(JsonObject method, double value) {
        JsonArray list = new JsonArray();
        for (int count = 1; count <= maxInstallments(method, value); count++) list.add(installment(count, value));
        return list;
    }

    private static JsonObject installment(int count, double value) {
        JsonObject installment = new JsonObject();
        installment.addProperty("Count", count);
        installment.addProperty("Value", round(value / count));
        installment.addProperty("Total", round(value));
        installment.addProperty("Rate", 0);
        return installment;
    }

    /** The method's most installments, each at least MinInstallmentValue; one for a small value. */
    private int maxInstallments(JsonObject method, double value) {
        int max = method.get("MaxInstallments").getAsInt();
        int byValue = (int) Math.floor(value / data.get("MinInstallmentValue").getAsDouble());
        return Math.max(1, Math.min(max, byValue));
    }

    /** The payment method with that id, or null. */
    private JsonObject method(String id) {
        if (id == null) return null;
        for (Map.Entry<String, JsonElement> type : data.getAsJsonObject("PaymentMethods").entrySet()) {
            for (JsonElement method : type.getValue().getAsJsonArray()) {
                if (id.trim().equals(StoreBackend.string(method.getAsJsonObject(), "Id"))) return method.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject voucher(String code) {
        for (JsonElement card : data.getAsJsonArray("GiftCards")) {
            if (code(card.getAsJsonObject()).equals(code)) return card.getAsJsonObject();
        }
        return null;
    }

    /** The saved cards and gift-card provider cards of the cart's client, or null. */
    private JsonObject clientPayments(Carts.State cart) {
        String email = cart.client == null ? null : StoreBackend.string(cart.client, "Email");
        if (email == null || !cart.logged) return null;
        JsonObject all = data.getAsJsonObject("ClientPayments");
        for (Map.Entry<String, JsonElement> client : all.entrySet()) {
            if (client.getKey().equalsIgnoreCase(email)) return client.getValue().getAsJsonObject();
        }
        return null;
    }

    private JsonObject specialCard(Carts.State cart, String code) {
        JsonObject client = clientPayments(cart);
        if (client == null || !client.has("SpecialGiftCards")) return null;
        for (JsonElement card : client.getAsJsonArray("SpecialGiftCards")) {
            if (code.equalsIgnoreCase(StoreBackend.string(card.getAsJsonObject(), "RedemptionCode"))) return card.getAsJsonObject();
        }
        return null;
    }

    private JsonObject savedCard(Carts.State cart, String accountId) {
        JsonObject client = clientPayments(cart);
        if (client == null || !client.has("CreditCards")) return null;
        for (JsonElement card : client.getAsJsonArray("CreditCards")) {
            if (accountId.equals(StoreBackend.string(card.getAsJsonObject(), "AccountId"))) return card.getAsJsonObject();
        }
        return null;
    }

    private PaymentState state(String cartId) {
        if (!payments.containsKey(cartId)) payments.put(cartId, new PaymentState());
        return payments.get(cartId);
    }

    // ---- the order ----

    /** The cart's items as the order's products (ProductWithExtendedWarranty). */
    private static JsonArray products(JsonObject cart) {
        JsonArray products = new JsonArray();
        for (JsonElement element : cart.getAsJsonArray("Items")) {
            JsonObject item = element.getAsJsonObject();
            JsonObject seller = new JsonObject();
            seller.addProperty("Id", StoreBackend.string(item, "SellerId"));
            seller.addProperty("Name", StoreBackend.string(item, "SellerName"));
            seller.add("Price", item.get("Price"));
            seller.add("ListPrice", item.get("ListPrice"));
            seller.add("Quantity", item.get("Quantity"));
            JsonArray sellers = new JsonArray();
            sellers.add(seller);
            JsonObject sku = new JsonObject();
            sku.addProperty("Id", StoreBackend.string(item, "SkuId"));
            sku.addProperty("Name", StoreBackend.string(item, "Name"));
            sku.add("Sellers", sellers);
            JsonArray images = new JsonArray();
            if (item.has("Image") && item.get("Image").isJsonObject()) images.add(item.get("Image"));
            sku.add("Images", images);
            JsonArray skus = new JsonArray();
            skus.add(sku);
            JsonObject product = new JsonObject();
            product.addProperty("Id", StoreBackend.string(item, "Id"));
            product.addProperty("RealId", StoreBackend.string(item, "Id"));
            product.addProperty("Name", StoreBackend.string(item, "Name"));
            product.addProperty("ProductName", StoreBackend.string(item, "Name"));
            product.add("Quantity", item.get("Quantity"));
            product.add("Skus", skus);
            if (item.has("Bundles")) product.add("Bundles", item.get("Bundles"));
            products.add(product);
        }
        return products;
    }

    /** A 47-digit typeable line: bank, currency 9, the order id and the total in cents, padded. */
    private static String bankSlipCode(String bank, String orderId, double total) {
        String digits = bank + "9" + String.format(Locale.ROOT, "%010d", Long.parseLong(orderId))
                + String.format(Locale.ROOT, "%010d", Math.round(total * 100));
        StringBuilder code = new StringBuilder(digits);
        while (code.length() < 47) code.append(code.length() % 10);
        return code.toString();
    }

    // ---- helpers ----

    /** The fields the app requires of an address to list it. */
    private static boolean complete(JsonObject address) {
        return !empty(StoreBackend.string(address, "Street")) && !empty(StoreBackend.string(address, "Number"))
                && !empty(StoreBackend.string(address, "State")) && !empty(StoreBackend.string(address, "Neighborhood"))
                && !empty(StoreBackend.string(address, "City")) && !empty(StoreBackend.string(address, "PostalCode"));
    }

    private static boolean sameAddress(JsonObject a, JsonObject b) {
        for (String key : new String[]{"PostalCode", "Street", "Number", "Complement"}) {
            String x = StoreBackend.string(a, key), y = StoreBackend.string(b, key);
            if (!(empty(x) ? "" : x.trim()).equalsIgnoreCase(empty(y) ? "" : y.trim())) return false;
        }
        return true;
    }

    private static String code(JsonObject card) {
        return StoreBackend.string(card, "RedemptionCode").trim().toUpperCase(Locale.ROOT);
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** A cart's payment: voucher codes (upper case), the provider card in use, the chosen payments. */
    private static final class PaymentState {
        List<String> vouchers = new ArrayList<>();
        boolean special;
        List<JsonObject> payments = new ArrayList<>();
    }
}
