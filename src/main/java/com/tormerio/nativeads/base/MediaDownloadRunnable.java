/*
 * Downloads up to three media files (icon, image and video) into one folder and reports where they
 * were saved through ResultListener. Each non-empty URL is fetched in turn on the thread that runs
 * this object, using HSHttpConnection; empty URLs are skipped and report "". The overall result is
 * true only when every non-empty URL produced a file. The listener is called directly when no
 * handler is given, and otherwise posted to the handler.
 */
package com.tormerio.nativeads.base;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.tormerio.commons.connection.HSHttpConnection;
import com.tormerio.commons.utils.HSLog;

import java.io.File;

public class MediaDownloadRunnable implements Runnable {

    private String iconUrl;
    private String imageUrl;
    private String videoUrl;
    private String namePrefix;
    private String folderPath;
    private ResultListener resultListener;
    private Handler handler;

    public MediaDownloadRunnable(String iconUrl, String imageUrl, String videoUrl, String folderPath, String namePrefix, Handler handler, ResultListener resultListener) {
        this.iconUrl = iconUrl;
        this.imageUrl = imageUrl;
        this.videoUrl = videoUrl;
        this.folderPath = folderPath;
        this.namePrefix = namePrefix;
        this.handler = handler;
        this.resultListener = resultListener;
    }

    @Override
    public void run() {
        HSLog.i("HSLog.MediaDownloadRunnable", "MediaDownloadRunnable::run()");
        // Without a listener nothing is downloaded, since there would be nowhere to report.
        if (resultListener == null) {
            HSLog.i("HSLog.MediaDownloadRunnable", "MediaDownloadRunnable::run(), result listener is null");
            return;
        }

        // With no folder, failure is reported at once with empty paths and nothing is fetched.
        if (TextUtils.isEmpty(folderPath)) {
            HSLog.i("HSLog.MediaDownloadRunnable", "MediaDownloadRunnable::run(), folder path is empty or null");
            resultListener.onMediaDownloadFinished(false, "", "", "");
            return;
        }

        String rawFileName;
        String originalFileName;

        String iconFilePath = "";
        if (!TextUtils.isEmpty(iconUrl)) {
            rawFileName = iconUrl+String.valueOf(System.currentTimeMillis());
            // The name joins the hash of namePrefix with the hash of URL plus current time; with
            // hashes 12 and -345 the file is named "12-345". namePrefix must be non-null whenever
            // a URL is given.
            originalFileName =  String.valueOf(namePrefix.hashCode()) + String.valueOf(rawFileName.hashCode());
            iconFilePath = downloadFile(iconUrl, folderPath, originalFileName);
        }

        String imageFilePath = "";
        if (!TextUtils.isEmpty(imageUrl)) {
            rawFileName = imageUrl+String.valueOf(System.currentTimeMillis());
            originalFileName =  String.valueOf(namePrefix.hashCode()) + String.valueOf(rawFileName.hashCode());
            imageFilePath = downloadFile(imageUrl, folderPath, originalFileName);
        }

        String videoFilePath = "";
        if (!TextUtils.isEmpty(videoUrl)) {
            rawFileName = videoUrl+String.valueOf(System.currentTimeMillis());
            originalFileName =  String.valueOf(namePrefix.hashCode()) + String.valueOf(rawFileName.hashCode());
            videoFilePath = downloadFile(videoUrl, folderPath, originalFileName);
        }

        // True when the URL and the path are both empty or both set; a failed download returns
        // null, which counts as empty, so a set URL with a null path gives false, and the listener
        // receives that null.
        boolean iconResult = TextUtils.isEmpty(iconUrl) == TextUtils.isEmpty(iconFilePath);
        boolean imageResult = TextUtils.isEmpty(imageUrl) == TextUtils.isEmpty(imageFilePath);
        boolean videoResult = TextUtils.isEmpty(videoUrl) == TextUtils.isEmpty(videoFilePath);

        final boolean result = iconResult && imageResult && videoResult;
        if(handler == null) {
            resultListener.onMediaDownloadFinished(result, iconFilePath, imageFilePath, videoFilePath);
        } else {
            // The paths are reassigned above, so final copies are needed for the anonymous
            // Runnable to capture them.
            final String iconFilePath2 = iconFilePath;
            final String imageFilePath2 = imageFilePath;
            final String videoFilePath2 = videoFilePath;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    resultListener.onMediaDownloadFinished(result, iconFilePath2, imageFilePath2, videoFilePath2);
                }
            });
        }
    }

    // download the file from the giving url, save the image to the giving folder and name the file by giving name
    private String downloadFile (String fileURL, String folder, String name) {
        HSLog.i("HSLog.MediaDownloadRunnable", "downloadFile(), Start Download The File, file url = " + fileURL + ", folder path = " + folder + ", file name = " + name);
        String filePath = null;

        //create the dir if not exist
        File dirFile = new File(folder);
        if (!dirFile.exists()) {
            // mkdir creates only the last level of the folder path, and its result is not checked.
            dirFile.mkdir();
        }

        File tempFile = new File(folder, name);

        HSHttpConnection connection = new HSHttpConnection(fileURL);
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        connection.setDownloadFile(tempFile);
        // The result is read right after startSync, so the download is treated as finished once it
        // returns.
        connection.startSync();

        if (!connection.isSucceeded()) {
            //download failed
            if (tempFile.exists()) {
                // A failed download deletes any partial file and returns null.
                tempFile.delete();
            }
            HSLog.i("HSLog.MediaDownloadRunnable", "downloadFile(), Download Finish, Failed!");
        } else {
            HSLog.i("HSLog.MediaDownloadRunnable", "downloadFile(), Download Finish, Success!");
            filePath = Uri.fromFile(tempFile).toString();
        }

        return filePath;
	}

    /**
     * Paths are file URI strings, "" for a skipped URL and null for a failed download.
     */
    public interface ResultListener {
        void onMediaDownloadFinished(boolean success, String iconFilePath, String imageFilePath, String videoFilePath);
    }
}
