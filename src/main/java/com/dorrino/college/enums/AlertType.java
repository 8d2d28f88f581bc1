package com.dorrino.college.enums;

public enum AlertType {
    WARN(1),
    LONG_OFFLINE(2),
    DELETE(3),
    CANCEL(4),
    OPEN_DOWNLOAD(5),
    MAKE_CALL(6),
    SELECT_COUNTRY(7),
    SELECT_LANGUAGE(8);

    private final int value;

    AlertType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
