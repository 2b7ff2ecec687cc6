/*
 * Android logging wrappers that find the calling frame on the current thread's stack. They use its
 * simple class name as the tag and its method name and line number as a prefix to the message.
 * Each public method calls getCaller, then passes that one frame to getTag and to createMessage.
 * When no frame is found, both fall back: the tag becomes a fixed name and the message gets no
 * prefix.
 */
package jp.co.altenor.lib.util;

import android.util.Log;

import java.util.Locale;

/**
 * 呼び出し元のクラス名をタグに、メソッド名と行番号をメッセージの頭に付けてログを出す。
 * 引数が無い場合、fmtは書式として扱わずそのまま出す。
 */
public class MethodLog {
    // getStackTrace()の中で最初のMethodLogのフレームがgetCaller、その次がd/w/e、その次が呼び出し元。
    // それより前にあるVMやgetStackTraceのフレームの数は実行環境によって異なる。
    private static final int CALLER_DEPTH = 2;

    public static void d(String fmt, Object... args) {
        StackTraceElement caller = getCaller(0);
        Log.d(getTag(caller), createMessage(caller, fmt, args));
    }

    public static void w(String fmt, Object... args) {
        StackTraceElement caller = getCaller(0);
        Log.w(getTag(caller), createMessage(caller, fmt, args));
    }

    public static void e(String fmt, Object... args) {
        StackTraceElement caller = getCaller(0);
        Log.e(getTag(caller), createMessage(caller, fmt, args));
    }

    /**
     * @param extraStackDepth 呼び出し元からさらに遡るフレーム数。1なら呼び出し元の呼び出し元を記録する。
     */
    public static void e(int extraStackDepth, String fmt, Object... args) {
        StackTraceElement caller = getCaller(extraStackDepth);
        Log.e(getTag(caller), createMessage(caller, fmt, args));
    }

    private static StackTraceElement getCaller(int extraStackDepth) {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        int base = 0;
        // Skips the VM and getStackTrace frames by scanning to the first MethodLog frame; if none
        // is found, base ends at stack.length and the caller is null.
        while(base < stack.length && !MethodLog.class.getName().equals(stack[base].getClassName())) {
            base++;
        }
        // Example: with getCaller at base, d at base+1 and the app method at base+2,
        // extraStackDepth 1 selects base+3, which is the app method's own caller.
        int index = base + CALLER_DEPTH + extraStackDepth;
        return index < stack.length ? stack[index] : null;
    }

    private static String getTag(StackTraceElement caller) {
        if(caller == null) {
            return "MethodLog";
        }
        String className = caller.getClassName();
        // A name without a dot gives lastIndexOf -1, so the whole name is kept; a nested class
        // keeps its Outer$Inner form.
        return className.substring(className.lastIndexOf('.') + 1);
    }

    private static String createMessage(StackTraceElement caller, String fmt, Object... args) {
        // Locale.US keeps numbers such as %.1f in ASCII digits with a dot as the separator,
        // whatever the device locale is.
        String message = (args == null || args.length == 0) ? fmt : String.format(Locale.US, fmt, args);
        if(caller == null) {
            return message;
        }
        return caller.getMethodName() + "(" + caller.getLineNumber() + "): " + message;
    }
}
