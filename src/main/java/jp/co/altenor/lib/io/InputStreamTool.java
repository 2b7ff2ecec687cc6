/*
 * Reads a whole stream as text in the platform default charset, using a char buffer and a builder
 * that the caller supplies so both can be reused across calls.
 */
package jp.co.altenor.lib.io;

import android.support.annotation.CheckResult;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class InputStreamTool {
    @Nullable @CheckResult
    public static String readAsString(InputStream inputStream, char[] chars, StringBuilder sb) {
        InputStreamReader r = new InputStreamReader(inputStream);
        boolean succeed = true;
        for (;;) {
            int size;
            try {
                size = r.read(chars);
            } catch (IOException e) {
                succeed = false;
                break;
            }
            if (size < 0) {
                break;
            }
            sb.append(chars, 0, size);
        }
        try {
            r.close();
        } catch (IOException e) {
            // 何もしない。
        }
        // Null means a read failed; any text read before the failure is discarded.
        String result = null;
        if (succeed) {
            result = sb.toString();
        }
        // The builder is cleared on success and on failure, so a reused builder starts empty on
        // the next call; the result string was built from it beforehand.
        sb.setLength(0);
        return result;
    }

    @Nullable @CheckResult
    public static String readAsString(InputStream inputStream) {
        return readAsString(inputStream, new char[256], new StringBuilder());
    }
}
