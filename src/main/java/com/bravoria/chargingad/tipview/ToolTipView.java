/*
 * Builds a tooltip from an inflated layout, with an up pointer and a down pointer around a text
 * container, and places it next to an anchor view inside its parent. setToolTip stores the text,
 * colours and anchor. Positioning waits for the first pre-draw pass, where onPreDraw records the
 * container width as tipWidth, fixes this view's width to it and calls updatePosition. If
 * setToolTip is called after that pass, it positions the tip at once because laidOut is already
 * set. updatePosition puts the tip above the anchor when it fits and below otherwise, and shows
 * the matching pointer. The parent must supply RelativeLayout parameters.
 */
package com.bravoria.chargingad.tipview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravoria.chargingad.R;
import com.bravoria.chargingad.utils.ScreenUtils;

public class ToolTipView extends LinearLayout implements View.OnClickListener, ViewTreeObserver.OnPreDrawListener {

    private ImageView pointerUp;
    private ViewGroup container;
    private TextView textView;
    private ImageView pointerDown;

    /**
     * Width of the inner container, measured at the first pre-draw. It stays 0 until then and is
     * used to centre and clamp the horizontal position.
     */
    private int tipWidth;
    /**
     * Set by the first onPreDraw; it tells setToolTip whether sizes are known yet.
     */
    private boolean laidOut;
    private View anchorView;
    private ToolTip tipData;

    public ToolTipView(Context context) {
        super(context);
        initViews();
    }

    /**
     * 初始化各个View
     */
    private void initViews() {
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater.from(getContext()).inflate(R.layout.acb_chargingad_tooltip, this, true);
        pointerUp = (ImageView) findViewById(R.id.tooltip_pointer_up);
        container = (ViewGroup) findViewById(R.id.tooltip_container);
        textView = (TextView) findViewById(R.id.tooltip_text_view);
        pointerDown = (ImageView) findViewById(R.id.tooltip_pointer_down);

        this.setOnClickListener(this);
        // Removed again inside the first onPreDraw, so the width is captured only once.
        getViewTreeObserver().addOnPreDrawListener(this);
    }

    /**
     * 更新tooltip位置
     */
    private void updatePosition() {
        // Needs both an anchor and a parent, because every coordinate is taken relative to the
        // parent's screen position.
        if (anchorView != null && getParent() != null) {
            int[] viewLocation = new int[2];
            anchorView.getLocationOnScreen(viewLocation);

            Rect displayFrame = new Rect();
            anchorView.getWindowVisibleDisplayFrame(displayFrame);

            int[] containerLocation = new int[2];
            ((View) getParent()).getLocationOnScreen(containerLocation);

            int viewWidth = anchorView.getWidth();
            int viewHeight = anchorView.getHeight();
            // Anchor position in the parent's coordinates. Example: anchor at screen x 300, parent
            // at x 20 and anchor width 100 give virtualLeft 280 and pointerX 330.
            int virtualLeft = viewLocation[0] - containerLocation[0];
            int virtualTop = viewLocation[1] - containerLocation[1];
            int pointerX = virtualLeft + viewWidth / 2;

            // Top of the tip when it sits directly above the anchor. A negative value means it
            // would stick out above the parent.
            int topPosition = virtualTop - getHeight();
            int bottomPosition = Math.max(0, virtualTop + viewHeight);
            // Centres the tip on the pointer, clamped at 0. With pointerX 330 and tipWidth 200 the
            // start is 230; with pointerX 50 it would be -50, so it becomes 0.
            int startPosition = Math.max(0, pointerX - tipWidth / 2);

            // Keep tooltip within the right window border
            if (startPosition + tipWidth > displayFrame.right) {
                // Example: with displayFrame.right 400, start 230 and width 200, the start moves
                // to 200 so the tip ends at the frame edge.
                startPosition = displayFrame.right - tipWidth;
            }

            // recalculating start position if it's RTL
            if (ScreenUtils.isRtl()) {
                // In RTL the start becomes a negative offset measured from the right screen edge:
                // screen width 1080, start 200 and tipWidth 200 give -(1080 - 200 - 200) = -680.
                startPosition = -(ScreenUtils.getScreenWidth(getContext()) - startPosition - tipWidth);
            }

            setX(startPosition);
            // pointerX is in parent coordinates. setPointerCenterX subtracts the getX value just
            // set, which gives the arrow offset inside the tip.
            setPointerCenterX(pointerX);

            // upperPosition is true when the tip does not fit above the anchor. In that case the
            // tip goes below and pointerUp is shown; otherwise pointerDown is shown.
            boolean upperPosition = topPosition < 0;
            // add support for pre-Honeycomb android versions
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                // Before Honeycomb, alpha is used instead of visibility, so both pointers keep
                // their layout space.
                ViewCompat.setAlpha(pointerUp, upperPosition ? 1 : 0);
                ViewCompat.setAlpha(pointerDown, upperPosition ? 0 : 1);
            } else {
                pointerUp.setVisibility(upperPosition ? View.VISIBLE : View.GONE);
                pointerDown.setVisibility(upperPosition ? View.GONE : View.VISIBLE);
            }
            int displayedPosition = upperPosition ? bottomPosition : topPosition;

            // Mode 2 sets both translations directly and so applies the vertical placement. Other
            // modes keep only the horizontal setX from above.
            if (tipData.getMode() == 2) {
                ViewCompat.setTranslationY(this, displayedPosition);
                ViewCompat.setTranslationX(this, startPosition);
            }
        }
    }

    /**
     * 用于关闭ToolTip
     */
    public void dismiss() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
            setX(layoutParams.leftMargin);
            setY(layoutParams.topMargin);
            layoutParams.leftMargin = 0;
            layoutParams.topMargin = 0;
            this.setLayoutParams(layoutParams);
        }

        // Only mode 2 removes the view from its parent. For other modes on Honeycomb and later,
        // dismiss leaves the view in place.
        if (tipData.getMode() == 2) {
            if (this.getParent() != null) {
                ViewManager parent = (ViewManager) this.getParent();
                parent.removeView(ToolTipView.this);
            }
        }
    }

    /**
     * Compatibility version for getX() call
     */
    @SuppressLint("NewApi")
    @Override
    public float getX() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? super.getX() : ViewCompat.getX(this);
    }

    /**
     * Compatibility version for getY() call
     */
    @SuppressLint("NewApi")
    @Override
    public float getY() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? super.getY() : ViewCompat.getY(this);
    }

    /**
     * 点击时关闭ToolTip
     *
     * @param view view
     */
    @Override
    public void onClick(View view) {
        dismiss();
    }

    /**
     * 首次绘制前记录宽度并更新位置
     *
     * @return boolean
     */
    @Override
    public boolean onPreDraw() {
        // The listener removes itself first so this runs for the first frame only. Returning true
        // lets that frame draw.
        getViewTreeObserver().removeOnPreDrawListener(this);
        laidOut = true;
        // The container width becomes both tipWidth and this view's fixed layout width.
        tipWidth = container.getWidth();

        // Casts to RelativeLayout parameters, so a parent of any other layout type makes this
        // throw.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ToolTipView.this.getLayoutParams();
        params.width = tipWidth;
        ToolTipView.this.setLayoutParams(params);

        // With no ToolTip yet, positioning waits for setToolTip, which sees laidOut and calls
        // updatePosition.
        if (tipData != null) {
            updatePosition();
        }
        return true;
    }

    /**
     * 设置ToolTip颜色
     *
     * @param color 颜色值
     */
    public void setColor(int color) {
        // MULTIPLY scales each pointer pixel by the colour. Only the pointers are tinted here, not
        // the container.
        pointerUp.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        pointerDown.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * 调整ToolTip箭头
     *
     * @param centerX 箭头中心位置坐标
     */
    public void setPointerCenterX(int centerX) {
        // Both pointers get the same offset, based on the wider of their measured widths. Example:
        // centerX 330, pointer width 20 and tip X 200 give 330 - 10 - 200 = 120 inside the tip.
        int pointerWidth = Math.max(pointerUp.getMeasuredWidth(), pointerDown.getMeasuredWidth());

        ViewCompat.setX(pointerUp, centerX - pointerWidth / 2 - (int) getX());
        ViewCompat.setX(pointerDown, centerX - pointerWidth / 2 - (int) getX());
    }

    /**
     * 为View注册ToolTip
     *
     * @param data ToolTip对象
     */
    public void setToolTip(ToolTip data, View anchorView) {
        this.tipData = data;
        this.anchorView = anchorView;

        // Null text and zero colours count as unset, so the layout's own values stay.
        if (tipData.getText() != null) {
            textView.setText(tipData.getText());
        }

        if (tipData.getTextColor() != 0) {
            textView.setTextColor(tipData.getTextColor());
        }

        if (tipData.getColor() != 0) {
            setColor(tipData.getColor());
        }

        if (laidOut) {
            updatePosition();
        }
    }

    /**
     * Compatibility version for setX() call
     *
     * @param value 位置数据
     */
    @SuppressLint("NewApi")
    @Override
    public void setX(float value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            super.setX(value);
        } else {
            ViewCompat.setX(this, value);
        }
    }

    /**
     * Compatibility version for setY() call
     *
     * @param value 位置数据
     */
    @SuppressLint("NewApi")
    @Override
    public void setY(float value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            super.setY(value);
        } else {
            ViewCompat.setY(this, value);
        }
    }
}
