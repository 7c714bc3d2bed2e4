package com.lanbedex.playback.control;

/**
 * Details of a playback error passed along with its code.
 */
public class PlaybackError {
}
