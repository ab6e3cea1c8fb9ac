// Stand-in for the CloudMobi (ZCoup) SDK (not served): the members the app calls.
package com.zcoup.base.utils;

public class HttpRequester {
    public interface Listener {
        void onGetDataSucceed(byte[] result);

        void onGetDataFailed(String errorMsg);
    }
}
