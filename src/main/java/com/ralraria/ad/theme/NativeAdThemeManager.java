/*
 * Records, for each ad item, where its downloaded native ad theme lives, downloads themes in the
 * background, and inflates and caches each theme's root.xml view. Ad items are keyed by ad type
 * name plus id1 to id3. The key-to-directory map is a JSONObject persisted in preferences and
 * guarded by synchronized(this). downloadNativeTheme posts work to a dedicated HandlerThread,
 * where downloadRemoteTheme stores each theme in a cache directory named by the MD5 hex of its URL
 * and adds a NativeAdThemeConnection to the pool. A failed URL is remembered and retried on the
 * next session-start notification.
 */
package com.ralraria.ad.theme;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ralraria.ad.HSAdType;
import com.ralraria.ad.util.Connection;
import com.ralraria.ad.util.ConnectionPool;
import com.ralraria.ad.viewinflater.HSViewInflater;
import com.tormerio.app.framework.HSApplication;
import com.tormerio.commons.notificationcenter.HSGlobalNotificationCenter;
import com.tormerio.commons.notificationcenter.INotificationObserver;
import com.tormerio.commons.utils.HSBundle;
import com.tormerio.commons.utils.HSError;
import com.tormerio.commons.utils.HSLog;
import com.tormerio.commons.utils.HSPreferenceHelper;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdThemeManager implements INotificationObserver {
    private static final String LOG_TAG = "HSAd";
    /**
     * Created eagerly, so the constructor's work thread and observer registration happen on first
     * use of the class.
     */
    private static NativeAdThemeManager ourInstance = new NativeAdThemeManager();

    /**
     * Preference key to local theme directory path. It is changed under synchronized(this) and
     * written back to preferences as a string after each put.
     */
    private JSONObject themeStorePathMap;
    private HSPreferenceHelper preferenceHelper;
    private Handler workHandler;
    private ConnectionPool connectionPool = new ConnectionPool(5);
    /**
     * Per key, the URL whose last download failed. downloadRemoteTheme skips that pair until
     * onReceive clears the map and retries it.
     */
    private Map<String, String> waitingRetryRemoteThemeUrls = new HashMap<>();
    private File themeStoreParentDir;
    /**
     * One inflated view per preference key, reused while its XML path stays the same.
     */
    private Map<String, NativeThemeView> nativeThemeViewMap = new HashMap<>();

    private class NativeThemeView{
        View view;
        String xmlFilePath;
        /**
         * Margins read right after inflation and restored each time the cached view is handed out
         * again.
         */
        int titleLeftMargin;
        int subTitleLeftMargin;
    }

    private NativeAdThemeManager(){
        // A single worker thread runs posted Runnables in order, so downloadRemoteTheme calls and
        // retries never overlap each other.
        HandlerThread workThread = new HandlerThread("com.ralraria.ad.theme.NativeAdThemeManager");
        workThread.start();

        final Context context = HSApplication.getContext();
        workHandler = new Handler(workThread.getLooper());
        preferenceHelper = HSPreferenceHelper.create(context, "com.ralraria.ad.theme.NativeAdThemeManager");
        try {
            // Unparsable stored JSON falls back to an empty map instead of failing construction.
            themeStorePathMap = new JSONObject(preferenceHelper.getString("kPreferenceKey_ThemeStorePathMap", "{}"));
        } catch (JSONException e) {
            e.printStackTrace();
            themeStorePathMap = new JSONObject();
        }
        themeStoreParentDir = new File(context.getCacheDir(), "NativeAdTheme");

        HSGlobalNotificationCenter.addObserver("hs.app.session.SESSION_START", this);
    }

    public static NativeAdThemeManager getInstance() {
        return ourInstance;
    }

    /**
     * Checks run in order: if the directory already exists, its path is recorded and nothing else
     * happens; if this exact URL is waiting for retry under the key, it waits for session start;
     * if the key's pooled connection has the same URL, the download is left running. Otherwise the
     * old connection for the key is replaced by a new one.
     */
    private void downloadRemoteTheme(final String adItemKey, final String remoteThemeUrl){
        if(!TextUtils.isEmpty(remoteThemeUrl) && !TextUtils.isEmpty(adItemKey)){
            File toDownloadThemeLocalDir = getDirFromRemoteThemeUrl(remoteThemeUrl);
            if(toDownloadThemeLocalDir == null)
                HSLog.d(LOG_TAG, "getDirFromRemoteThemeUrl fail");
            else if(toDownloadThemeLocalDir.exists()){
                putNativeThemeLocalDir(adItemKey, toDownloadThemeLocalDir.getPath());
                HSLog.d(LOG_TAG, String.format("NativeAd(%s)'s remoteThemeUrl(%s) has already been downloaded", adItemKey, remoteThemeUrl));
            }else if(TextUtils.equals(waitingRetryRemoteThemeUrls.get(adItemKey), remoteThemeUrl)){
                HSLog.d(LOG_TAG, String.format("NativeAd(%s)'a remoteThemeUrl(%s) is in retry list.", adItemKey, remoteThemeUrl));
            }else{
                List<Connection> connections = connectionPool.getConnections(adItemKey);
                // At most one connection per key is expected; debug builds assert it.
                if(connections.size() > 1){
                    if(HSLog.isDebugging())
                        throw new AssertionError();
                }
                // A different URL for the same key falls through and replaces the pooled
                // connection.
                if(connections.size() > 0 && TextUtils.equals(((NativeAdThemeConnection)connections.get(0)).getRemoteUrl(), remoteThemeUrl)){
                    HSLog.d(LOG_TAG, String.format("NativeAd(%s)'a remoteThemeUrl(%s) is being downloading.", adItemKey, remoteThemeUrl));
                }else{
                    // HSRemoteUIDownloader creates its zip and temporary directory beside the
                    // target without creating parents, so the parent must exist first.
                    if(!themeStoreParentDir.exists() && !themeStoreParentDir.mkdirs()){
                        HSLog.d(LOG_TAG, "Create themeStoreParentDir fail");
                        return;
                    }
                    waitingRetryRemoteThemeUrls.remove(adItemKey);
                    connectionPool.removeConnections(adItemKey);
                    NativeAdThemeConnection connection = new NativeAdThemeConnection(remoteThemeUrl, toDownloadThemeLocalDir.getPath());
                    connection.setTag(adItemKey);
                    connection.setListener(new NativeAdThemeConnection.ConnectionListener() {
                        @Override
                        public void onConnectionFinished(NativeAdThemeConnection connection, String downloadPath) {
                            HSLog.d(LOG_TAG, String.format("NativeAd(%s)'a remoteThemeUrl(%s) finish downloading.", adItemKey, remoteThemeUrl));
                            putNativeThemeLocalDir(adItemKey, downloadPath);
                        }

                        @Override
                        public void onConnectionFailed(NativeAdThemeConnection connection, HSError error) {
                            HSLog.d(LOG_TAG, String.format("NativeAd(%s)'a remoteThemeUrl(%s) download failed.", adItemKey, remoteThemeUrl));
                            // The pair stays skipped until the next session-start notification.
                            waitingRetryRemoteThemeUrls.put(adItemKey, remoteThemeUrl);
                        }
                    });
                    connectionPool.addConnection(connection);
                }
            }
        }
    }

    /**
     * Returns at once and does the work on the worker thread. The key is computed on the caller's
     * thread, and an unknown adType yields a null key, so nothing is posted.
     */
    public void downloadNativeTheme(Map<String, Object> adItem, final String remoteThemeUrl) {
        final String preferenceKey = getPreferenceKey(adItem);
        if(!TextUtils.isEmpty(preferenceKey))
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    downloadRemoteTheme(preferenceKey, remoteThemeUrl);
                }
            });
    }

    /**
     * Reuses the cached view when its stored XML path equals the current root.xml path; a changed
     * path drops the cache entry and inflates again. If inflation returns null, nothing is cached
     * and null is returned.
     */
    public View getNativeThemeView(Context context, Map<String, Object> adItem){
        String preferenceKey = getPreferenceKey(adItem);
        NativeThemeView nativeThemeView = nativeThemeViewMap.get(preferenceKey);
        View view = null;
        File remoteThemeXml = NativeAdThemeManager.getInstance().getNativeThemeLocalXml(adItem);

        if(nativeThemeView != null && !TextUtils.equals(remoteThemeXml.getPath(), nativeThemeView.xmlFilePath)){
            nativeThemeViewMap.remove(preferenceKey);
            nativeThemeView = null;
        }

        if(nativeThemeView == null){
            if(remoteThemeXml != null)
                view = HSViewInflater.inflate(context.getApplicationContext(), remoteThemeXml);
            if(view != null){
                nativeThemeView = new NativeThemeView();
                nativeThemeView.view = view;
                nativeThemeView.xmlFilePath = remoteThemeXml.getPath();

                // Margins are read now so that reuse can restore them after callers change them;
                // the casts expect RelativeLayout params.
                View subTitle = view.findViewWithTag("subtitle");
                View title = view.findViewWithTag("title");
                if(subTitle != null)
                    nativeThemeView.subTitleLeftMargin = ((RelativeLayout.LayoutParams) subTitle.getLayoutParams()).leftMargin;
                if(title != null)
                    nativeThemeView.titleLeftMargin = ((RelativeLayout.LayoutParams) title.getLayoutParams()).leftMargin;
                // <FrameLayout android:tag="choice" />
                FrameLayout choice = new FrameLayout(context.getApplicationContext());
                // An empty FrameLayout tagged "choice" is pinned to the root's top-right corner
                // with zero margins. The cast below requires the inflated root to be a
                // RelativeLayout.
                RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.rightMargin = 0;
                lp.topMargin = 0;
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                choice.setLayoutParams(lp);
                choice.setTag("choice");
                ((RelativeLayout)view).addView(choice);

                nativeThemeViewMap.put(preferenceKey, nativeThemeView);
            }
        }else{
            view = nativeThemeView.view;
            if(view != null){
                // A View can have only one parent, so a cached view still attached elsewhere is
                // detached before being returned for reuse.
                if(view.getParent() != null)
                    ((ViewGroup)view.getParent()).removeView(view);
                View subTitle = view.findViewWithTag("subtitle");
                View title = view.findViewWithTag("title");
                if(subTitle != null)
                    setViewLeftMargin(subTitle, nativeThemeView.subTitleLeftMargin);
                if(title != null)
                    setViewLeftMargin(title, nativeThemeView.titleLeftMargin);
            }
        }
        return view;
    }

    /**
     * Only RelativeLayout params get the margin. The params are set again so the change is applied
     * to the view.
     */
    private void setViewLeftMargin(View view, int leftMargin){
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if(layoutParams instanceof RelativeLayout.LayoutParams)
            ((RelativeLayout.LayoutParams)layoutParams).leftMargin = leftMargin;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Builds root.xml inside the directory recorded for the item's key. It returns null when the
     * item is null, its key is empty, or no directory has been recorded.
     */
    public File getNativeThemeLocalXml(Map<String, Object> adItem){
        if(adItem != null){
            String preferenceKey = getPreferenceKey(adItem);
            if(!TextUtils.isEmpty(preferenceKey)){
                File themeLocalDir = getNativeThemeToDownloadDir(preferenceKey);
                if(themeLocalDir != null)
                    return new File(themeLocalDir, "root.xml");
            }
        }
        return null;
    }

    private File getNativeThemeToDownloadDir(String preferenceKey) {
        if(!TextUtils.isEmpty(preferenceKey)){
            synchronized (this){
                // The null fallback makes a missing key come back as null, not an empty string.
                String localPath = themeStorePathMap.optString(preferenceKey, null);
                if(localPath != null)
                    return new File(localPath);
            }
        }
        return null;
    }

    private void putNativeThemeLocalDir(String preferenceKey, String localPath){
        if(!TextUtils.isEmpty(preferenceKey) && !TextUtils.isEmpty(localPath)){
            synchronized (this){
                try {
                    themeStorePathMap.put(preferenceKey, localPath);
                } catch (JSONException e) {
                    if(HSLog.isDebugging())
                        throw new AssertionError();
                }
            }
            // The whole map is saved as one JSON string after each put.
            preferenceHelper.putString("kPreferenceKey_ThemeStorePathMap", themeStorePathMap.toString());
        }
    }

    private String getPreferenceKey(Map<String, Object> adItem){
        // Ids are appended in order id1, id2, id3, and missing ones are skipped. A type name
        // followed by id1 "123" and id3 "7" gives "<name>_123_7", the same key as id2 "123" with
        // id3 "7".
        HSAdType adType = HSAdType.from(adItem.get("adType"));
        StringBuilder stringBuilder = new StringBuilder();
        // An unrecognized adType gives a null key, which callers treat as having no theme.
        if(adType == null){
            return null;
        }
        stringBuilder.append(adType.name());
        String[] keys = new String[] {"id1", "id2", "id3"};
        for(String key : keys){
            Object id = adItem.get(key);
            if(id != null){
                stringBuilder.append("_");
                stringBuilder.append(id.toString());
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Hashes the URL's bytes in the platform default charset into 32 lowercase hex characters. It
     * returns null only if MD5 is unavailable.
     */
    private File getDirFromRemoteThemeUrl(String remoteThemeUrl){
        MessageDigest crypt;
        String fileName = null;
        try {
            crypt = MessageDigest.getInstance("MD5");
            crypt.update(remoteThemeUrl.getBytes());
            fileName = byteToHex(crypt.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            if(HSLog.isDebugging())
                throw new AssertionError();
        }
        return fileName == null ? null : new File(themeStoreParentDir, fileName);
    }

    private String byteToHex(final byte[] hash)
    {
        Formatter formatter = new Formatter();
        for (byte b : hash)
        {
            // Formatter treats a negative Byte as unsigned for %x, so -1 becomes "ff" and 10
            // becomes "0a".
            formatter.format("%02x", b);
        }
        String result = formatter.toString();
        formatter.close();
        return result;
    }

    @Override
    public void onReceive(String eventName, HSBundle notification) {
        if(TextUtils.equals(eventName, "hs.app.session.SESSION_START")){
            // retry download waitingRetryRemoteThemeUrls
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> toDownloadRemotUrls = new HashMap<>(waitingRetryRemoteThemeUrls);
                    waitingRetryRemoteThemeUrls.clear();
                    for(String adItemKey : toDownloadRemotUrls.keySet()){
                        downloadRemoteTheme(adItemKey, toDownloadRemotUrls.get(adItemKey));
                    }
                }
            });

        }
    }
}
