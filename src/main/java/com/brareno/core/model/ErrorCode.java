package com.brareno.core.model;

/**
 * Error codes handed to the app. Each code is the constant's name.
 */
public enum ErrorCode {
    API_ERR_TIMEOUT,
    API_ERR_USING_NONCONSUMABLE,
    API_ERR_PAY_USER_CANCEL,
    API_ERR_PAY_NEED_VERIFY,
    API_ERR_PAY_GOOGLE_NOT_SUPPORTED,
    API_ERR_PAY_GOOGLE_ITEM_UNAVAILABLE,
    API_ERR_PAY_GOOGLE_DEVELOPER,
    API_ERR_PAY_GOOGLE_ERROR,
    API_ERR_PAY_GOOGLEITEM_ALREADY_OWNED,
    API_ERR_PAY_GOOGLE_ITEM_NOT_OWNED,
    API_ERR_PAY_GOOGLE_UNKNOWN;

    public final String code = name();
}
