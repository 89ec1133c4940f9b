/*
 * Pairs a company's client data with one address, which Gson writes as the nested Client and
 * Address objects.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body of the corporate client registration: the company's data and its address.
 */
public class AddRegisterClientSalesChannel {

    @Expose
    @SerializedName("Client")
    private ClientData Client;

    /**
     * A single address, not a list, so one registration carries only one address.
     */
    @Expose
    @SerializedName("Address")
    private ClientAddress Address;

    public ClientData getClient() {
        return Client;
    }

    public void setClient(ClientData client) {
        Client = client;
    }

    public ClientAddress getAddress() {
        return Address;
    }

    public void setAddress(ClientAddress address) {
        Address = address;
    }
}
