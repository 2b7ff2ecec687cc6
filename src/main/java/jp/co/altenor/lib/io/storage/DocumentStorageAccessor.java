/*
 * Implements StorageAccessor over a Storage Access Framework DocumentFile tree. Each instance
 * wraps one document, and navigation builds child accessors that carry the same Context and file
 * name creator. Paths are walked one slash-separated segment at a time with findFile, and the
 * create path makes missing directories as it goes. File names come from the installed
 * IStorageFileNameCreater, or from this class's own methods when none is set; those append the
 * extension only when a MIME type is known for it. Streams are opened through the Context's
 * ContentResolver on the document URI.
 */
package jp.co.altenor.lib.io.storage;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.provider.DocumentFile;
import android.webkit.MimeTypeMap;

import java.io.FileNotFoundException;

import jp.co.altenor.lib.io.stream.DocumentOutputStreamAccessor;
import jp.co.altenor.lib.io.stream.InputStreamAccessor;
import jp.co.altenor.lib.io.stream.OutputStreamAccessor;
import jp.co.altenor.lib.lang.StringTool;
import jp.co.altenor.lib.util.MethodLog;

public class DocumentStorageAccessor extends StorageAccessor {
    private Context _context;
    private DocumentFile _docFile;

    /**
     * Children inherit the name creator, so names are built the same way throughout a tree.
     */
    private DocumentStorageAccessor createStorageAccessor(DocumentFile docFile) {
        DocumentStorageAccessor sa = new DocumentStorageAccessor(_context, docFile);
        sa.setFileNameCreater(getFileNameCreater());
        return sa;
    }

    private DocumentStorageAccessor(Context context, DocumentFile docFile) {
        super();
        _context = context;
        _docFile = docFile;
    }

    public boolean exists() {
        return _docFile.exists();
    }

    public boolean canRead() {
        return _docFile.canRead();
    }

    public boolean canWrite() {
        return _docFile.canWrite();
    }

    public boolean isFile() {
        return _docFile.isFile();
    }

    public boolean isDirectory() {
        return _docFile.isDirectory();
    }

    @Override
    public Uri getUri() {
        return _docFile.getUri();
    }

    @Override
    public int getStyle() {
        return 2;
    }

    @Override
    @Nullable @CheckResult
    public StorageAccessor[] listFiles() {
        DocumentFile[] docFiles = _docFile.listFiles();
        int length = docFiles.length;
        // One accessor is made per child, in the order DocumentFile returns them.
        StorageAccessor[] sas = new StorageAccessor[length];
        for(int i = 0; i < length; ++i) {
            sas[i] = createStorageAccessor(docFiles[i]);
        }
        return sas;
    }

    @Nullable @CheckResult
    private DocumentFile openDirectoryDocumentFile(@NonNull String path) {
        if(!isDirectoryAccesable(path, 2)) {
            return null;
        }

        // The walk starts at this document; for "a/b" it finds a under it, then b under a, and
        // fails as soon as a segment is missing or is not a directory.
        DocumentFile docFile = _docFile;
        for(String dirName : path.split("\\/")) {
            docFile = docFile.findFile(dirName);
            if(docFile == null || !docFile.isDirectory()) {
                return null;
            }
        }
        return docFile;
    }

    @Nullable @CheckResult
    public StorageAccessor openDirectory(@NonNull String directory) {
        DocumentFile docFile = openDirectoryDocumentFile(directory);
        return docFile == null ? null : createStorageAccessor(docFile);
    }

    @Nullable @CheckResult
    private DocumentFile createDirectoryDocumentFile(@NonNull String directory) {
        if(!isDirectoryAccesable(directory, 2)) {
            return null;
        }

        // Unlike the open walk, a missing segment is created: for "a/b" when only a exists, a is
        // reused and b is made inside it. An entry that is not a directory stops the walk and is
        // not replaced.
        DocumentFile docFile = _docFile;
        for(String dirName : directory.split("\\/")) {
            // 同名のものが無ければディレクトリを作る。
            DocumentFile existing = docFile.findFile(dirName);
            if(existing == null) {
                if((docFile = docFile.createDirectory(dirName)) == null
                || !docFile.isDirectory()) {
                    MethodLog.e(1, "ディレクトリツリー%sを作ることができない", directory);
                    return null;
                }
            } else if(!existing.isDirectory()) {
                MethodLog.e(1, "ディレクトリツリー%s内にディレクトリ以外のものがある", directory);
                return null;
            } else {
                docFile = existing;
            }
        }
        return docFile;
    }

    @Nullable @CheckResult
    public StorageAccessor createDirectory(@NonNull String directory) {
        DocumentFile docFile = createDirectoryDocumentFile(directory);
        return docFile == null ? null : createStorageAccessor(docFile);
    }

    @Nullable @CheckResult
    public StorageAccessor openFile(@Nullable String directory, @NonNull String fileName, @NonNull String extension) {
        DocumentFile docFile;

        if(!isFileAccesable(fileName, extension)) {
            return null;
        }
        // A null or empty directory means the lookup happens in this document itself.
        if(StringTool.isEmpty(directory)) {
            docFile = _docFile;
        } else if((docFile = openDirectoryDocumentFile(directory)) == null) {
            return null;
        }

        IStorageFileNameCreater fileNameCreater = getFileNameCreater();
        if(fileNameCreater == null) {
            fileNameCreater = this;
        }

        String mimeType = createMimeType(extension);
        // The open name is looked up in the chosen directory; with the default creator, "list" and
        // an extension that maps to a MIME type become "list.ext", and an extension with no known
        // type gives just "list".
        docFile = docFile.findFile(fileNameCreater.createFileNameForOpen(this, fileName, extension, mimeType));
        if(docFile == null || !docFile.isFile()) {
            return null;
        }
        return createStorageAccessor(docFile);
    }

    @Nullable @CheckResult
    private String createMimeType(@NonNull String extension) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    @Nullable @CheckResult
    public StorageAccessor createFile(@Nullable String directory, @NonNull String fileName, @NonNull String extension) {
        DocumentFile docFile;

        if(!isFileAccesable(fileName, extension)) {
            return null;
        }
        // With no directory, the file goes into this document, which must be a directory to hold
        // children.
        if(StringTool.isEmpty(directory)) {
            if(!isDirectory()) {
                MethodLog.e("ファイルからディレクトリを作ることはできない");
                return null;
            }
            docFile = _docFile;
        } else if((docFile = createDirectoryDocumentFile(directory)) == null) {
            return null;
        }

        IStorageFileNameCreater fileNameCreater = getFileNameCreater();
        if(fileNameCreater == null) {
            fileNameCreater = this;
        }

        // 同名のファイルが既にある場合は削除する。
        String mimeType = createMimeType(extension);
        String openFileName = fileNameCreater.createFileNameForOpen(this, fileName, extension, mimeType);
        // An existing file under the open name is deleted before the new one is created; a
        // directory with that name makes creation fail.
        DocumentFile existingFile = docFile.findFile(openFileName);
        if(existingFile != null) {
            if(!existingFile.isFile()) {
                MethodLog.e("%sの%sはファイルではない", docFile.getUri(), fileName);
                return null;
            }
            existingFile.delete();
        }

        // With the default creator the create name is the bare name, such as "list", while the
        // open name was "list.ext", so the check below keeps the looked-up MIME type.
        fileName = fileNameCreater.createFileNameForCreate(this, fileName, extension, mimeType);
        // The provider appends the extension of a MIME type, so the type is passed only when the
        // open name is the create name plus the extension ("list" -> "list.txt", not "1_json").
        if(!(fileName + '.' + extension).equals(openFileName)) {
            mimeType = "application/octet-stream";
        }

        try {
            docFile = docFile.createFile(mimeType, fileName);
        } catch(UnsupportedOperationException e) {
            // DocumentProviderがファイル作成に対応していない場合。
            return null;
        }
        return docFile == null ? null : createStorageAccessor(docFile);
    }

    @NonNull @CheckResult
    public InputStreamAccessor createInputStreamAccessor() throws FileNotFoundException {
        // Reads through the ContentResolver; a FileNotFoundException from openInputStream goes to
        // the caller.
        return InputStreamAccessor.create(_context.getContentResolver().openInputStream(_docFile.getUri()));
    }

    @NonNull @CheckResult
    public OutputStreamAccessor createOutputStreamAccessor(boolean append) throws FileNotFoundException {
        // "wa" appends, and "wt" truncates and opens for writing from the start.
        return DocumentOutputStreamAccessor.create(_context.getContentResolver().openFileDescriptor(_docFile.getUri(), append ? "wa" : "wt"));
    }

    /**
     * ファイルを改名する。
     *
     * @param newFileName 新しいファイル名。nullや空文字列の場合はnullを返す。
     * @param extension 新しい拡張子。
     * @return 成功すると自分を、そうでなければnullを返す。
     */
    @Nullable
    public StorageAccessor rename(@NonNull String newFileName, @Nullable String extension) {
        if(StringTool.isEmpty(newFileName)) {
            return null;
        }
        // Only an existing file can be renamed; a directory returns null.
        if(!_docFile.exists() || !_docFile.isFile()) {
            return null;
        }

        IStorageFileNameCreater fileNameCreater = getFileNameCreater();
        if(fileNameCreater == null) {
            fileNameCreater = this;
        }

        String mimeType = createMimeType(extension);
        // 改名後のファイル名。
        String newDisplayName = fileNameCreater.createFileNameForOpen(this, newFileName, extension, mimeType);

        // The target name is looked up in this document's parent, and a different document already
        // holding it is deleted first so the rename can take that name.
        DocumentFile newDocFile = _docFile.getParentFile().findFile(newDisplayName);
        if(newDocFile != null) {
            // 改名先が自分自身なら何もしない。
            if(newDocFile.getUri().equals(_docFile.getUri())) {
                return this;
            }
            if(!newDocFile.delete()) {
                MethodLog.e("改名先ファイル%sが削除できない", newFileName);
                return null;
            }
        }

        try {
            // On success this accessor itself is returned, wrapping the renamed document.
            if(_docFile.renameTo(newDisplayName)) {
                return this;
            }
        } catch (UnsupportedOperationException e) {
            // DocumentProviderが改名に対応していない場合。
        }
        return null;
    }

    @Override
    public boolean doRemove() {
        return _docFile.delete();
    }

    /**
     * The mimeType argument is not used; the type is looked up again from the extension.
     */
    @Override
    @Nullable @CheckResult
    public String createFileNameForOpen(StorageAccessor e, @NonNull String fileName, @Nullable String extension, @Nullable String mimeType) {
        // MIMEタイプが分かる拡張子の場合はファイル名に拡張子を付ける。
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) != null
                ? fileName + '.' + extension : fileName;
    }

    /**
     * Wraps the root document of the tree URI and keeps the context for later ContentResolver
     * access.
     */
    @Nullable
    public static DocumentStorageAccessor create(@NonNull Context context, @NonNull Uri uri) {
        return new DocumentStorageAccessor(context, DocumentFile.fromTreeUri(context, uri));
    }

    /**
     * Paired with createFileNameForOpen so that, for a known extension, the open name equals this
     * name plus '.' and the extension.
     */
    @Override
    @Nullable @CheckResult
    public String createFileNameForCreate(StorageAccessor e, @NonNull String fileName, @Nullable String extension, @Nullable String mimeType) {
        // ファイル名をそのまま返す。
        return fileName;
    }
}
