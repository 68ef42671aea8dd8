/*
 * An immutable holder of a topic's external key. toString returns the bare key, so a printed list
 * of topics shows only the keys.
 */
package com.brareno.push.api.model;

/**
 * A topic this device subscribed to.
 */
public class PushTopic {
    private final String externalKey;

    public PushTopic(String externalKey) {
        this.externalKey = externalKey;
    }

    public String getExternalKey() {
        return externalKey;
    }

    @Override
    public String toString() {
        return externalKey;
    }
}
