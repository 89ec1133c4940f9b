/*
 * Sends client-side environment data to the server with HTTP POST. A lazily created singleton
 * keeps a base URL from MibevelServiceConfig. Each method serializes its model argument to JSON
 * with Gson, posts it through the shared Service to a path under that URL, and reports back
 * through an EnvironmentCallback. Errors are forwarded unchanged. Successful bodies are parsed
 * into a model object, except in setEvent, which passes the raw string on.
 */
package br.com.mibevel.environmentpresenter;

import android.content.Context;

import br.com.mibevel.provider.model.BugReport;
import br.com.mibevel.provider.model.ClientAddress;
import br.com.mibevel.provider.model.DeviceInfo;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.PostalCodeRangeResponse;
import br.com.mibevel.provider.model.ReturnMessage;
import br.com.mibevel.provider.model.SetEvent;
import br.com.mibevel.service.Service;
import br.com.mibevel.service.ServiceCallback;
import br.com.mibevel.service.singleton.MibevelServiceConfig;

import com.google.gson.Gson;

import org.jetbrains.annotations.NotNull;

public class EnvironmentService {

    private static EnvironmentService instance = null;
    private String baseUrl;

    /**
     * baseUrl is copied from MibevelServiceConfig once, on first creation. All later instances
     * share that value.
     */
    public static EnvironmentService getInstance(Context context) {
        if(instance == null) {
            instance = new EnvironmentService();
            instance.baseUrl = MibevelServiceConfig.getInstance().getUrl();
            return instance;
        } else {
            return instance;
        }
    }

    /**
     * Returns the server's reply unparsed, so the caller must interpret it; here Gson is only
     * needed for the request body and is not captured by the callback.
     */
    public void setEvent(SetEvent setEvent, final EnvironmentCallback.StringReturn callback) {
        String url = this.baseUrl + "/storepreference/setevent";
        Gson gson = new Gson();
        String json = gson.toJson(setEvent);
        Service.getInstance().post(url, json, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(@NotNull String ret) {
                callback.returnSuccess(ret);
            }
        });
    }

    /**
     * Posts the device description and answers with the DeviceInfo the server sends back, parsed
     * by the same Gson instance that serialized the request.
     */
    public void addDevice(DeviceInfo deviceInfo, final EnvironmentCallback.DeviceInfoReturn callback) {
        String url = this.baseUrl + "/client/adddevice";
        final Gson gson = new Gson();
        String jsonBody = gson.toJson(deviceInfo);
        Service.getInstance().post(url, jsonBody, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(@NotNull String ret) {
                // This local shadows the method parameter, so the callback receives the server's
                // version, not the object that was sent.
                DeviceInfo deviceInfo = gson.fromJson(ret, DeviceInfo.class);
                callback.returnSuccess(deviceInfo);
            }
        });
    }

    /**
     * The whole ClientAddress is serialized as the body, and the server's verdict arrives as a
     * PostalCodeRangeResponse.
     */
    public void checkPostalCode(ClientAddress clientAddress, final EnvironmentCallback.PostalCodeRangeReturn callback) {
        String url = this.baseUrl + "/storepreference/checkpostalcode";
        final Gson gson = new Gson();
        String jsonBody = gson.toJson(clientAddress);
        Service.getInstance().post(url, jsonBody, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(@NotNull String ret) {
                PostalCodeRangeResponse postalCodeRangeResponse = gson.fromJson(ret, PostalCodeRangeResponse.class);
                callback.returnSuccess(postalCodeRangeResponse);
            }
        });
    }

    /**
     * Posts the report to /bugreport directly under baseUrl, outside the storepreference and
     * client paths used above, and returns the server's ReturnMessage.
     */
    public void bugReport(BugReport bugReport, final EnvironmentCallback.MessageReturn callback) {
        String url = this.baseUrl + "/bugreport";
        final Gson gson = new Gson();
        String params = gson.toJson(bugReport);
        Service.getInstance().post(url, params, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(@NotNull String ret) {
                ReturnMessage returnMessage = gson.fromJson(ret, ReturnMessage.class);
                callback.returnSuccess(returnMessage);
            }
        });
    }
}
