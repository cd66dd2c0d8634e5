/*
 * Stores byte arrays as files named by key inside a "com.elvovia" subdirectory of the given cache
 * directory. Operations return a Result or VoidResult instead of throwing. SecurityException,
 * IOException and, when loading, OutOfMemoryError become an AdError with a specific code and
 * usually the file path. A save writes a temporary file in the same directory, syncs it, renames
 * it onto the key's file and then makes it readable by all. A load sizes its buffer from the file
 * length and reads in at most 16 calls.
 */
package com.elvovia.ad.internal.storage;

import android.util.Log;

import com.elvovia.ad.ErrorReporter;
import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.AdErrorCode;
import com.elvovia.ad.internal.util.Result;
import com.elvovia.ad.internal.util.VoidResult;
import com.safedk.android.internal.partials.LINEFilesBridge;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileStorage implements Storage {

    /**
     * Caps the read() calls in loadData; a file still not fully read after this many calls fails
     * instead of looping further.
     */
    private static final int MAX_READ_CALL_COUNT = 16;
    public final File directory;

    public final ErrorReporter logger;

    /**
     * Resolves a key to a child of directory; every operation below goes through this.
     */
    public final File getFile(String key) {
        return new File(directory, key);
    }

    public Result<List<String>> listFileNames() {
        File[] files;
        try {
            // listFiles returns null when the path is not a directory or an I/O error occurs,
            // which is handled below with the same code but no cause.
            files = directory.listFiles();
        } catch (SecurityException e) {
            return Result.failure(
                    new AdError(
                            AdErrorCode.FIVE_DIRECTORY_FILE_LIST_FILES_EXCEPTION,
                            "Data directory path: " + directory.getAbsolutePath(),
                            e,
                            null));
        }
        if (files == null) {
            return Result.failure(
                    new AdError(
                            AdErrorCode.FIVE_DIRECTORY_FILE_LIST_FILES_EXCEPTION,
                            "Data directory path: " + directory.getAbsolutePath()));
        }
        // Only bare names are returned, in whatever order listFiles gave them.
        List<String> fileNames = new ArrayList<>();
        for (File file : files) {
            fileNames.add(file.getName());
        }
        return Result.success(fileNames);
    }

    public VoidResult deleteFile(String key) {
        // Existence is checked first, so a missing file counts as nothing to delete rather than a
        // failed delete. An error from the check itself is passed on.
        Result<Boolean> r = fileExists(key);
        if (!r.isSuccess) {
            return VoidResult.failure(r.error);
        }
        if (!r.value) {
            // target file does not exist, so there is nothing to delete.
            return VoidResult.success();
        }
        File file = getFile(key);
        try {
            // A false return from delete() is reported as DELETE_FAILED, while a thrown
            // SecurityException becomes DELETE_EXCEPTION.
            if (!file.delete()) {
                return VoidResult.failure(
                        new AdError(
                                AdErrorCode.FIVE_DIRECTORY_FILE_DELETE_FAILED,
                                "File path: " + file.getAbsolutePath(),
                                null,
                                null));
            }
        } catch (SecurityException e) {
            return VoidResult.failure(
                    new AdError(
                            AdErrorCode.FIVE_DIRECTORY_FILE_DELETE_EXCEPTION,
                            "File path: " + file.getAbsolutePath(),
                            e,
                            null));
        }
        return VoidResult.success();
    }

    public Result<Boolean> fileExists(String key) {
        File file = getFile(key);
        try {
            // exists() reports problems by returning false, so only a SecurityException turns into
            // a failure here.
            return Result.success(file.exists());
        } catch (SecurityException e) {
            return Result.failure(
                    new AdError(
                            AdErrorCode.FIVE_DIRECTORY_FILE_EXISTS_EXCEPTION,
                            "File path: " + file.getAbsolutePath(),
                            e,
                            null));
        }
    }

    public Result<Integer> getFileLength(String key) {
        File f = getFile(key);
        try {
            long length = f.length();
            // File.length gives 0 for a missing file, so this succeeds with 0 instead of failing.
            // The long is narrowed to int because loadData uses it as an array size.
            return Result.success((int) length);
        } catch (SecurityException e) {
            return Result.failure(
                    new AdError(
                            AdErrorCode.FIVE_DIRECTORY_FILE_LENGTH_EXCEPTION,
                            "File path: " + f.getAbsolutePath(),
                            e,
                            null));
        }
    }

    public VoidResult saveData(String key, byte[] data) {
        File file = getFile(key);
        FileOutputStream fos = null;
        try {
            // First, create a temporary file and write the content.
            File tmpFile;
            try {
                // The temporary file is created in the target's own directory, so the rename below
                // moves it within one directory.
                tmpFile = File.createTempFile("tmp", null, this.directory);
                fos = LINEFilesBridge.fileOutputStreamCtor(tmpFile);
            } catch (SecurityException e) {
                return VoidResult.failure(
                        new AdError(
                                AdErrorCode.FIVE_DIRECTORY_SAVE_DATA_SECURITY_EXCEPTION,
                                "File path: " + file.getAbsolutePath(),
                                e,
                                null));
            }
            fos.write(data);
            fos.flush();
            // Invoke sync to ensure that the above write() content is reflected on the disk.
            fos.getFD().sync();

            // Second, rename the temporary file to the target file name.
            if (!tmpFile.renameTo(file)) {
                // When the rename fails, the key's file is left as it was.
                return VoidResult.failure(
                        new AdError(
                                AdErrorCode.FIVE_DIRECTORY_SAVE_DATA_RENAME_FAILED,
                                "File path: " + file.getAbsolutePath()));
            }

            // Third, set file permissions to be readable by other processes.
            if (!file.setReadable(true, false)) {
                // At this point the data is already stored under the key, so this failure is
                // reported even though the contents were written.
                return VoidResult.failure(
                        new AdError(
                                AdErrorCode.FIVE_DIRECTORY_SAVE_DATA_SET_READABLE_FAILED,
                                "File path: " + file.getAbsolutePath(),
                                null,
                                null));
            }

        } catch (SecurityException e) {
            // Catches a SecurityException from write, sync, rename or setReadable. One thrown
            // while creating the temp file is caught just above with the same code.
            return VoidResult.failure(
                    new AdError(
                            AdErrorCode.FIVE_DIRECTORY_SAVE_DATA_SECURITY_EXCEPTION,
                            "File path: " + file.getAbsolutePath(),
                            e,
                            null));
        } catch (IOException e) {
            return VoidResult.failure(
                    new AdError(
                            AdErrorCode.FIVE_DIRECTORY_SAVE_DATA_IO_EXCEPTION,
                            "File path: " + file.getAbsolutePath(),
                            e,
                            null));
        } finally {
            try {
                // This finally block runs on every return path above, including the early
                // failures. A close error is only turned into a string and dropped.
                if (fos != null) fos.close();
            } catch (IOException e) {
                Log.getStackTraceString(e);
            }
        }
        return VoidResult.success();
    }

    public Result<FileData> loadData(String key) {
        // The length comes first so the buffer can be allocated in one step. For a missing file it
        // is 0, and the FileInputStream below then throws FileNotFoundException, which is reported
        // as LOAD_DATA_IO_EXCEPTION.
        Result<Integer> fileLengthResult = this.getFileLength(key);
        if (!fileLengthResult.isSuccess) {
            return Result.failure(fileLengthResult.error);
        }
        int sz = fileLengthResult.value;
        File file = this.getFile(key);
        byte[] bytes;
        BufferedInputStream bis = null;

        try {
            // Allocating a very large file can throw OutOfMemoryError, which is caught below as
            // LOAD_DATA_OUT_OF_MEMORY.
            bytes = new byte[sz];
            bis = new BufferedInputStream(new FileInputStream(file));

            // read() may return partial data, so read repeatedly up to a bounded number of calls.
            int offs = 0;
            int count = 0;
            // For example, a 100-byte file read as 40, 40 and 20 ends after three calls with offs
            // at 100. count is compared before it is incremented, so at most 16 reads run.
            while (offs < sz && count++ < MAX_READ_CALL_COUNT) {
                int ret = bis.read(bytes, offs, sz - offs);
                // A negative return means the stream ended before sz bytes, for example because
                // the file shrank after its length was taken.
                if (ret < 0) {
                    return Result.failure(
                            new AdError(
                                    AdErrorCode.FIVE_DIRECTORY_LOAD_DATA_UNEXPECTED_EOF));
                }
                offs += ret;
            }

            // Reached only when all 16 calls returned without filling the buffer or hitting end of
            // stream.
            if (offs < sz) {
                return Result.failure(
                        new AdError(
                                AdErrorCode
                                        .FIVE_DIRECTORY_LOAD_DATA_INPUT_STREAM_READ_EXCEED_THRESHOLD));
            }
        } catch (OutOfMemoryError e) {
            return Result.failure(
                    new AdError(
                            AdErrorCode.FIVE_DIRECTORY_LOAD_DATA_OUT_OF_MEMORY,
                            "File path: " + file.getAbsolutePath(),
                            e,
                            null));
        } catch (SecurityException e) {
            return Result.failure(
                    new AdError(
                            AdErrorCode.FIVE_DIRECTORY_LOAD_DATA_SECURITY_EXCEPTION,
                            "File path: " + file.getAbsolutePath(),
                            e,
                            null));
        } catch (IOException e) {
            return Result.failure(
                    new AdError(
                            AdErrorCode.FIVE_DIRECTORY_LOAD_DATA_IO_EXCEPTION,
                            "File path: " + file.getAbsolutePath(),
                            e,
                            null));
        } finally {
            try {
                if (bis != null) bis.close();
            } catch (IOException e) {
                Log.getStackTraceString(e);
            }
        }
        // bytes.length equals sz, so any bytes appended after the length was taken are not
        // included.
        return Result.success(new FileData(bytes, bytes.length));
    }

    /**
     * The result of mkdirs is not checked. If the directory is missing, later operations fail with
     * their own error codes.
     */
    public FileStorage(File cacheDir, ErrorReporter logger) {
        this.directory =
                new File(cacheDir, "com.elvovia");
        this.directory.mkdirs();
        this.logger = logger;
    }
}
