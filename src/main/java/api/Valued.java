/*
 * Exposes one string value, letting WebBridge.dispatchEvent accept any of the event enums.
 */
package api;

public interface Valued {
	String getValue();
}
