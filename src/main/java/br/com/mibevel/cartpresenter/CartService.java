package br.com.mibevel.cartpresenter;

import android.content.Context;

import br.com.mibevel.provider.model.AddClient;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.CartItem;
import br.com.mibevel.provider.model.ClientAddress;
import br.com.mibevel.provider.model.Coupon;
import br.com.mibevel.provider.model.Employee;
import br.com.mibevel.provider.model.Freight;
import br.com.mibevel.provider.model.FreightSimulation;
import br.com.mibevel.provider.model.GiftRequest;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.MultiFreightRequest;
import br.com.mibevel.provider.model.Offering;
import br.com.mibevel.provider.model.Order;
import br.com.mibevel.provider.model.PaymentRequest;
import br.com.mibevel.provider.model.PlaceOrder;
import br.com.mibevel.service.Service;
import br.com.mibevel.service.ServiceCallback;
import br.com.mibevel.service.singleton.MibevelServiceConfig;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Singleton for the cart requests. Each one posts its argument as JSON and hands the parsed reply
 * to the callback. A reply that does not parse, or parses to null (an empty body does), becomes
 * error code -3; errors from Service are passed on unchanged.
 * Paths (POST, under MibevelServiceConfig's URL); those cart/manager/CartManager.kt and
 * CartGiftRepository.kt name too are theirs: /cart/get, /cart/product/add, /cart/product/update,
 * /cart/product/remove, /cart/address/add, /cart/client/add, /cart/client/remove, /cart/coupon/add,
 * /cart/employee/add, /cart/employee/remove, /cart/offering/add, /cart/offering/remove,
 * /cart/multfreight/add, /cart/gifts/add, /cart/payment/add, /cart/placeorder, /cart/bankslip,
 * /cart/freight/simulate, /cart/telesales/login.
 */
public class CartService {

    private static CartService instance;
    private String baseUrl;
    private final Gson gson = new Gson();

    /**
     * baseUrl is read from MibevelServiceConfig only when the first instance is created. The
     * context argument is not used.
     */
    public static CartService getInstance(Context context) {
        if (instance == null) {
            instance = new CartService();
            instance.baseUrl = MibevelServiceConfig.getInstance().getUrl();
        }
        return instance;
    }

    /**
     * A cart without an id gets a new one.
     */
    public void getCart(Cart cart, final CartCallback.CartReturn callback) {
        Service.getInstance().post(baseUrl + "/cart/get", gson.toJson(cart), cartReturn(callback));
    }

    public void addProduct(List<CartItem> items, final CartCallback.CartReturn callback) {
        Service.getInstance().post(baseUrl + "/cart/product/add", gson.toJson(items), cartReturn(callback));
    }

    public void updateProduct(List<CartItem> items, final CartCallback.CartReturn callback) {
        Service.getInstance().post(baseUrl + "/cart/product/update", gson.toJson(items), cartReturn(callback));
    }

    public void deleteProducts(List<CartItem> items, final CartCallback.CartReturn callback) {
        Service.getInstance().post(baseUrl + "/cart/product/remove", gson.toJson(items), cartReturn(callback));
    }

    public void addAddress(ClientAddress address, final CartCallback.CartReturn callback) {
        Service.getInstance().post(baseUrl + "/cart/address/add", gson.toJson(address), cartReturn(callback));
    }

    public void addClient(AddClient addClient, final CartCallback.CartReturn callback) {
        Service.getInstance().post(baseUrl + "/cart/client/add", gson.toJson(addClient), cartReturn(callback));
    }

    /**
     * The whole cart is the body.
     */
    public void removeClient(Cart cart, final CartCallback.CartReturn callback) {
        Service.getInstance().post(baseUrl + "/cart/client/remove", gson.toJson(cart), cartReturn(callback));
    }

    /**
     * An empty code removes the coupon.
     */
    public void addCoupon(Coupon coupon, final CartCallback.CartReturn callback) {
        Service.getInstance().post(baseUrl + "/cart/coupon/add", gson.toJson(coupon), cartReturn(callback));
    }

    public void addEmployee(Employee employee, final CartCallback.CartReturn callback) {
        Service.getInstance().post(baseUrl + "/cart/employee/add", gson.toJson(employee), cartReturn(callback));
    }

    public void removeEmployee(Employee employee, final CartCallback.CartReturn callback) {
        Service.getInstance().post(baseUrl + "/cart/employee/remove", gson.toJson(employee), cartReturn(callback));
    }

    public void addOffering(Offering offering, final CartCallback.CartReturn callback) {
        Service.getInstance().post(baseUrl + "/cart/offering/add", gson.toJson(offering), cartReturn(callback));
    }

    public void removeOffering(Offering offering, final CartCallback.CartReturn callback) {
        Service.getInstance().post(baseUrl + "/cart/offering/remove", gson.toJson(offering), cartReturn(callback));
    }

    public void addMultiFreight(MultiFreightRequest request, final CartCallback.CartReturn callback) {
        Service.getInstance().post(baseUrl + "/cart/multfreight/add", gson.toJson(request), cartReturn(callback));
    }

    /**
     * The list goes as one JSON array.
     */
    public void addGifts(List<GiftRequest> gifts, final CartCallback.CartReturn callback) {
        Service.getInstance().post(baseUrl + "/cart/gifts/add", gson.toJson(gifts), cartReturn(callback));
    }

    public void setPayment(PaymentRequest paymentRequest, final CartCallback.CartReturn callback) {
        Service.getInstance().post(baseUrl + "/cart/payment/add", gson.toJson(paymentRequest), cartReturn(callback));
    }

    public void placeOrder(PlaceOrder placeOrder, final CartCallback.OrderReturn callback) {
        Service.getInstance().post(baseUrl + "/cart/placeorder", gson.toJson(placeOrder), orderReturn(callback));
    }

    /**
     * The reply is the order with its bank slip in the payment data.
     */
    public void generateBankSlip(Order order, final CartCallback.OrderReturn callback) {
        Service.getInstance().post(baseUrl + "/cart/bankslip", gson.toJson(order), orderReturn(callback));
    }

    /**
     * Needs no cart: the body names the postal code and the products.
     */
    public void simulateFreight(FreightSimulation freightSimulation, final CartCallback.FreightsReturn callback) {
        Service.getInstance().post(baseUrl + "/cart/freight/simulate", gson.toJson(freightSimulation), new ServiceCallback() {
            @Override
            public void returnSuccess(@NotNull String json) {
                Type listType = new TypeToken<ArrayList<Freight>>() {
                }.getType();
                List<Freight> freights = parse(json, listType);
                if (freights == null) {
                    callback.returnError(new MibevelError(-3));
                    return;
                }
                callback.returnSuccess(freights);
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }
        });
    }

    /**
     * The credentials go in the telesales headers, because they are not saved in
     * MibevelServiceConfig until this login succeeds. There is no body.
     */
    public void loginTeleSales(String email, String password, final CartCallback.CartReturn callback) {
        HashMap<String, String> headers = Service.getHeader();
        headers.put("mibevel-telesale-email", email);
        headers.put("mibevel-telesale-password", password);
        Service.getInstance().post(baseUrl + "/cart/telesales/login", headers, cartReturn(callback));
    }

    private ServiceCallback cartReturn(final CartCallback.CartReturn callback) {
        return new ServiceCallback() {
            @Override
            public void returnSuccess(@NotNull String json) {
                Cart cart = parse(json, Cart.class);
                if (cart == null) {
                    callback.returnError(new MibevelError(-3));
                    return;
                }
                callback.returnSuccess(cart);
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }
        };
    }

    private ServiceCallback orderReturn(final CartCallback.OrderReturn callback) {
        return new ServiceCallback() {
            @Override
            public void returnSuccess(@NotNull String json) {
                Order order = parse(json, Order.class);
                if (order == null) {
                    callback.returnError(new MibevelError(-3));
                    return;
                }
                callback.returnSuccess(order);
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }
        };
    }

    /**
     * Null when the body does not parse.
     */
    private <T> T parse(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }
}
