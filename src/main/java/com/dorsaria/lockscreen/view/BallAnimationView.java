/*
 * Hosts a single wave view inside a vertical layout that fills its parent, and pushes that view
 * down with a top margin so its top sits at the given percentage of the layout's height.
 * setProgress chooses a fill color, either by fixed thresholds or by blending between two
 * reference progress values. It hands the value and color to the wave view, then recomputes the
 * margin. Progress survives state saving through SavedState. The margin is recomputed again when
 * the window gains focus, because getHeight() is zero before the first layout.
 */
package com.dorsaria.lockscreen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorsaria.ledflashlight.panel.R;

public class BallAnimationView extends LinearLayout {
    /**
     * Writes progress after the superclass state, and the parcel constructor reads it back in that
     * same order; the two must stay in step.
     */
    private static class SavedState extends BaseSavedState {
        public static final Creator<SavedState> CREATOR = new Creator() {
            public SavedState createFromParcel(final Parcel source) {
                return new SavedState(source);
            }

            public SavedState[] newArray(final int size) {
                return new SavedState[size];
            }
        };
        int progress;

        private SavedState(final Parcel source) {
            super(source);
            this.progress = source.readInt();
        }

        SavedState(final Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(final Parcel parcel, final int flags) {
            super.writeToParcel(parcel, flags);
            parcel.writeInt(this.progress);
        }
    }

    private BallWaveView waveView;
    private int progress;
    private int greenColor;
    private int orangeColor;
    private int redColor;

    public BallAnimationView(Context context) {
        this(context, null);
    }

    public BallAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BallAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Default wave: 3 dp size, amplitude 1.0, wavelength 0.1 and color -65536, which is the
        // ARGB value of Color.RED.
        this(context, attrs, defStyleAttr, dp2px(context, 3.0F), 1.0F, 0.1F, -65536);
    }

    /**
     * The three colors are loaded first because setProgress at the end reads them through
     * colorForProgress. The wave view is configured, prepared and started before it is added.
     */
    private BallAnimationView(Context context, AttributeSet attrs, int defStyleAttr, int waveSize, float amplitude, float wavelength, int waveColor) {
        super(context, attrs, defStyleAttr);
        this.redColor = getResources().getColor(R.color.clean_app_red);
        this.orangeColor = getResources().getColor(R.color.clean_app_orange);
        this.greenColor = getResources().getColor(R.color.clean_app_green);
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(-1, -1));
        this.progress = 80;
        this.waveView = new BallWaveView(context, null);
        this.waveView.setWaveParams(waveSize, amplitude, wavelength);
        this.waveView.setWaveColor(waveColor);
        this.waveView.prepare();
        this.waveView.startWave();
        addView(this.waveView);
        setProgress(this.progress);
    }

    /**
     * Thresholds: below 40 is green, 40 to 79 is orange, 80 and above is red. For example, 39
     * gives green, 40 gives orange and 80 gives red, and any negative value gives green.
     */
    private int colorForProgress(final int value) {
        int color;
        if (value < 40) {
            color = this.greenColor;
        } else if (value < 80) {
            color = this.orangeColor;
        } else {
            color = this.redColor;
        }
        return color;
    }

    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 3 dp at density 2.75 gives 8.25 + 0.5 = 8.75, which
        // truncates to 8.
        return (int) (dpValue * scale + 0.5f);
    }

    private void updateTopMargin() {
        // The margin is the unfilled share of the height: progress 25 at height 400 gives 400 *
        // 0.75 = 300 px, so the wave covers the bottom quarter.
        final int topMargin = (int) (getHeight() * (1.0F - progress / 100.0F));
        final ViewGroup.LayoutParams layoutParams = this.waveView.getLayoutParams();
        // The constructor's addView gives the wave view LinearLayout params, so the cast holds;
        // setLayoutParams then requests a new layout with the margin.
        if (layoutParams != null) {
            ((LinearLayout.LayoutParams) layoutParams).topMargin = topMargin;
        }
        this.waveView.setLayoutParams(layoutParams);
    }

    public void startWave() {
        this.waveView.startWave();
    }

    public void stopWave() {
        this.waveView.stopWave();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast expects the state produced by onSaveInstanceState.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        setProgress(savedState.progress);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.progress = this.progress;
        return savedState;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // By the time focus arrives the view has been measured, so this corrects any margin
        // computed while the height was still zero.
        if (hasWindowFocus) {
            updateTopMargin();
        }
    }

    /**
     * When range is non-empty, it must hold at least two entries, read as start and end for
     * blending.
     */
    public void setProgress(final int value, final int... range) {
        int color;
        if (range.length == 0) {
            color = this.colorForProgress(value);
        } else {
            color = this.blendColors(value, range[0], range[1]);
        }
        // Only the stored copy is capped at 100; the wave view receives the value unchanged.
        progress = value <= 100 ? value : 100;
        waveView.setProgress(value);
        waveView.setProgressColor(color);
        updateTopMargin();
    }

    // Interpolates between the colors of the start and end progress values.
    private int blendColors(final int value, final int start, final int end) {
        // When both endpoints fall in the same color band, that color is returned as is. A
        // different color therefore implies start != end, so the division below never divides by
        // zero.
        final int startColorForProgress = this.colorForProgress(start);
        int endColor = this.colorForProgress(end);
        int startColor = startColorForProgress;
            if (startColorForProgress != endColor) {
                // Limits value to the interval between start and end, in either order.
                final int clamped = Math.max(Math.min(start, end), Math.min(Math.max(start, end), value));
                // A red-to-green span is split at its midpoint and goes through orange. For start
                // 90, end 10 and value 70, 70 > 50, so the blend runs red to orange.
                if (startColorForProgress == this.redColor && endColor == this.greenColor) {
                    if (clamped > (start + end) / 2) {
                        endColor = this.orangeColor;
                    } else {
                        startColor = this.orangeColor;
                    }
                }
                // Per channel, start's color is weighted by (clamped - end) / (start - end) and
                // end's color by (start - clamped) / (start - end), using integer arithmetic. For
                // start 90, end 50 and value 70, each weight is 20/40, so each channel is half of
                // each color.
                startColor = Color.rgb((Color.red(startColor) * (clamped - end) / (start - end) + Color.red(endColor) * (start - clamped) / (start - end)), (Color.green(startColor) * (clamped - end) / (start - end) + Color.green(endColor) * (start - clamped) / (start - end)), (Color.blue(startColor) * (clamped - end) / (start - end) + Color.blue(endColor) * (start - clamped) / (start - end)));
            }
            return startColor;
        }

    }
