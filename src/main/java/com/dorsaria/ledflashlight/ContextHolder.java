/*
 * Wraps a Context supplied at construction and keeps it in a private field.
 */
package com.dorsaria.ledflashlight;

import android.content.Context;

class ContextHolder {
    private static final String TAG = ContextHolder.class.getSimpleName();
    private Context context;

    ContextHolder(Context context) {
        this.context = context;
    }
}
