// Stand-in for the desugar runtime's ThrowableExtension (its Java 7 throwable backport): prints the throwable.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
