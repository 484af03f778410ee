// Stand-in replacement for Fast Android Networking, written for this project.
package com.androidnetworking.common;

/** The only priority the app sets. Requests run as they come; the priority is not used. */
public enum Priority {
    MEDIUM
}
