/*
 * Implements StorageAccessor over java.io.File. Each instance wraps one path, and child accessors
 * built from it share the file name creator. Directories and files resolve relative to the wrapped
 * path; missing directories are made with mkdirs, and some paths delete a non-directory that is in
 * the way. By default both open and create names are name plus '.' plus extension. Output streams
 * are handed out with their FileDescriptor through FileOutputStreamAccessor.
 */
package jp.co.altenor.lib.io.storage;

import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.altenor.lib.io.stream.FileOutputStreamAccessor;
import jp.co.altenor.lib.io.stream.InputStreamAccessor;
import jp.co.altenor.lib.io.stream.OutputStreamAccessor;
import jp.co.altenor.lib.lang.StringTool;
import jp.co.altenor.lib.util.MethodLog;

public class FileStorageAccessor extends StorageAccessor {
    private File _file;

    private FileStorageAccessor(@Nullable File file) {
        super();
        _file = file;
    }

    public boolean exists() {
        return _file.exists();
    }

    public boolean canRead() {
        return _file.canRead();
    }

    public boolean canWrite() {
        return _file.canWrite();
    }

    public boolean isFile() {
        return _file.isFile();
    }

    public boolean isDirectory() {
        return _file.isDirectory();
    }

    @Override
    public Uri getUri() {
        return Uri.fromFile(_file);
    }

    /**
     * Children inherit the creator, so every accessor in a tree builds names the same way.
     */
    private FileStorageAccessor createStorageAccessor(@NonNull File file) {
        FileStorageAccessor accessor = new FileStorageAccessor(file);
        accessor.setFileNameCreater(getFileNameCreater());
        return accessor;
    }

    @Override
    @Nullable
    public StorageAccessor[] listFiles() {
        File[] files = _file.listFiles();
        // File.listFiles returns null when the path is not a directory or cannot be read, and that
        // null is passed on.
        if(files == null) {
            return null;
        }
        int length = files.length;
        FileStorageAccessor[] accessors = new FileStorageAccessor[length];
        for(int i = 0; i < length; ++i) {
            accessors[i] = createStorageAccessor(files[i]);
        }
        return accessors;
    }

    @Nullable
    public StorageAccessor openDirectory(@NonNull String directory) {
        if(!isDirectoryAccesable(directory, 1)) {
            return null;
        }
        // The relative path can hold several segments, such as "a/b", resolved in one step under
        // this path.
        File dir = new File(_file, directory);
        return dir.exists() && dir.isDirectory() ? createStorageAccessor(dir) : null;
    }

    @Nullable
    public StorageAccessor createDirectory(@NonNull String directory) {
        if(!isDirectoryAccesable(directory, 1)) {
            return null;
        }
        File dir = new File(_file, directory);
        boolean result = true;
        // An existing non-directory at the path is deleted and replaced by a directory; an
        // existing directory is reused as it is.
        if(dir.exists()) {
            // ディレクトリ以外のものがあれば削除して作る。
            if(!dir.isDirectory()) {
                result = dir.delete() && dir.mkdirs();
            }
        } else {
            // 存在しない場合は作る。
            result = dir.mkdirs();
        }
        return !result ? null : createStorageAccessor(dir);
    }

    @Nullable
    public StorageAccessor openFile(@Nullable String directory, @NonNull String fileName, @NonNull String extension) {
        if(!isFileAccesable(fileName, extension)) {
            return null;
        }

        IStorageFileNameCreater fileNameCreater = getFileNameCreater();
        if(fileNameCreater == null) {
            fileNameCreater = this;
        }

        // No MIME type is passed here; with the default creator "list" and "txt" become
        // "list.txt", and then "docs/list.txt" when directory is "docs".
        fileName = fileNameCreater.createFileNameForOpen(this, fileName, extension, null);

        if(!StringTool.isEmpty(directory)) {
            fileName = String.format("%s/%s", directory, fileName);
        }
        File file = new File(_file, fileName);

        if(!file.exists() || !file.isFile()) {
            MethodLog.e("ファイル%sは存在しない", file.getAbsolutePath());
            return null;
        }
        return createStorageAccessor(file);
    }

    @Nullable
    public StorageAccessor createFile(@Nullable String directory, @NonNull String fileName, @NonNull String extension) {
        File dir;

        if(!isFileAccesable(fileName, extension)) {
            return null;
        }
        // Unlike createDirectory, an existing non-directory here makes creation fail instead of
        // being deleted.
        if(!StringTool.isEmpty(directory)) {
            dir = new File(_file, directory);
            if(dir.exists()) {
                // ディレクトリ以外のものがあれば失敗。
                if(!dir.isDirectory()) {
                    return null;
                }
            } else if(!dir.mkdirs()) {
                // 無ければ作る。
                return null;
            }
        } else {
            // ディレクトリが空ならこのインスタンスのディレクトリを使い、無ければ作る。
            dir = _file;
            if(!dir.exists() && !dir.mkdirs()) {
                return null;
            }
        }

        IStorageFileNameCreater fileNameCreater = getFileNameCreater();
        if(fileNameCreater == null) {
            fileNameCreater = this;
        }

        // Only a path is built here; nothing is created on disk until an output stream is opened
        // on it.
        return createStorageAccessor(new File(dir, fileNameCreater.createFileNameForCreate(this, fileName, extension, null)));
    }

    @NonNull
    public InputStreamAccessor createInputStreamAccessor() throws FileNotFoundException {
        return InputStreamAccessor.create(new FileInputStream(_file));
    }

    @NonNull
    public OutputStreamAccessor createOutputStreamAccessor(boolean append) throws FileNotFoundException {
        // A directory at this path must be removed before a file can be opened there; if removal
        // fails, the call throws FileNotFoundException.
        if(exists()) {
            if(isDirectory()) {
                if(!remove()) {
                    throw new FileNotFoundException(_file.getPath());
                }
            }
        }

        // 親ディレクトリが無ければ作り、ファイルがあれば削除する。
        boolean result;
        File parentFile = _file.getParentFile();
        if(parentFile.exists()) {
            if(parentFile.isDirectory()) {
                result = true;
            } else {
                // ファイルの場合削除して作る。
                result = parentFile.delete() && parentFile.mkdirs();
            }
        } else {
            result = parentFile.mkdirs();
        }
        if(!result) {
            throw new FileNotFoundException(_file.getPath());
        }

        // The stream is created before its descriptor is fetched so that both go to
        // FileOutputStreamAccessor together.
        FileOutputStream fos = new FileOutputStream(_file, append);
        FileDescriptor fd = null;
        try {
            fd = fos.getFD();
        } catch (IOException e) {}
        if(fd != null) {
            return FileOutputStreamAccessor.create(fos, fd);
        }
        // When no descriptor can be obtained, the stream is closed so it does not stay open, and
        // the call fails.
        try {
            fos.close();
        } catch (IOException e) {}
        throw new FileNotFoundException();
    }

    /**
     * ファイルを改名する。
     *
     * @param newFileName 新しいファイル名。nullや空文字列の場合はnullを返す。
     * @param extension 新しい拡張子。nullや空文字列の場合はnullを返す。
     * @return 成功すると改名後のファイルのStorageAccessorを、そうでなければnullを返す。
     */
    @Nullable
    public StorageAccessor rename(@NonNull String newFileName, @NonNull String extension) {
        // Directories and missing files are rejected, and unlike the document version an extension
        // is required.
        if(StringTool.isEmpty(newFileName) || StringTool.isEmpty(extension)
        || !_file.exists() || _file.isDirectory()) {
            return null;
        }

        // The new path keeps the parent directory: /data/a.txt renamed with "b" and "txt" becomes
        // /data/b.txt, and a file with no parent becomes "b.txt".
        String newPath = _file.getParent();
        if(newPath == null) {
            newPath = "";
        } else {
            newPath += '/';
        }
        File newFile = new File(String.format("%s%s.%s", newPath, newFileName, extension));

        // Only a different file at the target is deleted; the equals check keeps a rename to the
        // current name from deleting the file itself.
        if(newFile.exists() && !newFile.equals(_file)) {
            // 既に同名のファイルがあれば削除する。
            newFile.delete();
        }

        // A new accessor for the new path is returned; this instance still refers to the old path.
        return _file.renameTo(newFile) ? createStorageAccessor(newFile) : null;
    }

    @Override
    public boolean doRemove() {
        return _file.delete();
    }

    @Override
    public int getStyle() {
        return 1;
    }

    /**
     * Used when no creator is set; open and create both add the extension, so "list" and "txt"
     * give "list.txt" either way.
     */
    @Override
    @NonNull @CheckResult
    public String createFileNameForOpen(StorageAccessor e, @NonNull String fileName, @NonNull String extension, @Nullable String mimeType) {
        return fileName + '.' + extension;
    }

    @NonNull
    public static FileStorageAccessor create(@NonNull File file) {
        return new FileStorageAccessor(file);
    }

    @Override
    @NonNull @CheckResult
    public String createFileNameForCreate(StorageAccessor e, @NonNull String fileName, @Nullable String fileType, @Nullable String mimeType) {
        return fileName + '.' + fileType;
    }
}
