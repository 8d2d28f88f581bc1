/*
 * Two overloaded callbacks reporting a success flag, the second also carrying a position.
 */
package com.dorrino.college.model;

public interface ServerCallback {

    void saveCallBack(boolean success);

    void saveCallBack(boolean success, int position);
}
