/*
 * Gson-exposed holder for the user's own contact entry and a list of friend entries, both null
 * until set.
 */
package com.brareno.core.internal.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class Contacts {
	@Expose(serialize = true, deserialize = true)
	public ContactsItemSelf my = null;

	@Expose(serialize = true, deserialize = true)
	public List<ContactsItem> friend = null;

	@Override
	public String toString() {
		return "Contacts [my=" + my + ", friend=" + friend + "]";
	}
}
