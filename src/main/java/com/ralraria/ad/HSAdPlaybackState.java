/*
 * Playback states for an ad: stopped, paused or playing.
 */
package com.ralraria.ad;

public enum HSAdPlaybackState {
    Stopped,
    Paused,
    Playing;
}
