/*
 * Application class that, on start, creates a shared background work thread and logs the process
 * name and id. It also tracks whether an app session is active by observing the session start and
 * end notifications. getCurrentProcessName finds this process among the running processes by
 * matching its pid. getConfigFileName chooses a debug or normal config name from the logger's
 * debugging mode.
 */
package com.tormerio.clean.application;

import android.app.ActivityManager;
import android.content.Context;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.clean.utils.WorkThread;
import com.tormerio.commons.notification.HSGlobalNotificationCenter;
import com.tormerio.commons.notification.SelectionListener;
import com.tormerio.commons.utils.Logger;
import com.tormerio.commons.utils.ResultCallback;

public class CleanApplication extends HSApplication
{
  /**
   * Written only by the two session observers registered in onCreate: true after a start
   * notification, false after an end.
   */
  private static boolean sessionActive = false;

  /**
   * Static and null until onCreate runs, so code that uses it must run after the application is
   * created.
   */
  public static WorkThread workThread;

  public static String getCurrentProcessName()
  {
    int pid = android.os.Process.myPid();
    ActivityManager mActivityManager = (ActivityManager) HSApplication.getContext().getSystemService(Context
        .ACTIVITY_SERVICE);
    for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses())
    {
      if (appProcess.pid == pid)
      {
        return appProcess.processName;
      }
    }
    // Returned when no running process entry matches this pid, so the package-name comparison in
    // onCreate is then false.
    return "";
  }

  @Override
  protected String getConfigFileName()
  {
    String configFileName = Logger.isDebugging() ? "config_d.ya" : "config.ya";
    Logger.log(configFileName);
    return configFileName;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();

    // Created before the observers are registered, so it exists before any session notification
    // arrives.
    workThread = new WorkThread("app_work_thread");

    Logger.log("------------------ Application onCreate -------------------" + getCurrentProcessName() + ":" +
        android.os.Process.myPid());

    HSGlobalNotificationCenter.addObserver("hs.app.session.SESSION_START", new SelectionListener()
    {
      @Override
      public void onReceive(final String name, final ResultCallback data)
      {
        sessionActive = true;
      }
    });

    HSGlobalNotificationCenter.addObserver("hs.app.session.SESSION_END", new SelectionListener()
    {
      @Override
      public void onReceive(final String name, final ResultCallback data)
      {
        sessionActive = false;
      }
    });

    if (getCurrentProcessName().equalsIgnoreCase(getPackageName()))
    {

    }
  }

  @Override
  public void onTerminate()
  {
    super.onTerminate();
  }

}
