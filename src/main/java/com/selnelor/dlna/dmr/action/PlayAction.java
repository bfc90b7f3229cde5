package com.selnelor.dlna.dmr.action;

import com.selnelor.dlna.dmr.util.DMRFileInfo;

/**
 * The DMC's play request: the path to play and the item's metadata, when known.
 */
public class PlayAction extends BaseAction {
    private static final long serialVersionUID = 1L;

    private final String url;
    private final DMRFileInfo fileInfo;

    public PlayAction(Controller controller, String url) {
        this(controller, url, null);
    }

    public PlayAction(Controller controller, String url, DMRFileInfo fileInfo) {
        super(controller);
        this.url = url;
        this.fileInfo = fileInfo;
    }

    public String getUrl() {
        return url;
    }

    public DMRFileInfo getFileInfo() {
        return fileInfo;
    }
}
