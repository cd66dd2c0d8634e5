/*
 * Two-value enum of ad states, LOADED and ERROR.
 */
package com.elvovia.ad;

public enum FiveAdState {
    LOADED,
    ERROR,
}
