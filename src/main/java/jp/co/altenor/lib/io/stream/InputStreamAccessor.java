/*
 * Wraps an InputStream obtained elsewhere; create rejects null with FileNotFoundException so a
 * failed open is reported like a missing file, and close swallows IOException so callers can close
 * without a try block.
 */
package jp.co.altenor.lib.io.stream;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 入力ストリームを持ち、例外無しで閉じる。
 */
public class InputStreamAccessor {
    private InputStream _inputStream;

    private InputStreamAccessor(@NonNull InputStream inputStream) {
        super();
        _inputStream = inputStream;
    }

    /**
     * @param inputStream nullの場合(ContentResolverが開けなかった場合)はFileNotFoundExceptionになる。
     */
    @NonNull
    public static InputStreamAccessor create(@Nullable InputStream inputStream) throws FileNotFoundException {
        if(inputStream == null) {
            throw new FileNotFoundException();
        }
        return new InputStreamAccessor(inputStream);
    }

    public InputStream getInputStream() {
        return _inputStream;
    }

    public void close() {
        try {
            // Errors on close are ignored; data already read is unaffected.
            _inputStream.close();
        } catch(IOException e) {}
    }
}
