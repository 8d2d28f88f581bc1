/*
 * One callback carrying a type code, username, reset code and new password.
 */
package com.dorrino.college.model;

public interface ResetCodeDialogue {
    void resetCallBack(int type, String username, String resetCode, String newPassword);
}
