package com.brareno.core;

/**
 * The caller's callback for a result handed over as JSON text.
 */
public interface PPCallback {

    /**
     * @param json the result as JSON text, or null on failure
     */
    void onResult(String json);
}
