/*
 * Lets callers decide how a logical name and extension map to the stored name, with one rule for
 * finding an existing entry and another for creating a new one.
 */
package jp.co.altenor.lib.io.storage;

import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface IStorageFileNameCreater {
    @Nullable @CheckResult
    String createFileNameForOpen(StorageAccessor sa, @NonNull String fileName, @Nullable String fileType, @Nullable String mimeType);
    @Nullable @CheckResult
    String createFileNameForCreate(StorageAccessor sa, @NonNull String fileName, @Nullable String fileType, @Nullable String mimeType);
}
