/*
 * Pairs a result listener with a result type and the ad entry that is later held for it.
 */
package com.dorsaria.resultpage;

public class ResultAdHolder {
    public static final String TAG = ResultAdHolder.class.getSimpleName();

    ResultCallbacks.ResultListener listener = null;

    private int resultType;

    ResultAdSource.AdEntry ad;

    ResultAdHolder(ResultCallbacks.ResultListener listener, int type) {
        this.listener = listener;
        this.resultType = type;
    }
}
