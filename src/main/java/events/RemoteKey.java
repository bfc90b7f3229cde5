/*
 * Lists remote-control keys, each with a string identifier for dispatch and an integer code. The
 * first group uses consecutive codes from 10001 to 10014; the later keys carry their own fixed
 * codes.
 */
package events;

import api.Valued;

public enum RemoteKey implements Valued {
	/* Стандартные кнопки пульта */
	VOLUME_UP("volumeUp", 10001),
	VOLUME_DOWN("volumeDown", 10002),
	MENU_KEY("menuKey", 10003),
	BACK_KEY("backKey", 10004),
	/* Кнопки управления воспроизведением */
	MEDIA_STOP("mediaStop", 10005),
	MEDIA_PLAY_PAUSE("mediaPlayPause", 10006), 
	MEDIA_PREV_TRACK("mediaPlayPrevTrack", 10007), 
	MEDIA_NEXT_TRACK("mediaPlayNextTrack", 10008), 
	VOLUME_MUTE("volumeMute", 10009), 
	MEDIA_PREVIOUS("mediaPrevious", 10010),
	MEDIA_RECORD("mediaRecord", 10011),
	MOUSE_NEXBOX("mousenexbox", 10012),
	LIKE_NEXBOX("likenexbox", 10013),
	BROWSER_NEXBOX("browsernexbox", 10014),
	/* Цветные кнопки SONY */
	RED_SONY("redsony", 183),
	GREN_SONY("grensony", 184),
	YELLOW_SONY("yellowsony", 185), 
	BLUE_SONY("bluesony", 186),
	AUDIO_SONY("audio", 222),
	SUBTITLES_KEY("subtitle", 113),
	INFO_KEY("info", 73),
	EPG_KEY("epg", 116); 
	
	private String value;

	/**
	 * Integer code supplied per constant and returned unchanged by getCode.
	 */
	private int code;
	
	RemoteKey(String value, int code) {
		this.value = value;
		this.code = code;
	}
	
	@Override
	public String getValue() {
		return value;
	}
	
	public int getCode() {
		return code;
	}
	
	/**
	 * Matches the Java constant name, not the value string: "BACK_KEY" finds BACK_KEY, while
	 * "backKey" returns null, as does any unknown or null name. The comparison is case-sensitive.
	 */
	public static RemoteKey fromName(String keyName) {
		for(RemoteKey k : RemoteKey.values()) {
			if(k.name().equals(keyName)) {
				return k;
			}
		}
		return null;
	}

}
