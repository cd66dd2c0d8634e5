/*
 * How a beacon fires: after visibility held in a row, or at a movie position.
 */
package com.elvovia.ad.internal.ad.beacon;

public enum TriggerType {
    SUCCESSION,
    MOVIE_POSITION,
}
