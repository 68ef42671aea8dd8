/*
 * A serializable member id and nickname, exposed only through getters.
 */
package com.brareno.core.model;

import java.io.Serializable;

public class BasicMember implements Serializable {
    private static final long serialVersionUID = 1L;

    private long memberId;
    private String nickname;

    public long getMemberId() {
        return memberId;
    }

    public String getNickname() {
        return nickname;
    }
}
