/*
 * Holds a contact's name, phone number, phonetic name and image id. Every field is marked with
 * Gson's Expose in both directions, so a Gson set to honor Expose writes and reads all four
 * fields.
 */
package com.brareno.core.internal.model;

import com.google.gson.annotations.Expose;

public class ContactsItem {
	public ContactsItem(String name, String phoneNumber, String namePhonetic, String imgId) {
		this.name = name;
		this.phoneNumber = phoneNumber;
		this.namePhonetic = namePhonetic;
		this.imgId = imgId;
	}

	@Expose(serialize = true, deserialize = true)
	public String name;

	@Expose(serialize = true, deserialize = true)
	public String phoneNumber;

	@Expose(serialize = true, deserialize = true)
	public String namePhonetic;

	@Expose(serialize = true, deserialize = true)
	public String imgId;

	/**
	 * Lists all four fields, with null shown as "null".
	 */
	@Override
	public String toString() {
		return "ContactsItem [name=" + name + ", phoneNumber=" + phoneNumber + ", namePhonetic="
				+ namePhonetic + ", imgId=" + imgId + "]";
	}
}
