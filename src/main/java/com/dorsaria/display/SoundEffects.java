/*
 * Creates a SoundPool that plays at most two streams at once on the music stream and loads three
 * raw clips, keeping their pool sample ids in soundIds under keys 1, 2 and 3; SoundPool loads
 * asynchronously, so a clip may not be ready right after construction.
 */
package com.dorsaria.display;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.dorsaria.ledflashlight.panel.R;

import java.util.HashMap;

public final class SoundEffects {

	public SoundPool soundPool;
	public HashMap<Integer, Integer> soundIds;
	public Context context;

	public SoundEffects(Context context) {
		this.context = context;
		soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		if (this.soundPool != null) {
			this.soundIds = new HashMap<Integer, Integer>();
			this.soundIds.put(1, this.soundPool.load(context, R.raw.sound_toggle, 1));
			this.soundIds.put(2, this.soundPool.load(context, R.raw.adjustment_move, 1));
			this.soundIds.put(3, this.soundPool.load(context, R.raw.adjustment_end, 1));
		}
	}

}
