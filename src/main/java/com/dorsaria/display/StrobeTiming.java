/*
 * Maps a level to a delay and holds brightness flags. Levels 1 to 9 give 1500 down to 200,
 * stepping by 100 through level 5 and unevenly after it (900, 600, 400, 200); any other level
 * returns 0.
 */
package com.dorsaria.display;

public final class StrobeTiming {

	public static long getBlinkDelay(int level) {
		long delay = 0;
		switch (level) {
		case 1:
			delay = 1500;
			break;
		case 2:
			delay = 1400;
			break;
		case 3:
			delay = 1300;
			break;
		case 4:
			delay = 1200;
			break;
		case 5:
			delay = 1100;
			break;
		case 6:
			delay = 900;
			break;
		case 7:
			delay = 600;
			break;
		case 8:
			delay = 400;
			break;
		case 9:
			delay = 200;
			break;
		default:
			break;
		}
		return delay;
	}

	public static final class DisplayFlags {
		public static boolean autoBrightness = true;
		public static float defaultBrightness = 0;
		/**
		 * Has no initializer, so it starts at 0.
		 */
		public static float maxBrightness;
	}
}
