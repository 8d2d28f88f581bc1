/*
 * Single callback asking the implementer to reset its view, given a boolean.
 */
package com.dorrino.college.model;

public interface SettingsCallBack {
    void resetView(boolean pref);
}
