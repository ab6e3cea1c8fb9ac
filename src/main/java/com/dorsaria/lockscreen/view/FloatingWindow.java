/*
 * Adds itself straight to the WindowManager as a full-screen, translucent overlay and removes
 * itself again. With a non-negative duration, show schedules a timed detach. With a negative
 * duration, it registers a receiver that detaches on screen-off, or on a close-system-dialogs
 * broadcast whose reason is "homekey". The attached flag makes repeated show or detach calls
 * no-ops, and detach cancels any pending timed detach.
 */
package com.dorsaria.lockscreen.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.tormerio.commons.utils.HSLog;

public class FloatingWindow extends RelativeLayout {
    protected WindowManager.LayoutParams layoutParams;
    protected WindowManager windowManager;
    protected int systemUiVisibility;
    protected boolean attached;
    protected Handler handler;
    private BroadcastReceiver screenReceiver;
    private Runnable detachRunnable;

    public FloatingWindow(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.handler = new Handler();
        this.screenReceiver = new BroadcastReceiver()
        {
            public void onReceive(Context receiverContext, Intent intent)
            {
                HSLog.d("onReceive(), screen broadcast receiver, intent action = " + intent.getAction());
                if ("android.intent.action.SCREEN_OFF".equals(intent.getAction()))
                    FloatingWindow.this.detach();
                else if ("android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(intent.getAction()))
                {
                    String reason = intent.getStringExtra("reason");
                    HSLog.d("ACTION_CLOSE_SYSTEM_DIALOGS, reason = " + reason);
                    if (reason != null)
                        if (reason.equals("homekey"))
                            FloatingWindow.this.detach();
                }

            }

        };
        // Sizes of -1 are MATCH_PARENT and format -3 is PixelFormat.TRANSLUCENT; type 2002 is
        // TYPE_PHONE and flag 1024 is FLAG_FULLSCREEN.
        this.layoutParams = new WindowManager.LayoutParams();
        this.layoutParams.width = -1;
        this.layoutParams.height = -1;
        this.layoutParams.format = -3;
        WindowManager.LayoutParams params = this.layoutParams;
        params.type = 2002;
        params = this.layoutParams;
        params.flags |= 1024;
        // Taken from the application context, so this manager is not tied to any one activity.
        this.windowManager = ((WindowManager)context.getApplicationContext().getSystemService("window"));
    }





    public void detach()
    {
        // Pending callbacks are removed even when not attached, so a timed detach scheduled
        // earlier cannot fire after a manual detach.
        this.handler.removeCallbacks(this.detachRunnable);
        if (!this.attached)
            return;
        this.windowManager.removeView(this);
        this.attached = false;
        try
        {
            getContext().unregisterReceiver(this.screenReceiver);
        }
        catch (IllegalArgumentException e)
        {
            // The receiver is only registered when shown without a timeout.
        }
    }

    /**
     * The duration is in milliseconds. A duration of 0 detaches on the next pass of the handler's
     * queue, and a negative one keeps the window until a screen broadcast arrives.
     */
    public void show(final long duration)
    {
        try
        {
            if (!this.attached)
            {
                setSystemUiVisibility(this.systemUiVisibility);

                // addView can throw when the overlay cannot be added. attached is set only after
                // it returns, so a failed add leaves the window marked detached.
                this.windowManager.addView(this, this.layoutParams);
                this.attached = true;
                if (duration >= 0L)
                    handler.postDelayed(this.detachRunnable = new Runnable()
                    {
                        public void run()
                        {
                            FloatingWindow.this.detach();
                        }
                    }
                            , duration);
                else
                {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("android.intent.action.SCREEN_OFF");
                    filter.addAction("android.intent.action.USER_PRESENT");
                    filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
                    getContext().registerReceiver(this.screenReceiver, filter);
                }
            }
        }
        catch (SecurityException|WindowManager.BadTokenException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * A delayed show is not tracked, so detach does not cancel it; the window appears once the
     * delay elapses.
     */
    public void showAfterDelay(long delay, long duration)
    {
        if (delay <= 0L)
            show(duration);
        else
            handler.postDelayed(new Runnable()
            {
                public void run()
                {
                    FloatingWindow.this.show(duration);
                }
            }
                    , delay);
    }

    /**
     * Calls super directly to clear both listeners in the base view.
     */
    public void clearListeners()
    {
        super.setOnTouchListener(null);
        super.setOnKeyListener(null);
    }

    /**
     * Reports attachment to the window manager rather than the usual view visibility.
     */
    public boolean isShown()
    {
        return this.attached;
    }

    public void setOnKeyListener(View.OnKeyListener keyListener)
    {
        super.setOnKeyListener(keyListener);
    }

    public void setOnTouchListener(View.OnTouchListener touchListener)
    {
        super.setOnTouchListener(touchListener);
    }
}
