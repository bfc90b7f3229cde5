/*
 * Lists playback events, each with the string identifier getValue returns; PLAYBACK_RESTORE
 * carries the value "playbackResume".
 */
package events;

import api.Valued;

public enum PlaybackEvent implements Valued {
	PLAYBACK_START("playbackStart"),
	PLAYBACK_FINISH("playbackFinish"),
	BUFFER_EMPTY("bufferEmpty"),
    PLAYBACK_RESTORE("playbackResume"),
	PLAYBACK_ERROR("playbackError");
	
	private String value;
	
	PlaybackEvent(String value) {
		this.value = value;
	}
	
	@Override
	public String getValue() {
		return value;
	}
}
