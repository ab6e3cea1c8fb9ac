package com.tormerio.commons.utils;

import android.content.Context;

import com.tormerio.app.framework.HSApplication;

/** The default preference store (HSPreferenceHelper's default file) under this name. */
public class PreferenceStore extends HSPreferenceHelper {

    private PreferenceStore(Context context) {
        super(context, defaultFileName(context));
    }

    public static PreferenceStore getInstance() {
        return getInstance(HSApplication.getContext());
    }

    public static PreferenceStore getInstance(Context context) {
        return new PreferenceStore(context);
    }

    public static PreferenceStore getDefault() {
        return getInstance();
    }
}
