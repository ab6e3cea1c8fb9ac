/*
 * Adapts a NativeAdThemeCoreConnection to the Connection base class so that a ConnectionPool can
 * hold it. It relays the core's success, with the download path, or its error to a
 * ConnectionListener. Two instances are equal when both the remote URL and the download path
 * match.
 */
package com.ralraria.ad.theme;

import android.text.TextUtils;

import com.ralraria.ad.util.Connection;
import com.tormerio.commons.utils.HSError;

public class NativeAdThemeConnection extends Connection {
    private ConnectionListener listener;

    public NativeAdThemeConnection(String remoteUrl, String downloadPath){
        super(new NativeAdThemeCoreConnection(remoteUrl, downloadPath));
    }

    public void setListener(ConnectionListener listener){
        this.listener = listener;
    }

    public String getRemoteUrl(){
        return ((NativeAdThemeCoreConnection)coreConn).getRemoteUrl();
    }

    @Override
    public boolean isEqualToConnection(Connection connection) {
        NativeAdThemeCoreConnection myCoreConnection = (NativeAdThemeCoreConnection) coreConn;
        NativeAdThemeCoreConnection otherCoreConnection = (NativeAdThemeCoreConnection) (((NativeAdThemeConnection) connection).coreConn);
        return (TextUtils.equals(myCoreConnection.getDownloadPath(), otherCoreConnection.getDownloadPath())
                && TextUtils.equals(myCoreConnection.getRemoteUrl(), otherCoreConnection.getRemoteUrl()));
    }

    @Override
    protected void imCoreDidSuccess() {
        super.imCoreDidSuccess();
        // The download path reported is the core's configured path, which is where a successful
        // download was renamed to.
        if(listener != null)
            listener.onConnectionFinished(this, ((NativeAdThemeCoreConnection) coreConn).getDownloadPath());
    }

    @Override
    protected void imCoreDidFailed(HSError error) {
        super.imCoreDidFailed(error);
        if(listener != null)
            listener.onConnectionFailed(this, error);
    }

    public interface ConnectionListener{
        void onConnectionFinished(NativeAdThemeConnection connection, String downloadPath);
        void onConnectionFailed(NativeAdThemeConnection connection, HSError error);
    }
}
