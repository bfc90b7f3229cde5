package com.selnelor.dlna.dmr.action;

import com.selnelor.dlna.dmr.util.DMRFileInfo;

/**
 * The DMC's new item for an image or audio player: the path to play and the item's metadata.
 */
public class SetURLAction extends BaseAction {
    private static final long serialVersionUID = 1L;

    private final String url;
    private final DMRFileInfo fileInfo;

    public SetURLAction(Controller controller, String url, DMRFileInfo fileInfo) {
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
