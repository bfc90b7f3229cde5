package com.selnelor.dlna.dmr.util;

import java.io.Serializable;

/**
 * One "res" element of an item: the resource's url and its protocolInfo attribute.
 */
public class ResNode implements Serializable {
    private static final long serialVersionUID = 1L;

    private String resUrl;
    private String protocolInfo;

    public String getResUrl() {
        return resUrl;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public String getProtocolInfo() {
        return protocolInfo;
    }

    public void setProtocolInfo(String protocolInfo) {
        this.protocolInfo = protocolInfo;
    }
}
