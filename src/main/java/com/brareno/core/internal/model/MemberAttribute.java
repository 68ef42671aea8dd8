/*
 * Three member attributes as plain constants, with no data attached.
 */
package com.brareno.core.internal.model;

public enum MemberAttribute {
	NICKNAME, PASSWORD, EMAIL
}
