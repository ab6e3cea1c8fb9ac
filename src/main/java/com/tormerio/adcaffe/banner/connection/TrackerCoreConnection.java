/*
 * Fires a single GET request to a tracking URL and reports the outcome through the CoreConnection
 * callbacks. onStart logs the URL in debug mode, starts the request asynchronously and keeps it so
 * cancel can stop it.
 */
package com.tormerio.adcaffe.banner.connection;

import com.tormerio.adcaffe.common.CoreConnection;
import com.tormerio.commons.connection.HSHttpConnection;
import com.tormerio.commons.connection.httplib.HttpRequest;
import com.tormerio.commons.utils.HSError;
import com.tormerio.commons.utils.HSLog;

/**
 * The type Tracker core connection.
 */
public class TrackerCoreConnection extends CoreConnection {
    private String url;
    private HSHttpConnection connection;

    /**
     * Instantiates a new Tracker core connection.
     *
     * @param url the url
     */
    public TrackerCoreConnection(String url) {
        this.url = url;
    }

    @Override
    protected void onStart() {
        if (HSLog.isDebugging()) {
            HSLog.d("HSAdCaffe", "Start tracker : " + url);
        }

        connection = new HSHttpConnection(url, HttpRequest.Method.GET);
        connection.setConnectionFinishedListener(new HSHttpConnection.OnConnectionFinishedListener() {
            @Override
            public void onConnectionFinished(HSHttpConnection conn) {
                // Any finished request counts as success; neither the status nor the body is
                // checked.
                onSuccess();
            }

            @Override
            public void onConnectionFailed(HSHttpConnection conn, HSError error) {
                onFailed(error);
            }
        });

        connection.startAsync();
    }

    @Override
    protected void cancel() {
        super.cancel();

        // connection is null before onStart and after an earlier cancel, so this check lets cancel
        // be called at any time.
        if (connection != null) {
            connection.cancel();
            connection = null;
        }
    }
}
