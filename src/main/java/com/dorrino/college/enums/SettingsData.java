/*
 * Each constant carries a fixed string key for one setting, and getValue returns that key
 * unchanged.
 */
package com.dorrino.college.enums;

public enum SettingsData {
    NOTIFICATION_RINGTONE_URI("notification_ringtone_uri"),
    NOTIFICATION_RINGTONE_NAME("notification_ringtone_name"),
    VIBRATE_NOTIFICATION("vibrate_notification"),
    COUNTRY("country"),
    LANGUAGE("language"),
    CURRENCY("currency"),
    AUTOMATIC_DOWNLOAD("automatic_download"),
    WIFI_DOWNLOAD("wifi_download"),
    QUALITY_DOWNLOAD("quality_download"),
    NIGHT_MODE("night_mode");

    /**
     * Assigned only in the constructor, so each key stays as declared.
     */
    private String type;

    SettingsData(String type) {
        this.type = type;
    }

    public String getValue() {
        return type;
    }
}
