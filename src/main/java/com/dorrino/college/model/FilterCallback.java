/*
 * Callback with one no-argument method, filterClick, for listeners to implement.
 */
package com.dorrino.college.model;

public interface FilterCallback {
    void filterClick();

}
