/*
 * Enum of app-wide constants, each holding either a string or an int, chosen by which constructor
 * its argument matches.
 */
package com.dorrino.college.enums;

public enum Constants {
    MY_APP("com.dorrino.college"),
    APP_NAME("Sample Academy"),
    APP_EMAIL("contact@mail.example"),
    /**
     * Reads MY_APP while the constants are still being created in declaration order, so MY_APP
     * must stay declared above this line.
     */
    APP_LINK("http://play.google.com/store/apps/details?id=" + MY_APP.getValue()),
    APP_FACEBOOK_USERNAME("sample.academy"),
    APP_FACEBOOK_ID("sample.academy"),
    APP_YOUTUBE_ID("Sample_Channel"),
    SEARCH_COLOR(0xffff0000),
    EDIT_DIALOGUE_REQUEST_CODE(4),
    RESULT_COUNT(55),
    MAX_RECYCLER_COUNT(175),
    DRAFT("Draft"),
    CHANNEL_ID(4),
    WAIT_NEW_ACTIVITY_TIME(1300),
    STREAM_READY("com.dorrino.college.stream_ready"),
    NEW_DOWNLOAD("com.dorrino.college.new_download"),
    DOWNLOAD_COMPLETE("com.dorrino.college.download_complete"),
    DOWNLOAD_PROGRESS("com.dorrino.college.stream_progress");

    /**
     * Only one of these is set per constant: string-built ones read 0 from getIntValue, and
     * int-built ones read null from getValue.
     */
    private int intType;
    private String type;

    Constants(String type) {
        this.type = type;
    }

    Constants(int type) {
        this.intType = type;
    }

    public String getValue() {
        return type;
    }

    public int getIntValue() {
        return intType;
    }
}
