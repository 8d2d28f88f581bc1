/*
 * Gives each access mode a fixed int code: REMOTE 1, LOCAL 2.
 */
package com.dorrino.college.enums;

public enum AccessType {
    REMOTE(1),
    LOCAL(2);

    private final int value;

    AccessType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
