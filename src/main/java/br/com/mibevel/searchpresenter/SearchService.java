/*
 * Sends product search, facet, rating, notification and quantity requests through the shared
 * Service, each to a path appended to one base URL captured when the single instance is created.
 * Most methods serialize their argument to JSON with Gson and POST it, while getProduct and
 * getPopularSearch use GET. Methods taking a SearchCallback type parse the response body with Gson
 * into model objects before calling back, whereas methods taking a ServiceObserver hand over the
 * raw body string. Errors are passed to the caller's callback unchanged.
 */
package br.com.mibevel.searchpresenter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import br.com.mibevel.provider.model.DTOProductQuantity;
import br.com.mibevel.provider.model.Facet;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.NotifyMe;
import br.com.mibevel.provider.model.Product;
import br.com.mibevel.provider.model.ProductQuantity;
import br.com.mibevel.provider.model.ProductRating;
import br.com.mibevel.provider.model.ProductRatingResume;
import br.com.mibevel.provider.model.ProductRatings;
import br.com.mibevel.provider.model.RelatedProductRequest;
import br.com.mibevel.provider.model.SearchCriteria;
import br.com.mibevel.provider.model.SearchResult;
import br.com.mibevel.provider.utils.ServiceObserver;
import br.com.mibevel.service.Service;
import br.com.mibevel.service.ServiceCallback;
import br.com.mibevel.service.singleton.MibevelServiceConfig;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SearchService {
    /**
     * Fixed once in getInstance and prefixed to every request path, so a base of B gives B +
     * "/search/criteria" for a search.
     */
    private String baseUrl;
    private static SearchService instance = null;

    /**
     * The context is not used; this overload returns the same single instance as getInstance().
     */
    public static SearchService getInstance(Context context) {
        return getInstance();
    }

    /**
     * Creates the single instance on first use. The base URL is read from MibevelServiceConfig only
     * here, so the configuration must hold the URL before this first call. A later URL change is
     * not picked up. A null URL at that point makes every path start with "null".
     */
    public static SearchService getInstance() {
        if (instance != null) {
            return instance;
        }

        instance = new SearchService();
        instance.baseUrl = MibevelServiceConfig.getInstance().getUrl();

        return instance;
    }

    /**
     * Invoke search endpoint to search products by filter SearchCriteria
     *
     * @param criteria SearchCriteria business object to filter products
     */
    public void search(SearchCriteria criteria, final SearchCallback.SearchReturn callback) {
        // The Gson built here is captured by the callback and reused to parse the response. A body
        // that is not valid JSON makes fromJson throw inside returnSuccess, so
        // callback.returnSuccess is not reached for it.
        String url = baseUrl + "/search/criteria";
        final Gson gson = new Gson();
        String body = gson.toJson(criteria);
        Service.getInstance().post(url, body, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError e) {
                callback.returnError(e);
            }

            @Override
            public void returnSuccess(@NotNull String body) {
                SearchResult searchResult = gson.fromJson(body, SearchResult.class);
                callback.returnSuccess(searchResult);
            }
        });
    }


    /**
     * Invoke search endpoint to search products by filter SearchCriteria
     *
     * @param criteria SearchCriteria business object to filter products
     * @param callback Callback to receive result from the web service asynchronously
     */
    public void search(@NonNull final SearchCriteria criteria, @Nullable final ServiceObserver<SearchResult> callback) {
        // Same endpoint and request body as the other search overload, but the response is not
        // parsed here. A null callback means the outcome is discarded; a literal null argument
        // would not compile without a cast, because it fits both overloads.
        final String url = this.baseUrl + "/search/criteria";
        Service.getInstance().post(url, new Gson().toJson(criteria), new ServiceCallback() {
            @Override
            public void returnSuccess(@NotNull String body) {
                if (callback != null) {
                    callback.returnSuccess(body);
                }
            }

            @Override
            public void returnError(@NotNull MibevelError e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Invoke search endpoint to search related products by filter RelatedProductRequest
     *
     * @param request RelatedProductRequest business object to filter products
     */
    public void relatedProductsearch(RelatedProductRequest request, final SearchCallback.SearchReturn callback) {
        // Posts to "/search/related" and parses the reply into a SearchResult, following the same
        // steps as the first search overload.
        String url = baseUrl + "/search/related";
        final Gson gson = new Gson();
        String body = gson.toJson(request);
        Service.getInstance().post(url, body, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError e) {
                callback.returnError(e);
            }

            @Override
            public void returnSuccess(@NotNull String body) {
                SearchResult searchResult = gson.fromJson(body, SearchResult.class);
                callback.returnSuccess(searchResult);
            }
        });
    }

    /**
     * @param criteria SearchCriteria business object to filter products
     */
    public void getFacetFilter(SearchCriteria criteria, final SearchCallback.FacetFilterReturn callback) {
        String url = baseUrl + "/search/getfacets";
        final Gson gson = new Gson();
        String body = gson.toJson(criteria);
        Service.getInstance().post(url, body, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError e) {
                callback.returnError(e);
            }

            @Override
            public void returnSuccess(@NotNull String body) {
                // The TypeToken keeps the element type Facet, which erasure would drop; parsing
                // with ArrayList.class instead would fill the list with Gson's generic maps. A
                // body of "[]" gives an empty list and a body of "null" gives null.
                Type listType = new TypeToken<ArrayList<Facet>>() {
                }.getType();
                List<Facet> searchResult = gson.fromJson(body, listType);
                callback.returnSuccess(searchResult);
            }
        });
    }

    /**
     * @param productRatings request identifying the product whose ratings are returned
     */
    public void getProductRating(ProductRatings productRatings, final SearchCallback.RatingReturn callback) {
        String url = baseUrl + "/search/product/rating";
        final Gson gson = new Gson();
        String body = gson.toJson(productRatings);
        Service.getInstance().post(url, body, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError e) {
                callback.returnError(e);
            }

            @Override
            public void returnSuccess(@NotNull String body) {
                // Same TypeToken pattern as getFacetFilter; the local productRatings shadows the
                // method parameter inside this callback.
                Type listType = new TypeToken<ArrayList<ProductRating>>() {
                }.getType();
                List<ProductRating> productRatings = gson.fromJson(body, listType);
                callback.returnSuccess(productRatings);
            }
        });
    }

    /**
     * @param productRatings request identifying the product whose rating summary is returned
     */
    public void getProductRatingResume(ProductRatings productRatings, final SearchCallback.RatingResumeReturn callback) {
        String url = baseUrl + "/search/product/rating/overall";
        final Gson gson = new Gson();
        String body = gson.toJson(productRatings);
        Service.getInstance().post(url, body, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError e) {
                callback.returnError(e);
            }

            @Override
            public void returnSuccess(@NotNull String body) {
                // The overall endpoint answers with a single object, so it is parsed straight into
                // ProductRatingResume rather than a list.
                ProductRatingResume productRatingResume = gson.fromJson(body, ProductRatingResume.class);
                callback.returnSuccess(productRatingResume);
            }
        });
    }

    /**
     * Posts the NotifyMe request; on success the response body is ignored and the callback
     * receives no value.
     */
    public void notifyMe(NotifyMe notifyMe, final SearchCallback.NotifyMeReturn callback) {
        String url = baseUrl + "/search/product/callme";
        final Gson gson = new Gson();
        String body = gson.toJson(notifyMe);
        Service.getInstance().post(url, body, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError e) {
                callback.returnError(e);
            }

            @Override
            public void returnSuccess(@NotNull String body) {
                callback.returnSuccess();
            }
        });
    }

    /**
     * Invoke search endpoint to search product by filter skus
     *
     * @param skus List<String> product id's to filter
     */
    public void searchSkus(List<String> skus, final SearchCallback.SearchReturn callback) {
        // Unlike the other search paths this one sits under "/api_v2". The body is a bare JSON
        // array, so skus "12" and "34" serialize to ["12","34"], and the reply is parsed as a
        // SearchResult.
        String url = baseUrl + "/api_v2/search/skus";
        final Gson gson = new Gson();
        String body = gson.toJson(skus);
        Service.getInstance().post(url, body, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError e) {
                callback.returnError(e);
            }

            @Override
            public void returnSuccess(@NotNull String body) {
                SearchResult searchResult = gson.fromJson(body, SearchResult.class);
                callback.returnSuccess(searchResult);
            }
        });
    }

    public void getProduct(String id, final SearchCallback.ProductReturn callback) {
        // Sends a GET with the id appended to the path as it is: id "42" requests baseUrl +
        // "/api/product/42", and a null id yields a path ending in "/api/product/null".
        String url = baseUrl + "/api/product/" + id;
        final Gson gson = new Gson();
        Service.getInstance().get(url, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError e) {
                callback.returnError(e);
            }

            @Override
            public void returnSuccess(@NotNull String body) {
                Product product = gson.fromJson(body, Product.class);
                callback.returnSuccess(product);
            }
        });
    }

    /**
     * @param productQuantity DTOProductQuantity products to return the quantity
     */
    public void getProductQuantity(DTOProductQuantity productQuantity, final ServiceObserver<ProductQuantity> callback) {
        // Unlike the second search overload, callback is not checked for null here, so it must be
        // non-null by the time the request returns; the response body is handed over unparsed.
        String url = baseUrl + "/getProductQuantity";
        String body = new Gson().toJson(productQuantity);
        Service.getInstance().post(url, body, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError e) {
                callback.onError(e);
            }

            @Override
            public void returnSuccess(@NotNull String body) {
                callback.returnSuccess(body);
            }
        });
    }

    public void getPopularSearch(final ServiceObserver<List<String>> serviceObserver) {
        // A GET with no request body; the raw response string goes to the observer as it is.
        String url = baseUrl + "/search/popular";

        Service.getInstance().get(url, new ServiceCallback() {
            @Override
            public void returnSuccess(@NotNull String body) {
                serviceObserver.returnSuccess(body);
            }

            @Override
            public void returnError(@NotNull MibevelError e) {
                serviceObserver.onError(e);
            }
        });
    }

    private void searchFacet(SearchCriteria searchCriteria, SearchCallback.SearchReturn searchReturn) {

    }
}
