/*
 * Process-wide singleton that owns the Volley request queue, the ad-response cache, the screen
 * size in dp, the consent flag and the device identifiers shared with the rest of the SDK. init,
 * or getInstance on first use, builds it. The constructor starts a GAID fetch on a background
 * thread, and a successful GAID then triggers the Facebook token fetch, whose listener stores the
 * token. Each init call also replays tracking URLs saved in TrackingPrefs. The identifiers live in
 * static fields, so AdCaffeProvider can read them without the instance.
 */
package com.ad.adcaffe.network;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ad.adcaffe.Model.AdResponse;
import com.ad.adcaffe.adview.utils.AdUtils;
import com.ad.adcaffe.adview.utils.NetworkUtils;
import com.ad.adcaffe.network.fbtoken.FbTokenFetcher;
import com.ad.adcaffe.network.gaid.GaidFetchTask;
import com.ad.adcaffe.network.gaid.GaidFetcher;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

public class AdCaffeManager {

	private RequestQueue mRequestQueue;
	private Context mContext;
	private boolean isGaidObtained;
	/**
	 * Overwritten on every init call, even when the instance already exists.
	 */
	public static String publisherID = "defaultPublisherID";
	public  static  int mSspid=0;
	private static AdCaffeManager mInstance = null;
	/**
	 * Stays "" until a GAID fetch succeeds and is reset to "" on a failed fetch.
	 */
	public static String mGaid = "";
    /**
     * Maps a request string to the JSON of its AdResponse; entries are cleared in bulk when the
     * expiry window passes.
     */
    private Hashtable<String, String> mRequestCache;
    /**
     * Start of the current cache expiry window, not the age of any single entry.
     */
    private long cleanTimeStamp;
    private final Object mLock = new Object();
    public static String fbToken = "";
    private boolean isGDPRGranted =  false;
    
    private long fbTokenTs = 0;
    /**
     * 0 until a GAID arrives, then 1.
     */
    public static int ifatype=0;
    
    private int screenWidth = 0;
    private int screenHeight = 0;
    
    /**
     * Shared by every token fetch; a received token is stored under mLock, and errors are only
     * printed.
     */
    FbTokenFetcher.FbTokenListener listener = new FbTokenFetcher.FbTokenListener() {
        
        @Override
        public void onTokenReceived(String token) {
            AdCaffeManager.this.updateFbToken(token);
        }
        
        @Override
        public void onError(Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    };
    
    /**
     * The first call initializes the manager with the publisher id from AdCaffeConstants and the
     * last sspid. A later init replaces those static ids but never the instance.
     */
    public static AdCaffeManager getInstance(Context context) {
        if (mInstance == null) {
            init(context.getApplicationContext(), AdCaffeConstants.publisherId,mSspid);
        }
        return mInstance;
    }
    
    /**
     * Only the first call constructs the instance, using double-checked locking. The id
     * assignments, TrackingPrefs setup and the tracking replay run on every call.
     */
    public static void init(Context context, String publisherId2,int sspid) {
        publisherID = publisherId2;
        AdCaffeConstants.publisherId = publisherID;
        mSspid=sspid;
        if (mInstance == null) {
            synchronized (AdCaffeManager.class) {
                if (mInstance == null) {
                    mInstance = new AdCaffeManager(context.getApplicationContext());
                }
            }
        }
        // This must follow construction, because it reads the instance's application context.
        TrackingPrefs.init(mInstance.mContext);
        mInstance.sendDelayedTrack();
        
    }
    
    /**
     * Converts pixels to dp rounded to the nearest integer; for example 1080 px at density 2.625
     * gives 411.43 + 0.5, which truncates to 411. On failure both sizes stay 0.
     */
    private void initScreenSize() {
    	try {
    	WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = wm.getDefaultDisplay();
		display.getMetrics(metrics);
		float density  = mContext.getResources().getDisplayMetrics().density;
		int dpHeight = (int)(metrics.heightPixels/density + 0.5f);
		int dpWidth  = (int)(metrics.widthPixels/density + 0.5f);
		this.screenHeight = dpHeight;
		this.screenWidth = dpWidth;
    	} catch (Exception e) {
    		ThrowableExtension.printStackTrace(e);
    	}
    }
    
    /**
     * Runs only when a network is available. Each stored preference value is sent as a GET request
     * URL. A success removes its key so it is not resent, while an error keeps the entry for the
     * next init.
     */
    private void sendDelayedTrack() {
        if (NetworkUtils.isNetworkAvailable(mContext.getApplicationContext())) {
            RequestQueue queue = getRequestQueue();
            TrackingPrefs.getInstance(mContext.getApplicationContext());
            for (final Map.Entry<String, ?> entry : TrackingPrefs.prefs.getAll().entrySet()) {
                queue.add(new StringRequest(
                Request.Method.GET, entry.getValue().toString(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        
                        TrackingPrefs.getInstance(mContext.getApplicationContext());
                        TrackingPrefs.editor.remove(entry.getKey()).commit();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        
                    }
                }));

            }

        }
    }

    private void updateFbToken(String token) {
        synchronized (mLock) {
            fbToken = token;
        }
    }

	/**
	 * mContext is assigned first because getRequestQueue, initGaid and initScreenSize all read it.
	 */
	private AdCaffeManager(Context context) {

		mContext = context.getApplicationContext();
        isGaidObtained = false;
		mRequestQueue = getRequestQueue();
        mRequestCache = new Hashtable<String, String>();
        cleanTimeStamp = System.currentTimeMillis();
		initGaid();
	    initScreenSize();
	}

	protected <T> void addToRequestQueue(Request<T> req) {
		getRequestQueue().add(req);
	}
  
	/**
	 * Fetches only when more than one hour (3,600,000 ms) has passed since the last attempt.
	 * fbTokenTs starts at 0, so the first call always fetches. For example, a last attempt at
	 * 1,000,000 and a timestamp of 4,600,001 differ by 3,600,001, which triggers a fetch. The
	 * timestamp is updated before the result arrives, so a failed fetch also waits an hour.
	 */
	public void checkFbToken(long timestamp) {
	    if (timestamp - fbTokenTs > 1 * 60 * 60 * 1000) {
	        fbTokenTs = timestamp;
	        FbTokenFetcher.fetch(mContext, listener);
	    }
	}

    
    public void clearRequestCache() {
        if (mRequestCache != null) {
            mRequestCache.clear();
        }
    }
    
    public Context getContext() {
        return mContext;
    }
	
	public String getGaid() {
		return mGaid;
	}
	
    /**
     * When the expiry window has passed, the whole cache is cleared and null is returned even if
     * the key was present, and a new window starts. Otherwise each hit parses the stored JSON into
     * a new AdResponse.
     */
    public AdResponse getRequestFromCache(String requestStr) {
        if (mRequestCache == null) {
            return null;
        }

        AdResponse response = null;

        long currentTime = System.currentTimeMillis();
        if (currentTime - cleanTimeStamp > CacheConfig.expiryMillis) {
            clearRequestCache();
            cleanTimeStamp = currentTime;
        } else {
            if (mRequestCache.containsKey(requestStr)) {
                Gson gson = new Gson();
                response = gson.fromJson(mRequestCache.get(requestStr), AdResponse.class);
            }
        }

        return response;
    }
    
	/**
	 * Builds the Volley queue lazily on first use.
	 */
	protected RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(mContext
					.getApplicationContext());
		}

		return mRequestQueue;
	}

	
	
	public int getScreenHeight() {
		return screenHeight;
	}
	public int getScreenWidth() {
		return screenWidth;
	}

	/**
	 * Returns isGaidObtained right after starting the thread, so the value reflects an earlier
	 * fetch; this fetch's result arrives only through the listener.
	 */
	public boolean initGaid() {
	    
        GaidFetcher.GaidListener listener = new GaidFetcher.GaidListener() {

			@Override
			public void onSuccess(String gaid) {

				mGaid = gaid;
				AdCaffeManager.ifatype =1;
				isGaidObtained = true;
				
				new StringBuilder("gaid:").append(mGaid);
                // The Facebook token is fetched only after a GAID is obtained.
                FbTokenFetcher.fetch(mContext, AdCaffeManager.this.listener);
            }

			@Override
			public void onError(Exception e) {
				mGaid = "";
				isGaidObtained = false;
                // On failure, only the main process (where the /proc name equals the package name)
                // fetches the token and sends an init report with reason nogaid and code 1001. The
                // error message is URL-encoded and is dropped if encoding fails.
                if (AdUtils.getProcessName().equals(mContext.getApplicationContext().getPackageName())) {
                    FbTokenFetcher.fetch(mContext, AdCaffeManager.this.listener);
                }
               
                
                if (AdUtils.getProcessName().equals(mContext.getApplicationContext().getPackageName())) {
                    AdReport report = new AdReport(mContext);
                    report.source = AdCaffeConstants.reportSource;
                    
                    report.setAction("init");
                    report.setReason("nogaid");
                    report.setErrorCode("1001");
                    if (e.getMessage() != null) {
                        try {
                            report.setErrorMessage(URLEncoder.encode(e.getMessage(), "UTF-8"));
                        } catch (Exception ex) {
                        }
                    }
                    
                    new AdEventLogger(mContext).sendReport(report);
                }
			}
        };
        Thread thread = new Thread(new GaidFetchTask(mContext, listener));
        thread.start();

        return isGaidObtained;
    }
	
	public boolean isGDPRGranted()
	{
	    return this.isGDPRGranted;
	}


	public boolean isGaidObtained() {
		return isGaidObtained;
	}
	
	
	
    /**
     * Adds or replaces an entry; nothing here evicts entries, which happens only on expiry in
     * getRequestFromCache.
     */
    public void saveRequestToCache(String requestStr, String adJson) {
        if (mRequestCache == null) {
            return;
        }
        mRequestCache.put(requestStr, adJson);
    }
    
    public void setGDPRGranted(boolean isGranted)
    {
        this.isGDPRGranted = isGranted;
    }

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}
	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

}
