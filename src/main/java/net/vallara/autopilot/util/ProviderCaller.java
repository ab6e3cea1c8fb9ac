/*
 * Wraps ContentResolver.call so that any exception, such as an unknown provider authority, is
 * logged and turned into null. Callers must therefore treat a null Bundle as a failed call.
 */
package net.vallara.autopilot.util;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/** Calls a method of the autopilot provider; a failed call gives null. */
public final class ProviderCaller {
    private ProviderCaller() {
    }

    public static Bundle call(Context context, Uri uri, String method, String arg, Bundle extras) {
        try {
            return context.getContentResolver().call(uri, method, arg, extras);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }
    }
}
