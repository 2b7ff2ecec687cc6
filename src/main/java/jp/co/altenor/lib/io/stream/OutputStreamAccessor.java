/*
 * Base for output targets that are flushed, synced and closed in one call. getTextWriter creates
 * one TextWriter over the stream on first use and returns that same instance afterwards, even if
 * later calls pass other arguments; close flushes it, flushes and syncs the stream, then closes it
 * and runs onClosed, swallowing every IOException.
 */
package jp.co.altenor.lib.io.stream;

import android.support.annotation.Nullable;

import java.io.IOException;
import java.io.OutputStream;

import jp.co.altenor.lib.io.TextWriter;

/**
 * 出力ストリームを持ち、例外無しで閉じる。
 * getTextWriter()で渡したTextWriterは、close()の時にflushしてから閉じる。
 */
public abstract class OutputStreamAccessor {
    private TextWriter _textWriter;

    public abstract OutputStream getOutputStream();

    public TextWriter getTextWriter(boolean withBom, @Nullable StringBuffer sb, @Nullable char[] charBuf) {
        if(_textWriter == null) {
            _textWriter = new TextWriter(getOutputStream(), withBom, sb, charBuf);
        }
        return _textWriter;
    }

    /**
     * 書き込んだ内容を記録媒体に確実に書き出す。
     */
    protected abstract void sync() throws IOException;

    /**
     * ストリームを閉じた後の後始末。
     */
    protected void onClosed() throws IOException {
    }

    public void close() {
        if(_textWriter != null) {
            // 書き込みの失敗はTextWriter.isSucceed()で分かる。
            _textWriter.flush();
        }
        OutputStream outputStream = getOutputStream();
        // Flush and sync have their own try, so a failure there still lets the stream be closed.
        try {
            outputStream.flush();
            sync();
        } catch(IOException e) {}
        try {
            outputStream.close();
            onClosed();
        } catch(IOException e) {}
    }
}
