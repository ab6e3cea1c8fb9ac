/*
 * Runs one HTTP request described by a RequestConfig and reports the outcome to a Listener.
 * Callers set options through chained setters and then call start4 with a Handler. startConnection
 * moves the state from IDLE to STARTED, schedules a whole-task timeout on that handler and runs
 * execute on a new thread. execute builds the HttpConnection, sends headers and any upload or
 * multipart body, then reads the status, headers and body into memory or into a download file.
 * Success and most failures reach the listener through post. The volatile canceled flag, set by
 * cancel and by the timeout, stops the copy loops and drops any callbacks not yet run.
 */
package net.vallara.common.http;

import android.os.Handler;
import android.text.TextUtils;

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

import net.vallara.common.http.connection.HttpConnection;
import net.vallara.common.utils.ErrorInfo;

import org.json.JSONObject;


public final class HttpTask {

    /**
     * Receives the result; after start4 both methods run on the thread of the Handler passed in,
     * and in synchronous mode they run on the caller's thread.
     */
    public interface Listener {
        void onSuccess(HttpTask task);

        void onFailure(HttpTask task, ErrorInfo error);
    }

    /**
     * Has no methods; an instance is only held in a field and cleared by reset, as with Scheduler
     * and Observer.
     */
    public interface Tracker {
    }

    public interface Scheduler {
    }

    public interface Observer {
    }

    /**
     * The state field starts at IDLE, and startConnection refuses any other state, so each task
     * runs at most once.
     */
    public static final class State {
        public final static int IDLE = 1;
        public final static int STARTED = 2;
        public final static int SUCCEEDED = 3;
        public final static int FAILED = 4;
        public final static int CANCELED = 5;
        private final static int[] VALUES = {IDLE, STARTED, SUCCEEDED, FAILED, CANCELED};
    }
    /**
     * When true, startConnection runs execute on the calling thread and post runs callbacks inline
     * instead of queuing them; start4 sets it to false.
     */
    public boolean synchronous = false;

    /**
     * Volatile because cancel and the timeout write it on the handler thread while the background
     * thread reads it inside its copy loops.
     */
    volatile boolean canceled = false;

    /**
     * Moves IDLE to STARTED in startConnection, then to SUCCEEDED or FAILED inside posted
     * callbacks, or to CANCELED in cancel.
     */
    protected int state = State.IDLE;

    /**
     * Stays -1 until execute reads the status line.
     */
    public int responseCode = -1;
    private String responseMessage = "";
    /**
     * Replaced with a fresh map once the response arrives; each header's value list is joined with
     * commas.
     */
    public Map<String, String> responseHeaders = new HashMap<String, String>();
    /**
     * Stays empty when a download file is set, because the body is then written to the file
     * instead.
     */
    private byte[] responseBody = new byte[] {};
    private JSONObject responseJson = null;
    /**
     * Cleared at each startConnection call and set by whichever step of execute fails.
     */
    protected ErrorInfo error = null;

    protected RequestConfig config;

    private HttpConnection connection;

    /**
     * Set by start4; an asynchronous start calls postDelayed on it, so it must not be null there.
     */
    Handler handler;
    protected Listener listener;
    protected Tracker tracker;
    protected Scheduler scheduler;
    protected Observer observer;

    /**
     * Posted with a delay of config.timeout; removed when the background execute returns or when
     * reset runs.
     */
    Runnable timeoutTask;
    /**
     * Only reachable through the public constructor, so every task starts as a GET.
     */
    private HttpTask(String url, HttpConnection.HttpMethod method) {

        state = State.IDLE;

        config = new RequestConfig(url);
        config.method = method;
    }

    public HttpTask(String url) {
        this(url, HttpConnection.HttpMethod.GET);
    }

    public final String getUrl() {
        return this.config.url;
    }

    /**
     * Zero or negative values are ignored and the previous timeout is kept; the value is used as
     * the connect timeout and, for asynchronous starts, as the limit for the whole task.
     */
    public final HttpTask setTimeout(int milliseconds) {
        if(milliseconds > 0) {
            this.config.timeout = milliseconds;
        }
        return this;
    }

    /**
     * With a file set, execute streams the body into it and leaves responseBody empty.
     */
    public final HttpTask setDownloadFile(File file) {
        this.config.downloadFile = file;
        return this;
    }

    /**
     * Each accepted entry replaces any stored values for that key with a one-element list; empty
     * keys and null values are skipped, and a null map throws from isEmpty.
     */
    public final HttpTask addHeaders(Map<String, String> header) {
        if(!header.isEmpty()) {
            for(Map.Entry<String, String> entry : header.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Content-Length is computed by the connection itself
                if(!TextUtils.isEmpty(key) && value != null && !key.equalsIgnoreCase("Content-Length")) {
                    ArrayList<String> list = new ArrayList<String>(1);
                    list.add(value);
                    this.config.headers.values.put(key, list);
                }
            }
        }
        return this;
    }

    public final HttpTask setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Errors from this start arrive only through the listener, since the value returned by
     * startConnection is discarded.
     */
    public final void start4(final Handler handler) {
        this.synchronous = false;
        this.handler = handler;

        startConnection();
    }

    /**
     * Checks canceled twice, once before queuing and again when the task runs, so a cancel that
     * lands between the two still drops the callback; with no handler in asynchronous mode the
     * callback is silently dropped.
     */
    final void post(final Runnable runnable) {
        if(this.canceled) {
            return;
        }
        Runnable task =  new Runnable() {
            @Override
            public final void run() {
                if(canceled) {
                    return;
                }
                runnable.run();
            }
        };
        if(this.synchronous) {
            task.run();
        } else if(this.handler != null) {
            this.handler.post(task);
        }
    }

    public final int getState() {
        return this.state;
    }

    /**
     * Negative counts are ignored; zero is stored.
     */
    public final HttpTask setRetries(int retries) {
        if(retries >= 0) {
            config.retries = retries;
        }
        return this;
    }

    /**
     * Needs all three: SUCCEEDED, no error, and a code from 200 to 399; for example 304 counts as
     * success, while 404 does not even though the state reaches SUCCEEDED.
     */
    public final boolean isSuccessful() {
        return (this.state == State.SUCCEEDED)&(this.error == null)&(200 <= this.responseCode && this.responseCode < 400);
    }

    public final ErrorInfo getError() {
        return this.error;
    }

    /**
     * The running execute stops at its next canceled check, and because reset clears the listener
     * no failure callback is delivered.
     */
    public final void cancel() {
        this.state = State.CANCELED;
        reset();
    }

    /**
     * A second call on a used task fails with -101 and posts that failure; in synchronous mode it
     * returns the result of execute, otherwise null.
     */
    public final ErrorInfo startConnection() {
        this.error = null;
        if(this.state != State.IDLE) {
            this.error = new ErrorInfo(-101, "Connection has run!");
            postError(this.error);
            return this.error;
        }

        this.state = State.STARTED;

        // No timeout task is scheduled on this path, so only the connection's own connect timeout
        // applies.
        if(this.synchronous) {
            return execute();
        }
        // fails the task if the whole request is not done within the timeout
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                // Already on the handler thread, so the listener is called directly; reset then
                // sets canceled, which makes the background execute stop reading and drops its
                // later posts.
                state = State.FAILED;
                if (listener != null) {
                    listener.onFailure(HttpTask.this, new ErrorInfo(-107, "Connect timeout"));
                }
                reset();
            }
        };
        handler.postDelayed(timeoutTask, config.timeout);

        // Removing the timeout once execute returns stops it from firing on a finished task;
        // callbacks that execute queued earlier still run.
        new Thread(new Runnable() {
            @Override
            public void run() {
                execute();
                handler.removeCallbacks(timeoutTask);
            }
        }).start();
        return null;
    }

    /**
     * Returns the same error it stores; the early canceled return gives -104 without notifying the
     * listener.
     */
    protected final ErrorInfo execute() {
        if(this.canceled) {
            this.error = new ErrorInfo(-104, "connection is canceled");
            return this.error;
        }

        try {
            // An invalid URL fails with -103 before any file or network I/O.
            HttpConnection.validateUrl(this.config.url);
        } catch (Exception e) {
            this.error = new ErrorInfo(-103, "URL is invalid:" + e.getMessage());
            postError(this.error);
            return this.error;
        }

        // Opening the upload file before creating the connection makes a missing file fail with
        // -102 without any request being sent.
        if(this.config.uploadFile != null) {
            try {
                this.config.uploadStream = new BufferedInputStream(new FileInputStream(this.config.uploadFile));
            } catch (FileNotFoundException e) {
                this.error = new ErrorInfo(-102, "upload file not found");
                postError(this.error);
                return this.error;
            }
        }

        try {
            // Non-empty params go to the factory for the request method; without params the plain
            // constructor is used.
            if(this.config.params != null&&this.config.params.size() > 0) {
                switch (this.config.method) {
                    case GET:
                        this.connection = HttpConnection.createGet(this.config.url,
                                this.config.params);
                        break;
                    case DELETE:
                        this.connection = HttpConnection.createDelete(this.config.url,
                                this.config.params);
                        break;
                    case HEAD:
                        this.connection = HttpConnection.createHead(this.config.url,
                                this.config.params);
                        break;
                    case POST:
                        this.connection = HttpConnection.createPost(this.config.url,
                                this.config.params);
                        break;
                    case PUT:
                        this.connection = HttpConnection.createPut(this.config.url,
                                this.config.params);
                        break;

                }
            } else{
                this.connection = new HttpConnection(this.config.url,this.config.method);
            }

            this.connection.request.setRedirects(this.config.followRedirects);
            this.connection.request.setConnectTimeout(this.config.timeout);
            this.connection.request.setRetries(this.config.retries);
            this.connection.request.setUseCaches(this.config.useCache);

            // User-Agent is always taken from config, and the loop below skips any custom header
            // with that name in any case, so it cannot be overridden.
            this.connection.setHeader("User-Agent", this.config.userAgent);
            Map<String,ArrayList<String>> headers = this.config.headers.values;
            if(headers != null && headers.isEmpty() == false) {
                for(Map.Entry<String, ArrayList<String>> entry : headers.entrySet()) {

                    List<String> values = entry.getValue();
                    if(values == null || values.size() <= 0) {
                        continue;
                    }
                    String key = entry.getKey();
                    if(key.equalsIgnoreCase("User-Agent")) {
                        continue;
                    }
                    // Several values are joined with semicolons, for example ["a", "b"] becomes
                    // "a;b"; entries from addHeaders always hold one value.
                    StringBuilder value = new StringBuilder(values.get(0));
                    for(int i = 1; i < values.size(); ++i) {
                        value.append(";").append(values.get(i));
                    }
                    this.connection.setHeader(key, value.toString());
                }
            }

            // Only POST and PUT send a body; a raw upload stream takes precedence, and multipart
            // parts are used only for POST.
            if(this.config.method == HttpConnection.HttpMethod.POST||this.config.method == HttpConnection.HttpMethod.PUT) {

                if(this.config.uploadStream != null) {
                    // Copies the stream in chunks of uploadBufferSize until end of stream or
                    // cancellation.
                    InputStream input = new BufferedInputStream(this.config.uploadStream, this.config.uploadBufferSize);
                    try {
                        this.connection.beginBody();
                        HttpConnection.RequestBody upload_body = this.connection.requestBody;
                        byte[] buffer = new byte[this.config.uploadBufferSize];
                        while(true) {
                            int cnt = input.read(buffer);
                            if(cnt != -1) {
                                // Stopping here leaves the body partly written; execution then
                                // reaches the later canceled check and returns -104.
                                if(this.canceled) {
                                    break;
                                }
                                upload_body.write(buffer, 0, cnt);
                                post(new Runnable() {
                                    @Override
                                    public final void run() {
                                    }
                                });
                            } else {
                                break;
                            }
                        }
                    } catch (IOException e) {
                        this.error =  new ErrorInfo(-105, "Upload File Exception:" + e.getMessage());
                        postError(this.error);
                        return this.error;
                    } finally{
                        try {
                            input.close();
                            this.config.uploadStream.close();
                        } catch (IOException e) {
                        }
                    }

                }else if(this.config.method == HttpConnection.HttpMethod.POST&&this.config.parts != null && this.config.parts.size() > 0) {
                    try {
                        for(RequestPart part : this.config.parts) {
                            // A part with a stream or file is sent as file data, and an existing
                            // stream takes precedence over opening the file; any other part is
                            // sent as a form field.
                            boolean isFileMode = part.stream != null || part.file != null;
                            if(isFileMode) {
                                // Set again for each file part, replacing the previous listener.
                                this.connection.setProgressListener(new HttpConnection.ProgressListener() {

                                    @Override
                                    public final void onProgress(long written) {
                                        post(new Runnable() {
                                            @Override
                                            public final void run() {
                                            }
                                        });
                                    }
                                });
                                InputStream input = part.stream;
                                if(input == null) {
                                    try {
                                        input = new BufferedInputStream(new FileInputStream(part.file));
                                    } catch (FileNotFoundException e) {
                                        this.error = new ErrorInfo(-102, "upload file not found");
                                        postError(this.error);
                                        return this.error;
                                    }
                                }
                                this.connection.addPart(part.name, part.fileName, part.contentType, input);
                            } else {
                                this.connection.addFormField(part.name, part.value);
                            }
                        }
                    } catch (IOException e) {
                        this.error =  new ErrorInfo(-105, "Upload Multi Parts IO Exception:" + e.getMessage());
                        postError(this.error);
                        return this.error;
                    }
                }
            }
            // Last cancellation point before the response is read; it returns -104 without a
            // callback.
            if(this.canceled) {
                this.error =  new ErrorInfo(-104, "connection is canceled");
                return this.error;
            }
            // The status code and message are read before receiveResponse and before any body
            // bytes.
            this.responseCode = this.connection.getResponseCode();
            this.responseMessage = this.connection.getResponseMessage();

            this.connection.receiveResponse();
            {
                // Each header's values are joined with commas, so two values "a" and "b" become
                // "a,b".
                Map<String,List<String>> headerFields = this.connection.request.getHeaderFields();
                this.responseHeaders = new HashMap<String, String>();
                for(Map.Entry<String,List<String>> e : headerFields.entrySet())  {
                    String value = TextUtils.join(",", e.getValue());
                    this.responseHeaders.put(e.getKey(), value);
                }
            }
            {
                post(new Runnable() {
                    @Override
                    public final void run() {
                    }
                });

            }
            if(this.config.downloadFile != null) {
                try {
                    // a 206 response continues a partial download, so append to the file
                    boolean append = true;
                    // Any code other than 206, such as 200, deletes the old file and writes from
                    // the start.
                    if(this.responseCode != 206) {
                        this.config.downloadFile.delete();
                        append = false;
                    }
                    FileOutputStream os = new FileOutputStream(this.config.downloadFile, append);
                    this.config.downloadStream = new BufferedOutputStream(os);
                } catch (Exception e) {
                    this.error = new ErrorInfo(-102, "download file can't access");
                    postError(this.error);
                    return this.error;
                }
            }

            // total is read from Content-Length and is 0 when that header is missing or malformed.
            InputStream is = new BufferedInputStream(this.connection.getInputStream(), this.config.downloadBufferSize);
            byte buffer[] = new byte[this.config.downloadBufferSize];
            int cnt = 0;
            long total = this.getContentLength();
            long downloaded = 0;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                // The read happens before the canceled test, so a chunk read after cancellation is
                // dropped; each chunk is copied into an array of exactly cnt bytes before it is
                // written.
                while((cnt = is.read(buffer))!=-1&&this.canceled==false) {
                    byte buf[] = new byte[cnt];
                    System.arraycopy(buffer, 0, buf, 0, cnt);
                    downloaded += cnt;

                    if(this.config.downloadStream == null)
                        baos.write(buf);
                    else
                        this.config.downloadStream.write(buf);
                    final long progressDownloaded = downloaded;
                    post(new Runnable() {
                        @Override
                        public final void run() {
                        }
                    });
                }
                // After a cancel the partial body is still stored here, but the success callback
                // below is then dropped by post.
                if(this.config.downloadStream == null) {
                    this.responseBody = baos.toByteArray();
                }
            } catch (IOException e) {
                this.error = new ErrorInfo(-105, "Get Response Data Bytes, Exception:" + e.getMessage());
                postError(this.error);
                return this.error;
            } finally {
                try {
                    is.close();
                    baos.close();
                } catch (IOException e) {
                }
                // The download stream is flushed and closed even after a read error; a close
                // failure is reported as -105 only when no earlier error was set.
                if(this.config.downloadStream != null) {
                    try {
                        try {
                            this.config.downloadStream.flush();
                        } finally {
                            this.config.downloadStream.close();
                        }
                    } catch (IOException e) {
                        if(this.error == null) {
                            this.error = new ErrorInfo(-105, "Write Download File, Exception:" + e.getMessage());
                            postError(this.error);
                        }
                    }
                }
            }
            // Catches an error set by the close step in the finally block above.
            if(this.error != null) {
                return this.error;
            }
            // SUCCEEDED is set inside the callback, so in asynchronous mode getState still returns
            // STARTED until the handler runs it.
            post(new Runnable() {
                @Override
                public final void run() {
                    state = State.SUCCEEDED;
                    if(listener != null) {
                        listener.onSuccess(HttpTask.this);
                    }
                }
            });

        } catch(Exception exception) {
            // Any other exception, from connection setup or reading the response, ends with code
            // -1 after closing the download stream.
            this.error = new ErrorInfo(-1, "Exception:" + exception.getMessage());
            if(this.config.downloadStream != null) {
                try {
                    this.config.downloadStream.close();
                } catch (Exception e) {
                }
            }
            postError(error);
            return this.error;
        } finally{
            try {
                // Runs on every path out of the try, including the early error returns, whenever a
                // connection was created.
                if(this.connection != null)
                    this.connection.close();
            }
            catch (Exception e) {
            }
        }
        return  this.error;
    }

    /**
     * Looks up the exact key "Content-Length"; a missing header makes parseLong fail on null, so 0
     * is returned, as with a malformed value.
     */
    private long getContentLength() {
        long contentLength = 0;
        try {
            contentLength = Long.parseLong(this.responseHeaders.get("Content-Length"));
        }
        catch(Exception e) {
        }
        return contentLength;
    }
    /**
     * FAILED is set on the delivery thread together with the callback, and nothing is delivered
     * once canceled is set.
     */
    private void postError(final ErrorInfo error) {
        post(new Runnable() {
            @Override
            public final void run() {
                state = State.FAILED;
                if(listener != null) {
                    listener.onFailure(HttpTask.this, error);
                }
            }
        });
    }
    /**
     * Setting canceled turns later post calls into no-ops; timeoutTask exists only after an
     * asynchronous start, which needed a handler.
     */
    private void reset() {
        canceled = true;
        listener = null;
        tracker = null;
        scheduler = null;
        observer = null;
        if(timeoutTask != null) {
            this.handler.removeCallbacks(timeoutTask);
        }
    }
}
