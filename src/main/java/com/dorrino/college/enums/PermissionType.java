package com.dorrino.college.enums;

/*
 * The values are the request codes of the permission requests.
 */
public enum PermissionType {
    WRITE_EXTERNAL_STORAGE(1),
    READ_EXTERNAL_STORAGE(2),
    CAMERA(3),
    CALL_PHONE(4),
    READ_PHONE_STATE(5);

    private final int value;

    PermissionType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
