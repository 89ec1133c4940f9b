/*
 * Wraps the client account, address and order endpoints of the backend as asynchronous calls on
 * one lazily created shared instance. Each method joins a fixed path to the base URL, serializes
 * its request object to JSON with the shared Gson, and posts it through the shared Service. The
 * success reply is either parsed with Gson into a model type or passed on as the raw string, and
 * any MibevelError is forwarded unchanged. The base URL is taken from MibevelServiceConfig once,
 * when the instance is built, so a later URL change in the config is not seen by this instance.
 */
package br.com.mibevel.clientpresenter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import br.com.mibevel.provider.model.AddRegisterClientSalesChannel;
import br.com.mibevel.provider.model.ClientAddress;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.ClientToken;
import br.com.mibevel.provider.model.DTOAddDeviceEmails;
import br.com.mibevel.provider.model.DTOGetOrders;
import br.com.mibevel.provider.model.LoginBody;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.Order;
import br.com.mibevel.provider.model.RegisterClientBody;
import br.com.mibevel.provider.model.ResetPassword;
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

public class ClientService {

    private String baseUrl;
    /**
     * One Gson instance serves both request serialization and reply parsing for every method of
     * the shared instance.
     */
    final Gson gson = new Gson();
    private static ClientService instance;

    /**
     * Creates the instance on the first call and fills baseUrl from MibevelServiceConfig right
     * then; each later call returns the same object with the URL it captured first.
     */
    public static ClientService getInstance( ){
        if(instance == null)  {
            instance = new ClientService();
            instance.baseUrl = MibevelServiceConfig.getInstance().getUrl();
            return instance;
        }

        return instance;
    }


    /**
     * Overload for callers that hold a Context; the context is ignored and the call delegates to
     * the no-argument getInstance.
     */
    public static ClientService getInstance(Context mContext) {
        return getInstance();
    }

    /**
     * Posts the serialized LoginBody to the auth login path and parses the reply as ClientData, so
     * Gson drops reply fields that ClientData lacks and leaves missing ones at their defaults.
     */
    public void userLogin( LoginBody loginBody, final ClientCallback.ClientReturn callback ){
        String url = baseUrl + "/auth/login";
        String body = gson.toJson(loginBody);
        Service.getInstance().post(url, body, new ServiceCallback() {
            @Override
            public void returnSuccess(@NotNull String response) {
                ClientData resp = gson.fromJson(response, ClientData.class);
                callback.returnSuccess(resp);
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }
        } );
    }

    /**
     * Sends the same LoginBody shape as userLogin to the ValidateClient path and parses the reply
     * the same way, as ClientData.
     */
    public void validateClient(LoginBody loginBody, final ClientCallback.ClientReturn callback) {
        String url = baseUrl + "/auth/ValidateClient";
        String body = gson.toJson(loginBody);
        Service.getInstance().post(url, body, new ServiceCallback() {
            @Override
            public void returnSuccess(@NotNull String response) {
                ClientData resp = gson.fromJson(response, ClientData.class);
                callback.returnSuccess(resp);
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }
        } );
    }

    /**
     * Looks up a client by posting the given ClientData itself as the body, so whatever fields are
     * set on it are serialized; the reply is a new ClientData, not an update of the argument.
     */
    public void getClient( ClientData clientData, final ClientCallback.ClientReturn callback ){
        String url = baseUrl + "/client/get";
        String body = gson.toJson(clientData);
        Service.getInstance().post(url, body, new ServiceCallback() {
            @Override
            public void returnSuccess(@NotNull String response) {
                ClientData resp = gson.fromJson(response, ClientData.class);
                callback.returnSuccess(resp);
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }
        } );
    }

    /**
     * Sends a RegisterClientBody and reads back ClientData; updateClientData below uses the same
     * shapes and differs only in the path.
     */
    public void registerNewClient(RegisterClientBody clientBody, final ClientCallback.ClientReturn callback ){
        String url = baseUrl + "/client/new";
        String body = gson.toJson(clientBody);
        Service.getInstance().post(url, body, new ServiceCallback() {
            @Override
            public void returnSuccess(@NotNull String response) {
                ClientData resp = gson.fromJson(response, ClientData.class);
                callback.returnSuccess(resp);
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }
        } );
    }

    /**
     * Same request and reply types as registerNewClient, posted to the update path instead of the
     * new one.
     */
    public void updateClientData(RegisterClientBody clientBody, final ClientCallback.ClientReturn callback ){
        String url = baseUrl + "/client/update";
        String body = gson.toJson(clientBody);
        Service.getInstance().post(url, body, new ServiceCallback() {
            @Override
            public void returnSuccess(@NotNull String response) {
                ClientData resp = gson.fromJson(response, ClientData.class);
                callback.returnSuccess(resp);
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }
        } );
    }

    /**
     * Posts the whole ClientAddress to the lookup-by-postal-code path; the reply is parsed into a
     * new ClientAddress, so the caller must copy any fields it needs back into its own address.
     */
    public void getAddressFromCep(ClientAddress clientAddress, final ClientCallback.ClientAddressReturn callback ){
        String url = baseUrl + "/client/address/getbypostalcode";
        String body = gson.toJson(clientAddress);
        Service.getInstance().post(url, body, new ServiceCallback() {
            @Override
            public void returnSuccess(@NotNull String response) {
                ClientAddress resp = gson.fromJson(response, ClientAddress.class);
                callback.returnSuccess(resp);
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }
        } );
    }

    /**
     * Creates an address and returns the server's version of it parsed as ClientAddress, not the
     * object that was sent.
     */
    public void registerNewAddress(ClientAddress clientAddress, final ClientCallback.ClientAddressReturn callback ){
        String url = baseUrl + "/client/address/new";
        String body = gson.toJson(clientAddress);
        Service.getInstance().post(url, body, new ServiceCallback() {
            @Override
            public void returnSuccess(@NotNull String response) {
                ClientAddress resp = gson.fromJson(response, ClientAddress.class);
                callback.returnSuccess(resp);
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }
        } );
    }

    /**
     * Unlike the other address calls, the reply is not parsed: the raw response string goes to the
     * observer, and a null observer turns the delete into fire-and-forget because both branches
     * check it before use.
     */
    public void removeAddress(@NonNull ClientAddress clientAddress, @Nullable ServiceObserver<String> callback) {
        String url = baseUrl + "/client/address/delete";
        String body = gson.toJson(clientAddress);
        Service.getInstance().post(url, body, new ServiceCallback() {
            @Override
            public void returnSuccess(@NotNull String response) {
                if (callback != null) callback.returnSuccess(response);
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                if (callback != null) callback.onError(error);
            }
        });
    }

    public void getAddresses(ClientData clientData, final ClientCallback.AddressesReturn callback ){
        String url = baseUrl + "/client/address/get";
        String body = gson.toJson(clientData);
        Service.getInstance().post(url, body, new ServiceCallback() {
            @Override
            public void returnSuccess(@NotNull String response) {
                // Gson needs a TypeToken to keep the ArrayList<ClientAddress> element type at
                // runtime; a plain List.class would yield a list of generic maps instead of
                // ClientAddress objects.
                Type listType = new TypeToken<ArrayList<ClientAddress>>() {}.getType();
                // The list is handed on as a raw List; a JSON null reply makes Gson return null
                // here, and that null is passed to the callback unchanged.
                List list = gson.fromJson( response, listType );
                callback.returnSuccess(list);
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }
        } );
    }

    /**
     * Posts the edited address to the update path and returns the reply parsed as a new
     * ClientAddress.
     */
    public void updateAddress( ClientAddress clientAddress, final ClientCallback.ClientAddressReturn callback ){
        String url = baseUrl + "/client/address/update";
        String body = gson.toJson(clientAddress);
        Service.getInstance().post(url, body, new ServiceCallback() {
            @Override
            public void returnSuccess(@NotNull String response) {
                ClientAddress resp = gson.fromJson(response, ClientAddress.class);
                callback.returnSuccess(resp);
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }
        } );
    }

    /**
     * External login posts a RegisterClientBody rather than a LoginBody to the auth path, and
     * parses the reply as ClientData like the other login calls.
     */
    public void performExternalLogin( RegisterClientBody clientBody, final ClientCallback.ClientReturn callback ){
        String url = baseUrl + "/auth/externallogin";
        String body = gson.toJson(clientBody);
        Service.getInstance().post(url, body, new ServiceCallback() {
            @Override
            public void returnSuccess(@NotNull String response) {
                ClientData resp = gson.fromJson(response, ClientData.class);
                callback.returnSuccess(resp);
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }
        } );
    }

    /**
     * The pin request passes the server's reply text through StringReturn untouched, with no
     * parsing, so its format is left to the caller.
     */
    public void sendPin( LoginBody loginBody, final ClientCallback.StringReturn callback ){
        String url = baseUrl + "/auth/sendpin";
        String body = gson.toJson(loginBody);
        Service.getInstance().post(url, body, new ServiceCallback() {
            @Override
            public void returnSuccess(@NotNull String response) {
                callback.returnSuccess(response);
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }
        } );
    }

    /**
     * Sends the LoginBody to the forget-password path and parses the reply as ClientData.
     */
    public void forgetPassword( LoginBody loginBody, final ClientCallback.ClientReturn callback ){
        String url = baseUrl + "/auth/forgetpassword";
        String body = gson.toJson(loginBody);
        Service.getInstance().post(url, body, new ServiceCallback() {
            @Override
            public void returnSuccess(@NotNull String response) {
                ClientData resp = gson.fromJson(response, ClientData.class);
                callback.returnSuccess(resp);
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }
        } );
    }

    /**
     * The only path here under the api_v2 prefix; it posts a ResetPassword object and parses the
     * reply as ClientToken instead of ClientData.
     */
    public void loginPin( ResetPassword resetPassword, final ClientCallback.ClientTokenReturn callback ){
        String url = baseUrl + "/api_v2/client/PinAuthentication";
        String body = gson.toJson(resetPassword);
        Service.getInstance().post(url, body, new ServiceCallback() {
            @Override
            public void returnSuccess(@NotNull String response) {
                ClientToken resp = gson.fromJson(response, ClientToken.class);
                callback.returnSuccess(resp);
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }
        } );
    }

    public void getOrders( DTOGetOrders DTOgetOrders, final ClientCallback.OrdersReturn callback ){
        String url = baseUrl + "/client/orders";
        String body = gson.toJson( DTOgetOrders );
        Service.getInstance().post(url, body, new ServiceCallback() {
            @Override
            public void returnSuccess(@NotNull String response) {
                // Same TypeToken technique as getAddresses, here for ArrayList<Order>, so each
                // element becomes an Order object.
                Type listType = new TypeToken<ArrayList<Order>>() {}.getType();
                List list = gson.fromJson( response, listType );
                callback.returnSuccess(list);
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }
        } );
    }

    /**
     * Posts the given Order as the request body and returns the detailed Order parsed from the
     * reply as a new object.
     */
    public void getOrder( Order order, final ClientCallback.OrderReturn callback ){
        String url = baseUrl + "/client/orders/detail";
        String body = gson.toJson( order );
        Service.getInstance().post(url, body, new ServiceCallback() {
            @Override
            public void returnSuccess(@NotNull String response) {
                Order resp = gson.fromJson(response, Order.class);
                callback.returnSuccess(resp);
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }
        } );
    }

    /**
     * The corporate registration reply is passed on as the raw string, not parsed into a model.
     */
    public void registerClientSalesChannel( AddRegisterClientSalesChannel registerClientSalesChannel, final ClientCallback.RegisterClientSalesChannelReturn callback ){
        String url = baseUrl + "/client/corporate/new";
        String body = gson.toJson(registerClientSalesChannel);
        Service.getInstance().post(url, body, new ServiceCallback() {
            @Override
            public void returnSuccess(@NotNull String response) {
                callback.returnSuccess(response);
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }
        } );
    }

    /**
     * Reports through a ServiceObserver like removeAddress, mapping returnError to onError; here
     * the observer is called directly, so a non-null observer is required.
     */
    public void addDeviceEmails(DTOAddDeviceEmails body, final ServiceObserver<String> serviceObserver) {
        String url = baseUrl + "/client/adddeviceemails";
        String json = gson.toJson(body);

        Service.getInstance().post(url, json, new ServiceCallback() {
            @Override
            public void returnSuccess(@NotNull String response) {
                serviceObserver.returnSuccess(response);
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                serviceObserver.onError(error);
            }
        });
    }
}
