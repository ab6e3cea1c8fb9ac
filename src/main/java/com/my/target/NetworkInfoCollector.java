/*
 * Records the active network as two parameters. connection holds the network's type name.
 * connection_type holds the subtype name for mobile networks or the type name otherwise, or an
 * empty string when that name is null. Each collect call starts from an empty store with connected
 * true and an empty type name. So with no connectivity service, no active network or a
 * SecurityException, nothing is stored and connected stays true.
 */
package com.my.target;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkInfoCollector extends ParamStore {

    private boolean connected;
    private String typeName;

    NetworkInfoCollector() {
    }

    @SuppressLint({ "MissingPermission" })
    public synchronized final void collect(final Context context) {
        this.clearValues();
        this.connected = true;
        this.typeName = "";
        try {
            // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
            final ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
            NetworkInfo activeNetworkInfo;
            if (connectivityManager != null) {
                activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            } else {
                activeNetworkInfo = null;
            }
            if (activeNetworkInfo != null) {
                this.connected = activeNetworkInfo.isConnected();
                this.typeName = activeNetworkInfo.getTypeName();
                // A null type name removes the key through setParam instead of storing it.
                this.setParam("connection", this.typeName);
                // mobile networks report their subtype, others their type name
                if (activeNetworkInfo.getType() == 0) {
                    final String subtypeName = activeNetworkInfo.getSubtypeName();
                    String connectionType;
                    if (subtypeName != null) {
                        connectionType = activeNetworkInfo.getSubtypeName();
                    } else {
                        connectionType = "";
                    }
                    this.setParam("connection_type", connectionType);
                }
                else {
                    final String typeName = activeNetworkInfo.getTypeName();
                    String connectionType;
                    if (typeName != null) {
                        connectionType = activeNetworkInfo.getTypeName();
                    } else {
                        connectionType = "";
                    }
                    this.setParam("connection_type", connectionType);
                }
            }
        }
        catch (SecurityException ex) {}
    }
}
