/*
 * Holds one installment option as received, with the number of payments, the value of each, the
 * total and a rate, mapped by Gson and Serializable.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Installment implements Serializable {

	@Expose
	@SerializedName("Count")
	private int Count;

	@Expose
	@SerializedName("Value")
	private float Value;

	@Expose
	@SerializedName("Total")
	private float Total;

	/**
	 * Nothing here derives Total from Count times Value or from this rate; all four are stored as
	 * given.
	 */
	@Expose
	@SerializedName("Rate")
	private float rate;

	public int getCount() {
		return Count;
	}

	public void setCount(int count) {
		Count = count;
	}

	public float getValue() {
		return Value;
	}

	public void setValue(float value) {
		Value = value;
	}

	public float getTotal() {
		return Total;
	}

	public void setTotal(float total) {
		Total = total;
	}

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }
}
