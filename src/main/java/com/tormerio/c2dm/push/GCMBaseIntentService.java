package com.tormerio.c2dm.push;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.tormerio.app.AppInfo;
import com.tormerio.debug.DebugLog;
import com.tormerio.network.http.UrlRequester;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Skeleton for {@link IntentService}s handling registration callbacks, messages
 * and registration retries from Google Cloud Messaging.
 * Received messages are passed to {@link #onMessage(Context, Intent)}, registration
 * errors that cannot be retried to {@link #onError(Context, String)}.
 */
public abstract class GCMBaseIntentService extends IntentService{
	protected GCMBaseIntentService(final String senderId) {
		super("GCMIntentService-" + senderId + "-" + (++instanceCounter));
		this.senderId = senderId;
	}

	private static int instanceCounter = 0;

	static void sendToReceiver(Context c, Intent i, String className) {
		i.setClassName(c, className);
		c.startService(i);
	}


	/**
	 * Called on registration error. This is called in the worker thread.
	 *
	 * @param context application's context.
	 * @param errorId error id returned by the GCM service.
	 */
	protected abstract void onError(Context context, String errorId);

	/**
	 * Called on a received message. This is called in the worker thread.
	 *
	 * @param context application's context.
	 * @param intent intent containing message payload as extras.
	 */
	protected abstract void onMessage(Context context, Intent intent);

	private final String senderId;

	@Override
	public final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();

		try {
			final String action = intent.getAction();
			if (action.equals("com.google.android.c2dm.intent.REGISTRATION")) {
				//this is called when the app registered to GCM.

				String registrationId = intent.getStringExtra("registration_id");
				String error = intent.getStringExtra("error");
				String unregistered = intent.getStringExtra("unregistered");

				DebugLog.log("iHSGCMPart", "handleRegistration: registrationId = " + registrationId + ", error = " + error + ", unregistered = " + unregistered);


				if (registrationId != null) {
					GcmRegistrar.resetBackoff(context);
					UrlRequester requester = new UrlRequester(new RegistrationCallback(this, context, registrationId));
					StringBuffer urlsb = new StringBuffer();
					if(DebugLog.isDebugMode())
						urlsb.append("http://test-server.example:8080/MobileAppServlet/MobileAppServlet?Token=");
					else
						urlsb.append("https://api.push-service.example/token?Token=");
					urlsb.append(registrationId);
					urlsb.append("&AppName=");
					urlsb.append(AppInfo.getInstance().getAppName());
					urlsb.append("&Version=");
					urlsb.append(AppInfo.getInstance().getAppVersion());
					urlsb.append("&TimeZone=");
					urlsb.append(TimeZone.getDefault().getRawOffset()/1000);
					urlsb.append("&Locale=");
					String locale = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
					urlsb.append(locale);
					urlsb.append("&Platform=Android");
					requester.request(urlsb.toString());
					DebugLog.log("iHSGCMPart", "send to server end, url is " + urlsb.toString());
					return;
				} else if (unregistered != null) {
					// Remember we are unregistered
					GcmRegistrar.resetBackoff(context);
					GcmRegistrar.setRegistered(context, false);
					return;
				} else {
					// Registration failed
					DebugLog.log("iHSGCMPart", "Registration error: " + error);
					// Check if it is a retriable error or not
					if ("SERVICE_NOT_AVAILABLE".equals(error)) {

						// Calculate next retry based on previous one (if available)
						int backoff = GcmRegistrar.getBackoff(context);
						int retryDelay = backoff / 2 + random.nextInt(backoff);
						DebugLog.log("iHSGCMPart", "Scheduling registration retry, backoff = " + retryDelay + " (" + backoff + ")");
						Intent retryIntent =
								new Intent("com.google.android.gcm.intent.RETRY");
						retryIntent.putExtra("token", retryToken);
						PendingIntent retryPendingIntent = PendingIntent
								.getBroadcast(context,
										0,
										retryIntent, 0);

						AlarmManager am = (AlarmManager) context
								.getSystemService(Context.ALARM_SERVICE);
						am.set(AlarmManager.ELAPSED_REALTIME,
								SystemClock.elapsedRealtime() + retryDelay,
								retryPendingIntent);

						// Next retry should wait longer.
						if (backoff < maxBackoffMillis) {
							GcmRegistrar.setBackoff(context, backoff * 2);
						}
					}
					else {
						onError(context, error);
					}
				}
			} else if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
				// checks for special messages
				String messageType = intent.getStringExtra("message_type");
				DebugLog.log("iHSGCMPart", "message type is " + messageType);
				if (messageType != null) {
					if (messageType.equals("deleted_messages")) {
						String sTotal = intent.getStringExtra("total_deleted");
						if (sTotal != null) {
							try {
								int total = Integer.parseInt(sTotal);
								DebugLog.log("iHSGCMPart", "Received deleted messages notification: " + total);

							} catch (NumberFormatException e) {
								DebugLog.log("iHSGCMPart", "GCM returned invalid number of deleted messages: " +
										sTotal);
							}
						}
					} else {
						DebugLog.log("iHSGCMPart", "Received unknown special message: " + messageType);
					}
				} else {
					// normally accepted message. regular data message should go here. 
					onMessage(context, intent);					
				}			
			} else if (action.equals("com.google.android.gcm.intent.RETRY")) {
				final String token = intent.getStringExtra("token");
				if (!retryToken.equals(token)) {
					DebugLog.log("iHSGCMPart", "Received invalid token: " + token);
				} else {
					// Already registered: unregister, otherwise register again
					if (GcmRegistrar.isRegistered(context)) {
						DebugLog.log("iHSGCMRegistrar", "Unregistering app " + context.getPackageName());
						Intent intentSend = new Intent("com.google.android.c2dm.intent.UNREGISTER");
						intentSend.setPackage("com.google.android.gsf");
						intentSend.putExtra("app",
								PendingIntent.getBroadcast(context, 0, new Intent(), 0));
						context.startService(intentSend);
						return;
					} else {
						// re-register
						GcmRegistrar.register(context, senderId);
						return;
					}

				}
			}
		} finally {
			DebugLog.log("iHSGCMPart", "Wakelock reference is null");
		}
	}
	private static final Random random = new Random();
	private final static int maxBackoffMillis =
			(int) TimeUnit.SECONDS.toMillis(3600);	
	private static final String retryToken =
			Long.toBinaryString(new SecureRandom().nextLong());
}
