/*
 * Kinds of creative an ad can carry: a movie or an image.
 */
package com.elvovia.ad;

public enum CreativeType {
    MOVIE,
    IMAGE,
}
