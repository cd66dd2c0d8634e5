/*
 * A byte array with an int length held beside it.
 */
package com.elvovia.ad.internal.storage;

public class FileData {
    public final byte[] bytes;
    public final int length;

    public FileData(byte[] bytes, int length) {
        this.bytes = bytes;
        this.length = length;
    }
}
