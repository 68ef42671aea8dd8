/*
 * A contact entry for the user that adds a Gson-exposed country ISO field; toString shows only
 * that field.
 */
package com.brareno.core.internal.model;

import com.google.gson.annotations.Expose;

public class ContactsItemSelf extends ContactsItem {
	public ContactsItemSelf(String countryIso, String name, String phoneNumber,
			String namePhonetic, String imgId) {
		super(name, phoneNumber, namePhonetic, imgId);
		this.countryIso = countryIso;
	}

	@Expose(serialize = true, deserialize = true)
	public String countryIso;

	@Override
	public String toString() {
		return "ContactsItemSelf [countryIso=" + countryIso + "]";
	}
}
