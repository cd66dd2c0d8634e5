/*
 * Binds a Storage to one name and an ErrorReporter; the constructor only stores these three
 * references.
 */
package com.elvovia.ad.internal.storage;

import com.elvovia.ad.ErrorReporter;

public class StorageEntry implements StorageItem {

    public final Storage storage;
    public final String name;
    public final ErrorReporter logger;

    public StorageEntry(Storage storage, String name, ErrorReporter logger) {
        this.storage = storage;
        this.name = name;
        this.logger = logger;
    }
}
