package com.selnelor.dlna.dmr.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The item the DMC handed over: its upnp:class, its duration and its resources. Serializable, so
 * it rides inside the actions.
 */
public class DMRFileInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String upnpClass;
    private String duration;
    private List<ResNode> currentResInfs = new ArrayList<ResNode>();

    public String getUpnpClass() {
        return upnpClass;
    }

    public void setUpnpClass(String upnpClass) {
        this.upnpClass = upnpClass;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public List<ResNode> getCurrentResInfs() {
        return currentResInfs;
    }
}
