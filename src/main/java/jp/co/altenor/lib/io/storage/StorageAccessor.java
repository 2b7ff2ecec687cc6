/*
 * Abstract handle to one file or directory; subclasses supply existence, listing, opening,
 * creating and streams, and this base builds shared behaviour on top of them. remove deletes
 * depth-first through listFiles and doRemove, the path checks reject absolute paths and empty, "."
 * or ".." parts, and getJSON and putJSON read and write whole files through the stream accessors,
 * closing each one before returning.
 */
package jp.co.altenor.lib.io.storage;

import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;

import jp.co.altenor.lib.io.InputStreamTool;
import jp.co.altenor.lib.io.TextWriter;
import jp.co.altenor.lib.io.stream.InputStreamAccessor;
import jp.co.altenor.lib.io.stream.OutputStreamAccessor;
import jp.co.altenor.lib.lang.StringTool;
import jp.co.altenor.lib.util.MethodLog;

/**
 * 記録媒体上のファイルかディレクトリ1つ。style 1はjava.io.File、2はDocumentFileによるアクセス。
 */
public abstract class StorageAccessor implements IStorageFileNameCreater {
    private IStorageFileNameCreater _fileNameCreater;

    protected StorageAccessor() {
        super();
    }

    public abstract Uri getUri();

    public abstract int getStyle();

    public abstract boolean exists();

    @Nullable
    public abstract StorageAccessor[] listFiles();

    /**
     * このファイルかディレクトリだけを削除する。
     */
    public abstract boolean doRemove();

    @Nullable
    public abstract StorageAccessor openDirectory(@NonNull String directory);

    @Nullable
    public abstract StorageAccessor createDirectory(@NonNull String directory);

    @Nullable
    public abstract StorageAccessor openFile(@Nullable String directory, @NonNull String fileName, @NonNull String extension);

    @Nullable
    public abstract StorageAccessor createFile(@Nullable String directory, @NonNull String fileName, @NonNull String extension);

    @NonNull
    public abstract InputStreamAccessor createInputStreamAccessor() throws FileNotFoundException;

    @NonNull
    public abstract OutputStreamAccessor createOutputStreamAccessor(boolean append) throws FileNotFoundException;

    public IStorageFileNameCreater getFileNameCreater() {
        return _fileNameCreater;
    }

    public void setFileNameCreater(@Nullable IStorageFileNameCreater fileNameCreater) {
        _fileNameCreater = fileNameCreater;
    }

    /**
     * "bu01"や"a/b"のような相対パスか調べる。空の部分、"."、".."は許さない。
     *
     * @param style 1: File、2: DocumentFile。
     */
    public boolean isDirectoryAccesable(@Nullable String path, int style) {
        // Null, empty and absolute paths fail first; the null test in isEmpty also guards the
        // startsWith call.
        if(StringTool.isEmpty(path) || path.startsWith("/")) {
            MethodLog.e(1, "ディレクトリ%sは使えない(style %d)", path, style);
            return false;
        }
        // Limit -1 keeps trailing empty strings, so "a/" and "a//b" yield an empty part and fail,
        // while "a/b" gives "a" and "b" and passes.
        for(String part : path.split("/", -1)) {
            if(part.isEmpty() || part.equals(".") || part.equals("..")) {
                MethodLog.e(1, "ディレクトリ%sは使えない(style %d)", path, style);
                return false;
            }
        }
        return true;
    }

    public boolean isFileAccesable(@Nullable String fileName, @Nullable String extension) {
        // Only the name must be non-empty; a null or empty extension is accepted, but neither may
        // contain a slash. Example: ("log", null) passes, ("a/b", "txt") fails.
        if(StringTool.isEmpty(fileName) || fileName.contains("/")
        || (extension != null && extension.contains("/"))) {
            MethodLog.e(1, "ファイル名%s.%sは使えない", fileName, extension);
            return false;
        }
        return true;
    }

    /**
     * 削除する。ディレクトリなら中身ごと削除する。
     */
    public boolean remove() {
        // Short-circuit: if any child could not be removed, doRemove is not tried, so the entry
        // itself stays when its contents were not fully deleted.
        return removeContent() && doRemove();
    }

    /**
     * ディレクトリの中身を全て削除し、ディレクトリ自体は残す。ファイルなら何もしない。
     */
    public boolean removeContent() {
        StorageAccessor[] children = listFiles();
        // A null listing counts as success, the case of a plain file with nothing inside.
        if(children == null) {
            return true;
        }
        boolean result = true;
        // Keeps going after a failure so as much as possible is removed, but reports false
        // overall.
        for(StorageAccessor child : children) {
            if(!child.remove()) {
                result = false;
            }
        }
        return result;
    }

    /**
     * ファイル全体をJSONとして読む。
     *
     * @param buf 読み込み用のバッファ。nullなら内部で作る。
     * @param sb 読み込み用のStringBuilder。nullなら内部で作る。
     * @return 読めないかJSONでなければnull。
     */
    @Nullable @CheckResult
    public JSONObject getJSON(@Nullable char[] buf, @Nullable StringBuilder sb) {
        InputStreamAccessor accessor;
        try {
            accessor = createInputStreamAccessor();
        } catch(FileNotFoundException e) {
            MethodLog.e("%sを開けない", getUri());
            return null;
        }
        // New buffers are made only when the caller passes none, so callers reading many files can
        // reuse theirs.
        String text = InputStreamTool.readAsString(accessor.getInputStream(),
                buf != null ? buf : new char[1024], sb != null ? sb : new StringBuilder());
        // Closed before parsing, so the stream is released even when the text is not valid JSON.
        accessor.close();
        if(text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch(JSONException e) {
            MethodLog.e("%sはJSONではない", getUri());
            return null;
        }
    }

    /**
     * JSONをUTF-8のテキストで書き込む。
     */
    public boolean putJSON(@NonNull JSONObject json) {
        OutputStreamAccessor accessor;
        try {
            // append false: the file is replaced by the whole JSON text.
            accessor = createOutputStreamAccessor(false);
        } catch(FileNotFoundException e) {
            MethodLog.e("%sを開けない", getUri());
            return false;
        }
        // No BOM, and the writer makes its own buffers.
        TextWriter writer = accessor.getTextWriter(false, null, null);
        writer.appendString(json.toString());
        // isSucceed is read after close because close flushes the writer, so failures in that
        // final flush are included.
        accessor.close();
        return writer.isSucceed();
    }
}
