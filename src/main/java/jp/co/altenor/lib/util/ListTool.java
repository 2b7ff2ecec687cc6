/*
 * Static helper that unboxes a list of Integer into an int array.
 */
package jp.co.altenor.lib.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

public final class ListTool {
    private ListTool() {
    }

    /**
     * Integerのリストをint配列にする。
     * destがnullでなく長さがリストと同じならdestに書き込み、そうでなければ新しい配列を作る。
     */
    @NonNull
    public static int[] toArray(@NonNull List<Integer> list, @Nullable int[] dest) {
        int size = list.size();
        // Example: a 3-element list with a dest of length 4 gets a fresh int[3], so the caller
        // must use the returned array, not dest.
        if(dest == null || dest.length != size) {
            dest = new int[size];
        }
        for(int i = 0; i < size; ++i) {
            // Unboxing throws NullPointerException if the list holds a null element.
            dest[i] = list.get(i);
        }
        return dest;
    }
}
