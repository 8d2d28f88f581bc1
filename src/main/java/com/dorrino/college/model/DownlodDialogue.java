/*
 * Callback handing a command code and a File to the listener.
 */
package com.dorrino.college.model;

import java.io.File;

public interface DownlodDialogue {
    void alertCallBack(int command, File file);
}
