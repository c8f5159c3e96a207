// Stand-in for the desugar runtime's ThrowableExtension (which the Android build tools add when
// they rewrite try-with-resources for old devices; no registry serves it): prints the trace as
// Throwable itself does.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
