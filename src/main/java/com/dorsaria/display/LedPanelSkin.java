/*
 * Loads the artwork and placement numbers for one LED panel layout into a mutable holder whose
 * public fields drawing code reads. Each loadLayoutN decodes the background, indicator, ten
 * digits, SOS, switch, knob and knob shadow bitmaps with the caller's BitmapFactory.Options. It
 * then assigns literal positions and sizes and writes panelPadding, panelHeight and panelOffset
 * into AppSettings. Layouts 8, 9, 11 and 12 resolve background and digit drawables by name through
 * resolveDrawableId, so compactLayout, fixed when the instance is built, can pick the "_c" artwork
 * and alternate digit placement. Layouts 4 and 6 ignore it. AppSettings.maxLevel must be set
 * before a loader runs, because layouts 4 to 9 read it for panelHeight.
 */
package com.dorsaria.display;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tormerio.app.framework.HSApplication;
import com.dorsaria.charging.ChargingHelper;
import com.dorsaria.ledflashlight.panel.R;

public final class LedPanelSkin {
	
	/**
	 * Every bitmap field is null until a loader runs; each loader assigns all fifteen bitmap
	 * fields, replacing the previous layout's set.
	 */
	public Bitmap backgroundBitmap;
	public Bitmap indicatorBitmap;
	public float indicatorX;
	public float indicatorY;
	public int indicatorWidth;
	public int indicatorHeight;
	public Bitmap knobBitmap;
	public Bitmap knobShadowBitmap;
	/**
	 * Every loader sets the knob values together. knobMaxY always equals knobCenterY, and
	 * knobTravel, knobOffsetX and knobOffsetY are reset to 0 so nothing from an earlier layout
	 * carries over.
	 */
	public float knobMinY;
	public float knobMaxY;
	public float knobRadius;
	public float knobTravel;
	public float knobLimitY;
	public float knobOffsetX;
	public float knobOffsetY;
	public float knobCenterY;
	public Bitmap switchBitmap;
	public float switchX;
	public float switchY;
	public int switchWidth;
	public int switchHeight;
	public Bitmap digit0Bitmap;
	public Bitmap digit1Bitmap;
	public Bitmap digit2Bitmap;
	public Bitmap digit3Bitmap;
	public Bitmap digit4Bitmap;
	public Bitmap digit5Bitmap;
	public Bitmap digit6Bitmap;
	public Bitmap digit7Bitmap;
	public Bitmap digit8Bitmap;
	public Bitmap digit9Bitmap;
	public Bitmap sosBitmap;
	public float digitStartX;
	public float digitStartY;
	public int digitGap;
	public int digitOffsetY;
	public float digitWidth;
	/**
	 * digitHeight, digitOffsetX and digitCount are not assigned by any loader in this class and
	 * stay 0.
	 */
	public float digitHeight;
	public float digitOffsetX;
	public int digitCount;
	/**
	 * These are fixed per instance; no loader changes them.
	 */
	public final int frameMargin = 8;
	public final int frameInset = 0;
	/**
	 * Apart from compactLayout, the fields from here to glowY are not assigned by any loader in
	 * this class, so they stay 0.
	 */
	public float frameX;
	public float frameY;
	public float frameColumns;
	public float frameRows;
	/**
	 * Evaluated once from ChargingHelper.isCompassAvailable() when the instance is constructed.
	 * resolveDrawableId and the layout 8 to 12 loaders read it on every call, so assigning it
	 * later affects only later loads, not bitmaps already decoded.
	 */
	public boolean compactLayout = ChargingHelper.isCompassAvailable();
	public float digitFrameWidth;
	public float digitFrameHeight;
	public float digitSpacing;
	public int labelWidth;
	public int labelHeight;
	public float digitScale;
	public float panelLeft;
	public int panelTop;
	public int glowAlpha;
	public int glowRadius;
	public int glowX;
	public int glowY;

	// Prefers the "_c" drawable variant when compactLayout is set, else the base drawable.
	public final int resolveDrawableId(Resources res, String baseName) {
		// Example: with compactLayout set, "panel_led_bg_8" is looked up first as
		// "panel_led_bg_8_c".
		String candidate = (this.compactLayout) ? (baseName + "_c") : baseName;
		int id = res.getIdentifier(candidate, "drawable", HSApplication.getAppContext().getPackageName());
		// getIdentifier returns 0 when no drawable has that name, which triggers the retry with
		// the base name; if the base name is missing as well, 0 is returned.
		if (id == 0) {
			id = res.getIdentifier(baseName, "drawable", HSApplication.getAppContext().getPackageName());
		}
		return id;
	}

	/**
	 * True only for maxLevel 10, the starting value in AppSettings. Loaders use it to choose
	 * between two panel heights, so maxLevel must be set before a loader runs.
	 */
	public static boolean isDefaultLayout() {
		return AppSettings.maxLevel == 10;
	}

	/**
	 * Uses fixed R.drawable ids throughout, so compactLayout has no effect on this layout's
	 * artwork or placement.
	 */
	public final void loadLayout4(final Resources res, final BitmapFactory.Options bmpOptions) {
		backgroundBitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_bg_4, bmpOptions);

		indicatorBitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_indicator_4, bmpOptions);
		indicatorX = 142.0f;
		indicatorY = 249.0f;
		indicatorWidth = 38;
		indicatorHeight = 37;

		digit0Bitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_num_0_4, bmpOptions);
		digit1Bitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_num_1_4, bmpOptions);
		digit2Bitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_num_2_4, bmpOptions);
		digit3Bitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_num_3_4, bmpOptions);
		digit4Bitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_num_4_4, bmpOptions);
		digit5Bitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_num_5_4, bmpOptions);
		digit6Bitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_num_6_4, bmpOptions);
		digit7Bitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_num_7_4, bmpOptions);
		digit8Bitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_num_8_4, bmpOptions);
		digit9Bitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_num_9_4, bmpOptions);
		sosBitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_num_sos_4, bmpOptions);

		digitStartX = 151.0f;
		digitStartY = 126.0f;
		digitGap = 17;
		digitOffsetY = 24;
		digitWidth = 142.0f;

		switchBitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_switch_4, bmpOptions);
		// Switch sizes grow through the layouts: 92 by 151 here, 140 by 196 in layout 6, 155 by
		// 254 in layouts 8 and 9, and 211 by 331 in layouts 11 and 12.
		switchX = 113.0f;
		switchY = 240.0f;
		switchWidth = 92;
		switchHeight = 151;

		knobBitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_knob_4, bmpOptions);
		knobShadowBitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_knob_shadow_4, bmpOptions);
		// The knob numbers change together across layouts. knobRadius is 90 here against 137, 151
		// and 223 in layouts 6, 8 and 9, and 11 and 12, with knobMinY and knobCenterY rising
		// alongside.
		knobLimitY = -667.0f;
		knobTravel = 0.0f;
		knobMaxY = 320.0f;
		knobRadius = 90.0f;
		knobMinY = 91.0f;
		knobCenterY = 320.0f;
		knobOffsetX = 0.0f;
		knobOffsetY = 0.0f;

		AppSettings.panelPadding = 36;
		// panelHeight is 364 when AppSettings.maxLevel is 10 and 328 otherwise; padding and offset
		// do not depend on maxLevel.
		AppSettings.panelHeight = (isDefaultLayout() ? 364 : 328);
		AppSettings.panelOffset = -66;
	}

	/**
	 * Like loadLayout4, every drawable is a fixed R.drawable id with the _6 suffix, so
	 * compactLayout is ignored.
	 */
	public final void loadLayout6(final Resources res, final BitmapFactory.Options bmpOptions) {
		backgroundBitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_bg_6, bmpOptions);

		indicatorBitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_indicator_6, bmpOptions);
		indicatorX = 204.0f;
		indicatorY = 318.0f;
		indicatorWidth = 55;
		indicatorHeight = 55;

		digit0Bitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_num_0_6, bmpOptions);
		digit1Bitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_num_1_6, bmpOptions);
		digit2Bitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_num_2_6, bmpOptions);
		digit3Bitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_num_3_6, bmpOptions);
		digit4Bitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_num_4_6, bmpOptions);
		digit5Bitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_num_5_6, bmpOptions);
		digit6Bitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_num_6_6, bmpOptions);
		digit7Bitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_num_7_6, bmpOptions);
		digit8Bitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_num_8_6, bmpOptions);
		digit9Bitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_num_9_6, bmpOptions);
		sosBitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_num_sos_6, bmpOptions);

		digitStartX = 218.0f;
		digitStartY = 176.0f;
		digitGap = 22;
		digitOffsetY = 31;
		digitWidth = 203.0f;

		switchBitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_switch_6, bmpOptions);
		switchX = 159.0f;
		switchY = 301.0f;
		switchWidth = 140;
		switchHeight = 196;

		knobBitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_knob_6, bmpOptions);
		knobShadowBitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_knob_shadow_6, bmpOptions);
		// knobRadius 137 and knobMinY 151 sit between layout 4's 90 and 91 and layout 8's 151 and
		// 167.
		knobLimitY = -1105.0f;
		knobTravel = 0.0f;
		knobMaxY = 480.0f;
		knobRadius = 137.0f;
		knobMinY = 151.0f;
		knobCenterY = 480.0f;
		knobOffsetX = 0.0f;
		knobOffsetY = 0.0f;

		AppSettings.panelPadding = 56;
		// 573 for maxLevel 10, else 511; panelOffset stays -66 as in layout 4, while padding rises
		// to 56.
		AppSettings.panelHeight = (isDefaultLayout() ? 573 : 511);
		AppSettings.panelOffset = -66;
	}

	/**
	 * Background and digit bitmaps go through resolveDrawableId and may come from _c variants. The
	 * indicator, SOS, switch and knob drawables are fixed ids and are the same in both modes.
	 */
	public final void loadLayout8(final Resources res, final BitmapFactory.Options bmpOptions) {
		backgroundBitmap = BitmapFactory.decodeResource(res,
				resolveDrawableId(res, "panel_led_bg_8"), bmpOptions);

		new StringBuilder("background bmps's width is:")
				.append(this.backgroundBitmap.getWidth()).append(", height is:")
				.append(this.backgroundBitmap.getHeight());

		// This indicator artwork is layout 8's own and is shared with loadLayout9.
		indicatorBitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_indicator_8, bmpOptions);
		indicatorX = 211.0f;
		indicatorY = (this.compactLayout ? 436.0f : 436.0f);
		indicatorWidth = 61;
		indicatorHeight = 61;

		digit0Bitmap = BitmapFactory.decodeResource(res,
				resolveDrawableId(res, "panel_led_num_0_8"), bmpOptions);
		digit1Bitmap = BitmapFactory.decodeResource(res,
				resolveDrawableId(res, "panel_led_num_1_8"), bmpOptions);
		digit2Bitmap = BitmapFactory.decodeResource(res,
				resolveDrawableId(res, "panel_led_num_2_8"), bmpOptions);
		digit3Bitmap = BitmapFactory.decodeResource(res,
				resolveDrawableId(res, "panel_led_num_3_8"), bmpOptions);
		digit4Bitmap = BitmapFactory.decodeResource(res,
				resolveDrawableId(res, "panel_led_num_4_8"), bmpOptions);
		digit5Bitmap = BitmapFactory.decodeResource(res,
				resolveDrawableId(res, "panel_led_num_5_8"), bmpOptions);
		digit6Bitmap = BitmapFactory.decodeResource(res,
				resolveDrawableId(res, "panel_led_num_6_8"), bmpOptions);
		digit7Bitmap = BitmapFactory.decodeResource(res,
				resolveDrawableId(res, "panel_led_num_7_8"), bmpOptions);
		digit8Bitmap = BitmapFactory.decodeResource(res,
				resolveDrawableId(res, "panel_led_num_8_8"), bmpOptions);
		digit9Bitmap = BitmapFactory.decodeResource(res,
				resolveDrawableId(res, "panel_led_num_9_8"), bmpOptions);
		sosBitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_num_sos_8, bmpOptions);

		// compactLayout shifts the digit block. Compact gives start 215,183, gap 48 and offset 28;
		// otherwise it is 228,211, gap 24 and offset 35.
		digitStartX = (this.compactLayout ? 215.0f : 228.0f);
		digitStartY = (this.compactLayout ? 183.0f : 211.0f);
		digitGap = (this.compactLayout ? 48 : 24);
		digitOffsetY = (this.compactLayout ? 28 : 35);
		digitWidth = 215.0f;

		switchBitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_switch_8, bmpOptions);
		switchX = 163.0f;
		switchY = 417.0f;
		switchWidth = 155;
		switchHeight = 254;

		knobBitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_knob_8, bmpOptions);
		knobShadowBitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_knob_shadow_8, bmpOptions);
		// Layouts 8 and 9 write identical knob values, so switching between them leaves the knob
		// unchanged.
		knobLimitY = -1106.0f;
		knobTravel = 0.0f;
		knobMaxY = 480.0f;
		knobRadius = 151.0f;
		knobMinY = 167.0f;
		knobCenterY = 480.0f;
		knobOffsetX = 0.0f;
		knobOffsetY = 0.0f;

		AppSettings.panelPadding = 56;
		// 575 for maxLevel 10, else 511; offset -108 is more negative than the -66 of layouts 4
		// and 6.
		AppSettings.panelHeight = (isDefaultLayout() ? 575 : 511);
		AppSettings.panelOffset = -108;
	}

	/**
	 * Reuses every layout 8 drawable except the background, which is resolved from panel_led_bg_9.
	 * Compared with loadLayout8, it moves the indicator to y 469 and the switch to 162,452, keeps
	 * digitOffsetY at 35 even in compact mode, and writes panelHeight 574 or 511 and panelOffset
	 * -105.
	 */
	public final void loadLayout9(final Resources res, final BitmapFactory.Options bmpOptions) {
		backgroundBitmap = BitmapFactory.decodeResource(res,
				resolveDrawableId(res, "panel_led_bg_9"), bmpOptions);

		new StringBuilder("background bmps's width is:")
				.append(this.backgroundBitmap.getWidth()).append(", height is:")
				.append(this.backgroundBitmap.getHeight());

		indicatorBitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_indicator_8, bmpOptions);
		indicatorX = 211.0f;
		indicatorY = (this.compactLayout ? 469.0f : 469.0f);
		indicatorWidth = 61;
		indicatorHeight = 61;

		digit0Bitmap = BitmapFactory.decodeResource(res,
				resolveDrawableId(res, "panel_led_num_0_8"), bmpOptions);
		digit1Bitmap = BitmapFactory.decodeResource(res,
				resolveDrawableId(res, "panel_led_num_1_8"), bmpOptions);
		digit2Bitmap = BitmapFactory.decodeResource(res,
				resolveDrawableId(res, "panel_led_num_2_8"), bmpOptions);
		digit3Bitmap = BitmapFactory.decodeResource(res,
				resolveDrawableId(res, "panel_led_num_3_8"), bmpOptions);
		digit4Bitmap = BitmapFactory.decodeResource(res,
				resolveDrawableId(res, "panel_led_num_4_8"), bmpOptions);
		digit5Bitmap = BitmapFactory.decodeResource(res,
				resolveDrawableId(res, "panel_led_num_5_8"), bmpOptions);
		digit6Bitmap = BitmapFactory.decodeResource(res,
				resolveDrawableId(res, "panel_led_num_6_8"), bmpOptions);
		digit7Bitmap = BitmapFactory.decodeResource(res,
				resolveDrawableId(res, "panel_led_num_7_8"), bmpOptions);
		digit8Bitmap = BitmapFactory.decodeResource(res,
				resolveDrawableId(res, "panel_led_num_8_8"), bmpOptions);
		digit9Bitmap = BitmapFactory.decodeResource(res,
				resolveDrawableId(res, "panel_led_num_9_8"), bmpOptions);
		sosBitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_num_sos_8, bmpOptions);

		digitStartX = (this.compactLayout ? 215.0f : 228.0f);
		digitStartY = (this.compactLayout ? 183.0f : 211.0f);
		digitGap = (this.compactLayout ? 48 : 24);
		// Unlike loadLayout8, this value does not depend on compactLayout, so compact mode pairs
		// the compact start and gap with offset 35.
		digitOffsetY = 35;
		digitWidth = 215.0f;

		switchBitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_switch_8, bmpOptions);
		switchX = 162.0f;
		switchY = 452.0f;
		switchWidth = 155;
		switchHeight = 254;

		knobBitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_knob_8, bmpOptions);
		knobShadowBitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_knob_shadow_8, bmpOptions);
		knobLimitY = -1106.0f;
		knobTravel = 0.0f;
		knobMaxY = 480.0f;
		knobRadius = 151.0f;
		knobMinY = 167.0f;
		knobCenterY = 480.0f;
		knobOffsetX = 0.0f;
		knobOffsetY = 0.0f;

		AppSettings.panelPadding = 56;
		AppSettings.panelHeight = (isDefaultLayout() ? 574 : 511);
		AppSettings.panelOffset = -105;
	}

	/**
	 * Resolves its own background, panel_led_bg_11, but takes the digits, indicator, SOS, switch
	 * and knob from the _12 drawables shared with loadLayout12.
	 */
	public final void loadLayout11(final Resources res, final BitmapFactory.Options bmpOptions) {
		backgroundBitmap = BitmapFactory.decodeResource(res,
				resolveDrawableId(res, "panel_led_bg_11"), bmpOptions);

		new StringBuilder("background bmps's width is:")
				.append(this.backgroundBitmap.getWidth()).append(", height is:")
				.append(this.backgroundBitmap.getHeight());

		indicatorBitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_indicator_12, bmpOptions);
		indicatorX = 320.0f;
		indicatorY = (this.compactLayout ? 699.0f : 699.0f);
		indicatorWidth = 82;
		indicatorHeight = 82;

		digit0Bitmap = BitmapFactory.decodeResource(res,
				resolveDrawableId(res, "panel_led_num_0_12"), bmpOptions);
		digit1Bitmap = BitmapFactory.decodeResource(res,
				resolveDrawableId(res, "panel_led_num_1_12"), bmpOptions);
		digit2Bitmap = BitmapFactory.decodeResource(res,
				resolveDrawableId(res, "panel_led_num_2_12"), bmpOptions);
		digit3Bitmap = BitmapFactory.decodeResource(res,
				resolveDrawableId(res, "panel_led_num_3_12"), bmpOptions);
		digit4Bitmap = BitmapFactory.decodeResource(res,
				resolveDrawableId(res, "panel_led_num_4_12"), bmpOptions);
		digit5Bitmap = BitmapFactory.decodeResource(res,
				resolveDrawableId(res, "panel_led_num_5_12"), bmpOptions);
		digit6Bitmap = BitmapFactory.decodeResource(res,
				resolveDrawableId(res, "panel_led_num_6_12"), bmpOptions);
		digit7Bitmap = BitmapFactory.decodeResource(res,
				resolveDrawableId(res, "panel_led_num_7_12"), bmpOptions);
		digit8Bitmap = BitmapFactory.decodeResource(res,
				resolveDrawableId(res, "panel_led_num_8_12"), bmpOptions);
		digit9Bitmap = BitmapFactory.decodeResource(res,
				resolveDrawableId(res, "panel_led_num_9_12"), bmpOptions);
		sosBitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_num_sos_12, bmpOptions);

		// Compact mode starts the digits at 322,302 instead of 344,370; gap 33 and offset 48 are
		// the same in both modes.
		digitStartX = (this.compactLayout ? 322.0f : 344.0f);
		digitStartY = (this.compactLayout ? 302.0f : 370.0f);
		digitGap = 33;
		digitOffsetY = 48;
		digitWidth = 322.0f;

		switchBitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_switch_12, bmpOptions);
		switchX = 253.0f;
		switchY = 675.0f;
		switchWidth = 211;
		switchHeight = 331;

		knobBitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_knob_12, bmpOptions);
		knobShadowBitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_knob_shadow_12, bmpOptions);
		knobLimitY = -1180.0f;
		knobTravel = 0.0f;
		knobMaxY = 720.0f;
		knobRadius = 223.0f;
		// knobMinY is 248 here and 507 in loadLayout12. The other numeric differences between the
		// two layouts are indicatorY 699 vs 767, switchY 675 vs 745 and panelOffset -160 vs -230.
		knobMinY = 248.0f;
		knobCenterY = 720.0f;
		knobOffsetX = 0.0f;
		knobOffsetY = 0.0f;

		AppSettings.panelPadding = 83;
		// Fixed at 830 whatever maxLevel is, because layouts 11 and 12 do not call
		// isDefaultLayout.
		AppSettings.panelHeight = 830;
		AppSettings.panelOffset = -160;
	}

	/**
	 * Uses the same drawables and digit placement as loadLayout11, apart from the background,
	 * which comes from panel_led_bg_12; only the vertical placements and panelOffset differ.
	 */
	public final void loadLayout12(final Resources res, final BitmapFactory.Options bmpOptions) {
		backgroundBitmap = BitmapFactory.decodeResource(res,
				resolveDrawableId(res, "panel_led_bg_12"), bmpOptions);

		new StringBuilder("background bmps's width is:")
				.append(this.backgroundBitmap.getWidth()).append(", height is:")
				.append(this.backgroundBitmap.getHeight());

		indicatorBitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_indicator_12, bmpOptions);
		indicatorX = 320.0f;
		indicatorY = (this.compactLayout ? 767.0f : 767.0f);
		indicatorWidth = 82;
		indicatorHeight = 82;

		digit0Bitmap = BitmapFactory.decodeResource(res,
				resolveDrawableId(res, "panel_led_num_0_12"), bmpOptions);
		digit1Bitmap = BitmapFactory.decodeResource(res,
				resolveDrawableId(res, "panel_led_num_1_12"), bmpOptions);
		digit2Bitmap = BitmapFactory.decodeResource(res,
				resolveDrawableId(res, "panel_led_num_2_12"), bmpOptions);
		digit3Bitmap = BitmapFactory.decodeResource(res,
				resolveDrawableId(res, "panel_led_num_3_12"), bmpOptions);
		digit4Bitmap = BitmapFactory.decodeResource(res,
				resolveDrawableId(res, "panel_led_num_4_12"), bmpOptions);
		digit5Bitmap = BitmapFactory.decodeResource(res,
				resolveDrawableId(res, "panel_led_num_5_12"), bmpOptions);
		digit6Bitmap = BitmapFactory.decodeResource(res,
				resolveDrawableId(res, "panel_led_num_6_12"), bmpOptions);
		digit7Bitmap = BitmapFactory.decodeResource(res,
				resolveDrawableId(res, "panel_led_num_7_12"), bmpOptions);
		digit8Bitmap = BitmapFactory.decodeResource(res,
				resolveDrawableId(res, "panel_led_num_8_12"), bmpOptions);
		digit9Bitmap = BitmapFactory.decodeResource(res,
				resolveDrawableId(res, "panel_led_num_9_12"), bmpOptions);
		sosBitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_num_sos_12, bmpOptions);

		// Identical to loadLayout11's digit block, so both layouts share the same compact and
		// standard digit positions.
		digitStartX = (this.compactLayout ? 322.0f : 344.0f);
		digitStartY = (this.compactLayout ? 302.0f : 370.0f);
		digitGap = 33;
		digitOffsetY = 48;
		digitWidth = 322.0f;

		switchBitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_switch_12, bmpOptions);
		switchX = 253.0f;
		switchY = 745.0f;
		switchWidth = 211;
		switchHeight = 331;

		knobBitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_knob_12, bmpOptions);
		knobShadowBitmap = BitmapFactory.decodeResource(res,
				R.drawable.panel_led_knob_shadow_12, bmpOptions);
		knobLimitY = -1180.0f;
		knobTravel = 0.0f;
		knobMaxY = 720.0f;
		knobRadius = 223.0f;
		// The span from knobMinY to knobMaxY is 213 here (720 minus 507), against 472 in
		// loadLayout11.
		knobMinY = 507.0f;
		knobCenterY = 720.0f;
		knobOffsetX = 0.0f;
		knobOffsetY = 0.0f;

		AppSettings.panelPadding = 83;
		AppSettings.panelHeight = 830;
		// -230 is the most negative offset any loader writes.
		AppSettings.panelOffset = -230;
	}
	
}
