/*
 * Each call to getDefault or getInstance builds a new wrapper on the application context's default
 * file; no instance is kept or shared between calls.
 */
package com.tormerio.commons.utils;

import android.content.Context;

import com.tormerio.app.framework.HSApplication;

/** The default preference store (HSPreferenceHelper's default file) under this name. */
public class Preferences extends HSPreferenceHelper {

    private Preferences(Context context) {
        super(context, defaultFileName(context));
    }

    public static Preferences getDefault() {
        Context context = HSApplication.getContext();
        return new Preferences(context);
    }

    public static Preferences getInstance() {
        return getDefault();
    }
}
