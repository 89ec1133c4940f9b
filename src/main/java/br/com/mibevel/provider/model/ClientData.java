/*
 * Holds one client's personal and corporate profile as a Gson-mapped bean, where each field's JSON
 * key comes from its @SerializedName, and which can also travel through Java serialization.
 * Callers fill it by deserializing JSON or through the setters, and read it back through the
 * getters; no method checks or derives one field from another.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ClientData implements Serializable {

	/**
	 * The JSON key is "Birthdate" with a lower-case d, while the field and its accessors spell it
	 * BirthDate, so the key must keep this exact case to match incoming data.
	 */
	@Expose
	@SerializedName("Birthdate")
	private String BirthDate;

	@Expose
	@SerializedName("DocumentType")
	private String DocumentType;

	@Expose
	@SerializedName("FirstName")
	private String FirstName;

	@Expose
	@SerializedName("LastName")
	private String LastName;

	@Expose
	@SerializedName("Document")
	private String Document;

	@Expose
	@SerializedName("Email")
	private String Email;

	@Expose
	@SerializedName("Phone")
	private String Phone;

	@Expose
	@SerializedName("Token")
	private String Token;

	@Expose
	@SerializedName("FacebookId")
	private String FacebookId;

	@Expose
	@SerializedName("Password")
	private String Password;

	@Expose
	@SerializedName("Gender")
	private String Gender;

	/**
	 * A boxed Boolean, so it stays null when the key is absent, and isValidated() then returns
	 * null rather than false; callers that unbox it must allow for that.
	 */
	@Expose
	@SerializedName("Validated")
	private Boolean Validated;

	@Expose
	@SerializedName("StateInscription")
	private String StateInscription;

	@Expose
	@SerializedName("CorporateDocument")
	private String CorporateDocument;

	@Expose
	@SerializedName("CNPJ")
	private String CNPJ;

	@Expose
	@SerializedName("TradeName")
	private String TradeName;

	@Expose
	@SerializedName("CorporateName")
	private String CorporateName;

	/**
	 * Primitive and initialised to false, so an absent IsCorporate key leaves the client
	 * non-corporate.
	 */
	@Expose
	@SerializedName("IsCorporate")
	private boolean IsCorporate = false;

	@Expose
	private Boolean ERP = false;
	
	public ClientData() {
		
	}
	
	public String getDocumentType() {
		return DocumentType;
	}

	public void setDocumentType(String DocumentType) {
		this.DocumentType = DocumentType;
	}

	public String getFirstName() {
		return FirstName;
	}

	public void setFirstName(String FirstName) {
		this.FirstName = FirstName;
	}

	public String getLastName() {
		return LastName;
	}

	public void setLastName(String LastName) {
		this.LastName = LastName;
	}

	public String getDocument() {
		return Document;
	}

	public void setDocument(String Document) {
		this.Document = Document;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String Email) {
		this.Email = Email;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String Phone) {
		this.Phone = Phone;
	}

	/**
	 * Maps a null token to the empty string, so callers never get null here, while toString still
	 * prints the raw field as null.
	 */
	public String getToken() {
		return Token == null ? "" : Token;
	}

	public void setToken(String Token) {
		this.Token = Token;
	}

	public String getPassword() {
		return Password;
	}
	

	public void setPassword(String password) {
		this.Password = password;
	}

	public String getGender() {
		return Gender;
	}

	public void setGender(String gender) {
		this.Gender = gender;
	}

	public String getBirthDate() {
		return BirthDate;
	}

	public void setBirthDate(String date) {
		this.BirthDate = date;
	}

	public Boolean isValidated() {
		return Validated;
	}

	public void setValidated(Boolean validated) {
		Validated = validated;
	}

	public String getFacebookId() {
		return FacebookId;
	}

	public void setFacebookId(String id) {
		this.FacebookId = id;
	}
	
	public Boolean getERP() {
		return ERP;
	}

	public void setERP(Boolean eRP) {
		ERP = eRP;
	}

	/**
	 * Lists eleven fields, from BirthDate to Gender, and leaves out Validated, IsCorporate, ERP
	 * and the corporate fields; null values print as the text null.
	 */
	@Override
	public String toString() {
		return "ClientData{" +
				"BirthDate='" + BirthDate + '\'' +
				", DocumentType='" + DocumentType + '\'' +
				", FirstName='" + FirstName + '\'' +
				", LastName='" + LastName + '\'' +
				", Document='" + Document + '\'' +
				", Email='" + Email + '\'' +
				", Phone='" + Phone + '\'' +
				", Token='" + Token + '\'' +
				", FacebookId='" + FacebookId + '\'' +
				", Password='" + Password + '\'' +
				", Gender='" + Gender + '\'' +
				'}';
	}

	public String getStateInscription() {
		return StateInscription;
	}

	public void setStateInscription(String StateInscription) {
		this.StateInscription = StateInscription;
	}

	public String getCNPJ() {
		return CNPJ;
	}

	public void setCNPJ(String CNPJ) {
		this.CNPJ = CNPJ;
	}

	public String getCorporateName() {
		return CorporateName;
	}

	public void setCorporateName(String CorporateName) {
		this.CorporateName = CorporateName;
	}

	public String getCorporateDocument() {
		return CorporateDocument;
	}

	public void setCorporateDocument(String corporateDocument) {
		this.CorporateDocument = corporateDocument;
	}

	public String getTradeName() {
		return TradeName;
	}

	public void setTradeName(String TradeName) {
		this.TradeName = TradeName;
	}

	/**
	 * Reads the primitive IsCorporate, so it gives false, never null, when nothing set it.
	 */
	public boolean isCorporate() {
		return IsCorporate;
	}

	public void setCorporate(boolean corporate) {
		IsCorporate = corporate;
	}
}
