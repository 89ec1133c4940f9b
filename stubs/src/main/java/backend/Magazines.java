// Part of the store backend stand-in (StoreBackend): the magazine API (http://magazine-api.example/api/v1,
// store/polishop/magazine/classes/API.java) and its page images. It serves the magazines of
// /backend/magazines.json in the API's snake_case shape; each read of an issue's pages counts a view.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

final class Magazines {

    static final String HOST = "magazine-api.example";
    private static final String API = "/api/v1";

    private final List<JsonObject> magazines = new ArrayList<>();
    private final byte[] image;

    Magazines(StoreBackend backend) {
        try {
            JsonObject data = new JsonParser().parse(new String(StoreBackend.resource("/backend/magazines.json"),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement magazine : data.getAsJsonArray("Magazines")) magazines.add(magazine.getAsJsonObject());
            image = png(new Color(0xF5, 0xF0, 0xE6));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

        backend.route(HOST, "GET", API + "/ws_magazines", c -> list("magazine", magazines));
        for (JsonObject magazine : magazines) {
            int id = magazine.get("id").getAsInt();
            backend.route(HOST, "GET", API + "/ws_magazines/1/" + id, c -> list("magazine", one(magazine)));
            backend.route(HOST, "GET", API + "/ws_magazine_pages/magazine/" + id, c -> pages(magazine));
            backend.route(HOST, "GET", API + "/ws_related_magazines/" + id, c -> list("related_magazines", related(magazine)));
            backend.route(HOST, "GET", coverPath(id), c -> new StoreBackend.Reply(200, "image/png", image));
            for (JsonElement page : magazine.getAsJsonArray("pages")) {
                int pageId = page.getAsJsonObject().get("id").getAsInt();
                for (String size : new String[]{"", "thumb_", "small_thumb_"}) {
                    backend.route(HOST, "GET", pagePath(id, pageId, size), c -> new StoreBackend.Reply(200, "image/png", image));
                }
            }
        }
    }

    /** The API's envelope: a one-element array whose object holds the list under {@code key}. */
    private static StoreBackend.Reply list(String key, List<JsonObject> items) {
        JsonArray list = new JsonArray();
        for (JsonObject item : items) list.add(magazine(item));
        JsonObject holder = new JsonObject();
        holder.add(key, list);
        JsonArray reply = new JsonArray();
        reply.add(holder);
        return StoreBackend.json(200, reply);
    }

    private static List<JsonObject> one(JsonObject magazine) {
        List<JsonObject> list = new ArrayList<>();
        list.add(magazine);
        return list;
    }

    /** A Magazine as the API sends it: the data less its pages, with its cover's URL. */
    private static JsonObject magazine(JsonObject data) {
        JsonObject magazine = data.deepCopy();
        magazine.remove("pages");
        magazine.addProperty("cover_page", "http://" + HOST + coverPath(data.get("id").getAsInt()));
        return magazine;
    }

    /** GET ws_magazine_pages/magazine/<id>: the MagazinePages in order; counts a view. */
    private synchronized StoreBackend.Reply pages(JsonObject magazine) {
        int id = magazine.get("id").getAsInt();
        magazine.addProperty("total_views", magazine.get("total_views").getAsInt() + 1);
        JsonArray pages = new JsonArray();
        for (JsonElement element : magazine.getAsJsonArray("pages")) {
            JsonObject data = element.getAsJsonObject();
            int pageId = data.get("id").getAsInt();
            JsonObject url = new JsonObject();
            url.addProperty("url", "http://" + HOST + pagePath(id, pageId, ""));
            url.add("thumb", urlOf(pagePath(id, pageId, "thumb_")));
            url.add("small_thumb", urlOf(pagePath(id, pageId, "small_thumb_")));
            JsonObject pageUrl = new JsonObject();
            pageUrl.add("page_url", url);

            JsonObject page = new JsonObject();
            page.addProperty("id", pageId);
            page.addProperty("magazine_id", id);
            page.add("page_url", pageUrl);
            page.add("page_items", data.get("page_items"));
            pages.add(page);
        }
        JsonObject holder = new JsonObject();
        holder.add("magazine_page", pages);
        JsonArray reply = new JsonArray();
        reply.add(holder);
        return StoreBackend.json(200, reply);
    }

    /** The other magazines of the same category. */
    private List<JsonObject> related(JsonObject magazine) {
        List<JsonObject> related = new ArrayList<>();
        for (JsonObject other : magazines) {
            if (other != magazine && other.get("category").getAsString().equals(magazine.get("category").getAsString())) {
                related.add(other);
            }
        }
        return related;
    }

    private static JsonObject urlOf(String path) {
        JsonObject url = new JsonObject();
        url.addProperty("url", "http://" + HOST + path);
        return url;
    }

    private static String coverPath(int id) {
        return "/uploads/magazine/" + id + "/cover.png";
    }

    private static String pagePath(int id, int pageId, String size) {
        return "/uploads/magazine/" + id + "/" + size + "page_" + pageId + ".png";
    }

    /** A plain image of that colour (page-coloured for every cover and page; StoreBackend's pictures too). */
    static byte[] png(Color colour) throws IOException {
        BufferedImage page = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 80; y++) page.setRGB(x, y, colour.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(page, "png", out);
        return out.toByteArray();
    }
}
