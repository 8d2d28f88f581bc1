/*
 * Single callback delivering a username and an invite string to its implementer.
 */
package com.dorrino.college.model;

public interface RegisterDialogue {
    void registerCallBack(String username, String invite);
}
