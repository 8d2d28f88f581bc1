/* Small stand-in for Fast Android Networking (com.androidnetworking), written for this app's calls. */
package com.androidnetworking.common;

/** Order in which waiting requests are started: a higher priority goes first. */
public enum Priority {
    MEDIUM,
    HIGH
}
