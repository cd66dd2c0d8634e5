package com.elvovia.ad.internal.storage;

import com.elvovia.ad.ErrorReporter;

public class StorageEntry implements StorageItem {

    public final Storage key;
    public final String name;
    public final ErrorReporter logger;

    public StorageEntry(Storage key, String name, ErrorReporter logger) {
        this.key = key;
        this.name = name;
        this.logger = logger;
    }
}
