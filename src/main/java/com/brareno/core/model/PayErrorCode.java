package com.brareno.core.model;

/**
 * Error codes of a purchase's verification. Each code is the constant's name.
 */
public enum PayErrorCode {
    API_ERR_PAY_VERIFY,
    API_ERR_PAY_WRONG_MEMBER;

    public final String code = name();
}
