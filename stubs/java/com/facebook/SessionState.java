package com.facebook;

/**
 * Stand-in for the Facebook SDK's session states: a stand-in session is only ever open.
 */
public enum SessionState {
    OPENED
}
