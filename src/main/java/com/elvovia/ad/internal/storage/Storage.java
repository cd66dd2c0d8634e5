/*
 * Key-based file store: maps a key to a file, checks existence and saves bytes, returning outcomes
 * as Result and VoidResult values.
 */
package com.elvovia.ad.internal.storage;

import com.elvovia.ad.internal.util.Result;
import com.elvovia.ad.internal.util.VoidResult;

import java.io.File;

public interface Storage {
    File getFile(String key);

    Result<Boolean> fileExists(String key);

    VoidResult saveData(String key, byte[] data);
}
