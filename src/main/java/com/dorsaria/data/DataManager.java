/*
 * Holds mutable process-wide state as public static fields, plus one lookup that turns an index
 * into a time value. None of the fields are final or synchronized, so every class shares one copy
 * of each, and any of them can overwrite a value that others read later.
 */
package com.dorsaria.data;

public class DataManager {
    /**
     * These ratio values are mutable statics, so any writer changes them for every later reader.
     */
    public static float f43 = 1.33f;
    public static float f53 = 1.67f;
    public static float f95 = 1.8f;
    public static float f32 = 1.5f;
    public static float f169 = 1.78f;
    public static float f1184to720 = 1.64f;

    public static int lFrequency = 0;
    public static int lSoundState = 1;
    public static int lLightState = -1;
    public static int lLightStateStart = 1;
    public static int lLightStateExit = 1;
    public static boolean isLighting = false;
    public static long lStartTime = 0;
    public static long lEndTime = 0;
    public static boolean bShowAlert = false;
    public static boolean bUseThread = false;
    public static boolean bInitEnd = false;
    public static boolean lNewuser = false;
    public static int lRunTimes = 0;
    public static String DORSARIA_RUN_TIMES = "dorsaria_run_times";
    public static int lRunAlertState = 1;
    public static String DORSARIA_RUN_ALERT_STATE = "dorsaria_run_alert_state";
    /**
     * lUserLCDTips and lLightState start at -1, unlike the 0 and 1 defaults of the other int state
     * fields.
     */
    public static int lUserLCDTips = -1;
    public static String DORSARIA_LCD_TIPS = "dorsaria_lcd_tips";
    public static boolean bUserLCDTips = false;
    public static boolean START_LIGHTING_MARK = true;
    public static boolean START_LIGHTING_WAITING = false;
    public static int lUnitDistance;

    public static int lScrollMoveDistance;
    public static int lSwitchMoveDistance;

    /**
     * Index 0 gives 0. Indexes 1 to 9 give 1000 minus 100 per step, so 3 gives 700 and 9 gives
     * 100. Any other index, including a negative one, falls to the default of 100.
     */
    public static long getFrequencyByIndex(int lIndex) {
        long lTime;
        switch (lIndex) {
            case 0:
                lTime = 0;
                break;
            case 1:
                lTime = 900;
                break;
            case 2:
                lTime = 800;
                break;
            case 3:
                lTime = 700;
                break;
            case 4:
                lTime = 600;
                break;
            case 5:
                lTime = 500;
                break;
            case 6:
                lTime = 400;
                break;
            case 7:
                lTime = 300;
                break;
            case 8:
                lTime = 200;
                break;
            case 9:
                lTime = 100;
                break;
            default:
                lTime = 100;
                break;
        }
        return lTime;
    }
    /**
     * These strings start as null, so readers must handle null until something assigns them.
     */
    public static String strInnerActivekey = null;
    public static String strNexageDCN = null;
    public static String strNexageMediaURL = null;
    public static int fromWidget = 0;
    public static String WIDGET_RESTART_TIME = "widget_restart_time";

    public static boolean isAlertDownload = false;
    public static boolean isRemoteDownload = false;
    public static boolean isShowExitAlert = false;

    /**
     * 是否支持事件捕获.
     */
    public static boolean isSupportHomeKeyPressed = false;
}
