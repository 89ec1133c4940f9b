/*
 * Holds a payment card's data as a Gson-mapped bean and also offers one lazily created shared
 * instance through getInstance. Brand lists the int codes stored in the brand field, and equals
 * treats two cards as the same when card number, CVV and holder name match, ignoring every other
 * field.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CreditCard {

	/**
	 * Starts as the empty string, like CardNumber, so a freshly built card reports an empty string
	 * rather than null until set.
	 */
	@Expose
	@SerializedName("Document")
	private String Document = "";

	@Expose
	@SerializedName("AccountId")
	private String AccountId;

	@Expose
	@SerializedName("CVV")
	private String CVV;

	@Expose
	@SerializedName("HolderName")
	private String HolderName;

	@Expose
	@SerializedName("AvailableAddresses")
	private List<String> AvailableAddresses;

	@Expose
	@SerializedName("PaymentSystem")
	private String PaymentSystem;

	@Expose
	@SerializedName("PaymentSystemName")
	private String PaymentSystemName;

	@Expose
	@SerializedName("Type")
	private int Type;

	@Expose
	@SerializedName("CardNumber")
	private String CardNumber = "";

	@Expose
	@SerializedName("DueDate")
	private String DueDate;

	/**
	 * Serialized under "Brand" though the field is lower-case brand; it starts at 0, which is
	 * Brand.NAO_ENCONTRADO.
	 */
	@Expose
	@SerializedName("Brand")
	private int brand = 0;

	/**
	 * Int codes 0 to 25 for the brand field; the class is abstract and only holds these constants.
	 */
	public abstract static class Brand{
		public static final int NAO_ENCONTRADO           = 0;
		public static final int BOLETO                   = 1;
		public static final int MASTER_CARD              = 2;
		public static final int VISA                     = 3;
		public static final int VISA_ELECTRON            = 4;
		public static final int AMERICAN_EXPRESS         = 5;
		public static final int DINERS_CLOUB             = 6;
		public static final int ELO                      = 7;
		public static final int HIPER_CARD               = 8;
		public static final int HIPER                    = 9;
		public static final int STELO                    = 10;
		public static final int EXPERIENCE_CARD_POLISHOP = 11;
		public static final int SCOTIABANK               = 12;
		public static final int OXXO                     = 13;
		public static final int SANTANDER                = 14;
		public static final int IXE                      = 15;
		public static final int BANCOMER                 = 16;
		public static final int SEVENELEVEN              = 17;
		public static final int CREDIT_CARD_MACHINE      = 18;
		public static final int FOOD_CARD                = 19;
		public static final int MONEY                    = 20;
		public static final int BANK_DEPOSIT             = 21;
		public static final int PROMISSORY               = 22;
		public static final int CreditControl            = 23;
		public static final int ApplePay                 = 24;
		public static final int TendaCard                = 25;
	}

	/**
	 * Backs getInstance; once created it lives as long as the class, so every caller of
	 * getInstance reads and changes the same object.
	 */
	private static CreditCard mInstance;

	/**
	 * Creates the instance on the first call and returns that same object on each later call; it
	 * never resets its fields.
	 */
	public static CreditCard getInstance() {
		if(mInstance == null)
			mInstance = new CreditCard();

		return  mInstance;
	}

	public String getAccountId() {
		return AccountId;
	}

	public void setAccountId(String accountId) {
		AccountId = accountId;
	}

	public String getDocument() {
		return Document;
	}

	public void setDocument(String cpf) {
		Document = cpf;
	}

	public String getCardNumber() {
		return CardNumber;
	}

	public void setCardNumber(String cardNumber) {
		CardNumber = cardNumber;
	}

	public String getCVV() {
		return CVV;
	}

	public void setCVV(String c) {
		CVV = c;
	}

	public String getDueDate() {
		return DueDate;
	}

	public void setDueDate(String dueDate) {
		DueDate = dueDate;
	}

	public String getHolderName() {
		return HolderName;
	}

	public void setHolderName(String holderName) {
		HolderName = holderName;
	}

	public List<String> getAvailableAddresses() {
		return AvailableAddresses;
	}

	public void setAvailableAddresses(List<String> availableAddresses) {
		AvailableAddresses = availableAddresses;
	}

	public String getPaymentSystem() {
		return PaymentSystem;
	}

	public void setPaymentSystem(String paymentSystem) {
		PaymentSystem = paymentSystem;
	}

	public String getPaymentSystemName() {
		return PaymentSystemName;
	}

	public void setPaymentSystemName(String paymentSystemName) {
		PaymentSystemName = paymentSystemName;
	}

	public int getBrand() {
		return brand;
	}

	public void setBrand(int brand) {
		this.brand = brand;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}
	
	@Override
	public boolean equals(Object o) {
		// Starts true for any CreditCard and false otherwise, including null, since instanceof is
		// false for null; the checks below can only turn it to false.
		boolean equals = o instanceof CreditCard;
		
		if (o instanceof CreditCard) {
			CreditCard creditCard = (CreditCard) o;
			
			String cardNumber = creditCard.CardNumber;
			String cvv = creditCard.CVV;
			String holderName = creditCard.HolderName;
			
			// Each test treats two nulls as equal and a null against a non-null as different.
			// Example: card numbers both null, CVV "123" on both and equal holder names give true,
			// even if Brand or Document differ.
			if ((cardNumber == null && CardNumber != null) || (cardNumber != null && CardNumber == null) || (cardNumber != null && !cardNumber.equals(CardNumber)))
				equals = false;
			else if ((cvv == null && CVV != null) || (cvv != null && CVV == null) || (cvv != null && !cvv.equals(CVV)))
				equals = false;
			else if ((holderName == null && HolderName != null) || (holderName != null && HolderName == null) || (holderName != null && !holderName.equals(HolderName)))
				equals = false;
		}
		
		return equals;
	}
	
}
