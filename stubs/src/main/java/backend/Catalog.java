// Part of the store backend stand-in (StoreBackend): the catalog, search and categories.
// Data: /backend/catalog.json (the category tree, the category of each product, the catalog's
// products and the search counts the popular terms start from).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads the catalog JSON once in the constructor, indexes the category tree into each category's
 * root-to-leaf name path and subtree ids, puts the products into the backend's shared product map
 * and registers four routes. The search and facet handlers share one pipeline: match reads
 * backend.products in RealId order and requires every query word in the accent- and case-folded
 * name, brand, description and category names, then filterByFacets narrows the result. Search then
 * sorts and pages the products, and a non-autocomplete query that finds products raises its count
 * in searchCounts. The popular route reads those counts back, top five first.
 */
final class Catalog {

    private static final int POPULAR_SIZE = 5;

    private final StoreBackend backend;
    private final JsonArray categories;
    /** Product RealId → id of its category. */
    private final Map<String, String> productCategory = new HashMap<>();
    /** Category id → the names from the root down to it. */
    private final Map<String, List<String>> categoryPath = new LinkedHashMap<>();
    /** Category id → the ids of the category and of all categories below it. */
    private final Map<String, List<String>> categoryTree = new HashMap<>();
    /** Search term → how often it was searched. */
    private final Map<String, Integer> searchCounts = new LinkedHashMap<>();

    Catalog(StoreBackend backend) {
        this.backend = backend;
        JsonObject data;
        try {
            data = new JsonParser().parse(new String(StoreBackend.resource("/backend/catalog.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        categories = data.getAsJsonArray("Categories");
        index(categories, new ArrayList<String>());
        for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("ProductCategories").entrySet()) {
            productCategory.put(entry.getKey(), entry.getValue().getAsString());
        }
        for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("PopularSearches").entrySet()) {
            searchCounts.put(entry.getKey(), entry.getValue().getAsInt());
        }
        for (JsonElement product : data.getAsJsonArray("Products")) {
            backend.products.put(product.getAsJsonObject().get("RealId").getAsString(), product.getAsJsonObject());
        }

        backend.route(StoreBackend.API_HOST, "GET", "/storepreference/categorytree", this::categoryTree);
        backend.route(StoreBackend.API_HOST, "POST", "/search/criteria", this::search);
        backend.route(StoreBackend.API_HOST, "POST", "/search/getfacets", this::facets);
        backend.route(StoreBackend.API_HOST, "GET", "/search/popular", this::popular);
    }

    /** Fills the path and subtree maps; returns the ids of the given categories and all below them. */
    private List<String> index(JsonArray level, List<String> path) {
        List<String> all = new ArrayList<>();
        for (JsonElement element : level) {
            JsonObject category = element.getAsJsonObject();
            String id = category.get("Id").getAsString();
            List<String> names = new ArrayList<>(path);
            names.add(category.get("Name").getAsString());
            categoryPath.put(id, names);
            List<String> subtree = new ArrayList<>();
            subtree.add(id);
            if (category.has("SubCategories")) subtree.addAll(index(category.getAsJsonArray("SubCategories"), names));
            categoryTree.put(id, subtree);
            all.addAll(subtree);
        }
        return all;
    }

    // ---- calls ----

    /** GET /storepreference/categorytree → CategoryTree{Categories}. */
    private StoreBackend.Reply categoryTree(StoreBackend.Call c) {
        JsonObject tree = new JsonObject();
        tree.add("Categories", categories);
        return StoreBackend.json(200, tree);
    }

    /**
     * POST /search/criteria: body SearchCriteria → SearchResult{Total, Products (the page at
     * Offset, Size long), Terms (for an autocomplete: the searched terms and category names that
     * contain the query)}. A search that is not an autocomplete and finds products counts its query
     * for the popular terms.
     */
    private StoreBackend.Reply search(StoreBackend.Call c) {
        JsonObject criteria = c.bodyObject();
        String orderBy = StoreBackend.string(criteria, "OrderBy"), apiQuery = StoreBackend.string(criteria, "ApiQuery");
        // A link's ApiQuery carries its order after "?": "C:31?O=OrderByPriceASC".
        if (orderBy == null && apiQuery != null && apiQuery.contains("?O=")) orderBy = apiQuery.substring(apiQuery.indexOf("?O=") + 3).split("&")[0];
        List<JsonObject> found = order(filterByFacets(match(criteria), criteria), orderBy);

        int offset = intMember(criteria, "Offset", 0);
        int size = intMember(criteria, "Size", 10);
        if (offset < 0 || size < 0) throw new StoreBackend.Failure(400, "Offset e Size não podem ser negativos.");

        JsonArray page = new JsonArray();
        for (int i = offset; i < found.size() && i < offset + size; i++) page.add(found.get(i));
        JsonObject result = new JsonObject();
        result.addProperty("Total", found.size());
        result.add("Products", page);

        String query = StoreBackend.string(criteria, "Query");
        boolean autoComplete = criteria.has("IsAutoComplete") && criteria.get("IsAutoComplete").getAsBoolean();
        if (query != null && !query.trim().isEmpty()) {
            if (autoComplete) {
                result.add("Terms", terms(query));
            } else if (!found.isEmpty()) {
                String term = query.trim().toLowerCase(Locale.ROOT);
                searchCounts.put(term, searchCounts.containsKey(term) ? searchCounts.get(term) + 1 : 1);
            }
        }
        return StoreBackend.json(200, result);
    }

    /**
     * POST /search/getfacets: body SearchCriteria → [Facet{Name, Items[FacetItem{Name, Value,
     * Quantity}]}] over the products the criteria finds: "Marca" (brand) and each variation
     * (color, size...), with the number of products of each value.
     */
    private StoreBackend.Reply facets(StoreBackend.Call c) {
        JsonObject criteria = c.bodyObject();
        Map<String, Map<String, Integer>> counts = new LinkedHashMap<>();
        for (JsonObject product : filterByFacets(match(criteria), criteria)) {
            for (Map.Entry<String, List<String>> facet : facetValues(product).entrySet()) {
                if (!counts.containsKey(facet.getKey())) counts.put(facet.getKey(), new TreeMap<String, Integer>());
                Map<String, Integer> values = counts.get(facet.getKey());
                for (String value : facet.getValue()) values.put(value, values.containsKey(value) ? values.get(value) + 1 : 1);
            }
        }
        JsonArray reply = new JsonArray();
        for (Map.Entry<String, Map<String, Integer>> facet : counts.entrySet()) {
            JsonArray items = new JsonArray();
            for (Map.Entry<String, Integer> value : facet.getValue().entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("Name", facet.getKey());
                item.addProperty("Value", value.getKey());
                item.addProperty("Quantity", value.getValue());
                items.add(item);
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("Name", facet.getKey());
            entry.add("Items", items);
            reply.add(entry);
        }
        return StoreBackend.json(200, reply);
    }

    /** GET /search/popular → the most searched terms, most searched first. */
    private StoreBackend.Reply popular(StoreBackend.Call c) {
        List<Map.Entry<String, Integer>> entries = new ArrayList<>(searchCounts.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
                return b.getValue().compareTo(a.getValue());
            }
        });
        JsonArray reply = new JsonArray();
        for (int i = 0; i < entries.size() && i < POPULAR_SIZE; i++) reply.add(entries.get(i).getKey());
        return StoreBackend.json(200, reply);
    }

    // ---- the search over backend.products ----

    /**
     * The products the criteria names, by RealId: RealProductId, ProductId or the EAN of one of
     * their SKUs when given, else the category of ApiQuery "C:<id>", or "C:<id>?<link's query>" as
     * a link builds it (with the categories below it)
     * and the words of Query (each found in the name, brand, description or category names).
     */
    private List<JsonObject> match(JsonObject criteria) {
        String realId = StoreBackend.string(criteria, "RealProductId");
        String productId = StoreBackend.string(criteria, "ProductId");
        String ean = StoreBackend.string(criteria, "EAN");
        String apiQuery = StoreBackend.string(criteria, "ApiQuery");
        String query = StoreBackend.string(criteria, "Query");

        List<String> inCategories = null;
        if (apiQuery != null && !apiQuery.isEmpty()) {
            if (!apiQuery.startsWith("C:")) throw new StoreBackend.Failure(400, "ApiQuery desconhecida: " + apiQuery);
            String category = apiQuery.substring(2).split("\\?")[0];
            inCategories = categoryTree.get(category);
            if (inCategories == null) throw new StoreBackend.Failure(404, "Categoria não encontrada: " + category);
        }
        String[] words = query == null ? new String[0] : normalize(query).trim().split("\\s+");

        List<JsonObject> found = new ArrayList<>();
        for (JsonObject product : new TreeMap<>(backend.products).values()) {
            if (realId != null && !realId.equals(StoreBackend.string(product, "RealId"))) continue;
            if (productId != null && !productId.equals(StoreBackend.string(product, "Id"))) continue;
            if (ean != null && !hasEan(product, ean)) continue;
            if (inCategories != null && !inCategories.contains(productCategory.get(StoreBackend.string(product, "RealId")))) continue;
            String text = searchText(product);
            boolean all = true;
            for (String word : words) all &= text.contains(word);
            if (all) found.add(product);
        }
        return found;
    }

    /** Keeps the products that have, for each facet name of FacetItems, one of its values. */
    private List<JsonObject> filterByFacets(List<JsonObject> products, JsonObject criteria) {
        if (!criteria.has("FacetItems") || !criteria.get("FacetItems").isJsonArray()) return products;
        Map<String, List<String>> wanted = new LinkedHashMap<>();
        for (JsonElement element : criteria.getAsJsonArray("FacetItems")) {
            String name = StoreBackend.string(element.getAsJsonObject(), "Name");
            String value = StoreBackend.string(element.getAsJsonObject(), "Value");
            if (name == null || value == null) throw new StoreBackend.Failure(400, "FacetItems: Name e Value são obrigatórios.");
            if (!wanted.containsKey(name)) wanted.put(name, new ArrayList<String>());
            wanted.get(name).add(value);
        }
        List<JsonObject> kept = new ArrayList<>();
        for (JsonObject product : products) {
            Map<String, List<String>> values = facetValues(product);
            boolean keep = true;
            for (Map.Entry<String, List<String>> facet : wanted.entrySet()) {
                List<String> has = values.get(facet.getKey());
                boolean any = false;
                if (has != null) for (String value : facet.getValue()) any |= has.contains(value);
                keep &= any;
            }
            if (keep) kept.add(product);
        }
        return kept;
    }

    /**
     * OrderBy: none keeps the catalog order; OrderByPriceASC/DESC by the price the product is
     * sold for; OrderByNameASC/DESC by name. Another value is refused.
     */
    private List<JsonObject> order(List<JsonObject> products, String orderBy) {
        if (orderBy == null || orderBy.isEmpty()) return products;
        Comparator<JsonObject> comparator;
        switch (orderBy) {
            case "OrderByPriceASC":
            case "OrderByPriceDESC":
                comparator = new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return Double.compare(price(a), price(b));
                    }
                };
                break;
            case "OrderByNameASC":
            case "OrderByNameDESC":
                comparator = new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return normalize(StoreBackend.string(a, "Name")).compareTo(normalize(StoreBackend.string(b, "Name")));
                    }
                };
                break;
            default:
                throw new StoreBackend.Failure(400, "OrderBy desconhecido: " + orderBy);
        }
        if (orderBy.endsWith("DESC")) comparator = Collections.reverseOrder(comparator);
        List<JsonObject> sorted = new ArrayList<>(products);
        Collections.sort(sorted, comparator);
        return sorted;
    }

    /** The lowest price of a seller with stock, or of any seller when none has stock. */
    private static double price(JsonObject product) {
        double inStock = Double.MAX_VALUE;
        double any = Double.MAX_VALUE;
        for (JsonElement sku : array(product, "Skus")) {
            for (JsonElement seller : array(sku.getAsJsonObject(), "Sellers")) {
                JsonObject s = seller.getAsJsonObject();
                double price = s.get("Price").getAsDouble();
                any = Math.min(any, price);
                if (s.has("Quantity") && s.get("Quantity").getAsInt() > 0) inStock = Math.min(inStock, price);
            }
        }
        return inStock != Double.MAX_VALUE ? inStock : any;
    }

    /** "Marca" → the brand, and each variation name → the values of the product's SKUs. */
    private static Map<String, List<String>> facetValues(JsonObject product) {
        Map<String, List<String>> values = new LinkedHashMap<>();
        String brand = StoreBackend.string(product, "Brand");
        if (brand != null) values.put("Marca", new ArrayList<>(Collections.singletonList(brand)));
        for (JsonElement sku : array(product, "Skus")) {
            JsonObject s = sku.getAsJsonObject();
            if (!s.has("Variations") || !s.get("Variations").isJsonObject()) continue;
            for (Map.Entry<String, JsonElement> variation : s.getAsJsonObject("Variations").entrySet()) {
                if (!values.containsKey(variation.getKey())) values.put(variation.getKey(), new ArrayList<String>());
                for (JsonElement value : variation.getValue().getAsJsonArray()) {
                    if (!values.get(variation.getKey()).contains(value.getAsString())) values.get(variation.getKey()).add(value.getAsString());
                }
            }
        }
        return values;
    }

    private static boolean hasEan(JsonObject product, String ean) {
        for (JsonElement sku : array(product, "Skus")) {
            if (ean.equals(StoreBackend.string(sku.getAsJsonObject(), "EAN"))) return true;
        }
        return false;
    }

    private String searchText(JsonObject product) {
        StringBuilder text = new StringBuilder();
        for (String name : new String[]{"Name", "Brand", "Description"}) {
            String value = StoreBackend.string(product, name);
            if (value != null) text.append(value).append(' ');
        }
        List<String> path = categoryPath.get(productCategory.get(StoreBackend.string(product, "RealId")));
        if (path != null) for (String name : path) text.append(name).append(' ');
        return normalize(text.toString());
    }

    /** The searched terms, then the category names, that contain the query. */
    private JsonArray terms(String query) {
        String wanted = normalize(query.trim());
        List<String> terms = new ArrayList<>();
        for (String term : searchCounts.keySet()) {
            if (normalize(term).contains(wanted) && !terms.contains(term)) terms.add(term);
        }
        for (List<String> path : categoryPath.values()) {
            String name = path.get(path.size() - 1);
            if (normalize(name).contains(wanted) && !terms.contains(name)) terms.add(name);
        }
        JsonArray reply = new JsonArray();
        for (String term : terms) reply.add(term);
        return reply;
    }

    private static JsonArray array(JsonObject object, String name) {
        return object.has(name) && object.get(name).isJsonArray() ? object.getAsJsonArray(name) : new JsonArray();
    }

    private static int intMember(JsonObject object, String name, int otherwise) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsInt() : otherwise;
    }

    private static String normalize(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }
}
