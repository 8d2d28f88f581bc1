/*
 * Single callback passing an int type code back from an alert.
 */
package com.dorrino.college.model;

public interface SimpleAlertDialogue {
    void alertCallBack(int type);
}
