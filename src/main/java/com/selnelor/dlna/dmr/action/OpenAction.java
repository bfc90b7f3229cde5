/*
 * An open request as its own action type, with nothing beyond the requesting side.
 */
package com.selnelor.dlna.dmr.action;

/**
 * The DMC's open request.
 */
public class OpenAction extends BaseAction {
    private static final long serialVersionUID = 1L;

    public OpenAction(Controller controller) {
        super(controller);
    }
}
