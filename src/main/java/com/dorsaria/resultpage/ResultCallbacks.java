/*
 * Declares the callback that is invoked with an ad entry once a result is ready.
 */
package com.dorsaria.resultpage;

final class ResultCallbacks {
    interface ResultListener{
        void onResultReady(ResultAdSource.AdEntry ad);
    }
}
