/*
 * Stand-in for the Facebook SDK (sign-in and app events are not rebuilt here); see README.
 */
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
