/*
 * Discards logging: every method has an empty body, so tags, messages and throwables go nowhere.
 */
package com.dorrino.college.model;

import java.io.Serializable;

public class Log implements Serializable {

    public static void d(String tag, String message) {
    }

    public static void e(String tag, String message) {
    }

    public static void e(String tag, String message, Throwable throwable) {
    }
}
