package com.selnelor.dlna.dmr.action;

import java.io.Serializable;

/**
 * An action of the renderer. Serializable, so it rides in the intent extra "action" of the
 * broadcasts to the player.
 */
public abstract class BaseAction implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Who asked for the action. */
    protected final Controller controller;

    protected BaseAction(Controller controller) {
        this.controller = controller;
    }
}
