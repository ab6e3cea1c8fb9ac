package com.tormerio.app.framework;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.tormerio.app.alerts.impl.AlertManager;
import com.tormerio.app.framework.inner.AppTracker;
import com.tormerio.app.push.impl.PushManager;
import com.tormerio.app.session.SessionManager;
import com.tormerio.app.testAlert.TestAlertManager;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.events.EventManager;
import com.tormerio.commons.utils.CommonsState;
import com.tormerio.commons.utils.PreferenceStore;
import com.tormerio.commons.utils.ProcessInitializer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.vallara.ads.GdprSettings;
import net.vallara.apevent.AcbAPEvent;
import net.vallara.common.analytics.AnalyticsManager;
import net.vallara.common.analytics.flyer.FlyerTracker;
import net.vallara.common.utils.AppUtils;
import net.vallara.common.utils.CommonInitializer;
import net.vallara.common.utils.CustomerUserIdManager;
import net.vallara.common.utils.LaunchInfoManager;
import net.vallara.h5game.AcbH5GameManager;
import net.vallara.trident.Trident;
import net.vallara.trident.inner.ContextHolder;
import net.vallara.trident.inner.TridentProvider;
import net.vallara.trident.utils.ProviderUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HSApplication extends Application {
	private static Context appContext;
	private static Boolean isMainProcessCache;

	private static String processName;

	public static String processSuffix;

	public static HSApplication instance;

	protected static AppInfo installInfo;

	protected static AppInfo updateInfo;

	protected static AppInfo launchInfo;

	private int activityCount = 0;

	private static String installationUuid = null;

	public static final class AppInfo {
		private static String LAUNCH_ID_KEY = "launchId";
		private static String APP_VERSION_CODE_KEY = "appVersionCode";
		private static String APP_VERSION_KEY = "appVersion";
		private static String OS_VERSION_KEY = "osVersion";

		public int launchId;
		public int appVersionCode;
		public String appVersion;
		public String osVersion;

		/**
		 * This returns null for empty input or when launchId, appVersion or osVersion is missing.
		 * A missing appVersionCode becomes -1.
		 */
		static AppInfo fromJson(String jsonStr) {
			AppInfo appInfo = null;
			if (!TextUtils.isEmpty(jsonStr)) {
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					appInfo = new AppInfo();
					appInfo.launchId = jsonObject.getInt(LAUNCH_ID_KEY);
					appInfo.appVersionCode = jsonObject.optInt(APP_VERSION_CODE_KEY, -1);
					appInfo.appVersion = jsonObject.getString(APP_VERSION_KEY);
					appInfo.osVersion = jsonObject.getString(OS_VERSION_KEY);
				} catch (JSONException e) {
					appInfo = null;
				}
			}
			return appInfo;
		}

		@Override
		public final String toString() {
			// If serialization fails, this returns "", which fromJson maps back to null.
			String jsonStr = "";
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(LAUNCH_ID_KEY, launchId);
				jsonObject.put(APP_VERSION_CODE_KEY, appVersionCode);
				jsonObject.put(APP_VERSION_KEY, appVersion);
				jsonObject.put(OS_VERSION_KEY, osVersion);
				jsonStr = jsonObject.toString();
			} catch (JSONException e) {
			}
			return jsonStr;
		}
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static void initAppContext(Context context)
	{
		// Only the first call takes effect, and it stores the application context rather than the
		// given one.
		if (appContext == null)
		{
			appContext = context.getApplicationContext();
		}
	}

	public interface CustomerUserIdListener {
		void onCustomerUserIdChanged(String newUserId);
	}

	public static void setCustomerUserIdListener(CustomerUserIdListener listener) {
		CustomerUserIdManager.setListener(listener);
	}

	public static String getInstallationUuid() {
		return installationUuid;
	}

	public static String getCustomerUserId()
	{
		return CustomerUserIdManager.getCustomerUserId();
	}

	public static AppInfo getLaunchInfo() {
		return launchInfo;
	}

	public static AppInfo getInstallInfo() {
		return installInfo;
	}

	public static AppInfo getUpdateInfo() {
		return updateInfo;
	}

	public static boolean commonsInitialized = false;

	public static String getProcessName() {
		// An empty result is not cached, so a failed lookup is retried on every call.
		if (TextUtils.isEmpty(processName)) {
			processName = readProcessName();
		}
		return processName;
	}

	public static boolean isMainProcess()
	{
		if (isMainProcessCache == null) {
			// An empty process name counts as the main process, so a failed lookup still runs
			// main-process setup. The result is cached for the life of the process. appContext
			// must already be set when this is first called.
			isMainProcessCache = TextUtils.isEmpty(getProcessName()) || TextUtils.equals(getProcessName(), appContext.getPackageName());
		}
		return isMainProcessCache;
	}

	
	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);

		// appContext is set here, before anything else, because the process-name fallback and
		// isMainProcess both read it.
		appContext = this;
		processSuffix = getProcessSuffix();
		LaunchInfoManager.init(HSApplication.this, processSuffix);
		LaunchInfoManager.recordLaunch(HSApplication.this);
		launchInfo = AppInfo.fromJson(LaunchInfoManager.getLaunchInfo().toString());
		updateInfo = AppInfo.fromJson(LaunchInfoManager.getUpdateInfo().toString());
		installInfo = AppInfo.fromJson(LaunchInfoManager.getInstallInfo().toString());
		commonsInitialized = CommonsState.isInitialized();
	}

	public String getProcessSuffix()
	{
		return "";
	}

	@Override
	public void onCreate() {
		super.onCreate();
		new StringBuilder().append("Application onCreate start, process name = ").append(getProcessName());

		CommonInitializer.init();

		LaunchInfoManager.onApplicationCreate(HSApplication.this);

		instance = this;

		// The UUID is generated only when none is stored, so it stays the same across launches.
		installationUuid = PreferenceStore.getInstance(appContext).getString("hs.app.application.installation_uuid", "");
		if (TextUtils.isEmpty(installationUuid)) {
			installationUuid = UUID.randomUUID().toString();
			PreferenceStore.getInstance(appContext).putString("hs.app.application.installation_uuid", installationUuid);
		}

		// The install time is written only while the stored value is 0, so the first launch's time
		// is kept.
		if (PreferenceStore.getInstance().getLong("lib_app_install_time", 0L) == 0) {
			PreferenceStore.getInstance().putLong("lib_app_install_time", System.currentTimeMillis());
		}

		GdprManager.init();

		// A failure in this SDK must not abort onCreate, so every step after it still runs.
		try {
			AcbAPEvent.initialize(HSApplication.this);
		} catch (Throwable e) {
		}

		try {
			new Trident(appContext);
			Trident.initialize(HSApplication.this);
		}
		catch (Throwable e)
		{
		}

		if (isMainProcess()) {
			PushManager.init();
			AlertManager.init();

			EventManager.addObserver("rtot_get_task_content_finished", TestAlertManager.getInstance().taskContentObserver);
			SessionManager.init();
			SessionManager.start();
			ProcessInitializer.init();
			// Below API 14 the callbacks are never registered, so the flyer is never started from
			// here.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
					@Override
					public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
						// activityCount is 0 only for the first activity created since startup, or
						// after every activity has been destroyed, so the flyer check runs at
						// those points. The check must run before the increment below.
						if (activityCount == 0) {
							// If "com.hs.should.send.flyer" was not set yet, decide wether should
							// send flyer according to "SendProbability".
							if (!PreferenceStore.getInstance().contains("com.hs.should.send.flyer")) {
								// The random value is in 0..99, so with FlyerSendProbability 30 a
								// draw below 30 stores true and roughly 30 of 100 installs send.
								// The default of 100 means every install sends, and 0 means none.
								// The decision is stored once, so later config changes do not
								// affect devices that have already decided.
								int random = new Random(System.currentTimeMillis()).nextInt(100);
								int sendProbability = ConfigManager.getInt(100, new String[]{"libCommons", "Analytics", "FlyerSendProbability"});
								PreferenceStore.getInstance().putBoolean("com.hs.should.send.flyer", random < sendProbability);
							}
							// The default of true is never reached, because the block above always
							// writes the key first.
							if (PreferenceStore.getInstance().getBoolean("com.hs.should.send.flyer", true)) {
								FlyerTracker.start();
							}

						}
						activityCount+=1;
					}

					@Override
					public void onActivityStarted(Activity activity) {
					}

					@Override
					public void onActivityResumed(Activity activity) {
					}

					@Override
					public void onActivityPaused(Activity activity) {
					}

					@Override
					public void onActivityStopped(Activity activity) {
					}

					@Override
					public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
					}

					@Override
					public void onActivityDestroyed(Activity activity) {
						activityCount-=1;
					}

				});
			}

			try {
				AcbH5GameManager.initialize(HSApplication.this);
			} catch (Throwable e) {
			}
		}

		// The current state is applied once now, and the listener below applies it again on every
		// change.
		updateGdprState();
		GdprManager.addGdprStateChangeListener(new GdprManager.GdprStateChangeListener() {
			@Override
			public void onGdprStateChanged(GdprManager.GdprState oldState, GdprManager.GdprState state) {
				new StringBuilder().append("HSApplication onGDPRStateChanged oldState=").append(oldState).append(" newState=").append(state).append(" process=").append(HSApplication.getProcessName());

				// Starting and stopping tracking happens only in the main process, but
				// updateGdprState below runs in every process.
				if (isMainProcess()) {
					if (state == GdprManager.GdprState.ACCEPTED) {
						FlyerTracker.start();
						AnalyticsManager.onGdprAccepted();
					} else if (state == GdprManager.GdprState.DECLINED) {
						AppsFlyerLib.getInstance().stopTracking(true, HSApplication.getAppContext());
						AnalyticsManager.onGdprDeclined();
					}
				}
				updateGdprState();
			}
		});

		AppTracker.init();
		EventManager.post("HS_APPLICATION_CREATED");
		// Each SDK gets its own try, so one failure does not skip the rest.
		CustomerUserIdManager.setListener(new CustomerUserIdListener() {
			@Override
			public void onCustomerUserIdChanged(String newUserId) {
				try {
					AcbAPEvent.setCustomerUserId(newUserId);
				} catch (Throwable e) {
				}

				AppTracker.setCustomerUserId(appContext, newUserId);
				try {
					new Trident(appContext);
					Context context = ContextHolder.getContext();
					// When ContextHolder has no context, the id is not forwarded to Trident.
					if (context != null) {
						Bundle bundle = new Bundle();
						bundle.putString("EXTRA_KEY_CUSTOMER_USERID_VALUE", newUserId);
						ProviderUtils.call(context, TridentProvider.getProviderUri(context), "CALL_SET_CUSTOMER_USERID", bundle);
					}
				}
				catch (Throwable e) {
				}

				try {
					AcbH5GameManager.setCustomerUserID(newUserId);
				} catch (Throwable e) {
				}
			}
		});
	}

	/**
	 * ACCEPTED sends true and DECLINED sends false to AppTracker, H5 game, APEvent and Trident.
	 * Any other state leaves them unchanged, but the ads SDK always receives setGdprInfo.
	 * SafeRunner keeps one failing SDK from blocking the others.
	 */
	private void updateGdprState() {
		if (isMainProcess()) {
			GdprManager.GdprState gdprState = GdprManager.getGdprState();
			if (gdprState == GdprManager.GdprState.ACCEPTED) {
				AppTracker.setGdprConsentGranted(appContext, true);
			} else if (gdprState == GdprManager.GdprState.DECLINED) {
				AppTracker.setGdprConsentGranted(appContext, false);
			}

			GdprManager.GdprState currentState = GdprManager.getGdprState();
			if (currentState == GdprManager.GdprState.ACCEPTED || currentState == GdprManager.GdprState.DECLINED) {
				final boolean consentGranted = currentState == GdprManager.GdprState.ACCEPTED;
				AppUtils.SafeRunner.run(new Runnable() {
					@Override
					public void run() {
						AcbH5GameManager.setGDPRConsentGranted(consentGranted);
						new StringBuilder().append("AcbH5Game setGdprConsentGranted ").append(consentGranted);
					}
				}, "");
			}
		}

		if (GdprManager.getGdprState() == GdprManager.GdprState.ACCEPTED) {
			final boolean grantedState = true;
			AppUtils.SafeRunner.run(new Runnable() {
				@Override
				public void run() {
					AcbAPEvent.setGdprConsentGranted(grantedState);
					new StringBuilder().append("APEvent setGdprConsentGranted ").append(grantedState);
				}
			}, "");

			AppUtils.SafeRunner.run(new Runnable() {
				@Override
				public void run() {
					new Trident(getAppContext());
					Trident.setGdprConsentGranted(grantedState);
					new StringBuilder().append("APEvent setGdprConsentGranted ").append(grantedState);
				}
			}, "");
		}
		else if (GdprManager.getGdprState() == GdprManager.GdprState.DECLINED) {
			final boolean grantedState = false;
			AppUtils.SafeRunner.run(new Runnable() {
				@Override
				public void run() {
					AcbAPEvent.setGdprConsentGranted(grantedState);
					new StringBuilder().append("APEvent setGdprConsentGranted ").append(grantedState);
				}
			}, "");

			AppUtils.SafeRunner.run(new Runnable() {
				@Override
				public void run() {
					new Trident(getAppContext());
					Trident.setGdprConsentGranted(grantedState);
					new StringBuilder().append("APEvent setGdprConsentGranted ").append(grantedState);
				}
			}, "");
		}

		// GDPR codes passed to the ads SDK
		final int gdprUser;
		// UNKNOWN is checked before isGdprUser, so an unknown state always yields 6 whatever
		// isGdprUser returns.
		if (GdprManager.getGdprState() == GdprManager.GdprState.UNKNOWN) {
			gdprUser = 6;
		} else if (GdprManager.isGdprUser()) {
			gdprUser = 4;
		} else {
			gdprUser = 5;
		}

		final int gdprGranted;
		if (GdprManager.getGdprState() == GdprManager.GdprState.ACCEPTED) {
			gdprGranted = 1;
		} else if (GdprManager.getGdprState() == GdprManager.GdprState.DECLINED) {
			gdprGranted = 2;
		} else {
			// UNKNOWN and any state other than ACCEPTED or DECLINED fall through to 3.
			gdprGranted = 3;
		}

		AppUtils.SafeRunner.run(new Runnable() {
			@Override
			public void run() {
				GdprSettings gdprSettings = GdprSettings.getInstance();
				gdprSettings.setGdprInfo(gdprUser, gdprGranted);
				new StringBuilder().append("AcbAds setGdprInfo->gdprUser=").append(gdprUser).append(", gdprGranted=").append(gdprGranted);
			}
		}, "AcbAds should be upgraded to support GDPR");

	}

	private static String readProcessName()
	{
		String processName = null;
		try
		{
			// /proc/<pid>/cmdline ends in NUL bytes, and trim() strips them because they sort
			// below space. An empty file makes readLine return null, which is caught here and
			// leads to the fallback below.
			File file = new File("/proc/" + android.os.Process.myPid() + "/cmdline");
			BufferedReader cmdlineReader = new BufferedReader(new FileReader(file));
			processName = cmdlineReader.readLine().trim();
			cmdlineReader.close();
		}
		catch (Exception e)
		{
			com.google.a.a.a.a.a.a_2.a(e);
		}
		if (TextUtils.isEmpty(processName))
		{
			// This fallback runs when cmdline gives nothing. If the pid is not listed it still
			// returns null, which callers treat as the main process.
			ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
			if (processInfoList != null)
			{
				int currentProcessId = android.os.Process.myPid();
				for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList)
				{
					if (processInfo.pid == currentProcessId)
					{
						processName = processInfo.processName;
						break;
					}
				}
			}
		}
		return processName;
	}
}
