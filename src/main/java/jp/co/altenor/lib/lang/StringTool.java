/*
 * Null-tolerant string helpers: two nulls are equal, null sorts first, isEmpty accepts null, and
 * format always uses Locale.US.
 */
package jp.co.altenor.lib.lang;

import android.support.annotation.Nullable;

import java.util.Locale;

/**
 * nullを許す文字列の操作。
 */
public class StringTool {
    public static boolean equals(@Nullable String a, @Nullable String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(@Nullable String a, @Nullable String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * nullは空でないどの文字列よりも前に並ぶ。
     */
    public static int compareTo(@Nullable String a, @Nullable String b) {
        if(a == null) {
            // null against "" also gives -1.
            return b == null ? 0 : -1;
        }
        // With both non-null, the usual lexicographic String.compareTo result is returned.
        return b == null ? 1 : a.compareTo(b);
    }

    /**
     * ロケールに依らない書式化。数字や小数点が言語設定で変わらないようにする。
     */
    public static String format(String fmt, Object... args) {
        // Locale.US keeps "." as the decimal separator, so 1.5 with "%.1f" is "1.5" on every
        // device.
        return String.format(Locale.US, fmt, args);
    }

    public static boolean isEmpty(@Nullable String str) {
        return str == null || str.isEmpty();
    }
}
