/*
 * Runs the action carried by a push message: opening a URL, a store page, an email draft, another
 * app component or an intent action, or marking the rate prompt as never shown again. onResume
 * takes the payload from the intent extra keyed by package name plus a fixed tag. When that extra
 * is absent, it uses the shared static pendingExtras that HSPushActivity fills for notification
 * taps. Redirect payloads run at once. Alert payloads only set the handled flag and wait for a
 * subclass to call performAction, which reads the saved extras.
 */
package com.tormerio.session;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import com.tormerio.analytics.Analytics;
import com.tormerio.alerts.AlertConfig;
import com.tormerio.util.AppGlobals;
import com.tormerio.util.DebugLog;
import com.tormerio.util.MarketUtils;
import com.tormerio.util.PrefUtils;

public class HSPushActionActivity extends HSActivity {

    /**
     * Shared by all instances: HSPushActivity clears and refills it before posting a notification,
     * and onDestroy empties it, so only the latest notification's data is kept.
     */
    public static Bundle pendingExtras = new Bundle();

    /**
     * The tagged bundle found by the last onResume; it stays null until then, and performAction
     * dereferences it.
     */
    protected Bundle extras;
    /**
     * Set in onCreate and cleared by performAction or by onDestroy of that same instance.
     */
    protected static HSPushActionActivity instance;

    /**
     * Hook for subclasses, called at the end of onResume unless the payload is an alert; empty
     * here.
     */
    protected void onActionDone() {
    	
    }
     
	/**
	 * True only while the current resume received an alert payload (AlertType 1); reset on every
	 * onResume.
	 */
	private boolean handled = false;
	
	/**
	 * Starts an explicit component in a new task, clearing activities above it if it is already
	 * running. Nothing happens when either name is null, and any failure, including an unknown
	 * activity, is printed and swallowed. The click is logged before the start, so it is counted
	 * even if the start fails.
	 */
	private static void startComponent(Context context, String packageStr, String activityStr) {
   	 	if (packageStr != null && activityStr != null) {
   	 		try {
   	 			trackClick("StartActivity");
   	 			Intent intent = new Intent();
   	 			intent.setClassName(packageStr, activityStr);
   	 			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
   	 			context.startActivity(intent);
   	 		} catch (Exception ex) {
   	 			ex.printStackTrace();
   	 		}
   	 	}   	 	
   	 
    }
	
	/**
	 * Opens a mail composer through an ACTION_SENDTO mailto: URI, adding the subject and body only
	 * when they are non-null. Without a recipient nothing is opened or logged.
	 */
	private static void sendEmail(Context context, String to, String subject, String body) {
   	 	if (to != null) {
   	 		try {
   	 			trackClick("SendEmail");
   	 			Uri emailUri = Uri.parse("mailto:" + to);
   	 			Intent emailIntent = new Intent(Intent.ACTION_SENDTO, emailUri);
   	 	 	
   	 			if (subject != null) {
   	 				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
   	 			}
   	 	 	
   	 			if (body != null) {
   	 				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
   	 			}
   	 	 	
   	 			emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
   	 			context.startActivity(emailIntent);
   	 		} catch (Exception ex) {
   	 			ex.printStackTrace();
   	 		}
   	 	}   	 	
    }
   
    /**
     * Logs the click twice: once as a plain event and once under a category together with the
     * app's package name. AppGlobals.context must already be set, as HSActivity.onCreate does, or
     * this throws; every caller wraps the call in a try.
     */
    private static void trackClick(String actionName) {
		Analytics.getInstance();
		Analytics.logEvent("HSPushAlert_Message_" + actionName + "_Clicked");
     
	    Analytics.getInstance().logEvent("iHandyAlerts_Events", "iHandyAlerts_PushAlert_MarketingType_" + actionName + "_Invoked", 
	    		AppGlobals.context.getPackageName());
	}
    
    private void handleActions(Bundle data) {
    	// Only the first entry of the comma-separated Actions list runs. For "2,0" the string "2"
    	// is parsed and the third ActionType constant is chosen. A null list, a non-numeric entry
    	// or an index past the last constant throws into the catch below, so nothing happens.
    	String actions = data.getString("Actions");
    	try {
    		String[] actionisArray = actions.split(",");
    		DebugLog.log("ihsgcmpart", "zero action is  " + actionisArray[0]);
    		int actionTypeInt = Integer.valueOf(actionisArray[0]);
       		ActionType actionType = ActionType.values()[actionTypeInt];
       		DebugLog.log("ihsgcmpart", "action type is " + actionType);
    		
       		switch (actionType) {
    		
            case ActionOK: 
            	break;            	
            case ActionCancel: 
            	break;
            case ActionURL:
     			String url = data.getString("URL");
     			if (url != null) {
     				openUrl(url);
     			}
            	
            	break;
            	
            case ActionRate:
            	String markeAddress = data.getString("Market");
            	// The store opens only for a recognised market address, but the flag below is
            	// written either way, so a rate tap always suppresses the rate prompt.
            	if (MarketUtils.isMarketUrl(markeAddress)) {
            		String marketStr = MarketUtils.getMarketPackage(markeAddress);
            		String packageStr = data.getString("Package");
            		try {
    					MarketUtils.openMarket(marketStr, packageStr);
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
            	}
            	
    			AlertConfig.getInstance();
    			PrefUtils.putTrue("HSRateAlertNoPopUpForever");
            	 	
            	break;
            case ActionNotRate:
            	AlertConfig.getInstance();
    			PrefUtils.putTrue("HSRateAlertNoPopUpForever");
            	
            	break;

            case ActionDownload:
    			String markeAddressStr = data.getString("Market");
            	if (MarketUtils.isMarketUrl(markeAddressStr)) {
            		String marketStr = MarketUtils.getMarketPackage(markeAddressStr);
            		String packageStr = data.getString("Package");
            		try {
    					MarketUtils.openMarket(marketStr, packageStr);
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
            	}
            	
            	break;
            case ActionMailTo:
            	String to = data.getString("Mailto");
            	String subject = data.getString("MailSubject");
            	String content = data.getString("MailBody");
            	// Three newlines precede the body and a missing body becomes empty, so the mail
            	// always gets text.
            	String emailBody = new StringBuffer().append("\n").append("\n").append("\n").append(content == null ? "" : content).toString(); 

            	sendEmail(this, to, subject, emailBody);
 
            	break;
            	
            case ActionOpen:
            	String packageStr = data.getString("Package");
            	String activityStr = data.getString("Activity");
            	String intentFilterStr = data.getString("IntentFilter");
            	
            	// An explicit component needs a package of four or more characters and an activity
            	// of five or more. For example, package "a.b" (three characters) falls through to
            	// the intent action, and if that is also null nothing starts.
            	if (packageStr != null && packageStr.length() > 3 && activityStr != null && activityStr.length() > 4) {
            		startComponent(this, packageStr, activityStr);
            	} else {
            		if (intentFilterStr != null) {
            			startActivityByIntentFilter(intentFilterStr);
            		}
            	}

            	break;

   			default:
   				break;		   		
    		}
    		
    		
   		
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    }
    
    /**
     * Started from this activity, so no new-task flag is needed; a malformed URL or a missing
     * viewer is printed and ignored.
     */
    private void openUrl(String url) {
    	try {
    		Context context = getApplicationContext();
    		trackClick("GotoUrl");
    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    		startActivity(intent);	
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	
    }
    
    /**
     * Starts whatever activity answers the given action string, with no data or category; a
     * missing handler is only printed.
     */
    private void startActivityByIntentFilter(String intentFilter) {
    	if (intentFilter != null) {
    		try {
    			DebugLog.log("ihsgcmpart", "use intent filter to start activity, action is " + intentFilter);
    			trackClick("StartActivity");
     			Intent intent = new Intent();
     			intent.setAction(intentFilter);
     			startActivity(intent);       			
    		} catch (Exception ex) {
    			ex.printStackTrace();
    		}		
    	}
    	
    }

	/**
	 * Same dispatch as handleActions, but for an action index chosen by the caller, and it reads
	 * the extras saved by onResume. The type must be a valid ActionType ordinal and extras must be
	 * set. Neither is guarded, so a bad index, or a call before a tagged payload arrives, throws
	 * to the caller.
	 */
	protected final void performAction(int type) {
		
		ActionType actionType = ActionType.values()[type];     	
    	switch (actionType) {
   	
  		case ActionOK: 
        	break;            
            case ActionCancel: 
            	break;
            case ActionURL:
            	String url = extras.getString("URL");
            	if (url != null) {
            		openUrl(url);
            	}
   	
            	break;
            case ActionRate:
            	String markeAddress = extras.getString("Market");
    			
            	if (MarketUtils.isMarketUrl(markeAddress)) {

            		String marketStr = MarketUtils.getMarketPackage(markeAddress);
            		String packageStr = extras.getString("Package");

    				try {
    					MarketUtils.openMarket(marketStr, packageStr);
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    			}
            	
            	AlertConfig.getInstance();
    			PrefUtils.putTrue("HSRateAlertNoPopUpForever");
    			
   	 	
            	break;
            case ActionNotRate:
   			
            	AlertConfig.getInstance();
    			PrefUtils.putTrue("HSRateAlertNoPopUpForever");
      	
            	break;

            case ActionDownload:
   			String markeAddressStr = extras.getString("Market");

   			if (MarketUtils.isMarketUrl(markeAddressStr)) {
   				String marketStr = MarketUtils.getMarketPackage(markeAddressStr);
   				String packageStr = extras.getString("Package");

   				try {
    					MarketUtils.openMarket(marketStr, packageStr);
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
   			}
            	
  	
            	break;
            case ActionMailTo:
            	String to = extras.getString("Mailto");
            	String subject = extras.getString("MailSubject");
            	String content = extras.getString("MailBody");
            	String emailBody = new StringBuffer().append("\n").append("\n").append("\n").append(content == null ? "" : content).toString(); 
      	
            	sendEmail(this, to, subject, emailBody);
      	
            	break;
            	
            case ActionOpen:
            	String packageStr = extras.getString("Package");
            	String activityStr = extras.getString("Activity");

            	String intentFilterStr = extras.getString("IntentFilter");
            	
            	if (packageStr != null && packageStr.length() > 3 && activityStr != null && activityStr.length() > 4) {
            		startComponent(this, packageStr, activityStr);
            	} else {
            		if (intentFilterStr != null) {
            			startActivityByIntentFilter(intentFilterStr);
            		}
            	}

            	break;

   			default:
   				break;		   		
    	}
    	
    	// Reached only when the action above did not throw.
    	instance = null;
    }

    public final boolean isHandled() {
    	return handled;
 	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	 instance = this;
        
         // A window feature must be requested before any content view is set, so subclasses should
         // call setContentView only after this onCreate returns.
         requestWindowFeature(Window.FEATURE_NO_TITLE);
         
         Window window = getWindow();
         // Lets the screen appear over the lock screen, wake the display and keep it on while
         // shown.
         window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
         window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	if (extras != null) {
    		// Empties the saved payload, removes the tagged extra and clears the shared
    		// pendingExtras, so a later resume finds neither source filled.
    		extras.clear();
    	}
    	
    	getIntent().removeExtra(getPackageName() + "iHSPushTag");
    	pendingExtras.clear();
    	
    	// Avoids clearing instance when a newer activity has already replaced it.
    	if (instance == this) {
    		instance = null;
    	}
    }

    @Override
    protected void onResume() {
   	 super.onResume();
   	 
   	 // Reset first, so a resume without an alert payload never reports a stale handled state.
   	 handled = false;
   	 
   	 Intent intent = getIntent();
   	 // The key is the package name with a fixed suffix, the same key
   	 // HSPushActivity.launchActionActivity writes.
   	 Bundle bundle = intent.getBundleExtra(getPackageName() + "iHSPushTag");

   	 if (bundle != null) {
   		 extras = bundle;
   		 // AlertType: 1 = alert, 2 = redirect
   		 int type = bundle.getInt("AlertType");
   		 // A missing AlertType reads as 0 and takes the default branch, which only calls
   		 // onActionDone.
   		 switch (type) {
   			case 1:
   	            	// Alert payloads return before onActionDone; their actions wait for
   	            	// performAction.
   	            	handled = true;
   	            	return;
   			case 2:
   				DebugLog.log("ihsgcmpart", "received bundle data is " + bundle.toString());
   				Context context = getApplicationContext();
   				handleActions(bundle);
   				break;
   			default:

   				onActionDone();
   				return; 
   		}
   	 } else {
   		 // pendingExtras starts as an empty bundle, and when it is empty handleActions finds no
   		 // Actions string and does nothing. This branch runs a notification tap's actions whatever
   		 // AlertType is stored with them.
   		 if (pendingExtras != null) {
   			Context context = getApplicationContext();
   			handleActions(pendingExtras); 
   		 }
   	 }
   	 onActionDone();
    }

}
