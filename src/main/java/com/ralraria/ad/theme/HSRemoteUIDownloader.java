/*
 * Downloads a zip from a remote URL and unpacks it into a local directory so that the directory
 * appears only after the whole archive has been extracted. start() checks that the target is
 * absent, prepares "<path>.tmp.zip" as the download file and starts an asynchronous
 * HSHttpConnection. Its finished callback unzips into "<path>.tmp", renames that to the target
 * path and reports through the DownloadListener. Failures report HSError codes 1 to 4, or the
 * connection's own error. cancel() clears the listener, so connection results that arrive
 * afterwards are not passed on.
 */
package com.ralraria.ad.theme;

import android.os.Handler;

import com.tormerio.commons.connection.HSHttpConnection;
import com.tormerio.commons.utils.HSError;
import com.tormerio.commons.utils.HSLog;
import com.koushikdutta.async.util.FileUtility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * mkdir downloadPath.tmp
 * download zip and unzip to downloadPath.tmp
 * if(downloadPath.tmp succeed exist){ mv downloadPath.tmp to downloadPath }else{ rm -rf downloadPath.tmp }
 */
public class HSRemoteUIDownloader {
    private String LOG_TAG = "RemoteUI";
    /**
     * Assigned by start() once the target directory is found absent; while it is non-null, further
     * start() calls return at once.
     */
    private HSHttpConnection connection;
    /**
     * Read when each connection callback runs rather than captured, so cancel() nulling it stops
     * delivery of later results.
     */
    private DownloadListener listener;
    private String remoteUrl;
    /**
     * The temporary directory and zip are this path with ".tmp" and ".tmp.zip" appended, so
     * ".../abc" uses ".../abc.tmp" and ".../abc.tmp.zip" beside it.
     */
    private String downloadPath;

    public HSRemoteUIDownloader(String remoteUrl, String downloadPath){
        this.remoteUrl = remoteUrl;
        this.downloadPath = downloadPath;
    }

    public void setDownloadListener(DownloadListener listener){
        this.listener = listener;
    }

    /**
     * Failures found before the download begins are posted through a Handler, so the listener is
     * never called from inside start(); new Handler() needs a Looper on the calling thread.
     */
    public void start(){
        if(connection != null)
            return;
        HSLog.d(LOG_TAG, String.format("start download RemoteUI(%s) to localPath(%s)", remoteUrl, downloadPath));
        final File downloadDir = new File(downloadPath);
        // An existing target is reported as failure code 4 and is never overwritten.
        if(downloadDir.exists()){
            HSLog.d(LOG_TAG, "Download path is already exists");
            asyncNotifyDownloadFailed(4, listener);
            return;
        }
        final File unzipDir = new File(downloadPath + ".tmp");

        // Set before the zip file checks, so even if those fail with code 3 this instance stays
        // started and a later start() does nothing.
        connection = new HSHttpConnection(remoteUrl);

        final File downloadZipFile = new File(downloadPath + ".tmp.zip");
        // A leftover zip from an earlier run must go first, because createNewFile returns false
        // for an existing file.
        if(downloadZipFile.exists() && !downloadZipFile.delete()){
            HSLog.d(LOG_TAG, String.format("Remove exiting downloadZipFile(%s) fail", downloadZipFile.getPath()));
            asyncNotifyDownloadFailed(3, listener);
            return;
        }
        // createNewFile returning false and createNewFile throwing both end in failure code 3.
        boolean isCreated = false;
        try{
            isCreated = downloadZipFile.createNewFile();
        }catch (IOException e){
            if(HSLog.isDebugging())
                HSLog.d(LOG_TAG, e.toString());
        }
        if(!isCreated){
            HSLog.d(LOG_TAG, String.format("Create downloadZipFile(%s) fail", downloadZipFile.getPath()));
            asyncNotifyDownloadFailed(3, listener);
            return;
        }
        connection.setDownloadFile(downloadZipFile);
        connection.setConnectionFinishedListener(new HSHttpConnection.OnConnectionFinishedListener() {
            @Override
            public void onConnectionFinished(HSHttpConnection connection) {
                // A finished connection can still be unsuccessful (code 1). Success needs both the
                // unzip and the rename, and the rename makes the final directory appear in one
                // step. Otherwise the partial ".tmp" directory is removed and code 2 is reported.
                if(connection.isSucceeded()){
                    if(unzip(downloadZipFile, unzipDir) && unzipDir.renameTo(downloadDir))
                        notifyDownloadFinished(downloadPath, listener);
                    else{
                        FileUtility.deleteDirectory(unzipDir);
                        notifyDownloadFailed(2, listener);
                    }
                }else{
                    HSLog.d(LOG_TAG, String.format("Download remoteUI(%s) fail", remoteUrl));
                    notifyDownloadFailed(1, listener);
                }
                // The zip is removed after every outcome of both callbacks, since only the
                // extracted directory is kept.
                downloadZipFile.delete();
            }

            @Override
            public void onConnectionFailed(HSHttpConnection connection, HSError connError) {
                // Connection-level failures pass the connection's own HSError instead of a numeric
                // code.
                if(listener != null)
                    listener.onDownloadFailed(HSRemoteUIDownloader.this, connError);
                downloadZipFile.delete();
            }
        });
        connection.startAsync();
    }

    /**
     * Returns true only when every entry was extracted. On a false return, partly written files
     * stay in outputDir for the caller to delete.
     */
    private boolean unzip(File zipFile, File outputDir){
        boolean isUnzipSucceed = false;
        // Clears leftovers of an earlier failed attempt; otherwise mkdir below would fail on the
        // existing directory.
        FileUtility.deleteDirectory(outputDir);
        if(!outputDir.mkdir()){
            HSLog.d("", String.format("mkdir %s for unzip fail", outputDir.getPath()));
            return isUnzipSucceed;
        }
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
        }catch (FileNotFoundException e) {
            if(HSLog.isDebugging())
                HSLog.d(e.toString());
            return isUnzipSucceed;
        }

        ZipEntry ze;
        int count;
        byte[] buffer = new byte[8192];

        try {
            while ((ze = zis.getNextEntry()) != null) {
                File unzipFile = new File(outputDir, ze.getName());
                // reject entries that would be extracted outside outputDir
                if(!unzipFile.getCanonicalPath().startsWith(outputDir.getCanonicalPath() + File.separator)){
                    HSLog.d(LOG_TAG, String.format("zip entry %s is outside of %s", ze.getName(), outputDir.getPath()));
                    return isUnzipSucceed;
                }
                if (ze.isDirectory()){
                    // mkdir creates no parents, so a directory entry must follow the entry of its
                    // parent. A file entry likewise needs its directory to exist already, or
                    // FileOutputStream throws and unzip returns false.
                    if(!unzipFile.mkdir()){
                        HSLog.d(LOG_TAG, String.format("mkdir %s for unzipped dir fail", unzipFile.getPath()));
                        return isUnzipSucceed;
                    }
                }else{
                    FileOutputStream fout = new FileOutputStream(unzipFile);
                    try {
                        // read returns -1 at the end of the current entry, not the whole archive,
                        // so this loop copies exactly one entry.
                        while ((count = zis.read(buffer)) != -1)
                            fout.write(buffer, 0, count);
                    } finally {
                        fout.close();
                    }
                }
            }
        }catch (IOException e) {
            e.printStackTrace();
            return isUnzipSucceed;
        } finally {
            try {
                // zis is non-null here because a failed open returned before this try.
                zis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Posting defers the failure to a later turn of the calling thread's looper. The listener is
     * captured at call time, so a cancel() in between does not stop it.
     */
    private void asyncNotifyDownloadFailed(final int errorCode, final DownloadListener listener){
        if(listener != null)
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    notifyDownloadFailed(errorCode, listener);
                }
            });
    }

    private void notifyDownloadFinished(final String downloadPath, final DownloadListener listener){
        if(listener != null)
            listener.onDownloadFinished(HSRemoteUIDownloader.this, downloadPath);
    }

    /**
     * Wraps the numeric code in an HSError whose message is the class name.
     */
    private void notifyDownloadFailed(final int errorCode, final DownloadListener listener){
        if(listener != null)
            listener.onDownloadFailed(HSRemoteUIDownloader.this, new HSError(errorCode, "HSRemoteUIDownloader"));
    }

    /**
     * Nulling the listener silences later callbacks. The connection is kept, so if start() had
     * created one, a later start() stays a no-op.
     */
    public void cancel(){
        if(connection != null)
            connection.cancel();
        listener = null;
    }

    public interface DownloadListener{
        void onDownloadFinished(HSRemoteUIDownloader downloader, String storePath);
        void onDownloadFailed(HSRemoteUIDownloader downloader, HSError error);
    }

}
