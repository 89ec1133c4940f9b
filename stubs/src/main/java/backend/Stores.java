// Part of the store backend stand-in (StoreBackend): the physical stores of /backend/stores.json, with
// their positions and the push messages shown near them (storepresenter/StoreService.kt).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Stores {

    private final JsonArray stores;
    /** The stores' version (a hash of the list) last sent to each device, by mibevel-device-id. */
    private final Map<String, Integer> sentToDevice = new HashMap<>();

    Stores(StoreBackend backend) {
        try {
            stores = new JsonParser().parse(new String(StoreBackend.resource("/backend/stores.json"), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("Stores");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        backend.route(StoreBackend.API_HOST, "GET", "/storepreference/stores", this::stores);
    }

    /**
     * GET /storepreference/stores: every store (active or not), or Code 304 "not modified" when this
     * device was already sent the current list, which it keeps in its cache. An HTTP 304 carries no
     * body, so that answer is a MibevelError with Code 304 on an HTTP 400.
     */
    private StoreBackend.Reply stores(StoreBackend.Call c) {
        String device = c.header("mibevel-device-id");
        int version = stores.toString().hashCode();
        if (device != null && !device.isEmpty()) {
            Integer sent = sentToDevice.get(device);
            if (sent != null && sent == version) {
                JsonObject reply = new JsonObject();
                reply.addProperty("Code", 304);
                reply.addProperty("HttpCode", 400);
                reply.addProperty("Message", "As lojas não mudaram desde a última consulta.");
                return StoreBackend.json(400, reply);
            }
            sentToDevice.put(device, version);
        }
        return StoreBackend.json(200, stores);
    }
}
