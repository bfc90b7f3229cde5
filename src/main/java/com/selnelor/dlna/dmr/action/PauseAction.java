/*
 * A pause request as its own type; the requesting side is its only data.
 */
package com.selnelor.dlna.dmr.action;

/**
 * The DMC's pause request.
 */
public class PauseAction extends BaseAction {
    private static final long serialVersionUID = 1L;

    public PauseAction(Controller controller) {
        super(controller);
    }
}
