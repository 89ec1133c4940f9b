/*
 * Models one incident kind for a grouped list, showing its LookupName and taking its group label
 * from the parent IncidentTypeGroup.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.SerializedName;

public class IncidentType implements GroupedListItem {

	@SerializedName("Id")
	private int id = 0;

	@SerializedName("LookupName")
	private String lookupName = "";

	private IncidentTypeGroup parent = null;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return lookupName;
	}

	public void setName(String name) {
		lookupName = name;
	}

	public IncidentTypeGroup getParent() {
		return parent;
	}

	public void setParent(IncidentTypeGroup parent) {
		this.parent = parent;
	}

	/**
	 * Always throws, since the group label comes from the parent object; set the parent through
	 * setParent instead.
	 */
	@Override
	public void setParentDisplay(String parentDisplay) {
		throw new RuntimeException("Deve ser montado usando o pai correto");
	}

	@Override
	public String getParentDisplay() {
		if(parent == null)
			return null;
		return parent.getName();
	}

	@Override
	public String getDisplay() {
		return getName();
	}

	/**
	 * Copies id and name but not parent, so the clone's getParentDisplay returns null until
	 * setParent is called.
	 */
	public IncidentType deepclone() {
		IncidentType clone = new IncidentType();
		clone.id = id;
		clone.lookupName = lookupName;
		return clone;
	}
}
