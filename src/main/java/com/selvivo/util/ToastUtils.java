/*
 * Holds the single toast that ToastRunnable creates on its first run and reuses after that.
 */
package com.selvivo.util;

import android.widget.Toast;

public final class ToastUtils {

    static Toast toast;

}
