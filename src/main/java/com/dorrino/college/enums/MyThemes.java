/*
 * Numbers three themes 0 to 2; getThemesArray returns a fresh array of labels whose index matches
 * each getValue.
 */
package com.dorrino.college.enums;

public enum MyThemes {
    NORMAL(0),
    GOLD(1),
    SILVER(2);

    private final int value;

    MyThemes(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static String[] getThemesArray() {
        return new String[]{"Normal", "Gold", "Silver"};
    }
}
