package com.ixnelix.tourweaver.data;

/** An item of a layer, known by its id. */
public class NamedElement {
	String id;

	public NamedElement(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
