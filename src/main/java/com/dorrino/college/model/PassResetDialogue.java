/*
 * Single callback method handing a new password string to its implementer.
 */
package com.dorrino.college.model;

public interface PassResetDialogue {
    void resetCodeCallBack(String newPassword);
}
