package com.brareno.core.exception;

import com.brareno.core.model.ErrorCode;

/**
 * A store's failure, carrying the code of its ErrorCode.
 */
public class MarketFailException extends Exception {
    private static final long serialVersionUID = 1L;

    public final String resultCode;

    public MarketFailException(ErrorCode errorCode) {
        super(errorCode.name());
        this.resultCode = errorCode.code;
    }
}
