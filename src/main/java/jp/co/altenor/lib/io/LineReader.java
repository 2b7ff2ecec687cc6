/*
 * Passes text from a BufferedReader to a listener one line at a time, numbering lines from zero.
 * It strips a leading byte-order mark when the reader decodes UTF-8. Reading stops at end of
 * input, on an I/O error, or on the first nonzero listener return, which becomes the result. The
 * reader is closed on every path.
 */
package jp.co.altenor.lib.io;

import android.support.annotation.AnyThread;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class LineReader {
    public static final int RESULT_SUCCEED = 0;
    public static final int RESULT_FILE_NOT_FOUND = -1;
    public static final int RESULT_IO_ERROR = -2;
    public static final int RESULT_DATA_MISSING = -3;

    public interface OnLineReceiveListener {
        // LineReader.loadLines()のreceiver引数用。
        //   line: 文字列。
        //   pos: 行番号。0から数える。
        @AnyThread
        int onLineReceive(String line, int pos);
    }

    /**
     * InputStreamReaderからテキストを読み込む。
     * 読み込んだ文字列はreceiverを通して1行ずつ処理する。
     * onLineReceive()の戻り値がRESULT_SUCCEED以外の場合は読み込みを中断し、その値を返す。
     *
     * @param r 読み込みに使用するInputStreamReader。
     * @param receiver 読み込んだ文字列を受け取るリスナー。@link OnLineReceiveListener
     * @return 処理結果。RESULT_SUCCEED/RESULT_IO_ERROR/onLineReceive()の戻り値のいずれか。
     */
    @AnyThread
    public static int loadLines(InputStreamReader r, OnLineReceiveListener receiver) {
        // テキスト読み込みを行う。

        // BufferedReaderで文字列を読み込む。
        BufferedReader br = new BufferedReader(r);

        int result = RESULT_SUCCEED;
        int lineNo = 0;
        for(;;) {
            String line;
            try {
                if((line = br.readLine()) == null) {
                    break;
                }
            } catch(IOException e) {
                result = RESULT_IO_ERROR;
                break;
            }
            // getEncoding()は"UTF8"のような歴史的な名前を返すことがある。
            String encoding = r.getEncoding();
            if(lineNo == 0 && (StandardCharsets.UTF_8.name().equals(encoding) || "UTF8".equals(encoding))) {
                // BOMを削除する。
                if(line.length() >= 1 && line.charAt(0) == '\uFEFF') {
                    line = line.substring(1);
                }
            }

            if((result = receiver.onLineReceive(line, lineNo)) != RESULT_SUCCEED) {
                // 読み込みの中断を指示された場合。
                break;
            }
            // Advanced only after a successful callback, so pos is always the zero-based index of
            // the line just handed over.
            ++lineNo;
        }
        try {
            br.close();
        } catch (IOException e) {}
        return result;
    }

}
