/*
 * Maps each network connection kind to the string identifier returned by getValue for event
 * dispatch.
 */
package events;

import api.Valued;

public enum ConnectionType implements Valued {
    WIFI("wifiConnection"),
    MOBILE("cellularConnection"),
    NONE("noConnection"),
    ETHERNET("ethernetConnection");

    private String value;

    ConnectionType(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
