/*
 * Runs one HSRemoteUIDownloader when the Connection framework starts it and turns the downloader's
 * finished and failed callbacks into the base class's onSuccess and onFailed. Cancelling cancels
 * the downloader.
 */
package com.ralraria.ad.theme;

import com.ralraria.ad.util.CoreConnection;
import com.tormerio.commons.utils.HSError;

public class NativeAdThemeCoreConnection extends CoreConnection {
    private String remoteUrl;
    private String downloadPath;
    private HSRemoteUIDownloader remoteUIDownloader;

    public NativeAdThemeCoreConnection(String remoteUrl, String downloadPath){
        super();
        this.remoteUrl = remoteUrl;
        this.downloadPath = downloadPath;
    }

    public String getRemoteUrl(){
        return remoteUrl;
    }

    public String getDownloadPath(){
        return downloadPath;
    }

    @Override
    protected void onStart() {
        // A fresh downloader is made on each onStart, and its storePath argument is ignored
        // because it equals downloadPath.
        remoteUIDownloader = new HSRemoteUIDownloader(remoteUrl, downloadPath);
        remoteUIDownloader.setDownloadListener(new HSRemoteUIDownloader.DownloadListener() {
            @Override
            public void onDownloadFinished(HSRemoteUIDownloader downloader, String storePath) {
                onSuccess();
            }

            @Override
            public void onDownloadFailed(HSRemoteUIDownloader downloader, HSError error) {
                onFailed(error);
            }
        });
        remoteUIDownloader.start();
    }

    @Override
    protected void cancel() {
        super.cancel();
        // Null when cancel comes before onStart.
        if(remoteUIDownloader != null)
            remoteUIDownloader.cancel();
    }
}
