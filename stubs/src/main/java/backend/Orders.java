// Part of the store backend stand-in (StoreBackend): the orders placed and the shopping lists.
// The orders live in backend.orders, each with the "ClientToken" of its client (the checkout adds
// the orders it places; the orders of /backend/orders.json are added at start). Bank slips are
// made on request (/cart/bankslip) and served as PDF. Shopping lists are kept per client token,
// both as the generic service's lists (/shoppinglist/*) and as the Organomix list service's
// StoreShoplists (/api/client/{token}/shoplist, /api_v2/client/shoplist).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Orders {

    private static final int ORDERS_PAGE_SIZE = 10;
    private static final int LISTS_PAGE_SIZE = 10;
    private static final String BANK_SLIP_PATH = "/client/orders/bankslip";

    private final StoreBackend backend;
    /** Organomix lists: client token → list name → StoreShoplist. */
    private final Map<String, Map<String, JsonObject>> shoplists = new HashMap<>();
    /** Generic lists: client token → lists in creation order, each with Id, Name and Products. */
    private final Map<String, List<JsonObject>> lists = new HashMap<>();
    /** The tokens whose /api/client/{token}/shoplist path is routed. */
    private final Set<String> routedTokens = new HashSet<>();
    private int nextListId = 1;

    Orders(StoreBackend backend) {
        this.backend = backend;
        JsonObject data;
        try {
            data = new JsonParser().parse(new String(StoreBackend.resource("/backend/orders.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (JsonElement order : data.getAsJsonArray("Orders")) {
            backend.orders.add(order.getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> client : data.getAsJsonObject("Shoplists").entrySet()) {
            Map<String, JsonObject> byName = new LinkedHashMap<>();
            for (JsonElement list : client.getValue().getAsJsonArray()) {
                byName.put(list.getAsJsonObject().get("Name").getAsString(), list.getAsJsonObject());
            }
            shoplists.put(client.getKey(), byName);
        }

        backend.route(StoreBackend.API_HOST, "POST", "/client/orders", this::orders);
        backend.route(StoreBackend.API_HOST, "POST", "/client/orders/detail", this::order);
        backend.route(StoreBackend.API_HOST, "POST", "/cart/bankslip", this::generateBankSlip);
        backend.route(StoreBackend.API_HOST, "GET", BANK_SLIP_PATH, this::bankSlipPdf);

        backend.route(StoreBackend.API_HOST, "POST", "/shoppinglist/Getall", this::getLists);
        backend.route(StoreBackend.API_HOST, "POST", "/shoppinglist/Create", this::createList);
        backend.route(StoreBackend.API_HOST, "POST", "/shoppinglist/AddProduct", this::addToLists);

        backend.route(StoreBackend.API_HOST, "GET", "/api_v2/client/shoplist", this::getShoplists);
        backend.route(StoreBackend.API_HOST, "POST", "/api_v2/client/shoplist", this::newShoplist);
        for (String token : backend.clientsByToken.keySet()) routeShoplists(token);
    }

    // ---- orders ----

    /** POST /client/orders: DTOGetOrders{ClientToken, Page (1, 2, …)} → the page of the client's orders, newest first. */
    private StoreBackend.Reply orders(StoreBackend.Call c) {
        JsonObject body = c.bodyObject();
        String token = client(StoreBackend.string(body, "ClientToken"));
        int page = body.has("Page") ? body.get("Page").getAsInt() : 0;
        if (page < 1) throw new StoreBackend.Failure(400, "Página inválida.");

        List<JsonObject> found = new ArrayList<>();
        for (JsonObject order : backend.orders) {
            if (token.equals(StoreBackend.string(order, "ClientToken"))) found.add(order);
        }
        found.sort((a, b) -> String.valueOf(StoreBackend.string(b, "CreateDate")).compareTo(String.valueOf(StoreBackend.string(a, "CreateDate"))));

        JsonArray reply = new JsonArray();
        for (int i = (page - 1) * ORDERS_PAGE_SIZE; i < found.size() && i < page * ORDERS_PAGE_SIZE; i++) reply.add(found.get(i));
        return StoreBackend.json(200, reply);
    }

    /** POST /client/orders/detail: Order{OrderId} → the order. */
    private StoreBackend.Reply order(StoreBackend.Call c) {
        return StoreBackend.json(200, find(StoreBackend.string(c.bodyObject(), "OrderId")));
    }

    /**
     * POST /cart/bankslip: Order{OrderId} → the order, whose bank slip payment now has the PdfUrl
     * of its PDF.
     */
    private StoreBackend.Reply generateBankSlip(StoreBackend.Call c) {
        JsonObject order = find(StoreBackend.string(c.bodyObject(), "OrderId"));
        JsonObject payment = bankSlipPayment(order);
        if (payment == null) throw new StoreBackend.Failure(400, "Este pedido não foi pago com boleto.");
        if ("canceled".equalsIgnoreCase(StoreBackend.string(order, "Status"))) throw new StoreBackend.Failure(400, "Este pedido foi cancelado.");
        payment.addProperty("PdfUrl", "http://" + StoreBackend.API_HOST + BANK_SLIP_PATH + "?OrderId=" + StoreBackend.string(order, "OrderId"));
        return StoreBackend.json(200, order);
    }

    /** GET /client/orders/bankslip?OrderId=: the bank slip of the order as a one-page PDF. */
    private StoreBackend.Reply bankSlipPdf(StoreBackend.Call c) {
        JsonObject order = find(c.query.get("OrderId"));
        JsonObject payment = bankSlipPayment(order);
        if (payment == null || !payment.has("PdfUrl")) throw new StoreBackend.Failure(404, "Boleto não encontrado.");
        return new StoreBackend.Reply(200, "application/pdf", pdf(
                "Boleto - Pedido " + StoreBackend.string(order, "OrderId"),
                "Valor: R$ " + String.format(java.util.Locale.US, "%.2f", order.get("Total").getAsDouble()).replace('.', ','),
                String.valueOf(StoreBackend.string(payment, "BankSlipCode"))));
    }

    private JsonObject find(String orderId) {
        if (orderId == null || orderId.isEmpty()) throw new StoreBackend.Failure(400, "OrderId ausente.");
        for (JsonObject order : backend.orders) {
            if (orderId.equals(StoreBackend.string(order, "OrderId"))) return order;
        }
        throw new StoreBackend.Failure(404, "Pedido não encontrado: " + orderId);
    }

    /** The order's bank slip payment (Type 4), or null. */
    private static JsonObject bankSlipPayment(JsonObject order) {
        JsonArray payments = order.getAsJsonArray("PaymentData");
        if (payments == null) return null;
        for (JsonElement payment : payments) {
            JsonElement type = payment.getAsJsonObject().get("Type");
            if (type != null && type.getAsInt() == 4) return payment.getAsJsonObject();
        }
        return null;
    }

    /** A minimal PDF 1.4 file with one page showing the lines (ASCII text only). */
    private static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 50 780 Td 20 TL\n");
        for (String line : lines) {
            String ascii = java.text.Normalizer.normalize(line, java.text.Normalizer.Form.NFD).replaceAll("[^\\x20-\\x7E]", "");
            text.append('(').append(ascii.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        }
        text.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    // ---- clients ----

    /** The token when it names a client of the store; 401 otherwise. */
    private String client(String token) {
        if (token == null || token.isEmpty()) throw new StoreBackend.Failure(401, "Cliente não identificado.");
        if (!backend.clientsByToken.containsKey(token)) {
            throw new StoreBackend.Failure(401, "Sua sessão expirou. Entre novamente.");
        }
        routeShoplists(token);
        return token;
    }

    // ---- generic shopping lists (ShoppingListService) ----

    /** POST /shoppinglist/Getall: GenericParameters{ClientToken, Page (0-based)} → ShoppingListResult. */
    private StoreBackend.Reply getLists(StoreBackend.Call c) {
        JsonObject body = c.bodyObject();
        List<JsonObject> mine = lists(client(StoreBackend.string(body, "ClientToken")));
        int page = body.has("Page") ? body.get("Page").getAsInt() : 0;
        if (page < 0) throw new StoreBackend.Failure(400, "Página inválida.");

        JsonArray result = new JsonArray();
        for (int i = page * LISTS_PAGE_SIZE; i < mine.size() && i < (page + 1) * LISTS_PAGE_SIZE; i++) result.add(summary(mine.get(i)));
        JsonObject reply = new JsonObject();
        reply.addProperty("CurrentPage", page);
        reply.addProperty("TotalPages", (mine.size() + LISTS_PAGE_SIZE - 1) / LISTS_PAGE_SIZE);
        reply.add("Result", result);
        return StoreBackend.json(200, reply);
    }

    /** POST /shoppinglist/Create: GenericParameters{ClientToken, Name} → the new ShoppingList. */
    private StoreBackend.Reply createList(StoreBackend.Call c) {
        JsonObject body = c.bodyObject();
        List<JsonObject> mine = lists(client(StoreBackend.string(body, "ClientToken")));
        String name = name(StoreBackend.string(body, "Name"));
        for (JsonObject list : mine) {
            if (name.equalsIgnoreCase(list.get("Name").getAsString())) throw new StoreBackend.Failure(400, "Já existe uma lista com este nome.");
        }
        JsonObject list = new JsonObject();
        list.addProperty("Id", String.valueOf(nextListId++));
        list.addProperty("Name", name);
        list.add("Products", new JsonArray());
        mine.add(list);
        return StoreBackend.json(200, summary(list));
    }

    /**
     * POST /shoppinglist/AddProduct: GenericParameters{ClientToken, Ids, Products (with Quantity)}
     * → the changed ShoppingLists. A product already in a list has its quantity raised.
     */
    private StoreBackend.Reply addToLists(StoreBackend.Call c) {
        JsonObject body = c.bodyObject();
        List<JsonObject> mine = lists(client(StoreBackend.string(body, "ClientToken")));
        JsonArray ids = body.getAsJsonArray("Ids");
        JsonArray products = body.getAsJsonArray("Products");
        if (ids == null || ids.size() == 0) throw new StoreBackend.Failure(400, "Escolha ao menos uma lista.");
        if (products == null || products.size() == 0) throw new StoreBackend.Failure(400, "Nenhum produto informado.");

        JsonArray reply = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject list = null;
            for (JsonObject candidate : mine) {
                if (candidate.get("Id").getAsString().equals(id.getAsString())) list = candidate;
            }
            if (list == null) throw new StoreBackend.Failure(404, "Lista não encontrada: " + id.getAsString());
            for (JsonElement element : products) {
                JsonObject product = element.getAsJsonObject();
                int quantity = product.has("Quantity") ? Math.max(1, product.get("Quantity").getAsInt()) : 1;
                JsonObject kept = null;
                for (JsonElement old : list.getAsJsonArray("Products")) {
                    if (String.valueOf(StoreBackend.string(old.getAsJsonObject(), "Id")).equals(StoreBackend.string(product, "Id"))) kept = old.getAsJsonObject();
                }
                if (kept == null) {
                    kept = product.deepCopy();
                    kept.addProperty("Quantity", 0);
                    list.getAsJsonArray("Products").add(kept);
                }
                kept.addProperty("Quantity", kept.get("Quantity").getAsInt() + quantity);
            }
            reply.add(summary(list));
        }
        return StoreBackend.json(200, reply);
    }

    private List<JsonObject> lists(String token) {
        if (!lists.containsKey(token)) lists.put(token, new ArrayList<JsonObject>());
        return lists.get(token);
    }

    /** A ShoppingList as the service answers it: Id and Name. */
    private static JsonObject summary(JsonObject list) {
        JsonObject summary = new JsonObject();
        summary.add("Id", list.get("Id"));
        summary.add("Name", list.get("Name"));
        return summary;
    }

    private static String name(String name) {
        if (name == null || name.trim().isEmpty()) throw new StoreBackend.Failure(400, "Dê um nome à lista.");
        return name.trim();
    }

    // ---- Organomix shopping lists (ShoppingListServiceV1) ----

    /** GET /api_v2/client/shoplist with header ClientToken → the client's StoreShoplists. */
    private StoreBackend.Reply getShoplists(StoreBackend.Call c) {
        String token = client(c.header("ClientToken"));
        return StoreBackend.json(200, all(token));
    }

    /** POST /api_v2/client/shoplist with header ClientToken: StoreShoplist{Name} → the new, empty list. */
    private StoreBackend.Reply newShoplist(StoreBackend.Call c) {
        Map<String, JsonObject> mine = shoplists(client(c.header("ClientToken")));
        String name = name(StoreBackend.string(c.bodyObject(), "Name"));
        if (mine.containsKey(name)) throw new StoreBackend.Failure(400, "Já existe uma lista com este nome.");

        JsonObject list = new JsonObject();
        list.addProperty("Name", name);
        list.add("Products", new JsonArray());
        mine.put(name, list);
        return StoreBackend.json(200, list);
    }

    /**
     * POST /api/client/{token}/shoplist: [StoreShoplist{Name, Products}] → all the client's lists.
     * Each list sent replaces the products of the client's list of that name.
     */
    private StoreBackend.Reply updateShoplists(String token, StoreBackend.Call c) {
        Map<String, JsonObject> mine = shoplists(client(token));
        JsonArray sent;
        try {
            sent = new JsonParser().parse(c.body).getAsJsonArray();
        } catch (JsonParseException | IllegalStateException e) {
            throw new StoreBackend.Failure(400, "Corpo da requisição inválido: uma lista JSON era esperada.");
        }
        for (JsonElement element : sent) {
            String name = StoreBackend.string(element.getAsJsonObject(), "Name");
            if (!mine.containsKey(name)) throw new StoreBackend.Failure(404, "Lista não encontrada: " + name);
        }
        for (JsonElement element : sent) {
            JsonObject list = element.getAsJsonObject();
            JsonArray products = list.getAsJsonArray("Products");
            mine.get(StoreBackend.string(list, "Name")).add("Products", products == null ? new JsonArray() : products);
        }
        return StoreBackend.json(200, all(token));
    }

    private Map<String, JsonObject> shoplists(String token) {
        if (!shoplists.containsKey(token)) shoplists.put(token, new LinkedHashMap<String, JsonObject>());
        return shoplists.get(token);
    }

    private JsonArray all(String token) {
        JsonArray reply = new JsonArray();
        for (JsonObject list : shoplists(token).values()) reply.add(list);
        return reply;
    }

    /** Routes the client's /api/client/{token}/shoplist path (the backend routes whole paths). */
    private void routeShoplists(String token) {
        if (routedTokens.add(token)) {
            backend.route(StoreBackend.API_HOST, "POST", "/api/client/" + token + "/shoplist", c -> updateShoplists(token, c));
        }
    }
}
