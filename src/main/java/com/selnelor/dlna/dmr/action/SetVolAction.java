package com.selnelor.dlna.dmr.action;

/**
 * Volume requests of the DMC.
 */
public class SetVolAction {
    /** The channel a volume request names. */
    public enum VolType {
        Master
    }
}
