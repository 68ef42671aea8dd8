/*
 * A two-valued yes or no flag.
 */
package com.brareno.core.model;

public enum YN {
    Y, N
}
