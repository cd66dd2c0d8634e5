/*
 * Runs FileStorage through a full cycle in a cache directory under a temporary folder: two files
 * are saved, listed, loaded, measured and deleted. Deleting an absent file still succeeds, while
 * loading it fails with the load-data error code. Once the directory itself is gone, listing fails
 * with the list-files error code.
 */
package com.elvovia.ad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvovia.ad.internal.AdErrorCode;
import com.elvovia.ad.internal.storage.FileData;
import com.elvovia.ad.internal.storage.FileStorage;
import com.elvovia.ad.internal.util.Result;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.List;
import java.util.TreeSet;

public class FileStorageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savesListsLoadsMeasuresAndDeletesOnAFreshCacheDir() {
        // The cache subdirectory does not exist before the first save.
        FileStorage storage = new FileStorage(new File(folder.getRoot(), "cache"), new ErrorReporter());
        byte[] small = {1, 2, 3};
        // The i * 7 pattern, cut to a byte, makes a shifted or partial read differ from the
        // original.
        byte[] large = new byte[100_000];
        for (int i = 0; i < large.length; i++) {
            large[i] = (byte) (i * 7);
        }
        assertTrue(storage.saveData("small", small).isSuccess);
        assertTrue(storage.saveData("large", large).isSuccess);
        // A TreeSet sorts the names, so the check does not rely on the order of the listing.
        assertEquals(List.of("large", "small"), List.copyOf(new TreeSet<>(storage.listFileNames().value)));
        assertArrayEquals(small, storage.loadData("small").value.bytes);
        assertArrayEquals(large, storage.loadData("large").value.bytes);
        assertEquals(100_000, (int) storage.getFileLength("large").value);

        assertTrue(storage.deleteFile("small").isSuccess);
        assertFalse(storage.fileExists("small").value);
        // Deleting a file that is already gone is still reported as a success.
        assertTrue(storage.deleteFile("small").isSuccess);
        Result<FileData> missing = storage.loadData("small");
        assertFalse(missing.isSuccess);
        assertEquals(AdErrorCode.FIVE_DIRECTORY_LOAD_DATA_IO_EXCEPTION, missing.error.code);

        // the cache dir is removed
        assertTrue(storage.deleteFile("large").isSuccess);
        // File.delete removes only an empty directory, which is why "large" is deleted first.
        assertTrue(storage.directory.delete());
        assertEquals(AdErrorCode.FIVE_DIRECTORY_FILE_LIST_FILES_EXCEPTION, storage.listFileNames().error.code);
    }
}
