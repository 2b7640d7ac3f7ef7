package androidx.activity.result;

import android.util.Log;

/**
 * Stand-in for the logging helper that the first commit's classes call under this decompiler
 * name: it logs the message and the exception as an error under the given tag.
 */
public final class c_2 {

    public static void f(String message, Throwable exception, String tag) {
        Log.e(tag, message + exception);
    }
}
