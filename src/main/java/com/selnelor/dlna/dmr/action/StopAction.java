/*
 * A stop request as its own type; it carries nothing but the requesting side.
 */
package com.selnelor.dlna.dmr.action;

/**
 * The DMC's stop request.
 */
public class StopAction extends BaseAction {
    private static final long serialVersionUID = 1L;

    public StopAction(Controller controller) {
        super(controller);
    }
}
