package br.com.mibevel.provider.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The home page.
 */
public class Home {

    /**
     * The blocks of the page in display order. They are of different kinds, so each is kept as raw
     * JSON for the screen to map onto its model.
     */
    @Expose
    @SerializedName("Elements")
    private List<JsonObject> Elements;

    public List<JsonObject> getElements() {
        return Elements;
    }

    public void setElements(List<JsonObject> elements) {
        Elements = elements;
    }
}
