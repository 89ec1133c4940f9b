/*
 * Maps the Facebook Graph "me" reply onto fields with lowercase Graph keys, unlike the capitalized
 * keys of the backend models. The picture URL sits two levels deep: the "picture" object holds a
 * "data" object that holds the "url", mirrored by the Picture and Data classes below. Reading it
 * takes getFacebookPicture().getFacebookData().getUrl(), and either step returns null when the
 * reply lacks that part.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The Facebook Graph "me" reply, parsed from its raw JSON, so the keys are the Graph field names.
 */
public class FacebookGraphUser {

    /**
     * The Graph user id as a string, as the reply gives it.
     */
    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("email")
    private String email;

    @Expose
    @SerializedName("first_name")
    private String firstName;

    @Expose
    @SerializedName("last_name")
    private String lastName;

    /**
     * Birthday and gender are kept as the raw strings from the reply; no date or enum parsing
     * happens here.
     */
    @Expose
    @SerializedName("birthday")
    private String birthday;

    @Expose
    @SerializedName("gender")
    private String gender;

    /**
     * The Java name differs from the JSON key "picture"; only the SerializedName value decides the
     * mapping.
     */
    @Expose
    @SerializedName("picture")
    private Picture facebookPicture;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Picture getFacebookPicture() {
        return facebookPicture;
    }

    public void setFacebookPicture(Picture facebookPicture) {
        this.facebookPicture = facebookPicture;
    }

    /**
     * The Graph "picture" object.
     */
    public static class Picture {

        @Expose
        @SerializedName("data")
        private Data facebookData;

        public Data getFacebookData() {
            return facebookData;
        }

        public void setFacebookData(Data facebookData) {
            this.facebookData = facebookData;
        }
    }

    /**
     * The Graph "picture.data" object.
     */
    public static class Data {

        @Expose
        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
