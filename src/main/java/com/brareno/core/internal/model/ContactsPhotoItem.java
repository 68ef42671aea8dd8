/*
 * Pairs a contact id with a flag for whether that contact has a photo, both set once by the
 * constructor.
 */
package com.brareno.core.internal.model;

public class ContactsPhotoItem {
	public ContactsPhotoItem(int contactId, boolean havePhoto) {
		this.contactId = contactId;
		this.havePhoto = havePhoto;
	}

	public int contactId; // contact id from android
	public boolean havePhoto;

	@Override
	public String toString() {
		return "ContactsPhotoItem [contactId=" + contactId + ", havePhoto="
				+ havePhoto + "]";
	}
}
