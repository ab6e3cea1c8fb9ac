/*
 * Turns an incoming push payload into something the user sees. onResume copies the known keys from
 * the intent bundle into alertData and parses AlertType as a PushType index. It then either posts
 * a status-bar notification, whose tap opens the action activity with the data parked in
 * HSPushActionActivity.pendingExtras, or plays a sound, vibrates and launches that activity at
 * once with the data as a tagged extra. AlertState.active is true only for the alert kind, and one
 * static MediaPlayer serves every sound.
 */
package com.tormerio.session;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Window;
import android.view.WindowManager;
import com.tormerio.analytics.Analytics;
import com.tormerio.alerts.AlertConfig;
import com.tormerio.util.AppGlobals;
import com.tormerio.util.DebugLog;

public class HSPushActivity extends HSActivity {

    /**
     * Shared by all instances and reset before each playback.
     */
    private static MediaPlayer player = new MediaPlayer();
    /**
     * Cleared at the start of every onResume so keys from an earlier push never carry over.
     */
    private Bundle alertData = new Bundle();
    
    private static void playDefaultSound(Context context) {

   	 // Plays the default notification sound on the ring stream, and only when the ring volume is
   	 // above zero, so a phone set to silent stays quiet. prepare runs synchronously, and any
   	 // failure is printed and skipped.
   	 Uri alert = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);

   		try {
			// the shared player must be back in the idle state before a new data source is set
			player.reset();
			player.setDataSource(context, alert);
   		 
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

			if (audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
				DebugLog.log("ihsgcm", "start play default notification sound");
    			player.setAudioStreamType(AudioManager.STREAM_RING);
    			player.setLooping(false);
    			player.prepare();
    			player.start();
   		 }
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    private void launchActionActivity(Bundle arguments) {
    	Intent intent = new Intent();
    	// Stored under the package name plus a fixed suffix, the key HSPushActionActivity.onResume
    	// reads. The target is named by a class string, so an activity with exactly that name must
    	// be declared.
    	intent.putExtra(getPackageName() + "iHSPushTag", arguments);
    	
    	intent.setClassName(this.getApplicationContext(), "com.tormerio.apps.framework.sub.HSPushActionActivitySub");
    	startActivity(intent);

    }
    
    private static void copyAlertData(Bundle source, Bundle target) {
        // The stored icon is the AlertConfig icon in every case; the source's Icon string is only
        // compared with "default" and never used as a value.
        String iconName = source.getString("Icon");
        int icon = AlertConfig.getInstance().getIcon();
        if (iconName != null && "default".equalsIgnoreCase(iconName)) {
       	 icon = AlertConfig.getInstance().getIcon();
            }
        target.putInt("Icon", icon);

        target.putString("Title", source.getString("Title"));
        target.putString("Body", source.getString("Body"));
        target.putString("Sound", source.getString("Sound"));
        // Boolean.valueOf gives true only for "true" in any letter case; "yes", "1" or a missing
        // value give false.
        String vibrate = source.getString("Vibrate");
        boolean isVibrate = false;
        if (vibrate != null) {
       	 isVibrate = Boolean.valueOf(vibrate);
        }
        target.putBoolean("Vibrate", isVibrate);

        String actionStr = source.getString("Actions");
        target.putString("Actions", actionStr);
        try {
       	 // Copies each listed action's label under a key named like that action. Entries are
       	 // processed in order, and the first bad one (not a number, or an index past the last
       	 // constant) ends the loop: for "0,2,x" the labels for 0 and 2 are kept and the rest
       	 // skipped. A null Actions string copies no labels, and the fixed keys below are copied
       	 // either way.
       	 String[] actions = actionStr.split(",");
       	 for (String action : actions) {
       		 DebugLog.log("iHSSession", "action type is " + action);
       		 ActionType actionType = ActionType.values()[Integer.valueOf(action)];
       		
       		 switch (actionType) {
       		 	case ActionOK: 
       		 		target.putString("ActionOK", source.getString("ActionOK"));
       		 		break;
       		 	case ActionCancel: 
       		 		target.putString("ActionCancel", source.getString("ActionCancel"));
       		 		break;
       		 	case ActionURL:
       		 		target.putString("ActionURL", source.getString("ActionURL"));
       		 		break;
       		 	case ActionRate:   		 	
       		 		target.putString("ActionRate", source.getString("ActionRate"));
       		 		break;
       		 	case ActionNotRate: 
       		 		target.putString("ActionNotRate", source.getString("ActionNotRate"));
       		 		break;

       		 	case ActionDownload: 
       		 		target.putString("ActionDownload", source.getString("ActionDownload"));
       		 		break;
       		 	case ActionMailTo: 
       		 		target.putString("ActionMailTo", source.getString("ActionMailTo"));
       		 		break;
       		 	case ActionOpen:
       		 		target.putString("ActionOpen", source.getString("ActionOpen"));
       		 		break;

	   			default:
	   				break;
	   		
       		 }
       	 }

        } catch (Exception ex) {
       	 ex.printStackTrace();
        }

        // These target keys are copied whether or not any listed action uses them; absent ones are
        // stored as null.
        target.putString("URL", source.getString("URL"));
        target.putString("Market", source.getString("Market"));
        target.putString("Package", source.getString("Package"));
        target.putString("Activity", source.getString("Activity"));
        target.putString("IntentFilter", source.getString("IntentFilter"));
        target.putString("Mailto", source.getString("Mailto"));
        target.putString("MailSubject", source.getString("MailSubject"));
        target.putString("MailBody", source.getString("MailBody"));
    }

    private static void vibrate2(Context context) {
   	 Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
   	 // Vibrates for one second.
   	 vibrator.vibrate(1000);
    }
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Requested before any content is set, as window features require; the flags show this
        // screen over the lock screen and wake the display.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}
    
    @Override
    protected void onDestroy() {
        super.onDestroy();

        getIntent().removeExtra(getPackageName() + "iHSPushTag");
        
    }

    @Override
    protected void onResume() {

   	 super.onResume();

   	 alertData.clear();
   	 
   	 Intent intent = getIntent();
   	 // The payload is read under the bare tag, without the package-name prefix used for the action
   	 // activity. Without it, or without the GCMType and AlertType strings, nothing happens.
   	 Bundle bundle = intent.getBundleExtra("iHSPushTag");
   	 
   	 if (bundle != null) {
   		String gcmType = bundle.getString("GCMType");
   		 
      	 if (gcmType != null) {
          	 String alertType = bundle.getString("AlertType");
      		
             if (alertType != null) {
            	 // Logged in its own try so an analytics failure still lets the alert show.
            	 try {
            		 Analytics.getInstance();
            		 Analytics.logEvent("HSPushAlert_Message_Received");    		    		    		    
            	     Analytics.getInstance().logEvent("iHandyAlerts_Events", 
               			 "iHandyAlerts_PushAlert_GCMType_" + gcmType + "_AlertType_" + alertType + "_Received", 
               			 AppGlobals.context.getPackageName());
            	 } catch (Exception ex) {
            		 ex.printStackTrace();
            	 }

            	 try {
             		Context context = getApplicationContext();

             		copyAlertData(bundle, alertData);
            		
             		// AlertType is a decimal string used as a PushType ordinal. A non-number or an
             		// out-of-range value throws into the catch below, so the receipt is logged but
             		// nothing is shown.
             		int type = Integer.valueOf(alertType);
             		PushType pushType = PushType.values()[type];
            		
             		switch (pushType) {
             			case HSPUSH_NOTIFICATION: {
             				// Notification branch: AlertType 0 is recorded, and the notification
             				// always uses id 0, so a new push replaces the one already shown.
             				AlertState.active = false;
             				alertData.putInt("AlertType", 0);
             				Context appContext = getApplicationContext();
             				int icon = alertData.getInt("Icon");
             				String tickerText = alertData.getString("Body");
             				if (tickerText == null) {
             					tickerText = "";
             				}

             				long when = System.currentTimeMillis();
       		 
             				NotificationManager manager = (NotificationManager) appContext.getSystemService(NOTIFICATION_SERVICE);
       		 
             				Notification notification = new Notification(icon, tickerText, when);
                			// Auto-cancel removes the notification once the user taps it.
                			notification.flags |= Notification.FLAG_AUTO_CANCEL;
       		        
                			String soundUrl = alertData.getString("Sound");
       		 
                			if (soundUrl != null) {
                				// "default" selects the system sound; any other string is parsed
                				// as a sound URI.
                				if ("default".equalsIgnoreCase(soundUrl)) {
                					notification.defaults |= Notification.DEFAULT_SOUND;
                				} else {
                					try {
                						Uri uri = Uri.parse(soundUrl);
                						notification.sound = uri;
                					} catch (Exception ex) {
                						ex.printStackTrace();
       		        		    }
       		        	    }
       		            }
       		        
       		            boolean isVibarte = alertData.getBoolean("Vibrate");
       		        
       		            if (isVibarte) {
       		            	notification.defaults |= Notification.DEFAULT_VIBRATE;		        	
       		            }
       		 
                        Intent intent1 = new Intent();
                        // The data travels in the static pendingExtras rather than in the intent,
                        // so HSPushActionActivity falls back to it on the tap. A later push
                        // overwrites it, and a tap then acts on the newest data.
                        HSPushActionActivity.pendingExtras.clear();
                        HSPushActionActivity.pendingExtras.putAll(alertData);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        
                        DebugLog.log("ihsgcmpart", "notification:budnle data is " + HSPushActionActivity.pendingExtras.toString());
                        intent1.setClassName(getApplicationContext(), "com.tormerio.apps.framework.sub.HSPushActionActivitySub");
                        
                        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent1, 0);
       		        
       		            String contentTitle = alertData.getString("Title");
       		            if (contentTitle == null) {
       		            	contentTitle = "";
       		            }
       		            String contentText = tickerText;
       		        
       		            notification.setLatestEventInfo(appContext, contentTitle, contentText, pendingIntent);
       		        
       		            manager.notify(0, notification);	        
                	} break;

                	case HSPUSH_ALERT: {
             				// Alert branch: AlertType 1 makes the action activity only mark the
             				// payload handled. Here only the value "default" plays a sound, and a
             				// custom sound URI is ignored.
             				AlertState.active = true;
             				alertData.putInt("AlertType", 1);
    		        
             				String soundUrl = alertData.getString("Sound");
             				if (soundUrl!= null) {
             					if ("default".equalsIgnoreCase(soundUrl)) {
             						playDefaultSound(getApplicationContext());
             					}
             				}
             				
    		        
             				boolean isVibarte = alertData.getBoolean("Vibrate");
    		        
             				if (isVibarte) {
             					vibrate2(getApplicationContext());     		        	
             				}

             				launchActionActivity(alertData);		        	
             			} break;

             			case HSPUSH_REDIRECT: {
             				// Redirect branch: AlertType 2 makes the action activity run the first
             				// listed action as soon as it resumes.
             				AlertState.active = false;
             				alertData.putInt("AlertType", 2);
    					 
             				String soundUrl = alertData.getString("Sound");
   		        
             				if (soundUrl!= null) {
             					if ("default".equalsIgnoreCase(soundUrl)) {
             						playDefaultSound(getApplicationContext());
             					}
             				}
             				
             				boolean isVibarte = alertData.getBoolean("Vibrate");
             				if (isVibarte) {
             					vibrate2(getApplicationContext());
             				}

             				launchActionActivity(alertData);
             			} break;
             			default: break; 
             		}

             	} catch (Exception ex) {
             		ex.printStackTrace();        		            		
             	}
             }
      	 }
   	 }
    }
}
