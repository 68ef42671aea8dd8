package com.brareno.core.internal.util;

import com.brareno.core.internal.model.LocalCd;
import com.google.gson.Gson;

import java.io.Closeable;
import java.util.Locale;

public class Util {
    private static final Gson GSON = new Gson();

    /**
     * The device language as a LocalCd; a language the SDK has no code for gives ENG.
     */
    public static LocalCd getLocaleCode() {
        return LocalCd.getLocalCdByLangCd(Locale.getDefault().getLanguage());
    }

    public static Gson getGson() {
        return GSON;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                PPLog.w("pplus", e);
            }
        }
    }
}
