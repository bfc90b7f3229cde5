package com.selnelor.dlna.dmr.action;

/**
 * The side that asked for an action.
 */
public enum Controller {
    DMR
}
