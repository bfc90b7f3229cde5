/*
 * Lists application lifecycle and page events, each paired with the string identifier that
 * getValue returns for dispatch.
 */
package events;

import api.Valued;

public enum AppEvent implements Valued {
	ON_APP_START("onAppStart"),
	ON_APP_RESUME("onAppResume"),
	ON_APP_PAUSE("onAppPause"),
	ON_APP_STOP("onAppStop"),
	ON_APP_DESTROY("onAppDestroy"),
	ON_PAGE_FINISHED("onPageFinished"),
	RESET_TIMERS("resetTimers");

	/**
	 * Set once by the constructor from the constant's declaration.
	 */
	private String value;
	
	AppEvent(String value) {
		this.value = value;
	}
	
	@Override
	public String getValue() {
		return value;
	}
}
