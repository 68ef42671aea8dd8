/*
 * Maps four language codes to constants. Lookup by code falls back to ENG for unknown codes and
 * for null.
 */
package com.brareno.core.internal.model;

public enum LocalCd {

	KOR("ko"), ENG("en"), JPN("ja"), ZHO("zh");

	private String langCd;

	LocalCd(String langCd) {
		this.langCd = langCd;
	}

	public String getLangCd() {
		return langCd;
	}

	public static LocalCd getLocalCdByLangCd(String langCd) {
		for (LocalCd localCd : values()) {
			if (localCd.langCd.equals(langCd))
				return localCd;
		}

		return ENG;
	}
}
