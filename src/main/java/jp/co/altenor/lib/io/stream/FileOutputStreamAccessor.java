/*
 * Pairs a FileOutputStream with its FileDescriptor so that OutputStreamAccessor.close can flush
 * the stream and then sync the descriptor before closing it. The caller supplies both objects;
 * onClosed is left as the base no-op.
 */
package jp.co.altenor.lib.io.stream;

import android.support.annotation.NonNull;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * ファイルへの出力ストリーム。閉じる前にファイル記述子をsyncし、メディアを抜かれても内容が残るようにする。
 */
public class FileOutputStreamAccessor extends OutputStreamAccessor {
    private FileOutputStream _outputStream;
    private FileDescriptor _fd;

    private FileOutputStreamAccessor(@NonNull FileOutputStream outputStream, @NonNull FileDescriptor fd) {
        super();
        _outputStream = outputStream;
        _fd = fd;
    }

    @NonNull
    public static FileOutputStreamAccessor create(@NonNull FileOutputStream outputStream, @NonNull FileDescriptor fd) {
        return new FileOutputStreamAccessor(outputStream, fd);
    }

    @Override
    public OutputStream getOutputStream() {
        return _outputStream;
    }

    @Override
    protected void sync() throws IOException {
        // Blocks until written data reaches the device; any IOException is swallowed by close.
        _fd.sync();
    }
}
