package com.dorrino.college.model;

public interface AlertDialogue {
    /**
     * Interface to monitor the click of the dialogue and return useful values from it
     *
     * @param command a command passed on invocation to determine what to do on the dialogue
     * @param message the message from the dialogue
     */
    void alertCallBack(int command, String message);

    /**
     * Interface to monitor the click of the dialogue and return useful values from it
     *
     * @param command a command passed on invocation to determine what to do on the dialogue
     */
    void alertCallBack(int command);
}
