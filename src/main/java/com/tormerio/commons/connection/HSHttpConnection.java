/*
 * Runs one HTTP request described by an HttpConnectionOption and reports progress and outcome
 * through listener callbacks. With startSync the work and the callbacks run on the calling thread;
 * with startAsync the work runs on a new thread and callbacks are posted to a Handler. The
 * builder-style setters fill the option object first. start moves the status from Init to Running,
 * and startConnect then builds the HttpRequest, sends params, a body stream or multipart parts,
 * reads the headers, and streams the body into memory or a download file. Every callback passes
 * through callBackListener, which drops it once cancel has run. A second start on the same
 * instance fails with error -101.
 */
package com.tormerio.commons.connection;

import android.os.Handler;
import android.text.TextUtils;

import com.tormerio.commons.connection.httplib.HttpRequest;
import com.tormerio.commons.utils.HSError;
import com.tormerio.commons.utils.HSLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HSHttpConnection {

    public interface OnConnectionFinishedListener {
        void onConnectionFinished(final HSHttpConnection connection);
        void onConnectionFailed(final HSHttpConnection connection, final HSError error);
    }

    public interface OnHeaderReceivedListener {
        void onHeaderReceived(HSHttpConnection connection);
    }

    public interface OnDataSentListener {
        void onDataSent(HSHttpConnection connection, long uploadedSize);
    }

    /**
     * OnDataReceivedListener
     * Response 网络响应数据回读回调
     */
    public interface OnDataReceivedListener {
        void onDataReceived(HSHttpConnection connection, byte[] bytesReceived, long totalBytesReceived, long totalBytesExpectedToReceive);
    }

    /**
     * Listeners are only invoked from runnables passed to callBackListener, and cancel sets all
     * four to null.
     */
    protected OnConnectionFinishedListener connectFinishedListener;

    protected OnHeaderReceivedListener headerReceivedListener;

    protected OnDataSentListener dataSentListener;

    protected OnDataReceivedListener dataReceivedListener;

    /**
     * Async callbacks are posted here; when it is null, async callbacks are not delivered at all.
     */
    private Handler callBackHandler;

    protected HttpConnectionOption connectionOption;

    /**
     * Chooses two things: whether start runs startConnect on the caller's thread, and whether
     * callbacks run inline or are posted to callBackHandler.
     */
    private boolean isSync = false;

    private HttpRequest httpRequest;

    /**
     * Volatile because cancel is usually called from another thread while the worker thread checks
     * this flag in its read and write loops.
     */
    private volatile boolean isCanceled = false;

    protected HSError error = null;

    protected HSConnectionStatus hsConnectionStatus = HSConnectionStatus.Init;

    /**
     * Stays -1 until the response status is read, so isSucceeded is false before then.
     */
    private int responseCode = -1;
    private String responseMessage = "";

    private Map<String, String> flatHeadersMap = new HashMap<>();
    /**
     * Stays empty when a download file is set, because the body is then written to the file
     * instead of memory.
     */
    private byte[] responseData = new byte[0];
    private JSONObject bodyJson = null;

    public HSHttpConnection(String url) {
        this(url, HttpRequest.Method.GET);
    }

    public HSHttpConnection(String url, HttpRequest.Method method) {
        hsConnectionStatus = HSConnectionStatus.Init;
        connectionOption = new HttpConnectionOption(url);
        connectionOption.setMethod(method);
    }


    public HSHttpConnection setConnectionFinishedListener(OnConnectionFinishedListener connectionFinishedListener) {
        connectFinishedListener = connectionFinishedListener;
        return this;
    }

    public HSHttpConnection setConnectTimeout(int timeOutMillis) {
        connectionOption.setConnectTimeout(timeOutMillis);
        return this;
    }

    public HSHttpConnection setReadTimeout(int timeOutMillis) {
        connectionOption.setReadTimeout(timeOutMillis);
        return this;
    }

    public HSHttpConnection addHeader(String field, String newValue) {
        connectionOption.header.add(field, newValue);
        return this;
    }

    /**
     * A non-empty map makes startConnect build the request through the HttpRequest factory for the
     * current method, passing these params with encoding enabled.
     */
    public HSHttpConnection setRequestParams(Map<String, String> uploadDataMap) {
        connectionOption.setRequestParams(uploadDataMap);

        return this;
    }

    public HSHttpConnection setDownloadFile(File downloadFile) {
        connectionOption.setDownloadFile(downloadFile);
        return this;
    }

    /**
     * Uses the platform default charset. startConnect sends the body only for POST or PUT.
     */
    public HSHttpConnection setRequestBody(String uploadString) {
        connectionOption.setRequestBody(uploadString.getBytes());
        return this;
    }

    /**
     * The option object also forces the method to POST, because startConnect only sends parts for
     * POST.
     */
    public HSHttpConnection setMultiParts(List<HSHttpMultiPart> uploadMultiParts) {
        connectionOption.setMultiParts(uploadMultiParts);
        return this;
    }

    /**
     * isSync is only set while the status is Init. On a second call, start reports -101 using the
     * mode chosen by the earlier run.
     */
    public void startSync() {
        if (hsConnectionStatus == HSConnectionStatus.Init) {
            isSync = true;
        }
        start();
    }

    public void startAsync() {
        // new Handler() binds to the calling thread's Looper, so this overload needs a thread that
        // has one.
        startAsync(new Handler());
    }

    public void startAsync(Handler callBackHandler) {

        isSync = false;
        this.callBackHandler = callBackHandler;
        start();
    }

    public boolean isSucceeded() {
        // In async mode the Finished status is set only when the finish callback runs on the
        // handler, so this stays false until then. For example, a 304 response counts as success
        // and a 404 does not.
        return (hsConnectionStatus == HSConnectionStatus.Finished) && (error == null) && (responseCode >= 200 && responseCode < 400);
    }

    /**
     * 获取服务端返回状态码
     *
     * @return 根据 RFC-2616，正常响应状态码应该是 2xx 或者 3xx，大于等于 400 是 HTTP 错误状态码
     */
    public int getResponseCode() {
        return responseCode;
    }

    /**
     * When the header is missing, getHeaderField returns null and Long.parseLong throws. The catch
     * then leaves 0, which is also what an unparsable value gives.
     */
    public long getContentLength() {
        long contentLength = 0;

        try {
            String contentLengthHeaderString = getHeaderField("Content-Length");
            contentLength = Long.parseLong(contentLengthHeaderString);
        } catch (Exception e) {
        }

        return contentLength;
    }

    public byte[] getBody() {
        return responseData;
    }

    public String getBodyString() {
        // Decodes with the platform default charset.
        return new String(responseData);
    }

    public JSONObject getBodyJSON() {
        return bodyJson;
    }

    /**
     * Returns null when the body is not a JSON object. For example, an empty body or an array such
     * as "[1]" gives null.
     */
    protected JSONObject jsonFromResponseData(byte[] responseDataBytes) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(new String(responseDataBytes));
        } catch (JSONException e) {
            if (HSLog.isEnabled()) {
                HSLog.d(e.toString());
            }
        }

        return jsonObject;
    }

    public String getHeaderField(String name) {
        // Case-insensitive lookup on the header names as the response reported them;
        // multi-valued headers come back comma-joined.
        for (Map.Entry<String, String> entry : flatHeadersMap.entrySet()) {
            // Entries with a null name are skipped. The first name that matches is returned, and
            // null means no header was found or no response has been read yet.
            if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(name)) {
                return entry.getValue();
            }
        }
        return null;
    }

    public HSError getError() {
        return error;
    }

    /**
     * After this, startConnect stops at its next isCanceled check and returns -104 without a
     * failure callback. Callbacks that were already posted are also dropped, because the wrapper
     * in callBackListener checks the flag again when it runs.
     */
    public void cancel() {
        HSLog.d("SharpLog", "cancel has been invoked");
        hsConnectionStatus = HSConnectionStatus.Canceled;
        isCanceled = true;
        cleanListener();
    }

    /**
     * In sync mode this returns startConnect's error, or null on success. In async mode it always
     * returns null and results arrive only through callbacks.
     */
    private HSError start() {
        error = null;

        if (hsConnectionStatus != HSConnectionStatus.Init) {
            error = new HSError(-101, "Connection has run!");
            callBackOnConnectionFailed(error);
            return error;
        }

        hsConnectionStatus = HSConnectionStatus.Running;

        if (isSync) {
            return startConnect();
        } else {

            // Each async start uses its own new thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    startConnect();
                }
            }).start();

            return null;
        }
    }

    protected void callBackOnConnectionFailed(final HSError error) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The Failed status is set inside the callback. So in async mode it changes on the
                // handler thread, and after a cancel it stays Canceled.
                hsConnectionStatus = HSConnectionStatus.Failed;
                if (connectFinishedListener != null) {
                    connectFinishedListener.onConnectionFailed(HSHttpConnection.this, error);
                }
            }
        };
        callBackListener(runnable);
    }

    private void callBackListener(final Runnable runnable) {
        // The flag is checked twice: once before dispatch and again when the wrapper runs. A
        // cancel that arrives between posting and execution therefore still suppresses the
        // callback.
        if (!isCanceled) {
            Runnable runnableWrapper = new Runnable() {
                @Override
                public void run() {
                    if (!isCanceled) {
                        runnable.run();
                    }
                }
            };

            if (isSync) {
                runnableWrapper.run();

            } else {
                if (callBackHandler != null)
                    callBackHandler.post(runnableWrapper);
            }
        }
    }

    private void cleanListener() {
        HSLog.d("SharpLog", "cleanListener");
        connectFinishedListener = null;
        dataSentListener = null;
        headerReceivedListener = null;
        dataReceivedListener = null;
    }

    /**
     * Steps run in this order: validate the URL, open the upload and download files, build the
     * request, set headers, send the body, read the status and headers, stream the body, then post
     * the finish callback. Returns the error, or null on success or after a cancel during the body
     * read.
     */
    protected HSError startConnect() {
        // A cancel that happens before the worker starts returns -104 with no callback.
        if (isCanceled) {
            error = new HSError(-104, "connection is canceled");
            return error;
        }

        try {

            // Called only for validation and its result is discarded. Any exception becomes error
            // -103.
            HttpRequest.getValidURL(connectionOption.url);

        } catch (Exception e) {
            error = new HSError(-103, "URL is invalid:" + e.getMessage());
            callBackOnConnectionFailed(error);
            return error;
        }

        if (connectionOption.uploadFile != null) {
            try {
                connectionOption.uploadStream = new BufferedInputStream(new FileInputStream(connectionOption.uploadFile));

            } catch (FileNotFoundException e) {
                error = new HSError(-102, "upload file not found");
                callBackOnConnectionFailed(error);
                return error;
            }
        }

        if (connectionOption.downloadFile != null) {
            try {
                // Any existing file is deleted before the output stream is opened.
                connectionOption.downloadFile.delete();
                connectionOption.downloadStream = new BufferedOutputStream(new FileOutputStream(connectionOption.downloadFile));
            } catch (FileNotFoundException e) {
                // Closes the upload stream opened just above, so it is not left open when this
                // early return is taken.
                if (connectionOption.uploadFile != null && connectionOption.uploadStream != null) {
                    try {
                        connectionOption.uploadStream.close();
                    } catch (IOException ioe) {
                    }
                }
                error = new HSError(-102, "download file can't access");
                callBackOnConnectionFailed(error);
                return error;
            }
        }

        try {

            if (connectionOption.uploadParams != null && connectionOption.uploadParams.size() > 0) {

                switch (connectionOption.method) {

                    case GET:
                        httpRequest = HttpRequest.get(connectionOption.url, connectionOption.uploadParams, true);
                        break;
                    case DELETE:
                        httpRequest = HttpRequest.delete(connectionOption.url, connectionOption.uploadParams, true);
                        break;
                    case HEAD:
                        httpRequest = HttpRequest.head(connectionOption.url, connectionOption.uploadParams, true);
                        break;
                    case POST:
                        httpRequest = HttpRequest.post(connectionOption.url, connectionOption.uploadParams, true);
                        break;
                    case PUT:
                        httpRequest = HttpRequest.put(connectionOption.url, connectionOption.uploadParams, true);
                        break;
                    default:
                        break;
                }

            } else {

                httpRequest = new HttpRequest(connectionOption.url, connectionOption.method);
            }
            // Applies redirect, timeout and cache settings from the option object.
            httpRequest.followRedirects(connectionOption.isFollowRedirects).connectTimeout(connectionOption.connectionTimeout).readTimeout(connectionOption.readTimeout).useCaches(connectionOption.isUseCache);

            // User-Agent values added through addHeader are skipped below, so the option's
            // userAgent is always the one sent.
            httpRequest.userAgent(connectionOption.userAgent);

            Map<String, ArrayList<String>> headersMap = connectionOption.header.getHeaders();
            if (headersMap != null && !headersMap.isEmpty()) {
                for (Map.Entry<String, ArrayList<String>> entry : headersMap.entrySet()) {
                    List<String> values = entry.getValue();
                    if (values != null && values.size() > 0) {
                        String field = entry.getKey();
                        if (!field.equalsIgnoreCase("User-Agent")) {
                            // Multiple values for one field are joined with ";". For example,
                            // adding "a" and then "b" for Accept sends "a;b". Response headers are
                            // joined with "," instead.
                            StringBuilder headerValue = new StringBuilder(values.get(0));
                            for (int i = 1; i < values.size(); i++) {
                                headerValue.append(";").append(values.get(i));
                            }
                            httpRequest.header(field, headerValue.toString());
                        }
                    }
                }
            }

            // A body is sent only for POST and PUT, so a body stream set for other methods is
            // never read.
            if (connectionOption.method == HttpRequest.Method.POST || connectionOption.method == HttpRequest.Method.PUT) {
                if (connectionOption.uploadStream != null) {
                    // Copies the body in chunks of uploadBufferSize. Each onDataSent reports that
                    // chunk's size rather than a running total, for example 8192 and then 3616.
                    InputStream inS = new BufferedInputStream(connectionOption.uploadStream, connectionOption.uploadBufferSize);
                    int bytesRead = -1;
                    try {
                        httpRequest.openOutput();

                        HttpRequest.RequestOutputStream rO = httpRequest.getRequestOutputStream();
                        byte[] buffer = new byte[connectionOption.uploadBufferSize];
                        // isCanceled is checked after every read, so a cancel stops the upload at
                        // the next chunk.
                        while ((bytesRead = inS.read(buffer)) != -1 && !isCanceled) {
                            rO.write(buffer, 0, bytesRead);
                            final int uploadedByteSize = bytesRead;

                            callBackListener(new Runnable() {
                                @Override
                                public void run() {
                                    if (dataSentListener != null) {
                                        dataSentListener.onDataSent(HSHttpConnection.this, uploadedByteSize);
                                    }
                                }
                            });
                        }

                    } catch (IOException e) {
                        error = new HSError(-105, "Upload File Exception:" + e.getMessage());
                        callBackOnConnectionFailed(error);
                        return error;

                    } finally { //close upload InputStream and close upload stream
                        // Closes the wrapper and the underlying stream in every case, including
                        // after an IOException or a cancel.
                        try {
                            inS.close();
                            connectionOption.uploadStream.close();
                        } catch (IOException ioe) {
                        }
                    }
                } else {

                    // Multipart is used only for POST and only when no body stream is set, so a
                    // request body set alongside parts takes precedence.
                    if (connectionOption.method == HttpRequest.Method.POST && (connectionOption.uploadMultiParts != null && connectionOption.uploadMultiParts.size() > 0)) {

                        try {
                            for (HSHttpMultiPart hsMultiPart : connectionOption.uploadMultiParts) {
                                if (hsMultiPart.isFilePart()) {
                                    // A progress callback is set for each file part, and each one
                                    // replaces the last. It passes HttpRequest's transferred count
                                    // as uploadedSize.
                                    httpRequest.setProgressCallback(new HttpRequest.ProgressCallback() {
                                        @Override
                                        public void onProgress(final long transfered, long total) {
                                            callBackListener(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (dataSentListener != null) {
                                                        dataSentListener.onDataSent(HSHttpConnection.this, transfered);
                                                    }
                                                }
                                            });
                                        }
                                    });
                                    // Uses the part's own stream when it has one, and otherwise
                                    // opens its upload file.
                                    InputStream inputStream = hsMultiPart.getInputStream();
                                    if (inputStream == null) {
                                        try {
                                            inputStream = new BufferedInputStream(new FileInputStream(hsMultiPart.getUploadFile()));
                                        } catch (FileNotFoundException e) {
                                            error = new HSError(-102, "upload file not found");
                                            callBackOnConnectionFailed(error);
                                            return error;
                                        }
                                    }

                                    httpRequest.part(hsMultiPart.getName(), hsMultiPart.getFilename(), hsMultiPart.getContentType(), inputStream);
                                } else {
                                    httpRequest.part(hsMultiPart.getName(), hsMultiPart.getValue());
                                }
                            }
                        } catch (IOException e) {
                            error = new HSError(-105, "Upload Multi Parts IO Exception:" + e.getMessage());
                            callBackOnConnectionFailed(error);
                            return error;
                        }
                    }
                }
            }

            // A cancel during the upload ends here with -104 and no failure callback, before any
            // response is read.
            if (isCanceled) {
                error = new HSError(-104, "connection is canceled");
                return error;
            }

            responseCode = httpRequest.code();
            responseMessage = httpRequest.message();

            Map<String, List<String>> responseHeadersMap = httpRequest.headers();
            List<String> headerValues;
            String flatHeaderValue;
            // A fresh map is built on each run. All values of a header are joined with ",", so two
            // Set-Cookie values a and b become "a,b".
            flatHeadersMap = new HashMap<>();
            for(Map.Entry<String, List<String>> entry : responseHeadersMap.entrySet()){
                headerValues = entry.getValue();
                flatHeaderValue = TextUtils.join(",", headerValues);
                flatHeadersMap.put(entry.getKey(), flatHeaderValue);
            }

            //Header Received: Callback for receiving header
            callBackListener(new Runnable() {
                @Override
                public void run() {
                    if (headerReceivedListener != null) {
                        headerReceivedListener.onHeaderReceived(HSHttpConnection.this);
                    }
                }
            });

            InputStream getInputStream = new BufferedInputStream(httpRequest.stream(), connectionOption.downloadBufferSize);

            int readSize = -1;

            byte[] temp = new byte[connectionOption.downloadBufferSize];

            // Passed to onDataReceived as the expected total. It is 0 when Content-Length is
            // absent.
            final long totalSize = getContentLength();
            long totalReceivedSize = 0;

            ByteArrayOutputStream responseBodyStreamInMemory = new ByteArrayOutputStream();

            try {
                while ((readSize = getInputStream.read(temp)) != -1 && !isCanceled) {


                    // Copied because temp is reused on the next read, while a posted callback may
                    // run later on the handler thread. Without the copy, listeners would see bytes
                    // that had already been overwritten.
                    byte[] receivedData = new byte[readSize];
                    System.arraycopy(temp, 0, receivedData, 0, readSize);

                    totalReceivedSize += readSize;

                    final byte[] receivedDataFinal = receivedData;
                    final long totalReceivedSizeFinal = totalReceivedSize;

                    // The body goes either to memory or to the download file, never both.
                    if (connectionOption.downloadStream == null) {
                        responseBodyStreamInMemory.write(receivedData);
                    } else {
                        connectionOption.downloadStream.write(receivedData);
                    }

                    //Data Received: Callback for receiving data while downloading
                    callBackListener(new Runnable() {
                        @Override
                        public void run() {
                            if (dataReceivedListener != null) {
                                dataReceivedListener.onDataReceived(HSHttpConnection.this, receivedDataFinal, totalReceivedSizeFinal, totalSize);
                            }
                        }
                    });


                }

                // With a download file, responseData stays empty and bodyJson stays null.
                if (connectionOption.downloadStream == null) {

                    responseData = responseBodyStreamInMemory.toByteArray();
                    bodyJson = jsonFromResponseData(responseData);
                }


            } catch (IOException e) {
                error = new HSError(-105, "Get Response Data Bytes, Exception:" + e.getMessage());
                callBackOnConnectionFailed(error);
                return error;

            } finally {
                try {
                    getInputStream.close();
                    responseBodyStreamInMemory.close();
                } catch (IOException ioe) {
                }
                // Flushes and then closes the file. A failure here becomes -105 only if no earlier
                // error was recorded, so the first error is the one reported.
                if (connectionOption.downloadStream != null) {
                    try {
                        try {
                            connectionOption.downloadStream.flush();
                        } finally {
                            connectionOption.downloadStream.close();
                        }
                    } catch (IOException ioe) {
                        if (error == null) {
                            error = new HSError(-105, "Write Download File, Exception:" + ioe.getMessage());
                            callBackOnConnectionFailed(error);
                        }
                    }
                }

            }
            // Catches the download-file error that the finally block can set after the try block
            // has completed normally.
            if (error != null) {
                return error;
            }

            //Finished: Callback for finished
            callBackListener(new Runnable() {
                @Override
                public void run() {

                    // Set inside the callback. In async mode the status turns Finished only when
                    // the handler runs this, and after a cancel it remains Canceled.
                    hsConnectionStatus = HSConnectionStatus.Finished;
                    if (connectFinishedListener != null) {
                        connectFinishedListener.onConnectionFinished(HSHttpConnection.this);
                    }

                }
            });

        } catch (Exception e) {

            // Any other exception, including a runtime one from building the request, is reported
            // as -1.
            error = new HSError(-1, "Exception:" + e.getMessage());
            callBackOnConnectionFailed(error);
            return error;

        } finally {
            if (httpRequest != null) {
                // Runs on every path out of the try, including the error returns above.
                httpRequest.disconnect();
            }
            if (connectionOption.downloadStream != null) {
                try {
                    connectionOption.downloadStream.close();
                } catch (IOException ioe) {
                }
            }
        }

        return null;
    }

    /**
     * cancel sets Canceled directly, while Failed and Finished are set only inside the dispatched
     * callbacks.
     */
    public enum HSConnectionStatus {
        Init, Running, Finished, Failed, Canceled
    }


}
