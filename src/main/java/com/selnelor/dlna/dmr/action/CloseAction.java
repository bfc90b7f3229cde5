/*
 * A close request as its own action type, carrying only the requesting side.
 */
package com.selnelor.dlna.dmr.action;

/**
 * The DMC's close request.
 */
public class CloseAction extends BaseAction {
    private static final long serialVersionUID = 1L;

    public CloseAction(Controller controller) {
        super(controller);
    }
}
