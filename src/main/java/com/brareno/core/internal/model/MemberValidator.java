/*
 * Static format checks for member attributes. Nickname and password are checked against inclusive
 * length bounds, and email against a regex; any other attribute passes.
 */
package com.brareno.core.internal.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MemberValidator {
	public static final int NICKNAME_LENGTH_MIN = 2;
	public static final int NICKNAME_LENGTH_MAX = 12;

	public static final int PASSWD_LENGTH_MIN = 8;
	public static final int PASSWD_LENGTH_MAX = 32;

	private static Pattern emailCheckRegEx = Pattern.compile("^[_a-z0-9-]+(\\.[_a-z0-9-]+)*@(?:\\w+\\.)+\\w+$");

	/**
	 * validate passwd length, nickname length, email format
	 * 
	 * @param attr
	 * @param val
	 * @return
	 */
	public static boolean isValidMemberAttrFormat(MemberAttribute attr, String val) {
		switch (attr) {
		case NICKNAME:
			// Bounds are inclusive: 2 and 12 characters pass, 1 and 13 fail. Length counts UTF-16
			// units.
			if (val == null || val.length() < NICKNAME_LENGTH_MIN || val.length() > NICKNAME_LENGTH_MAX) {
				return false;
			}
			break;
		case PASSWORD:
			if (val == null || val.length() < PASSWD_LENGTH_MIN || val.length() > PASSWD_LENGTH_MAX) {
				return false;
			}
			break;
		case EMAIL:
			if (val == null || val.length() < 0 || !isValidEmailFormat(val)) {
				return false;
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * emailCheckRegEx pattern에 매치되는지 확인
	 * 
	 * @param email
	 * @return
	 */
	private static boolean isValidEmailFormat(String email) {
		Matcher m = emailCheckRegEx.matcher(email);
		return m.matches();
	}
}
