/*
 * Describes one menu entry loaded from JSON, with a name, an icon, two positions and a Redirect,
 * and sorts entries by their Order value.
 */
package br.com.mibevel.provider.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomMenuItem implements Comparable<CustomMenuItem> {
	@Expose
	@SerializedName("TabOrder")
	private Integer TabOrder;

	@Expose
	@SerializedName("Order")
	private Integer Order;

	@Expose
	@SerializedName("Name")
	private String Name;

	@Expose
	@SerializedName("Icon")
	private String Icon;

	@Expose
	@SerializedName("Redirect")
	private Redirect Redirect;

	public CustomMenuItem() {

	}

	/**
	 * Boxes the int order, so items made here always have a non-null Order for compareTo, while
	 * TabOrder and Icon stay null.
	 */
	public CustomMenuItem(int order, String name, Redirect redirect) {
		this.Order = order;
		this.Name = name;
		this.Redirect = redirect;
	}

	public Integer getTabOrder() {
		return TabOrder;
	}

	public void setTabOrder(Integer TabOrder) {
		this.TabOrder = TabOrder;
	}

	public Integer getOrder() {
		return Order;
	}

	public void setOrder(Integer Order) {
		this.Order = Order;
	}

	public String getName() {
		return Name;
	}

	public void setName(String Name) {
		this.Name = Name;
	}

	public String getIcon() {
		return Icon;
	}

	public void setIcon(String Icon) {
		this.Icon = Icon;
	}

	public Redirect getRedirect() {
		return Redirect;
	}

	public void setRedirect(Redirect info) {
		this.Redirect = info;
	}

	/**
	 * Orders ascending by Order alone, ignoring TabOrder; Order 2 sorts before 5. A null Order on
	 * either item throws NullPointerException, so every item being sorted needs one.
	 */
	@Override
	public int compareTo(@NonNull CustomMenuItem item) {
		return this.Order.compareTo(item.getOrder());
	}
}
