/*
 * Enumerates three verification kinds: onePixel, viewable and other.
 */
package com.elvovia.ad.internal.ad.third_party;

public enum VerificationType {
    onePixel,
    viewable,
    other,
}
