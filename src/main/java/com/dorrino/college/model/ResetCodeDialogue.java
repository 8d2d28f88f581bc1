package com.dorrino.college.model;

public interface ResetCodeDialogue {
    void resetCallBack(int type, String value, String userNameOrPass, String confirmOne);
}
