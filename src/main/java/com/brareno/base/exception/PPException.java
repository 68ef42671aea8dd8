package com.brareno.base.exception;

/**
 * Checked exception of a task's work.
 */
public class PPException extends Exception {
    private static final long serialVersionUID = 1L;

    public PPException(String message) {
        super(message);
    }

    public PPException(Throwable cause) {
        super(cause);
    }
}
