/*
 * Models one contact entry as a Gson-mapped bean with a numeric kind, a value, a title and a
 * description, set and read only through plain accessors.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Contact {

	/**
	 * Int codes 0 to 3; nothing in this class checks Type against them.
	 */
	public static class ContactType {
		public static final int Phone = 0, Email = 1, Whatsapp = 2, Skype = 3;
	}

	@Expose
	@SerializedName("Type")
	private int Type;

	@Expose
	@SerializedName("Value")
	private String Value;

	@Expose
	@SerializedName("Title")
	private String Title;

	/**
	 * Unlike the primitive Type, which reads 0 when its key is absent, this boxed TypeId stays
	 * null then.
	 */
	@Expose
	@SerializedName("TypeId")
	private Integer TypeId;

	@Expose
	@SerializedName("Description")
	private String Description;


	public String getValue() {
		return Value;
	}

	public void setValue(String value) {
		this.Value = value;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		this.Type = type;
	}

	public Integer getTypeId() {
		return TypeId;
	}

	public void setTypeId(Integer Id) {
		this.TypeId = Id;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String desc) {
		this.Description = desc;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		this.Title = title;
	}

}
