/*
 * Holds the fields of a client registration as a plain bean whose @SerializedName annotations fix
 * the JSON key of each field, so the Java field names never reach the wire. Every field is a
 * String except Address, which nests a ClientAddress object. The getters and setters only read and
 * assign fields, with no checks or conversions, so any field may stay null.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RegisterClientBody {

    @SerializedName("DocumentType")
    @Expose
    private String DocumentType;
    @SerializedName("FirstName")
    @Expose
    private String FirstName;
    @SerializedName("LastName")
    @Expose
    private String LastName;
    @SerializedName("Document")
    @Expose
    private String Document;
    @SerializedName("Email")
    @Expose
    private String Email;
    @SerializedName("Phone")
    @Expose
    private String Phone;
    @SerializedName("Token")
    @Expose
    private String Token;
    @SerializedName("Password")
    @Expose
    private String Password;
    @SerializedName("Gender")
    @Expose
    private String Gender;
    /**
     * The JSON key is "Birthdate" with a lower-case d, while the field and its accessors use
     * BirthDate. Renaming the field leaves the key unchanged, but editing the annotation changes
     * what the server receives.
     */
    @SerializedName("Birthdate")
    @Expose
    private String BirthDate;
    @SerializedName("FacebookId")
    @Expose
    private String FacebookId;
    @SerializedName("Address")
    @Expose
    private ClientAddress Address;
    /**
     * The field names start lower-case from here on, but the annotations still produce capitalised
     * keys such as "ExternalAuthToken", matching the other fields.
     */
    @SerializedName("ExternalAuthToken")
    @Expose
    private String externalAuthToken;
    @SerializedName("ExternalProvider")
    @Expose
    private String externalProvider;
    @SerializedName("GoogleId")
    @Expose
    private String GoogleId;

    public String getDocumentType() {
        return DocumentType;
    }

    public void setDocumentType(String documentType) {
        DocumentType = documentType;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public String getDocument() {
        return Document;
    }

    public void setDocument(String document) {
        Document = document;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getGender() {
        return Gender;
    }

    public void setGender(String gender) {
        Gender = gender;
    }

    public String getBirthDate() {
        return BirthDate;
    }

    public void setBirthDate(String birthDate) {
        BirthDate = birthDate;
    }

    public String getFacebookId() {
        return FacebookId;
    }

    public void setFacebookId(String facebookId) {
        FacebookId = facebookId;
    }

    public ClientAddress getAddress() {
        return Address;
    }

    public void setAddress(ClientAddress address) {
        Address = address;
    }

    public String getExternalAuthToken() {
        return externalAuthToken;
    }

    public void setExternalAuthToken(String externalAuthToken) {
        this.externalAuthToken = externalAuthToken;
    }

    public String getExternalProvider() {
        return externalProvider;
    }

    public void setExternalProvider(String externalProvider) {
        this.externalProvider = externalProvider;
    }

    public String getGoogleId() {
        return GoogleId;
    }

    public void setGoogleId(String googleId) {
        GoogleId = googleId;
    }
}
