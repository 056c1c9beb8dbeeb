package com.ixdania.comptenickel.contacts;

/**
 * The contact picked in the system contact picker: its id in the contacts provider and its name.
 */
public class Contact {
	private final String id;
	private final String displayName;

	public Contact(String id, String displayName) {
		this.id = id;
		this.displayName = displayName;
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}
}
