/*
 * Adds nothing to BasicMember except its own serialVersionUID.
 */
package com.brareno.core.model;

public class Member extends BasicMember {
    private static final long serialVersionUID = 1L;
}
