/*
 * Records launch, install and update metadata in preferences as the process attaches, then in
 * onCreate sets up config, a persistent installation UUID, the install time and, in the main
 * process only, managers, activity tracking and Flyer analytics. attachBaseContext must set
 * appContext before recordLaunch, because isMainProcess and the process-name fallback read it.
 * Every process pushes GDPR codes to the ads SDK at start and again on each consent change, but
 * only the main process starts or stops tracking. Static fields hold the results so other code can
 * read them without an instance.
 */
package com.tormerio.app.framework;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.tormerio.app.rtot.RtotMgr;
import com.tormerio.app.testAlert.TestAlertManager;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.config.HSConfig;
import com.tormerio.commons.diversesession.HSDiverseSession;
import com.tormerio.commons.events.EventManager;
import com.tormerio.commons.utils.PreferenceStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.vallara.common.analytics.flyer.FlyerTracker;
import net.vallara.gdpr.GdprSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class HSApplication extends Application {
	/**
	 * Set once in attachBaseContext; initAppContext only fills it if it is still null.
	 */
	private static Context appContext;
	/**
	 * A null Boolean means not yet computed; after the first isMainProcess call the answer is
	 * fixed for the life of the process.
	 */
	private static Boolean isMainProcessCache;

	private static String processName;

	public static String processSuffix;

	public static HSApplication instance;

	protected static AppInfo installInfo;

	protected static AppInfo updateInfo;

	protected static AppInfo launchInfo;

	protected static AppInfo lastLaunchInfo;

	/**
	 * Number of activities created but not yet destroyed; used only to detect the first activity
	 * created when none are alive.
	 */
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
		 * launchId, appVersion and osVersion are required, so a missing one throws JSONException
		 * and the whole result becomes null; appVersionCode is optional and defaults to -1. Empty
		 * input also yields null, which recordLaunch treats as nothing stored.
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

	public static Context getContext() {
		return appContext;
	}

	public static void initAppContext(Context context)
	{
		if (appContext == null)
		{
			appContext = context.getApplicationContext();
		}
	}

	public static String getInstallationUuid() {
		return installationUuid;
	}

	public static AppInfo getLaunchInfo() {
		return launchInfo;
	}

	public static AppInfo getCurrentLaunchInfo() {
		return launchInfo;
	}

	/** The launch before this one; null on the first launch. */
	public static AppInfo getLastLaunchInfo() {
		return lastLaunchInfo;
	}

	public static AppInfo getFirstLaunchInfo() {
		return installInfo;
	}

	/** The time (ms) of the first launch after install. */
	public static long getInstallTime() {
		return PreferenceStore.getInstance().getLong("lib_app_install_time", 0L);
	}

	public static AppInfo getInstallInfo() {
		return installInfo;
	}

	public static AppInfo getUpdateInfo() {
		return updateInfo;
	}

	public static String getProcessName() {
		// Only a non-empty name is cached, so an empty or null result is looked up again on every
		// call.
		if (TextUtils.isEmpty(processName)) {
			processName = readProcessName();
		}
		return processName;
	}

	public static boolean isMainProcess()
	{
		if (isMainProcessCache == null) {
			// A name that cannot be found counts as the main process.
			isMainProcessCache = TextUtils.isEmpty(getProcessName()) || TextUtils.equals(getProcessName(), appContext.getPackageName());
		}
		return isMainProcessCache;
	}

	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);

		appContext = this;
		processSuffix = getProcessSuffix();
		recordLaunch();
	}

	/**
	 * The app's config file, a YAML asset that HSConfig loads at start.
	 */
	protected String getConfigFileName() {
		return "config-r.ya";
	}

	/**
	 * Stores this launch (the main process counts launches) and keeps the previous launch, the
	 * first launch (install) and the first launch of the current version (update).
	 */
	private void recordLaunch() {
		PreferenceStore prefs = PreferenceStore.getInstance(this);
		AppInfo storedLaunch = AppInfo.fromJson(prefs.getString("hs.app.launch_info", ""));
		// A secondary process that finds a stored launch reuses it without counting. Only the main
		// process, or any process when nothing is stored yet, advances the counter and writes it
		// back.
		if (!isMainProcess() && storedLaunch != null) {
			launchInfo = storedLaunch;
		} else {
			AppInfo current = new AppInfo();
			// For example, a stored launchId of 4 becomes 5, and the stored entry becomes
			// lastLaunchInfo.
			current.launchId = storedLaunch == null ? 1 : storedLaunch.launchId + 1;
			try {
				android.content.pm.PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				current.appVersionCode = packageInfo.versionCode;
				current.appVersion = packageInfo.versionName == null ? "" : packageInfo.versionName;
			} catch (Exception e) {
				current.appVersion = "";
			}
			current.osVersion = Build.VERSION.RELEASE;
			lastLaunchInfo = storedLaunch;
			launchInfo = current;
			prefs.putString("hs.app.launch_info", current.toString());
		}
		installInfo = AppInfo.fromJson(prefs.getString("hs.app.install_info", ""));
		// Written only when nothing parsable is stored, so it keeps the first recorded launch.
		if (installInfo == null) {
			installInfo = launchInfo;
			prefs.putString("hs.app.install_info", installInfo.toString());
		}
		updateInfo = AppInfo.fromJson(prefs.getString("hs.app.update_info", ""));
		// Replaced whenever the version code changes, so it holds the first launch of the current
		// build.
		if (updateInfo == null || updateInfo.appVersionCode != launchInfo.appVersionCode) {
			updateInfo = launchInfo;
			prefs.putString("hs.app.update_info", updateInfo.toString());
		}
	}

	public String getProcessSuffix()
	{
		return "";
	}

	@Override
	public void onCreate() {
		super.onCreate();
		new StringBuilder().append("Application onCreate start, process name = ").append(getProcessName());

		instance = this;

		// Runs before the main-process setup below, which reads ConfigManager values.
		HSConfig.init(this, getConfigFileName(), false);

		installationUuid = PreferenceStore.getInstance(appContext).getString("hs.app.application.installation_uuid", "");
		// Generated on the first run only and then read back from preferences, so it stays the
		// same across launches.
		if (TextUtils.isEmpty(installationUuid)) {
			installationUuid = UUID.randomUUID().toString();
			PreferenceStore.getInstance(appContext).putString("hs.app.application.installation_uuid", installationUuid);
		}

		// Zero means unset; the first onCreate stores the current time, and getInstallTime returns
		// 0 until then.
		if (PreferenceStore.getInstance().getLong("lib_app_install_time", 0L) == 0) {
			PreferenceStore.getInstance().putLong("lib_app_install_time", System.currentTimeMillis());
		}

		if (isMainProcess()) {
			TestAlertManager.getInstance().init();
			RtotMgr.getInstance().init();
			SessionManager.init();
			HSDiverseSession.init();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
					@Override
					public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
						// True whenever an activity is created while none are alive, so Flyer can
						// be started again each time the app returns from having no activities.
						if (activityCount == 0) {
							// If "com.tormerio.should.send.flyer" was not set yet, decide wether should
							// send flyer according to "SendProbability".
							if (!PreferenceStore.getInstance().contains("com.tormerio.should.send.flyer")) {
								// nextInt(100) gives 0 to 99, so a probability of 30 with a roll
								// of 42 stores false; the default of 100 always stores true. The
								// result is stored once and never rolled again.
								int random = new Random(System.currentTimeMillis()).nextInt(100);
								int sendProbability = ConfigManager.getInt(100, new String[]{"libCommons", "Analytics", "FlyerSendProbability"});
								PreferenceStore.getInstance().putBoolean("com.tormerio.should.send.flyer", random < sendProbability);
							}
							// The key was written just above if it was missing, so the default of
							// true is only a fallback.
							if (PreferenceStore.getInstance().getBoolean("com.tormerio.should.send.flyer", true)) {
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
		}

		updateGdprState();
		// Registered in every process, but tracking is only started or stopped in the main
		// process; each process still refreshes its GDPR codes.
		GdprConsent.addConsentStateListener(new GdprConsent.ConsentStateListener() {
			@Override
			public void onConsentStateChanged(GdprConsent.ConsentState oldState, GdprConsent.ConsentState state) {
				new StringBuilder().append("HSApplication onGDPRStateChanged oldState=").append(oldState).append(" newState=").append(state).append(" process=").append(HSApplication.getProcessName());

				if (isMainProcess()) {
					if (state == GdprConsent.ConsentState.ACCEPTED) {
						FlyerTracker.start();
					} else if (state == GdprConsent.ConsentState.DECLINED) {
						AppsFlyerLib.getInstance().stopTracking(true, HSApplication.getAppContext());
					}
				}
				updateGdprState();
			}
		});

		EventManager.post("HS_APPLICATION_CREATED");
	}

	/**
	 * The ads SDK receives the GDPR user and consent codes of the current state.
	 */
	private void updateGdprState() {
		// GDPR codes passed to the ads SDK
		final int gdprUser;
		// TO_BE_CONFIRMED is checked before isGdprUser, so it always yields 6 whatever
		// isGdprUser returns.
		if (GdprConsent.getConsentState() == GdprConsent.ConsentState.TO_BE_CONFIRMED) {
			gdprUser = 6;
		} else if (GdprConsent.isGdprUser()) {
			gdprUser = 4;
		} else {
			gdprUser = 5;
		}

		final int gdprGranted;
		// The consent state is read again for each comparison rather than once.
		if (GdprConsent.getConsentState() == GdprConsent.ConsentState.ACCEPTED) {
			gdprGranted = 1;
		} else if (GdprConsent.getConsentState() == GdprConsent.ConsentState.DECLINED) {
			gdprGranted = 2;
		} else {
			// TO_BE_CONFIRMED falls through to 3.
			gdprGranted = 3;
		}

		GdprSettings gdprSettings = GdprSettings.getInstance();
		gdprSettings.setGdprInfo(gdprUser, gdprGranted);
		new StringBuilder().append("AcbAds setGdprInfo->gdprUser=").append(gdprUser).append(", gdprGranted=").append(gdprGranted);

	}

	private static String readProcessName()
	{
		String processName = null;
		// From API level P the platform API is tried first; the cmdline file and the
		// ActivityManager list are fallbacks for an empty result.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// The platform knows the process name; /proc/<pid>/cmdline holds another host's command line.
			processName = Application.getProcessName();
		}
		if (TextUtils.isEmpty(processName))
		{
			try
			{
				File file = new File("/proc/" + android.os.Process.myPid() + "/cmdline");
				BufferedReader cmdlineReader = new BufferedReader(new FileReader(file));
				try
				{
					// cmdline ends in NUL characters, and trim strips them because they are below
					// a space. An empty file makes readLine return null, and the resulting
					// exception is caught below.
					processName = cmdlineReader.readLine().trim();
				}
				finally
				{
					cmdlineReader.close();
				}
			}
			catch (Exception e)
			{
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}
		}
		if (TextUtils.isEmpty(processName))
		{
			// Last resort: scan the running processes for this pid; if none matches, null is
			// returned and isMainProcess treats that as the main process.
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
