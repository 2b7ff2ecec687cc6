/*
 * Writes to a document through a ParcelFileDescriptor: the FileOutputStream wraps its descriptor,
 * sync forces written data to storage, and onClosed closes the descriptor after the base class has
 * closed the stream, so the descriptor outlives every write.
 */
package jp.co.altenor.lib.io.stream;

import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * ドキュメントのParcelFileDescriptorへの出力ストリーム。閉じるとParcelFileDescriptorも閉じる。
 */
public class DocumentOutputStreamAccessor extends OutputStreamAccessor {
    private ParcelFileDescriptor _pfd;
    private FileOutputStream _outputStream;

    private DocumentOutputStreamAccessor(@NonNull ParcelFileDescriptor pfd) {
        super();
        _pfd = pfd;
        _outputStream = new FileOutputStream(pfd.getFileDescriptor());
    }

    /**
     * @param pfd nullの場合(ContentResolverが開けなかった場合)はFileNotFoundExceptionになる。
     */
    @NonNull
    public static DocumentOutputStreamAccessor create(@Nullable ParcelFileDescriptor pfd) throws FileNotFoundException {
        // Turns a null descriptor into the same exception a missing file gives, so callers handle
        // both cases alike.
        if(pfd == null) {
            throw new FileNotFoundException();
        }
        return new DocumentOutputStreamAccessor(pfd);
    }

    @Override
    public OutputStream getOutputStream() {
        return _outputStream;
    }

    @Override
    protected void sync() throws IOException {
        _pfd.getFileDescriptor().sync();
    }

    @Override
    protected void onClosed() throws IOException {
        _pfd.close();
    }
}
