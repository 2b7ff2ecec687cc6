/*
 * Writes text as UTF-8 to an output stream, optionally after a byte-order mark. Appended values
 * gather in a StringBuffer, and once it reaches the char array's length it is pushed through that
 * array in chunks. The first exception is kept and the success flag turns false, after which every
 * append and flush returns at once. Callers append, then flush to push pending text and the
 * writer, then close; close alone does not write what is still in the StringBuffer.
 */
package jp.co.altenor.lib.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

public class TextWriter {
    private OutputStreamWriter _writer;
    private Exception _exception;
    private boolean _succeed = true;
    private StringBuffer _sb;
    private char[] _charBuf;
    public static final int DEFAULT_BUFFER_SIZE = 64;
    public static final int DEFAULT_WRITE_LENGTH = DEFAULT_BUFFER_SIZE;

    /**
     * Zero only when _charBuf is null, which happens when construction failed and the caller
     * passed no array.
     */
    protected int getBufferSize() {
        return _charBuf != null ? _charBuf.length : 0;
    }

    public TextWriter(OutputStream out, boolean withBom, StringBuffer sb, char[] charBuf) {
        super();
        try {
            _writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
            if(withBom) {
                // BOMを書き込む。指定されていれば。
                byte[] bom = new byte[] { (byte)0xEF, (byte)0xBB, (byte)0xBF };
                // The BOM bytes go straight to the stream, before anything the writer buffers, so
                // they come ahead of all text.
                out.write(bom);
            }
        } catch(Exception e) {
            setException(e);
        }

        // Defaults are made only on success; after a failure the buffers can stay null, but every
        // method that uses them returns early once the flag is false.
        if(isSucceed()) {
            if(sb == null) {
                sb = new StringBuffer(DEFAULT_BUFFER_SIZE);
            }
            if(charBuf == null) {
                charBuf = new char[DEFAULT_WRITE_LENGTH];
            }
        }
        _sb = sb;
        _charBuf = charBuf;
    }

    public TextWriter(OutputStream out, boolean withBom) {
        this(out, withBom, null, null);
    }

    public boolean isSucceed() {
        return _succeed;
    }

    public Exception getException() {
        return _exception;
    }

    private void setException(Exception exception) {
        if(_exception == null) {
            _exception = exception;
        }
        _succeed = false;
    }

    public void flush() {
        if(!isSucceed()) {
            return;
        }
        write(_sb);
        _sb.setLength(0);
        if(_writer == null) {
            return;
        }
        try {
            _writer.flush();
        } catch(IOException e) {
            setException(e);
        }
    }

    public void close() {
        if(_writer == null) {
            return;
        }
        try {
            _writer.close();
        } catch(IOException e) {
            setException(e);
        }
        _writer = null;
    }

    public void appendStringBuffer(StringBuffer sb) {
        if(!isSucceed()) {
            return;
        }
        // Pending text is written first so that earlier appends keep their place in front of the
        // given buffer, which is written directly and not copied into _sb.
        write(_sb);
        _sb.setLength(0);
        write(sb);
    }

    public void appendString(String str) {
        if(!isSucceed()) {
            return;
        }
        _sb.append(str);
        flushBufferIfNeeded();
    }

    public void appendChar(char value) {
        if(!isSucceed()) {
            return;
        }
        _sb.append(value);
        flushBufferIfNeeded();
    }

    public void appendBoolean(boolean value) {
        if(!isSucceed()) {
            return;
        }
        _sb.append(value);
        flushBufferIfNeeded();
    }

    public void appendInt(int value) {
        if(!isSucceed()) {
            return;
        }
        _sb.append(value);
        flushBufferIfNeeded();
    }

    public void appendLong(long value) {
        if(!isSucceed()) {
            return;
        }
        _sb.append(value);
        flushBufferIfNeeded();
    }

    public void appendFloat(float value) {
        if(!isSucceed()) {
            return;
        }
        _sb.append(value);
        flushBufferIfNeeded();
    }

    public void appendDouble(double value) {
        if(!isSucceed()) {
            return;
        }
        _sb.append(value);
        flushBufferIfNeeded();
    }

    private void flushBufferIfNeeded() {
        if(!isSucceed()) {
            return;
        }
        // With the default 64-char array, appends gather until _sb holds 64 or more chars, then
        // all of it is written.
        if(_sb.length() < getBufferSize()) {
            return;
        }
        write(_sb);
        _sb.setLength(0);
    }

    private void write(StringBuffer sb) {
        int length = sb.length();

        // バッファサイズずつ分割して書き込む。
        int bufferSize = getBufferSize();
        // Each chunk is copied into _charBuf and written from there; 150 pending chars with a
        // 64-char array go out as 64, 64 and 22.
        for(int position = 0; position < length; position += bufferSize) {
            int chunkLength = length - position;
            if(chunkLength > bufferSize) {
                chunkLength = bufferSize;
            }
            sb.getChars(position, position + chunkLength, _charBuf, 0);
            try {
                _writer.write(_charBuf, 0, chunkLength);
            } catch(IOException e) {
                setException(e);
                // Stops at the first failure; the remaining chunks are dropped, and the flag
                // blocks later writes.
                break;
            }
        }
    }
}
