/*
 * Identifies a favourited product by its RealProductId, along with the device that stored it, and
 * orders favourites by that id.
 */
package br.com.mibevel.provider.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Favorite implements Comparable<Favorite> {
	
	@Expose
	@SerializedName("RealProductId")
	private String RealProductId;
	
	@Expose
	@SerializedName("Id")
	private int Id;
	
	@Expose
	@SerializedName("DeviceId")
	private String DeviceId;
	
	/**
	 * Starts at 2 and is sent with the rest; no method in this class reads or changes it.
	 */
	@Expose
	@SerializedName("Platform")
	private int Platform = 2;

	public Favorite() {
	}
	
	public Favorite(String realProductId) {
		this.RealProductId = realProductId;
	}

	public void setDeviceId(String deviveId) {
		this.DeviceId = deviveId;
	}
	
	public String getDeviceId() {
		return this.DeviceId;
	}
	
	public void setRealProductId(String realProductId) {
		this.RealProductId = realProductId;
	}
	
	public String getRealProductId() {
		return this.RealProductId;
	}

	@Override
	public int compareTo(@NonNull Favorite favorite) {
		// Comparacao onde um dos produtos eh nulo
		if(this.RealProductId == null || favorite.RealProductId == null)
			return this.RealProductId == favorite.RealProductId ? 0 : (this.RealProductId == null ? -1 : 1);
		// Both ids are non-null here, so plain String order applies; the branch above puts a null
		// id first and counts two nulls as equal.
		return this.RealProductId.compareTo(favorite.RealProductId);
	}
	
}
