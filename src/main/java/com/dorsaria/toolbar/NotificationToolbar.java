/*
 * Keeps one ongoing toolbar notification, id 1, whose RemoteViews hold boost, CPU cooler, battery,
 * flashlight and settings buttons. updateNotification builds the views, draws the boost progress
 * ring into a bitmap, and then posts or cancels the notification according to the toolbar
 * availability and preference. FlashManager, the BoostManager listener and the 30 s
 * ToolbarRefreshTask call back into it. Button taps return as PendingIntents through
 * NotificationActivity or NotificationReceiver into handleAction, which debounces and dispatches
 * them. These callbacks all return early until a first updateNotification has set
 * notificationManager, remoteViews and notification.
 */
package com.dorsaria.toolbar;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.text.TextUtils;
import android.util.ArraySet;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tormerio.app.framework.HSApplication;
import com.tormerio.flash.FlashManager;
import com.tormerio.flash.FlashStateListener;
import com.dorsaria.AutopilotConfig.NotificationToolbarConfig;
import com.dorsaria.battery.BatteryCleanActivity;
import com.dorsaria.battery.BatteryCleanUtils;
import com.dorsaria.boost.BoostActivity;
import com.dorsaria.boost.BoostManager;
import com.dorsaria.boost.BoostMonitor;
import com.dorsaria.charging.ChargingHelper;
import com.dorsaria.charging.EventLogger;
import com.dorsaria.charging.IntentUtils;
import com.dorsaria.charging.PanelUtils;
import com.dorsaria.charging.ToolbarPrefs;
import com.dorsaria.cpucooler.CpuCoolDownActivity;
import com.dorsaria.cpucooler.CpuTemperatureManager;
import com.dorsaria.display.AppSettings;
import com.dorsaria.ledflashlight.FlashlightActivity;
import com.dorsaria.ledflashlight.FlashlightController;
import com.dorsaria.ledflashlight.panel.R;
import com.dorsaria.manager.RingtoneSilencer;
import com.dorsaria.manager.ScreenStateMonitor;
import com.dorsaria.resultpage.ResultAdManager;
import com.dorsaria.view.LightSwitchView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class NotificationToolbar implements FlashStateListener {
	/**
	 * Built once by updateNotification and reposted with new content views after that; it is null
	 * until the first successful build.
	 */
	public Notification notification;
	public NotificationManager notificationManager;
	/**
	 * Replaced with a fresh instance on every updateNotification, so it stays null only until the
	 * first build.
	 */
	public RemoteViews remoteViews;
	/**
	 * ToolbarRefreshTask uses this to run updateNotification on the main thread.
	 */
	public Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Volatile because ToolbarRefreshTask writes it on the scheduler thread, while
	 * updateCpuCoolerIcon reads it on other threads.
	 */
	public volatile int cpuTemperature;

	/**
	 * Volatile so the double-checked locking in getInstance cannot publish a half-built object.
	 */
	private static volatile NotificationToolbar instance;

	private BoostManager boostManager;
	/**
	 * Created only below Lollipop, where updateCpuCoolerIcon renders icons into bitmaps; the key
	 * is the view id and each bitmap is reused.
	 */
	private SparseArray<Bitmap> iconBitmapCache;

	/**
	 * Last time each action string was handled, kept for the 400 ms debounce in handleAction.
	 */
	private Map<String, Long> lastActionTimes = new HashMap<>(6);
	/**
	 * Both runnables are created on the first updateNotification; until then handleAction finds
	 * them null and skips them.
	 */
	private Runnable flashOnAction;
	private Runnable flashOffAction;

	/**
	 * Created together on the first build and reused for every boost ring redraw.
	 */
	private Bitmap iconBitmap;
	private Canvas iconCanvas;
	private Paint iconPaint;

	private String wifiLabel = "Wifi";
	/**
	 * Last CPU icon pushed to the views; updateCpuCoolerIcon compares against it to skip unchanged
	 * icons unless forced.
	 */
	private int cpuCoolerResId;
	private volatile int batteryLevel;
	private int batteryResId;

	/**
	 * Result of the last post: false when notify threw or when the toolbar was cancelled.
	 */
	private boolean notificationShown;
	/**
	 * Flashlight icon resource shown on the next rebuild; onEvent and the flash runnables set it.
	 */
	private int flashIconId;
	/**
	 * Used both to create the O+ channel and to build the notification, so the two must match.
	 */
	private final String channelId = "notification_tool_bar";

	/**
	 * Side length of the pre-Lollipop CPU icon bitmap, computed once when the class loads.
	 */
	private static final int iconSizePx = PanelUtils.dpToPx(30.0F);

	/**
	 * Double-checked locking: the unsynchronized read avoids taking the lock once the instance
	 * exists, and the second check inside the lock stops two threads from each creating one.
	 */
	public static NotificationToolbar getInstance() {
		if (instance == null) {
			synchronized (NotificationToolbar.class) {
				if (instance == null) instance = new NotificationToolbar();
			}
		}
		return instance;
	}

	private NotificationToolbar() {
		// Registering here lets onEvent run before any notification exists, which is why onEvent
		// checks its fields for null.
		FlashManager.getInstance().listeners.add(this);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) iconBitmapCache = new SparseArray<>(
				16);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Context appContext = HSApplication.getAppContext();
			Set<String> ids = getChannelIds(appContext);
			// The channel is created only when its id is not already among the app's channels; it
			// has no badge, no vibration and no sound.
			if (!ids.contains(channelId)) {
				NotificationChannel channel = new NotificationChannel(
						channelId, appContext.getText(R.string
						.notification_permission_toolbar_title), NotificationManager
						.IMPORTANCE_DEFAULT);
				channel.setShowBadge(false);
				channel.enableVibration(false);
				channel.setVibrationPattern(new long[]{0L});
				channel.setSound(null, null);
				appContext.getSystemService(NotificationManager.class)
						.createNotificationChannel(channel);
			}
		}
	}

	/**
	 * An activity target goes through NotificationActivity and needs FLAG_ACTIVITY_NEW_TASK,
	 * because it starts outside an activity; a broadcast target goes to NotificationReceiver. The
	 * request code is the current time cast to int, and each button has its own action, so the
	 * buttons' intents stay distinct. FLAG_UPDATE_CURRENT refreshes any matching pending intent.
	 */
	private static PendingIntent buildPendingIntent(String action,
	                                                boolean startActivity) {
		Context context = HSApplication.getAppContext();
		int requestCode = (int) System.currentTimeMillis();
		if (startActivity) {
			Intent intent = new Intent(context, NotificationActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(action);
			return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			Intent intent = new Intent(context, NotificationReceiver.class);
			intent.setAction(action);
			return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
	}

	/**
	 * Called only from the O+ branch of the constructor, where getNotificationChannels exists.
	 */
	private static Set<String> getChannelIds(Context context) {
		Set<String> ids = new ArraySet<>();
		for (NotificationChannel channel : context.getSystemService(NotificationManager.class).getNotificationChannels()) {
			ids.add(channel.getId());
		}
		return ids;
	}

	/**
	 * Posts under id 1, the same id that updateNotification cancels; any exception from notify
	 * turns into a false return.
	 */
	private static boolean postNotification(Notification notification) {
		boolean success;
		NotificationManager manager = (NotificationManager) HSApplication
				.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			manager.notify(1, notification);
			success = true;
		} catch (Exception ignored) {
			success = false;
		}
		return success;
	}

	/**
	 * FlashManager callback. It is skipped before the first build and while the silencer is
	 * active; otherwise it refreshes the flashlight icon and reposts.
	 */
	@Override
	public final void onEvent() {
		if (notificationManager == null || notification == null
				|| remoteViews == null || RingtoneSilencer.getInstance().active)
			return;

		// Update flashlight icon.
		flashIconId = flashIconResId();
		updateNotification();
	}

	/** The flash driver's state as the toolbar shows it; a running silencer shows it as on. */
	private static int flashIconResId() {
		if (RingtoneSilencer.getInstance().running) {
			return R.drawable.notification_toolbar_flashlight_on;
		}
		return FlashManager.getInstance().flashOn ? R.drawable.notification_toolbar_flashlight_on : R.drawable.notification_toolbar_flashlight_off;
	}

	/**
	 * Debounce: a repeat of the same action within 400 ms is dropped, except for Wi-Fi and data
	 * state changes. The timestamp is stored before the check, so a dropped tap still resets the
	 * window. Example: taps at 1000, 1300 and 1600 ms run only the first one. The first use of an
	 * action compares against 0 and always passes.
	 */
	public final void handleAction(Context context, Intent intent) {
		final String action = intent.getAction();
		final long now = System.currentTimeMillis();
		Long lastDetectedTime = this.lastActionTimes.get(action);
		if (lastDetectedTime == null) lastDetectedTime = 0L;
		this.lastActionTimes.put(action, now);
		if (now - lastDetectedTime < 400
				&& !TextUtils.equals(action, "action_wifi_state_change")
				&& !TextUtils.equals(action, "action_data_change")) return;

		Intent activityIntent;
		// An action string not listed here has no effect.
		switch (action) {
			case "action_wifi_state_change":
				intent.getIntExtra("wifi_state", 0);
				break;
			case "action_battery_toolbar":
				NotificationToolbarConfig.logToolbarEvent("notification_toolbar_clicked");
				NotificationToolbarConfig.logToolbarEvent("toolbar_battery_clicked");
				EventLogger.logEvent("Flashlight_Notification_Toolbar_Battery_Clicked");

				EventLogger.logEvent("Flashlight_Toolbar_Clicked");
				// The battery screen opens with cableMode off. SINGLE_TOP with CLEAR_TOP reuses a
				// running BatteryCleanActivity and clears anything above it.
				ResultAdManager.getInstance().cableMode = false;
				activityIntent = new Intent(context, BatteryCleanActivity.class);
				activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
						.FLAG_ACTIVITY_SINGLE_TOP | Intent
						.FLAG_ACTIVITY_CLEAR_TOP);
				IntentUtils.launchIntent(context, activityIntent);
				break;
			case "action_cpu_cooler_toolbar":
				NotificationToolbarConfig.logToolbarEvent("notification_toolbar_clicked");
				NotificationToolbarConfig.logToolbarEvent("toolbar_cpu_clicked");
				EventLogger.logEvent("Flashlight_Notification_Toolbar_CPU_Clicked");

				EventLogger.logEvent("Flashlight_Toolbar_Clicked");
				activityIntent = new Intent(context, CpuCoolDownActivity.class);
				// Asks the cooler screen to start with a scan.
				activityIntent.putExtra("EXTRA_KEY_NEED_SCAN", true);
				activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
						.FLAG_ACTIVITY_SINGLE_TOP | Intent
						.FLAG_ACTIVITY_CLEAR_TOP);
				IntentUtils.startActivity(context,
						activityIntent);
				break;
			case "action_boost_toolbar":
				NotificationToolbarConfig.logToolbarEvent("notification_toolbar_clicked");
				NotificationToolbarConfig.logToolbarEvent("toolbar_boost_clicked");
				EventLogger.logEvent("Flashlight_Notification_Toolbar_Boost_Clicked");

				EventLogger.logEvent("Flashlight_Toolbar_Clicked");
				BoostActivity.launch(context, true);
				break;
			case "action_settings_click":
				NotificationToolbarConfig.logToolbarEvent("notification_toolbar_clicked");
				NotificationToolbarConfig.logToolbarEvent("toolbar_settings_clicked");
				EventLogger.logEvent("Flashlight_Notification_Toolbar_Settings_Clicked");

				IntentUtils.launchIntent(context, new Intent(Settings.ACTION_SETTINGS));
				break;
			case "action_data":
				EventLogger.logEvent("Toolkit_DataUsage_IconClicked");
				// Targets the system data usage screen directly; if no activity resolves for that
				// component, it falls back to the data roaming settings.
				Intent dataUsageIntent = new Intent();
				ComponentName cn = new ComponentName("com.android.settings",
						"com.android.settings.Settings$DataUsageSummaryActivity");
				dataUsageIntent.setComponent(cn);
				ComponentName info = dataUsageIntent.resolveActivity(context.getPackageManager());
				if (info == null) dataUsageIntent = new Intent(
						Settings.ACTION_DATA_ROAMING_SETTINGS);

				dataUsageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				IntentUtils.launchIntent(context, dataUsageIntent);
				break;
			case "action_flash_light":
				EventLogger.logEvent("Flashlight_Toolbar_Clicked");
				NotificationToolbarConfig.logToolbarEvent("notification_toolbar_clicked");
				NotificationToolbarConfig.logToolbarEvent("toolbar_flashlight_clicked");

				// Result codes: -1 means the flash is unavailable or turnOn failed, 0 means the
				// light was switched off, and 1 means it was switched on.
				int result = -1;
				// Captured locally; both runnables stay null until the first updateNotification.
				Runnable action_ = flashOnAction;
				Runnable onFail = this.flashOffAction;
				if (FlashManager.getInstance().isAvailable()) {
					// When the ringtone silencer is running, a tap counts as switching the light
					// off. It stops the silencer loop, resets audio, interrupts and drops its
					// poller thread, shows the off icon, tells the flashlight screen and releases
					// the flash.
					if (RingtoneSilencer.getInstance().running) {
						RingtoneSilencer silencer = RingtoneSilencer.getInstance();
						silencer.running = false;
						silencer.postAudioReset();
						if (silencer.poller != null) {
							silencer.poller.interrupt();
							silencer.poller = null;
						}
						if (onFail != null) onFail.run();
						if (FlashlightActivity.getInstance() != null)
							FlashlightActivity.getInstance().onFlashlightTurnedOff();

						FlashManager.getInstance().release();
						result = 0;
					} else if (FlashManager.getInstance().flashOn) {
						FlashManager.getInstance().turnOff();
						if (onFail != null)
							onFail.run();
						if (FlashlightActivity.getInstance() != null)
							FlashlightActivity.getInstance().onFlashlightTurnedOff();

						FlashManager.getInstance().release();
						result = 0;
					} else if (FlashManager.getInstance().turnOn()) {
						if (action_ != null)
							action_.run();
						// Brings the open flashlight screen's switch view into the on state. In
						// the foreground the change goes through its UI handler with message 3;
						// otherwise lightActive is set directly. A click sound plays when
						// AppSettings.soundOn is 1.
						if (FlashlightActivity.getInstance() != null) {
							LightSwitchView switchView = FlashlightActivity
									.getInstance().lightSwitchView;
							switchView.showBeam = true;
							if (!switchView.lit && !switchView.lightActive) {
								AppSettings.lightState = 1;
								if (FlashlightActivity.getInstance().isForeground) {
									Message msg = new Message();
									msg.what = 3;
									switchView.uiHandler
											.sendMessage(msg);
								} else {
									switchView.lightActive = true;
								}
								if (1 == AppSettings.soundOn) {
									FlashlightActivity.getInstance().playSound(1);
								}
								switchView.lit = true;
							}
							if (!FlashlightActivity.getInstance().isForeground
									&& !switchView.lightActive) {
								switchView.lightActive = true;
								if (!switchView.switchedOn
										&& 1 == AppSettings.soundOn) {
									FlashlightActivity.getInstance().playSound(1);
								}
							}
							switchView.beamOffset = AppSettings.panelOffset;
							switchView.offReady = false;
							switchView.switchedOn = true;
						}
						result = 1;
					}
				}

				// Logs the outcome; only a successful turn-on also calls
				// FlashlightController.turnOn.
				switch (result) {
					case -1:
						EventLogger.logEvent("Flashlight_Notification_Toolbar_Flashlight_Clicked", "action",
								"fail");
						break;
					case 0:
						EventLogger.logEvent("Flashlight_Notification_Toolbar_Flashlight_Clicked", "action",
								"close");
						break;
					case 1:
						FlashlightController.getInstance().turnOn();
						EventLogger.logEvent("Flashlight_Notification_Toolbar_Flashlight_Clicked", "action",
								"open");
						break;
				}

				break;
			case "action_wifi_click":
				break;
		}
	}

	/**
	 * With temperatureChanged true, a new reading is fetched; otherwise the cached cpuTemperature
	 * picks the icon. The views are touched only when the icon id changed or forceUpdate is set.
	 * Lollipop and above set the resource directly, while older versions draw it into the cached
	 * bitmap.
	 */
	final void updateCpuCoolerIcon(boolean temperatureChanged, boolean forceUpdate) {
		if (remoteViews == null) {
			return;
		}

		if (temperatureChanged) {
			cpuTemperature = CpuTemperatureManager.getInstance().getCpuTemperatureCelsius();
		}
		int cpuResId = CpuTemperatureManager.getInstance().getTemperatureIcon(this.cpuTemperature);
		new StringBuilder().append("Notification temperature = ").append(cpuTemperature).append(" isFetchCpuTemperature = ").append(temperatureChanged).append(" mCpuCoolerDrawableId = ").append(cpuCoolerResId).append(" cpuResId = ").append(cpuResId).append(" isForceUpdateIcon = ").append(forceUpdate);
		if (this.cpuCoolerResId != cpuResId || forceUpdate) {
			this.cpuCoolerResId = cpuResId;

			RemoteViews remoteViews = this.remoteViews;
			int resId = this.cpuCoolerResId;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // Lollipop and above.
				// An ArrayIndexOutOfBoundsException from setting the icon is logged and the old
				// icon stays.
				try {
					remoteViews.setImageViewResource(R.id
							.iv_cpu_cooler, resId);
				} catch (ArrayIndexOutOfBoundsException e) {
					ThrowableExtension.printStackTrace(e);
				}
			} else { // Below Lollipop: render the drawable into a bitmap.
				Drawable drawable;
				try {
					drawable = AppCompatDrawableManager.get().getDrawable(HSApplication
							.getAppContext(), resId);
				} catch (Exception e) {
					e.getMessage();
					ThrowableExtension.printStackTrace(e);
					// If the icon cannot be loaded, the empty drawable is drawn in its place.
					drawable = ContextCompat.getDrawable(HSApplication
							.getAppContext(), R.drawable.empty);
				}

				Bitmap bitmap = iconBitmapCache
						.get(R.id.iv_cpu_cooler);
				if (bitmap == null) {
					bitmap = Bitmap.createBitmap(iconSizePx, iconSizePx, Bitmap.Config
							.ARGB_8888);
					iconBitmapCache.put(R.id
							.iv_cpu_cooler, bitmap);
				}
				Canvas canvas = new Canvas(bitmap);
				// The cached bitmap is reused, so it is cleared to transparent before each draw.
				canvas.drawColor(Color.TRANSPARENT,
						PorterDuff.Mode.CLEAR);
				int dstWidth = canvas.getWidth();
				int dstHeight = canvas.getHeight();
				int srcWidth = drawable
						.getIntrinsicWidth();
				int srcHeight = drawable
						.getIntrinsicHeight();
				// Scales down only, keeping the aspect ratio, and centres the result. Example with
				// a 90 px bitmap: a 120x60 source gives scale min(0.75, 1.5) = 0.75, which draws
				// at 90x45 with dx 0 and dy round(22.5) = 23. A 48x48 source keeps scale 1 and is
				// offset 21 px on each side.
				float scale;
				if (srcWidth <= dstWidth && srcHeight <= dstHeight) {
					scale = 1f;
				} else {
					scale = Math.min((float) dstWidth / (float) srcWidth,
							(float) dstHeight / (float) srcHeight);
				}
				float dx = Math.round((dstWidth - srcWidth * scale) * 0.5f);
				float dy = Math.round((dstHeight - srcHeight * scale) * 0.5f);
				Matrix matrix = new Matrix();
				matrix.setScale(scale, scale);
				matrix.postTranslate(dx, dy);
				// The matrix applies only between save and restore, so later draws on this canvas
				// are not shifted.
				canvas.save();
				canvas.concat(matrix);
				drawable.setBounds(0, 0, srcWidth,
						srcHeight);
				drawable.draw(canvas);
				canvas.restore();
				remoteViews.setImageViewBitmap(R.id.iv_cpu_cooler, bitmap);
			}
		}
	}

	/**
	 * Builds the boost icon bitmap and notification once, rebuilds the RemoteViews and click
	 * handlers on every call, and reposts the same notification. Any exception is caught here, so
	 * callers such as receivers and listeners never see it.
	 */
	public final void updateNotification() {
		try {
			// When the toolbar is unavailable or disabled, the else branch cancels notification id
			// 1 instead of posting.
			if (ChargingHelper.isNotificationToolbarAvailable() && ToolbarPrefs.isToolbarEnabled()) {
				Context appContext = HSApplication.getAppContext();

				if (notificationManager == null) {
					notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
				}

				// Connect BoostManager.
				if (this.boostManager == null) {
					// Registration happens once, guarded by boostManager being null. BoostManager
					// holds only a WeakReference, and the listener field keeps the listener
					// reachable.
					this.boostManager = BoostManager.getInstance();
					BoostManager manager = this.boostManager;
					BoostManager.BoostListener boostListener = this.listener;
					synchronized (manager.listeners) {
						manager.listeners.add(new WeakReference<>(boostListener));
					}
				}

				// On the first build the temperature is fetched. The views are rebuilt on every
				// call, so every icon is pushed each time.
				final boolean firstBuild = this.remoteViews == null;

				// Fresh RemoteViews on every call keep their action list from growing.
				this.remoteViews = new RemoteViews(appContext
						.getPackageName(), R.layout.notification_toolbar);
				// The flashlight button sends a broadcast so no activity opens; the other buttons
				// go through NotificationActivity.
				this.remoteViews.setOnClickPendingIntent(R.id
								.boost_layout,
						buildPendingIntent("action_boost_toolbar", true));
				this.remoteViews.setOnClickPendingIntent(R.id
								.cpu_cooler_layout,
						buildPendingIntent("action_cpu_cooler_toolbar", true));
				this.remoteViews.setOnClickPendingIntent(R.id
								.battery_layout,
						buildPendingIntent("action_battery_toolbar", true));
				this.remoteViews.setOnClickPendingIntent(R.id
								.flashlight_layout,
						buildPendingIntent("action_flash_light", false));
				this.remoteViews.setOnClickPendingIntent(R.id
								.clock_layout,
						buildPendingIntent("action_settings_click", true));
				// After the first build, flashIconId is left as onEvent or the flash runnables
				// last set it.
				if (firstBuild) flashIconId = flashIconResId();
				this.remoteViews.setImageViewResource(R.id.iv_flash_light, flashIconId);

				// The icon bitmap, canvas and clear paint are created together on the first
				// build, so later drawing can assume all three exist.
				if (firstBuild) {
					this.iconBitmap = Bitmap.createBitmap(
							PanelUtils.dpToPx(64.0F),
							PanelUtils.dpToPx(64.0F),
							Bitmap.Config.ARGB_4444);
					this.iconCanvas = new Canvas(this.iconBitmap);
					this.iconPaint = new Paint();
					this.iconPaint.setXfermode(new PorterDuffXfermode(
							PorterDuff.Mode.CLEAR));

					// The CPU icon is refreshed every 30 s, as long as CpuTemperatureManager keeps
					// a reading.
					ScreenStateMonitor monitor = ScreenStateMonitor.SingletonHolder.getInstance();
					// The monitor is started before its scheduler is used. Because remoteViews is
					// not reset to null after it is first set, this scheduling happens once, and
					// the first refresh comes 30 s after the first build.
					monitor.start();
					monitor.scheduler.scheduleAtFixedRate(new ToolbarRefreshTask(this), 30L, 30L, TimeUnit.SECONDS);
				}

				// Forced because the views were just recreated and hold no CPU icon yet.
				updateCpuCoolerIcon(firstBuild, true);

				if (this.remoteViews != null) {
					// Update battery status.
					int batteryLv = BoostMonitor.getInstance().getBatteryLevel();
					// Example: level 57 shows as "57%", and the icon is chosen from the level
					// together with whether the battery was used recently.
					this.batteryLevel = batteryLv;
					this.remoteViews.setTextViewText(R.id.tv_battery_level,
							String.valueOf(batteryLv + "%"));
					int batteryResId = BatteryCleanUtils.getLevelViewId(batteryLv, BatteryCleanUtils.wasBatteryUsedRecently());
					new StringBuilder().append("Notification initBatteryView mBatteryLevel = ").append(batteryLevel).append(" batteryLv = ").append(batteryLv).append(" mBatteryDrawableId = ").append(this.batteryResId).append(" resId = ").append(batteryResId);
					this.batteryResId = batteryResId;
					this.remoteViews.setImageViewResource(R.id.iv_battery, batteryResId);
				}

				RemoteViews remoteViews = this.remoteViews;

				// Example: progress 62 gives ratio 0.62, a sweep of 223.2 degrees and percent 62.
				// That draws orange, since 55 and below is green and 80 and above is red.
				float ratio = boostManager.progress / 100f;
				// iconPaint uses the CLEAR transfer mode, so this wipes the previous ring from the
				// reused bitmap.
				iconCanvas.drawPaint(iconPaint);
				float cx = iconBitmap.getWidth() / 2f;
				float cy = iconBitmap.getHeight() / 2f;
				// Example: on a 192 px bitmap with a 12 px inset, cx = cy = 96, radius = 84, the
				// ring radius is 58.8 and the stroke is 25.2.
				float radius = Math.min(cx, cy) - PanelUtils.dpToPx(4.0F);
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

				// draw background circle
				paint.setColor(0xFFFFFFFF);
				iconCanvas.drawCircle(cx, cy , radius, paint);

				// draw background arc
				paint.setColor(0xFF3F4043);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(radius * 0.3f);
				float sweep = 360f * ratio;
				RectF rectF = new RectF(
						cx - radius * 0.7f,
						cy - radius * 0.7f,
						cx + radius * 0.7f,
						cy + radius * 0.7f);
				// Full grey track under the coloured progress arc.
				iconCanvas.drawArc(rectF, 0, 360, false, paint);

				// draw progress arc
				paint.setStrokeCap(Paint.Cap.ROUND);
				int percent = (int) (100 * ratio);
				int progressColor;
				if (percent <= 55) progressColor = 0xFF00C176;
				else if (percent < 80) progressColor = 0xFFFB9400;
				else progressColor = 0xFFF32222;
				paint.setColor(progressColor);
				// Starts at 12 o'clock, at -90 degrees, and runs clockwise for the progress sweep.
				iconCanvas.drawArc(rectF, -90, sweep, false, paint);

				// draw the tiny dot at top of the arc
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(0xFFFFFFFF);
				// The dot sits where the progress arc starts.
				iconCanvas.drawCircle(cx, cy - radius * 0.7f, radius * 0.13f, paint);

				remoteViews.setImageViewBitmap(R.id.iv_boost, iconBitmap);

				// Built once. Later calls attach the rebuilt views and repost.
				if (this.notification == null) {
					// The notification is ongoing, at maximum priority, with when set to 0 and no
					// sound; channelId applies on O and above.
					NotificationCompat.Builder b = new NotificationCompat.Builder(
							appContext, channelId);
					b.setOngoing(true);
					b.setPriority(NotificationCompat.PRIORITY_MAX);
					NotificationCompat.Builder builder = b
							.setSmallIcon(R.drawable.notification_toolbar_small_icon).setWhen(0L).setSound((Uri) null);
					this.notification = builder.setContent(this.remoteViews).build();
				}

				// Each runnable sets the flashlight icon and rebuilds; handleAction runs them
				// after switching the flash.
				if (this.flashOnAction == null) {
					this.flashOnAction = new Runnable() {
						@Override
						public void run() {
							flashIconId = R.drawable.notification_toolbar_flashlight_on;
							updateNotification();
						}
					};
				}

				if (this.flashOffAction == null) {
					this.flashOffAction = new Runnable() {
						@Override
						public void run() {
							flashIconId = R.drawable.notification_toolbar_flashlight_off;
							updateNotification();
						}
					};
				}

				// Post notification.
				this.notification.contentView = this.remoteViews;
				// contentView is replaced before posting because the notification object is
				// reused.
				this.notificationShown = postNotification(this.notification);
			} else {
				this.notificationShown = false;
				if (this.notificationManager == null) {
					this.notificationManager = (NotificationManager)
							HSApplication.getAppContext().getSystemService(Context
									.NOTIFICATION_SERVICE);
				}
				// Cancels the same id 1 that postNotification uses; the manager is fetched here
				// too because this branch can run before any post.
				this.notificationManager.cancel(1);
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Both callbacks do nothing until the first build, then rebuild so the ring shows the current
	 * boost progress.
	 */
	BoostManager.BoostListener listener = new BoostManager.BoostListener() {
		@Override
		public final void onBoostUpdate() {
			if (notificationManager == null || remoteViews == null
					|| notification == null) {
				return;
			}
			updateNotification();
		}

		@Override
		public final void onBoostReset() {
			if (notificationManager == null || remoteViews == null
					|| notification == null) {
				return;
			}
			updateNotification();
		}
	};

	@Override
	protected void finalize() {
		FlashManager.getInstance().listeners.remove(this);
	}
}
