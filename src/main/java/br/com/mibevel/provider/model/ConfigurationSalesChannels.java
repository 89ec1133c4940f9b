package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The sales channels the store offers, from the store configuration (SalesChannelType).
 */
public class ConfigurationSalesChannels {

    @Expose
    @SerializedName("SalesChannels")
    private List<SalesChannel> salesChannels;

    public List<SalesChannel> getSalesChannels() {
        return salesChannels;
    }

    public void setSalesChannels(List<SalesChannel> salesChannels) {
        this.salesChannels = salesChannels;
    }
}
