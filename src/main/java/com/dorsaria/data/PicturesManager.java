/*
 * Holds the decoded bitmaps and pixel rectangles for a flashlight control panel: a background, an
 * indicator, ten digit images, a switch, and a knob strip with its shadow. It also holds positions
 * for a sound button and a matching honeycomb element. The caller picks one of seven load methods
 * for the screen in use. That method decodes a full matching drawable set with the caller's
 * options, writes hard-coded coordinates into the public fields and stores per-layout move
 * distances in static DataManager fields. Callers read the fields directly and get digit images
 * through getBitmapbyIndex; realeseBmps must follow a load, while calSoundHoneyCombPos works on
 * its own from live display metrics.
 */
package com.dorsaria.data;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;

import com.dorsaria.ledflashlight.FlashlightActivity;
import com.dorsaria.ledflashlight.panel.R;

/**
 * Every field is mutable and public, and each bitmap field stays null until a load method runs; a
 * second load simply overwrites the fields without recycling the previous bitmaps.
 */
public class PicturesManager {

	
	/**
	 * The fields below come in groups of a bitmap, an X/Y origin and a W/H size, all in pixels,
	 * and every load method sets each group together, so a group never mixes values from two
	 * layouts.
	 */
	public Bitmap bmpBG;
	public Bitmap bmpIndicator;
	public float indicatorX,indicatorY;
	public int indicatorW,indicatorH;
	/**
	 * The ten digit images sit in separate fields rather than an array, which is why
	 * getBitmapbyIndex needs a switch; all ten share the single numX/numY/numW/numH rectangle.
	 */
	public Bitmap bmpNum0;
	public Bitmap bmpNum1;
	public Bitmap bmpNum2;
	public Bitmap bmpNum3;
	public Bitmap bmpNum4;
	public Bitmap bmpNum5;
	public Bitmap bmpNum6;
	public Bitmap bmpNum7;
	public Bitmap bmpNum8;
	public Bitmap bmpNum9;
	public float numX,numY;
	public int numW,numH;	
	public Bitmap bmpSwitch;
	public float switchX,switchY;
	public int switchW,switchH;	
	/**
	 * Unlike the other groups, the knob sizes are floats, and scrollX starts negative in every
	 * layout (from -667 to -2130), so the strip begins left of x = 0; scrollW always equals
	 * scrollMarkW.
	 */
	public Bitmap bmpScroll;
	public Bitmap bmpScrollMark;
	public float scrollX,scrollY;
	public float scrollW,scrollH;
	public float scrollMarkX,scrollMarkY;
	public float scrollMarkW,scrollMarkH;	
	
	//honeycomb
	public int soundW;
	/**
	 * The sound and honeycomb values are set only by calSoundHoneyCombPos, never by the load
	 * methods, so they keep Java's default of zero until it runs.
	 */
	public int soundH;
	public float soundX;
	public float soundY;
	public float honeyCombX;
	public float honeyCombY;
	/**
	 * These two spacings are fixed constants, unlike the sound sizes, which scale with densityDpi.
	 */
	public final int honeyCombIntervale=8;        //pixel
	public final int honeyCombWidthInterval=0;      //pixel
	
	/**
	 * Recycles each bitmap and then nulls its field. A load method must have run since the last
	 * release: any null field, including every field on a second call in a row, throws
	 * NullPointerException at its recycle call.
	 */
	public void realeseBmps(){
		bmpBG.recycle();
		bmpBG=null;
		bmpIndicator.recycle();
		bmpIndicator=null;
		bmpNum0.recycle();
		bmpNum1.recycle();
		bmpNum2.recycle();
		bmpNum3.recycle();
		bmpNum4.recycle();
		bmpNum5.recycle();
		bmpNum6.recycle();
		bmpNum7.recycle();
		bmpNum8.recycle();
		bmpNum9.recycle();		
		// Once these are null, getBitmapbyIndex returns null for every index until the next load.
		bmpNum0=null;
		bmpNum1=null;
		bmpNum2=null;
		bmpNum3=null;
		bmpNum4=null;
		bmpNum5=null;
		bmpNum6=null;
		bmpNum7=null;
		bmpNum8=null;
		bmpNum9=null;
		bmpScroll.recycle();
		bmpScroll=null;
		bmpScrollMark.recycle();
		bmpScrollMark=null;
	  	bmpSwitch.recycle();
	  	bmpSwitch=null;
	}
	
	/**
	 * Uses the _9 background with the same _8 set as load480t0800 for everything else. Compared
	 * with that method, only the background, indicatorY (469 vs 436), the switch origin (162,452
	 * vs 163,417) and lSwitchMoveDistance (-105 vs -108) differ.
	 */
	public void load480to854(Resources res, BitmapFactory.Options options){
  	  	 bmpBG = BitmapFactory.decodeResource(res, R.drawable.panel_led_bg_9, options);
  	  	 // Logs the decoded size rather than the file size, since decodeResource can scale the
  	  	 // image for the resource density and the given options.
  	  	 Log.d("FlashLightActivity_Test", "background bmps's width is:"+bmpBG.getWidth()+", height is:"+bmpBG.getHeight());
	   bmpIndicator = BitmapFactory.decodeResource(res, R.drawable.panel_led_indicator_8, options);	   
	   indicatorX=211; indicatorY=469;
	   indicatorW=61; indicatorH=61;

	  	  bmpNum0 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_0_8, options);	  
	  	  bmpNum1 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_1_8, options);
	  	  bmpNum2 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_2_8, options);
	  	  bmpNum3 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_3_8, options);
	  	  bmpNum4 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_4_8, options);
	  	  bmpNum5 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_5_8, options);
	  	  bmpNum6 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_6_8, options);
	  	  bmpNum7 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_7_8, options);
	  	  bmpNum8 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_8_8, options);
	  	  bmpNum9 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_9_8, options);	 	
		// The digit rectangle is identical here and in load480t0800, so between these two layouts
		// only parts with a larger Y than the digits move.
		numX=228; numY=211;
		numW=24; numH=35;
	   	 bmpSwitch = BitmapFactory.decodeResource(res, R.drawable.panel_led_switch_8, options);  
	  	 switchX=162; switchY=452;
	  	 switchW=155; switchH=254;
	   	 bmpScroll = BitmapFactory.decodeResource(res, R.drawable.panel_led_knob_8, options);  
	   	 bmpScrollMark = BitmapFactory.decodeResource(res, R.drawable.panel_led_knob_shadow_8, options);  
	    // The shadow (scrollMarkH 167) is slightly taller than the knob strip (scrollH 151), and
	    // both are drawn from the same width of 480.
	    scrollX=-1106; scrollY=0;
	    scrollW=480; scrollH=151;
	    scrollMarkH=167;scrollMarkW=480;
	    scrollMarkX=0;scrollMarkY=0;
	    
	    // These writes go to static DataManager fields shared outside this instance, so the last
	    // load method to run sets them for every reader; 56 and 511 are the same in all three 480
	    // layouts.
	    DataManager.lUnitDistance=56;
		DataManager.lScrollMoveDistance=511;
		
		// lSwitchMoveDistance is negative in every layout, ranging from -66 to -346.
		DataManager.lSwitchMoveDistance=-105;
	  	 
	}
	
    /**
     * Same assets as load480to854 apart from the _8 background, with the indicator at Y 436, the
     * switch at (163,417) and a switch move of -108.
     */
    public void load480t0800(Resources res, BitmapFactory.Options options){
   	  	 bmpBG = BitmapFactory.decodeResource(res, R.drawable.panel_led_bg_8, options);
   	  	 Log.d("FlashLightActivity_Test", "background bmps's width is:"+bmpBG.getWidth()+", height is:"+bmpBG.getHeight());
	   bmpIndicator = BitmapFactory.decodeResource(res, R.drawable.panel_led_indicator_8, options);	   
	   indicatorX=211; indicatorY=436;
	   indicatorW=61; indicatorH=61;

	  	  bmpNum0 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_0_8, options);	  
	  	  bmpNum1 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_1_8, options);
	  	  bmpNum2 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_2_8, options);
	  	  bmpNum3 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_3_8, options);
	  	  bmpNum4 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_4_8, options);
	  	  bmpNum5 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_5_8, options);
	  	  bmpNum6 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_6_8, options);
	  	  bmpNum7 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_7_8, options);
	  	  bmpNum8 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_8_8, options);
	  	  bmpNum9 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_9_8, options);	 	
		numX=228; numY=211;
		numW=24; numH=35;
	   	 bmpSwitch = BitmapFactory.decodeResource(res, R.drawable.panel_led_switch_8, options);  
	  	 switchX=163; switchY=417;
	  	 switchW=155; switchH=254;
	   	 bmpScroll = BitmapFactory.decodeResource(res, R.drawable.panel_led_knob_8, options);  
	   	 bmpScrollMark = BitmapFactory.decodeResource(res, R.drawable.panel_led_knob_shadow_8, options);  
	    scrollX=-1106; scrollY=0;
	    scrollW=480; scrollH=151;
	    scrollMarkH=167;scrollMarkW=480;
	    scrollMarkX=0;scrollMarkY=0;
    
	    DataManager.lUnitDistance=56;
		DataManager.lScrollMoveDistance=511;
		DataManager.lSwitchMoveDistance=-108;
    		
    }
	
	
	
    
    /**
     * Uses the _6 set throughout and logs nothing. Every part is smaller than in the _8 layouts: a
     * 55x55 indicator, 22x31 digits and a 140x196 switch, with scrollX at -1105 instead of -1106.
     */
    public void load480to640(Resources res, BitmapFactory.Options options){
    	
    	   
    	   bmpBG = BitmapFactory.decodeResource(res, R.drawable.panel_led_bg_6, options);
    	   bmpIndicator = BitmapFactory.decodeResource(res, R.drawable.panel_led_indicator_6, options);	   
    	   indicatorX=204; indicatorY=318;
    	   indicatorW=55; indicatorH=55;
    	   
    	   bmpNum0 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_0_6, options);	  
    	   bmpNum1 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_1_6, options);
    	   bmpNum2 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_2_6, options);
    	   bmpNum3 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_3_6, options);
    	   bmpNum4 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_4_6, options);
    	   bmpNum5 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_5_6, options);
    	   bmpNum6 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_6_6, options);
    	   bmpNum7 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_7_6, options);
    	   bmpNum8 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_8_6, options);
    	   bmpNum9 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_9_6, options);	 	
    	   numX=218; numY=176;
    	   numW=22; numH=31;
    	   
    	   
    	   bmpSwitch = BitmapFactory.decodeResource(res, R.drawable.panel_led_switch_6, options);  
    	   switchX=159; switchY=301;
    	   switchW=140; switchH=196;
    	   
    	   bmpScroll = BitmapFactory.decodeResource(res, R.drawable.panel_led_knob_6, options);  
    	   bmpScrollMark = BitmapFactory.decodeResource(res, R.drawable.panel_led_knob_shadow_6, options);  
    	   scrollX=-1105; scrollY=0;
    	   scrollW=480; scrollH=137;
    	   scrollMarkH=151;scrollMarkW=480;
    	   scrollMarkX=0;scrollMarkY=0;
    	   
    	   DataManager.lUnitDistance=56;
    	   DataManager.lScrollMoveDistance=511;
    	   DataManager.lSwitchMoveDistance=-66;
    	   		   
   }
    
    /**
     * Uses the _4 set. It has the smallest lUnitDistance (36) and lScrollMoveDistance (328) of all
     * layouts, and the same switch move (-66) as load480to640. Its indicator is 38x37, the only
     * non-square one.
     */
    public void load320to480(Resources res, BitmapFactory.Options options){
    
          	   
 	   bmpBG = BitmapFactory.decodeResource(res, R.drawable.panel_led_bg_4, options);
 	   bmpIndicator = BitmapFactory.decodeResource(res, R.drawable.panel_led_indicator_4, options);	   
 	   indicatorX=142; indicatorY=249;
 	   indicatorW=38; indicatorH=37;
 	   
 	   bmpNum0 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_0_4, options);	  
 	   bmpNum1 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_1_4, options);
 	   bmpNum2 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_2_4, options);
 	   bmpNum3 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_3_4, options);
 	   bmpNum4 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_4_4, options);
 	   bmpNum5 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_5_4, options);
 	   bmpNum6 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_6_4, options);
 	   bmpNum7 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_7_4, options);
 	   bmpNum8 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_8_4, options);
 	   bmpNum9 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_9_4, options);	 	
 	   numX=151; numY=126;
 	   numW=17; numH=24;
 	   
 	   
 	   bmpSwitch = BitmapFactory.decodeResource(res, R.drawable.panel_led_switch_4, options);  
 	   switchX=113; switchY=240;
 	   switchW=92; switchH=151;
 	   
 	   bmpScroll = BitmapFactory.decodeResource(res, R.drawable.panel_led_knob_4, options);  
 	   bmpScrollMark = BitmapFactory.decodeResource(res, R.drawable.panel_led_knob_shadow_4, options);  
 	   // The 320-wide strip starts at -667 and the shadow (91) is just one pixel taller than the
 	   // knob (90).
 	   scrollX=-667; scrollY=0;
 	   scrollW=320; scrollH=90;
 	   scrollMarkH=91;scrollMarkW=320;
	   scrollMarkX=0;scrollMarkY=0;
 	   
 	   DataManager.lUnitDistance=36;
 	   DataManager.lScrollMoveDistance=328;
 	   DataManager.lSwitchMoveDistance=-66;
 	   
    }
    
    
    
    /**
     * Uses the _12 set. Here the shadow is much taller than the knob (scrollMarkH 507 vs scrollH
     * 223), unlike the 480 layouts where it is only a little taller.
     */
    public void load720to1280(Resources res, BitmapFactory.Options options){
    	   
    	   bmpBG = BitmapFactory.decodeResource(res, R.drawable.panel_led_bg_12, options);
    	   Log.d("FlashLightActivity_Test", "background bmps's width is:"+bmpBG.getWidth()+", height is:"+bmpBG.getHeight());
    	   
    	   bmpIndicator = BitmapFactory.decodeResource(res, R.drawable.panel_led_indicator_12, options);	   
    	   indicatorX=320; indicatorY=767;
    	   indicatorW=82; indicatorH=82;
    	   
    	   bmpNum0 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_0_12, options);	  
    	   bmpNum1 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_1_12, options);
    	   bmpNum2 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_2_12, options);
    	   bmpNum3 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_3_12, options);
    	   bmpNum4 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_4_12, options);
    	   bmpNum5 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_5_12, options);
    	   bmpNum6 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_6_12, options);
    	   bmpNum7 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_7_12, options);
    	   bmpNum8 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_8_12, options);
    	   bmpNum9 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_9_12, options);	 	
    	   numX=344; numY=370;
    	   numW=33; numH=48;
    	   
    	   
    	   bmpSwitch = BitmapFactory.decodeResource(res, R.drawable.panel_led_switch_12, options);  
    	   switchX=253; switchY=745;
    	   switchW=211; switchH=331;
    	   
    	   bmpScroll = BitmapFactory.decodeResource(res, R.drawable.panel_led_knob_12, options);  
    	   bmpScrollMark = BitmapFactory.decodeResource(res, R.drawable.panel_led_knob_shadow_12, options);  
    	   scrollX=-1180; scrollY=0;
    	   scrollW=720; scrollH=223;
    	   scrollMarkH=507;scrollMarkW=720;
    	   scrollMarkX=0;scrollMarkY=0;
    	   
    	   // Distances for the _12 layouts: unit 83, scroll 830; both values are shared with
    	   // load720to1184.
    	   DataManager.lUnitDistance=83;
    	   DataManager.lScrollMoveDistance=830;
    	   DataManager.lSwitchMoveDistance=-230;
    	   		   
   }
    
    /**
     * Same _12 images as load720to1280 except the _11 background. The only other changes are
     * indicatorY 699 (vs 767), switchY 675 (vs 745), scrollMarkH 248 (vs 507) and
     * lSwitchMoveDistance -160 (vs -230); the digits stay at (344,370).
     */
    public void load720to1184(Resources res, BitmapFactory.Options options){
    	   
    	   bmpBG = BitmapFactory.decodeResource(res, R.drawable.panel_led_bg_11, options);
    	   Log.d("FlashLightActivity_Test", "background bmps's width is:"+bmpBG.getWidth()+", height is:"+bmpBG.getHeight());
    	   
    	   bmpIndicator = BitmapFactory.decodeResource(res, R.drawable.panel_led_indicator_12, options);	   
    	   indicatorX=320; indicatorY=699;
    	   indicatorW=82; indicatorH=82;
    	   
    	   bmpNum0 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_0_12, options);	  
    	   bmpNum1 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_1_12, options);
    	   bmpNum2 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_2_12, options);
    	   bmpNum3 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_3_12, options);
    	   bmpNum4 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_4_12, options);
    	   bmpNum5 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_5_12, options);
    	   bmpNum6 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_6_12, options);
    	   bmpNum7 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_7_12, options);
    	   bmpNum8 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_8_12, options);
    	   bmpNum9 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_9_12, options);	 	
    	   numX=344; numY=370;
    	   numW=33; numH=48;
    	   
    	   
    	   bmpSwitch = BitmapFactory.decodeResource(res, R.drawable.panel_led_switch_12, options);  
    	   switchX=253; switchY=675;
    	   switchW=211; switchH=331;
    	   
    	   bmpScroll = BitmapFactory.decodeResource(res, R.drawable.panel_led_knob_12, options);  
    	   bmpScrollMark = BitmapFactory.decodeResource(res, R.drawable.panel_led_knob_shadow_12, options);  
    	   scrollX=-1180; scrollY=0;
    	   scrollW=720; scrollH=223;
    	   scrollMarkH=248;scrollMarkW=720;
    	   scrollMarkX=0;scrollMarkY=0;
    	   
    	   DataManager.lUnitDistance=83;
    	   DataManager.lScrollMoveDistance=830;
    	   DataManager.lSwitchMoveDistance=-160;
    	   		   
   }
    
    
    /**
     * Uses the _19 set and holds the largest values of every group, for example a 124x124
     * indicator, a 316x495 switch and a scroll move of 1107.
     */
    public void load1080to1920(Resources res, BitmapFactory.Options options){
    
    	   bmpBG = BitmapFactory.decodeResource(res, R.drawable.panel_led_bg_19, options);
    	   Log.d("FlashLightActivity_Test", "background bmps's width is:"+bmpBG.getWidth()+", height is:"+bmpBG.getHeight());
    	   
    	   bmpIndicator = BitmapFactory.decodeResource(res, R.drawable.panel_led_indicator_19, options);	   
    	   indicatorX=481; indicatorY=1152;
    	   indicatorW=124; indicatorH=124;
    	   
    	   bmpNum0 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_0_19, options);	  
    	   bmpNum1 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_1_19, options);
    	   bmpNum2 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_2_19, options);
    	   bmpNum3 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_3_19, options);
    	   bmpNum4 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_4_19, options);
    	   bmpNum5 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_5_19, options);
    	   bmpNum6 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_6_19, options);
    	   bmpNum7 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_7_19, options);
    	   bmpNum8 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_8_19, options);
    	   bmpNum9 = BitmapFactory.decodeResource(res, R.drawable.panel_led_num_9_19, options);	 	
    	   numX=513; numY=557;
    	   numW=51; numH=69;
    	   
    	   
    	   bmpSwitch = BitmapFactory.decodeResource(res, R.drawable.panel_led_switch_19, options);  
    	   switchX=380; switchY=1122;
    	   switchW=316; switchH=495;
    	   
    	   bmpScroll = BitmapFactory.decodeResource(res, R.drawable.panel_led_knob_19, options);  
    	   bmpScrollMark = BitmapFactory.decodeResource(res, R.drawable.panel_led_knob_shadow_19, options);  
    	   scrollX=-2130; scrollY=0;
    	   scrollW=1080; scrollH=329;
    	   scrollMarkH=761;scrollMarkW=1080;
    	   scrollMarkX=0;scrollMarkY=0;
    	   
    	   DataManager.lUnitDistance=126;
    	   DataManager.lScrollMoveDistance=1107;
    	   DataManager.lSwitchMoveDistance=-346;
    	   		   
   }
    
    
    /**
     * Maps 0 to 9 onto the matching digit field; any other value, including negatives and 10 or
     * more, falls to the default and returns bmpNum0. For example, index 7 returns bmpNum7 and
     * index 12 returns bmpNum0.
     */
    public Bitmap getBitmapbyIndex(int index)
    {
        // Every branch of the switch assigns this variable, so a null result only comes from a
        // digit field that has not been loaded or has been released.
        Bitmap bmpTemp=null;
        switch(index){
        case 0:
        	bmpTemp=bmpNum0;
        	break;
        case 1:
        	bmpTemp=bmpNum1;
        	break;
        case 2:
        	bmpTemp=bmpNum2;
        	break;
        case 3:
        	bmpTemp=bmpNum3;
        	break;
        case 4:
        	bmpTemp=bmpNum4;
        	break;
        case 5:
        	bmpTemp=bmpNum5;
        	break;
        case 6:
        	bmpTemp=bmpNum6;
        	break;
        case 7:
        	bmpTemp=bmpNum7;
        	break;
        case 8:
        	bmpTemp=bmpNum8;
        	break;
        case 9:
        	bmpTemp=bmpNum9;
        	break;
        default:
        	bmpTemp=bmpNum0;
        	break;        	
        }
    return bmpTemp;
    }
    
    
    /**
     * Reads the live display's pixel size and densityDpi through the FlashlightActivity singleton,
     * so that activity must exist and have a window when this runs. The sound button size scales
     * linearly from a base of 78x82 at 240 dpi.
     */
    public void calSoundHoneyCombPos(){
    	DisplayMetrics dm = new DisplayMetrics();
        FlashlightActivity.getInstance().getWindowManager().getDefaultDisplay()
        .getMetrics(dm);
        int mScreenWidth = dm.widthPixels;
        int mScreenHeight = dm.heightPixels;         
        // Integer math truncates: at densityDpi 320, soundW = 78*320/240 = 104 and soundH =
        // 82*320/240 = 109 (109.33 cut down).
        soundW=78*dm.densityDpi/240;
        soundH=82*dm.densityDpi/240;
        // The left margin is 5% of the screen width, cast to int before it is stored: a width of
        // 720 gives 36.
        soundX=(int)((float)mScreenWidth*0.05f);
        // The integer division happens before the multiply by 1.0f, so the fraction is already
        // lost. At densityDpi 320 the offset is 370*320/480 = 246, and a height of 1280 gives
        // soundY = 1280-246-15 = 1019.
        soundY=mScreenHeight-(int)(370*dm.densityDpi/480*1.0f)-15;
        // honeycomb mirrors the sound button on the opposite side
        honeyCombX=mScreenWidth-soundX-soundW;
        honeyCombY=soundY;     
    }
}
