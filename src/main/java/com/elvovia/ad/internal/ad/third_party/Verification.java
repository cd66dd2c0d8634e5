/*
 * Holds the verification type that a measurement session is built with.
 */
package com.elvovia.ad.internal.ad.third_party;

public class Verification {
    public final VerificationType type;

    public Verification(VerificationType type) {
        this.type = type;
    }
}
