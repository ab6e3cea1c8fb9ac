/*
 * Base for single-URL loaders. execute resets the shared state, then the subclass's load fills
 * result, success, responseCode and error, which callers read afterwards. The state lives on the
 * instance, so each call overwrites the previous outcome.
 */
package com.my.target;

import android.content.Context;

public abstract class Loader<T> {
    /**
     * Stays -1 when no response code was read.
     */
    protected int responseCode = -1;
    protected boolean success;
    protected boolean cancelled;
    protected T result;
    protected String error;

    protected abstract T load(String url, Context context);

    public final boolean isSuccess() {
        return this.success;
    }

    public final T getResult() {
        return this.result;
    }

    public final T execute(String url, Context context) {
        this.success = true;
        this.cancelled = false;
        this.responseCode = -1;
        this.result = null;
        this.error = null;
        return this.load(url, context);
    }

    public final String getError() {
        return this.error;
    }
}
